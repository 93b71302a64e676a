package com.obsavik.gotour.ui;

/**
 * Reports an option leaving or joining the wish list, by option id.
 */
public interface ItemSelectionListener {
    void onWishlistItemRemoved(int optionId);
    void onWishlistItemAdded(int optionId);
}
