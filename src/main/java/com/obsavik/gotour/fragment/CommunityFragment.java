/*
 * Shows a model's Community page: a title that toggles a blurred detail panel, description and
 * address WebViews, a banner image that opens a WebViewActivity, a main image and a row of
 * thumbnails. The builder and model ids come from the arguments that newInstance sets.
 * onViewCreated wires the title toggle, then either requests the community endpoint with a
 * CommunityParser or reuses the TourDetail in GotourApp.community. onSuccess caches and shows the
 * result, and onError shows a ConfirmDialog whose confirm pops the host's stack. showCommunity
 * hides the progress bar, binds the text, address and banner, then builds the main image and the
 * thumbnails.
 */
package com.obsavik.gotour.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.wasabeef.blurry.Blurry;
import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.activity.WebViewActivity;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.model.TourDetail;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.CommunityParser;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.UiUtils;

import java.util.ArrayList;

/**
 * Shows the Community section of a model
 */
public class CommunityFragment extends Fragment implements ApiCallback {

    private ImageView mainImage;
    private String builderId;
    private String modelId;
    /**
     * Shown and hidden as one unit by the title toggle.
     */
    private LinearLayout detailLayout;
    private WebView addressWeb;
    private WebView descriptionWeb;
    private ImageView mapImage;
    private TextView titleView;
    private ImageView blurBackground;
    private LinearLayout mapLayout;
    private ImageView arrowImage;
    private FrameLayout progressBarLayout;

    public static CommunityFragment newInstance(String builderId, String modelId) {
        CommunityFragment fragment = new CommunityFragment();

        Bundle bundle = new Bundle();
        bundle.putString("builderDirectory", builderId);
        bundle.putString("modelDirectory", modelId);

        fragment.setArguments(bundle);
        return fragment;
    }

