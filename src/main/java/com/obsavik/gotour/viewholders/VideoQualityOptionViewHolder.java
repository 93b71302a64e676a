/*
 * Row in a quality option list that shows a name, marks the row whose adapter position equals the
 * selected index, and reports its own position when tapped.
 */
package com.obsavik.gotour.viewholders;

import android.view.View;

import com.obsavik.gotour.adapter.PopupOptionAdapter;
import com.obsavik.gotour.base.FragmentMarker;

public class VideoQualityOptionViewHolder extends VideoQualityViewHolder
        implements View.OnClickListener {

    public VideoQualityOptionViewHolder(View itemView, FragmentMarker listener) {
        super(itemView, listener);
    }

    public void bind(String optionName, int selectedIndex) {
        itemView.setOnClickListener(this);

        qualityName.setText(optionName);

        // getAdapterPosition() is compared to the selected index to decide whether this row shows the check icon.
        selectIcon.setVisibility((selectedIndex == getAdapterPosition()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The listener given at construction must implement OnIndexSelectedListener, or this cast
        // throws ClassCastException on tap.
        PopupOptionAdapter.OnIndexSelectedListener optionListener =
                (PopupOptionAdapter.OnIndexSelectedListener) this.listener;

        if (optionListener != null) {
            // Reports the position at tap time, so the third row sends 2.
            optionListener.onIndexSelected(getAdapterPosition());
        }
    }
}
