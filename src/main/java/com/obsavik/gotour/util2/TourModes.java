/*
 * Declares the two tour modes, classic and onsite, as a nested enum.
 */
package com.obsavik.gotour.util2;

public interface TourModes {
    public static enum TourMode {
        CLASSIC, ONSITE
    }
}
