/*
 * Plays one video full screen, looping, over a blurred backdrop. The arguments carry a relative
 * video path and a caption. onCreateView blurs the parent container. onViewCreated binds the
 * views, shows the caption, wires the close button, sizes the player and starts playback.
 * playVideo builds a new player through initPlayer and feeds it a progressive source wrapped in a
 * looping source. Because the URL is built by string concatenation it is never null, so playVideo
 * always creates the player that onPause, onResume and onDestroy use.
 */
package com.obsavik.gotour.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.util2.UiUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class FullVideoFragment extends Fragment {


  /**
   * The parent view group passed to onCreateView; kept so removeBlur can take the blur overlay off
   * the same view it was drawn onto.
   */
  private ViewGroup container;
  private ImageView closeButton;


  private PlayerView playerView;
  private SimpleExoPlayer player;
  private DefaultDataSourceFactory dataSourceFactory;
  private DefaultExtractorsFactory extractorsFactory;

  /**
   * Filled from the "_caption" argument in onViewCreated.
   */
  String caption;
  private TextView captionView;


  /**
   * Of these argument keys, this class reads back only "video_url" and "_caption".
   */
  public static FullVideoFragment newInstance(String builderDir, String modelDir,
      String videoUrl, String videoTitle) {
    FullVideoFragment fragment = new FullVideoFragment();
    Bundle args = new Bundle();
    args.putString("modelDirectory", modelDir);
    args.putString("builderDirectory", builderDir);
    args.putString("video_url", videoUrl);
    args.putString("_caption", videoTitle);
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * Builds the HTTP source factory with a user agent made from the activity and "Gotour". It
   * shares the caller's bandwidth meter, so network transfers feed the same estimate.
   */
  private com.google.android.exoplayer2.upstream.HttpDataSource.Factory createDataSourceFactory(
      DefaultBandwidthMeter bandwidthMeter) {
    return new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "Gotour"),
        bandwidthMeter);
  }

  /**
   * Sets up a new player and the factories playVideo needs. Any earlier player is released first,
   * so only one player holds playback resources at a time. The data source factory wraps the HTTP
   * factory, which handles the network URLs.
   */
  private void initPlayer() {
    // Create a default TrackSelector
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    // Fixed-height resize mode keeps the view's height and adjusts the width to the video's aspect
    // ratio.
    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

    playerView.setControllerHideOnTouch(true);

    // Adaptive selection picks video tracks using the bandwidth meter that is passed to the player
    // below.
    com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
        new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
    com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
        new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(getActivity(), videoTrackSelectionFactory);

    if (player != null) {
      player.release();
    }
    player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector)
        .setBandwidthMeter(bandwidthMeter).build();
    // Produces DataSource instances through which media data is loaded.
    dataSourceFactory = new DefaultDataSourceFactory(getActivity(), bandwidthMeter,
        createDataSourceFactory(bandwidthMeter));

    // Produces Extractor instances for parsing the media data.
    extractorsFactory = new DefaultExtractorsFactory();

  }

  /**
   * A null URL skips setup entirely. Otherwise the player is rebuilt and prepared with a source
   * that repeats the video indefinitely.
   */
  private void playVideo(String url) {
    if (url != null) {
      initPlayer();
      Uri videoUrl = Uri.parse(url);
      ProgressiveMediaSource videoSource =
          new ProgressiveMediaSource.Factory(dataSourceFactory,
              extractorsFactory).createMediaSource(MediaItem.fromUri(videoUrl));

      com.google.android.exoplayer2.source.LoopingMediaSource looperSource =
          new com.google.android.exoplayer2.source.LoopingMediaSource(videoSource);
      // Prepare the player with the source.
      player.prepare(looperSource);
      playerView.setPlayer(player);
      // playWhenReady stays true after stop(), which is what lets onResume restart playback with a
      // plain prepare().
      player.setPlayWhenReady(true);
    }


  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_full_video, container, false);
    this.container = container;
    // Draws a blur onto the parent container, not onto this fragment's view. The radius is 20 and
    // sampling is 8, so the image is downscaled by 8 before blurring. The tint alpha of 51 out of
    // 255 gives a black overlay at about 20%.
    jp.wasabeef.blurry.Blurry.with(getContext()).radius(20).sampling(8).color(Color.argb(51, 0, 0, 0)).onto(this.container);

    return view;
  }

  /**
   * Removes the overlay added in onCreateView, from the same container.
   */
  public void removeBlur() {
    jp.wasabeef.blurry.Blurry.delete(container);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    playerView = (PlayerView) view.findViewById(R.id.simple_exo_player_view);
    closeButton = (ImageView) view.findViewById(R.id.close_detail_img);
    captionView = (TextView) view.findViewById(R.id.video_caption_tv);
    // Assumes the fragment was built by newInstance, so the arguments bundle exists.
    caption = getArguments().getString("_caption");

    // An empty or null caption leaves the caption view at its layout visibility.
    if (!TextUtils.isEmpty(caption)) {
      captionView.setVisibility(View.VISIBLE);
      captionView.setText(caption);
    }

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FragmentActivity activity = FullVideoFragment.this.getActivity();
        // Closing depends on the host. A TourActivity runs its back handling, and a
        // FragmentStackActivity pops its stack. Any other host does nothing.
        if (activity instanceof TourActivity) {
          ((TourActivity) activity).onBackPressed();
        } else if (activity instanceof FragmentStackActivity) {
          FragmentStackActivity stackActivity = (FragmentStackActivity) activity;
          if (stackActivity != null) {
            stackActivity.popBackStack();
          }
        }
      }
    });


    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.BOTTOM;

    UiUtils.setPlayerHeight(getActivity(), playerView);

    // The stored path is appended to a fixed base URL. A null "video_url" argument appends the
    // text "null".
    playVideo("http://cdn.media-host.example/" + getArguments().getString("video_url"));
  }

  /**
   * Playback stops here and is prepared again in onResume(); the player is released in onDestroy()
   * below.
   */
  @Override
  public void onPause() {
    player.stop();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Does nothing unless onPause stopped the player; playWhenReady is still set, so it plays.
    player.prepare();
  }

  @Override
  public void onDestroy() {
    // Frees the player built in initPlayer; onPause and onResume no longer apply after this.
    player.release();
    super.onDestroy();
  }


}
