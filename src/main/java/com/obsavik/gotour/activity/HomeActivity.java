/*
 * Runs the home screen, which has four entry points: search, QR scan, the map and an info dialog.
 * A scan goes from the camera permission check to ActivityResultFragment and then to onResult,
 * which turns the scanned text into a ContentItem kept in qrData. handleQrData then picks what to
 * do from the item's tour mode and content type: play a video, request option data, open
 * TourActivity, or fetch onsite model info. Every network reply comes back through onSuccess or
 * onError, and both read the shared qrData and the bandwidth sampler. On each resume the community
 * list is fetched again if GotourApp.entries is empty, and the measured download speed is saved to
 * preferences.
 */
package com.obsavik.gotour.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.fragment.ActivityResultFragment;
import com.obsavik.gotour.fragment.FullVideoFragment;
import com.obsavik.gotour.fragment.InfoDialogFragment;
import com.obsavik.gotour.fragment.OnsitePopupFragment;
import com.obsavik.gotour.fragment.OptionDetailFragment;
import com.obsavik.gotour.fragment.SceneOptionImageFragment;
import com.obsavik.gotour.fragment.SearchFragment;
import com.obsavik.gotour.model.ContentItem;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.BuilderParser;
import com.obsavik.gotour.parser.MainResponseParser;
import com.obsavik.gotour.util.FeaturesController;
import com.obsavik.gotour.util.UrlParser;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.PreferenceStore;
import com.obsavik.gotour.util2.TourModes;
import com.obsavik.gotour.util2.UiUtils;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class HomeActivity extends FragmentStackActivity implements ActivityResultFragment.ActivityResultListener,
        ApiCallback, OptionDetailFragment.OnOptionImageListener {

    private final static String TAG = HomeActivity.class.getSimpleName();

    /**
     * Made visible before each request and hidden again in onSuccess and onError.
     */
    FrameLayout progressLayout;

    /**
     * The item most recently scanned or returned by another activity. onSuccess reads it to build
     * the onsite popup or the option detail, so it must be set before the matching request is
     * sent.
     */
    private ContentItem qrData;

    /**
     * Maps the item's general-purpose fields onto TourActivity extras. Title is the builder
     * directory, subtitle the model directory, videoUrl the scene id and linkUrl the option id.
     */
    private void launchTour(ContentItem tourData) {
        Intent intent = new Intent(this, TourActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("builderDirectory", tourData.getTitle());
        bundle.putString("modelDirectory", tourData.getSubtitle());
        bundle.putString("sceneID", tourData.getVideoUrl());
        bundle.putString("optionID", tourData.getLinkUrl());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showOnsiteFragment(ContentItem contentItem, Tour2 tour) {
        OnsitePopupFragment popup = OnsitePopupFragment.newInstance(contentItem, tour);
        popup.show(this.getSupportFragmentManager(), popup.getTag());
    }

    /**
     * The reply is parsed by MainResponseParser. onSuccess shows the onsite popup only while
     * qrData is an onsite item.
     */
    private void fetchModelInfo(String builderDir, String modelDir) {
        progressLayout.setVisibility(View.VISIBLE);
        String url = ApiUrls.buildMainModelUrl(builderDir, modelDir);
        DebugLog.logObject("FETCH MAIN MODEL INFO - ONSITE");
        ApiClient.sendRequest(this, url, this,
                new MainResponseParser(builderDir, modelDir));
    }

    /**
     * A null item is ignored. The classic and onsite checks are separate ifs, so an item that
     * reports both runs both branches.
     */
    private void handleQrData(ContentItem data) {
        if (data != null) {
            qrData = data;
            DebugLog.logObject("QR URL  " + data.getImageUrl());
            DebugLog.logObject("QR TYPE  " + qrData.getTourMode());


            if (qrData.isClassic()) {
                if (qrData.getContentType() == ContentItem.ContentType.VIDEO) {
                    // Drops the first character of the thumbnail URL, so "/clip.mp4" becomes
                    // "clip.mp4". The value therefore needs at least one character.
                    String url = qrData.getThumbnailUrl().substring(1, qrData.getThumbnailUrl().length());
                    FullVideoFragment videoFragment = FullVideoFragment.newInstance(qrData.getTitle(),
                            qrData.getSubtitle(), url, null);
                    addFragmentWithAnimation(videoFragment, R.id.home_layout, "full_screen_video_fragment", true);
                } else if (qrData.getContentType() == ContentItem.ContentType.OPTION) {
                    progressLayout.setVisibility(View.VISIBLE);
                    // videoUrl holds the scene number here and is parsed as an int, so non-numeric
                    // text throws NumberFormatException. The request has no parser, and onSuccess
                    // handles the reply in its JsonObject branch.
                    String url = ApiUrls.buildSceneOptionsUrl(qrData.getTitle(), qrData.getSubtitle(), Integer.parseInt(qrData.getVideoUrl()));
                    ApiClient.sendRequest(this, url, this, null);
                } else if (qrData.getContentType() == ContentItem.ContentType.TOUR || qrData.getContentType() == ContentItem.ContentType.SCENE) {
                    // TOUR and SCENE both go through launchTour. Any other content type does
                    // nothing in this branch.
                    launchTour(qrData);
                }
            }

            // For onsite items only the model info is requested here. The popup opens later, when
            // the reply reaches onSuccess.
            if (qrData.isOnsite()) {
                fetchModelInfo(qrData.getTitle(), qrData.getSubtitle());
            }
        }
    }

    /**
     * Any existing search fragment is removed first, so a repeated tap replaces it instead of
     * adding a second one under the same tag.
     */
    private void launchSearchFragment(String searchHint) {
        DebugLog.logMessage(TAG, "launchSearchFragment");
        removeSearchFragment();
        SearchFragment searchFragment = SearchFragment.newInstance(searchHint);
        addFragmentWithAnimation(searchFragment, R.id.home_layout, "_search_fragment", true);
    }

    /**
     * Returns true only when a fragment with the search tag was found and a removal with slide
     * animations was committed.
     */
    private boolean removeSearchFragment() {
        DebugLog.logMessage(TAG, "removeSearchFragment");
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag("_search_fragment");
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.anim_up, R.anim.anim_down);
            ft.remove(fragment).commit();
            return true;
        }
        return false;
    }

    /**
     * Does nothing once GotourApp.entries has content, so resumes after the list is loaded send no
     * request. Sampling started here is stopped in the last branch of onSuccess or in onError.
     */
    private void fetchCommunities() {
        if (GotourApp.entries.isEmpty()) {
            progressLayout.setVisibility(View.VISIBLE);
            DeviceBandwidthSampler.getInstance().startSampling();
            DebugLog.logObject("FETCH COMMUNITIES");
            ApiClient.sendRequest(this, "https://api.walkthrough.example/v1.0/main/builders/communities/models", this,
                    new BuilderParser());
        }
    }

    private void launchQrFragment() {
        // Any earlier scanner fragment is removed before a new one is added, so a rescan from the
        // dialog starts fresh.
        ActivityResultFragment qrFragment = (ActivityResultFragment) getSupportFragmentManager().findFragmentByTag("qr_fragment");
        if (qrFragment != null) {
            removeFragment(qrFragment);
        }
        addFragment(ActivityResultFragment.newInstance(), R.id.home_layout, "qr_fragment", true);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent result) {
        // parseActivityResult returns null for results that are not from the scanner; those go to
        // the default handling below. Null contents means the scan ended without a code, and
        // nothing happens.
        IntentResult qrResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);
        if (qrResult != null) {
            if (qrResult.getContents() != null) {
                String data = qrResult.getContents();
                // UrlParser returns null when the text holds no usable item. In that case a dialog
                // offers another scan.
                qrData = UrlParser.parseUrl(data);
                if (qrData != null) {
                    handleQrData(qrData);
                } else {
                    final ConfirmDialog dialog = ConfirmDialog.newInstance(null,
                            "No GoTour information found. Please scan a different code.", "Cancel");
                    // The positive button reopens the scanner through launchQrFragment. Cancel
                    // only closes the dialog.
                    dialog.setPositiveText("SCAN");
                    dialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                            launchQrFragment();
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(HomeActivity.this.getSupportFragmentManager(), dialog.getTag());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    /**
     * The response type selects the path: Tour2 is onsite model info, JsonObject is option JSON,
     * anything else is the community list.
     */
    @Override
    public void onSuccess(Object response) {
        progressLayout.setVisibility(View.GONE);
        if (response instanceof Tour2) {
            // Model info is used only while the current item is onsite. Otherwise the reply is
            // dropped.
            if (qrData != null && qrData.getTourMode() == TourModes.TourMode.ONSITE) {
                Tour2 tour = (Tour2) response;
                showOnsiteFragment(qrData, tour);
            }
        } else if (response instanceof JsonObject) {
            progressLayout.setVisibility(View.INVISIBLE);
            JsonObject optionsJson = (JsonObject) response;
            // The controller loads the option groups from the JSON. The option is then looked up
            // by linkUrl, read as an int option id.
            FeaturesController featuresController = new FeaturesController(this, qrData.getTitle(), qrData.getSubtitle());
            featuresController.loadGroups(optionsJson);
            SceneOption option = featuresController.findOption(Integer.parseInt(qrData.getLinkUrl()));
            // A scanned option id that the scene no longer lists shows nothing.
            if (option != null) {
                OptionDetailFragment detailFragment = OptionDetailFragment.newInstance(option,
                        option.getInternalName(), qrData.getTitle(), qrData.getSubtitle());
                addFragmentWithAnimation(detailFragment, R.id.home_layout, "option_fragment", true);
            }
        } else {
            // Reached by the community list reply. The speed measured since sampling began is read
            // before sampling stops and is truncated to whole kbit/s before it is stored under
            // "avg_band_width".
            int bandwidth = (int) ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
            PreferenceStore.getInstance(this).putInt("avg_band_width", bandwidth);
            DeviceBandwidthSampler.getInstance().stopSampling();
        }
    }

    @Override
    public void onError(String message) {
        progressLayout.setVisibility(View.GONE);
        // Sampling runs only for the community request, so its failure ends the measurement begun
        // in fetchCommunities.
        if (DeviceBandwidthSampler.getInstance().isSampling()) {
            DeviceBandwidthSampler.getInstance().stopSampling();
        }
        // The error text is shown as a snackbar on the home layout.
        UiUtils.showSnackbar(findViewById(R.id.home_layout), message);
    }

    @Override
    public void onImageClicked(String imageUrl) {
        // Called from OptionDetailFragment when an option image is tapped, and opens that image
        // full screen.
        SceneOptionImageFragment imageFragment = SceneOptionImageFragment.newInstance(imageUrl);
        addFragmentWithAnimation(imageFragment, R.id.home_layout, "full_image", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled. The extras' "_result_operation"
        // value chooses the action, compared without regard to case.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle result = data.getExtras();
            String resultOperation = result.getString("_result_operation", null);

            if ("_launch_new_site".equalsIgnoreCase(resultOperation)) {
                // A "_launch_new_site" result must carry a "qrCodeData" item, or the next line
                // throws. It becomes the scan that the new site's popup offers.
                qrData = (ContentItem) result.getSerializable("qrCodeData");
                fetchModelInfo(qrData.getTitle(), qrData.getSubtitle());
            } else if ("_builder_search".equalsIgnoreCase(resultOperation)) {
                // Opens search with the returned "_identifier" as the hint.
                String searchHint = result.getString("_identifier");
                launchSearchFragment(searchHint);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Fragments on the stack are popped first. Default back handling runs only when
        // popBackStack returns false.
        if (!popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        progressLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);

        LinearLayout searchCont = (LinearLayout) findViewById(R.id.homesearch_layout);
        LinearLayout scanCont = (LinearLayout) findViewById(R.id.homescan_layout);
        LinearLayout exploreCont = (LinearLayout) findViewById(R.id.homeexplore_layout);

        searchCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opened from the home screen has no hint.
                launchSearchFragment(null);
            }
        });

        exploreCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MapsActivity.class);
                startActivity(intent);
            }
        });

        scanCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With camera permission the scanner opens at once. Otherwise permission is
                // requested with code 1003, and onRequestPermissionsResult handles the answer.
                int permissionState = ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CAMERA);

                if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    launchQrFragment();
                } else {
                    String[] permissionsArr = new String[]{Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(HomeActivity.this, permissionsArr, 1003);
                }
            }
        });

        ImageView infoButton = (ImageView) findViewById(R.id.info_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the info dialog with no arguments.
                InfoDialogFragment.newInstance(null, null).show(getSupportFragmentManager(), "info_fragment");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the permission request is interrupted, so the length check
        // comes before the index.
        if (requestCode == 1003 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchQrFragment();
        } else {
            // Permission not granted
            UiUtils.showSnackbar(progressLayout, "Camera permission denied.");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, but fetchCommunities returns early once the list is loaded.
        fetchCommunities();
        super.onResume();
    }
}
