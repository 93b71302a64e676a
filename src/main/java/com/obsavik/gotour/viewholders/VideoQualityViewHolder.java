/*
 * Base row for video quality lists, holding the quality name, a check icon and a listener typed as
 * FragmentMarker that each subclass casts to its own listener interface. The fields are
 * package-private so subclasses in this package can set them in bind.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentMarker;

public class VideoQualityViewHolder extends RecyclerView.ViewHolder {
    TextView qualityName;
    ImageView selectIcon;
    FragmentMarker listener;

    public VideoQualityViewHolder(View itemView, FragmentMarker listener) {
        super(itemView);
        this.listener = listener;
        qualityName = (TextView) itemView.findViewById(R.id.video_quality_name_tv);
        selectIcon = (ImageView) itemView.findViewById(R.id.video_quality_select_img);
    }
}
