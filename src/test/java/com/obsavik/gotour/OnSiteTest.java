/*
 * Tests the on-site visit screen, which is reached only from an on-site code scanned on the home
 * screen. onSite() performs that scan through onSiteIntent and opens the resulting intent. It
 * keeps the home activity and the intent in fields, so a test can open the screen again with other
 * stubbed responses or hand the screen's result back to home with receiveResult. Before each test,
 * the highlight audio URL is registered with ShadowMediaPlayer, so playback has a known 75-second
 * length. The helpers find dialog fragments by tag, wishlist hearts by option id, and room tiles,
 * each waiting for the room's options to appear. Assertions cover the screen's titles, its
 * requests to StubServer, its toasts, its started intents and whether it finishes.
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.OnSiteActivity;
import com.obsavik.gotour.model.ContentItem;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util.WishlistStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** On-site visit, jobs J42–J46: from an on-site code scanned on the home screen. */
public class OnSiteTest extends AppTestBase {
    /**
     * An on-site code with no scene or option, so the screen opens on "Select a room".
     */
    private static final String ASPEN = "https://www.site-host.example/oakridge/aspen/onsite/";
    /**
     * Must equal the exact URL given to the media player, because ShadowMediaPlayer looks up media
     * info by data source.
     */
    private static final String KITCHEN_AUDIO = "https://cdn.media-host.example/audio/oakridge/chefs-kitchen.m4a";

    /**
     * Set by onSite(); used by tests that deliver the on-site screen's result back to home.
     */
    private HomeActivity home;
    /**
     * Kept so a test can open further on-site screens with the same extras after changing stubbed
     * responses.
     */
    private Intent onSiteIntent;

    @Before
    public void audio() {
        // The phone's media player knows the highlight's sound: 1 min 15 s, ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(KITCHEN_AUDIO), new ShadowMediaPlayer.MediaInfo(75000, 0));
    }

    /** Home scan of an on-site code -> E2 -> popup -> its button -> the on-site screen. */
    private OnSiteActivity onSite(String code) {
        home = home();
        onSiteIntent = onSiteIntent(home, code);
        // The screen is opened directly from the intent the home popup produced, rather than
        // through startActivityForResult.
        OnSiteActivity onSite = Phone.open(onSiteIntent);
        // The idle lets the screen's initial requests and fragment transactions finish before the
        // test looks at them.
        Phone.idle(300);
        return onSite;
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose dialog exists counts as shown; a null tag matches any such
            // dialog, and null is returned when none matches, which the waitFor conditions rely
            // on.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && (tag == null || tag.equals(f.getTag()))) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static ImageView heart(View root, int optionId) {
        // Matching on isShown skips hearts of a grid hidden behind another screen, so the same id
        // can be looked up in the grid or the wish list.
        return (ImageView) find(root, v -> v.getId() == R.id.wishlist_img && v.isShown() && v.getTag() instanceof SceneOption
                && ((SceneOption) v.getTag()).getId() == optionId);
    }

