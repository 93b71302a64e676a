package com.obsavik.gotour.model;

import com.google.gson.JsonObject;
import java.io.Serializable;

/**
 * Reads rating settings for a tour from JSON, where every key is optional. When a key is absent
 * its field keeps its default: 0 for maxStars and numRatings, 0.0 for stars, and null for
 * showComments and type.
 */
public class Feedback implements Serializable {

  private Boolean showComments;
  private String type;
  private int maxStars;
  private int numRatings;
  private float stars;

  public Feedback(JsonObject jobj) {
    if (jobj.has("maxStars")) {
      setMaxStars(jobj.get("maxStars").getAsInt());
    }
    if (jobj.has("numRatings")) {
      setNumRatings(jobj.get("numRatings").getAsInt());
    }
    if (jobj.has("showComments")) {
      setShowComments(jobj.get("showComments").getAsBoolean());
    }
    // stars is kept as a float, so a fractional average such as 4.5 survives, while maxStars and
    // numRatings are read as ints.
    if (jobj.has("stars")) {
      setStars(jobj.get("stars").getAsFloat());
    }
    if (jobj.has("type")) {
      setType(jobj.get("type").getAsString());
    }
  }

  public void setStars(float stars) {
    this.stars = stars;
  }

  public void setMaxStars(int maxStars) {
    this.maxStars = maxStars;
  }

  public void setShowComments(Boolean showComments) {
    this.showComments = showComments;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setNumRatings(int numRatings) {
    this.numRatings = numRatings;
  }
}
