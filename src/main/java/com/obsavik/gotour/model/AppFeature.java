/*
 * Holds one feature flag that Tour2 parses from appFeatures: a boxed enabled state that may be
 * null, and an optional label.
 */
package com.obsavik.gotour.model;

import java.io.Serializable;

public class AppFeature implements Serializable {
    private Boolean enabled;
    private String label;

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
