/*
 * Lists scene names in an AlertDialog and passes the picked scene to a listener set by the caller.
 * newInstance stores the scenes in the arguments as a Serializable. onCreateDialog reads them
 * back, builds the list with this fragment as the adapter's listener, and moves the title view out
 * of the layout into the dialog's custom title. A tap first dismisses the dialog, then forwards
 * the scene id and name when a listener is set.
 */
package com.obsavik.gotour.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.SceneNameAdapter;
import com.obsavik.gotour.model.Scene;

import java.io.Serializable;
import java.util.List;

public class SceneDialogFragment extends DialogFragment implements SceneNameAdapter.OnSceneSelectedListener {

    private RecyclerView sceneList;
    /**
     * Set through setSceneSelectListener; while null, a pick only dismisses the dialog.
     */
    private SceneNameAdapter.OnSceneSelectedListener sceneSelectListener;

    public static SceneDialogFragment newInstance(List<Scene> scenes){
        SceneDialogFragment dialog = new SceneDialogFragment();
        Bundle args = new Bundle();
        // The cast requires the List implementation passed in to be Serializable, such as
        // ArrayList; otherwise it throws ClassCastException.
        args.putSerializable("scenes", (Serializable) scenes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onSceneSelected(long sceneId, String name) {
        dismiss();
        if(sceneSelectListener != null){
            sceneSelectListener.onSceneSelected(sceneId, name);
        }
    }

    public void setSceneSelectListener(SceneNameAdapter.OnSceneSelectedListener sceneSelectListener) {
        this.sceneSelectListener = sceneSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_scene, null, false);
        builder.setView(view);
        sceneList = (RecyclerView) view.findViewById(R.id.scene_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        sceneList.setLayoutManager(layoutManager);
        List<Scene> scenes = (List<Scene>) getArguments().get("scenes");
        SceneNameAdapter adapter = new SceneNameAdapter(scenes, this);
        sceneList.setAdapter(adapter);
        TextView dialogTitle = (TextView) view.findViewById(R.id.scene_dialog_tv);
        dialogTitle.setText("Select a scene".toUpperCase());
        ((ViewGroup) dialogTitle.getParent()).removeView(dialogTitle);
        builder.setCustomTitle(dialogTitle);
        return builder.create();
    }
}
