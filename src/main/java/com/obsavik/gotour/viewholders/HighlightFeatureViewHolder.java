package com.obsavik.gotour.viewholders;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.HighlightAdapter;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.UiUtils;

/**
 * Highlight tile whose image URL is built from the builder and model directories given at
 * construction.
 */
public class HighlightFeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final String builderDirectory;
    private final String modelDirectory;
    TextView featureText;
    ImageView featureImage;
    ImageView playIcon;
    private HighlightAdapter.OnHighlightClickListener listener;

    public HighlightFeatureViewHolder(String builderDirectory, String modelDirectory, View itemView, HighlightAdapter.OnHighlightClickListener listener) {
        super(itemView);
        this.builderDirectory = builderDirectory;
        this.modelDirectory = modelDirectory;
        featureText = (TextView) itemView.findViewById(R.id.highlight_feature_tv);
        featureImage = (ImageView) itemView.findViewById(R.id.highlight_feature_img);
        playIcon = (ImageView) itemView.findViewById(R.id.play_img);

        this.listener = listener;

        itemView.setOnClickListener(this);
    }

    public void bind(Highlight highlight) {
        // The tag carries the bound Highlight to onClick, since one listener serves every recycled
        // row.
        itemView.setTag(highlight);

        featureText.setText(highlight.getDisplayName());
        ModelImage image = highlight.getImage();
        // Media type 1 gets the volume icon; other types get back the layout's video icon, so a
        // recycled row does not keep the volume icon.
        if (highlight.getMediaType() == 1) {
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_volume);
            playIcon.setImageDrawable(drawable);
        } else {
            playIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_video_img));
        }

        // With no image the previous row's load is cancelled and its picture cleared.
        if (image != null) {
            String mainUrl = ApiUrls.buildTourUrl(builderDirectory, modelDirectory, highlight.getImage().getOptimizedMedium());
            UiUtils.loadImage(featureImage, mainUrl);
        } else {
            Glide.clear(featureImage);
            featureImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        Highlight highlight = (Highlight) v.getTag();
        if (listener != null) {
            listener.onHighlightClick(highlight);
        }
    }

}
