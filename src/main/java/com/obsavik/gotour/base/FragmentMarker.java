package com.obsavik.gotour.base;

/**
 * Marker interface.
 */
public interface FragmentMarker {
}
