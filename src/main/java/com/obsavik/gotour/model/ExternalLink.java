/*
 * Holds a titled url for an external link, set through setters and exposed only by toString, which
 * prints it under the label ModelExternalLink.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class ExternalLink implements Serializable {
  private String title;
  private String url;

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override public String toString() {
    return "ModelExternalLink{" + "title='" + title + '\'' + ", url='" + url + '\'' + '}';
  }
}
