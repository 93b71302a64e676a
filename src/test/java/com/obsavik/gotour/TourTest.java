/*
 * Drives TourActivity under Robolectric against StubServer: each test opens a model tour, waits
 * for the ExoPlayer video, a tagged fragment or a dialog, then acts on views and checks the
 * player, the requests made and the stored wish list. The private helpers build on each other:
 * ready waits for STATE_READY, kitchen seeks into the kitchen scene and waits for its options, and
 * allReviews opens the quartz option's detail from there. Tests that vary a reply read the bundled
 * JSON with stubData, edit it as text and override the path before opening the tour.
 */
package com.obsavik.gotour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.PreferenceStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


public class TourTest extends AppTestBase {
    /**
     * Model data path of the aspen tour; tests edit its JSON to vary what the tour receives.
     */
    private static final String MAIN = "/v1.0/tours/builders/oakridge/models/aspen/main";

    /**
     * Null until the activity attaches a player, which modelWithoutVideoOpensThe360View relies on.
     */
    private static Player player(TourActivity tour) {
        return ((PlayerView) tour.findViewById(R.id.player_view)).getPlayer();
    }

    /**
     * Reads the player afresh on each poll and returns it once it is ready, so callers can seek or
     * read the media item after a load or a source switch.
     */
    private static Player ready(TourActivity tour) {
        Phone.waitFor("the video", () -> player(tour) != null && player(tour).getPlaybackState() == Player.STATE_READY);
        return player(tour);
    }

    /**
     * The media item's URI is how the tests tell which encoding file is playing.
     */
    private static String playing(Player p) {
        return p.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The tour at the kitchen (5-10 s), its options shown. */
    private TourActivity kitchen() {
        TourActivity tour = tour("aspen");
        // 5500 ms lies inside the 5-10 s kitchen scene, so the features view switches to the
        // kitchen options.
        ready(tour).seekTo(5500);
        Phone.waitFor("kitchen options", () -> find(tour.findViewById(R.id.features_view), "Quartz Countertops") != null);
        return tour;
    }

    private static View tile(TourActivity tour, String text) {
        return item(tour.findViewById(R.id.features_view), text);
    }

    /**
     * Waits for both the tagged fragment and its inflated view, so callers can search getView()
     * without a null.
     */
    private static Fragment fragment(TourActivity tour, String tag) {
        Phone.waitFor(tag, () -> tagged(tour, tag) != null && tagged(tour, tag).getView() != null);
        return tagged(tour, tag);
    }

    // Opens the quartz option's detail page on its first reviews page and shows all its reviews.
    private View allReviews() {
        TourActivity tour = kitchen();
        tile(tour, "Quartz Countertops").performClick();
        View detail = fragment(tour, "option_fragment").getView();
        TextView page = (TextView) detail.findViewById(R.id.current_page_tv);
        // Waiting for "Page 1" lets the first reviews page arrive before "show all" is clicked.
        Phone.waitFor("page 1", () -> "Page 1".contentEquals(page.getText()));
        detail.findViewById(R.id.show_all_reviews_tv).performClick();
        return detail;
    }

    private static Dialog dialog(TourActivity tour, String tag) {
        // The dialog of a DialogFragment exists only after the fragment is added, hence the wait
        // on getDialog; the short idle then runs pending work before its views are searched.
        Phone.waitFor(tag, () -> tagged(tour, tag) != null && ((DialogFragment) tagged(tour, tag)).getDialog() != null);
        Phone.idle(100);
        return ((DialogFragment) tagged(tour, tag)).getDialog();
    }

    /**
     * Sends two taps 150 ms apart, each a DOWN then an UP 30 ms later at (5, 5): events at t,
     * t+30, t+150 and t+180, all sharing down time t, which is within the double-tap timeout.
     */
    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{0, 150}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + at, MotionEvent.ACTION_DOWN, 5, 5, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + at + 30, MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }

