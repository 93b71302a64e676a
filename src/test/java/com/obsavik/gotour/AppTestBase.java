package com.obsavik.gotour;

import com.bumptech.glide.Glide;
import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util.NetworkChecker;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.PreferenceStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test starts a fresh app against the server stand-in: the app's own singletons and static
 * caches (and the image loader's) outlive a test in Robolectric's sandbox, so they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {
    @Before
    public void freshApp() {
        StubServer.start();
        StubServer.clearOverrides();
        StubServer.clearRequests();
        GotourApp.entries.clear();
        GotourApp.setToken(null);
        GotourApp.session = null;
        GotourApp.preferences = null;
        GotourApp.settings = null;
        GotourApp.tours = null;
        for (Class<?> c : new Class<?>[]{NetworkChecker.class, WishlistStore.class, AnalyticsTracker.class,
                PreferenceStore.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /** Launches the app and follows it to the home screen. */
    protected HomeActivity home() {
        Phone.launch();
        return Phone.open(Phone.nextStarted());
    }
}
