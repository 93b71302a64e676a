/*
 * Tests each page of the tour drawer. A test reaches the page through the app's own search, tour
 * screen and drawer. It then checks what the page shows against StubServer's data files, or
 * against overrides a test sets before the tour opens, since pages fetch when opened. hold() keeps
 * the app's queued requests waiting, so that answers arrive after their pages have closed. alert()
 * reads the error dialog and dismisses it with OK, the same way for every page.
 */
package com.obsavik.gotour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.activity.WebViewActivity;
import com.obsavik.gotour.customview.CustomProgress;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util.WishlistStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The tour drawer's pages (jobs.md J26–J29, J31–J35), each opened from the drawer's own menu. */
public class DrawerPagesTest extends AppTestBase {
    /**
     * Overrides are keyed by path alone. The requests StubServer records carry the host as well,
     * as the contains checks below show.
     */
    private static final String CONTACTS = "/v1.0/tours/builders/oakridge/models/aspen/contacts";
    private static final String ABOUT = "/v1.0/tours/builders/oakridge/models/aspen/about";

    /** Home -> search "aspen" -> its tile -> the tour the app starts, with its model loaded. */
    private TourActivity tour() {
        TourActivity tour = tour("aspen");
        // The player shows the review count only once the model and its rating have loaded.
        // Waiting for "(42)" makes sure drawer pages open with that data in place.
        Phone.waitFor("the model and rating", () -> "(42)".equals(
                ((TextView) tour.findViewById(R.id.player_feedback_count)).getText().toString()));
        return tour;
    }

