/*
 * Represents one builder entry in a community's list of tour items, filled from snake_case JSON
 * keys by parseBuilder. Every key is optional, and a missing key leaves its field unchanged.
 * Calling parseBuilder twice therefore overwrites only the keys present in the second object.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;

public class Builder implements TourItem, Serializable {
  private String alias;
  private String builderId;
  private String builderDirectory;
  private String name;
  private String modelDirectory;
  private String publicReviewId;

  public String getBuilderDirectory() {
    return builderDirectory;
  }

  public void parseBuilder(JsonObject jobj) {
    if (jobj.has("alias")) {
      setAlias(jobj.get("alias").getAsString());
    }
    if (jobj.has("builder_directory")) {
      setBuilderDirectory(jobj.get("builder_directory").getAsString());
    }
    if (jobj.has("id")) {
      setBuilderId(jobj.get("id").getAsString());
    }
    if (jobj.has("model_directory")) {
      setModelDirectory(jobj.get("model_directory").getAsString());
    }
    if (jobj.has("name")) {
      setName(jobj.get("name").getAsString());
    }
    // public_review_id may be JSON null. getAsString on a JsonNull throws
    // UnsupportedOperationException, so that case keeps the field at its previous value, which is
    // null on a new object.
    if (jobj.has("public_review_id")) {
      JsonElement elm = jobj.get("public_review_id");
      if (!elm.isJsonNull()) {
        setPublicReviewId(elm.getAsString());
      }
    }
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getName() {
    return name;
  }

  public void setBuilderDirectory(String builderDirectory) {
    this.builderDirectory = builderDirectory;
  }

  public void setBuilderId(String builderId) {
    this.builderId = builderId;
  }

  public String getModelDirectory() {
    return modelDirectory;
  }

  public String getPublicReviewId() {
    return publicReviewId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setModelDirectory(String modelDirectory) {
    this.modelDirectory = modelDirectory;
  }

  public void setPublicReviewId(String publicReviewId) {
    this.publicReviewId = publicReviewId;
  }

  /**
   * Builder entries are ordinary tour items, never adverts.
   */
  @Override
  public boolean isAdvert() {
    return false;
  }
}
