/*
 * Builds the drawer menu's fixed list of eight items, binds it to the RecyclerView inside the
 * NavigationView, and lets callers look up, title or remove items by id. setupMenu must run first,
 * because it creates both the list and the adapter that findMenuItem, getTitleById and
 * removeMenuItem depend on. Called before that, they throw NullPointerException.
 */
package com.obsavik.gotour.navigation;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.TourMenuItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuManager {
    private NavigationView navigationView;
    private MenuItemListener listener;

    public NavigationMenuManager(NavigationView navigationView, MenuItemListener listener) {
        this.navigationView = navigationView;
        this.listener = listener;

    }

    private List<TourMenuItem> buildMenuItems() {
        List<TourMenuItem> menuItems = new ArrayList<>();
        // Ids run from 0 to 7 in display order, and findMenuItem matches on these ids.
        menuItems.add(new TourMenuItem(0, "TOUR"));
        menuItems.add(new TourMenuItem(1, "FEATURES"));
        menuItems.add(new TourMenuItem(2, "ABOUT"));
        menuItems.add(new TourMenuItem(3, "COMMUNITY"));
        menuItems.add(new TourMenuItem(4, "CONTACT"));
        menuItems.add(new TourMenuItem(5, "REVIEWS"));
        menuItems.add(new TourMenuItem(6, "WISH LIST"));
        menuItems.add(new TourMenuItem(7, "PDF BROCHURE"));
        return menuItems;
    }


    List<TourMenuItem> menuItems;

    /**
     * Linear scan that returns the first item with this id, or null when none matches, for example
     * after removeMenuItem.
     */
    public TourMenuItem findMenuItem(int itemId) {
        for (TourMenuItem item : menuItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    MenuAdapter adapter;

    public void setupMenu() {
        menuItems = buildMenuItems();
        RecyclerView rv = (RecyclerView) navigationView.findViewById(R.id.navigation_menu_rv);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        adapter = new MenuAdapter(menuItems, listener);
        rv.setAdapter(adapter);
    }

    public String getTitleById(int menuId) {
        // For an unknown or removed id, findMenuItem returns null, so this line throws
        // NullPointerException.
        return findMenuItem(menuId).getTitle();
    }

    public void removeMenuItem(int menuId) {

        TourMenuItem menuItem = findMenuItem(menuId);
        // For an unknown id, remove(null) finds nothing and the list stays unchanged, but the
        // adapter is still notified. The adapter shares this list, so a removal shows on the next
        // rebind.
        menuItems.remove(menuItem);
        adapter.notifyDataSetChanged();
    }

}
