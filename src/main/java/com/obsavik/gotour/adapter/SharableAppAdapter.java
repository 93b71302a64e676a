/*
 * Lists apps to share with, each inflated from the sharable app item layout. Holders get the
 * listener when they are created and report the chosen NavItem through onAppSelected.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.NavItem;
import com.obsavik.gotour.viewholders.AppViewHolder;

import java.util.List;

public class SharableAppAdapter extends RecyclerView.Adapter {

    private List<NavItem> apps;
    private OnSharableAppListener listener;

    public SharableAppAdapter(List<NavItem> item, OnSharableAppListener listener) {
        // Kept by reference; a null list shows no rows.
        this.apps = item;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((AppViewHolder) itemHld).bind(apps.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.sharable_app_item_layout, parent, false);
        // The listener is fixed per holder, so every row reports to the same listener.
        return new AppViewHolder(view, listener);
    }

    public interface OnSharableAppListener {
        void onAppSelected(NavItem item);
    }
}
