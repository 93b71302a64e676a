/*
 * Reads a rating from JSON whose key names depend on the scope. BUILDER reads frequency, qlabel
 * and score. PRODUCT reads ratingsCount and starRating and leaves the label null.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;

public class Rating implements Serializable {

    public enum RatingScope {
        PRODUCT,
        BUILDER
    }

    private int count;
    private String label;
    private double score;

    /**
     * Every key of the chosen scope must be present, or the chained getAs call throws. A null
     * scope matches neither branch and leaves count 0, score 0.0 and label null.
     */
    public Rating(JsonElement j, RatingScope scope) {
        JsonObject jobj = j.getAsJsonObject();
        if (scope == RatingScope.BUILDER) {
            setCount(jobj.get("frequency").getAsInt());
            setLabel(jobj.get("qlabel").getAsString());
            setScore(jobj.get("score").getAsDouble());
        }

        if (scope == RatingScope.PRODUCT) {
            setCount(jobj.get("ratingsCount").getAsInt());
            setScore(jobj.get("starRating").getAsDouble());
        }
    }

    public int getCount() {
        return count;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
