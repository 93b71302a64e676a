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
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.obsavik.gotour.activity.HomeActivity;
import com.obsavik.gotour.activity.OnSiteActivity;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.fragment.WishlistFragment;
import com.obsavik.gotour.stubs.Phone;
import com.obsavik.gotour.stubs.StubServer;
import com.obsavik.gotour.util2.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J36–J38: the wish list, the PDF from it, the model brochure from the tour's and the on-site drawer. */
public class WishlistPdfTest extends AppTestBase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The app resolves its PDF folder once per class loader (a static of pdf.PdfUtils), while Robolectric gives each
     * test its own external storage: every test here gets the same one, emptied.
     */
    @Before
    public void sameExternalStorage() throws Exception {
        // A fixed path, so the PDF folder the app resolved in an earlier test still points into
        // this directory.
        File storage = new File("target/test-external-storage").getAbsoluteFile();
        // The listing is null when the folder does not exist yet, as on the first run, which is
        // why null counts as no files.
        File[] old = new File(storage, "gotour").listFiles();
        // Emptying the folder makes page counts and exists() checks see only the PDFs this test
        // writes.
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    /** Home -> search "aspen" -> its tile -> the tour, playing its first room with the room's options shown. */
    private TourActivity aspenTour() {
        TourActivity tour = tour("aspen");
        final LinearLayout features = (LinearLayout) tour.findViewById(R.id.features_view);
        // More than one child in the options view is taken as the sign that the room's option
        // groups are laid out.
        Phone.waitFor("the room's options", () -> features.getChildCount() > 1);
        return tour;
    }

    /** The tile at index in the option group with this id (its view id) under root. */
    private static View tile(View root, int groupId, int index) {
        // getChildAt counts the grid's attached views, not adapter positions, so only tiles laid
        // out on screen can be reached.
        RecyclerView grid = (RecyclerView) root.findViewById(groupId).findViewById(R.id.features_option_rv);
        return grid.getChildAt(index);
    }

    private static void heart(View root, int groupId, int index) {
        tile(root, groupId, index).findViewById(R.id.wishlist_img).performClick();
        Phone.idle(100);
    }

    /** The texts of the snackbars in the activity's window. */
    private static List<String> snackbars(Activity activity) {
        List<String> out = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> {
            if (v.getId() == android.support.design.R.id.snackbar_text) {
                out.add(((TextView) v).getText().toString());
            }
            return false; // on to every view
        });
        return out;
    }

    private static void installPdfViewer() {
        // Registers an activity for ACTION_VIEW of application/pdf; without it the app finds no
        // viewer and shows its install message instead of opening the file.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.pdfviewer";
        info.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), info);
    }

    /** Waits for the ACTION_VIEW of the PDF through the FileProvider; returns the file's page count. */
    private static int openedPdfPages(String name) throws Exception {
        Intent view = Phone.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file must go out as a content URI of the app's FileProvider, not as a file path.
        assertEquals("com.obsavik.gotour.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/" + name));
        // Without the read grant the viewer could not read the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return pages(name);
    }

    private static int pages(String name) throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "gotour/" + name);
        // ISO-8859-1 maps each byte to exactly one char, so binary streams in the file cannot
        // break the decoding.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        // The lookahead skips the page tree: "/Type /Pages" is not counted, while "/Type/Page" and
        // "/Type /Page" are.
        Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    private static WishlistFragment wishlist(TourActivity tour) {
        Phone.idle(300);
        return (WishlistFragment) tagged(tour, "WISH LIST");
    }

    /** Answers the app's storage permission request as the phone's dialog does: the result of its request intent. */
    private static void answerStorage(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("storage permission asked", request);
        // Only the first requested permission is checked.
        assertEquals(STORAGE, request.requestedPermissions[0]);
        Intent dialog = Phone.nextStarted();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        if (grant) {
            // Granted before the result arrives, so a permission check made while handling the
            // result agrees with the result array.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        // The activity turns a result for the request intent into onRequestPermissionsResult by
        // reading these two extras.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        Phone.idle(100);
    }

    /** GENERATE PDF, then the popup's choice. */
    private static void generatePdf(WishlistFragment wishlist, int choice) {
        wishlist.getView().findViewById(R.id.generate_pdf_tv).performClick();
        // The latest popup is the one the GENERATE PDF click just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(choice).performClick();
        Phone.idle(100);
    }

    private static int heartRes(View root, int groupId, int index) {
        ImageView heart = (ImageView) tile(root, groupId, index).findViewById(R.id.wishlist_img);
        // The resource the heart's drawable came from tells filled from outline.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    /** J36: hearts on the room's tiles -> "view wish list" -> grouped "<scene> - <group>"; its hearts remove. */
    @Test
    public void wishListGroupsWishedOptionsAndItsHeartsRemoveThem() {
        TourActivity tour = aspenTour();
        View features = tour.findViewById(R.id.features_view);
        heart(features, 110, 0);
        heart(features, 111, 0);
        assertEquals(R.drawable.ic_heart_filled, heartRes(features, 110, 0));
        tour.findViewById(R.id.view_wishlist_tv).performClick();
        View list = wishlist(tour).getView();
        List<String> texts = Phone.texts(list);
        // The list of texts is the failure message, to show what the wish list held.
        assertTrue(texts.toString(), texts.contains("front exterior - exterior finishes"));
        assertTrue(texts.contains("front exterior - landscaping"));
        assertTrue(texts.contains("Stone Veneer") && texts.contains("Xeriscape Package"));
        assertTrue(list.findViewById(R.id.generate_pdf_tv).isShown());

        heart(list, 110, 0);
        // Removing a group's only wished option removes the whole group from the wish list.
        assertEquals(null, list.findViewById(R.id.features_view).findViewById(110));
        // The tour's own tile follows the wish list's heart.
        assertEquals(R.drawable.ic_heart_outline, heartRes(features, 110, 0));
        heart(list, 111, 0);
        // Once the list is empty, the helper text shows and the PDF button goes.
        assertTrue(list.findViewById(R.id.wish_list_helper_tv).isShown());
        assertEquals(View.GONE, list.findViewById(R.id.generate_pdf_tv).getVisibility());
        assertFalse(list.findViewById(R.id.features_view).isShown());
    }

    /** J37: option detail "add to wish list" -> drawer WISH LIST -> GENERATE PDF -> summary -> permission -> opened. */
    @Test
    public void wishListSummaryPdfIsWrittenAndOpened() throws Exception {
        TourActivity tour = aspenTour();
        tile(tour.findViewById(R.id.features_view), 110, 1).performClick();
        Phone.waitFor("option detail", () -> tagged(tour, "option_fragment") != null
                && tour.findViewById(R.id.add_to_wishlist_tv) != null);
        tour.findViewById(R.id.add_to_wishlist_tv).performClick();
        drawer(tour, "WISH LIST");
        WishlistFragment wishlist = wishlist(tour);
        assertTrue(Phone.texts(wishlist.getView()).contains("front exterior - exterior finishes"));
        installPdfViewer();
        generatePdf(wishlist, R.id.wish_list_summary_tv);
        answerStorage(tour, true);
        // One wished option gives a one-page summary, named
        // "<builder>-<model>-wishlist-brochure.pdf".
        assertEquals(1, openedPdfPages("oakridge-aspen-wishlist-brochure.pdf"));
    }

    /** Storage allowed and a PDF viewer at hand, drawer PDF BROCHURE: the pages of the brochure it opens. */
    private static int brochurePages(TourActivity tour) throws Exception {
        // Granted up front, so no permission request is made and the brochure opens straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        installPdfViewer();
        drawer(tour, "PDF BROCHURE");
        return openedPdfPages("oakridge-aspen-brochure.pdf");
    }

    /** J38: drawer PDF BROCHURE -> cover, about (E4), community (E5), its map, summary, a page per wished option. */
    @Test
    public void modelBrochureFromTheDrawerHasAPagePerPart() throws Exception {
        TourActivity tour = aspenTour();
        View features = tour.findViewById(R.id.features_view);
        heart(features, 110, 0);
        heart(features, 111, 0);
        // Cover, about, community, map and summary make 5 pages; the two wished options make 7.
        assertEquals(7, brochurePages(tour));
        String requests = StubServer.requests().toString();
        assertTrue(requests, requests.contains("/models/aspen/about") && requests.contains("/models/aspen/community"));
    }

    /** J38 with an about without images and a community without its main view or map image: every page still made. */
    @Test
    public void modelBrochureWithoutAboutImagesOrCommunityContentIsMade() throws Exception {
        StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/about", "{\"api_status\":1,\"results\":"
                + "{\"about\":{\"images\":[],\"leftContent\":{\"html\":\"<p>The Aspen</p>\"}}}}");
        StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/community", "{\"api_status\":1,\"results\":"
                + "{\"community\":{\"mapView\":{\"emailLink\":\"sales@oakridge-homes.example\"}}}}");
        TourActivity tour = aspenTour();
        heart(tour.findViewById(R.id.features_view), 110, 0);
        // Still all five fixed pages plus the one wished option: 6.
        assertEquals(6, brochurePages(tour));
    }

    /** J38 when the about and community requests fail: their pages without content, no map page, the rest. */
    @Test
    public void modelBrochureIsMadeWhenAboutAndCommunityRequestsFail() throws Exception {
        String failed = "{\"api_status\":0,\"message\":\"Service closed for maintenance\"}";
        StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/about", failed);
        StubServer.override("/v1.0/tours/builders/oakridge/models/aspen/community", failed);
        TourActivity tour = aspenTour();
        heart(tour.findViewById(R.id.features_view), 110, 0);
        // No map page: cover, about, community, summary and the one wished option make 5.
        assertEquals(5, brochurePages(tour));
    }

    /** J38's image helpers: a captured page keeps its aspect in the page box; too long a QR text gives no image. */
    @Test
    public void brochureImagesKeepTheirAspectAndAnOverlongQrGivesNone() {
        // 400x300 into a 200x200 box scales by min(200/400, 200/300) = 0.5, giving 200x150.
        Bitmap fitted = UiUtils.scaleBitmapToFit(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(200, fitted.getWidth());
        assertEquals(150, fitted.getHeight());
        // 3000 characters are more than the 2953 bytes the largest QR code can hold.
        assertNull(UiUtils.createQrCode("x".repeat(3000), 100, 100));
    }

    /** J38 twice in one app: options wished in two rooms -> PDF BROCHURE, then again with their images cached. */
    @Test
    public void modelBrochureIsMadeAgainWithWishesInTwoRooms() throws Exception {
        TourActivity tour = aspenTour();
        View features = tour.findViewById(R.id.features_view);
        heart(features, 110, 0);
        ((PlayerView) tour.findViewById(R.id.player_view)).getPlayer().seekTo(5500);
        Phone.waitFor("kitchen options", () -> features.findViewById(121) != null);
        heart(features, 121, 0);
        // The five fixed pages plus one option from each room make 7.
        assertEquals(7, brochurePages(tour));
        drawer(tour, "PDF BROCHURE");
        // The permission is already granted, so the second brochure opens at once with the same 7
        // pages.
        assertEquals(7, openedPdfPages("oakridge-aspen-brochure.pdf"));
    }

    /** Storage denied (drawer and wish list) -> the message, no PDF; no PDF viewer -> the message, nothing opened. */
    @Test
    public void deniedStorageAndNoPdfViewerShowTheirMessages() throws Exception {
        String denied = "Storage permission denied. Cannot generate PDF Brochure.";
        TourActivity tour = aspenTour();
        heart(tour.findViewById(R.id.features_view), 110, 0);
        drawer(tour, "PDF BROCHURE");
        answerStorage(tour, false);
        assertTrue(snackbars(tour).contains(denied));
        // Waiting for the first snackbar to go makes the next check see the second denial's
        // message, not the first.
        Phone.waitFor("the snackbar to go", () -> snackbars(tour).isEmpty());

        drawer(tour, "WISH LIST");
        WishlistFragment wishlist = wishlist(tour);
        generatePdf(wishlist, R.id.model_brochure_tv);
        answerStorage(tour, false);
        assertTrue(snackbars(tour).contains(denied));
        // The folder was emptied before the test, so a missing file shows that the denial wrote
        // nothing.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "gotour/oakridge-aspen-brochure.pdf").exists());

        // No PDF viewer has been installed in this test.
        generatePdf(wishlist, R.id.model_brochure_tv);
        answerStorage(tour, true);
        Phone.waitFor("no viewer message", () -> snackbars(tour).contains("Please install any PDF viewer to open this file."));
        // The brochure is still written, even though nothing can open it: five fixed pages plus
        // one wished option.
        assertEquals(6, pages("oakridge-aspen-brochure.pdf"));
        // answerStorage took the permission dialog's intent, so any further start would be a
        // viewer.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** J37 on site after another model's tour: the on-site wish list's brochure is made with its own model's about. */
    @Test
    public void onSiteWishListBrochureAfterAnotherTourIsOfItsOwnModel() throws Exception {
        TourActivity aspen = aspenTour();
        heart(aspen.findViewById(R.id.features_view), 110, 0);
        aspen.finish();
        HomeActivity home = home();
        TourActivity birch = tour(home, "birch");
        drawer(birch, "ABOUT");
        // Birch's about is now what the app holds in GotourApp.about, which the aspen brochure
        // must not use.
        Phone.waitFor("birch's about", () -> GotourApp.about != null);
        birch.finish();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        installPdfViewer();
        OnSiteActivity onSite = Phone.open(onSiteIntent(home, "https://www.site-host.example/oakridge/aspen/onsite/"));
        onSite.findViewById(R.id.wish_list_menu_img).performClick();
        Phone.idle(300);
        // Cleared, so the check below sees an about request made for this brochure, not one from
        // the earlier tour.
        StubServer.clearRequests();
        generatePdf((WishlistFragment) tagged(onSite, "WISH LIST"), R.id.model_brochure_tv);
        openedPdfPages("oakridge-aspen-brochure.pdf");
        assertTrue(StubServer.requests().toString().contains("/models/aspen/about"));
    }

    /** J38 on site: on-site QR scan on Home -> the popup's button -> OnSiteActivity -> drawer pdf; its heart -> empty wish list. */
    @Test
    public void onSiteDrawerPdfOpensTheModelBrochure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OnSiteActivity onSite = Phone.open(onSiteIntent(home(), "https://www.site-host.example/oakridge/aspen/onsite/"));
        installPdfViewer();
        onSite.findViewById(R.id.pdf_layout).performClick();
        assertEquals(4, openedPdfPages("oakridge-aspen-brochure.pdf"));

        onSite.findViewById(R.id.wish_list_menu_img).performClick();
        Phone.idle(300);
        View list = tagged(onSite, "WISH LIST").getView();
        assertTrue(list.findViewById(R.id.wish_list_helper_tv).isShown());
        assertFalse(list.findViewById(R.id.generate_pdf_tv).isShown());
    }
}
