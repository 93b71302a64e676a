/*
 * Shows one option image full size, loaded with UiUtils.loadImage from the URL passed to
 * newInstance through the arguments. The close button pops the back stack of the hosting
 * FragmentStackActivity, returning to the screen below.
 */
package com.obsavik.gotour.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.util2.UiUtils;

/**
 * Use the {@link SceneOptionImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SceneOptionImageFragment extends Fragment {

    private ImageView closeButton;
    private ImageView optionImage;

    public SceneOptionImageFragment() {
    }

    /**
     * The URL is kept under the "image" key and read back in onViewCreated.
     */
    public static SceneOptionImageFragment newInstance(String imageUrl) {
        SceneOptionImageFragment fragment = new SceneOptionImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image", imageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_option_image, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        closeButton = (ImageView) v.findViewById(R.id.close_detail_img);
        optionImage = (ImageView) v.findViewById(R.id.option_full_img);

        String imageUrl = getArguments().getString("image");
        UiUtils.loadImage(optionImage, imageUrl);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a FragmentStackActivity for the cast; getActivity returns null
                // after the fragment is detached, and the tap then does nothing.
                FragmentStackActivity stackActivity = (FragmentStackActivity) getActivity();
                if (stackActivity != null) {
                    stackActivity.popBackStack();
                }
            }
        });
    }
}
