/*
 * Shows one PDF page image as a 16:9 tile and reports its load through a callback.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.util2.UiUtils;

public class PdfViewHolder extends RecyclerView.ViewHolder {

    private String builderId;
    private String modelId;
    private ImageView imageView;

    public PdfViewHolder(View itemView, String builderId, String modelId) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.pdf_img);
        this.builderId = builderId;
        this.modelId = modelId;

        // The resize runs once at construction, posted to run later on the UI thread rather than
        // while the holder is being built, so it is not repeated on each bind.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                UiUtils.setAspectHeight16by9(imageView);
            }
        });
    }

    public void bind(ModelImage image, ImageLoadCallback callback) {
        // Loads the mid-size URL; image must be non-null.
        UiUtils.loadImageWithCallback(imageView, image.getMid(), callback);
    }
}
