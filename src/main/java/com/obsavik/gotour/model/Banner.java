/*
 * Pairs a title string with a ModelImage for a banner. Both are filled through setters, and
 * TourDetail stores one through setBanner.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class Banner implements Serializable {
  private ModelImage image;
  private String title;

  public String getTitle() {
    return title;
  }

  public void setImage(ModelImage image) {
    this.image = image;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public ModelImage getImage() {
    return image;
  }
}
