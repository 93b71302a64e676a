package com.obsavik.gotour.ui;

import com.obsavik.gotour.model.SceneOption;

/**
 * Receives the chosen option together with the scene title for its detail page.
 */
public interface OptionSelectionListener {
    void onOptionSelected(SceneOption option, String sceneTitle);
}
