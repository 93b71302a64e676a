package com.obsavik.gotour.model;

import java.io.Serializable;

/**
 * Serializable contract for anything shown as a tile: an image and a title, as implemented by
 * Testimonial.
 */
public interface Tile extends Serializable {

    ModelImage getImage();
    String getTitle();
}
