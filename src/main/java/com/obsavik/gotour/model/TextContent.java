/*
 * Holds a title and an HTML string for a text panel. Gallery fills it from the html and title
 * keys, and TourDetail stores one through setTextContent.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class TextContent implements Serializable {
  private String html;
  private String title;

  public String getHtml() {
    return html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
