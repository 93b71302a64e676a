/*
 * RecyclerView adapter that shows TourMenuItem titles, inflating one row layout per view holder
 * and passing each holder the shared MenuItemListener so row taps reach it. The constructor keeps
 * the caller's list by reference, so changes made to that list show up once notifyDataSetChanged
 * is called.
 */
package com.obsavik.gotour.navigation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.TourMenuItem;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter {
    private MenuItemListener listener;

    private List<TourMenuItem> items;

    public MenuAdapter(List<TourMenuItem> items, MenuItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MenuItemViewHolder instances.
        MenuItemViewHolder itemHolder = (MenuItemViewHolder) holder;
        itemHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View v = inflater.inflate(R.layout.menu_item_tv_layout, parent, false);


        return new MenuItemViewHolder(v, listener);
    }
}
