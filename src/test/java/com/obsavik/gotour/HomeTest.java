/*
 * Tests the home screen's search, map, QR scan and info features end to end under Robolectric,
 * each starting from the activity that home() returns. A test taps views by id, then polls with
 * Phone.waitFor or Phone.idle while the app's requests are answered by StubServer. It asserts on
 * visible texts, fragments found by tag, started intents, snackbars and dialogs. Failure cases
 * replace one endpoint's body with StubServer.override and clear GotourApp.entries first. One map
 * test then checks that the communities request was actually made. The scan helpers and SITE build
 * codes as builder/model/mode paths, and the tests check how each path maps to tour extras, popups
 * or dialogs.
 */
package com.obsavik.gotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.MapsActivity;
import com.obsavik.gotour.activity.OnSiteActivity;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.fragment.InfoDialogFragment;
import com.obsavik.gotour.fragment.OnsitePopupFragment;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The home screen's jobs J2–J14: search, map, QR scan and info, from the app's own start. */
public class HomeTest extends AppTestBase {
    /**
     * Prefix of every recognised scanned code; the tests append builder, model and mode segments,
     * e.g. "oakridge/aspen/direct/scene/12/" ends up as builderDirectory oakridge, modelDirectory
     * aspen and sceneID 12 in the tour intent.
     */
    private static final String SITE = "https://www.site-host.example/";

    // --- helpers ---

    private static void waitForText(final Activity activity, final String text) {
        // The quoted text becomes the wait's description so a timeout names it exactly;
        // texts(activity) is called on every poll, so text that appears later is still seen.
        Phone.waitFor("\"" + text + "\" on screen", () -> texts(activity).contains(text));
    }

    /** Taps a model tile (search_item_layout) by its name. */
    private static void tapTile(Activity activity, String name) {
        ((View) shown(activity.getWindow().getDecorView(), name).getParent()).performClick();
    }

    private static SearchView openSearch(HomeActivity home) {
        // Opening the search is a fragment transaction, so a short idle is needed before the
        // fragment can be looked up by its tag.
        home.findViewById(R.id.homesearch_layout).performClick();
        Phone.idle(100);
        Fragment search = tagged(home, "_search_fragment");
        assertNotNull(search);
        return (SearchView) search.getView().findViewById(R.id.search_fragment_search);
    }

    private static String search(HomeActivity home, SearchView searchView, String key) {
        // Passing true submits the query at once instead of only filling the box.
        searchView.setQuery(key, true);
        final TextView count = (TextView) home.findViewById(R.id.search_results_count_tv);
        // Returns only once the count label has text; the label reads like "3 results matching
        // 'oak'", with the query lowercased and trimmed.
        Phone.waitFor("search results", () -> count.getText().length() > 0);
        return count.getText().toString();
    }

    private static Intent nextTour() {
        // Consumes the next started intent and fails unless it targets TourActivity, so each call
        // checks exactly one tour launch.
        Intent tour = Phone.nextStarted();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        return tour;
    }

    private static void scan(HomeActivity home, String code) {
        // Uses the home screen's scan button as the trigger for the shared three-argument scan.
        scan(home, home.findViewById(R.id.homescan_layout), code);
    }

    // --- J2–J4 search ---

