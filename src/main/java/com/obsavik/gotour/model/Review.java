/*
 * A single review read from a Gson JsonObject: a numeric score and star count plus city, state,
 * comment, date and reviewer name. The constructor copies only the keys that are present, so each
 * field keeps its default, 0.0 or null, when its key is missing.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonObject;

public class Review {
    private double score;
    private double numStars;
    private String city;
    private String state;
    private String comment;
    /**
     * The date is kept as the raw string from the JSON; no date parsing happens here.
     */
    private String reviewDate;
    private String reviewName;

    public Review(JsonObject json) {
        // score and numStars are read whenever the key exists, with no separate JSON null check.
        if (json.has("score")) {
            setScore(json.get("score").getAsDouble());
        }
        if (json.has("numStars")) {
            setNumStars(json.get("numStars").getAsDouble());
        }
        // For string keys both conditions must hold, so a key mapped to JSON null is skipped and
        // city stays null, just as when the key is absent.
        if (json.has("city") && !json.get("city").isJsonNull()) {
            setCity(json.get("city").getAsString());
        }
        if (json.has("state") && !json.get("state").isJsonNull()) {
            setState(json.get("state").getAsString());
        }
        if (json.has("comment") && !json.get("comment").isJsonNull()) {
            setComment(json.get("comment").getAsString());
        }
        if (json.has("reviewDate") && !json.get("reviewDate").isJsonNull()) {
            setReviewDate(json.get("reviewDate").getAsString());
        }
        if (json.has("reviewName") && !json.get("reviewName").isJsonNull()) {
            setReviewName(json.get("reviewName").getAsString());
        }
    }

    public String getCity() {
        return city;
    }

    public void setNumStars(double numStars) {
        this.numStars = numStars;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getComment() {
        return comment;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setState(String state) {
        this.state = state;
    }

    public double getNumStars() {
        return numStars;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getReviewDate() {
        return reviewDate;
    }

    public void setReviewDate(String reviewDate) {
        this.reviewDate = reviewDate;
    }

    public String getReviewName() {
        return reviewName;
    }

    public void setReviewName(String reviewName) {
        this.reviewName = reviewName;
    }
}
