/*
 * Runs a guided video tour for one model, named by the builder and model directories passed in the
 * launch intent. onCreate requests the main model, and onSuccess, the callback for each request
 * made here, tells results apart by type: a Tour2 sets up the drawer menu and starts a looping
 * video, a JSONObject leads to a ratings request, ProductRatings fill the rating bar, and any
 * other result is taken as a Gson scene-options object. While the video plays, a handler checks
 * the position once a second, maps it to a scene and loads that scene's options from an in-memory
 * cache or the network. Drawer items, buttons and adapter callbacks push pages onto the fragment
 * stack in tour_body_layout, and onBackPressed unwinds them.
 */
package com.obsavik.gotour.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.PopupWindowAdapter;
import com.obsavik.gotour.adapter.SceneNameAdapter;
import com.obsavik.gotour.adapter.SharableAppAdapter;
import com.obsavik.gotour.adapter.TestimonialAdapter;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.customview.ConfirmDialog;
import com.obsavik.gotour.customview.ShareDialogFragment;
import com.obsavik.gotour.customview.StarRatingView;
import com.obsavik.gotour.customview.VideoQualityPopup;
import com.obsavik.gotour.fragment.AboutFragment;
import com.obsavik.gotour.fragment.CommunityFragment;
import com.obsavik.gotour.fragment.ContactFragment;
import com.obsavik.gotour.fragment.FeaturesFragment;
import com.obsavik.gotour.fragment.FullVideoFragment;
import com.obsavik.gotour.fragment.InfoDialogFragment;
import com.obsavik.gotour.fragment.MatterportFragment;
import com.obsavik.gotour.fragment.OptionDetailFragment;
import com.obsavik.gotour.fragment.PromiseFragment;
import com.obsavik.gotour.fragment.ReviewFragment;
import com.obsavik.gotour.fragment.SceneDialogFragment;
import com.obsavik.gotour.fragment.SceneOptionImageFragment;
import com.obsavik.gotour.fragment.WishlistFragment;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.AppFeature;
import com.obsavik.gotour.model.NavItem;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Testimonial;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.TourMenuItem;
import com.obsavik.gotour.model.VideoModel;
import com.obsavik.gotour.navigation.MenuItemListener;
import com.obsavik.gotour.navigation.NavigationMenuManager;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.MainResponseParser;
import com.obsavik.gotour.parser.RatingParser;
import com.obsavik.gotour.pdf.BrochureCreator;
import com.obsavik.gotour.ui.ItemSelectionListener;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util.FeaturesController;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.PdfUtils;
import com.obsavik.gotour.util2.PreferenceStore;
import com.obsavik.gotour.util2.UiUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TourActivity extends FragmentStackActivity implements View.OnClickListener, PopupWindowAdapter.OnPopupItemListener,
        SceneNameAdapter.OnSceneSelectedListener, SharableAppAdapter.OnSharableAppListener, TestimonialAdapter.OnTestimonialListener,
        MatterportFragment.OnCloseListener, OptionDetailFragment.OnOptionImageListener, ReviewFragment.PromiseListener,
        OptionSelectionListener, ItemSelectionListener, ResultCallback, MenuItemListener, ApiCallback, BrochureCreator.CompletionListener {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult acts only on
     * results carrying this same value.
     */
    private static final int REQUEST_PERMISSION_CODE = 1001;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private PlayerView playerView;
    private ImageView videoButton, view360Button;
    private View shutterView;
    private LinearLayout contentLayout;
    private FrameLayout progressBarLayout;
    private TextView scrubberSceneText;

    private VideoQualityPopup qualityPopup;
    /**
     * Rebuilt by setupPlayer on each playVideo call, which releases the previous instance first;
     * onDestroy releases the last one.
     */
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private GestureDetector gestureDetector;

    /**
     * Stays null until the main model response arrives, and onClick ignores every tap until then,
     * so handlers reached only through it can read the tour without a null check.
     */
    private Tour2 tourModel = null;
    /**
     * Created anew in playVideo, so it is null before the first video starts; the wishlist
     * callbacks check for that, while checkCurrentScene only runs once playback has begun.
     */
    private FeaturesController sceneTracker;
    private StarRatingView ratingBar;
    /**
     * Set only when the tour has no videos but has a cross link, so onBackPressed closes the
     * activity instead of returning to an empty player.
     */
    private boolean matterPortOnly;


    /**
     * sceneId comes from the launch intent and is cleared after the first seek in playVideo's
     * loading callback, so the jump to a starting scene happens once.
     */
    private String builderDirectory, modelDirectory, sceneId;

    /**
     * Assigned in playVideo; the player listener posts it when playback is ready and removes it
     * otherwise, and it reposts itself every 1000 ms.
     */
    private Runnable sceneCheckRunnable = null;

    /**
     * Without a sizeOf override an LruCache counts each entry as 1, so this limit is a count of
     * cached scene-option responses (4 * 1024 * 1024 = 4194304), keyed by each response's href;
     * past that the least recently used entry is evicted.
     */
    private LruCache<String, com.google.gson.JsonObject> responseCache = new LruCache<>(4 * 1024 * 1024);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // Views must be bound before setPlayerHeight and the menu setup below use playerView and
        // navigationView.
        bindViews();
        UiUtils.setPlayerHeight(this, playerView);

        Intent intent = getIntent();
        // The launch intent must carry extras; the three keys are read as strings, and a missing
        // key gives null.
        builderDirectory = intent.getExtras().getString("builderDirectory");
        modelDirectory = intent.getExtras().getString("modelDirectory");
        sceneId = intent.getExtras().getString("sceneID");


        // For a builder directory such as "demo" the logo path becomes "demo/images/logo.png"
        // before buildWebUrl turns it into the full address.
        final String launcherLogoUrl = ApiUrls.buildWebUrl(builderDirectory + "/images/logo.png");
        ImageView imageView = (ImageView) findViewById(R.id.builder_logo);
        Glide.with(getApplicationContext())
                .load(launcherLogoUrl)
                .into(imageView);

        // syncState aligns the toggle with the drawer's current open or closed state.
        android.support.v7.app.ActionBarDrawerToggle actionBarDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        actionBarDrawerToggle.syncState();

        menuManager = new NavigationMenuManager(navigationView, this);
        menuManager.setupMenu();
        updateLogoVisibility(getResources().getConfiguration());

        // The popup is anchored to the video quality button and filled with the tour's videos
        // later, in onClick.
        qualityPopup = new VideoQualityPopup(videoButton, builderDirectory, modelDirectory, null, this);
        // The main model request is answered through onSuccess with the result of
        // MainResponseParser, or through onError.
        ApiClient.sendRequest(this, ApiUrls.buildMainModelUrl(builderDirectory, modelDirectory), this, new MainResponseParser(builderDirectory, modelDirectory));
        // These shared fields are reset so data from an earlier tour is not shown here.
        // generatePdf reads about and community from them, so both can still be null at that
        // point.
        GotourApp.about = null;
        GotourApp.community = null;
        GotourApp.ratings = null;
        GotourApp.contacts = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLogoVisibility(newConfig);
    }

    /**
     * Landscape shows the logo at avid_logo_img and hides the bottom one; any other orientation
     * swaps them. Called at startup and again on each configuration change the activity handles
     * itself.
     */
    private void updateLogoVisibility(Configuration newConfig) {
        ImageView companyLogoVertical = (ImageView) navigationView.findViewById(R.id.avid_logo_img);
        ImageView companyLogoHorizontal = (ImageView) navigationView.findViewById(R.id.avid_logo_bottom_img);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            companyLogoVertical.setVisibility(View.VISIBLE);
            companyLogoHorizontal.setVisibility(View.GONE);
        } else {
            companyLogoVertical.setVisibility(View.GONE);
            companyLogoHorizontal.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        ratingBar = (StarRatingView) findViewById(R.id.player_rating_bar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        playerView = (PlayerView) findViewById(R.id.player_view);
        videoButton = (ImageView) findViewById(R.id.player_video);
        view360Button = (ImageView) findViewById(R.id.player_360);
        shutterView = findViewById(R.id.exo_shutter);
        progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);

        contentLayout = (LinearLayout) findViewById(R.id.content);
        scrubberSceneText = (TextView) findViewById(R.id.scrubber_scene_tv);

        videoButton.setOnClickListener(this);
        view360Button.setOnClickListener(this);

        ImageView logoTopImage = (ImageView) findViewById(R.id.drawer_logo);
        logoTopImage.setOnClickListener(this);

        LinearLayout feedbackLayout = (LinearLayout) findViewById(R.id.player_feedback);
        // The feedback area stays hidden, while keeping its space, until showRatingFeedback
        // receives ratings.
        feedbackLayout.setVisibility(View.INVISIBLE);
        feedbackLayout.setOnClickListener(this);

        LinearLayout getHelpLayout = (LinearLayout) findViewById(R.id.help_menu_layout);
        getHelpLayout.setOnClickListener(this);

        ImageView floorPlanImage = (ImageView) findViewById(R.id.player_floorplan);
        floorPlanImage.setOnClickListener(this);

        ImageView shareImage = (ImageView) findViewById(R.id.player_share);
        shareImage.setOnClickListener(this);

        DefaultTimeBar timeBar = (DefaultTimeBar) findViewById(R.id.exo_progress);
        timeBar.addListener(new TimeBar.OnScrubListener() {
            // Scrubbing started: show the scene label.
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                scrubberSceneText.setVisibility(View.VISIBLE);
            }

            // Scrub position moved: show the name of the scene under it.
            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                // The time bar reports milliseconds while scene bounds are in seconds, so 75400 ms
                // becomes 75 s. If no scene covers that second the label keeps its previous text.
                Scene scene = findSceneAt(position / 1000);
                if (scene != null)
                    scrubberSceneText.setText(scene.getDisplayName());
            }

            // Scrubbing stopped: seek there and hide the label.
            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // The scrub position is already in milliseconds, so it goes to seekTo unchanged; a
                // cancelled scrub seeks too.
                player.seekTo(position);
                scrubberSceneText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawer, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops playback; the player and its position are kept for when the user returns.
        pausePlayer();
    }

    @Override
    protected void onDestroy() {
        // The player exists only after the first playVideo, so a tour that never played has
        // nothing to release.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private void pausePlayer() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    private void setDrawerTitle(String modelName) {
        // A null or empty model name falls back to the model directory; the title is shown in
        // lower case.
        String title = TextUtils.isEmpty(modelName) ? modelDirectory : modelName;
        TextView titleTextView = (TextView) findViewById(R.id.drawer_title);
        titleTextView.setText(title.toLowerCase());
    }

    /**
     * Menu ids here are the same ones onItemClick switches on: 2 about, 3 community, 4 contacts, 5
     * feedback, 6 wishlist. A feature counts as off when its key is missing or isEnabled is false,
     * and the feedback feature also hides the rating bar. Does nothing before the tour loads.
     */
    private void updateMenuVisibility() {
        if (tourModel != null) {
            Map<String, AppFeature> features = tourModel.getAppFeatures();
            if (!features.containsKey("about") || !features.get("about").isEnabled()) {
                menuManager.removeMenuItem(2);
            }
            if (!features.containsKey("community") || !features.get("community").isEnabled()) {
                menuManager.removeMenuItem(3);
            }
            if (!features.containsKey("contacts") || !features.get("contacts").isEnabled()) {
                menuManager.removeMenuItem(4);
            }
            if (!features.containsKey("wishlist") || !features.get("wishlist").isEnabled()) {
                menuManager.removeMenuItem(6);
            }
            if (!features.containsKey("feedback") || !features.get("feedback").isEnabled()) {
                ratingBar.setVisibility(View.GONE);
                menuManager.removeMenuItem(5);
            }
        }
    }

    private void showRatingFeedback(ProductRatings result) {
        // Null ratings leave the feedback area hidden. Once ratings arrive the area is shown, but
        // stars and count are set only for an average above zero; an average of 4.5 over 12
        // reviews shows 4.5 stars and "(12)".
        if (result != null) {
            LinearLayout feedbackLayout = (LinearLayout) findViewById(R.id.player_feedback);
            feedbackLayout.setVisibility(View.VISIBLE);

            int reviewCount = result.getReviewCount();
            double rating = result.getAverage();
            if (rating > 0) {
                ratingBar.setRating(rating);
                TextView ratingView = (TextView) findViewById(R.id.player_feedback_count);
                ratingView.setText(String.format("(%d)", reviewCount));
            }
        }
    }

    private void showPlayer360Button() {
        Boolean openDirect = false;
        // The 360 button appears only for an enabled cross link; otherwise it keeps its layout
        // visibility.
        if (tourModel.getCrossLink() != null && tourModel.getCrossLink().isEnabled()) {
            view360Button.setVisibility(View.VISIBLE);
            if (openDirect)
                view360Button.callOnClick();
        }
    }

    /**
     * The same bandwidth meter is passed to the player and to the data sources, so downloaded
     * bytes feed the estimate the adaptive track selector works from.
     */
    private com.google.android.exoplayer2.upstream.HttpDataSource.Factory buildDataSourceFactory(com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(com.google.android.exoplayer2.util.Util.getUserAgent(this, "ShowcaseViewer"), bandwidthMeter);
    }

    private void playVideo(String videoUrl) {
        // A null URL does nothing, leaving any current player as it is.
        if (videoUrl != null) {
            // setupPlayer releases any previous player, so each call starts a fresh player and no
            // position is carried over here.
            setupPlayer();
            Uri videoUri = Uri.parse(videoUrl);
            com.google.android.exoplayer2.source.ProgressiveMediaSource source = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(videoUri));
            // Wrapping the source makes the video repeat without end, so playback does not reach
            // an ended state on its own.
            com.google.android.exoplayer2.source.LoopingMediaSource loopingSource = new com.google.android.exoplayer2.source.LoopingMediaSource(source);
            player.prepare(loopingSource);
            playerView.setPlayer(player);

            player.setPlayWhenReady(true);
            final Handler handler = new Handler();
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    DebugLog.logMessage("Handler", "onTimelineChanged " + timeline.toString());
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    DebugLog.logMessage("Handler", "onTracksChanged " + trackGroups.toString());
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    DebugLog.logMessage("Handler", "onLoadingChanged " + isLoading);
                    // When loading stops with a pending scene id from the intent, playback jumps
                    // to that scene; clearing sceneId keeps later loading pauses from seeking
                    // again.
                    if (!isLoading && sceneId != null) {
                        seekToScene(sceneId);
                        sceneId = null;
                    }
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    DebugLog.logMessage("Handler", "onPlayerStateChanged: " + playbackState);
                    // The once-a-second scene check runs only while the player is both set to play
                    // and ready; buffering, pausing or any other state stops it.
                    if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                        handler.post(sceneCheckRunnable);
                    } else {
                        handler.removeCallbacks(sceneCheckRunnable);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    DebugLog.logMessage("Handler", "onPlayerError " + error);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    DebugLog.logMessage("Handler", "onPositionDiscontinuity");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    DebugLog.logMessage("Handler", "onPlaybackParametersChanged " + playbackParameters);
                }
            });

            // Re-checks the current scene once per second while playback runs.
            sceneCheckRunnable = new Runnable() {
                @Override
                public void run() {
                    checkCurrentScene();
                    handler.postDelayed(sceneCheckRunnable, 1000);
                }
            };

            // A new tracker is made per video, with this activity handling its events and option
            // taps opening the option detail page.
            sceneTracker = new FeaturesController(this, builderDirectory, modelDirectory);
            sceneTracker.setEventHandler(this);
            sceneTracker.setListener(new OptionSelectionListener() {
                @Override
                public void onOptionSelected(SceneOption option, String url) {
                    showOptionFragment(option, url);
                }
            });
        }
    }

    private void seekToScene(String sceneId) {
        // The id string must be numeric, since parseInt throws otherwise. Scene starts are in
        // seconds, so a start of 42 seeks to 42000 ms; an id with no match leaves playback where
        // it is.
        int sceneIntId = Integer.parseInt(sceneId);
        for (Scene scene : tourModel.getScenes()) {
            if (scene.getId() == sceneIntId) {
                player.seekTo(scene.getStart() * 1000);
                player.setPlayWhenReady(true);
                break;
            }
        }
    }

    private void startVideoPlayback() {
        List<VideoModel> videos = tourModel.getVideos();
        if ((videos == null) || (videos.isEmpty())) {
            // This flag makes Back close the activity when the 360 view is the only content. With
            // no cross link either, only the drawer's pages are left to show.
            if (tourModel.getCrossLink() != null) {
                matterPortOnly = true;
                showMatterPort();
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            // The stored "avg_band_width" index is what picks a video here, and also for
            // testimonials and ads below.
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            int index = prefs.getInt("avg_band_width");
            VideoModel video = PdfUtils.findVideoForBandwidth(videos, index);
            playVideo(video.getHttpPath() + video.getVideoUrl());
            // Flags the chosen video as playing so the quality popup can show which one is
            // current.
            markSelectedScene(video);
        }
    }

    private Scene findSceneAt(long position) {
        Scene selectedScene = null;
        for (Scene scene : tourModel.getScenes()) {
            // Both bounds are exclusive, so a second equal to a scene's start or end matches no
            // scene; with start 10 and end 20, positions 11 to 19 match. The first matching scene
            // in list order wins.
            if ((scene.getStart() < position) && (scene.getEnd() > position)) {
                selectedScene = scene;
                break;
            }
        }
        return selectedScene;
    }

    private void checkCurrentScene() {
        if (player != null) {
            long position = player.getCurrentPosition() / 1000;
            Scene scene = findSceneAt(position);
            if (scene != null) {
                // Work is done only when the scene under the playhead differs from the tracker's
                // current one, so repeated checks inside one scene do nothing. Features are
                // cleared on each such change, and only scenes with showOptions get an option load
                // and become the tracker's scene.
                if (scene.getId() != sceneTracker.getSceneId()) {
                    sceneTracker.clearFeatures();
                    if (scene.isShowOptions()) {
                        // The progress layer is hidden again in onSuccess when the scene-options
                        // result arrives, whether from the cache or the network.
                        progressBarLayout.setVisibility(View.VISIBLE);
                        sceneTracker.setScene(scene);
                        String url = ApiUrls.buildSceneOptionsUrl(builderDirectory, modelDirectory, scene.getId());
                        if (hasCachedScene(url)) {
                            DebugLog.logObject("SCENE FROM CACHE ");
                            // A cached response goes through the same onSuccess path as a network
                            // one, which puts it again and so marks it recently used.
                            onSuccess(responseCache.get(url));
                        } else {
                            DebugLog.logObject("SCENE FROM NETWORK ");
                            // A null parser leaves the result for onSuccess's last branch, which
                            // treats it as a Gson object.
                            ApiClient.sendRequest(this, url, this, null);
                        }
                    }
                }
            }
        }
    }

    private boolean hasCachedScene(String url) {
        return responseCache.get(url) != null;
    }

    private void markSelectedScene(VideoModel selectedVideo) {
        List<VideoModel> videos = tourModel.getVideos();
        for (VideoModel item : videos) {
            int indexOfItem = videos.indexOf(item);
            // Quality names are compared without case, so every video sharing the selected quality
            // name is flagged as playing and all others are cleared.
            if (item.getQualityLevelName().equalsIgnoreCase(selectedVideo.getQualityLevelName())) {
                item.setPlayingNow(true);
            } else {
                item.setPlayingNow(false);
            }
            videos.set(indexOfItem, item);
        }
        tourModel.setVideos(videos);
    }

    private void setupPlayer() {

        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();

        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(this, adaptiveTrackSelectionFactory);
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, buildDataSourceFactory(bandwidthMeter));

        // Fixed-height mode keeps the view's height and sizes the width from the video's aspect
        // ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        playerView.setControllerHideOnTouch(true);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        togglePlayPause();
                        return true;
                    }
                }
        );
        // Returning the detector's result means only a recognized double tap is consumed; other
        // touches fall through to the player view, which shows or hides its controller.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });


        extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
    }

    private void togglePlayPause() {
        if (player != null) {
            boolean playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(!playWhenReady);
        }
    }

    /**
     * Pausing first keeps the video from running behind the open drawer.
     */
    private void showDrawer() {
        playerView.setDrawingCacheEnabled(true);
        pausePlayer();
        drawerLayout.openDrawer(Gravity.START);
        playerView.setDrawingCacheEnabled(false);
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onClick(View view) {
        // Every button is ignored until the main model has loaded, since each case reads tourModel
        // or state built from it.
        if (tourModel != null) {
            switch (view.getId()) {
                case R.id.drawer_logo:
                    showDrawer();
                    break;

                case R.id.player_video:
                    // The popup gets the current video list, including the playing flags set by
                    // markSelectedScene.
                    qualityPopup.setQualities(tourModel.getVideos());
                    qualityPopup.show();
                    break;

                case R.id.player_feedback:
                    pausePlayer();
                    showFeedbackFragment();
                    break;

                case R.id.player_360:
                    showMatterPort();
                    break;

                case R.id.view_wishlist_tv:
                    pausePlayer();
                    showWishlist();
                    break;

                case R.id.help_menu_layout:
                    closeDrawer();
                    InfoDialogFragment.newInstance(builderDirectory, modelDirectory).show(getSupportFragmentManager(), "info_fragment");
                    break;

                case R.id.player_floorplan:
                    SceneDialogFragment fragment = SceneDialogFragment.newInstance(tourModel.getScenes());
                    fragment.setSceneSelectListener(this);
                    fragment.show(getSupportFragmentManager(), "scene_fragment");
                    break;

                case R.id.player_share:
                    pausePlayer();
                    ShareDialogFragment.newInstance(buildShareText(), null).show(getSupportFragmentManager(), "share_dialog");
                    break;
            }
        }
    }

    private String buildShareText() {
        // Gives the app name, a dash, builder and model name, then on a new line a link ending in
        // "/<builder directory>/<model directory>/".
        String title = getString(R.string.app_name) + " - " + tourModel.getModelInfo().getBuilder() + " " + tourModel.getModelInfo().getModelName();
        String url = "https://www.showcase-viewer.example/" + builderDirectory + "/" + modelDirectory + "/";
        return title + "\n" + url;
    }

    private void showMatterPort() {
        pausePlayer();
        // Needs a cross link: the 360 button is shown only when one is enabled, and
        // startVideoPlayback calls this only when one exists.
        String matterportUrl = tourModel.getCrossLink().getUrl();
        addFragmentWithAnimation(MatterportFragment.newInstance(builderDirectory, modelDirectory, matterportUrl), R.id.tour_body_layout, "matter_port", true);
    }

    private void showWishlist() {
        String title = menuManager.getTitleById(6);
        WishlistFragment fragment = new WishlistFragment();
        Bundle bundle = new Bundle();
        // The scenes list is cast to Serializable, so this line throws if the list type is not
        // serializable. The page title comes from menu id 6.
        bundle.putSerializable("scenes", (Serializable) tourModel.getScenes());
        bundle.putSerializable("modelMain", tourModel);
        bundle.putString("builderDirectory", builderDirectory);
        bundle.putString("modelDirectory", modelDirectory);
        fragment.setArguments(bundle);
        addFragmentWithAnimation(fragment, R.id.tour_body_layout, title, true);
    }

    private void showFeedbackFragment() {
        // The page title comes from menu id 5, the feedback entry.
        android.support.v4.app.Fragment fragment = ReviewFragment.newInstance(builderDirectory, modelDirectory, tourModel.getModelInfo().getBuilder());
        addFragmentWithAnimation(fragment, R.id.tour_body_layout, menuManager.getTitleById(5), true);
    }

    @Override
    public void onSceneSelected(long time, String sceneName) {
        String title = builderDirectory + "/" + modelDirectory;
        AnalyticsTracker.getInstance(this).trackGoToScene(title, sceneName);
        // The time from the scene dialog goes straight to seekTo, so it is taken as milliseconds;
        // playback resumes and the top stack entry is popped.
        player.seekTo(time);
        player.setPlayWhenReady(true);
        popBackStack();
    }

    @Override
    public void onOptionSelected(SceneOption option, String imageUrl) {
        showOptionFragment(option, imageUrl);
    }

    @Override
    public void onAppSelected(NavItem app) {
        String title = builderDirectory + "/" + modelDirectory;
        AnalyticsTracker.getInstance(this).trackSocial(title, app.getTitle());
    }

    @Override
    public void onTestimonialSelected(Testimonial testimonial) {
        DebugLog.logObject(testimonial);
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        int index = prefs.getInt("avg_band_width");
        // The bandwidth index from preferences selects which testimonial entry's URL is played.
        String url = PdfUtils.getVideoUrlForBandwidth(testimonial.getEntries(), index);
        addFragmentWithAnimation(FullVideoFragment.newInstance(builderDirectory, modelDirectory, url, testimonial.getTitle()),
                R.id.tour_body_layout, "full_screen_video_fragment", true);
    }

    @Override
    public void onResult(Advertisement ad, String url) {
        pausePlayer();
        // The shutter covers the paused player; onBackPressed hides it again when it pops the
        // full-screen video page.
        shutterView.setVisibility(View.VISIBLE);
        // Media type 2 opens the ad video in full screen and type 3 its thumbnail image; any other
        // type only pauses, shows the shutter and is tracked.
        if (2 == ad.getMediaType()) {
            PreferenceStore prefs = PreferenceStore.getInstance(this);
            int index = prefs.getInt("avg_band_width");
            String adUrl = PdfUtils.getVideoUrlForBandwidth(ad.getModelVideos(), index);
            addFragmentWithAnimation(FullVideoFragment.newInstance(builderDirectory, modelDirectory, adUrl, null),
                    R.id.tour_body_layout, "full_screen_video_fragment", true);
        } else if (3 == ad.getMediaType()) {
            addFragmentWithAnimation(SceneOptionImageFragment.newInstance(ad.getImage().getThumb()), R.id.tour_body_layout, "full_image", true);
        }

        String title = builderDirectory + "/" + modelDirectory;
        AnalyticsTracker.getInstance(this).trackAd(ad, title, url);
    }

    @Override
    public void onItemChecked(VideoModel item, boolean checked) {
        if (item != null) {
            // Checked plays the item's regular video, unchecked its plan video, both prefixed by
            // the item's HTTP path. A null item does nothing.
            if (checked) {
                playVideo(item.getHttpPath() + item.getVideoUrl());
            } else {
                playVideo(item.getHttpPath() + item.getPlanVideoUrl());
            }
            markSelectedScene(item);
            String title = builderDirectory + "/" + modelDirectory;
            AnalyticsTracker.getInstance(this).trackVideoQuality(title, item.getQualityLevelName());
        }
    }

    @Override
    public void onItemClick(TourMenuItem item) {
        closeDrawer();
        // The stack is cleared first so a menu page replaces whatever page was open rather than
        // sitting on top of it.
        clearStack();
        android.support.v4.app.Fragment fragment = null;

        int itemId = item.getItemId();
        String title = menuManager.getTitleById(itemId);
        // Cases 5, 6 and 7 open their own pages or start the brochure and leave fragment null; an
        // unknown id does nothing beyond closing the drawer and clearing the stack.
        switch (itemId) {
            case 1:
                fragment = FeaturesFragment.newInstance(builderDirectory, modelDirectory, tourModel.getScenes());
                break;
            case 2:
                fragment = AboutFragment.newInstance(builderDirectory, modelDirectory);
                break;
            case 3:
                fragment = CommunityFragment.newInstance(builderDirectory, modelDirectory);
                break;
            case 4:
                fragment = ContactFragment.newInstance(builderDirectory, modelDirectory);
                break;
            case 5:
                showFeedbackFragment();
                break;
            case 6:
                showWishlist();
                break;
            case 7:
                String modelTag = builderDirectory + "/" + modelDirectory;
                AnalyticsTracker.getInstance(this).trackPdfBrochure(modelTag);
                requestStorageAndGeneratePdf();
                break;
        }

        // A page is added only when the menu has a title for its id, which also serves as its
        // back-stack tag.
        if (fragment != null && !TextUtils.isEmpty(title)) {
            addFragmentWithAnimation(fragment, R.id.tour_body_layout, title, true);
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Tour2) {
            progressBarLayout.setVisibility(View.GONE);
            // The tour is stored before the menu, 360 button and playback setup, since each of
            // them reads it. Login is started only when feedback is enabled, with this activity as
            // its callback.
            tourModel = (Tour2) result;
            setDrawerTitle(tourModel.getModelInfo().getModelName());
            updateMenuVisibility();
            showPlayer360Button();
            startVideoPlayback();
            Map<String, AppFeature> features = tourModel.getAppFeatures();
            if (features.containsKey("feedback") && features.get("feedback").isEnabled()) {
                ApiClient.loginUser(this, this);
            }
        } else if (result instanceof ProductRatings) {
            GotourApp.ratings = (ProductRatings) result;
            showRatingFeedback(GotourApp.ratings);
        } else if (result instanceof JSONObject) {
            // The review id is looked up from the builder directory; without one no ratings
            // request is made and the feedback area stays hidden.
            String modelName = ApiUrls.findPublicReviewId(builderDirectory);
            if (modelName != null) {
                String url = String.format("https://api.review-platform.example/v1.0/reviews/%s/overview", modelName);
                ApiClient.sendRequest(this, url, this, new RatingParser(), true);
            }
        } else {
            progressBarLayout.setVisibility(View.GONE);
            // Any other result is cast to a Gson object, so a result of another type throws here.
            // Its "href" string must equal the URL checkCurrentScene built, or later cache lookups
            // for that scene miss.
            com.google.gson.JsonObject data = (com.google.gson.JsonObject) result;
            sceneTracker.loadGroups(data);
            String sceneUrl = data.get("href").getAsString();
            responseCache.put(sceneUrl, data);
        }
    }

    @Override
    public void onError(String errorMessage) {
        // Only one error dialog is shown at a time: a new one appears only when none tagged
        // "_alert" is visible. Confirming it closes the activity; cancelling keeps it open.
        ConfirmDialog fragment = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("_alert");
        if (fragment == null || !fragment.isVisible()) {
            ConfirmDialog dialog = ConfirmDialog.newInstance("Error", errorMessage, null);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                    // do nothing.
                }
            });

            dialog.show(getSupportFragmentManager(), "_alert");
        }
    }

    public void showOptionFragment(SceneOption option, String url) {
        // A visible option page is removed first so option pages do not pile up; the player is
        // paused and hidden while keeping its place in the layout.
        dismissOptionFragment();
        pausePlayer();
        playerView.setVisibility(View.INVISIBLE);
        OptionDetailFragment fragment = OptionDetailFragment.newInstance(option, url, builderDirectory, modelDirectory);
        fragment.setWishlistListener(this);
        addFragmentWithAnimation(fragment, R.id.tour_body_layout, "option_fragment", true);
    }

    private boolean dismissOptionFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.Fragment fragment = fragmentManager.findFragmentByTag("option_fragment");
        // Only a visible fragment is removed, and the result tells whether one was.
        if (fragment != null && fragment.isVisible()) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            return true;
        }
        return false;
    }

    @Override
    public void onImageClicked(String url) {
        addFragmentWithAnimation(SceneOptionImageFragment.newInstance(url), R.id.tour_body_layout, "full_image", true);
    }

    @Override
    public void onWishlistItemRemoved(int optionId) {
        // The tracker is null until the first video plays, so before then only the refresh calls
        // below run.
        if (sceneTracker != null) {
            sceneTracker.deselectOption(optionId);
        }
        refreshUserFragment();
        deselectFeaturesOption(optionId);
    }

    @Override
    public void onWishlistItemAdded(int optionId) {
        if (sceneTracker != null) {
            sceneTracker.selectOption(optionId);
        }
        refreshUserFragment();
        selectFeaturesOption(optionId);
    }

    @Override
    public void onPromiseClicked() {
        addFragmentWithAnimation(PromiseFragment.newInstance(), R.id.tour_body_layout, "avid_promise", true);
    }

    @Override
    public void onClose() {
        // Closing the 360 view opens the features page, added without the animated variant.
        addFragment(FeaturesFragment.newInstance(builderDirectory, modelDirectory, tourModel.getScenes()), R.id.tour_body_layout, menuManager.getTitleById(1), true);
    }

    @Override
    public void onBackPressed() {
        // Back is checked in this order: a 360-only tour closes on its 360 page; the full-screen
        // video page is popped and the shutter hidden; otherwise the stack is popped, and only
        // with nothing to pop does Back close an open drawer or fall to default handling.
        if ((matterPortOnly) && ("matter_port".equals(this.getTopFragmentTag()))) {
            finish();
        } else if ("full_screen_video_fragment".equals(this.getTopFragmentTag())) {
            shutterView.setVisibility(View.GONE);
            popBackStack();
        } else if (!popBackStack()) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                closeDrawer();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An empty result array, as when the prompt is dismissed, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePdf();
            } else {
                UiUtils.showSnackbar(progressBarLayout, "Storage permission denied. Cannot generate PDF Brochure.");
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestStorageAndGeneratePdf() {
        // With write permission already granted the brochure starts at once; otherwise the answer
        // arrives in onRequestPermissionsResult.
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            generatePdf();
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }
    }

    private void generatePdf() {
        Map<String, Object> data = new HashMap<>();
        // About and community are cleared in onCreate, so they may be null in the brochure
        // data.
        data.put("TAG_PDF_DATA_MAIN", tourModel);
        data.put("TAG_PDF_DATA_ABOUT", GotourApp.about);
        data.put("TAG_PDF_DATA_COMMUNITY", GotourApp.community);

        // The creator reports back through onComplete, which hands its result to openPdf.
        BrochureCreator task = new BrochureCreator(this, data, this);
        task.create(false);
    }

    @Override
    public void onComplete(String pdf) {
        UiUtils.openPdf(this, progressBarLayout, pdf);
    }
}
