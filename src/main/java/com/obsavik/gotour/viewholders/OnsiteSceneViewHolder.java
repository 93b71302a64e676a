/*
 * Shows an on-site scene as a square image with its name centred over it, and reports taps to a
 * scene selection listener. bind sets the click handler and stores the Scene as the row's tag,
 * which onClick reads back. A scene without an image hides the image view.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.SquareImageView;
import com.obsavik.gotour.fragment.SceneMenuFragment;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.util2.UiUtils;

public class OnsiteSceneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SquareImageView sceneImage;
    private TextView sceneCenterText;

    private final SceneMenuFragment.OnSceneSelectedListener listener;

    public OnsiteSceneViewHolder(View itemView, SceneMenuFragment.OnSceneSelectedListener listener) {
        super(itemView);

        sceneImage = (SquareImageView) itemView.findViewById(R.id.onsite_scene_img);
        sceneCenterText = (TextView) itemView.findViewById(R.id.onsite_scene_center_tv);

        // The listener is final, so every scene tapped in this row goes to the same listener; a
        // null listener makes taps do nothing.
        this.listener = listener;
    }

    /**
     * Binds the scene's name and image. The first two arguments are not used.
     */
    public void bind(String builderDirectory, String modelDirectory, Scene scene) {
        // Set on each bind; on a recycled row this replaces the same handler.
        itemView.setOnClickListener(this);
        itemView.setTag(scene);

        sceneCenterText.setText(scene.getDisplayName());

        if (scene.getImage() != null) {
            // Shown again, since a row reused after a scene without image had hidden it.
            sceneImage.setVisibility(View.VISIBLE);
            UiUtils.loadImage(sceneImage, scene.getImage().getMid());
        } else {
            // GONE takes the image out of the layout, leaving only the name text in the row.
            sceneImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Scene scene = (Scene) v.getTag();

            listener.onSceneSelected(scene);
        }
    }
}
