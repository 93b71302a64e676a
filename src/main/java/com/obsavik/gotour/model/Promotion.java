/*
 * Mutable promotion record: display text (title, subtitle, summary, caption and badge), image,
 * thumbnail and link URLs, and three numbers, rating, sortOrder and weight. Each field is written
 * by its own setter with no validation.
 */
package com.obsavik.gotour.model;

public class Promotion {
    private String title;
    private String subtitle;
    private String summary;
    private String imageUrl;
    private String thumbUrl;
    private String linkUrl;
    private String caption;
    private String badge;
    /**
     * rating and weight are doubles and sortOrder is an int; all of them stay zero until set.
     */
    private double rating;
    private int sortOrder;
    private double weight;

    public String getTitle() {
        return title;
    }

    public void setRating(double value) {
        this.rating = value;
    }

    public void setSortOrder(int value) {
        this.sortOrder = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setWeight(double value) {
        this.weight = value;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * The thumbnail URL is a separate field from imageUrl; setting one does not fill the other.
     */
    public void setThumbUrl(String value) {
        this.thumbUrl = value;
    }

    public double getWeight() {
        return weight;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

}