    private static boolean filled(ImageView heart) {
        // A heart counts as filled when its drawable was created from the filled-heart resource.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_filled;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a room tile and waits for its options. */
    private static void room(OnSiteActivity a, String name) {
        // The tile is found in the room menu fragment, and the wait holds until the options
        // fragment exists and is visible.
        item(tagged(a, "scene_menu_fragment").getView(), name).performClick();
        Phone.waitFor("room " + name, () -> tagged(a, "onsite_option") != null && tagged(a, "onsite_option").isVisible());
        Phone.idle(300);
    }

    @Test
    public void j42_startsTheVisitAndActsOnTheScannedOption() {
        // A code with scene 12 and option 1201 opens the screen with that option's detail already
        // shown, after fetching the scene's options.
        OnSiteActivity a = onSite("https://www.site-host.example/oakridge/aspen/onsite/scene/12/option/1201/");
        Phone.waitFor("the scanned option", () -> tagged(a, "option_fragment") != null);
        Phone.idle(300);
        assertEquals("The Aspen", text(a, R.id.title_tv));
        // The model has four rooms in the menu.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.scene_menu_rv)).getAdapter().getItemCount());
        List<String> texts = texts(a);
        assertTrue(texts.toString(), texts.contains("Front Exterior") && texts.contains("Owner's Suite"));
        assertTrue(texts.toString(), texts.contains("Engineered quartz with a 3 cm eased edge."));
        assertTrue(StubServer.requests().toString(), StubServer.requests()
                .contains("catalog.service.example/v1.0/tours/builders/oakridge/models/aspen/scenes/12/options"));
    }

    @Test
    public void j43_roomShowsItsOptionsHighlightsAndRating() {
        OnSiteActivity a = onSite(ASPEN);
        assertEquals("Select a room", text(a, R.id.onsite_title_tv));
        room(a, "Kitchen");
        // Once a room is chosen, the title shows the room's name in lowercase and the toggle
        // offers CHANGE ROOM.
        assertEquals("kitchen", text(a, R.id.onsite_title_tv));
        assertEquals("CHANGE ROOM", text(a, R.id.change_room_tv));
        List<String> texts = Phone.texts(tagged(a, "onsite_option").getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("countertops", "cabinets", "appliances", "Quartz Countertops",
                "Highlights", "Chef's Kitchen")));
        // E10 needs the bearer from E9: a refused request would close the screen.
        assertTrue(StubServer.requests().contains("reviews-api.example/v1.0/reviews/48213/overview"));
        assertFalse(a.isFinishing());
        assertEquals("\uf005\uf005\uf005\uf005\uf123", text(a, R.id.onsite_rating_view));

        // The first tap removes the options fragment and shows the room list again; the second tap
        // restores the same room.
        a.findViewById(R.id.change_room_tv).performClick();
        Phone.idle(300);
        assertEquals("HIDE ROOMS", text(a, R.id.change_room_tv));
        assertEquals("Select a room", text(a, R.id.onsite_title_tv));
        assertNull(tagged(a, "onsite_option"));
        a.findViewById(R.id.change_room_tv).performClick();
        Phone.idle(300);
        assertEquals("kitchen", text(a, R.id.onsite_title_tv));
        assertNotNull(tagged(a, "onsite_option"));

        // A tap on an option tile opens its detail fragment with the option's description.
        item(tagged(a, "onsite_option").getView(), "Quartz Countertops").performClick();
        Phone.idle(300);
        assertTrue(Phone.texts(tagged(a, "option_fragment").getView()).contains("Engineered quartz with a 3 cm eased edge."));

        // The room's video advert plays full screen.
        item(tagged(a, "onsite_option").getView(), "Granite & Co.").performClick();
        Phone.idle(300);
        assertTrue(tagged(a, "full_screen_video_fragment").getArguments().getString("video_url").startsWith("videos/ads/granite-co-"));
    }

    /** E7 with a highlight whose scenes or encodings are JSON null: the room still opens; null scenes mean every room. */
    @Test
    public void j43_highlightWithNullScenesOrEncodingsStillLoads() {
        onSite(ASPEN);
        // Scene 12 is the Kitchen: null scenes put the highlight in every room and [{"id": 12}]
        // puts it in the Kitchen, so both show it, while the empty list shows it nowhere.
        String[] features = {
                "\"type\": \"audio\", \"audio\": {\"encodings\": [{\"relUrl\": \"audio/oakridge/chefs-kitchen.m4a\"}]}, \"scenes\": null",
                "\"type\": \"video\", \"video\": {\"encodings\": null}, \"scenes\": [{\"id\": 12}]",
                "\"type\": \"audio\", \"audio\": {\"encodings\": null}, \"scenes\": []"};
        for (String feature : features) {
            // Only the highlights endpoint is replaced; the screen is then opened again with the
            // same intent so it loads the new body.
            StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/builder-highlights", "{\"api_status\": 1, \"results\": "
                    + "{\"builderHighlights\": {\"features\": [{\"displayName\": \"Walk-in Pantry\", \"locationType\": \"scene\", "
                    + feature + "}]}}}");
            OnSiteActivity a = Phone.open(onSiteIntent);
            Phone.idle(300);
            room(a, "Kitchen");
            Phone.idle(300);
            // The feature string doubles as the failure message, and the expected visibility is
            // false only for the variant ending in "[]".
            assertEquals(feature, !feature.endsWith("[]"), Phone.texts(tagged(a, "onsite_option").getView()).contains("Walk-in Pantry"));
            assertFalse(a.isFinishing());
        }
    }