    public CommunityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);

        Bundle bundle = getArguments();
        builderId = bundle.getString("builderDirectory");
        // Assumes the instance came from newInstance. Without arguments, getArguments is null and
        // this line throws.
        modelId = bundle.getString("modelDirectory");

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.community_fragment_title);
        mainImage = (ImageView) view.findViewById(R.id.community_fragment_main);
        descriptionWeb = (WebView) view.findViewById(R.id.community_detail_web);
        arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
        detailLayout = (LinearLayout) view.findViewById(R.id.community_detail_layout);
        addressWeb = (WebView) view.findViewById(R.id.community_address_web);
        mapImage = (ImageView) view.findViewById(R.id.map_img);
        mapLayout = (LinearLayout) view.findViewById(R.id.map_layout);
        progressBarLayout = (FrameLayout) view.findViewById(R.id.progress_bar_layout);
        blurBackground = (ImageView) view.findViewById(R.id.blur_view_bg);

        // Wired before any data arrives, so it works while the request is still pending.
        // descriptionWeb.isShown is false whenever detailLayout or any ancestor is hidden, so it
        // tracks the panel's state.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(descriptionWeb.isShown()) {
                    arrowImage.setRotation(0);
                    detailLayout.setVisibility(View.GONE);
                    blurBackground.setVisibility(View.GONE);
                } else {
                    // Blurs the whole fragment view as it looks at the moment of the tap. Alpha 51
                    // out of 255 adds a 20% black tint.
                    Blurry.with(getContext())
                            .radius(20)
                            .sampling(8)
                            .color(Color.argb(51, 0, 0, 0))
                            .capture(getView())
                            .into(blurBackground);
                    arrowImage.setRotation(180);
                    detailLayout.setVisibility(View.VISIBLE);
                    blurBackground.setVisibility(View.VISIBLE);
                }
            }
        });

        // The ids go into the URL path exactly as they are.
        String apiToCall = String.format("https://api.backend.example/v1.0/tours/builders/%s/models/%s/community", builderId, modelId);
        DebugLog.logObject("GET COMMUNITY API");

        // GotourApp.community holds this tour's Community result (TourActivity clears it when a
        // tour opens, and a closed page's late answer does not fill it). When it is set, the
        // request is skipped.
        if(GotourApp.community == null) {
            // showCommunity hides the progress bar, and the cached path also calls it.
            progressBarLayout.setVisibility(View.VISIBLE);
            ApiClient.sendRequest(getContext(), apiToCall, this, new CommunityParser(builderId, modelId));
        } else {
            showCommunity(GotourApp.community);
        }

        // Analytics fire on every view creation, cached or not, labelled builderId/modelId.
        AnalyticsTracker.getInstance(getContext()).trackCommunity(builderId +"/"+modelId);
    }

    private void applyWebStyle(WebView webView) {
        // Default font size taken from the option detail text size dimension
        int defaultFontSize
                = (int) UiUtils.pxToDp((int)
                        getResources()
                        .getDimension(R.dimen.option_detail_text_size),
                getActivity());
        webView.getSettings().setDefaultFontSize(defaultFontSize);
        // Make the bg transparent
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private String stripNewlines(String str) {
        // Only line feeds are removed, so 'a\nb' becomes 'ab' with no space between. Carriage
        // returns stay, and a null string throws.
        str = str.replace("\n", "");

        return str;
    }

    private void bindCommunityData(final TourDetail detail) {
        // getTextContent is read without a check, so every TourDetail shown here needs text
        // content.
        String title = detail.getTextContent().getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title.toLowerCase());
        }

        applyWebStyle(addressWeb);
        applyWebStyle(descriptionWeb);

        bindDescription(detail);
        bindAddress(detail);

        // Without a banner, mapImage keeps its layout image and mapLayout gets no click listener.
        if(detail.getBanner() != null) {
            UiUtils.loadImage(mapImage, detail.getBanner().getImage().getMid());
            mapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The banner title is read from detail at tap time and passed to
                    // WebViewActivity.newIntent.
                    Intent i = WebViewActivity.newIntent(getActivity(), detail.getBanner().getTitle());
                    startActivity(i);
                }
            });
        }

    }

    private void bindAddress(TourDetail detail) {
        // The address text is the TourDetail's own title, not the title of its text content.
        String body = detail.getTitle();
        body = stripNewlines(body);
        StringBuilder stringBuilder = new StringBuilder();
        // As in bindDescription, the body goes inside a div with a class and through
        // UiUtils.wrapHtmlContent before loading.
        stringBuilder.append("<div class=\"community_address\">");
        stringBuilder.append(body);
        stringBuilder.append("</div>");
        String results = stringBuilder.toString();
        results = UiUtils.wrapHtmlContent(results);
        // Relative references in the wrapped HTML resolve against the app's assets folder.
        addressWeb.loadDataWithBaseURL(
                "file:///android_asset/",
                results,
                "text/html;charset=utf-8",
                "UTF-8",
                null
        );
    }

    private void bindDescription(TourDetail detail) {
        String body = detail.getTextContent().getHtml();
        body = stripNewlines(body);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<div class=\"community_desc\">");
        stringBuilder.append(body);
        stringBuilder.append("</div>");
        String results = stringBuilder.toString();
        results = UiUtils.wrapHtmlContent(results);
        descriptionWeb.loadDataWithBaseURL(
                "file:///android_asset/",
                results,
                "text/html;charset=utf-8",
                "UTF-8",
                null
        );
    }

    /**
     * Unlike AboutFragment.showAbout, this does not check whether the fragment is attached before
     * using getActivity().
     */
    public void showCommunity(TourDetail detail) {
        progressBarLayout.setVisibility(View.GONE);
        bindCommunityData(detail);
        // Looked up through the activity. Thumbnails are appended to whatever the layout already
        // holds.
        LinearLayout thumbsLayout = (LinearLayout) getActivity().findViewById(R.id.community_fragment_thumbs);
        ArrayList<ModelImage> about_img = detail.getImages();

        // With no images, the text and banner are still bound, but the main image and the
        // thumbnails stay as they were.
        if(about_img == null || about_img.size() == 0){
            return;
        }

        // The main image starts with the first image's thumb URL, while each thumbnail loads the
        // mid-size image.
        String url = about_img.get(0).getThumb();

        UiUtils.loadImage(mainImage, url);
        int imageCount = about_img.size();
        int thumbId = 1;

        for (ModelImage item : about_img) {
            final ImageView thumb = new ImageView(getActivity());
            // Ids start at 1, and after the increment thumbId is one past this id. With 2 images,
            // the second thumbnail sees 3 - 1 == 2 and gets a 20px right margin.
            thumb.setId(thumbId++);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBackgroundResource(R.drawable.gray_border);

            // The size and margins are raw pixels. Unlike AboutFragment, no padding is set, and
            // the image loads through UiUtils.loadImage.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    320,
                    320
            );

            params.setMargins(10, 10, 10, 10);

            if (thumbId - 1 == imageCount) {
                params.setMargins(10, 10, 20, 10);
            }

            thumb.setLayoutParams(params);
            // Copied into a final local so the click listener captures this item's URL.
            final String urlFinal = item.getThumb();
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.loadImage(mainImage, urlFinal);
                }
            });
            UiUtils.loadImage(thumb, item.getMid());
            thumbsLayout.addView(thumb, params);
        }
    }

    /**
     * The progress bar is hidden inside showCommunity, so a result of any other type leaves it
     * visible. A result that comes after the page was closed is dropped.
     */
    @Override
    public void onSuccess(Object obj) {
        if(obj instanceof TourDetail && isAdded()) {
            GotourApp.community = (TourDetail) obj;
            showCommunity((TourDetail) obj);
        }
    }

    @Override
    public void onError(String message) {
        // A page closed before its answer came has no fragment manager left to show the dialog.
        if (!isAdded()) {
            return;
        }
        // The cancel callback does nothing. Only confirm dismisses the dialog and pops the host's
        // stack.
        final ConfirmDialog dialog = ConfirmDialog.newInstance("Error", message, null);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Assumes the host is a FragmentStackActivity. The null check covers a fragment
                // that was detached before the tap.
                FragmentStackActivity activity = (FragmentStackActivity) getActivity();
                if(activity != null) {
                    dialog.dismiss();
                    activity.popBackStack();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(getFragmentManager(), "_alert");
    }
}
