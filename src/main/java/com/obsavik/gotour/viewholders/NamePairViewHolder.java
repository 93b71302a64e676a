/*
 * Shows a scene option as a tile with two caption lines and its first image, handing the image
 * load a callback.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.AutoResizeTextView;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.util2.UiUtils;

public class NamePairViewHolder extends RecyclerView.ViewHolder {

    private AutoResizeTextView name1View;
    private TextView name2View;
    private ImageView optionImage;

    private String urlPrefix;
    private String urlSuffix;

    public NamePairViewHolder(View itemView, String urlPrefix, String urlSuffix) {
        super(itemView);
        name1View = (AutoResizeTextView) itemView.findViewById(R.id.name_1_tv);
        name2View = (TextView) itemView.findViewById(R.id.name_2_tv);
        optionImage = (ImageView) itemView.findViewById(R.id.option_iv);

        this.urlPrefix = urlPrefix;
        this.urlSuffix = urlSuffix;
    }

    public void bind(SceneOption option, ImageLoadCallback callback) {
        name1View.setText(option.getTileCaptions().getLine1());
        name2View.setText(option.getTileCaptions().getLine2());
        // Only the first image is shown; an option with an empty image list throws
        // IndexOutOfBoundsException.
        UiUtils.loadImageWithCallback(optionImage, option.getImages().get(0).getMid(), callback);
    }
}
