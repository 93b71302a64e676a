package com.obsavik.gotour.model;

import java.util.List;

/**
 * A Tile with a title, an image and a list of VideoModel entries, all set through setters after
 * the empty constructor. Its toString shows only the title and image, not the entries.
 */
public class Testimonial implements Tile {
    private String title;
    private ModelImage image;
    private List<VideoModel> entries;

    public Testimonial() {
    }

    @Override
    public ModelImage getImage() {
        return image;
    }

    public void setEntries(List<VideoModel> entries) {
        this.entries = entries;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(ModelImage image) {
        this.image = image;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public List<VideoModel> getEntries() {
        return entries;
    }

    @Override
    public String toString() {
        return "Testimonial{" +
                "title='" + title + '\'' +
                ", image='" + image + '\'' +
                '}';
    }

}
