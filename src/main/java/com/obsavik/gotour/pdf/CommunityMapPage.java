/*
 * Builds the community map page of the brochure PDF from a TourDetail that is already loaded, with
 * no API call. showCommunityMap inflates the layout, binds the shared header views plus the email,
 * address and map views, then starts the header chain, which ends in render. render fills the
 * email and the HTML address. It writes the page once the banner map image has loaded, or at once
 * when there is no banner image.
 */
package com.obsavik.gotour.pdf;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourDetail;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.util2.UiUtils;

import java.io.File;

/**
 * Class for showing "Community Map" page in pdf.
 */

public class CommunityMapPage extends BasePdfPage {

    private View pageView;
    private ViewGroup container;
    private TourDetail info;

    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;

    private File file;

    private String modelName;
    private String pageTitle;
    private String builderId;
    private String modelId;
    private TextView emailText;
    private TextView addressText;
    private ImageView mapImage;

    public CommunityMapPage(ViewGroup container, PdfDocument document, File file, Tour2 data,
                            TourDetail info, PageListener callback) {

        this.container = container;
        this.document = document;
        this.file = file;
        this.info = info;
        this.modelName = data.getModelInfo().getModelName();
        // The community name becomes the page title in the header.
        this.pageTitle = data.getModelInfo().getCommunity();
        this.builderId = data.getModelInfo().getBuilderDirectory();
        this.modelId = data.getModelInfo().getModelDirectory();
        this.callback = callback;
    }

    @Override
    void render() {

        String email = info.getSubtitle();
        String address = info.getCaption();

        // An empty email is still set, but its view is hidden so it takes no space in the captured
        // page.
        emailText.setText(email);

        if (TextUtils.isEmpty(email)) {

            emailText.setVisibility(View.GONE);
        }

        // The address is HTML; an empty one leaves the view as the layout defines it.
        if (!TextUtils.isEmpty(address)) {

            addressText.setText(Html.fromHtml(address));
        }

        // Both the banner and its image must be present; the mid-size image URL is the one loaded.
        if (info.getBanner() != null && info.getBanner().getImage() != null) {

            UiUtils.loadImageWithCallback(mapImage, info.getBanner().getImage().getMid(),
                    new ImageLoadCallback() {
                        @Override
                        public void onImageReady(ImageView imageView) {

                            // The write waits for the map image so the capture includes it.
                            writePageLater(container, document, pageInfo, file, modelName);
                        }
                    });
        } else {

            writePageLater(container, document, pageInfo, file, modelName);
        }
    }

    public void showCommunityMap(PdfDocument.PageInfo pageInfo, TourDetail info) {

        this.pageInfo = pageInfo;
        // The detail given here replaces any passed to the constructor.
        this.info = info;

        Context context = container.getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageView = inflater.inflate(R.layout.community_map_page, null, false);
        // Binding here sets rootView, which the delayed page write captures.
        bindViews(pageView);

        emailText = (TextView) pageView.findViewById(R.id.email_link_id_tv);

        addressText = (TextView) pageView.findViewById(R.id.map_address_content_tv);
        mapImage = (ImageView) pageView.findViewById(R.id.community_map_image_iv);

        container.addView(pageView);

        final String logoUrl = String.format("https://www.sample.example/%s/images/logo.png", builderId);

        // With the footer flag true, render runs only after the footer has been scaled.
        bindHeader(pageTitle, modelName, logoUrl, true);
    }
}
