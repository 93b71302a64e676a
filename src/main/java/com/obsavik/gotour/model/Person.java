/*
 * Mutable record of a person's names, job title, HTML biography, email and phone details and a
 * ModelImage, filled through setters. As a TourItem it always reports itself as not an advert, and
 * toString prints every field, including the nested image.
 */
package com.obsavik.gotour.model;

public class Person implements TourItem {
    private int id;
    private String firstName;
    private String lastName;
    private String displayName;
    private String jobTitle;
    /**
     * The biography is held as an HTML string; nothing here parses or escapes it.
     */
    private String bioHtml;
    private String emailAddress;
    private String emailAddressDisplayName;
    private String telephoneLandLine;
    private String telephoneCell;
    private ModelImage modelImage;

    public String getTelephoneCell() {
        return telephoneCell;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModelImage(ModelImage value) {
        this.modelImage = value;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getTelephoneLandLine() {
        return telephoneLandLine;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getBioHtml() {
        return bioHtml;
    }

    public void setTelephoneCell(String telephoneCell) {
        this.telephoneCell = telephoneCell;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setTelephoneLandLine(String telephoneLandLine) {
        this.telephoneLandLine = telephoneLandLine;
    }

    public String getEmailAddressDisplayName() {
        return emailAddressDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Fixed false, so a Person placed in a TourItem list beside adverts is always treated as
     * ordinary content.
     */
    @Override
    public boolean isAdvert() {
        return false;
    }

    public void setBioHtml(String bioHtml) {
        this.bioHtml = bioHtml;
    }

    public ModelImage getModelImage() {
        return modelImage;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailAddressDisplayName(String emailAddressDisplayName) {
        this.emailAddressDisplayName = emailAddressDisplayName;
    }

    /**
     * Concatenates every field; modelImage is rendered by its own toString, and null fields print
     * as the text null.
     */
    @Override
    public String toString() {
        return "Person{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", jobTitle='" + jobTitle + '\'' +
                ", telephoneCell='" + telephoneCell + '\'' +
                ", telephoneLandLine='" + telephoneLandLine + '\'' +
                ", displayName='" + displayName + '\'' +
                ", bioHtml='" + bioHtml + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", emailAddressDisplayName='" + emailAddressDisplayName + '\'' +
                ", modelImage=" + modelImage +
                '}';
    }
}
