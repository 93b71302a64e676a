/*
 * Holds the detail page of a tour: title, subtitle, caption, images, external links, a banner and
 * a text panel. The constructor creates both lists so that parseImages can append straight away.
 * All other fields are set one at a time through setters and stay null until then.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.ArrayList;

public class TourDetail implements Serializable {
  private String title;
  private String subtitle;
  private String caption;
  private ArrayList<ModelImage> images;
  private ArrayList<ExternalLink> externalLinks;
  private Banner banner;
  private TextContent textContent;

  public TourDetail() {
    externalLinks = new ArrayList<>();
    images = new ArrayList<>();
  }

  public String getTitle() {
    return title;
  }

  public void setTextContent(TextContent textContent) {
    this.textContent = textContent;
  }

  public void setBanner(Banner banner) {
    this.banner = banner;
  }

  /**
   * Appends one ModelImage per element, so repeated calls accumulate images. Each element must be
   * a JSON object.
   */
  public void parseImages(JsonArray array) {
    for (JsonElement e : array) {
      JsonObject jobj = e.getAsJsonObject();
      ModelImage image = new ModelImage(jobj);
      images.add(image);
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Replaces the list created in the constructor, and passing null leaves the field null.
   */
  public void setExternalLinks(ArrayList<ExternalLink> externalLinks) {
    this.externalLinks = externalLinks;
  }

  public ArrayList<ModelImage> getImages() {
    return images;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public Banner getBanner() {
    return banner;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public TextContent getTextContent() {
    return textContent;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getCaption() {
    return caption;
  }
}
