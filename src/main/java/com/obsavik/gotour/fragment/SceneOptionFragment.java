/*
 * Builds a scene's option picker from JSON, plus a bottom sheet of highlights. newInstance stores
 * the JSON as a string. onViewCreated parses it, and loadScene turns each option group into a
 * Tour, inflating one grid per group, before sceneListener is told. setFeatures must run after
 * onViewCreated, because it uses coordinatorLayout and the sceneId set by loadScene. It creates
 * the sheet, filters highlights to the current scene and loads the first audio highlight. Wishlist
 * toggles update WishlistStore and the matching grid adapter. Audio is paused whenever control
 * passes to another screen or to the host.
 */
package com.obsavik.gotour.fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.HighlightAdapter;
import com.obsavik.gotour.adapter.OptionGridAdapter;
import com.obsavik.gotour.customview.AudioPlayerController;
import com.obsavik.gotour.customview.FeatureSheetView;
import com.obsavik.gotour.customview.GridSpacingDecoration;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.ui.ToggleClickListener;
import com.obsavik.gotour.util.WishlistStore;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SceneOptionFragment extends Fragment implements
    HighlightAdapter.OnHighlightClickListener, OptionGridAdapter.OnOptionChangeListener,
    FeatureSheetView.OnMeasuredListener, OptionSelectionListener, ResultCallback {

  /**
   * Holds one inflated layout per option group, each with the group's id as its view id, followed
   * by the spacer from onMeasured.
   */
  private LinearLayout optionsContainer;

  private RequestManager imageLoader;
  private LinearLayout audioControlsLayout;
  private AudioPlayerController audioControls;
  private CoordinatorLayout coordinatorLayout;
  private FeatureSheetView optionPanel;

  /**
   * Cleared and refilled by each loadScene call.
   */
  private List<Tour> optionGroups = new ArrayList<>();
  private OnOptionsLoadedListener sceneListener;
  private OptionSelectionListener optionListener;
  private HighlightAdapter.OnHighlightClickListener featureListener;

  private List<Highlight> features;

  /**
   * Stays -1 until a scene is parsed. While it is -1, filterFeaturesByScene keeps only highlights
   * with no scene ids, unless one of them lists -1.
   */
  private int sceneId = -1;
  private boolean isTablet = false;
  private String modelDirectory;
  private String builderDirectory;


  public static SceneOptionFragment newInstance(String builderDir, String modelDir,
      JsonObject sceneJson) {
    SceneOptionFragment fragment = new SceneOptionFragment();
    Bundle args = new Bundle();
    args.putString("scene_options", sceneJson.toString());
    args.putString("modelDirectory", modelDir);
    args.putString("builderDirectory", builderDir);
    fragment.setArguments(args);
    return fragment;
  }


  public interface OnOptionsLoadedListener {

    void onOptionsLoaded();
  }


  /**
   * Loads the first highlight with media type 1 into the audio controls, using its first audio
   * URL, and stops looking. If there is none, the controls are hidden. Returns whether a highlight
   * was loaded.
   */
  private boolean playAudioFeature(List<Highlight> features) {
    boolean isAudioPlaying = false;
    for (Highlight feature : features) {
      // media type 1 is audio
      if (feature.getMediaType() == 1) {
        String audioUrl = feature.getAudioList().get(0);
        audioControls.load(feature.getDisplayName(), audioUrl);
        isAudioPlaying = true;
        break;
      }
    }

    if (!isAudioPlaying) {
      audioControlsLayout.setVisibility(View.GONE);
    }
    return isAudioPlaying;
  }

  /**
   * For each group, this inflates a header and grid and gives the layout the group's id so
   * selectOption can find it. The header toggles the grid. Phones get 3 columns and tablets get 4,
   * with spacing 10. Nested scrolling is off, so the grid scrolls with the outer list.
   */
  private void addOptionGroups() {


    LayoutInflater inflater = getActivity().getLayoutInflater();
    if (optionGroups != null && !optionGroups.isEmpty()) {
      for (Tour group : optionGroups) {

        LinearLayout optionLayout = (LinearLayout) inflater
            .inflate(R.layout.feature_option_group_layout, optionsContainer, false);

        RecyclerView optionView = (RecyclerView) optionLayout.findViewById(R.id.features_option_rv);

        optionLayout.setId(group.getId());

        TextView groupText = (TextView) optionLayout.findViewById(R.id.feature_group_tv);
        groupText.setText(group.getName().toLowerCase());

        FrameLayout viewSwitcher = (FrameLayout) optionLayout.findViewById(R.id.feature_group_header_fl);
        viewSwitcher.setOnClickListener(new ToggleClickListener(group, optionView));

        int columnCount = 3;
        if (isTablet) {
          columnCount = 4;
        }
        optionView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        optionView.setNestedScrollingEnabled(false);
        // This fragment is passed as each of the adapter's three listener arguments.
        OptionGridAdapter adapter = new OptionGridAdapter(group.getItems(), modelDirectory,
            imageLoader, this, this, this);
        optionView.setAdapter(adapter);

        GridSpacingDecoration decoration = new GridSpacingDecoration(columnCount,
            10, false);
        optionView.addItemDecoration(decoration);
        optionsContainer.addView(optionLayout);
      }
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_onsite_scene_option, container, false);
    coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.onsite_scene_option_layout);
    audioControlsLayout = (LinearLayout) view.findViewById(R.id.audio_controls_layout);

    imageLoader = Glide
        .with(getContext());
    return view;
  }

  @Override
  public void onMeasured() {
    View blankView = new View(getActivity());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, optionPanel.getSheetHeight());
    blankView.setLayoutParams(layoutParams);
    optionsContainer.addView(blankView);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    isTablet = getResources().getBoolean(R.bool.isTab);
    builderDirectory = getArguments().getString("builderDirectory");
    modelDirectory = getArguments().getString("modelDirectory");
    optionsContainer = (LinearLayout) view.findViewById(R.id.features_fragment_mainview);

    // Requires audioControlsLayout, which onCreateView has already found.
    audioControls = new AudioPlayerController(audioControlsLayout);

    String sceneJson = getArguments().getString("scene_options");
    // Turns the stored string back into a JsonObject. getAsJsonObject throws if the top-level JSON
    // is not an object.
    JsonObject jsonObject = new GsonBuilder()
        .create().fromJson(sceneJson, JsonElement.class).getAsJsonObject();
    loadScene(jsonObject);

    // Fires only if a listener was set before onViewCreated ran.
    if (sceneListener != null) {
      sceneListener.onOptionsLoaded();
    }

  }

  public void setSceneListener(OnOptionsLoadedListener listener) {
    this.sceneListener = listener;
  }

  public void setOptionListener(OptionSelectionListener listener) {
    this.optionListener = listener;
  }

  /**
   * optionPanel is created only in setFeatures, so this must be called after it.
   */
  public void showOptionPanel(ProductRatings rating) {
    optionPanel.showRating(rating);
  }


  @Override
  public void onOptionChanged(SceneOption option) {
    boolean isWishList = option.isWishListed();
    int optionId = option.getId();
    SceneOption optionFromList = findOptionById(optionId);
    if (isWishList) {
      unselectOption(optionId);
      WishlistStore.getInstance(getContext()).removeItem(modelDirectory, optionFromList);
    } else {
      selectOption(optionId);
      WishlistStore.getInstance(getContext()).addItem(modelDirectory, optionFromList);
    }
  }

  @Override
  public void onOptionSelected(SceneOption option, String sceneTitle) {
    audioControls.pause();
    if (optionListener != null) {
      optionListener.onOptionSelected(option, sceneTitle);
    }
  }

  @Override
  public void onResult(Advertisement ad, String title) {
    audioControls.pause();
    FragmentActivity activity = getActivity();
    if (activity instanceof ResultCallback) {
      ResultCallback callback = (ResultCallback) activity;
      if (callback != null) {
        callback.onResult(ad, title);
      }

    }
  }

  @Override
  public void onHighlightClick(Highlight highlight) {
    if (highlight != null && highlight.getMediaType() != 1) {
      audioControls.pause();
      featureListener.onHighlightClick(highlight);
    } else {
      if (audioControls != null) {
        audioControls.load(highlight.getDisplayName(), highlight.getAudioList().get(0));
      }
    }
  }

  /**
   * Each call builds a new sheet and refilters against the current sceneId, so calling it after
   * loadScene switches scenes picks up the new scene.
   */
  public void setFeatures(List<Highlight> features,
      HighlightAdapter.OnHighlightClickListener featureListener) {
    this.features = features;
    this.featureListener = featureListener;
    optionPanel = new FeatureSheetView(coordinatorLayout, builderDirectory, modelDirectory);
    optionPanel.setCallbacks(this, this);
    List<Highlight> featureViews = filterFeaturesByScene(sceneId);
    optionPanel.setFeatures(featureViews, playAudioFeature(featureViews));
  }

  /**
   * A highlight with null scene ids belongs to every scene. Otherwise it is added once per
   * matching id, so scene ids [4, 4] with sceneId 4 add it twice.
   */
  private List<Highlight> filterFeaturesByScene(int sceneId) {
    List<Highlight> highlights = new ArrayList();
    for (Highlight feature : features) {
      if (feature.getSceneIds() == null) {
        highlights.add(feature);
      } else {
        for (Integer id : feature.getSceneIds()) {
          if (id.intValue() == sceneId) {
            highlights.add(feature);
          }
        }
      }
    }
    return highlights;
  }


  /**
   * Expects {"results":{"scene":{...,"optionGroups":[...]}}}. Views and groups are always cleared
   * first, which also drops the onMeasured spacer. If "results" or "scene" is missing, the list
   * stays empty and sceneId is unchanged. If "optionGroups" is missing, sceneId is still updated
   * but no grids are added.
   */
  public void loadScene(JsonObject jsonObject) {
    if (optionsContainer.getChildCount() > 0) {
      optionsContainer.removeAllViews();
    }
    optionGroups.clear();

    if (jsonObject.has("results")) {
      JsonObject resultsObject = jsonObject
          .get("results").getAsJsonObject();
      if (resultsObject.has("scene")) {
        JsonObject sceneObject = resultsObject.get("scene")
            .getAsJsonObject();

        Scene scene = new Scene(sceneObject);
        sceneId = scene.getId();

        if (sceneObject.has("optionGroups")) {
          for (JsonElement optionGroup : sceneObject.get("optionGroups").getAsJsonArray()) {
            Tour group = new Tour(optionGroup.getAsJsonObject(), sceneId,
                scene.getDisplayName(), builderDirectory, modelDirectory);
            optionGroups.add(group);
          }
        }
        addOptionGroups();
      }
    }
  }


  /**
   * Returns the first SceneOption with this id across all groups, skipping other item types, or
   * null if none matches.
   */
  private SceneOption findOptionById(int id) {
    if (optionGroups != null && !optionGroups.isEmpty()) {
      for (Tour optionGroup : optionGroups) {
        List<TourItem> options = optionGroup.getItems();
        if (options != null) {
          for (TourItem tourItem : options) {
            if (tourItem instanceof SceneOption) {
              SceneOption option = (SceneOption) tourItem;
              if (option.getId() == id) {
                return option;
              }
            }
          }
        }
      }
    } else {
      return null;
    }
    return null;
  }


  /**
   * Finds the group layout by the option's group id, as set in addOptionGroups, and tells that
   * grid's adapter to deselect. An id that is not among the current groups does nothing.
   */
  public void unselectOption(int optionId) {
    SceneOption option = findOptionById(optionId);

    if (option != null) {
      LinearLayout featureLayout = (LinearLayout) optionsContainer
          .findViewById(option.getOptionGroupId());
      RecyclerView optionView = (RecyclerView) featureLayout
          .findViewById(R.id.features_option_rv);
      if (featureLayout != null && optionView != null) {
        OptionGridAdapter adapter = (OptionGridAdapter) optionView.getAdapter();
        adapter.deselect(option);
      }
    }
  }

  /**
   * Mirror of unselectOption, calling the adapter's select instead.
   */
  public void selectOption(int optionId) {
    SceneOption option = findOptionById(optionId);
    if (option != null) {
      LinearLayout featureLayout = (LinearLayout) optionsContainer
          .findViewById(option.getOptionGroupId());
      RecyclerView optionView = (RecyclerView) featureLayout
          .findViewById(R.id.features_option_rv);
      if (featureLayout != null && optionView != null) {
        OptionGridAdapter adapter = (OptionGridAdapter) optionView.getAdapter();
        adapter.select(option);
      }
    }
  }

  @Override
  public void onPause() {
    // audioControls is created in onViewCreated, so it exists by the time the fragment pauses.
    audioControls.pause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Guarded because audioControls is null if the view was never created.
    if (audioControls != null) {
      audioControls.release();
    }

    super.onDestroy();
  }
}
