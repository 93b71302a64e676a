/*
 * Shows a model's About page: a title that toggles a blurred overlay holding HTML text in a
 * WebView, plus a main image and a row of clickable thumbnails. onCreateView reads the builder and
 * model ids that newInstance put in the arguments. onViewCreated then either requests the about
 * endpoint with an AboutParser or reuses the Gallery in GotourApp.about. onSuccess caches and
 * shows the parsed Gallery, and onError shows a ConfirmDialog whose confirm pops the host
 * FragmentStackActivity's stack. showAbout binds the title and text first, then fills the main
 * image and the thumbnails.
 */
package com.obsavik.gotour.fragment;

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
import com.bumptech.glide.Glide;
import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.model.Gallery;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.AboutParser;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.UiUtils;

import java.util.List;

/**
 * Shows the About section of a model
 */
public class AboutFragment extends Fragment implements ApiCallback {

    private TextView titleView;
    private ImageView blurBackground;
    /**
     * Tapping a thumbnail reloads this view with that thumbnail's URL.
     */
    ImageView mainImage;
    private FrameLayout progressBarLayout;
    private String builderId;
    private String modelId;
    private ImageView arrowImage;

    /**
     * The keys builderDirectory and modelDirectory must match the ones read back in onCreateView.
     */
    public static AboutFragment newInstance(String builderId, String modelId) {
        AboutFragment fragment = new AboutFragment();

        Bundle bundle = new Bundle();
        bundle.putString("builderDirectory", builderId);
        bundle.putString("modelDirectory", modelId);

        fragment.setArguments(bundle);
        return fragment;
    }

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        Bundle bundle = getArguments();
        // Assumes the instance came from newInstance. Without arguments, getArguments is null and
        // this line throws.
        builderId = bundle.getString("builderDirectory");
        modelId = bundle.getString("modelDirectory");

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBarLayout = (FrameLayout) view.findViewById(R.id.progress_bar_layout);
        mainImage = (ImageView) view.findViewById(R.id.about_main_img);
        titleView = (TextView) view.findViewById(R.id.about_fragment_title);
        arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
        blurBackground = (ImageView) view.findViewById(R.id.blur_view_bg);

        // The ids go into the URL path exactly as they are.
        String apiToCall = String.format("https://api.backend.example/v1.0/tours/builders/%s/models/%s/about", builderId, modelId);
        DebugLog.logObject("GET ABOUT API");

        // GotourApp.about caches this tour's About result (TourActivity clears it when a tour
        // opens, and a closed page's late answer does not fill it). Once it is set, later
        // instances skip the request.
        if(GotourApp.about == null) {
            // The progress bar stays up until onSuccess or onError hides it. The cached path never
            // shows it.
            progressBarLayout.setVisibility(View.VISIBLE);
            ApiClient.sendRequest(getContext(), apiToCall, this, new AboutParser(builderId, modelId));
        } else {
            showAbout(GotourApp.about);
        }

