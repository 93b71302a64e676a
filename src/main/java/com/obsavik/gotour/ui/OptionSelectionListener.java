package com.obsavik.gotour.ui;

import com.obsavik.gotour.model.SceneOption;

/**
 * Receives the chosen option together with the review URL to open for it.
 */
public interface OptionSelectionListener {
    void onOptionSelected(SceneOption option, String reviewUrl);
}
