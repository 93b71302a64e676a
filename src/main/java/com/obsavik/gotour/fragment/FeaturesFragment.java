/*
 * Lets a viewer pick a room of the tour and then browse that room's option groups as grids. The
 * scene menu grid, filled from the scenes argument, reports a pick to onSceneSelected, which
 * requests that scene's options. onSuccess passes the JSON to renderScene, which rebuilds
 * optionGroups and calls buildFeatureGroups to inflate one collapsible grid per group. A toggle
 * label switches between the scene menu and the feature view. Wishlist changes go to WishlistStore
 * and the hosting TourActivity, and the host drives grid selection back through selectOption and
 * deselectOption, which look options up in optionGroups by id.
 */
package com.obsavik.gotour.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obsavik.gotour.R;
import com.obsavik.gotour.activity.TourActivity;
import com.obsavik.gotour.adapter.OptionGridAdapter;
import com.obsavik.gotour.adapter.SceneMenuAdapter;
import com.obsavik.gotour.customview.GridSpacingDecoration;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.ui.ToggleClickListener;
import com.obsavik.gotour.util.WishlistStore;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.UiUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link FeaturesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeaturesFragment extends Fragment
        implements OptionGridAdapter.OnOptionChangeListener,
        SceneMenuFragment.OnSceneSelectedListener,
        OptionSelectionListener, ResultCallback, ApiCallback {

    private LinearLayout mainView;
    private RecyclerView sceneMenu;

    /**
     * Set to this in onViewCreated and passed to ApiClient as the receiver of scene option
     * responses.
     */
    ApiCallback callback;
    private String builderDirectory;
    private String modelDirectory;

    private List<Scene> scenes;
    private TextView roomTitleText;
    private TextView toggleText;
    /**
     * The name of the last rendered scene; updateToggle puts it back on the title when the scene
     * menu is hidden.
     */
    private String roomName;
    private int accentColor;

    /**
     * Rebuilt by renderScene for each scene; buildFeatureGroups renders it and findOption searches
     * it, so both see only the current scene.
     */
    private List<Tour> optionGroups = new ArrayList<>();
    /**
     * Opaque white. It is applied to the room title while the
     * scene menu is showing.
     */
    private int defaultTextColor = Color.WHITE;
    private RequestManager imageLoader;
    private ProgressBar progressBar;
    LinearLayout featureView;

    /**
     * Read from the isTab boolean resource; tablets get four option columns and three menu
     * columns, phones get three and two.
     */
    private boolean isTab = false;

    public FeaturesFragment() {
        // Required empty public constructor
    }

    /**
     * The scene list is stored as Serializable, so the List passed in must itself be serializable
     * or the cast fails.
     */
    public static FeaturesFragment newInstance(String builderDirectory, String modelDirectory,
                                               List<Scene> scenes) {
        FeaturesFragment fragment = new FeaturesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("scenes", (Serializable) scenes);
        bundle.putString("builderDirectory", builderDirectory);
        bundle.putString("modelDirectory", modelDirectory);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * For each option group, inflates a header and a grid, gives the group layout the group's id,
     * and appends it to mainView. A group without a name gets no title and no collapse handler on
     * its header. Every grid shares imageLoader and reports changes, selections and results back
     * to this fragment.
     */
    private void buildFeatureGroups() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (optionGroups != null && !optionGroups.isEmpty()) {
            for (Tour tour : optionGroups) {
                LinearLayout parent = (LinearLayout) inflater.inflate(
                        R.layout.feature_option_group_layout, mainView, false);
                RecyclerView optionList = (RecyclerView) parent.findViewById(
                        R.id.features_option_rv);
                // selectOption and deselectOption find this layout by option.getOptionGroupId(),
                // so they succeed only when that value equals the id set here.
                parent.setId(tour.getId());
                TextView groupName = (TextView) parent.findViewById(R.id.feature_group_tv);
                String title = tour.getName();
                if (!TextUtils.isEmpty(title)) {
                    groupName.setText(title.toLowerCase());
                    FrameLayout headerLayout = (FrameLayout) parent.findViewById(R.id.feature_group_header_fl);
                    headerLayout.setOnClickListener(new ToggleClickListener(tour, optionList));
                }

                int spans;
                if (isTab) {
                    spans = 4;
                } else {
                    spans = 3;
                }
                optionList.setLayoutManager(new GridLayoutManager(getActivity(), spans));
                // Nested scrolling is off so the grid scrolls with the enclosing NestedScrollView
                // instead of on its own.
                optionList.setNestedScrollingEnabled(false);

                OptionGridAdapter adapter = new OptionGridAdapter(tour.getItems(),
                        modelDirectory, imageLoader, this, this, this);

                optionList.setAdapter(adapter);
                // The decoration is given the same span count as the layout manager so spacing
                // follows the grid's columns.
                optionList.addItemDecoration(new GridSpacingDecoration(spans, 20, false));
                mainView.addView(parent);
            }

            // After 200 ms the enclosing NestedScrollView, which must be mainView's direct parent
            // for the cast, is scrolled to the top, so a new scene starts at its first group.
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((NestedScrollView) mainView.getParent()).scrollTo(0, 0);
                }
            }, 200);
        }
    }

    /**
     * Shows the toggle and sets its label. When the menu is hidden, the title goes back to the
     * accent color and the stored room name, undoing the white select-a-room prompt set by the
     * toggle click.
     */
    private void updateToggle(Boolean isSceneMenuVisible) {
        toggleText.setVisibility(View.VISIBLE);
        if (isSceneMenuVisible) {
            toggleText.setText("HIDE ROOM");
        } else {
            toggleText.setText("CHANGE ROOM");
            roomTitleText.setTextColor(accentColor);
            setRoomName(roomName);
        }
    }

    /**
     * roomName is stored even when empty, but the title text changes only for a non-empty name, so
     * an empty name leaves the previous text showing. Names are shown in lower case.
     */
    private void setRoomName(String title) {
        roomName = title;
        if (!TextUtils.isEmpty(title)) {
            roomTitleText.setText(title.toLowerCase());
        }
    }

    /**
     * Linear search over every group's items: only SceneOption items are compared, the first id
     * match wins, and null comes back when there are no groups or no match.
     */
    private SceneOption findOption(int optionId) {
        if (optionGroups != null && !optionGroups.isEmpty()) {
            for (Tour tour : optionGroups) {
                List<TourItem> optionList = tour.getItems();
                if (optionList != null) {
                    for (TourItem item : optionList) {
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
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_features, container, false);
        Bundle arguments = getArguments();
        // Arguments are read here, before onViewCreated builds the scene menu from scenes.
        scenes = (List<Scene>) arguments.getSerializable("scenes");
        builderDirectory = arguments.getString("builderDirectory");
        modelDirectory = arguments.getString("modelDirectory");
        // The same image loader is shared by every option adapter that buildFeatureGroups
        // creates.
        imageLoader = Glide.with(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callback = this;
        accentColor = ContextCompat.getColor(getActivity(), R.color.colorAccent);
        mainView = (LinearLayout) view.findViewById(R.id.features_fragment_mainview);
        roomTitleText = (TextView) view.findViewById(R.id.features_top_title_tv);
        roomTitleText.setTextColor(accentColor);
        toggleText = (TextView) view.findViewById(R.id.features_toggle_tv);
        sceneMenu = (RecyclerView) view.findViewById(R.id.scene_menu_rv);
        Resources resources = getResources();

        isTab = resources.getBoolean(R.bool.isTab);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        featureView = (LinearLayout) view.findViewById(R.id.features_feature_view);

        // If the feature view is showing, it is hidden, the scene menu is shown and the title
        // turns white with the select-a-room prompt; otherwise the feature view returns and
        // updateToggle restores the room title.
        toggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (featureView.isShown()) {
                    featureView.setVisibility(View.GONE);
                    sceneMenu.setVisibility(View.VISIBLE);
                    roomTitleText.setTextColor(defaultTextColor);
                    roomTitleText.setText(getString(R.string.select_a_room));
                    updateToggle(true);
                } else {
                    featureView.setVisibility(View.VISIBLE);
                    sceneMenu.setVisibility(View.GONE);
                    updateToggle(false);
                }
            }
        });

        int menuColCount;

        if (isTab) {
            menuColCount = 3;
        } else {
            menuColCount = 2;
        }

        // Reads the two directories again for SceneMenuAdapter; these are the same values already
        // held in builderDirectory and modelDirectory.
        Bundle arguments = getArguments();
        String builderName = arguments.getString("builderDirectory");
        String modelName = arguments.getString("modelDirectory");

        sceneMenu.setLayoutManager(new GridLayoutManager(getActivity(), menuColCount));
        sceneMenu.addItemDecoration(new GridSpacingDecoration(menuColCount, 20, false));

        SceneMenuAdapter adapter = new SceneMenuAdapter(builderName, modelName, scenes, this);
        sceneMenu.setAdapter(adapter);
    }


    @Override
    public void onSceneSelected(Scene scene) {
        // The spinner stays up until onSuccess or onError. No parser is passed, and onSuccess
        // casts whatever arrives to JsonObject. The toggle resets to CHANGE ROOM at once, while
        // the scene menu stays up until renderScene hides it.
        progressBar.setVisibility(View.VISIBLE);
        String tourApi = ApiUrls.buildSceneOptionsUrl(builderDirectory, modelDirectory, scene.getId());
        ApiClient.sendRequest(getContext(), tourApi, callback, null);
        updateToggle(false);
    }

    @Override
    public void onOptionChanged(SceneOption option) {
        // currentState is the state before the toggle: a wishlisted option is removed and any
        // other is added, both in WishlistStore under modelDirectory, and TourActivity is told the
        // option id. The host must be a TourActivity for the cast.
        boolean currentState = option.isWishListed();
        TourActivity activity = (TourActivity) getActivity();
        if (currentState) {
            WishlistStore.getInstance(getContext()).removeItem(modelDirectory, option);
            activity.onWishlistItemRemoved(option.getId());
        } else {
            WishlistStore.getInstance(getContext()).addItem(modelDirectory, option);
            activity.onWishlistItemAdded(option.getId());
        }
    }

    @Override
    public void onOptionSelected(SceneOption option, String source) {
        ((TourActivity) getActivity()).onOptionSelected(option, source);
    }

    @Override
    public void onResult(Advertisement advertisement, String operation) {

        // Forwards to the host activity, which must implement ResultCallback; getActivity is null
        // once the fragment is detached, and the result is then dropped.
        ResultCallback callback = (ResultCallback) getActivity();
        if (callback != null) {
            callback.onResult(advertisement, operation);
        }
    }

    /**
     * Expects a JSON object with results.scene holding the scene and an optional optionGroups
     * array. Old group views are removed and optionGroups is reset first, so a scene with no
     * groups shows an empty feature view. Each group becomes a Tour tagged with the scene's id and
     * name and both directories. Whatever the shape of the response, the menu is hidden and the
     * feature view shown at the end.
     */
    public void renderScene(JsonObject response) {
        if (mainView.getChildCount() > 0) {
            mainView.removeAllViews();
        }

        optionGroups = new ArrayList<>();
        if (response.has("results")) {
            JsonObject results = response.get("results")
                    .getAsJsonObject();
            if (results.has("scene")) {
                JsonObject scene = results.get("scene")
                        .getAsJsonObject();
                Scene model = new Scene(scene);
                setRoomName(model.getDisplayName());
                if (scene.has("optionGroups")) {
                    JsonElement opts =
                            scene.get("optionGroups");
                    for (JsonElement grp : opts.getAsJsonArray()) {
                        optionGroups.add(new Tour(grp.getAsJsonObject(), model.getId(), model.getDisplayName(),
                                builderDirectory, modelDirectory));
                    }
                }
                buildFeatureGroups();
            }
        }
        sceneMenu.setVisibility(View.GONE);
        featureView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object response) {
        progressBar.setVisibility(View.GONE);
        renderScene((JsonObject) response);
    }

    @Override
    public void onError(String error) {
        progressBar.setVisibility(View.GONE);
        // The current view stays as it was; only the spinner goes, and the error shows on
        // mainView.
        UiUtils.showSnackbar(mainView, error);
    }

    /**
     * Finds the option by id, then its group layout by the group id set as the view id in
     * buildFeatureGroups, and asks that grid's adapter to deselect it. Nothing happens if the
     * option or its group is not in the current scene.
     */
    public void deselectOption(int optionId) {
        SceneOption option = findOption(optionId);

        if (option != null) {
            LinearLayout grpLayout = (LinearLayout) mainView.findViewById(
                    option.getOptionGroupId());
            if (grpLayout != null) {
                RecyclerView list = (RecyclerView) grpLayout.findViewById(
                        R.id.features_option_rv);
                if (grpLayout != null && list != null) {
                    ((OptionGridAdapter) list.getAdapter()).deselect(option);
                }
            }
        }
    }

    /**
     * Same lookup as deselectOption, ending in the adapter's select.
     */
    public void selectOption(int optionId) {
        SceneOption option = findOption(optionId);

        if (option != null) {
            LinearLayout grpLayout = (LinearLayout) mainView.findViewById(
                    option.getOptionGroupId());
            if (grpLayout != null) {
                RecyclerView list = (RecyclerView) grpLayout.findViewById(
                        R.id.features_option_rv);
                if (grpLayout != null && list != null) {
                    ((OptionGridAdapter) list.getAdapter()).select(option);
                }
            }
        }
    }

}
