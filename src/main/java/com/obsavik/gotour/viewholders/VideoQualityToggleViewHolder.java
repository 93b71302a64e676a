/*
 * Row in a quality popup that shows one VideoModel's quality name, shows a check icon while that
 * model is playing, and reports the model when tapped.
 */
package com.obsavik.gotour.viewholders;

import android.view.View;

import com.obsavik.gotour.adapter.PopupWindowAdapter;
import com.obsavik.gotour.base.FragmentMarker;
import com.obsavik.gotour.model.VideoModel;

public class VideoQualityToggleViewHolder extends VideoQualityViewHolder
                implements View.OnClickListener {

    public VideoQualityToggleViewHolder(View itemView, FragmentMarker listener) {
        super(itemView, listener);
    }

    public void bind(VideoModel model) {
        itemView.setOnClickListener(this);
        itemView.setTag(model);

        qualityName.setText(model.getQualityLevelName());
        selectIcon.setVisibility((model.isPlayingNow()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        VideoModel model = (VideoModel) v.getTag();

        // The listener given at construction must implement OnPopupItemListener, or this cast
        // throws ClassCastException.
        PopupWindowAdapter.OnPopupItemListener toggleListener =
                (PopupWindowAdapter.OnPopupItemListener) this.listener;

        if (toggleListener != null) {
            // This row always passes false as the second argument.
            toggleListener.onItemChecked(model, false);
        }
    }
}