        // Analytics fire on every view creation, cached or not, labelled builderId/modelId.
        AnalyticsTracker.getInstance(getContext()).trackAboutHome(builderId +"/"+modelId);
    }

    private void applyWebStyle(WebView webView) {
        // Default font size taken from the option detail text size dimension
        int defaultFontSize
                = (int) UiUtils.pxToDp((int)
                        webView
                        .getContext()
                        .getResources()
                        .getDimension(R.dimen.option_detail_text_size),
                webView.getContext());
        // The dimension is read in pixels and converted to dp through two int casts, because
        // setDefaultFontSize takes a whole number.
        webView.getSettings().setDefaultFontSize(defaultFontSize);
        // Make the bg transparent
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindAboutData(final Gallery about) {
        // getLeftContent is read without a check, so every Gallery shown here needs left content.
        // Right content is optional.
        String title = about.getLeftContent().getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title.toLowerCase());
        }

        if (getActivity() != null) {

            // Found through the activity rather than this fragment's view, so the first view with
            // that id in the activity layout is the one used.
            final WebView webView = (WebView) getActivity().findViewById(R.id.about_fragment_web);
            applyWebStyle(webView);
            StringBuilder stringBuilder = new StringBuilder();
            String leftBody = about.getLeftContent().getHtml();

            stringBuilder.append("<div class=\"community_desc\">");
            // HTML parsing treats the end tag </br> like <br>, so this adds a line break before
            // the left body.
            stringBuilder.append("</br>");
            stringBuilder.append(leftBody);
            if(about.getRightContent() != null) {
                String rightBody = about.getRightContent().getHtml();
                stringBuilder.append("</br></br>");
                // Each bullet gets a break in front of it so it starts a new line. For example, 'a
                // • b' becomes 'a </br>• b'.
                rightBody = rightBody.replace("•", "</br>•");
                stringBuilder.append(rightBody);
            }

            stringBuilder.append("</div>");
            stringBuilder.append("<div style=\"height:100px\"></div>");
            String results = stringBuilder.toString();
            results = UiUtils.wrapHtmlContent(results);
            // Relative references in the wrapped HTML resolve against the app's assets folder.
            webView.loadDataWithBaseURL(
                    "file:///android_asset/",
                    results,
                    "text/html;charset=utf-8",
                    "UTF-8",
                    null
            );


            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The WebView's visibility is the only toggle state. When it is shown, a tap
                    // hides it along with the blur. Otherwise the whole fragment view is blurred
                    // into blurBackground and both are shown.
                    if(webView.isShown()) {
                        arrowImage.setRotation(0);
                        webView.setVisibility(View.GONE);
                        blurBackground.setVisibility(View.GONE);
                    } else {
                        // Blurry blurs a copy of the view downscaled by the sampling of 8. Alpha
                        // 51 out of 255 adds a 20% black tint.
                        Blurry.with(getContext())
                                .radius(20)
                                .sampling(8)
                                .color(Color.argb(51, 0, 0, 0))
                                .capture(getView())
                                .into(blurBackground);
                        arrowImage.setRotation(180);
                        webView.setVisibility(View.VISIBLE);
                        blurBackground.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }

    public void showAbout(Gallery about) {

        bindAboutData(about);
        if (getActivity() != null) {
            // Also looked up through the activity. Thumbnails are appended to whatever the layout
            // already holds, so each call adds a full row.
            LinearLayout thumbsLayout = (LinearLayout) getActivity().findViewById(R.id.about_thumbs);
            List<ModelImage> about_img = about.getImages();

            // With no images, the text is still bound, but the main image and the thumbnails are
            // left unchanged.
            if(about_img == null || about_img.size() == 0){
                return;
            }

            // The main image starts with the first image's thumb URL, while each thumbnail below
            // loads the mid-size image.
            String url = about_img.get(0).getThumb();

            UiUtils.loadImage(mainImage, url);
            int imageCount = about_img.size();
            int thumbId = 1;

            for (ModelImage item : about_img) {
                final ImageView thumb = new ImageView(getActivity());
                // Ids run from 1 to the image count. After the increment, thumbId is one past this
                // thumbnail's id.
                thumb.setId(thumbId++);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setBackgroundResource(R.drawable.gray_border);
                int padding = 1;
                thumb.setPadding(padding, padding, padding, padding);

                // The size and margins are raw pixels, so they do not scale with screen density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        320,
                        320
                );

                params.setMargins(10, 10, 10, 10);

                // The last thumbnail gets a 20px right margin instead of 10, so the row ends with
                // extra spacing. For example, with 3 images, thumbId is 4 after the third id, and 4
                // - 1 == 3.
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

                // Binding Glide to the activity ties the load to the activity's lifecycle.
                Glide.with(getActivity())
                        .load(item.getMid())
                        .into(thumb);

                thumbsLayout.addView(thumb, params);
            }
        }
    }

    /**
     * The response is cached in GotourApp.about before it is displayed. A result of any other
     * type, or one that comes after the page was closed, only hides the progress bar.
     */
    @Override
    public void onSuccess(Object obj) {
        progressBarLayout.setVisibility(View.GONE);
        if(obj instanceof Gallery && isAdded()) {
            GotourApp.about = (Gallery) obj;
            showAbout((Gallery) obj);
        }

    }

    @Override
    public void onError(String message) {
        progressBarLayout.setVisibility(View.GONE);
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
