/*
 * Menu entry pairing a numeric id with a display title; it has only getters, so neither value
 * changes after construction.
 */
package com.obsavik.gotour.model;

public class TourMenuItem {
    private int itemId;
    private String title;

    public TourMenuItem(int itemId, String title) {
        this.itemId = itemId;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }


}
