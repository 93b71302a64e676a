/*
 * Shows scene names. Each holder gets the selection listener when it is created and a Scene when
 * it is bound. A choice is reported through OnSceneSelectedListener with the scene's start time
 * and name.
 */
package com.obsavik.gotour.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Scene;
import com.obsavik.gotour.viewholders.SceneNameViewHolder;

import java.util.List;

public class SceneNameAdapter extends RecyclerView.Adapter {

    private List<Scene> scenes;
    private OnSceneSelectedListener listener;

    public SceneNameAdapter(List<Scene> items, OnSceneSelectedListener listener) {

        this.scenes = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return scenes == null ? 0 : scenes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((SceneNameViewHolder) itemHld).bind(scenes.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater.from gives the same inflater that most other adapters here fetch through
        // getSystemService.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_name_tv_layout, parent, false);
        return new SceneNameViewHolder(view, listener);
    }

    /**
     * Called with the start of the chosen scene in milliseconds, and its name.
     */
    public interface OnSceneSelectedListener {
        void onSceneSelected(long startMillis, String sceneName);
    }
}
