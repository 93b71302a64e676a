/*
 * Mutable summary of product ratings in three groups: a header with a title and review and helpful
 * counts, an average block with the scale maximum, the average value and a headline, and a list of
 * RatingBucket counts next to attribute entries held as MapMarker objects.
 */
package com.obsavik.gotour.model;

import java.util.List;

public class ProductRatings {
    //header
    private String title;
    private int reviewCount;
    private int helpfulCount;

    //average
    private double scaleMax;    //scale
    private double average;
    private String headline;    //headline
    /**
     * Attribute ratings shown alongside the headline.
     */
    private List<MapMarker> attributes;

    //buckets
    private List<RatingBucket> buckets;


    /**
     * The list is stored and returned by reference, so changes made through this getter show up in
     * this object.
     */
    public List<RatingBucket> getBuckets() {
        return buckets;
    }

    public void setScaleMax(double value) {
        this.scaleMax = value;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBuckets(List<RatingBucket> buckets) {
        this.buckets = buckets;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setAverage(double value) {
        this.average = value;
    }

    public void setHelpfulCount(int helpfulCount) {
        this.helpfulCount = helpfulCount;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setAttributes(List<MapMarker> attributes) {
        this.attributes = attributes;
    }

    public String getHeadline() {
        return headline;
    }

    public double getAverage() {
        return average;
    }

    public List<MapMarker> getAttributes() {
        return attributes;
    }

}
