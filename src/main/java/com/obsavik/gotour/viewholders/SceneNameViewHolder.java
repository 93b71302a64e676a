/*
 * Shows a scene name in a list that seeks playback; tapping the name sends the scene's start time
 * and name to a seek listener. The Scene travels from bind to onClick as the name view's tag.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.SceneNameAdapter;
import com.obsavik.gotour.model.Scene;

public class SceneNameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView sceneNameView;
    private SceneNameAdapter.OnSceneSelectedListener seekListener;

    public SceneNameViewHolder(View itemView, SceneNameAdapter.OnSceneSelectedListener seekListener) {
        super(itemView);
        sceneNameView = (TextView) itemView.findViewById(R.id.scene_name_tv);

        this.seekListener = seekListener;
    }

    public void bind(Scene scene) {
        // A null scene leaves the row as it was, including any tag, text and handler from an
        // earlier bind.
        if (scene != null) {
            sceneNameView.setOnClickListener(this);
            sceneNameView.setTag(scene);

            sceneNameView.setText(scene.getDisplayName());
        }
    }

    @Override
    public void onClick(View v) {
        Scene scene = (Scene) v.getTag();
        if (scene != null) {
            // A scene starting at 12 seconds is reported as 12000 milliseconds.
            if (seekListener != null) {
                // Start is in seconds; convert to milliseconds before passing
                seekListener.onSceneSelected(scene.getStart() * 1000, scene.getDisplayName());
            }
        }
    }
}