    // J43: a room tile reused after a room without image, and a highlight tile reused after the audio highlight,
    // show the new item's own image and icon.
    @Test
    public void reusedRoomAndHighlightTilesShowTheirOwnItem() throws Exception {
        String aspen = "/v1.0/tours/builders/oakridge/models/aspen/";
        // The recorded stub bodies are edited so the Kitchen room has no image, the energy
        // highlight has no image, and that highlight moves from scene 11 into scene 12 (the
        // Kitchen).
        String main = stubData(aspen + "main.json");
        String highlights = stubData(aspen + "builder-highlights.json");
        StubServer.override(aspen + "main", main.replaceFirst(",\\s*\"image\": \\{[^\\n]*kitchen-lg[^\\n]*", ""));
        StubServer.override(aspen + "builder-highlights", highlights.replaceFirst("\"image\": \\{[^\\n]*energy-star-lg[^\\n]*\\n", "")
                .replace("[{\"id\": 11}]", "[{\"id\": 12}]"));
        OnSiteActivity a = onSite(ASPEN);
        RecyclerView rooms = (RecyclerView) a.findViewById(R.id.scene_menu_rv);
        // Child 1 is the Kitchen tile, which has no image, so its image view is GONE.
        View kitchen = rooms.getChildAt(1);
        assertEquals(View.GONE, kitchen.findViewById(R.id.onsite_scene_img).getVisibility());
        // Rebinding this holder to position 0, a room with an image, must make the view visible
        // again; binding back to position 1 restores the Kitchen tile.
        rooms.getAdapter().onBindViewHolder(rooms.getChildViewHolder(kitchen), 0);
        assertEquals(View.VISIBLE, kitchen.findViewById(R.id.onsite_scene_img).getVisibility());
        rooms.getAdapter().onBindViewHolder(rooms.getChildViewHolder(kitchen), 1);

        room(a, "Kitchen");
        RecyclerView tiles = (RecyclerView) tagged(a, "onsite_option").getView().findViewById(R.id.feature_rv);
        View chefs = tiles.getChildAt(1);
        ImageView picture = (ImageView) chefs.findViewById(R.id.highlight_feature_img);
        Phone.waitFor("the highlight's picture", () -> picture.getDrawable() != null);
        // The Chef's Kitchen tile has a picture and an audio icon; rebound to position 0, the
        // imageless video highlight, it must clear the picture and switch to the video icon.
        tiles.getAdapter().onBindViewHolder(tiles.getChildViewHolder(chefs), 0);
        assertEquals("Energy Star Certified", ((TextView) chefs.findViewById(R.id.highlight_feature_tv)).getText().toString());
        assertNull(picture.getDrawable());
        ImageView icon = (ImageView) chefs.findViewById(R.id.play_img);
        assertEquals(R.drawable.ic_video_img, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j44_highlightPlaysItsAudioOrItsVideo() {
        OnSiteActivity a = onSite(ASPEN);
        room(a, "Kitchen");
        // The room's audio highlight starts by itself.
        assertEquals("Chef's Kitchen", text(a, R.id.highlights_tv));
        // The 75000 ms registered for the audio shows as 01:15, and the seek bar's maximum is the
        // same duration in milliseconds.
        assertEquals("01:15", text(a, R.id.total_duration_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.audio_pause).getVisibility());
        // After 1.3 s of play the elapsed label reads 00:01 and the progress is at least 1000 ms.
        Phone.idle(1300);
        assertEquals("00:01", text(a, R.id.play_duration_tv));
        SeekBar seek = (SeekBar) a.findViewById(R.id.audio_seekbar);
        assertEquals(75000, seek.getMax());
        assertTrue(seek.getProgress() >= 1000);

        a.findViewById(R.id.audio_pause).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.audio_play).getVisibility());
        int paused = seek.getProgress();
        // While paused the progress must not move over 1.1 s; after play it must pass the paused
        // value.
        Phone.idle(1100);
        assertEquals(paused, seek.getProgress());
        a.findViewById(R.id.audio_play).performClick();
        Phone.idle(1100);
        assertTrue(seek.getProgress() > paused);

        // Another room's video highlight plays full screen.
        a.findViewById(R.id.change_room_tv).performClick();
        Phone.idle(300);
        room(a, "Front Exterior");
        // The energy highlight belongs to the Front Exterior room and is a video, so tapping it
        // opens the full-screen player.
        item(tagged(a, "onsite_option").getView(), "Energy Star Certified").performClick();
        Phone.idle(300);
        Fragment video = tagged(a, "full_screen_video_fragment");
        assertNotNull(video);
        assertTrue(video.getArguments().getString("video_url").startsWith("videos/oakridge/highlights/energy-star-"));
    }

