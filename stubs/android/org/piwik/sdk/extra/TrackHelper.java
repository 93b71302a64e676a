// Stand-in for org.piwik.sdk.extra.TrackHelper, because the Piwik SDK is not served here.
package org.piwik.sdk.extra;

import org.piwik.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an event step by step and hands it to a tracker.
 */
public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static class EventBuilder {
        private final Map<String, String> event = new LinkedHashMap<>();

        EventBuilder(String category, String action) {
            event.put("e_c", category);
            event.put("e_a", action);
        }

        public EventBuilder name(String name) {
            event.put("e_n", name);
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(event);
        }
    }
}
