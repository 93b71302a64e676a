/*
 * Receives the TourMenuItem whose row the user tapped in the menu.
 */
package com.obsavik.gotour.navigation;

import com.obsavik.gotour.model.TourMenuItem;

public interface MenuItemListener {
    void onItemClick(TourMenuItem item);
}
