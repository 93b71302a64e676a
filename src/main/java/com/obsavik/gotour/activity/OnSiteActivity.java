/*
 * Runs the on-site part of a tour. It starts from a scanned content item and a tour model passed
 * in the launch intent, shows the model's scene menu, and then opens a video, a scene's room
 * options or a single option, depending on the item's content type. Every network request made
 * here reports back to this activity's onSuccess and onError, and onSuccess tells replies apart by
 * their Java type. Fragments are stacked by tag in a content container and a full-screen
 * container, and back presses, scans and drawer actions add or pop them. The fields qrCodeData,
 * sceneJson, scene and awaitingScene carry state from a request to its reply, and a code for a
 * different builder or model is handed back to the caller as a result.
 */
package com.obsavik.gotour.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.HighlightAdapter;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.fragment.ActivityResultFragment;
import com.obsavik.gotour.fragment.FullVideoFragment;
import com.obsavik.gotour.fragment.OptionDetailFragment;
import com.obsavik.gotour.fragment.SceneMenuFragment;
import com.obsavik.gotour.fragment.SceneOptionFragment;
import com.obsavik.gotour.fragment.SceneOptionImageFragment;
import com.obsavik.gotour.fragment.ThankYouDialogFragment;
import com.obsavik.gotour.fragment.WishlistFragment;
import com.obsavik.gotour.model.AppFeature;
import com.obsavik.gotour.model.ContentItem;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.FeatureParser;
import com.obsavik.gotour.parser.RatingParser;
import com.obsavik.gotour.pdf.BrochureCreator;
import com.obsavik.gotour.ui.ItemSelectionListener;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util.UrlParser;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.PdfUtils;
import com.obsavik.gotour.util2.PreferenceStore;
import com.obsavik.gotour.util2.UiUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements every listener that its fragments, the scanner host, the network client and the
 * brochure creator call, so one instance receives all of those callbacks.
 */
