/*
 * Shows the wishlisted scene options saved for one model directory, grouped into cards by option
 * group and tour, and builds a PDF brochure from them on request. renderOptionGroups reads
 * WishlistStore, rebuilds optionGroups through addOptionToGroup, and inflates a header and grid
 * for each group. Toggling an option updates the store, notifies the host activity and redraws the
 * list. The brochure runs from the button's PdfOptionPopup through onBrochureSelected, the storage
 * permission check and generatePdf to BrochureCreator, whose onComplete opens the file. Several
 * callbacks cast the host activity to listener types, so the host must implement them.
 */
package com.obsavik.gotour.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.OptionGridAdapter;
import com.obsavik.gotour.customview.GridSpacingDecoration;
import com.obsavik.gotour.customview.PdfOptionPopup;
import com.obsavik.gotour.util2.UiUtils;
import com.obsavik.gotour.model.Advertisement;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour;
import com.obsavik.gotour.pdf.BrochureCreator;
import com.obsavik.gotour.ui.ItemSelectionListener;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.ui.ToggleClickListener;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util.WishlistStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WishlistFragment extends android.support.v4.app.Fragment implements
        OptionGridAdapter.OnOptionChangeListener,
        PdfOptionPopup.OnBrochureOptionListener,
        OptionSelectionListener,
        ResultCallback, BrochureCreator.CompletionListener {

    /**
     * The model and both directories are read from the arguments in onCreateView. modelDirectory
     * also selects which wishlist WishlistStore returns.
     */
    private Tour2 mainModel;
    private String modelDirectory;
    private String builderDirectory;

    private RequestManager imageLoader;

    private TextView wishListHelper;
    private TextView generatePdfButton;

    private LinearLayout featuresContainer;
    /**
     * Rebuilt on every render. Each Tour in it holds the options that share one option group id
     * and one tour id.
     */
    private List<Tour> optionGroups = new ArrayList<>();

    /**
     * Holds the modelBrochure flag from the last popup choice and starts as true.
     */
    private boolean includeCommunity = true;
    /**
     * Set to this fragment in onViewCreated and handed to each PdfOptionPopup, so the choice comes
     * back to onBrochureSelected.
     */
    PdfOptionPopup.OnBrochureOptionListener brochureListener;

    /**
     * The model is put into the arguments as a Serializable. All three keys are read back in
     * onCreateView.
     */
    public static WishlistFragment newInstance(Tour2 mainModel,
                                               String builderDirectory,
                                               String modelDirectory) {

        WishlistFragment fragment = new WishlistFragment();
        Bundle args = new Bundle();

        args.putSerializable("modelMain", mainModel);
        args.putString("builderDirectory", builderDirectory);
        args.putString("modelDirectory", modelDirectory);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Clearing first stops repeated renders from adding items twice. Groups appear in the order
     * their first option appears in items.
     */
    private void buildOptionGroups(List<SceneOption> items) {

        if (optionGroups != null && optionGroups.size() > 0) {
            optionGroups.clear();
        }

        for (SceneOption i : items) {
            addOptionToGroup(i);
        }

        Log.d(null, "option groups: " + optionGroups.size());

    }

    /**
     * For a null or empty wishlist, shows the helper text, hides the PDF button and the container,
     * and returns true so the caller stops.
     */
    private boolean hideIfEmpty(ArrayList<SceneOption> entries) {
        if (entries == null || entries.isEmpty()) {
            generatePdfButton.setVisibility(View.GONE);
            wishListHelper.setVisibility(View.VISIBLE);
            featuresContainer.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Old cards are cleared before any early return, so an emptied wishlist leaves none behind.
     * Rendering stops when the fragment has no view or no host activity, because it inflates
     * through the activity and touches the views.
     */
    private void renderOptionGroups() {

        clearOptionGroups();

        if (getView()== null || getActivity() == null) {
            return;
        }

        ArrayList<SceneOption> wishListItems = WishlistStore.getInstance(getContext())
                .getItems(modelDirectory);

        if (hideIfEmpty(wishListItems)) {
            return;
        }

        buildOptionGroups(wishListItems);

        wishListHelper.setVisibility(View.GONE);
        featuresContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        if (optionGroups != null && !optionGroups.isEmpty()) {

            for (Tour i : optionGroups) {

                LinearLayout featureOptionGroupLayout = (LinearLayout)
                        inflater.inflate(R.layout.feature_option_group_layout,
                                featuresContainer, false);

                RecyclerView options = (RecyclerView) featureOptionGroupLayout
                        .findViewById(R.id.features_option_rv);

                // The card takes the group's option group id as its view id.
                featureOptionGroupLayout.setId(i.getId());

                TextView groupName = (TextView) featureOptionGroupLayout
                        .findViewById(R.id.feature_group_tv);

                // The header toggle is attached only when the group has a name, which has the form
                // "scene - option group" and is shown in lower case.
                String groupNameStr = i.getName();
                if (!TextUtils.isEmpty(groupNameStr)) {
                    groupName.setText(groupNameStr.toLowerCase());


                    FrameLayout header = (FrameLayout) featureOptionGroupLayout
                            .findViewById(R.id.feature_group_header_fl);

                    header.setOnClickListener(new ToggleClickListener(i, options));
                }

                int spanCount;
                // Uses 4 columns on tablet layouts and 3 otherwise, passing the same count to the
                // spacing decoration.
                if (getResources().getBoolean(R.bool.isTab)) {
                    spanCount = 4;
                } else {
                    spanCount = 3;
                }

                options.setLayoutManager(
                        new GridLayoutManager(getActivity(), spanCount));
                options.setNestedScrollingEnabled(false);

                // The fragment itself is handed to the adapter in three listener parameters.
                options.setAdapter(
                        new OptionGridAdapter(i.getItems(), modelDirectory, imageLoader, this, this, this));
                options.addItemDecoration(new GridSpacingDecoration(spanCount, 20, false));

                featuresContainer.addView(featureOptionGroupLayout);
            }
        }

    }

    /**
     * Generates the brochure at once if storage permission is already granted. Otherwise it
     * requests permission with code 1002, whose answer arrives in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            generatePdf();
        } else {
            requestPermissions(new String[]
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1002);

        }
    }

    /**
     * Packs the main model and the app-level about and community data under fixed keys for
     * BrochureCreator. This fragment receives its onComplete.
     */
    private void generatePdf() {

        Map pdfData = new HashMap();
        pdfData.put("TAG_PDF_DATA_MAIN", mainModel);
        pdfData.put("TAG_PDF_DATA_ABOUT", GotourApp.about);
        pdfData.put("TAG_PDF_DATA_COMMUNITY", GotourApp.community);

        // includeCommunity holds the popup's modelBrochure flag, so true here creates the
        // brochure with create(false).
        if (includeCommunity) {
            new BrochureCreator(getActivity(), pdfData, this)
                    .create(false);
        } else {
            new BrochureCreator(getActivity(), pdfData, this)
                    .create(true);
        }

    }

    /**
     * Accepts a null container, which is the state before onViewCreated assigns it.
     */
    private void clearOptionGroups() {
        if (featuresContainer != null) {
            int childCount = featuresContainer.getChildCount();
            if (childCount > 0) {
                featuresContainer.removeAllViews();
            }
        }
    }

    /**
     * Marks the option as wishlisted and adds it to the first group with the same option group id
     * and tour id, otherwise starting a new group. For example, options with group id 5 in tours 1
     * and 2 make two separate groups.
     */
    private void addOptionToGroup(SceneOption item) {

        item.setWishListed(true);

        for (Tour i : optionGroups) {
            if (item.getOptionGroupId() == i.getId() &&
                    item.getTourId() == i.getTourId()) {
                i.getItems().add(item);
                return;
            }
        }

        Tour group = new Tour(
                null,
                item.getTourId(),
                item.getSceneName(),
                builderDirectory,
                modelDirectory
        );

        group.setId(item.getOptionGroupId());
        // The group name joins the scene name and the option group name, for example "Kitchen -
        // Cabinets".
        group.setName(item.getSceneName() + " - " + item.getOptionGroupName());
        group.getItems().add(item);
        optionGroups.add(group);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wishlist, container, false);

        // Read here so modelDirectory is set before onViewCreated renders the wishlist.
        Bundle args = getArguments();
        mainModel = (Tour2) args.getSerializable("modelMain");
        modelDirectory = args.getString("modelDirectory");
        builderDirectory = args.getString("builderDirectory");

        // One Glide request manager, bound to the fragment's context, is shared by every option
        // grid.
        imageLoader = Glide.with(getContext());

        return view;
    }

    /**
     * Re-reads the store and redraws every group.
     */
    public void refresh() {
        renderOptionGroups();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles only this fragment's own request code. An empty grantResults array, as when the
        // request is cancelled, counts as denied.
        if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePdf();
            } else {
                UiUtils.showSnackbar(featuresContainer,
                        "Storage permission denied. Cannot generate PDF Brochure.");
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        brochureListener = this;
        wishListHelper = (TextView) view.findViewById(R.id.wish_list_helper_tv);
        featuresContainer = (LinearLayout) view.findViewById(R.id.features_view);
        generatePdfButton = (TextView) view.findViewById(R.id.generate_pdf_tv);
        generatePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PdfOptionPopup(generatePdfButton, brochureListener).show();
            }
        });
        renderOptionGroups();

        AnalyticsTracker.getInstance(getContext()).trackWishlist(
                builderDirectory + "/" + modelDirectory);

    }

    @Override
    public void onOptionChanged(SceneOption item) {

        // Works as a toggle: an item missing from the store is added, and one already present is
        // removed.
        boolean notWishlisted =
                !WishlistStore.
                        getInstance(getContext()).
                        containsItem(modelDirectory, item.getId());

        // The cast requires the host to implement ItemSelectionListener.
        ItemSelectionListener host = (ItemSelectionListener) getActivity();

        if (notWishlisted) {

            WishlistStore.getInstance(getContext()).
                    addItem(modelDirectory, item);

            // The host is told the item id after the store has changed.
            host.onWishlistItemAdded(item.getId());

        } else {

            WishlistStore.getInstance(getContext())
                    .removeItem(modelDirectory, item);

            host.onWishlistItemRemoved(item.getId());

        }

        // Redrawing shows the change, so a removed option disappears from its group and an emptied
        // list shows the helper text.
        refresh();

    }

    @Override
    public void onOptionSelected(SceneOption item, String optionName) {
        // Passes the selection straight to the host activity, which must implement
        // OptionSelectionListener.
        OptionSelectionListener host = (OptionSelectionListener) getActivity();
        host.onOptionSelected(item, optionName);
    }

    @Override
    public void onResult(Advertisement result, String action) {
        // Forwards to the host activity, skipping the call when the fragment has no activity.
        ResultCallback listener = (ResultCallback) getActivity();

        if (listener != null) {
            listener.onResult(result, action);
        }
    }

    @Override
    public void onBrochureSelected(boolean modelBrochure) {

        // The flag is stored before the permission check because generatePdf may run later, from
        // onRequestPermissionsResult.
        includeCommunity = modelBrochure;

        String attr = builderDirectory + "/" + modelDirectory;

        AnalyticsTracker.getInstance(getContext()).trackPdfWishlist(attr);

        requestStoragePermission();

    }

    @Override
    public void onComplete(String path) {
        // Opens the finished brochure at the path BrochureCreator returns.
        UiUtils.openPdf(getActivity(), getView(), path);
    }
}
