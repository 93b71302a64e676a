/*
 * Holds the parts of a postal address plus a map url as plain strings. ModelInfo fills it from the
 * keys city, country, googleMapUrl, line1, line2, state and zip, and the class offers setters
 * only.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class PostalAddress implements Serializable {
  private String city;
  private String country;
  private String googleMapUrl;
  private String line1;
  private String line2;
  private String state;
  private String zip;

  public void setCity(String city) {
    this.city = city;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setGoogleMapUrl(String googleMapUrl) {
    this.googleMapUrl = googleMapUrl;
  }

  public void setLine1(String line1) {
    this.line1 = line1;
  }

  public void setLine2(String line2) {
    this.line2 = line2;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setZip(String zip) {
    this.zip = zip;
  }
}