    // J15: E2 -> the video, its encoding picked from the stored bandwidth; double tap pauses and plays.
    @Test
    public void playsTheEncodingForTheStoredBandwidth() {
        HomeActivity home = home();
        // Stored before the tour opens, since the encoding is picked from it at load; 1000 leads
        // to the 480 file asserted below.
        PreferenceStore.getInstance(home).putInt("avg_band_width", 1000);
        TourActivity tour = tour(home, "aspen");
        Player p = ready(tour);
        assertEquals("http://cdn.media-host.example/videos/oakridge/aspen/aspen-480.mp4", playing(p));
        assertEquals("the aspen", ((TextView) tour.findViewById(R.id.drawer_title)).getText().toString());
        assertTrue(p.getPlayWhenReady());
        // Each double tap flips playWhenReady, so two in a row restore playback.
        doubleTap(tour.findViewById(R.id.player_view));
        assertFalse(p.getPlayWhenReady());
        doubleTap(tour.findViewById(R.id.player_view));
        assertTrue(p.getPlayWhenReady());
    }

    // J15: plan encodings that are JSON null leave the plan videos unset; the tour still plays.
    @Test
    public void playsWhenThePlanEncodingsAreNull() throws Exception {
        String main = stubData(MAIN + ".json");
        // Only the first encodings array in the body becomes JSON null; the rest of the model is
        // left intact.
        StubServer.override(MAIN, main.replaceFirst("(?s)\"encodings\": \\[[^\\]]*\\]", "\"encodings\": null"));
        TourActivity tour = tour("aspen");
        // Only the prefix is checked, as the size suffix depends on the stored bandwidth.
        assertTrue(playing(ready(tour)).startsWith("http://cdn.media-host.example/videos/oakridge/aspen/aspen-"));
    }

    // J15 rules: disabled appFeatures drop their drawer items (feedback also the rating and its login).
    @Test
    public void drawerFollowsAppFeatures() throws Exception {
        String main = stubData(MAIN + ".json");
        // The replace strings must match the body's spacing exactly, or nothing is disabled and
        // the checks below fail.
        StubServer.override(MAIN, main.replace("\"about\": {\"enabled\": true", "\"about\": {\"enabled\": false")
                .replace("\"feedback\": {\"enabled\": true", "\"feedback\": {\"enabled\": false"));
        TourActivity tour = tour("aspen");
        ready(tour);
        RecyclerView menu = (RecyclerView) tour.findViewById(R.id.navigation_menu_rv);
        // The menu holds six items with about and feedback both disabled.
        assertEquals(6, menu.getAdapter().getItemCount());
        // Opening the drawer and idling lays out the menu rows so find can see their text.
        tour.findViewById(R.id.drawer_logo).performClick();
        Phone.idle(300);
        assertNull(find(menu, "ABOUT"));
        assertNull(find(menu, "REVIEWS"));
        assertEquals(View.GONE, tour.findViewById(R.id.player_rating_bar).getVisibility());
        // With feedback off, no request to /auth is made, as the rating that needs the login is
        // hidden.
        assertFalse(StubServer.requests().toString().contains("/auth"));
    }

    // J15: a model without video opens the 360 view, and Back then leaves the tour.
    @Test
    public void modelWithoutVideoOpensThe360View() {
        TourActivity tour = tour("birch");
        Fragment f = fragment(tour, "matter_port");
        WebView web = (WebView) f.getView().findViewById(R.id.matterport_webview);
        // With no video, the 360 view loads the model's crosslink URL, and no player is created.
        assertEquals("https://www.showcase-viewer.example/3d/?model=oakridge-birch&play=1", shadowOf(web).getLastLoadedUrl());
        assertNull(player(tour));
        // Back with the 360 view shown finishes the activity rather than going to a video.
        tour.onBackPressed();
        assertTrue(tour.isFinishing());
    }

