/*
 * One bar of a rating distribution: a label, the number of ratings in it and its percentage, each
 * set separately, so nothing checks that the percentage matches the count.
 */
package com.obsavik.gotour.model;

public class RatingBucket {
    private String label;
    private int count;
    private double percentage;

    public int getCount() {
        return count;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getPercentage() {
        return percentage;
    }
}
