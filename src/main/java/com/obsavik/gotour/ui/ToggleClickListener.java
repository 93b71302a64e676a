/*
 * Click handler that flips a Tour's visible flag, then shows or hides its RecyclerView and swaps
 * the toggle arrow icon to match.
 */
package com.obsavik.gotour.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Tour;

/**
 * Click to hide / show items
 */
public class ToggleClickListener implements View.OnClickListener{

    Tour tour;
    RecyclerView recyclerView;

    public ToggleClickListener(Tour tour, RecyclerView recyclerView) {
        this.tour = tour;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // The flag lives on the Tour, and both the list visibility and the icon are read back from
        // it after the flip. The clicked view must contain feature_group_toggle_iv; otherwise
        // findViewById returns null and the chained call fails.
        boolean visible = tour.isVisible();
        tour.setVisible(!visible);
        recyclerView.setVisibility(tour.isVisible() ? View.VISIBLE : View.GONE);
        ((ImageView) v.findViewById(R.id.feature_group_toggle_iv)).
                setImageDrawable(ContextCompat.getDrawable(v.getContext(), tour.isVisible() ? R.drawable.ic_toggle_arrow_up : R.drawable.ic_toggle_down));
    }
}
