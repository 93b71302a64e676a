/*
 * Row view holder that shows one menu item's title and reports taps anywhere on the row to a
 * listener.
 */
package com.obsavik.gotour.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.TourMenuItem;

public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView titleView;
    private final MenuItemListener listener;

    public MenuItemViewHolder(View view, MenuItemListener aListener) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.menu_item_tv);
        listener = aListener;

        view.setOnClickListener(this);
    }

    public void bind(TourMenuItem item) {
        // The item is stored as the row's tag so onClick gets whichever item is currently bound,
        // even after the row is recycled.
        itemView.setTag(item);
        titleView.setText(item.getTitle());
    }

    @Override
    public void onClick(View v) {
        TourMenuItem item = (TourMenuItem) v.getTag();
        // With a null listener, taps are ignored.
        if (null != listener) {
            listener.onItemClick(item);
        }
    }
}
