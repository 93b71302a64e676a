/*
 * Menu of scenes. Each holder is created with the scene selection listener only and receives the
 * scene for its position on every bind. The directories go with each bind rather than into the
 * holder constructor, so a recycled holder always uses this adapter's pair.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.fragment.SceneMenuFragment;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.viewholders.OnsiteSceneViewHolder;

import java.util.List;

/**
 * Scene menu; each row is bound with the builder and model directories along with its scene.
 */
public class SceneMenuAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference; a null list shows no rows.
     */
    private List<Scene> scenes;
    private SceneMenuFragment.OnSceneSelectedListener listener;
    /**
     * Final, so the directories cannot change without a new adapter.
     */
    private final String builderDirectory;
    private final String modelDirectory;

    public SceneMenuAdapter(String builderDirectory, String modelDirectory, List<Scene> items, SceneMenuFragment.OnSceneSelectedListener listener) {
        this.builderDirectory = builderDirectory;
        this.modelDirectory = modelDirectory;
        this.scenes = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return scenes == null ? 0 : scenes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((OnsiteSceneViewHolder) itemHld).bind(builderDirectory, modelDirectory, scenes.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.scene_menu_item_layout, parent, false);
        // The listener is fixed per holder, while the scene and directories arrive at bind time.
        return new OnsiteSceneViewHolder(view, listener);
    }
}
