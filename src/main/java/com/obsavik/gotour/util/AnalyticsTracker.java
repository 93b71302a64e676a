/*
 * Sends analytics events for screens, ads and user actions to a Piwik tracker and mirrors each one
 * to the debug log. One process-wide instance comes from getInstance. The first call to getTracker
 * builds the shared Tracker from the application context and the site id chosen in the
 * constructor. Each track method sets a fixed action string, adds the caller's category and, for
 * some, a name, then sends the event through TrackHelper. Ad events go through trackAd, which
 * filters on the advertisement's own flag and its media type.
 */
package com.obsavik.gotour.util;

import android.content.Context;

import com.obsavik.gotour.BuildConfig;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.util2.DebugLog;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;
import org.piwik.sdk.TrackerConfig;
import org.piwik.sdk.extra.TrackHelper;

public class AnalyticsTracker {
    private static final String TAG = AnalyticsTracker.class.getSimpleName();
    /**
     * Volatile so that the double-checked lock in getInstance gives other threads a fully built
     * object.
     */
    private static volatile AnalyticsTracker instance;
    /**
     * Static and created lazily, so every instance shares one Tracker, and it keeps whatever site
     * id was current when it was first built.
     */
    private static Tracker tracker;
    private Context appContext;
    /**
     * Defaults to 1; debug builds switch it to 2 in the constructor.
     */
    private static int siteId = 1;

    /**
     * Create an instance of the tracker object with application's context
     *
     * @param context the app context for accessing global resources
     */
    public AnalyticsTracker( Context context ) {
        // Keeps the application context rather than the caller's context, so a long-lived tracker
        // does not hold on to an activity.
        appContext = context.getApplicationContext();
        // Only the constructor changes the site id; getTracker passes it to the tracker.
        if( "debug".equals(BuildConfig.BUILD_TYPE))
            siteId = 2;
        DebugLog.logObject( "Piwik site: " + siteId );
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one. Later calls ignore
     * the context argument.
     */
    public static AnalyticsTracker getInstance( Context context ) {
        if(instance == null) {
            synchronized( AnalyticsTracker.class ) {
                if( instance == null ) {
                    instance = new AnalyticsTracker( context );
                }
            }
        }
        return instance;
    }

    private void trackImageAd(String category, String adViewPageName, String advName ) {

        // The page name is wrapped into the action, so "detail" gives "Advertiser (image/detail)".
        String action = String.format("Advertiser (image/%s)", adViewPageName);
        TrackHelper.track().event(category, action).name(advName).with(getTracker());

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action + " Name : " + advName);

    }

    private void trackVideoAd(String category, String adViewPageName, String advName) {
        String action = String.format("Advertiser (video/%s)", adViewPageName);

        // Like image ads, this event carries the advertiser name.
        TrackHelper.track().event(category, action).name(advName).with(getTracker());

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action + " Name : " + advName);
    }

    /**
     * Built on first use rather than in the constructor, with the site id current at that moment.
     */
    public Tracker getTracker() {
        if( null == tracker ){
            tracker = Piwik.getInstance(appContext).newTracker( new TrackerConfig("https://stats.metrics-host.example/", siteId, "android"));
        }
        return tracker;
    }

    /**
     * The action argument is used as the page name inside the ad action string, not as the event
     * action itself.
     */
    public void trackAd(Advertisement advert, String category, String action) {
        if (!advert.isTrackAnalytics())  {
            return;
        }
        int mediaType = advert.getMediaType();
        // Media type 2 is logged as video and 3 as image; any other value sends no event.
        if( mediaType == 2) {
            trackVideoAd(category, action, advert.getAdvertiserName());
        } else if (mediaType == 3) {
            trackImageAd(category, action, advert.getAdvertiserName());
        }
    }

    public void trackMainApp( String category ) {

        String action = "Main App";
        // Every main-app event carries the fixed name "Load", while the other events take their
        // name, if any, from the caller.
        String name = "Load";

        TrackHelper.track().event( category, action ).name( name ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );

    }

    public void trackGoToScene( String category, String sceneName ) {

        String action = "GoTo Scene";


        TrackHelper.track().event( category, action ).name( sceneName ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action + " : " + sceneName);

    }

    /**
     * Sends only a category and an action, with no name, like the other single-argument track
     * methods.
     */
    public void trackCommunity( String category ) {

        String action = "Community";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackSocial( String category, String socialPageName ) {

        String action = "Social";


        TrackHelper.track().event( category, action ).name( socialPageName ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action + " : " + socialPageName);
    }

    public void trackAboutHome( String category ) {

        String action = "About Home";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackVideoQuality( String category, String qualityName ) {

        String action = "Video Quality (change)";


        TrackHelper.track().event( category, action ).name( qualityName ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action + ": " + qualityName);
    }

    public void trackRatings( String category ) {

        String action = "Ratings";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackCrosslink( String category, String crosslinkName ) {

        String action = "Crosslink";


        TrackHelper.track().event( category, action ).name( crosslinkName ).with( getTracker() );

        // The crosslink name is sent with the event but left out of the debug line.
        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }


    public void trackWishlist( String category ) {

        String action = "Wishlist";


        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackVideo3D( String category ) {

        String action = "3D Video";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackPdfWishlist( String category ) {

        String action = "PDF Wishlist";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackFeedbackEmail( String category ) {

        String action = "Feedback (email)";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

    public void trackPdfBrochure( String category ) {

        String action = "PDF Brochure";

        TrackHelper.track().event( category, action ).with( getTracker() );

        DebugLog.logMessage(TAG, "Category " + category + " Action: " + action );
    }

}
