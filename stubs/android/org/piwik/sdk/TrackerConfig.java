// Stand-in for org.piwik.sdk.TrackerConfig, because the Piwik SDK is not served here.
package org.piwik.sdk;

/**
 * Where a tracker would send its events: the Piwik server's URL, the site id and the tracker's name.
 */
public class TrackerConfig {
    private final String apiUrl;
    private final int siteId;
    private final String trackerName;

    public TrackerConfig(String apiUrl, int siteId, String trackerName) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
        this.trackerName = trackerName;
    }
}
