/*
 * Marker interface that lets lists mix adverts with ordinary items, which are told apart by
 * isAdvert.
 */
package com.obsavik.gotour.model;

public interface TourItem {
    boolean isAdvert();
}
