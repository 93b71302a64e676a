/*
 * Shows one award Tile handed over by newInstance: its title rendered from HTML and its mid-size
 * image. onCreateView finds the two views. onViewCreated binds the Tile, then posts a task that
 * sets the image height to UiUtils.getViewVideoHeight of the image plus 40 pixels.
 */
package com.obsavik.gotour.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Tile;
import com.obsavik.gotour.util2.UiUtils;

/**
 * Shows a single award with its text and image
 */
public class AwardItemFragment extends Fragment {
    private TextView awardText;
    private ImageView awardImage;
    /**
     * Zero means the height has not been measured yet. Once set, the same height is reused if this
     * instance's view is created again.
     */
    int imageHeight = 0;

    public static AwardItemFragment newInstance(Tile tile) {
        AwardItemFragment fragment = new AwardItemFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("award", tile);

        fragment.setArguments(bundle);
        return fragment;
    }

    public AwardItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_award_item_layout, container, false);
        awardText = (TextView) view.findViewById(R.id.awards_tv);
        awardImage = (ImageView) view.findViewById(R.id.awards_img);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // Assumes the arguments came from newInstance. A missing Tile or a Tile without an image
        // makes the lines below throw.
        Tile tile = (Tile) bundle.getSerializable("award");

        String awardsText = tile.getTitle();
        awardText.setText(Html.fromHtml(awardsText));
        UiUtils.loadImage(awardImage, tile.getImage().getMid());

        // Posted so the height is read later on the UI thread instead of during onViewCreated.
        view.post(new Runnable() {
            @Override
            public void run() {
                if(imageHeight == 0) {
                    imageHeight = UiUtils.getViewVideoHeight(awardImage);
                    imageHeight += 40;
                }
                awardImage.getLayoutParams().height = imageHeight;

            }
        });
    }

}
