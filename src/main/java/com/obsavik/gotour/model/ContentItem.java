/*
 * Serializable holder for one piece of tour content: its kind, a tour mode, a title and subtitle,
 * and four URLs, each set and read through plain accessors. The mode is kept as a raw Enum, and
 * isClassic and isOnsite compare it by identity against TourModes.TourMode constants, so both
 * return false until setTourMode has been called.
 */
package com.obsavik.gotour.model;

import com.obsavik.gotour.util2.TourModes;

import java.io.Serializable;

public class ContentItem implements Serializable {

    public enum ContentType {
        TOUR, SCENE, OPTION, VIDEO
    }

    /**
     * Both fields are typed as raw Enum, so any enum constant is accepted; nothing ties
     * contentType to the nested ContentType values.
     */
    private Enum contentType;
    private Enum tourMode;

    private String title;
    private String subtitle;
    private String thumbnailUrl;
    private String imageUrl;
    private String videoUrl;
    private String linkUrl;


    public void setContentType(Enum contentType) {
        this.contentType = contentType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Identity comparison works because enum constants are singletons; a mode from a different
     * enum type simply yields false.
     */
    public boolean isClassic() {
        return tourMode != null && tourMode == TourModes.TourMode.CLASSIC;
    }

    public void setTourMode(Enum tourType) {
        this.tourMode = tourType;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isOnsite() {
        return tourMode != null && tourMode == TourModes.TourMode.ONSITE;
    }

    public Enum getContentType() {
        return contentType;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Enum getTourMode() {
        return tourMode;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl =linkUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

}