    @Test
    public void searchGroupsMatchesByCommunityWithWishlistHearts() {
        HomeActivity home = home();
        // An empty JSON object is enough for a wished option; only its id 1201 and the model key
        // "aspen" are used to mark the Aspen tile.
        SceneOption wished = new SceneOption(new JsonObject());
        wished.setId(1201);
        WishlistStore.getInstance(home).addItem("aspen", wished);
        SearchView searchView = openSearch(home);

        // builder name: every community of the builder with all its models
        assertEquals("3 results matching 'oak'", search(home, searchView, "Oak "));
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("willow creek", "AUSTIN, TX",
                "The Aspen", "The Birch", "cedar ridge", "ROUND ROCK, TX", "The Cypress")));
        View aspen = (View) shown(home.getWindow().getDecorView(), "The Aspen").getParent();
        View birch = (View) shown(home.getWindow().getDecorView(), "The Birch").getParent();
        // Only the Aspen has a wishlist entry, so its heart is visible while the Birch's is GONE.
        assertEquals(View.VISIBLE, aspen.findViewById(R.id.wishlist_icon).getVisibility());
        assertEquals(View.GONE, birch.findViewById(R.id.wishlist_icon).getVisibility());

        // model name: only the matching models of a community
        assertEquals("1 results matching 'birch'", search(home, searchView, "birch"));
        shown = texts(home);
        assertTrue(shown.contains("The Birch"));
        assertFalse(shown.contains("The Aspen"));
        assertFalse(shown.contains("cedar ridge"));

        // no match
        assertEquals("0 results matching 'zzz'", search(home, searchView, "zzz"));
        assertFalse(texts(home).contains("The Birch"));
    }

    @Test
    public void searchReopensWithTheLastSearch() {
        HomeActivity home = home();
        SearchView searchView = openSearch(home);
        search(home, searchView, "Summit");
        // a search without results is not kept as the last one
        search(home, searchView, "zzz");
        // Closing removes the search fragment; the idle lets that removal finish before the null
        // check.
        home.findViewById(R.id.search_fragment_close).performClick();
        Phone.idle(100);
        assertNull(tagged(home, "_search_fragment"));

        searchView = openSearch(home);
        // The reopened search is filled from the stored key, in lowercase, and its results load
        // again without a new submit.
        assertEquals("summit", searchView.getQuery().toString());
        assertEquals("summit", PreferenceStore.getInstance(home).getString("last_search_key"));
        Phone.waitFor("the last results", () -> texts(home).contains("The Everest"));
        assertTrue(texts(home).contains("eagle point"));
        assertFalse(texts(home).contains("willow creek"));
    }

    @Test
    public void searchResultOpensItsTour() {
        HomeActivity home = home();
        search(home, openSearch(home), "cypress");
        tapTile(home, "The Cypress");
        Intent tour = nextTour();
        // The tour's directory extras come from the tapped tile's builder and model, not from the
        // query text.
        assertEquals("oakridge", tour.getStringExtra("builderDirectory"));
        assertEquals("cypress", tour.getStringExtra("modelDirectory"));
    }

    @Test
    public void searchFreesTheScreenWhenTheCommunitiesFail() {
        HomeActivity home = home();
        GotourApp.entries.clear();
        // A body that is not JSON makes the communities request fail when the search opens.
        StubServer.override("/v1.0/main/builders/communities/models", "not json");
        openSearch(home);
        assertEquals("SOMETHING WENT WRONG", waitSnackbar(home));
        // The progress overlay must be hidden after the failure so the search screen is usable
        // again.
        assertFalse(tagged(home, "_search_fragment").getView().findViewById(R.id.progress_bar_layout).isShown());
    }

    // --- J5–J6 map ---

    private static MapsActivity openMap(HomeActivity home) {
        // The explore button starts MapsActivity, and Phone.open turns the started intent into a
        // running activity.
        home.findViewById(R.id.homeexplore_layout).performClick();
        return Phone.open(Phone.nextStarted());
    }

    /** The map's marker icons (the stand-in's surface holds one ImageView per marker). */
    private static ViewGroup mapSurface(MapsActivity map) {
        // The marker icons sit in the first child of the map view.
        return (ViewGroup) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0);
    }

    private static int markerCount(MapsActivity map) {
        int count = 0;
        ViewGroup surface = mapSurface(map);
        for (int i = 0; i < surface.getChildCount(); i++) {
            // Only ImageView children count as markers; any other child of the surface is skipped.
            count += surface.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    @Test
    public void mapLoadsCommunitiesAndShowsAMarkerForEachWithModelsAndPlace() {
        HomeActivity home = home();
        GotourApp.entries.clear();
        // Requests are cleared first so the later contains check proves the map fetched the
        // communities itself.
        StubServer.clearRequests();
        MapsActivity map = openMap(home);
        // four communities have models and coordinates; Pine Valley has no address
        Phone.waitFor("markers", () -> markerCount(map) == 4);
        assertTrue(StubServer.requests().contains("api.walkthrough.example/v1.0/main/builders/communities/models"));
        // a tap shows the marker's title and count until the builder's logo is in
        mapSurface(map).getChildAt(3).performClick();
        assertTrue(texts(map).containsAll(Arrays.asList("Lakeside Living - Harbor Shores", "There are 1 models")));
    }

    @Test
    public void mapWhoseCommunitiesFailShowsTheErrorAndLetsGo() {
        HomeActivity home = home();
        GotourApp.entries.clear();
        StubServer.override("/v1.0/main/builders/communities/models", "not json");
        MapsActivity map = openMap(home);
        assertEquals("SOMETHING WENT WRONG", waitSnackbar(map));
        // After the failure no dialog is left showing over the map.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mapMarkerShowsItsCommunityAndOpensAModel() {
        HomeActivity home = home();
        MapsActivity map = openMap(home);
        Phone.waitFor("markers", () -> markerCount(map) == 4);
        // Marker 0 is the community with two models; its window loads the community logo and then
        // lists the model tiles.
        mapSurface(map).getChildAt(0).performClick();
        waitForText(map, "2 model tours");
        assertTrue(texts(map).contains("Willow Creek"));
        assertNotNull(((ImageView) map.findViewById(R.id.info_marker_community_logo)).getDrawable());
        waitForText(map, "The Birch");
        tapTile(map, "The Birch");
        Intent tour = nextTour();
        assertEquals("oakridge", tour.getStringExtra("builderDirectory"));
        assertEquals("birch", tour.getStringExtra("modelDirectory"));

        // on the map opened again the logo is at hand at once; a tap on the map hides the window and the model row
        MapsActivity again = openMap(home);
        Phone.waitFor("markers", () -> markerCount(again) == 4);
        mapSurface(again).getChildAt(0).performClick();
        waitForText(again, "The Aspen");
        assertTrue(texts(again).contains("2 model tours"));
        // A tap on the bare surface closes the marker window and removes the models fragment.
        mapSurface(again).performClick();
        Phone.idle(200);
        List<String> shown = texts(again);
        assertFalse(shown.toString(), shown.contains("Willow Creek") || shown.contains("The Aspen"));
        assertNull(tagged(again, "fragment_models"));
    }

    // --- J7–J11 QR scan ---

    @Test
    public void scanAsksForTheCameraAndStartsTheScanner() {
        HomeActivity home = home();
        home.findViewById(R.id.homescan_layout).performClick();
        // Tapping scan without the camera permission requests it with code 1003; the test then
        // answers that request itself.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1003, shadowOf(home).getLastRequestedPermission().requestCode);
        // A denial shows a snackbar and no scanner fragment is added.
        home.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission denied.", waitSnackbar(home));
        assertNull(tagged(home, "qr_fragment"));

        // The permission is granted in the application first so that the state the activity sees
        // agrees with the granted result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        startedScanner(home);
    }

    @Test
    public void scannedTourAndSceneOpenTheTour() {
        HomeActivity home = home();
        // The "direct/scene/12" form opens the tour at that scene; the same form without a scene
        // segment leaves sceneID null.
        scan(home, SITE + "oakridge/aspen/direct/scene/12/");
        Intent tour = nextTour();
        assertEquals("oakridge", tour.getStringExtra("builderDirectory"));
        assertEquals("aspen", tour.getStringExtra("modelDirectory"));
        assertEquals("12", tour.getStringExtra("sceneID"));

        scan(home, SITE + "summit/everest/direct/");
        tour = nextTour();
        assertEquals("everest", tour.getStringExtra("modelDirectory"));
        assertNull(tour.getStringExtra("sceneID"));
    }

    @Test
    public void scannedVideoPlaysFullScreen() {
        HomeActivity home = home();
        // The path after "video/" is a relative media path; the full-screen player requests it
        // from the media host.
        scan(home, SITE + "oakridge/aspen/direct/video/videos/oakridge/aspen/aspen-720.mp4/");
        Phone.waitFor("the video fragment",
                () -> tagged(home, "full_screen_video_fragment") != null);
        Phone.waitFor("the video to load", () -> StubServer.requests()
                .contains("cdn.media-host.example/videos/oakridge/aspen/aspen-720.mp4"));
    }

    @Test
    public void scannedOptionShowsItsDetailOverHome() {
        HomeActivity home = home();
        // Cleared so the options request checked below can only have come from this scan.
        StubServer.clearRequests();
        // An "option/1201" segment opens that option's detail over the home screen, fetching the
        // options of scene 12 first.
        scan(home, SITE + "oakridge/aspen/direct/scene/12/option/1201/");
        Phone.waitFor("the option", () -> tagged(home, "option_fragment") != null);
        assertTrue(StubServer.requests().contains(
                "catalog.service.example/v1.0/tours/builders/oakridge/models/aspen/scenes/12/options"));
        waitForText(home, "Calacatta Gold");
        assertTrue(texts(home).contains("Quartz Countertops"));
    }

    @Test
    public void scannedOnsiteCodeOffersTheSelfGuidedTour() {
        HomeActivity home = home();
        // An "onsite" code shows a popup asking about a self-guided tour of the model named in the
        // code.
        scan(home, SITE + "oakridge/aspen/onsite/");
        Dialog popup = shownDialog(home, OnsitePopupFragment.class);
        assertEquals("Would you like to take a \nself-guided tour of \nThe Aspen?",
                ((TextView) popup.findViewById(R.id.onsite_query_tv)).getText().toString());
        popup.findViewById(R.id.onsite_btn).performClick();
        Intent onsite = Phone.nextStarted();
        assertEquals(OnSiteActivity.class.getName(), onsite.getComponent().getClassName());
        // Both the model and the scanned code travel to OnSiteActivity as serializable extras.
        assertNotNull(onsite.getSerializableExtra("_main_model"));
        assertNotNull(onsite.getSerializableExtra("qrCodeData"));
    }

    @Test
    public void unknownCodeOffersScanAgainOrCancel() {
        HomeActivity home = home();
        // A code from another host shows the confirm dialog; its positive SCAN button closes it
        // and starts the scanner again.
        scan(home, "https://www.example.com/not-a-tour");
        AlertDialog dialog = (AlertDialog) shownDialog(home,
                ConfirmDialog.class);
        assertEquals("No GoTour information found. Please scan a different code.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Button again = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("SCAN", again.getText().toString());
        again.performClick();
        Phone.idle(100);
        assertFalse(dialog.isShowing());
        // the scanner opens again; an unknown code on the site host gets the same dialog, and Cancel closes it
        scan(home, startedScanner(home), SITE + "oakridge/aspen/elsewhere/");
        dialog = (AlertDialog) shownDialog(home, ConfirmDialog.class);
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        Phone.idle(100);
        assertFalse(dialog.isShowing());
        // Cancel only closes the dialog; no scanner activity is started for a result.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    // --- J12–J14 info ---

    private static Dialog openInfo(HomeActivity home) {
        // The info dialog is shown as InfoDialogFragment, and shownDialog returns its live Dialog.
        home.findViewById(R.id.info_button).performClick();
        return shownDialog(home, InfoDialogFragment.class);
    }

    @Test
    public void infoShowsVersionAndStoredBandwidth() {
        HomeActivity home = home();
        // The stored average bandwidth is shown in kbps as stored, e.g. 1500 reads "Bandwidth 1500
        // kbps".
        PreferenceStore.getInstance(home).putInt("avg_band_width", 1500);
        Dialog info = openInfo(home);
        assertEquals("Version 1.1.0 (build 023)", ((TextView) info.findViewById(R.id.version_tv)).getText().toString());
        assertEquals("Bandwidth 1500 kbps", ((TextView) info.findViewById(R.id.bandwidth_tv)).getText().toString());
        // Closed and idled first so the second openInfo creates a fresh dialog that reads the new
        // value.
        info.findViewById(R.id.info_fragment_close).performClick();
        Phone.idle(100);

        // no measurement yet (-1) reads as 0
        PreferenceStore.getInstance(home).putInt("avg_band_width", -1);
        info = openInfo(home);
        assertEquals("Bandwidth 0 kbps", ((TextView) info.findViewById(R.id.bandwidth_tv)).getText().toString());
    }

    @Test
    public void infoSendsFeedbackByEmail() {
        HomeActivity home = home();
        // The email link starts a chooser wrapping a SENDTO intent, so the mail intent is read
        // from EXTRA_INTENT.
        openInfo(home).findViewById(R.id.email_tv).performClick();
        Intent chooser = Phone.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(home.getString(R.string.contact_email), mail.getData().getSchemeSpecificPart());
        assertEquals("GoTour Android App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void infoHintShowsTheHelpOverlay() {
        HomeActivity home = home();
        Dialog info = openInfo(home);
        // The hint closes the info dialog and adds a full_image fragment whose image argument is
        // the help overlay drawable's path.
        info.findViewById(R.id.info_hint_popup).performClick();
        Phone.idle(100);
        assertFalse(info.isShowing());
        Fragment overlay = tagged(home, "full_image");
        assertNotNull(overlay);
        assertTrue(overlay.getArguments().getString("image").endsWith("/drawable/help_overlay_phone"));
        final ImageView image = (ImageView) overlay.getView().findViewById(R.id.option_full_img);
        // The overlay image loads later, so the test waits until the ImageView has a drawable.
        Phone.waitFor("the overlay image", () -> image.getDrawable() != null);
    }
}
