/*
 * Wraps a bottom sheet found inside the given root view. It expands the sheet and makes it
 * non-hideable, sets up a horizontal highlight list and shows an average rating. A title row
 * collapses or expands the list. The sheet height is read in a runnable posted after layout,
 * stored for getSheetHeight and announced through OnMeasuredListener. Callers pass listeners with
 * setCallbacks before setFeatures, because each new HighlightAdapter takes the highlight listener
 * held at that moment.
 */
package com.obsavik.gotour.customview;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.HighlightAdapter;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.model.ProductRatings;

import java.util.List;

public class FeatureSheetView {
    private BottomSheetBehavior sheetBehavior;
    private RecyclerView featureRecycler;
    private LinearLayout highlightsTitleLayout, audioControlsLayout;
    /**
     * Set only by setFeatures and read by the title-row click handler.
     */
    private boolean audioPlaying = false;
    private StarRatingView ratingView;
    private ImageView  dropDownImage;
    private View rootView;
    private String builderDirectory, modelDirectory;
    /**
     * Stays 0 until the runnable posted in initViews has run after layout.
     */
    private int sheetHeight;
    private HighlightAdapter.OnHighlightClickListener adapterListener;
    private OnMeasuredListener measuredListener;


    public FeatureSheetView(View rootView, String builderDirectory, String modelDirectory) {
        this.rootView = rootView;
        this.builderDirectory = builderDirectory;
        this.modelDirectory = modelDirectory;
        initViews();
    }

    private void initViews() {
        final View bottomSheet = rootView.findViewById(R.id.bottom_sheet1);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Starting expanded and non-hideable lets the user collapse the sheet but never drag it
        // out of view.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setHideable(false);

        featureRecycler = (RecyclerView) bottomSheet.findViewById(R.id.feature_rv);
        dropDownImage = (ImageView) bottomSheet.findViewById(R.id.drop_down_img);
        highlightsTitleLayout = (LinearLayout) bottomSheet.findViewById(R.id.highlights_title_layout);
        ratingView = (StarRatingView) bottomSheet.findViewById(R.id.onsite_rating_view);
        audioControlsLayout = (LinearLayout) bottomSheet.findViewById(R.id.audio_controls_layout);


        LinearLayoutManager manager = new LinearLayoutManager(rootView.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        featureRecycler.setLayoutManager(manager);

        highlightsTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility decides both the arrow and the new state. A visible list
                // becomes GONE with the arrow at 180 degrees. A GONE or INVISIBLE list becomes
                // VISIBLE with the arrow at 0.
                int visibility = featureRecycler.getVisibility();

                dropDownImage.setRotation(visibility == View.VISIBLE ? 180 : 0);
                featureRecycler.setVisibility(visibility == View.VISIBLE
                        ? View.GONE : View.VISIBLE);

                // The audio controls follow the list only when setFeatures was last called with
                // audioPlaying true.
                if (audioPlaying) {
                    audioControlsLayout.setVisibility(visibility == View.VISIBLE ? View.GONE
                            : View.VISIBLE);
                }
            }
        });

        // Posting defers the height read until the sheet has been laid out, because getHeight
        // called in the constructor can still return 0. measuredListener is read only when the
        // runnable runs, so setCallbacks must come before that, or onMeasured is not called.
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                sheetHeight = bottomSheet.getHeight();

                // notify listener the wait is over
                if (measuredListener != null) {
                    measuredListener.onMeasured();
                }
            }
        });

    }

    /**
     * Returns 0 until the posted measurement has run; onMeasured signals when the value is ready.
     */
    public int getSheetHeight() {
        return sheetHeight;
    }

    public void setCallbacks(HighlightAdapter.OnHighlightClickListener highlightListener,
                             OnMeasuredListener measuredListener) {
        adapterListener = highlightListener;
        this.measuredListener = measuredListener;
    }

    /**
     * A null ratings object leaves the current stars unchanged.
     */
    public void showRating(ProductRatings ratings) {
        if (ratings != null) {

            double rating = ratings.getAverage();

            ratingView.setRating(rating);
        }
    }


    /**
     * Each call replaces the adapter; audioPlaying only stores the flag that gates the audio-controls
     * toggle.
     */
    public void setFeatures(List<Highlight> data, boolean audioPlaying) {
        this.audioPlaying = audioPlaying;

        HighlightAdapter adapter = new HighlightAdapter(builderDirectory, modelDirectory,
                data, adapterListener);
        featureRecycler.setAdapter(adapter);
    }





    /**
     * Called once, on the UI thread, right after sheetHeight has been recorded.
     */
    public interface OnMeasuredListener {
         void onMeasured();
    }

}
