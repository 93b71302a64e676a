/*
 * Builds the About page of the brochure PDF. showPage inflates the shared web-content layout into
 * the container and starts the base class's header chain, which ends by calling render once the
 * logo and footer are in place. render uses the Gallery passed in or fetches one from the API.
 * showAbout then sets the combined HTML text and hands the images to a RecyclerView adapter. The
 * page is written once every image reports ready, at once when there are none, or without content
 * when the fetch fails.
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
import android.webkit.WebView;
import android.widget.ImageView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.PdfPageAdapter;
import com.obsavik.gotour.customview.AutoResizeTextView;
import com.obsavik.gotour.model.Gallery;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.AboutParser;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.ImageLoadCallback;

import java.io.File;
import java.util.List;

/**
 * Class for showing "About" page in pdf.
 */

public class AboutPage extends BasePdfPage implements ApiCallback {


    private View pageView;

    private Context context;
    private ViewGroup container;
    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;
    private File file;
    private String builderId;
    private String modelId;
    private Gallery aboutInfo;
    private String modelName;
    private AutoResizeTextView contentText;
    private RecyclerView recyclerView;
    /**
     * Counts image-ready callbacks from the adapter; when it equals the image count the page is
     * written.
     */
    int counter = 0;

    public AboutPage(Context context, ViewGroup container, PdfDocument document, File file,
                     Tour2 data, Gallery aboutInfo, PageListener listener) {

        this.context = context;
        this.container = container;
        this.document = document;
        this.file = file;
        this.aboutInfo = aboutInfo;
        // The builder and model directories taken here go into the API path, the logo URL and the
        // image URLs.
        this.modelName = data.getModelInfo().getModelName();
        this.builderId = data.getModelInfo().getBuilderDirectory();
        this.modelId = data.getModelInfo().getModelDirectory();
        this.callback = listener;
    }

    private void showAbout(Gallery info) {

        StringBuilder contentBuilder = new StringBuilder();
        // A missing left block gives an empty string, so with only right content 'X' the HTML
        // becomes '<br><br>X'.
        String leftContent = info.getLeftContent() != null ? info.getLeftContent().getHtml() : "";
        contentBuilder.append(leftContent);


        if (info.getRightContent() != null) {

            String rightContent = info.getRightContent().getHtml();

            // Two line breaks separate the left and right blocks in the rendered text.
            contentBuilder.append("<br>");
            contentBuilder.append("<br>");
            contentBuilder.append(rightContent);
            contentText.setText(Html.fromHtml(contentBuilder.toString()));
        }

        contentText.setText(Html.fromHtml(contentBuilder.toString()));
        // Image loading comes last because its callbacks are what lead to the page write.
        loadImages(info.getImages());
    }

    private void loadImages(final List<ModelImage> images) {

        for (ModelImage image : images) {

            // Each image's URLs are rewritten for this builder and model before the adapter uses
            // them.
            ApiUrls.updateReviewUrls(image, builderId, modelId);
        }

        PdfPageAdapter adapter = new PdfPageAdapter(images, builderId, modelId,
                new ImageLoadCallback() {
            @Override
            public void onImageReady(ImageView imageView) {

                counter++;

                // With three images the third callback brings counter to 3 and writes the page;
                // earlier callbacks only count.
                if (counter == images.size()) {

                    writePageLater(container, document, pageInfo, file, modelName);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // With no images no callback fires, so the page is written now.
        if (images.isEmpty()) writePageLater(container, document, pageInfo, file, modelName);
    }

    @Override
    void render() {

        // A Gallery supplied up front skips the request and takes the same onSuccess path as a
        // fetched one.
        if (aboutInfo != null) {

            onSuccess(aboutInfo);

        } else {

            DebugLog.logObject("FETCH ABOUT INFO");

            String url = String.format("https://api.sample.example/v1.0/tours/builders/%s/models/%s/about",
                    builderId, modelId);

            // AboutParser turns the response into a Gallery for onSuccess; a failure arrives at
            // onError.
            ApiClient.sendRequest(context, url, AboutPage.this,
                    new AboutParser(builderId, modelId));
        }
    }

    @Override
    public void onSuccess(Object object) {

        // Only a Gallery result is shown; any other object is ignored.
        if (object instanceof Gallery) {

            Gallery info = (Gallery) object;
            showAbout(info);
        }
    }

    @Override
    public void onError(String message) {

        // The page is written without content so the brochure goes on.
        writePageLater(container, document, pageInfo, file, modelName);
    }

    public void showPage(PdfDocument.PageInfo pageInfo) {

        // Stored because the page write runs later from callbacks and needs the page size and
        // number.
        this.pageInfo = pageInfo;

        final Context context = container.getContext();
        // Lets a WebView draw its whole document rather than only the visible part, so a capture
        // includes it all; it must be called before any WebView is created.
        WebView.enableSlowWholeDocumentDraw();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageView = inflater.inflate(R.layout.webcontent_pdf_layout, null, false);

        recyclerView = (RecyclerView) pageView.findViewById(R.id.pdf_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        contentText = (AutoResizeTextView) pageView.findViewById(R.id.pdf_content_tv);

        container.addView(pageView);

        // bindViews sets rootView and the header views, which bindHeader and the later page write
        // both need.
        bindViews(pageView);

        final String logoUrl = String.format("https://www.sample.example/%s/images/logo.png", builderId);

        // With the footer flag true, the chain runs through the footer scaling before render.
        bindHeader("about", modelName, logoUrl, true);
    }
}
