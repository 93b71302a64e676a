/*
 * Serializable set of rating averages built straight from a Gson JsonObject: a double rating
 * average, a float star average and a count kept as text.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class RatingAverages implements Serializable {
    private double ratingAverage;
    private String ratingsCount;
    private float starAverage;

    /**
     * All three keys are required: JsonObject.get returns null for a missing key, so the chained
     * call throws NullPointerException. ratingsCount goes through getAsString, so a numeric 12
     * becomes the text 12.
     */
    public RatingAverages(JsonObject json) {
        setRatingAverage(json.get("ratingAverage").getAsDouble());
        setStarAverage(json.get("starAverage").getAsFloat());
        setRatingsCount(json.get("ratingsCount").getAsString());
    }

    public float getStarAverage() {
        return starAverage;
    }

    public void setRatingAverage(double ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public void setStarAverage(float starAverage) {
        this.starAverage = starAverage;
    }

    public void setRatingsCount(String ratingsCount) {
        this.ratingsCount = ratingsCount;
    }
}
