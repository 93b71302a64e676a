package com.obsavik.gotour.model;

/**
 * Only the title and stars can be read back; score and index are write-only here.
 */
public class MapMarker {
    private double score;
    private double stars;
    private String title;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getStars() {
        return stars;
    }

    public void setStars(double stars) {
        this.stars = stars;
    }
}