    // J15: a model with neither video nor 360 link still opens, its drawer at hand.
    @Test
    public void modelWithoutVideoOrCrossLinkStillOpens() throws Exception {
        String birch = "/v1.0/tours/builders/oakridge/models/birch/main";
        String main = stubData(birch + ".json");
        // Removes the first crosslink object with its trailing comma so the JSON stays valid;
        // [^}]* holds only while that object has no nested braces.
        StubServer.override(birch, main.replaceFirst("\"crosslink\": \\{[^}]*\\},", ""));
        TourActivity tour = tour("birch");
        // Waiting on the drawer title shows the model loaded, even though neither a video nor a
        // 360 view appears.
        Phone.waitFor("the model", () -> "the birch".contentEquals(((TextView) tour.findViewById(R.id.drawer_title)).getText()));
        // After the idle, the tour has neither opened a 360 fragment nor finished.
        Phone.idle(300);
        assertNull(tagged(tour, "matter_port"));
        assertFalse(tour.isFinishing());
        // Picking ABOUT from the drawer adds a fragment tagged ABOUT.
        drawer(tour, "ABOUT");
        assertNotNull(tagged(tour, "ABOUT"));
    }

    // J16: dragging the scrubber shows the scene under it; releasing hides it.
    @Test
    public void scrubberShowsTheSceneUnderIt() {
        TourActivity tour = tour("aspen");
        ready(tour);
        ((PlayerView) tour.findViewById(R.id.player_view)).showController();
        // Showing the controller and idling lets the time bar lay out, so its width and height
        // used below are real.
        Phone.idle(300);
        DefaultTimeBar bar = (DefaultTimeBar) tour.findViewById(R.id.exo_progress);
        TextView label = (TextView) tour.findViewById(R.id.scrubber_scene_tv);
        // Touches go at mid-height to land on the bar; x = 20 starts the drag and 62% of the width
        // lands in the Great Room scene.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The scene label shows on DOWN already, before any move.
        assertEquals(View.VISIBLE, label.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.62f, y, 0));
        assertEquals("Great Room", label.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.62f, y, 0));
        assertEquals(View.GONE, label.getVisibility());
    }

    // J17: the floor-plan button's scene dialog seeks to the chosen scene's start.
    @Test
    public void sceneDialogSeeksToTheScene() {
        TourActivity tour = tour("aspen");
        Player p = ready(tour);
        tour.findViewById(R.id.player_floorplan).performClick();
        Dialog d = dialog(tour, "scene_fragment");
        assertNotNull(find(d.getWindow().getDecorView(), "SELECT A SCENE"));
        find(d.getWindow().getDecorView(), "Owner's Suite").performClick();
        Phone.idle(100);
        assertFalse(d.isShowing());
        // Owner's Suite starts at 15 s; the range allows up to a second of playback after the
        // seek, and the message prints the actual position.
        assertTrue(String.valueOf(p.getCurrentPosition()), p.getCurrentPosition() >= 15000 && p.getCurrentPosition() < 16000);
    }

    // J18: the quality popup switches the encoding, and floor plan / full frame the video kind.
    @Test
    public void qualityPopupSwitchesEncodingAndPlan() {
        TourActivity tour = tour("aspen");
        // This test stores no bandwidth of its own, and the tour starts on the 240 file.
        assertTrue(playing(ready(tour)).endsWith("/aspen-240.mp4"));
        tour.findViewById(R.id.player_video).performClick();
        // Robolectric keeps the last popup shown, here the quality menu opened by the video
        // button.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Phone.idle(100);
        // HD closes the popup and switches to the 720 file; ready waits again while the new source
        // loads.
        item(popup.getContentView(), "HD").performClick();
        assertFalse(popup.isShowing());
        assertTrue(playing(ready(tour)).endsWith("/aspen-720.mp4"));
        tour.findViewById(R.id.player_video).performClick();
        // The floor-plan row keeps the chosen 720 quality and switches to the plan video.
        popup.getContentView().findViewById(R.id.floorplan_layout).performClick();
        assertEquals("http://cdn.media-host.example/videos/oakridge/aspen/aspen-plan-720.mp4", playing(ready(tour)));
    }

    // J19: the playing room's options (E3, cached by href) in groups; a header collapses its group.
    @Test
    public void playingRoomShowsItsOptionGroups() {
        TourActivity tour = kitchen();
        View features = tour.findViewById(R.id.features_view);
        assertNotNull(find(features, "kitchen features"));
        // The countertops group is found by its numeric view id and checked by its heading.
        View countertops = features.findViewById(120);
        assertEquals("countertops", ((TextView) countertops.findViewById(R.id.feature_group_tv)).getText().toString());
        RecyclerView grid = (RecyclerView) countertops.findViewById(R.id.features_option_rv);
        // Five tiles in the group, the first being the advertiser's.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertNotNull(find(grid.getChildAt(0), "Granite & Co."));
        // Each header click toggles the grid between GONE and VISIBLE.
        countertops.findViewById(R.id.feature_group_header_fl).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        countertops.findViewById(R.id.feature_group_header_fl).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Going to the front scene and back to the kitchen must show the kitchen options again
        // with one request in all for /scenes/12/options, so the second visit is served from the
        // cache.
        player(tour).seekTo(1000);
        Phone.waitFor("front options", () -> find(features, "front exterior features") != null);
        player(tour).seekTo(6000);
        Phone.waitFor("kitchen again", () -> find(features, "kitchen features") != null);
        assertEquals(1, StubServer.requests().stream().filter(r -> r.endsWith("/scenes/12/options")).count());
    }

    // J20 + J21: a tile opens the option's detail with its latest reviews (E8); its image opens full size.
    @Test
    public void optionTileOpensItsDetail() {
        TourActivity tour = kitchen();
        tile(tour, "Quartz Countertops").performClick();
        View detail = fragment(tour, "option_fragment").getView();
        assertEquals("Calacatta Gold", ((TextView) detail.findViewById(R.id.option_sub_name_tv)).getText().toString());
        // The title joins the name, sub name and a third line with newlines.
        assertEquals("Quartz Countertops\nCalacatta Gold\nUpgrade",
                ((TextView) detail.findViewById(R.id.option_detail_title_1)).getText().toString());
        assertNotNull(find(detail, "Engineered quartz with a 3 cm eased edge."));
        RecyclerView latest = (RecyclerView) detail.findViewById(R.id.latest_product_reviews_rv);
        // The latest list comes from the first page request, skip=0 and limit=10, and shows three
        // reviews.
        Phone.waitFor("reviews", () -> latest.getAdapter() != null && latest.getAdapter().getItemCount() == 3);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.endsWith("/options/1201/reviews?skip=0&limit=10")));
        // The image click is checked only by the full_image fragment appearing.
        detail.findViewById(R.id.option_detail_img).performClick();
        fragment(tour, "full_image");
    }

    // J22: "show all reviews" pages through E8 (next, first).
    @Test
    public void allReviewsPageThroughE8() {
        View detail = allReviews();
        TextView page = (TextView) detail.findViewById(R.id.current_page_tv);
        // On page 1 the first button is disabled.
        assertFalse(detail.findViewById(R.id.first_btn).isEnabled());
        RecyclerView all = (RecyclerView) detail.findViewById(R.id.all_product_reviews_rv);
        // Page 1 holds ten reviews; page 2 holds two, so next is disabled there.
        assertEquals(10, all.getAdapter().getItemCount());
        detail.findViewById(R.id.next_btn).performClick();
        Phone.waitFor("page 2", () -> "Page 2".contentEquals(page.getText()));
        assertEquals(2, all.getAdapter().getItemCount());
        assertFalse(detail.findViewById(R.id.next_btn).isEnabled());
        // the detail page's latest reviews stay the first page's three
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.latest_product_reviews_rv)).getAdapter().getItemCount());
        detail.findViewById(R.id.first_btn).performClick();
        Phone.waitFor("page 1 again", () -> "Page 1".contentEquals(page.getText()));
        // Page 2 was fetched with skip=10.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.endsWith("/options/1201/reviews?skip=10&limit=10")));
    }

    // J22: a last page holding one review keeps its pager; a row reused for a long comment offers SHOW MORE.
    @Test
    public void allReviewsOneReviewPageAndLongComment() throws Exception {
        String reviews = "/v1.0/tours/builders/oakridge/models/aspen/options/1201/reviews";
        String page1 = stubData(reviews + ".json");
        // Appends " and more" 60 times to that review's comment, making it long enough to need
        // SHOW MORE.
        StubServer.override(reviews, page1.replace("Worth the upgrade.", "Worth the upgrade" + " and more".repeat(60) + "."));
        View detail = allReviews();
        TextView page = (TextView) detail.findViewById(R.id.current_page_tv);
        Phone.idle(200);
        RecyclerView all = (RecyclerView) detail.findViewById(R.id.all_product_reviews_rv);
        // Row 0 holds a short comment, so SHOW MORE is hidden; binding the same row to item 1, the
        // long one, must show it, so a reused row sets the flag on each bind.
        View row = all.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.show_more_text_tv).getVisibility());
        all.getAdapter().onBindViewHolder(all.getChildViewHolder(row), 1);
        Phone.idle(200);
        assertEquals(View.VISIBLE, row.findViewById(R.id.show_more_text_tv).getVisibility());

        String page2 = stubData(reviews + ".skip10.json");
        // Drops the review by Omar F. with its leading comma, leaving page 2 with one review.
        StubServer.override(reviews, page2.replaceFirst(",\\s*\\{[^{}]*\"Omar F\\.\"\\}", ""));
        detail.findViewById(R.id.next_btn).performClick();
        Phone.waitFor("page 2", () -> "Page 2".contentEquals(page.getText()));
        // A one-review last page still shows the pager, with previous enabled.
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.review_pagination_controller_linear_layout).getVisibility());
        assertTrue(detail.findViewById(R.id.prev_btn).isEnabled());
    }

    // J23: the detail adds to and removes from the wish list, kept in its file; the tile's heart follows.
    @Test
    public void detailAddsAndRemovesWishlistItem() {
        TourActivity tour = kitchen();
        tile(tour, "Quartz Countertops").performClick();
        View detail = fragment(tour, "option_fragment").getView();
        TextView toggle = (TextView) detail.findViewById(R.id.add_to_wishlist_tv);
        TextView status = (TextView) detail.findViewById(R.id.helper_added_wishlist_tv);
        // Each click flips both the toggle label and the status line.
        toggle.performClick();
        assertEquals("Added to Wish List", status.getText().toString());
        assertEquals("Remove from Wish List", toggle.getText().toString());
        // The idle lets the tile's heart redraw before it is checked.
        Phone.idle(200);
        assertHeart(tour, "Quartz Countertops", R.drawable.ic_heart_filled);
        assertTrue(stored(tour, 1201));
        toggle.performClick();
        assertEquals("Removed from Wish List", status.getText().toString());
        Phone.idle(200);
        assertHeart(tour, "Quartz Countertops", R.drawable.ic_heart_outline);
        assertFalse(stored(tour, 1201));
    }

    private static void assertHeart(TourActivity tour, String option, int drawable) {
        ImageView heart = (ImageView) tile(tour, option).findViewById(R.id.wishlist_img);
        // Drawables loaded from the same resource share a constant state, so this compares which
        // resource each shows.
        assertEquals(ContextCompat.getDrawable(tour, drawable).getConstantState(), heart.getDrawable().getConstantState());
    }

    /** Whether the gotour.wishlist file holds the option: a fresh store reads it. */
    private static boolean stored(TourActivity tour, int optionId) {
        // Clearing the singleton makes getInstance build a new store that has to read the file, so
        // the answer reflects what was written rather than memory.
        ReflectionHelpers.setStaticField(WishlistStore.class, "instance", null);
        return WishlistStore.getInstance(tour).containsItem("aspen", optionId);
    }

    // J24: a tile's heart adds and removes the option, kept in the gotour.wishlist file.
    @Test
    public void tileHeartTogglesWishlist() {
        TourActivity tour = kitchen();
        // The heart inside the tile is clicked, as a click on the tile itself opens the detail.
        tile(tour, "Granite Countertops").findViewById(R.id.wishlist_img).performClick();
        Phone.idle(200);
        assertHeart(tour, "Granite Countertops", R.drawable.ic_heart_filled);
        assertTrue(stored(tour, 1202));
        tile(tour, "Granite Countertops").findViewById(R.id.wishlist_img).performClick();
        Phone.idle(200);
        assertHeart(tour, "Granite Countertops", R.drawable.ic_heart_outline);
        assertFalse(stored(tour, 1202));
    }

    // J24 after a restart: an option added before anything reads the gotour.wishlist file keeps those saved before.
    @Test
    public void addBeforeAnyReadKeepsTheSavedWishlist() {
        TourActivity tour = kitchen();
        tile(tour, "Granite Countertops").findViewById(R.id.wishlist_img).performClick();
        Phone.idle(200);
        // With the singleton cleared, the new store's first call is an add rather than a read; the
        // 1202 saved above must survive the write of 1201.
        ReflectionHelpers.setStaticField(WishlistStore.class, "instance", null);
        // An option built from an empty JsonObject carries only the id set here.
        SceneOption quartz = new SceneOption(new JsonObject());
        quartz.setId(1201);
        WishlistStore.getInstance(tour).addItem("aspen", quartz);
        // stored clears the singleton each time, so both checks read the file.
        assertTrue(stored(tour, 1201));
        assertTrue(stored(tour, 1202));
    }

    // J25: the advertiser's video tile plays its video; an option's advert image shows on its detail.
    @Test
    public void advertiserVideoPlaysAndImageShows() {
        TourActivity tour = kitchen();
        // The advertiser's tile opens a full-screen video fragment rather than the option detail.
        tile(tour, "Granite & Co.").performClick();
        Fragment video = fragment(tour, "full_screen_video_fragment");
        PlayerView view = (PlayerView) video.getView().findViewById(R.id.simple_exo_player_view);
        Phone.waitFor("the ad", () -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertEquals("http://cdn.media-host.example/videos/ads/granite-co-240.mp4", playing(view.getPlayer()));
        // After Back closes the ad, the granite option's detail shows its advert image.
        tour.onBackPressed();
        tile(tour, "Granite Countertops").performClick();
        assertEquals(View.VISIBLE, fragment(tour, "option_fragment").getView().findViewById(R.id.ad_img).getVisibility());
    }

    // The ad's video plays again when the app comes back from the background.
    @Test
    public void adVideoPlaysAgainAfterBackground() {
        TourActivity tour = kitchen();
        tile(tour, "Granite & Co.").performClick();
        PlayerView view = (PlayerView) fragment(tour, "full_screen_video_fragment").getView().findViewById(R.id.simple_exo_player_view);
        Phone.waitFor("the ad", () -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_READY);
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Runs pause, stop, restart, start and resume in the platform's order, as a trip to the
        // background and back would.
        phone.callActivityOnPause(tour);
        phone.callActivityOnStop(tour);
        phone.callActivityOnRestart(tour);
        phone.callActivityOnStart(tour);
        phone.callActivityOnResume(tour);
        // The ad must reach READY again and keep playWhenReady on.
        Phone.waitFor("the ad again", () -> view.getPlayer().getPlaybackState() == Player.STATE_READY);
        assertTrue(view.getPlayer().getPlayWhenReady());
    }

    // J19 + J25: an option tile reused for the image advert and then for another option shows and acts on each in turn.
    @Test
    public void reusedTileActsOnItsOwnItem() {
        TourActivity tour = kitchen();
        View row = tile(tour, "Quartz Countertops");
        RecyclerView grid = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder holder = grid.getChildViewHolder(row);
        // Rebinding the quartz tile's holder to item 1 turns it into the image advert, whose
        // second line must be cleared.
        grid.getAdapter().onBindViewHolder(holder, 1);
        assertEquals("Stone Works Supply", ((TextView) row.findViewById(R.id.option_line1)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.option_line2)).getText().toString());
        // The heart on the rebound row must not add the quartz option the row showed before.
        row.findViewById(R.id.wishlist_img).performClick();
        Phone.idle(200);
        assertFalse(stored(tour, 1201));
        // Bound to item 3, a click opens Absolute Black, not quartz.
        grid.getAdapter().onBindViewHolder(holder, 3);
        row.performClick();
        assertEquals("Absolute Black", ((TextView) fragment(tour, "option_fragment").getView()
                .findViewById(R.id.option_sub_name_tv)).getText().toString());
    }

    // J30 on the player: login (E9) then the rating (E10, bearer token): stars and "(N)".
    @Test
    public void playerShowsTheModelRating() {
        TourActivity tour = tour("aspen");
        TextView count = (TextView) tour.findViewById(R.id.player_feedback_count);
        // The count shows once the rating reply arrives.
        Phone.waitFor("the rating", () -> "(42)".contentEquals(count.getText()));
        assertEquals(View.VISIBLE, tour.findViewById(R.id.player_feedback).getVisibility());
        assertTrue(((TextView) tour.findViewById(R.id.player_rating_bar)).getText().length() > 0);
        // The request log must list the login before the rating call.
        String log = StubServer.requests().toString();
        assertTrue(log.indexOf("api.service.example/auth") < log.indexOf("api.review-platform.example/v1.0/reviews/48213/overview"));
    }

    // J39: share lists the installed apps; the chosen one gets the text and link; none installed -> its message.
    @Test
    public void shareSendsTheModelToTheChosenApp() {
        TourActivity tour = tour("aspen");
        ready(tour);
        tour.findViewById(R.id.player_share).performClick();
        Dialog d = dialog(tour, "share_dialog");
        // With no sharing app installed, the dialog shows its empty message.
        assertEquals(View.VISIBLE, d.findViewById(R.id.no_app_tv).getVisibility());
        d.dismiss();
        Phone.idle(100);

        // an installed app, as Robolectric's package manager knows one by its icon
        shadowOf(tour.getPackageManager()).setApplicationIcon("com.twitter.android", new ColorDrawable(Color.BLUE));
        // Reopening share lists only the one package now known.
        tour.findViewById(R.id.player_share).performClick();
        d = dialog(tour, "share_dialog");
        assertEquals(View.GONE, d.findViewById(R.id.no_app_tv).getVisibility());
        RecyclerView apps = (RecyclerView) d.findViewById(R.id.sharable_apps_rv);
        assertEquals(1, apps.getAdapter().getItemCount());
        item(apps, "Twitter").performClick();
        // The chosen app gets an ACTION_SEND aimed at its package, with the tour title and link on
        // two lines.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("GoTour - Oakridge Homes The Aspen\nhttps://www.showcase-viewer.example/oakridge/aspen/",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    // J40 + J41: the 360 button opens the 3D view (VR links go outside); drawer TOUR goes back to the video.
    @Test
    public void view360AndBackToTheVideo() {
        TourActivity tour = tour("aspen");
        ready(tour);
        tour.findViewById(R.id.player_360).performClick();
        Fragment f = fragment(tour, "matter_port");
        WebView web = (WebView) f.getView().findViewById(R.id.matterport_webview);
        assertEquals("https://www.showcase-viewer.example/3d/?model=oakridge-aspen&play=1", shadowOf(web).getLastLoadedUrl());
        // A VR link is kept out of the web view (the client returns true) and sent to an
        // ACTION_VIEW activity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://my.matterport.com/vr/show?m=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Choosing TOUR from the drawer must remove the 360 fragment and leave isStackEmpty true.
        tour.findViewById(R.id.drawer_logo).performClick();
        Phone.idle(300);
        drawer(tour, "TOUR");
        assertNull(tagged(tour, "matter_port"));
        assertTrue(tour.isStackEmpty());
    }

    // E2 failing: the "Error" dialog; its OK closes the tour.
    @Test
    public void modelLoadErrorShowsDialogAndOkClosesTheTour() {
        // An unparseable model body makes the tour show an alert found by the _alert tag.
        StubServer.override(MAIN, "not json");
        TourActivity tour = tour("aspen");
        android.app.AlertDialog d = (android.app.AlertDialog) dialog(tour, "_alert");
        assertNotNull(find(d.getWindow().getDecorView(), "Error"));
        assertNotNull(find(d.getWindow().getDecorView(), "SOMETHING WENT WRONG"));
        // OK on the alert finishes the tour.
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(tour.isFinishing());
    }
}
