/*
 * Builds a tour brochure PDF by chaining page renderers through PageListener callbacks: each page
 * starts with the next page number, and when it reports done, its callback records lastPage and
 * starts the next step. A full build runs the cover, then about (if that feature is enabled), then
 * community (if that feature is enabled) and its map (if community data exists). After those come
 * the wish-list summary pages from SummaryPaginator and one option detail page per wish-list
 * option; the document is then closed and the listener gets the file path. With wishListOnly, only
 * the summary pages are built. create does not reset the counters.
 */
package com.obsavik.gotour.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.pdf.PdfDocument;
import android.widget.FrameLayout;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.AppFeature;
import com.obsavik.gotour.model.Gallery;
import com.obsavik.gotour.model.MediaGroup;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourDetail;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BrochureCreator {

    public static final String TAG = BrochureCreator.class.getSimpleName();
    /**
     * Position in the wish-list options of the option detail page now being rendered; the detail
     * page callback advances it.
     */
    private int                   optionIndex     = 0;
    private Activity              activity;
    private ProgressDialog        progressDialog;
    private File                  outputFile;
    /**
     * Page number that the last finished page reported; each following page is created as lastPage
     * + 1, so numbers follow completion order.
     */
    private int                   lastPage        = 0;
    /**
     * The number of the page being started: set to one past lastPage as each page after the
     * cover starts.
     */
    private int                   nextPage        = lastPage + 1;
    /**
     * Summary pages produced by SummaryPaginator; pageIndex is the one being rendered.
     */
    private List<MediaGroup>      wishListPages   = new ArrayList<>();
    private int                   pageIndex       = 0;
    private Tour2                   mainData;
    private Gallery              aboutData;
    private TourDetail         communityData;
    private CompletionListener    listener;
    private String                fileName;
    private FrameLayout           container;
    private PdfDocument           document;
    private List<SceneOption>     options;
    private boolean               wishListOnly;

    /**
     * Expects the map to hold a Tour2 under TAG_PDF_DATA_MAIN; the about and community entries may
     * be absent, and then the callbacks keep whatever data those pages return. The base file name
     * is the builder directory, a dash, then the model directory, e.g. builder b and model m give
     * "b-m". The wish-list options are read from WishlistStore once, here.
     */
    public BrochureCreator(Activity activity, Map data, CompletionListener listener) {
        mainData = (Tour2) data.get("TAG_PDF_DATA_MAIN");
        aboutData = (Gallery) data.get("TAG_PDF_DATA_ABOUT");
        communityData = (TourDetail) data.get("TAG_PDF_DATA_COMMUNITY");

        fileName = mainData.getModelInfo().getBuilderDirectory() + "-" + mainData.getModelInfo().getModelDirectory();

        this.activity = activity;
        this.listener = listener;

        options = WishlistStore.getInstance(this.activity).getItems(mainData.getModelInfo().getModelDirectory());
    }

    private SceneOption currentOption() {
        // Reads the store again instead of using options, so the index matches only while the
        // store's list for this model is unchanged since construction.
        return WishlistStore.getInstance(activity).getItems(mainData.getModelInfo().getModelDirectory()).get(optionIndex);
    }

    private void renderWishListPage(MediaGroup wishListPage) {
        new WishListSummaryPage(container, document, outputFile, mainData, new PageListener() {
            @Override
            public void onPageDone(Object ob, int pageNo) {
                lastPage = pageNo;

                pageIndex += 1;

                // When the last summary page is done, a wish-list-only build ends and a full build
                // moves on to option detail pages; otherwise the next page is rendered from this
                // callback. With 3 pages, pageIndex goes to 1, then 2, and 3 ends the loop.
                if(pageIndex == wishListPages.size()){
                    if(wishListOnly)
                        finishDocument();
                    else
                        startOptionPages();
                }else {
                    MediaGroup wishListPage = wishListPages.get(pageIndex);
                    renderWishListPage(wishListPage);
                }

            }
        }).start(PdfUtils.createPageInfo(nextPage = lastPage + 1), wishListPage);
    }

    /**
     * Must run before initDocument and before any page starts, since pages receive outputFile;
     * e.g. "b-m" becomes "b-m-wishlist-brochure" for a wish-list-only build, else "b-m-brochure".
     */
    private void prepareFileName() {
        StringBuilder builder = new StringBuilder(fileName);

        if (wishListOnly)
            builder.append("-wishlist");

        builder.append("-brochure");

        fileName = builder.toString();

        outputFile = PdfUtils.getPdfFile(fileName);
    }

    private void startAboutPage(final boolean hasCommunity) {
        DebugLog.logMessage(TAG, "About page starting");

        new AboutPage(activity, container, document, outputFile, mainData, aboutData, new PageListener() {
            @Override
            public void onPageDone(Object ob, int pageNo) {

                // Keeps about data that the page obtained itself when none was passed in.
                if (aboutData == null && ob instanceof Gallery)
                    aboutData = (Gallery) ob;

                DebugLog.logMessage(TAG, "About page created");

                lastPage = pageNo;

                if (hasCommunity) startCommunityPage();
                else startWishListSummary();
            }
        }).showPage(PdfUtils.createPageInfo(nextPage = lastPage + 1));
    }

    private void initDocument() {
        // The activity's layout must contain pdf_container; every page is handed this container.
        container = (FrameLayout) activity.findViewById(R.id.pdf_container);
        document = new PdfDocument();
    }

    private void startCoverPage() {

        DebugLog.logMessage(TAG, "Cover page starting");

        new FirstPage(activity, container, document, outputFile, mainData, new PageListener() {
            @Override
            public void onPageDone(Object ob, int pageNo) {
                DebugLog.logMessage(TAG, "Cover page completed");

                lastPage = pageNo;

                Map<String, AppFeature> features = mainData.getAppFeatures();

                // A feature absent from the map counts as disabled.
                boolean hasAbout = features.containsKey("about") && features.get("about").isEnabled();
                boolean hasCommunity = features.containsKey("community") && features.get("community").isEnabled();

                if (hasAbout) startAboutPage(hasCommunity);
                else if (hasCommunity) startCommunityPage();
                else startWishListSummary();
            }
        }).showFirstPage(PdfUtils.createPageInfo(1));
    }

    private void startCommunityPage() {
        DebugLog.logMessage(TAG, "Community starting");

        new CommunityPage(activity, container, document, outputFile, mainData, communityData, new PageListener() {
            @Override
            public void onPageDone(Object ob, int pageNo) {
                // Keeps community data from the page so the map page that follows receives it;
                // when the request failed there is none, and the map page is skipped.
                if (communityData == null && ob instanceof TourDetail)
                    communityData = (TourDetail) ob;

                DebugLog.logMessage(TAG, "Community created");

                lastPage = pageNo;

                if (communityData != null) startCommunityMapPage();
                else startWishListSummary();
            }
        }).showPage(PdfUtils.createPageInfo(nextPage = lastPage + 1));
    }

    private void startCommunityMapPage() {
        DebugLog.logMessage(TAG, "Community Map page starting");

        new CommunityMapPage(container, document, outputFile, mainData, communityData, new PageListener() {
            @Override
            public void onPageDone(Object ob, int pageNo) {
                DebugLog.logMessage(TAG, "Community Map page created");

                lastPage = pageNo;

                startWishListSummary();
            }
        }).showCommunityMap(PdfUtils.createPageInfo(nextPage = lastPage + 1), communityData);
    }

    private void startWishListSummary() {
        DebugLog.logMessage(TAG, "Wish List summary Starting");

        // With no options there are neither summary nor detail pages, so the document finishes
        // here.
        if (options == null || options.isEmpty()) {
            finishDocument();
        } else {
            int  wishListRows     = activity.getResources().getInteger(R.integer.pdf_wish_list_summary_row);
            int  wishListColumns     = activity.getResources().getInteger(R.integer.pdf_wish_list_summary_column);
            // SummaryPaginator lays out the pages and calls onPagesReady inside its constructor,
            // so rendering starts before this call returns.
            new SummaryPaginator(wishListRows, wishListColumns, mainData, options,
                    new SummaryPaginator.PagesListener() {
                        @Override
                        public void onPagesReady(List<MediaGroup> pages) {
                            wishListPages = pages;

                            renderNextWishListPage();
                        }
                    });
        }
    }

    private void renderNextWishListPage() {
        renderWishListPage(wishListPages.get(pageIndex));

    }

    private void startOptionPages() {
        if (options == null || options.size() == 0)
            finishDocument();
        else {
            DebugLog.logMessage(TAG, "Option page Starting");

            new OptionDetailPage(container, document, outputFile, mainData, new PageListener() {
                @Override
                public void onPageDone(Object ob, int pageNo) {
                    DebugLog.logMessage(TAG, "Option page Detail Created");

                    lastPage = pageNo;

                    // One detail page per option, in list order: with 3 options, indexes 0, 1 and
                    // 2 are rendered, and the callback for 2 finishes the document.
                    if (optionIndex == (options.size() - 1))
                        finishDocument();
                    else {
                        optionIndex++;
                        startOptionPages();
                    }
                }
            }).showPage(PdfUtils.createPageInfo(nextPage = lastPage + 1), currentOption());

        }

    }

    private void finishDocument() {
        // The dialog is dismissed and the path delivered only when a listener was given.
        document.close();

        if (listener != null) {
            progressDialog.dismiss();

            listener.onComplete(outputFile.getAbsolutePath());
        }
    }

    public void create(boolean wishListOnly) {
        this.wishListOnly = wishListOnly;
        // The indeterminate dialog stays up for the whole build; finishDocument dismisses it.
        progressDialog = ProgressDialog.show(activity, "", "Creating your brochure...", true);

        prepareFileName();

        initDocument();

        DebugLog.logMessage(TAG, "PDF Creation Inits..");

        // A wish-list-only build skips the cover, about and community pages.
        if (wishListOnly)
            startWishListSummary();
        else
            startCoverPage();
    }

    public interface CompletionListener {
        void onComplete(String path);
    }
}
