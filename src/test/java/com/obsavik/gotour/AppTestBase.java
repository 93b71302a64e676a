package com.obsavik.gotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.fragment.OnsitePopupFragment;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util.NetworkChecker;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Every test starts a fresh app against the server stand-in: the app's own singletons and static
 * caches (and the image loader's) outlive a test in Robolectric's sandbox, so they are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {
    /**
     * Order matters: the server has to be running and emptied before any cache is cleared and the
     * app starts asking it again.
     */
    @Before
    public void freshApp() {
        StubServer.start();
        StubServer.clearOverrides();
        StubServer.clearRequests();
        GotourApp.entries.clear();
        GotourApp.setToken(null);
        GotourApp.about = null;
        GotourApp.community = null;
        GotourApp.ratings = null;
        GotourApp.contacts = null;
        for (Class<?> c : new Class<?>[]{NetworkChecker.class, WishlistStore.class, AnalyticsTracker.class,
                PreferenceStore.class}) {
            // Each listed class must keep its singleton in a static field named exactly
            // "instance". Renaming it breaks this only when the tests run.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // The image loader's tearDown is called by reflection so images and requests from the
        // previous test do not carry over.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    @After
    public void closeApp() {
        Phone.closeAll();
    }

    /** The server stand-in's data file under stubs/data/api, e.g. a path plus ".json", for a test to vary. */
    protected static String stubData(String file) throws IOException {
        // The file name is "api" plus the argument, so the argument must start with "/", e.g.
        // "/v1.0/reviews/48213/overview.json". The "stubs.data" property must be set.
        return new String(Files.readAllBytes(new File(System.getProperty("stubs.data"), "api" + file).toPath()));
    }

    /** Launches the app and follows it to the home screen. */
    protected HomeActivity home() {
        Phone.launch();
        return Phone.open(Phone.nextStarted());
    }

    /** Home -> search -> the first result tile -> the tour the app starts. */
    protected TourActivity tour(String query) {
        return tour(home(), query);
    }

    protected static TourActivity tour(HomeActivity home, String query) {
        home.findViewById(R.id.homesearch_layout).performClick();
        // Gives the search screen time to open before the query is set.
        Phone.idle(200);
        ((SearchView) home.findViewById(R.id.search_fragment_search)).setQuery(query, true);
        Phone.waitFor("results", () -> home.findViewById(R.id.search_models_rv) != null
                && ((RecyclerView) home.findViewById(R.id.search_models_rv)).getChildCount() > 0);
        ((RecyclerView) home.findViewById(R.id.search_models_rv)).getChildAt(0).performClick();
        return Phone.open(Phone.nextStarted());
    }

    /** Taps the tour drawer's row with the given title. */
    protected static void drawer(TourActivity tour, String title) {
        RecyclerView menu = (RecyclerView) tour.findViewById(R.id.navigation_menu_rv);
        // Only rows that are laid out as children are searched, so a row scrolled out of view is
        // reported as missing.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.menu_item_tv)).getText().toString())) {
                item.performClick();
                Phone.idle(300);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Taps the scan button with the camera allowed: the scanner must be started for a result. */
    protected static ShadowActivity.IntentForResult scanner(FragmentActivity activity, View button) {
        // With the camera already granted, the click goes straight to the scanner instead of a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        button.performClick();
        return startedScanner(activity);
    }

    /** The scanner the activity's "qr_fragment" started for a result. */
    protected static ShadowActivity.IntentForResult startedScanner(FragmentActivity activity) {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // A one-slot array carries the match out of the lambda. Each poll takes the next started
        // activity, so non-scan starts are skipped.
        Phone.waitFor("the scanner", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && "com.google.zxing.client.android.SCAN".equals(started[0].intent.getAction()));
        // A request started from a fragment carries the fragment's index above the low 16 bits.
        // Only the low 16 bits are the integrator's code.
        assertEquals(IntentIntegrator.REQUEST_CODE, started[0].requestCode & 0xffff);
        assertEquals(CaptureActivity.class.getName(),
                started[0].intent.getComponent().getClassName());
        // Phone keeps its own queue of started intents; the scan is taken from it too, so later
        // nextStarted calls do not see it.
        assertEquals("com.google.zxing.client.android.SCAN", Phone.nextStarted().getAction());
        assertNotNull(tagged(activity, "qr_fragment"));
        return started[0];
    }

    /** Hands a code back as the scanner does. */
    protected static void scan(FragmentActivity activity, ShadowActivity.IntentForResult scanner, String code) {
        Intent data = new Intent("com.google.zxing.client.android.SCAN");
        data.putExtra("SCAN_RESULT", code);
        data.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // The result is matched to the pending request by its intent, so it reaches the fragment
        // that asked for it.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, data);
        Phone.idle(100);
    }

    protected static void scan(FragmentActivity activity, View button, String code) {
        scan(activity, scanner(activity, button), code);
    }

    /** Home scan of an on-site code -> its popup's button: the intent of the on-site screen. */
    protected static Intent onSiteIntent(HomeActivity home, String code) {
        scan(home, home.findViewById(R.id.homescan_layout), code);
        shownDialog(home, OnsitePopupFragment.class).findViewById(R.id.onsite_btn).performClick();
        return Phone.nextStarted();
    }

    protected static Dialog shownDialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        final DialogFragment[] found = new DialogFragment[1];
        Phone.waitFor(type.getSimpleName(), () -> {
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // A null fragment list counts as empty.
            for (Fragment f : fragments == null ? Arrays.<Fragment>asList() : fragments) {
                // Only a dialog that is currently showing counts. A dismissed fragment that is
                // still attached is ignored.
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    found[0] = (DialogFragment) f;
                }
            }
            return found[0] != null;
        });
        // If several match, the last one in the list is returned.
        return found[0].getDialog();
    }

    protected static Fragment tagged(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected static List<String> texts(Activity activity) {
        return Phone.texts(activity.getWindow().getDecorView());
    }

    /** The text of the shown snackbar, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Returns null both when there is no snackbar view and when it is hidden.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    /** Waits for a shown snackbar and returns its text. */
    protected static String waitSnackbar(Activity activity) {
        Phone.waitFor("a snackbar", () -> snackbar(activity) != null);
        return snackbar(activity);
    }

    /** The first view under root, in tree order, that passes the test. */
    protected static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TextView under root whose text is the given one. */
    protected static TextView find(View root, String text) {
        // contentEquals compares the text's characters, so styled text matches its plain string.
        return (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The shown TextView under root whose text is the given one. */
    protected static TextView shown(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && v.isShown()
                && text.contentEquals(((TextView) v).getText()));
    }

    /** The list item (RecyclerView row) that shows the text. */
    protected static View item(View root, String text) {
        View v = shown(root, text);
        assertNotNull(text, v);
        // The text must sit inside a RecyclerView row. The walk climbs until the parent is the
        // list.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
