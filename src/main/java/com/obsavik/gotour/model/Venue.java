/*
 * Serializable venue record holding a name, postal address parts, a phone number, and latitude and
 * longitude as doubles. hasLatitude and hasLongitude treat zero as not set.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class Venue implements Serializable {
    private String name;
    private String address;
    private String state;
    private String city;
    private String zip;
    private String country;
    private double latitude;
    private double longitude;
    private String phone;

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only an exact 0 counts as missing, because the double field defaults to 0; a real coordinate
     * of 0.0, such as a point on the equator, also reports false.
     */
    public boolean hasLatitude() {
        return latitude != 0;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean hasLongitude() {
        return longitude != 0;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setZip(String value) {
        this.zip = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPhone(String value) {
        this.phone = value;
    }
}