    @Test
    public void heartOnSiteFeedsTheWishListAsOnTheTourScreen() {
        OnSiteActivity a = onSite(ASPEN);
        room(a, "Kitchen");
        WishlistStore store = WishlistStore.getInstance(a);
        View grid = tagged(a, "onsite_option").getView();
        heart(grid, 1201).performClick();
        Phone.idle(300);
        // The wishlist store is keyed by model directory and option id, here "aspen" and 1201.
        assertTrue(store.containsItem("aspen", 1201));
        assertTrue(filled(heart(grid, 1201)));

        a.findViewById(R.id.wish_list_menu_img).performClick();
        Phone.idle(500);
        View wishList = tagged(a, "WISH LIST").getView();
        assertTrue(Phone.texts(wishList).toString(), Phone.texts(wishList).contains("Quartz Countertops"));
        // Removed in the wish list: the room's grid forgets it too, so its heart adds it again.
        heart(wishList, 1201).performClick();
        Phone.idle(300);
        assertFalse(store.containsItem("aspen", 1201));
        // Back closes the wish list so the grid's heart is shown and can be found again.
        a.onBackPressed();
        Phone.idle(300);
        heart(grid, 1201).performClick();
        Phone.idle(300);
        assertTrue(store.containsItem("aspen", 1201));

        // Removed on the detail page: the grid's heart then adds it again.
        item(grid, "Quartz Countertops").performClick();
        Phone.idle(300);
        // The detail page's add/remove control toggles the same store, so an option already in the
        // list is removed.
        tagged(a, "option_fragment").getView().findViewById(R.id.add_to_wishlist_tv).performClick();
        assertFalse(store.containsItem("aspen", 1201));
        a.onBackPressed();
        Phone.idle(300);
        heart(grid, 1201).performClick();
        Phone.idle(300);
        assertTrue(store.containsItem("aspen", 1201));
    }

