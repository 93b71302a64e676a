package com.obsavik.gotour.ui;

/**
 * Reports selection changes by adapter position.
 */
public interface ItemSelectionListener {
    void onItemSelected(int position);
    void onItemDeselected(int position);
}