public class OnSiteActivity extends FragmentStackActivity implements View.OnClickListener, HighlightAdapter.OnHighlightClickListener, SceneOptionFragment.OnOptionsLoadedListener,
        SceneMenuFragment.OnSceneSelectedListener, OptionDetailFragment.OnOptionImageListener, ActivityResultFragment.ActivityResultListener,
        OptionSelectionListener, ItemSelectionListener, ResultCallback, ApiCallback, BrochureCreator.CompletionListener {

    /**
     * Shown by loadScene and hidden when a scene menu, room list, option or video is displayed;
     * snackbar messages are anchored to it.
     */
    private FrameLayout progressBarLayout;

    private NavigationView navView;
    private DrawerLayout drawerLayout;
    private LinearLayout scanLayout;
    private LinearLayout pdfLayout;
    private LinearLayout exitLayout;

    private TextView titleTv;
    private TextView onsiteTitleTv;
    private ImageView rightSlideMenuImg;
    private ImageView wishListMenuImg;
    private TextView changeRoomTv;

    /**
     * Item from the last handled scan. Its title and subtitle serve as the builder and model
     * directories in the request URLs and fragment arguments built here.
     */
    private ContentItem qrCodeData;
    /**
     * Model from the launch intent, replaced when a Tour2 reply arrives, and passed whole to the
     * wish list, the exit dialog and the brochure.
     */
    private Tour2 mainModel;
    /**
     * Option groups appended by parseScene across scene replies. Nothing here clears the list, so
     * findOptionById searches every group gathered so far.
     */
    private List<Tour> optionGroups = new ArrayList<>();
    /**
     * Last scene reply kept for showRoomSelection, which reads results.scene.displayName from it;
     * it must be set before a room toggle rebuilds the options.
     */
    private JsonObject sceneJson;
    /**
     * Scene picked from the menu, used to restore the title bar when the room list is shown again.
     */
    private Scene scene;
    /**
     * Cached highlights. While this is null or empty, onOptionsLoaded requests them again.
     */
    private List<Highlight> highlights;
    /**
     * Latest ratings from a ProductRatings reply, passed on to the option panel.
     */
    private ProductRatings ratings;

    /**
     * True from a menu pick until the next scene reply is handled, so that reply shows the room
     * list even for an option code.
     */
    private boolean awaitingScene = false;

    /**
     * Adds the wish list to the full-screen container only when no fragment with its tag exists,
     * so repeated taps don't stack copies.
     */
    private void showWishList() {
        WishlistFragment fragment = (WishlistFragment) getSupportFragmentManager().findFragmentByTag("WISH LIST");
        if (fragment == null) {
            fragment = WishlistFragment.newInstance(mainModel, qrCodeData.getTitle(), qrCodeData.getSubtitle());
            addFragmentWithAnimation(fragment, R.id.onsite_full_layout, "WISH LIST", true);
        }
    }

    /**
     * Acts only on the end-side drawer and only when it is open.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    /**
     * Offers a rescan when a scanned link is not a GoTour page. SCAN dismisses the dialog and
     * opens the scanner; Cancel only dismisses it.
     */
    private void showInvalidCodeDialog() {
        final ConfirmDialog confirmDialog = ConfirmDialog.newInstance(null, "No GoTour information found. Please scan a different code.", "Cancel");
        confirmDialog.setPositiveText("SCAN");
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                confirmDialog.dismiss();
                showScanner();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), confirmDialog.getTag());
    }

    /**
     * Requests the model's builder highlights with the scanned title and subtitle as path
     * segments. The parsed reply arrives in onSuccess, and a failure goes to onError, which closes
     * this screen.
     */
    private void fetchHighlights() {
        ApiClient.sendRequest(this, String.format("https://tours-api.example/v1.0/tours/builders/%s/models/%s/builder-highlights", qrCodeData.getTitle(), qrCodeData.getSubtitle()), this, new FeatureParser());
    }

    /**
     * Hands a classic code to TourActivity with the builder and model directories, then finishes,
     * so back does not return here.
     */
    private void openTour() {
        Intent intent = new Intent(this, TourActivity.class);
        Bundle params = new Bundle();
        params.putString("builderDirectory", qrCodeData.getTitle());
        params.putString("modelDirectory", qrCodeData.getSubtitle());
        intent.putExtras(params);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the launch intent. Its keys must match what readIntentExtras reads, and both values
     * travel as Serializable extras.
     */
    public static Intent createIntent(Context context, ContentItem qrCodeData, Tour2 modelData) {
        Intent intent = new Intent(context, OnSiteActivity.class);
        Bundle params = new Bundle();
        params.putSerializable("_main_model", modelData);
        params.putSerializable("qrCodeData", qrCodeData);
        intent.putExtras(params);
        return intent;
    }

    /**
     * Handles a parsed scan. A null item is ignored. Otherwise the top fragment is popped first.
     * An invalid page gets the rescan dialog and a classic item opens the classic tour. Any other
     * item clears the video and option overlays, then either returns a new site or repeats the
     * content-type dispatch that onSuccess performs for the launch item.
     */
    private void handleQrCode(ContentItem contentItem) {
        if (contentItem != null) {
            popBackStack();
            if (UrlParser.classifyPage(contentItem.getImageUrl()) == UrlParser.PageType.INVALID) {
                showInvalidCodeDialog();
            } else if (contentItem.isClassic()) {
                openTour();
            } else {
                resetTitleStyle();
                // These three tags are the overlays a scanned item can replace; the scene menu
                // beneath them stays.
                removeFragmentByTag("full_screen_video_fragment");
                removeFragmentByTag("onsite_option");
                removeFragmentByTag("option_fragment");
                // Builder and model are compared by title and subtitle; a mismatch in either one
                // means another site.
                if (!qrCodeData.getTitle().equals(contentItem.getTitle()) || !qrCodeData.getSubtitle().equals(contentItem.getSubtitle())) {
                    returnNewSite(contentItem);
                } else {
                    qrCodeData = contentItem;
                    if (qrCodeData.getContentType() == ContentItem.ContentType.VIDEO) {
                        // Drops the first character of the thumbnail URL, so for a seven-character
                        // value the video URL is its last six characters.
                        final String videoUrl = qrCodeData.getThumbnailUrl().substring(1, qrCodeData.getThumbnailUrl().length());
                        showVideo(videoUrl);
                    } else if (qrCodeData.getContentType() == ContentItem.ContentType.SCENE || qrCodeData.getContentType() == ContentItem.ContentType.OPTION) {
                        // For scene and option codes the scene id is carried in the video URL
                        // field, and it must parse as an int in loadScene.
                        loadScene(qrCodeData.getVideoUrl());
                    } else {
                        progressBarLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Adds the scene menu to the content container with this activity as listener, so a pick comes
     * back as onSceneSelected.
     */
    private void showSceneMenu(List<Scene> tourScenes) {
        progressBarLayout.setVisibility(View.GONE);
        SceneMenuFragment fragment = SceneMenuFragment.newInstance(qrCodeData.getTitle(), qrCodeData.getSubtitle(), tourScenes);
        fragment.setListener(this);
        addFragment(fragment, R.id.onsite_content_layout, "scene_menu_fragment", true);
    }

    /**
     * Finishes with RESULT_OK, returning the launch extras plus the operation marker and the new
     * item under qrCodeData; the caller then deals with the other site.
     */
    private void returnNewSite(ContentItem contentItem) {
        Intent intent = new Intent();
        Bundle bundle = getIntent().getExtras();
        bundle.putString("_result_operation", "_launch_new_site");
        bundle.putSerializable("qrCodeData", contentItem);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces any open option detail with a new one in the full-screen container, with this
     * activity receiving its wishlist callbacks.
     */
    private void showOptionFragment(SceneOption sceneOption, String optionName) {
        progressBarLayout.setVisibility(View.GONE);
        removeFragmentByTag("option_fragment");
        OptionDetailFragment sceneOptionFragment = OptionDetailFragment.newInstance(sceneOption, optionName, qrCodeData.getTitle(), qrCodeData.getSubtitle());
        sceneOptionFragment.setWishlistListener(this);
        addFragmentWithAnimation(sceneOptionFragment, R.id.onsite_full_layout, "option_fragment", true);
    }

    /**
     * Hides the progress overlay and stacks a full-screen video fragment for the current builder
     * and model.
     */
    private void showVideo(String videoUrl) {
        progressBarLayout.setVisibility(View.GONE);
        FullVideoFragment fragment = FullVideoFragment.newInstance(qrCodeData.getTitle(), qrCodeData.getSubtitle(), videoUrl, null);
        addFragmentWithAnimation(fragment, R.id.onsite_full_layout, "full_screen_video_fragment", true);
    }

    /**
     * Shows the scene name in lower case, in the accent colour on the scene background, and
     * reveals the room toggle with the CHANGE ROOM label.
     */
    private void setSceneTitle(String title) {
        onsiteTitleTv.setText(title.toLowerCase());
        int textColor = ContextCompat.getColor(this, R.color.colorAccent);
        onsiteTitleTv.setTextColor(textColor);
        showChangeRoomButton();
        int bgColor = ContextCompat.getColor(this, R.color.scene_title_bg);
        onsiteTitleTv.setBackgroundColor(bgColor);
    }

    /**
     * Linear search over every group's items that skips anything not a SceneOption. It returns the
     * first id match in list order, or null when no groups are loaded or nothing matches.
     */
    private SceneOption findOptionById(int optionId) {
        if (optionGroups == null || optionGroups.isEmpty()) {
            return null;
        }
        for (Tour group : optionGroups) {
            List<TourItem> items = group.getItems();
            if (items != null) {
                for (TourItem item : items) {
                    if (item instanceof SceneOption) {
                        SceneOption option = (SceneOption) item;
                        if (option.getId() == optionId) {
                            return option;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows the progress overlay and requests the scene's options without a parser; onSuccess's
     * last branch expects such replies as a Gson JsonObject. A non-decimal id makes parseInt throw
     * before any request is sent.
     */
    private void loadScene(String optionSceneId) {
        progressBarLayout.setVisibility(View.VISIBLE);
        ApiClient.sendRequest(this, ApiUrls.buildSceneOptionsUrl(qrCodeData.getTitle(), qrCodeData.getSubtitle(), Integer.parseInt(optionSceneId)), this, null);
    }

    /**
     * Runs from onCreate after the views are bound, since it writes the model name into titleTv.
     * It reads both extras without null checks, starts the highlights request, then feeds the
     * model to onSuccess as if it were a reply, which shows the scene menu and routes the launch
     * item.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        qrCodeData = (ContentItem) bundle.getSerializable("qrCodeData");
        mainModel = (Tour2) bundle.getSerializable("_main_model");
        titleTv.setText(mainModel.getModelInfo().getModelName());
        fetchHighlights();
        onSuccess(mainModel);
    }

    /**
     * Every click target goes to onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        rightSlideMenuImg.setOnClickListener(this);
        wishListMenuImg.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        pdfLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        changeRoomTv.setOnClickListener(this);
    }

    /**
     * Pushes cached highlights and ratings into the room options, but only while that fragment is
     * on screen.
     */
    private void refreshRoomOption() {
        SceneOptionFragment optionFragment = (SceneOptionFragment) getSupportFragmentManager().findFragmentByTag("onsite_option");
        if (optionFragment != null && optionFragment.isVisible()) {
            optionFragment.setFeatures(highlights, this);
            optionFragment.showOptionPanel(ratings);
        }
    }

    private void showChangeRoomButton() {
        changeRoomTv.setVisibility(View.VISIBLE);
        // This exact text is the state that toggleRoomSelection compares against.
        changeRoomTv.setText("CHANGE ROOM");
    }

    /**
     * Puts the title bar back to the room-picking look; setSceneTitle overrides it once a scene is
     * known.
     */
    private void resetTitleStyle() {
        onsiteTitleTv.setText("Select a room");
        onsiteTitleTv.setTextColor(Color.BLACK);
        int fillColor = ContextCompat.getColor(this, R.color.rooms_bg);
        onsiteTitleTv.setBackgroundColor(fillColor);
    }

    /**
     * Rebuilds the room options from sceneJson: it removes the old fragment, titles the bar from
     * results.scene.displayName, then adds a fresh fragment with this activity as scene and option
     * listener. A missing key on that path throws a NullPointerException.
     */
    private void showRoomSelection() {
        progressBarLayout.setVisibility(View.GONE);
        removeFragmentByTag("onsite_option");
        String sceneName = sceneJson.get("results").getAsJsonObject().get("scene").getAsJsonObject().get("displayName").getAsString();
        setSceneTitle(sceneName);
        SceneOptionFragment sceneOptionFragment = SceneOptionFragment.newInstance(qrCodeData.getTitle(), qrCodeData.getSubtitle(), sceneJson);
        sceneOptionFragment.setSceneListener(this);
        sceneOptionFragment.setOptionListener(this);
        addFragment(sceneOptionFragment, R.id.onsite_content_layout, "onsite_option", true);
    }

    /**
     * Refreshes the wish list only if it is attached, keeping it in step with option selections.
     */
    private void refreshWishList() {
        WishlistFragment wishlistFragment = (WishlistFragment) getSupportFragmentManager().findFragmentByTag("WISH LIST");
        if (wishlistFragment != null && wishlistFragment.isAdded()) {
            wishlistFragment.refresh();
        }
    }

    /**
     * Creates the brochure at once when storage writing is granted; otherwise it asks for the
     * permission with request code 1001, which onRequestPermissionsResult checks.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            generatePdf();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Packs the current model under TAG_PDF_DATA_MAIN and starts the brochure, with this activity
     * as the completion listener.
     */
    private void generatePdf() {
        Map data = new HashMap<>();
        data.put("TAG_PDF_DATA_MAIN", mainModel);
        BrochureCreator pdfCreator = new BrochureCreator(this, data, this);
        // The creator reports back through onComplete with the PDF's path; a missing viewer is
        // reported over the progress layout.
        pdfCreator.create(false);
    }

    /**
     * Stacks the scanner host fragment; its scan result comes back through onResult(int, int,
     * Intent).
     */
    private void showScanner() {
        ActivityResultFragment fragment = ActivityResultFragment.newInstance();
        addFragmentWithAnimation(fragment, R.id.onsite_full_layout, "qr_fragment", true);
    }

    /**
     * Two-state toggle keyed on the button label. From CHANGE ROOM it switches to HIDE ROOMS and
     * pops the top fragment. From HIDE ROOMS it restores the label and rebuilds the room options
     * from the last sceneJson.
     */
    private void toggleRoomSelection() {
        if (changeRoomTv.getText().equals("CHANGE ROOM")) {
            changeRoomTv.setText("HIDE ROOMS");
            resetTitleStyle();
            popBackStack();
        } else {
            changeRoomTv.setText("CHANGE ROOM");
            resetTitleStyle();
            // scene stays null when the scene came from a scanned code rather than the menu;
            // showRoomSelection sets the title from the JSON in either case.
            if (scene != null) {
                setSceneTitle(scene.getDisplayName());
            }
            showRoomSelection();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent) {
        // ZXing returns null for a request it did not start and null contents for a cancelled
        // scan; both are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            String qrCode = result.getContents();
            ContentItem contentItem = UrlParser.parseUrl(qrCode);
            handleQrCode(contentItem);
        }
    }

    /**
     * A menu pick marks the next scene reply as a room request and keeps the scene for later title
     * restores.
     */
    @Override
    public void onSceneSelected(Scene tourScene) {
        awaitingScene = true;
        scene = tourScene;
        loadScene(String.valueOf(tourScene.getId()));
    }

    /**
     * A direct option pick clears the flag, so a later scene reply follows the scanned item's
     * content type again.
     */
    @Override
    public void onOptionSelected(SceneOption sceneOption, String title) {
        awaitingScene = false;
        showOptionFragment(sceneOption, title);
    }

    /**
     * Media type 2 plays the model video matched to the stored average bandwidth, type 3 opens the
     * thumbnail image, and other types show nothing. Every type is still reported to analytics,
     * with title/subtitle as the location.
     */
    @Override
    public void onResult(Advertisement advertisement, String target) {
        if (2 == advertisement.getMediaType()) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
            int bandWidth = preferenceStore.getInt("avg_band_width");
            String videoUrl = PdfUtils.getVideoUrlForBandwidth(advertisement.getModelVideos(), bandWidth);
            showVideo(videoUrl);
        } else if (3 == advertisement.getMediaType()) {
            String imagePath = advertisement.getImage().getThumb();
            SceneOptionImageFragment fragment = SceneOptionImageFragment.newInstance(imagePath);
            // This image goes into the tour body container, not the full-screen container that
            // onImageClicked uses.
            addFragmentWithAnimation(fragment, R.id.tour_body_layout, "full_image", true);
        }
        String location = qrCodeData.getTitle() + "/" + qrCodeData.getSubtitle();
        AnalyticsTracker.getInstance(this).trackAd(advertisement, location, target);
    }

    @Override
    public void onHighlightClick(Highlight highlight) {
        // A null highlight is ignored; otherwise the video matching the stored average bandwidth
        // is played full screen.
        if (highlight != null) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
            int bandWidth = preferenceStore.getInt("avg_band_width");
            String videoUrl = PdfUtils.findVideoForBandwidth(highlight.getModelVideos(), bandWidth).getVideoUrl();
            showVideo(videoUrl);
        }
    }

    /**
     * Turns a scene reply into option groups, one per optionGroups entry, each tagged with the
     * scene's id and name plus the builder and model, and appends them. Missing results, scene or
     * optionGroups keys leave the list unchanged. The review URLs are updated whenever the scene
     * object is present.
     */
    public void parseScene(JsonObject scene) {
        if (scene.has("results")) {
            JsonObject results = scene.get("results").getAsJsonObject();
            if (results.has("scene")) {
                JsonObject sceneData = results.get("scene").getAsJsonObject();
                Scene sceneItem = new Scene(sceneData);
                ApiUrls.updateReviewUrls(sceneItem.getImage(), qrCodeData.getTitle(), qrCodeData.getSubtitle());
                if (sceneData.has("optionGroups")) {
                    for (JsonElement optionGroup : sceneData.get("optionGroups").getAsJsonArray()) {
                        JsonObject groupData = optionGroup.getAsJsonObject();
                        Tour group = new Tour(groupData, sceneItem.getId(), sceneItem.getDisplayName(), qrCodeData.getTitle(), qrCodeData.getSubtitle());
                        optionGroups.add(group);
                    }
                }
            }
        }
    }

    /**
     * Single entry point for every reply, dispatched on runtime type. A Tour2, ProductRatings,
     * List or org.json JSONObject is caught first; anything else is cast to a Gson JsonObject, so
     * a reply of any other type throws ClassCastException.
     */
    @Override
    public void onSuccess(Object response) {
        if (response instanceof Tour2) {
            mainModel = (Tour2) response;
            // The scene menu is added first. A video code then adds its video 500 ms later, while
            // scene and option codes start the scene request at once.
            showSceneMenu(mainModel.getScenes());
            if (qrCodeData.getContentType() == ContentItem.ContentType.VIDEO) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final String videoUrl = qrCodeData.getThumbnailUrl().substring(1, qrCodeData.getThumbnailUrl().length());
                        showVideo(videoUrl);
                    }
                }, 500);
            } else if (qrCodeData.getContentType() == ContentItem.ContentType.SCENE || qrCodeData.getContentType() == ContentItem.ContentType.OPTION) {
                loadScene(qrCodeData.getVideoUrl());
            }
            Map<String, AppFeature> featureMap = mainModel.getAppFeatures();
            // Login starts only when the feature map has an enabled feedback entry.
            if (featureMap.containsKey("feedback") && featureMap.get("feedback").isEnabled()) {
                ApiClient.loginUser(this, this);
            }
        } else if (response instanceof ProductRatings) {
            ratings = (ProductRatings) response;
            // The panel is filled whenever the fragment exists, visible or not, unlike
            // refreshRoomOption.
            SceneOptionFragment optionFragment = (SceneOptionFragment) getSupportFragmentManager().findFragmentByTag("onsite_option");
            if (optionFragment != null) {
                optionFragment.showOptionPanel(ratings);
            }
        } else if (response instanceof List) {
            // Unchecked cast: any List reply is taken as the highlights and only cached here.
            highlights = (List<Highlight>) response;
        } else if (response instanceof JSONObject) {
            // Ratings are requested only when a public review id is known for this builder.
            String path = ApiUrls.findPublicReviewId(qrCodeData.getTitle());
            if (path != null) {
                String url = String.format("https://reviews-api.example/v1.0/reviews/%s/overview", path);
                ApiClient.sendRequest(this, url, this, new RatingParser(), true);
            }
        } else {
            // Scene JSON: an option code opens that option directly unless a room was just picked
            JsonObject sceneJson = (JsonObject) response;
            if (qrCodeData.getContentType() != ContentItem.ContentType.OPTION || awaitingScene) {
                this.sceneJson = sceneJson;
                showRoomSelection();
            } else {
                parseScene(sceneJson);
                // The option code carries its option id in the link URL. A non-numeric value
                // throws NumberFormatException here. If no parsed option has that id, nothing is
                // shown and the progress overlay is taken down.
                SceneOption targetOption = findOptionById(Integer.parseInt(qrCodeData.getLinkUrl()));
                if (targetOption != null) {
                    showOptionFragment(targetOption, targetOption.getInternalName());
                } else {
                    progressBarLayout.setVisibility(View.GONE);
                }
            }
            // Runs after every scene response, so only the first scene response after a room pick
            // sees awaitingScene as true. That response is the one that shows room selection
            // instead of jumping straight to an option.
            awaitingScene = false;
        }
    }

    /**
     * Any failed request shows its message and closes the screen, including the highlights and
     * ratings requests.
     */
    @Override
    public void onError(String error) {
        UiUtils.showToast(this, error);
        finish();
    }

    /**
     * Full-size image from an option detail, stacked in the full-screen container.
     */
    @Override
    public void onImageClicked(String url) {
        SceneOptionImageFragment fragment = SceneOptionImageFragment.newInstance(url);
        addFragmentWithAnimation(fragment, R.id.onsite_full_layout, "full_image", true);
    }

    /**
     * Unselects the option in the room list if that fragment exists, then refreshes the wish list
     * in either case.
     */
    @Override
    public void onWishlistItemRemoved(int productId) {
        SceneOptionFragment optionFragment = (SceneOptionFragment) getSupportFragmentManager().findFragmentByTag("onsite_option");
        if (optionFragment != null) {
            optionFragment.unselectOption(productId);
        }
        refreshWishList();
    }

    /**
     * Passes the finished brochure's path to the PDF opener.
     */
    @Override
    public void onComplete(String path) {
        UiUtils.openPdf(this, progressBarLayout, path);
    }

    /**
     * Mirrors onWishlistItemRemoved: marks the option selected, then refreshes the wish list.
     */
    @Override
    public void onWishlistItemAdded(int productId) {
        SceneOptionFragment optionFragment = (SceneOptionFragment) getSupportFragmentManager().findFragmentByTag("onsite_option");
        if (optionFragment != null) {
            optionFragment.selectOption(productId);
        }
        refreshWishList();
    }

    /**
     * Called once the room options have loaded. Cached non-empty highlights are pushed in now;
     * otherwise they are requested again, and that reply only fills the cache.
     */
    @Override
    public void onOptionsLoaded() {
        if (highlights != null && !highlights.isEmpty()) {
            refreshRoomOption();
        } else {
            fetchHighlights();
        }
    }

    /**
     * Back closes the drawer first, and turns the room list into the toggle action. Otherwise it
     * pops one fragment and stops if any remain; when nothing was popped or the stack is now
     * empty, the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            closeDrawer();
        } else if ("onsite_option".equals(getTopFragmentTag())) {
            toggleRoomSelection();
        } else if (popBackStack() && !isStackEmpty()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.change_room_tv:
                toggleRoomSelection();
                break;
            case R.id.right_slide_menu_img:
                if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                    closeDrawer();
                } else {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
                break;
            case R.id.wish_list_menu_img:
                showWishList();
                break;
            case R.id.scan_layout:
                closeDrawer();
                showScanner();
                break;
            case R.id.exit_layout:
                closeDrawer();
                // The exit dialog gets the builder, the model directory and the full model; the
                // activity itself is not finished here.
                ThankYouDialogFragment dialogFragment = ThankYouDialogFragment.newInstance(qrCodeData.getTitle(), qrCodeData.getSubtitle(), mainModel);
                dialogFragment.show(getSupportFragmentManager(), "_exit_onsite");
                break;
            case R.id.pdf_layout:
                closeDrawer();
                checkStoragePermission();
                break;
        }
    }

    /**
     * Views must be looked up before readIntentExtras, which writes titleTv and, through
     * onSuccess, shows or hides the progress overlay. The drawer entries are found inside the
     * navigation view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onsite);
        titleTv = (TextView) findViewById(R.id.title_tv);
        onsiteTitleTv = (TextView) findViewById(R.id.onsite_title_tv);
        progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        rightSlideMenuImg = (ImageView) findViewById(R.id.right_slide_menu_img);
        wishListMenuImg = (ImageView) findViewById(R.id.wish_list_menu_img);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.nav_view);
        changeRoomTv = (TextView) findViewById(R.id.change_room_tv);
        scanLayout = (LinearLayout) navView.findViewById(R.id.scan_layout);
        pdfLayout = (LinearLayout) navView.findViewById(R.id.pdf_layout);
        exitLayout = (LinearLayout) navView.findViewById(R.id.exit_layout);
        readIntentExtras();
        bindClickListeners();
        // The wish list's brochure reads these shared fields; an earlier tour's About and
        // Community are not this model's, so the brochure requests its own.
        GotourApp.about = null;
        GotourApp.community = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1001 matches checkStoragePermission. An empty grant array, as when the request is
        // interrupted, counts as a denial.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePdf();
            } else {
                UiUtils.showSnackbar(progressBarLayout, "Storage permission denied. Cannot generate PDF Brochure.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
