/*
 * Builds the community page of the brochure PDF from the community description text and a list of
 * images. showPage inflates the shared web-content layout, binds the header views and starts the
 * header chain, which calls render. render uses the TourDetail passed in or fetches one from the
 * API. showInfo sets the description HTML and hands the images to a RecyclerView adapter. The page
 * is written once every image is ready, at once when there are none, or without content when the
 * fetch fails. The overridden write reports the held TourDetail to the listener instead of the
 * model name.
 */
package com.obsavik.gotour.pdf;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.AutoResizeTextView;
import com.obsavik.gotour.adapter.PdfPageAdapter;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourDetail;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.CommunityParser;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.ImageLoadCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Class for showing "Community" page in pdf.
 */

public class CommunityPage extends BasePdfPage implements ApiCallback {


    private View pageView;

    private Context context;
    private ViewGroup container;

    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;

    private File file;

    private String modelName;
    private String pageTitle;
    private String builderId;
    private String modelId;

    private TourDetail info;
    private AutoResizeTextView descriptionText;

    public CommunityPage(Context context, ViewGroup container, PdfDocument document, File file, Tour2 data,
                         TourDetail info, PageListener callback) {

        this.context = context;
        this.container = container;
        this.document = document;
        this.file = file;
        this.modelName = data.getModelInfo().getModelName();
        // The community name is used as the header title.
        this.pageTitle = data.getModelInfo().getCommunity();
        this.info = info;

        this.builderId = data.getModelInfo().getBuilderDirectory();
        this.modelId = data.getModelInfo().getModelDirectory();
        this.callback = callback;
    }

    private void showInfo(TourDetail info) {

        // Kept so the delayed page write can pass this detail to the listener.
        this.info = info;

        StringBuilder contentBuilder = new StringBuilder();
        // Missing text content gives an empty string and also skips the title below.
        String textContent = info.getTextContent() != null ? info.getTextContent().getHtml() : "";
        contentBuilder.append(textContent);


        // Example: text '<p>Near lakes</p>' and title 'Lakeside' give '<p>Near
        // lakes</p><br><br>Lakeside'.
        if (info.getTextContent() != null) {

            String title = info.getTitle();

            contentBuilder.append("<br><br>");
            contentBuilder.append(title);
        }

        // Html.fromHtml turns the combined HTML into styled text for the auto-resizing view.
        descriptionText.setText(Html.fromHtml(contentBuilder.toString()));
        loadImages(info.getImages());
    }

    /**
     * Counts adapter image callbacks; the page is written when it equals the image count.
     */
    int loadedCount = 0;
    private RecyclerView recyclerView;

    private void loadImages(final ArrayList<ModelImage> images) {

        for (ModelImage image : images) {

            // Image URLs are rewritten for this builder and model before the adapter uses them.
            ApiUrls.updateReviewUrls(image, builderId, modelId);
        }

        PdfPageAdapter adapter = new PdfPageAdapter(images, builderId, modelId,
                new ImageLoadCallback() {

            @Override
            public void onImageReady(ImageView imageView) {

                loadedCount++;

                // With two images the second callback brings the count to 2 and triggers the
                // write.
                if (loadedCount == images.size()) {

                    writePageLater(container, document, pageInfo, file, modelName);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // With no images no callback fires, so the page is written now.
        if (images.isEmpty()) writePageLater(container, document, pageInfo, file, modelName);
    }

    /**
     * Same delayed capture as the base class, but onPageDone receives the TourDetail in info,
     * which is null when none was passed in and the fetch failed.
     */
    @Override
    protected void writePageLater(final ViewGroup container, final PdfDocument document,
                                  final PdfDocument.PageInfo pageInfo, final File file,
                                  final String modelName) {

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {

                writePage(document, pageInfo, file);

                if (callback != null) {

                    container.removeAllViews();
                    callback.onPageDone(info, pageInfo.getPageNumber());
                }
            }
        }, 1000);
    }

    private void fetchCommunityInfo() {

        DebugLog.logObject("FETCH COMMUNITY INFO");

        String url = String.format("https://api.sample.example/v1.0/tours/builders/%s/models/%s/community",
                builderId, modelId);

        // CommunityParser turns the response into a TourDetail for onSuccess; a failure arrives at
        // onError.
        ApiClient.sendRequest(context, url, CommunityPage.this,
                new CommunityParser(builderId, modelId));
    }

    @Override
    void render() {

        // A supplied detail skips the request and takes the same onSuccess path as a fetched one.
        if (info != null) {

            onSuccess(info);

        } else {

            fetchCommunityInfo();
        }
    }

    @Override
    public void onSuccess(Object object) {

        // Any result that is not a TourDetail is ignored.
        if (object instanceof TourDetail) {

            TourDetail info = (TourDetail) object;
            showInfo(info);
        }
    }

    @Override
    public void onError(String message) {

        // The page is written without content so the brochure goes on.
        writePageLater(container, document, pageInfo, file, modelName);
    }

    public void showPage(PdfDocument.PageInfo pageInfo) {

        // Stored for the page write, which runs later from callbacks.
        this.pageInfo = pageInfo;

        Context context = container.getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageView = inflater.inflate(R.layout.webcontent_pdf_layout, null, false);

        // The description and list views are looked up before the header chain starts, since
        // render uses them.
        descriptionText = (AutoResizeTextView) pageView.findViewById(R.id.pdf_content_tv);

        recyclerView = (RecyclerView) pageView.findViewById(R.id.pdf_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        container.addView(pageView);
        bindViews(pageView);

        final String logoUrl = String.format("https://www.sample.example/%s/images/logo.png", builderId);
        // With the footer flag true, render runs only after the footer has been scaled.
        bindHeader(pageTitle, modelName, logoUrl, true);
    }
}