    /** Taps the drawer row with the given title and returns the page added under it. */
    private static View open(TourActivity tour, String title) {
        drawer(tour, title);
        // The drawer adds each page as a fragment tagged with its own title, and the lookup relies
        // on that.
        return tagged(tour, title).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String html(View root, int id) {
        // The pages put their HTML in with loadDataWithBaseURL, so the shadow's last such call
        // holds the body the page shows.
        return shadowOf((WebView) root.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static String alert(TourActivity tour) {
        // Waits for the dialog itself, not just the "_alert" fragment, because the fragment can
        // exist before its dialog is showing.
        Phone.waitFor("error dialog", () -> {
            DialogFragment f = (DialogFragment) tagged(tour, "_alert");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        AlertDialog d = (AlertDialog) ((DialogFragment) tagged(tour, "_alert")).getDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // Pressing OK is part of the check. The tests after an alert expect that OK also closes
        // the page that failed.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and whatever OK triggers run before the caller looks at the drawer
        // stack.
        Phone.idle(100);
        return message;
    }

    @Test
    public void featuresShowRoomsGroupsAndHearts() {
        TourActivity tour = tour();
        View page = open(tour, "FEATURES");
        RecyclerView rooms = (RecyclerView) page.findViewById(R.id.scene_menu_rv);
        // The stub model has 4 rooms. Tapping child 1, the second room, loads the kitchen.
        assertEquals(4, rooms.getAdapter().getItemCount());
        // Cleared so the request check below sees only the options request the room tap makes.
        StubServer.clearRequests();
        rooms.getChildAt(1).performClick();
        ViewGroup groups = (ViewGroup) page.findViewById(R.id.features_fragment_mainview);
        // Option groups are added only after the options answer arrives, so the test waits for all
        // 3 of them.
        Phone.waitFor("option groups", () -> groups.getChildCount() == 3);
        assertTrue(StubServer.requests().contains(
                "catalog.service.example/v1.0/tours/builders/oakridge/models/aspen/scenes/12/options"));
        assertEquals("kitchen", text(page, R.id.features_top_title_tv));
        assertEquals("countertops", text(groups.getChildAt(0), R.id.feature_group_tv));

        // CHANGE ROOM shows the rooms again, HIDE ROOM goes back to the room's groups.
        TextView toggle = (TextView) page.findViewById(R.id.features_toggle_tv);
        assertEquals("CHANGE ROOM", toggle.getText().toString());
        toggle.performClick();
        assertEquals("HIDE ROOM", toggle.getText().toString());
        assertTrue(rooms.isShown());
        assertEquals("Select a room", text(page, R.id.features_top_title_tv));
        toggle.performClick();
        assertEquals("CHANGE ROOM", toggle.getText().toString());
        assertTrue(groups.isShown());
        assertEquals("kitchen", text(page, R.id.features_top_title_tv));

        // A tile's heart adds the option to the wish list and fills; a second tap takes it out.
        RecyclerView tiles = (RecyclerView) groups.getChildAt(0).findViewById(R.id.features_option_rv);
        // Takes the first attached tile that carries a SceneOption tag. Its id is what the wish
        // list stores for the model.
        View tile = null;
        for (int i = 0; tile == null; i++) {
            tile = tiles.getChildAt(i).getTag() instanceof SceneOption ? tiles.getChildAt(i) : null;
        }
        int id = ((SceneOption) tile.getTag()).getId();
        tile.findViewById(R.id.wishlist_img).performClick();
        Phone.idle(100);
        assertTrue(WishlistStore.getInstance(tour).containsItem("aspen", id));
        assertEquals(R.drawable.ic_heart_filled, heart(tiles, id));
        // The tile is looked up again by option id rather than reused, so the second tap hits
        // whichever row now shows that option after the first change.
        tile = tileOf(tiles, id);
        tile.findViewById(R.id.wishlist_img).performClick();
        Phone.idle(100);
        assertFalse(WishlistStore.getInstance(tour).containsItem("aspen", id));
        assertEquals(R.drawable.ic_heart_outline, heart(tiles, id));
    }

    /**
     * Searches only the rows currently attached to the list, and fails rather than returning null
     * when the option is not on screen.
     */
    private static View tileOf(RecyclerView tiles, int id) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Object tag = tiles.getChildAt(i).getTag();
            if (tag instanceof SceneOption && ((SceneOption) tag).getId() == id) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + id);
    }

    private static int heart(RecyclerView tiles, int id) {
        ImageView heart = (ImageView) tileOf(tiles, id).findViewById(R.id.wishlist_img);
        // The resource the heart's drawable was created from tells the filled heart from the
        // outline one.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aboutShowsTitleImagesAndTextOverBlur() {
        TourActivity tour = tour();
        View page = open(tour, "ABOUT");
        // Three thumbnails mean the about answer has been bound.
        Phone.waitFor("thumbnails", () -> ((ViewGroup) page.findViewById(R.id.about_thumbs)).getChildCount() == 3);
        assertEquals("the aspen", text(page, R.id.about_fragment_title));
        assertTrue(html(page, R.id.about_fragment_web).contains("single-story home"));
        assertTrue(html(page, R.id.about_fragment_web).contains("3-car garage"));
        Phone.waitFor("main image", () -> ((ImageView) page.findViewById(R.id.about_main_img)).getDrawable() != null);

        ImageView blur = (ImageView) page.findViewById(R.id.blur_view_bg);
        // Each tap on the title toggles the HTML text and the blurred background together. A
        // non-null blur drawable shows that the blurred image was made before it was shown.
        page.findViewById(R.id.about_fragment_title).performClick();
        assertTrue(page.findViewById(R.id.about_fragment_web).isShown());
        assertTrue(blur.isShown());
        assertNotNull(blur.getDrawable());
        page.findViewById(R.id.about_fragment_title).performClick();
        assertFalse(page.findViewById(R.id.about_fragment_web).isShown());
        assertFalse(blur.isShown());
    }

    @Test
    public void communityShowsDescriptionAddressAndMap() {
        TourActivity tour = tour();
        View page = open(tour, "COMMUNITY");
        // Two thumbnails mean the community answer has been bound.
        Phone.waitFor("community", () -> ((ViewGroup) page.findViewById(R.id.community_fragment_thumbs)).getChildCount() == 2);
        assertEquals("willow creek", text(page, R.id.community_fragment_title));
        // the description under the title comes from mainView.rightContent, the address line from generalInfoView
        assertTrue(html(page, R.id.community_detail_web).contains("Homes from the $400s"));
        assertTrue(html(page, R.id.community_address_web).contains("240-home community"));

        // The map row starts WebViewActivity with a maps URL built from the community's
        // coordinates. The test opens that intent to check the URL the WebView loads.
        page.findViewById(R.id.map_layout).performClick();
        Intent intent = Phone.nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Phone.open(intent);
        assertEquals("https://maps.google.com/?q=30.1752,-97.8231",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void contactShowsPeopleAndDialsOrMails() {
        TourActivity tour = tour();
        View page = open(tour, "CONTACT");
        Phone.waitFor("contacts", () -> page.findViewById(R.id.contact_holder_layout).isShown());
        RecyclerView people = (RecyclerView) page.findViewById(R.id.contact_info_rv);
        // The list holds each section's header followed by its persons. A section with two persons
        // gives three rows, and a section without persons gives one, as the empty-contacts test
        // checks.
        assertEquals(5, people.getAdapter().getItemCount());
        // Before any tap, the details show the first person.
        assertEquals("Maria Lopez", text(page, R.id.contact_person_name_tv));
        assertTrue(html(page, R.id.contact_person_bio_web).contains("12 years"));

        // Child 2 is the second person, after the section header and the first person.
        people.getChildAt(2).performClick();
        assertEquals("James Carter", text(page, R.id.contact_person_name_tv));
        assertEquals("512-555-0177", text(page, R.id.phone_tv));
        assertTrue(html(page, R.id.contact_person_bio_web).contains("Willow Creek sales team"));

        page.findViewById(R.id.phone_tv).performClick();
        Intent dial = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes are dropped from the number: "512-555-0177" is dialled as "tel:5125550177".
        assertEquals("tel:5125550177", dial.getDataString());

        page.findViewById(R.id.email_tv).performClick();
        // The mail intent is wrapped in a chooser, so the mailto intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(tour).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getScheme());
        assertEquals("james.carter@oakridge-homes.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Oakridge Aspen", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void contactRowsAndBioFollowTheTappedPerson() {
        // Closes the first person's object after its media, so the second person follows in the
        // same array.
        String media = ",\"media\":{\"image\":{\"large\":{\"optimizedLarge\":\"images/p.jpg\",\"optimizedMedium\":\"images/p.jpg\"}}}}";
        StubServer.override(CONTACTS, "{\"api_status\":1,\"results\":{\"contacts\":{\"sections\":[{\"displayName\":"
                + "\"Sales\",\"persons\":[{\"id\":1,\"displayName\":\"Sam\",\"bio\":{\"html\":\"Sam's bio\"}" + media
                + ",{\"id\":2,\"displayName\":\"Ann\",\"bio\":{\"html\":\"\"},\"telephoneCell\":\"512-555-0111\"}"
                + "]}]}}}");
        View page = open(tour(), "CONTACT");
        Phone.waitFor("contacts", () -> "Sam".equals(text(page, R.id.contact_person_name_tv)));
        // The first person has no phone, so the phone row is hidden.
        assertFalse(page.findViewById(R.id.phone_tv).isShown());
        Phone.waitFor("Sam's photo", () -> ((ImageView) page.findViewById(R.id.contact_main_img)).getDrawable() != null);
        // the next person has a cell phone and no bio: the rows come back, Sam's bio goes
        ((RecyclerView) page.findViewById(R.id.contact_info_rv)).getChildAt(2).performClick();
        assertEquals("Ann", text(page, R.id.contact_person_name_tv));
        assertTrue(page.findViewById(R.id.phone_tv).isShown());
        assertEquals("512-555-0111", text(page, R.id.phone_tv));
        assertFalse(html(page, R.id.contact_person_bio_web).contains("Sam's bio"));
        // Ann has no photo: Sam's goes too
        assertNull(((ImageView) page.findViewById(R.id.contact_main_img)).getDrawable());
    }

    @Test
    public void contactsWithoutPeopleShowTheList() {
        StubServer.override(CONTACTS, "{\"api_status\":1,\"results\":{\"contacts\":{\"sections\":["
                + "{\"displayName\":\"Sales\",\"persons\":[]}]}}}");
        View page = open(tour(), "CONTACT");
        // The progress layout is hidden once the answer is handled. Here the only row left is the
        // section header.
        Phone.waitFor("the list", () -> !page.findViewById(R.id.progress_bar_layout).isShown());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.contact_info_rv)).getAdapter().getItemCount());
    }

    /** Holds the app's requests (they run one after another) until the latch is counted down. */
    private static CountDownLatch hold() {
        // SERIAL_EXECUTOR runs one task at a time. This blocking task goes in first, so every
        // request the app queues afterwards waits behind it until countDown.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The 20 s cap lets the queue go on even if a test never counts down.
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /** Pages of one tour closed before their answers came: the next model's pages show their own. */
    @Test
    public void lateAnswersOfClosedPagesStayWithTheirModel() {
        HomeActivity home = home();
        TourActivity first = tour(home, "aspen");
        Phone.waitFor("the model", () -> "(42)".equals(text(first.getWindow().getDecorView(), R.id.player_feedback_count)));
        // the app's requests wait in their queue until the second tour is open
        CountDownLatch hold = hold();
        for (String title : new String[]{"ABOUT", "COMMUNITY", "CONTACT"}) {
            drawer(first, title);
        }
        first.onBackPressed();
        TourActivity second = tour(home, "birch");
        // Releasing after the second tour opens makes the first model's answers arrive late, after
        // their pages are gone.
        hold.countDown();
        // Gives the released queue time to deliver all the late answers before anything is
        // checked.
        Phone.idle(1000);

        View about = open(second, "ABOUT");
        Phone.waitFor("birch's about", () -> "the birch".equals(text(about, R.id.about_fragment_title)));
        // birch has no community or contact page, and aspen's late answers left their caches empty
        assertNull(GotourApp.community);
        assertNull(GotourApp.contacts);
    }

    @Test
    public void errorsOfClosedPagesStayClosed() {
        // Both answers fail to parse, but the pages that asked are closed before they arrive.
        StubServer.override(ABOUT, "not json");
        StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/community", "not json");
        TourActivity tour = tour();
        CountDownLatch hold = hold();
        drawer(tour, "ABOUT");
        drawer(tour, "COMMUNITY");
        tour.onBackPressed();
        hold.countDown();
        Phone.idle(1000);
        // No error dialog comes from a page that is no longer open, and the drawer stack stays
        // empty.
        assertNull(tagged(tour, "_alert"));
        assertTrue(tour.isStackEmpty());
    }

    /** REVIEWS: overall rating, bars, attributes, awards, testimonials, footer and customer reviews. */
    private View reviews(TourActivity tour) {
        View page = open(tour, "REVIEWS");
        // The body being shown is not enough: the customer list gets its adapter only once the
        // reviews answer has been bound.
        Phone.waitFor("reviews", () -> page.findViewById(R.id.review_body).isShown()
                && ((RecyclerView) page.findViewById(R.id.customer_review_rv)).getAdapter() != null);
        return page;
    }

    @Test
    public void reviewsShowRatingsAwardsTestimonialsAndReviews() {
        TourActivity tour = tour();
        // opened before the player's rating arrived: the page asks E10 itself, with the bearer token
        GotourApp.ratings = null;
        StubServer.clearRequests();
        View page = reviews(tour);
        assertTrue(StubServer.requests().contains("api.reviews-service.example/v1.0/reviews/48213/overview"));
        assertEquals("Oakridge Homes", text(page, R.id.builder_name_tv));
        assertEquals(4.6f, ((RatingBar) page.findViewById(R.id.overall_rating_bar)).getRating(), 0.01f);
        assertEquals("Overall Satisfaction", text(page, R.id.overall_rating_title_tv));
        ViewGroup bars = (ViewGroup) page.findViewById(R.id.ratings_holder_layout);
        assertEquals(5, bars.getChildCount());
        assertEquals("5 Stars", text(bars.getChildAt(0), R.id.rating_value_text_tv));
        assertEquals("(31)", text(bars.getChildAt(0), R.id.rating_value_tv));
        // 31 of 42 reviews: 73 %
        assertEquals(0.73f, (float) ReflectionHelpers.getField(
                bars.getChildAt(0).findViewById(R.id.percentage_view), "maximumPercentage"), 0.001f);
        // The field read above holds 0.73 rather than 31/42 ≈ 0.738. The share is cut down to a
        // whole percent before it reaches the bar.
        assertTrue(bars.getChildAt(0).findViewById(R.id.percentage_view) instanceof CustomProgress);
        ViewGroup attributes = (ViewGroup) page.findViewById(R.id.other_ratings_layout);
        assertEquals(3, attributes.getChildCount());
        assertEquals("Quality of Construction", text(attributes.getChildAt(0), R.id.other_rating_text_tv));
        ViewPager awards = (ViewPager) page.findViewById(R.id.awards_viewpager);
        assertEquals(2, awards.getAdapter().getCount());
        assertTrue(text(awards.getChildAt(0), R.id.awards_tv).startsWith("Builder of the Year"));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.testimonial_rv)).getAdapter().getItemCount());
        assertTrue(text(page, R.id.ratings_footer_tv).contains("verified Oakridge Homes buyers"));
        // A page of customer reviews holds 20.
        assertEquals(20, ((RecyclerView) page.findViewById(R.id.customer_review_rv)).getAdapter().getItemCount());
        assertEquals("page 1", text(page, R.id.current_page_tv));
        assertEquals("Newest", text(page, R.id.sort_title_tv));
    }

    // An overview without attribute ratings: the page shows the overall rating and its bars.
    @Test
    public void reviewsWithoutAttributeRatingsShowTheRest() throws Exception {
        String overview = "/v1.0/reviews/48213/overview";
        String body = stubData(overview + ".json");
        // (?s) lets .*? run across line breaks, and being lazy it stops at the first ] after
        // "other". This empties the attribute list and leaves the rest of the file as it is.
        StubServer.override(overview, body.replaceFirst("(?s)\"other\": \\[.*?\\]", "\"other\": []"));
        View page = reviews(tour());
        assertEquals("Overall Satisfaction", text(page, R.id.overall_rating_title_tv));
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.other_ratings_layout)).getChildCount());
    }

    // An award whose image is JSON null: the page still shows the rest of the results.
    @Test
    public void awardWithNullImageStillShowsThePage() {
        // The only award has a null image. The page must still bind the footer that follows it in
        // the same answer.
        StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/ratings", "{\"api_status\":1,\"message\":\"OK\","
                + "\"results\":{\"ratings\":{\"awards\":[{\"year\":\"2024\",\"html\":\"<b>Award</b>\",\"image\":null}],"
                + "\"footer\":\"<p>Our footer</p>\"}}}");
        View page = reviews(tour());
        Phone.waitFor("the footer", () -> text(page, R.id.ratings_footer_tv).contains("Our footer"));
    }

    // The awards pager turns every 3 s and wraps to the first award; leaving the page stops it.
    @Test
    public void awardsPagerWrapsAndStopsWhenLeft() {
        TourActivity tour = tour();
        View page = reviews(tour);
        ViewPager awards = (ViewPager) page.findViewById(R.id.awards_viewpager);
        // With two awards, the pager turns from 0 to 1 and then wraps back to 0.
        Phone.waitFor("the second award", () -> awards.getCurrentItem() == 1);
        Phone.waitFor("the first award again", () -> awards.getCurrentItem() == 0);
        Fragment reviews = tagged(tour, "REVIEWS");
        tour.onBackPressed();
        Phone.idle(300);
        assertNull(tagged(tour, "REVIEWS"));
        // The handler and its runnable are read from the removed fragment. Leaving the page must
        // remove the pending turn, or it would keep firing on a closed page.
        Handler handler = ReflectionHelpers.getField(reviews, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(reviews, "autoScrollRunnable")));
    }

    /** E9 answered without a token, or E10 without frequencies: an error instead of no reply. */
    @Test
    public void reviewsReportALoginWithoutTokenOrRatingsWithoutFrequencies() {
        // The login answer has no token. The tour reports it as soon as it opens.
        StubServer.override("/auth", "{\"message\": null}");
        assertEquals("SOMETHING WENT WRONG", alert(tour("aspen")));
        // Passing null removes the override, so the next login gets the normal answer.
        StubServer.override("/auth", null);
        TourActivity tour = tour();
        // The overview has no rating frequencies, and the page must report that instead of
        // waiting.
        StubServer.override("/v1.0/reviews/48213/overview", "{\"api_status\": 1, \"message\": \"OK\", \"results\": {\"id\": \"48213\"}}");
        GotourApp.ratings = null;
        open(tour, "REVIEWS");
        assertEquals("SOMETHING WENT WRONG", alert(tour));
        assertTrue(tour.isStackEmpty());
    }

    // J31: a review row reused for a review with long texts offers SHOW MORE for each.
    @Test
    public void reusedReviewRowOffersShowMore() throws Exception {
        String surveys = "/v1.0/reviews/48213/surveys";
        String body = stubData(surveys + ".json");
        // Sixty repeats add 540 characters to each text, enough for both to need SHOW MORE.
        String more = " and more".repeat(60);
        StubServer.override(surveys, body.replaceFirst("the walk-in closets\\.", "the walk-in closets" + more + ".")
                .replaceFirst("A few paint touch-ups were needed\\.", "A few paint touch-ups were needed" + more + "."));
        View page = reviews(tour());
        Phone.idle(200);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.customer_review_rv);
        View row = list.getChildAt(0);
        // Row 0 first shows a review with short texts, so its SHOW MORE is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.show_more_text1_tv).getVisibility());
        // Binds row 0's holder to item 1, whose texts are long, as happens when a scrolled row is
        // reused. Both labels must then turn visible.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(row), 1);
        Phone.idle(200);
        assertEquals(View.VISIBLE, row.findViewById(R.id.show_more_text1_tv).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.show_more_text2_tv).getVisibility());
    }

    /** Opens the sort popup and picks the option at index; the popup's list is laid out here, as no window does it. */
    private static void sortBy(View page, int index) {
        page.findViewById(R.id.sort_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // With no window behind the popup, nothing lays out its content. Measuring at exactly 300
        // wide and at most 600 high, then laying it out, lets the list create its option rows so
        // one can be clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 300, content.getMeasuredHeight());
        RecyclerView options = (RecyclerView) content.findViewById(R.id.review_sort_option_rv);
        assertEquals(5, options.getAdapter().getItemCount());
        options.getChildAt(index).performClick();
        // Picking an option closes the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void sortPopupResortsReviews() {
        TourActivity tour = tour();
        View page = reviews(tour);
        StubServer.clearRequests();
        // Option 3 is "Lowest Rating", which asks for sortfield=stars with sortdir=1.
        sortBy(page, 3);
        Phone.waitFor("sorted", () -> "Lowest Rating".equals(text(page, R.id.sort_title_tv)));
        assertTrue(StubServer.requests().contains(
                "reviews.service.example/v1.0/reviews/48213/surveys?limit=20&sortfield=stars&sortdir=1"));

        // the same sort again reloads the page shown, page 1, not the one after it
        StubServer.clearRequests();
        sortBy(page, 3);
        Phone.waitFor("sorted again", () -> StubServer.requests().stream().anyMatch(r -> r.contains("/surveys?")));
        assertTrue(StubServer.requests().toString(), StubServer.requests().contains(
                "reviews.service.example/v1.0/reviews/48213/surveys?limit=20&sortfield=stars&sortdir=1"));

        // and on page 2, which holds 3 reviews, page 2 again: skip 20
        Phone.waitFor("sorted again", () -> "page 1".equals(text(page, R.id.current_page_tv)));
        page.findViewById(R.id.next_btn).performClick();
        Phone.waitFor("page 2", () -> "page 2".equals(text(page, R.id.current_page_tv)));
        StubServer.clearRequests();
        sortBy(page, 3);
        Phone.waitFor("sorted on page 2", () -> StubServer.requests().stream().anyMatch(r -> r.contains("/surveys?")));
        // Page 2 skips (2 - 1) × 20 = 20 reviews. Page 1 leaves the skip parameter out.
        assertTrue(StubServer.requests().toString(), StubServer.requests().contains(
                "reviews.service.example/v1.0/reviews/48213/surveys?limit=20&skip=20&sortfield=stars&sortdir=1"));
    }

    @Test
    public void pagerPagesReviews() {
        TourActivity tour = tour();
        View page = reviews(tour);
        // On page 1 there is no earlier page.
        assertFalse(page.findViewById(R.id.prev_btn).isEnabled());
        page.findViewById(R.id.next_btn).performClick();
        Phone.waitFor("page 2", () -> "page 2".equals(text(page, R.id.current_page_tv)));
        // 20 reviews on page 1 and 3 on page 2 make 23 in all, so page 2 is the last and next is
        // disabled.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.customer_review_rv)).getAdapter().getItemCount());
        assertFalse(page.findViewById(R.id.next_btn).isEnabled());
        assertTrue(page.findViewById(R.id.first_btn).isEnabled());
    }

    @Test
    public void testimonialPlaysWithCaption() {
        TourActivity tour = tour();
        View page = reviews(tour);
        ((RecyclerView) page.findViewById(R.id.testimonial_rv)).getChildAt(0).performClick();
        // Tapping the first testimonial opens the full-screen video fragment with that
        // testimonial's caption.
        Phone.idle(100);
        Fragment video = tagged(tour, "full_screen_video_fragment");
        assertEquals("The Garcia family, Willow Creek", text(video.getView(), R.id.video_caption_tv));
        // The video starts loading from the testimonial's own file, which shows up as a request
        // under its path.
        Phone.waitFor("the testimonial's video", () -> StubServer.requests().stream()
                .anyMatch(r -> r.startsWith("cdn.media-host.example/videos/oakridge/testimonials/garcia-")));
    }

    @Test
    public void promiseOpensAndCloses() {
        TourActivity tour = tour();
        View page = reviews(tour);
        // The promise opens as its own fragment over the reviews page. Closing it removes only
        // that fragment, and REVIEWS stays.
        page.findViewById(R.id.avid_promise_tv).performClick();
        Phone.idle(100);
        Fragment promise = tagged(tour, "avid_promise");
        assertTrue(promise.isVisible());
        promise.getView().findViewById(R.id.close_img).performClick();
        Phone.idle(100);
        assertNull(tagged(tour, "avid_promise"));
        assertNotNull(tagged(tour, "REVIEWS"));
    }

    @Test
    public void offlinePagesShowTheirErrors() {
        TourActivity tour = tour();
        // paused, so that only the pages ask the network (the tour's own scene check reports offline too)
        ((PlayerView) tour.findViewById(R.id.player_view)).getPlayer().setPlayWhenReady(false);
        // A null active network is how the app sees being offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = "Please check your internet connection";
        // These three pages report being offline in a dialog, and OK on it closes the page.
        for (String title : new String[]{"ABOUT", "COMMUNITY", "REVIEWS"}) {
            open(tour, title);
            assertEquals(offline, alert(tour));
            assertTrue(title + " closed by OK", tour.isStackEmpty());
        }
        // The contact page reports by snackbar instead of a dialog.
        open(tour, "CONTACT");
        assertEquals(offline, waitSnackbar(tour));
        View features = open(tour, "FEATURES");
        Phone.idle(4000); // the contact page's snackbar times out first
        ((RecyclerView) features.findViewById(R.id.scene_menu_rv)).getChildAt(0).performClick();
        // The features page asks the network only when a room is tapped, so the snackbar comes
        // after that tap.
        assertEquals(offline, waitSnackbar(tour));
    }

    @Test
    public void failedAnswersAndEmptyNumber() {
        // The about answer cannot be parsed, so the page shows the generic error.
        StubServer.override(ABOUT, "not json");
        StubServer.override(CONTACTS, "{\"api_status\":1,\"results\":{\"contacts\":{\"sections\":[{\"displayName\":"
                + "\"Sales\",\"persons\":[{\"id\":1,\"displayName\":\"Sam\",\"bio\":{\"html\":\"\"},"
                + "\"telephoneCell\":\"TBD\",\"media\":{\"image\":{\"large\":{\"original\":\"images/sam.jpg\"}}}}]}]}}}");
        TourActivity tour = tour();
        open(tour, "ABOUT");
        assertEquals("SOMETHING WENT WRONG", alert(tour));
        View page = open(tour, "CONTACT");
        Phone.waitFor("contacts", () -> "Sam".equals(text(page, R.id.contact_person_name_tv)));
        // The phone number "TBD" has no digits to dial, so the tap shows a toast instead of
        // starting a dial intent.
        page.findViewById(R.id.phone_tv).performClick();
        assertEquals("Invalid dial number", ShadowToast.getTextOfLatestToast());
    }
}
