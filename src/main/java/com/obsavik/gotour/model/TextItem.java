/*
 * Wraps a plain text string as a tour item, and isAdvert returns the visible flag, which the
 * constructor sets to true.
 */
package com.obsavik.gotour.model;

public class TextItem implements TourItem {

  String text;
  boolean visible;

  public TextItem(String text) {
    this.text = text;
    this.visible = true;
  }

  public String getText() {
    return text;
  }

  @Override
  public boolean isAdvert() {
    return visible;
  }
}
