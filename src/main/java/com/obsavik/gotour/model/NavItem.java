/*
 * Mutable row model pairing a title and subtitle with an Android Drawable icon; the fields are
 * package-private, so classes in this package can read and write them without going through the
 * accessors.
 */
package com.obsavik.gotour.model;

import android.graphics.drawable.Drawable;

public class NavItem {
        String title;
        String subtitle;
        Drawable icon;

        public String getTitle() {
                return title;
        }

        public void setIcon(Drawable icon) {
                this.icon = icon;
        }

        public void setTitle(String title) {
                this.title = title;
        }

        public String getSubtitle() {
                return subtitle;
        }

        public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
        }

        public Drawable getIcon() {
                return icon;
        }



}
