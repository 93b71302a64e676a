/*
 * Shows a drop-down under an anchor view with a list of video qualities and two view modes, full
 * frame and floorplan. The mode is kept in fullFrameSelected and marked by a check image each time
 * the popup is shown. Picking a quality sends the chosen video with the current mode. Tapping a
 * mode row updates the mode and sends the adapter's selected video. Both paths report to the same
 * outside listener and then dismiss the popup.
 */
package com.obsavik.gotour.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.PopupWindowAdapter;
import com.obsavik.gotour.model.VideoModel;

import java.util.List;

public class VideoQualityPopup implements View.OnClickListener,
        PopupWindowAdapter.OnPopupItemListener {
    PopupWindowAdapter qualityAdapter;
    private PopupWindow popupWindow;
    private View anchorView;
    private LinearLayout fullFrameLayout, floorplanLayout;
    private ImageView fullFrameImg, floorplanImg;
    private String prefix, suffix;
    private List<VideoModel> qualities;
    private LayoutInflater inflater;
    /**
     * Starts true, so full frame is marked until the floorplan row is tapped.
     */
    private boolean fullFrameSelected = true;
    private PopupWindowAdapter.OnPopupItemListener qualityListener;


    public VideoQualityPopup(View anchorView, String prefix, String suffix,
                             List<VideoModel> qualities, PopupWindowAdapter.OnPopupItemListener listener) {
        this.anchorView = anchorView;
        this.prefix = prefix;
        this.suffix = suffix;
        this.qualities = qualities;
        this.inflater = (LayoutInflater) anchorView.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        this.qualityListener = listener;

        initPopup();
    }

    private void initPopup() {
        View view = inflater.inflate(R.layout.pop_up_window_video_quality_layout,
                null, false);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));


        fullFrameLayout = (LinearLayout) view.findViewById(R.id.full_frame_layout);
        floorplanLayout = (LinearLayout) view.findViewById(R.id.floorplan_layout);
        fullFrameImg = (ImageView) view.findViewById(R.id.full_frame_img);
        floorplanImg = (ImageView) view.findViewById(R.id.floorplan_img);


        fullFrameLayout.setOnClickListener(this);
        floorplanLayout.setOnClickListener(this);

        RecyclerView qualityRecycler = (RecyclerView) view.findViewById(R.id.video_quality_rv);
        qualityRecycler.setLayoutManager(new LinearLayoutManager(anchorView.getContext()));
        qualityAdapter = new PopupWindowAdapter(qualities, this);
        qualityRecycler.setAdapter(qualityAdapter);


    }

    private void updateImages() {
        // Exactly one of the two marker images is visible, matching fullFrameSelected.
        fullFrameImg.setVisibility(fullFrameSelected ? View.VISIBLE : View.GONE);
        floorplanImg.setVisibility(fullFrameSelected ? View.GONE : View.VISIBLE);
    }


    public void show() {
        if (anchorView != null) {
            // Refreshed on each show so the markers reflect the last mode tapped.
            updateImages();
            popupWindow.showAsDropDown(anchorView);
        }
    }

    @Override
    public void onItemChecked(VideoModel video, boolean checked) {
        // The adapter's checked flag is not passed on; the second argument carries the current
        // mode instead.
        qualityListener.onItemChecked(video, fullFrameSelected);
        popupWindow.dismiss();
    }

    public void setQualities(List<VideoModel> qualities) {
        // A null list leaves both the field and the adapter as they were.
        if (qualities != null) {
            this.qualities = qualities;
            qualityAdapter.setItems(qualities);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two mode rows use this listener, so any id other than the full-frame row
        // selects floorplan.
        if(v.getId() == R.id.full_frame_layout) {
            fullFrameSelected = true;
        } else {
            fullFrameSelected = false;
        }

        // Sends the video the adapter marks as selected together with the new mode, so the
        // listener gets the current quality paired with the mode change.
        qualityListener.onItemChecked(qualityAdapter.getSelectedItem(), fullFrameSelected);

        popupWindow.dismiss();
    }
}
