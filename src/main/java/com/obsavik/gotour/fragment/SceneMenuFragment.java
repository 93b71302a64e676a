/*
 * Shows a grid of scenes for one builder and model by passing the scene list, both directories and
 * the selection listener to SceneMenuAdapter. setListener stores the listener, and the adapter
 * only receives it when the view is created, so it must be set before that point.
 */
package com.obsavik.gotour.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.SceneMenuAdapter;
import com.obsavik.gotour.customview.GridSpacingDecoration;
import com.obsavik.gotour.model.Scene;

import java.io.Serializable;
import java.util.List;

public class SceneMenuFragment extends Fragment {

    private OnSceneSelectedListener listener;
    private RecyclerView sceneMenuRv;

    public SceneMenuFragment(){
        //do not delete this
    }

    /**
     * The scene list is cast to Serializable, so the list passed in must be a serializable
     * implementation. The directory strings are read back later with getString.
     */
    public static SceneMenuFragment newInstance(String builderDirectory, String modelDirectory, List<Scene> sceneContentItems) {
        SceneMenuFragment sceneMenuFragment = new SceneMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("builderDirectory",builderDirectory);
        args.putSerializable("modelDirectory",modelDirectory);
        args.putSerializable("scene", (Serializable) sceneContentItems);
        sceneMenuFragment.setArguments(args);
        return sceneMenuFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_onsite_scene,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        Bundle bundle = getArguments();
        String builderDirectory = bundle.getString("builderDirectory");
        String modelDirectory = bundle.getString("modelDirectory");
        List<Scene> scenes = (List<Scene>) bundle.getSerializable("scene");

        // Tablet layouts, flagged by the isTab resource, get three columns and all others get two.
        // The same count goes to the spacing decoration so that spacing matches the columns.
        int spanCount = getResources().getBoolean(R.bool.isTab) ? 3 : 2;

        sceneMenuRv = (RecyclerView) view.findViewById(R.id.scene_menu_rv);
        sceneMenuRv.setLayoutManager(new GridLayoutManager(getActivity(),spanCount));
        sceneMenuRv.addItemDecoration(new GridSpacingDecoration(spanCount, 20, false));

        // The adapter gets whichever listener is held right now, possibly null. The listener is
        // not part of the arguments, so a recreated fragment starts without one.
        SceneMenuAdapter menuAdapter = new SceneMenuAdapter(builderDirectory,modelDirectory,scenes,listener);
        sceneMenuRv.setAdapter(menuAdapter);

    }

    public void setListener(OnSceneSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSceneSelectedListener {
        void onSceneSelected(Scene scene);
    }

}
