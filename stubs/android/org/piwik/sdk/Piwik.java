// Stand-in for org.piwik.sdk.Piwik, because the Piwik SDK is not served here.
package org.piwik.sdk;

import android.content.Context;

/**
 * One per process; makes trackers.
 */
public class Piwik {
    private static Piwik instance;
    private final Context context;

    private Piwik(Context context) {
        this.context = context;
    }

    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) {
            instance = new Piwik(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(config);
    }
}