    @Test
    public void j45_scanAgainActsInPlaceOrGoesHomeForAnotherModel() {
        OnSiteActivity a = onSite(ASPEN);
        View scan = a.findViewById(R.id.scan_layout);
        // A code for the same model acts in place: scene 13 opens its room and a video code plays,
        // and the screen stays open.
        scan(a, scan, "https://www.site-host.example/oakridge/aspen/onsite/scene/13/");
        Phone.waitFor("the scanned room", () -> tagged(a, "onsite_option") != null);
        Phone.idle(300);
        assertEquals("great room", text(a, R.id.onsite_title_tv));
        scan(a, scan, "https://www.site-host.example/oakridge/aspen/onsite/video/videos/oakridge/aspen/aspen-720.mp4/");
        assertEquals("videos/oakridge/aspen/aspen-720.mp4",
                tagged(a, "full_screen_video_fragment").getArguments().getString("video_url"));
        assertFalse(a.isFinishing());

        scan(a, scan, "https://www.site-host.example/summit/everest/onsite/");
        // A code for another model finishes the screen with a result for home.
        assertTrue(a.isFinishing());
        // The shadow does not pass the result back by itself, so it is handed to home with the
        // intent that opened the screen.
        shadowOf(home).receiveResult(onSiteIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Phone.waitFor("the other model's popup", () -> dialog(home, null) != null);
        View popup = dialog(home, null).getDialog().findViewById(R.id.onsite_query_tv);
        assertTrue(((TextView) popup).getText().toString().contains("The Everest"));
        dialog(home, null).getDialog().findViewById(R.id.onsite_btn).performClick();
        // The new popup's button starts the on-site screen for the other model; the code carries
        // builder and model as title and subtitle.
        ContentItem code = (ContentItem) Phone.nextStarted().getSerializableExtra("qrCodeData");
        assertEquals("summit/everest", code.getTitle() + "/" + code.getSubtitle());
    }

    @Test
    public void pdfBrochureFromTheDrawer() {
        OnSiteActivity a = onSite(ASPEN);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        a.findViewById(R.id.pdf_layout).performClick();
        // The brochure needs the storage permission and requests it with code 1001.
        assertEquals(1001, shadowOf(a).getLastRequestedPermission().requestCode);
        // The system's permission screen is consumed so the next started intent later is the PDF
        // viewer.
        Phone.nextStarted(); // the system's permission screen
        a.onRequestPermissionsResult(1001, storage, new int[]{PackageManager.PERMISSION_DENIED});
        Phone.idle(300);
        assertTrue(texts(a).contains("Storage permission denied. Cannot generate PDF Brochure."));

        // A viewer is registered for PDF views so the view intent resolves and the app can start
        // it.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "pdf.viewer";
        viewer.activityInfo.name = "pdf.viewer.View";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
        shadowOf(a.getApplication()).grantPermissions(storage);
        a.findViewById(R.id.pdf_layout).performClick();
        Intent opened = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertTrue(opened.getData().toString().endsWith(".pdf"));
    }

    @Test
    public void j46_exitThanksThenFeedbackShowAllModelsOrClose() {
        OnSiteActivity a = onSite(ASPEN);
        a.findViewById(R.id.exit_layout).performClick();
        Phone.idle(300);
        DialogFragment thanks = dialog(a, "_exit_onsite");
        // The thanks dialog names the model's builder.
        assertEquals("more from Oakridge Homes", ((TextView) thanks.getDialog().findViewById(R.id.more_from_home_tv)).getText().toString());
        thanks.getDialog().findViewById(R.id.send_feedback_layout).performClick();
        // Feedback starts a chooser whose wrapped mail intent goes to the builder's feedback
        // address; the screen stays open.
        Intent mail = Phone.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.exit_layout).performClick();
        Phone.idle(300);
        dialog(a, "_exit_onsite").getDialog().findViewById(R.id.show_all_model_layout).performClick();
        // Show all models finishes the screen; once the result reaches home, home opens the search
        // for the builder's name with its three models.
        assertTrue(a.isFinishing());
        shadowOf(home).receiveResult(onSiteIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Phone.waitFor("the builder's models", () -> tagged(home, "_search_fragment") != null
                && texts(home).contains("3 results matching 'oakridge homes'"));

        OnSiteActivity again = Phone.open(onSiteIntent);
        again.findViewById(R.id.exit_layout).performClick();
        Phone.idle(300);
        dialog(again, "_exit_onsite").getDialog().findViewById(R.id.close_layout).performClick();
        assertTrue(again.isFinishing());
        // Close finishes the screen without setting a result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void failedRequestOrOfflineShowsItsToastAndClosesTheScreen() {
        OnSiteActivity a = onSite(ASPEN);
        String highlights = "/v1.0/tours/builders/oakridge/models/aspen/builder-highlights";
        // A status of 0 makes a newly opened screen toast the server's message and finish; a body
        // that is not JSON gives the generic failure toast.
        StubServer.override(highlights, "{\"api_status\": 0, \"message\": \"No highlights for this model\"}");
        OnSiteActivity b = Phone.open(onSiteIntent);
        Phone.waitFor("the status message", () -> b.isFinishing());
        assertEquals("No highlights for this model", ShadowToast.getTextOfLatestToast());
        StubServer.override(highlights, "not json");
        OnSiteActivity c = Phone.open(onSiteIntent);
        Phone.waitFor("the failure", () -> c.isFinishing());
        assertEquals("SOMETHING WENT WRONG", ShadowToast.getTextOfLatestToast());

        // Screen a loaded its data before the overrides; with no active network, tapping a room
        // toasts the connection message and finishes it.
        shadowOf((ConnectivityManager) a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        item(tagged(a, "scene_menu_fragment").getView(), "Kitchen").performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
