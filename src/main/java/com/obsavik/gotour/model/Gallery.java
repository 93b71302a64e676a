/*
 * Builds an image gallery with optional left and right text panels from JSON. The constructor
 * creates the image list first. parseImages then appends one ModelImage per array element, and
 * parseTextContent turns each panel object into a TextContent.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.Serializable;
import java.util.ArrayList;

public class Gallery implements Serializable {
  private ArrayList<ModelImage> images;
  private TextContent leftContent;
  private TextContent rightContent;

  public Gallery(JsonObject jobj) {
    // The list must exist before parseImages appends to it, and a gallery without images ends up
    // with an empty list rather than null.
    this.images = new ArrayList<>();
    if (jobj.has("images")) {
      parseImages(jobj.get("images").getAsJsonArray());
    }
    if (jobj.has("leftContent")) {
      setLeftContent(parseTextContent(jobj.get("leftContent").getAsJsonObject()));
    }
    if (jobj.has("rightContent")) {
      setRightContent(parseTextContent(jobj.get("rightContent").getAsJsonObject()));
    }
  }

  /**
   * html and title are both optional. A panel object with neither key still yields a non-null
   * TextContent whose fields are both null.
   */
  private TextContent parseTextContent(JsonObject jobj) {
    TextContent content = new TextContent();
    if (jobj.has("html")) {
      content.setHtml(jobj.get("html").getAsString());
    }
    if (jobj.has("title")) {
      content.setTitle(jobj.get("title").getAsString());
    }
    return content;
  }

  public ArrayList<ModelImage> getImages() {
    return images;
  }

  public void setLeftContent(TextContent leftContent) {
    this.leftContent = leftContent;
  }

  /**
   * Appends rather than replaces, so a second call adds its images after the first call's. Each
   * element must be a JSON object.
   */
  public void parseImages(JsonArray array) {
    for (JsonElement e : array) {
      JsonObject jobj = e.getAsJsonObject();
      ModelImage image = new ModelImage(jobj);
      images.add(image);
    }
  }

  public TextContent getLeftContent() {
    return leftContent;
  }

  public void setRightContent(TextContent rightContent) {
    this.rightContent = rightContent;
  }

  public TextContent getRightContent() {
    return rightContent;
  }
}
