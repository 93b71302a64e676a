package com.obsavik.gotour.model;

/**
 * Only the title and longitude can be read back; latitude and markerId are write-only here.
 */
public class MapMarker {
    private double latitude;
    private double longitude;
    private String title;
    private int markerId;

    public String getTitle() {
        return title;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setMarkerId(int markerId) {
        this.markerId = markerId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
