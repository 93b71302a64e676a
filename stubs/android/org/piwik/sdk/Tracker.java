// Stand-in for org.piwik.sdk.Tracker, because the Piwik SDK is not served here.
package org.piwik.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps every tracked event in memory, in the order tracked; nothing is sent over the network.
 * Each event is a map of Piwik tracking parameters (e_c category, e_a action, e_n name).
 */
public class Tracker {
    private final TrackerConfig config;
    private final List<Map<String, String>> tracked = new ArrayList<>();

    Tracker(TrackerConfig config) {
        this.config = config;
    }

    /**
     * This takes a plain map of parameters, where the real Tracker takes a TrackMe.
     */
    public synchronized void track(Map<String, String> event) {
        tracked.add(event);
    }
}
