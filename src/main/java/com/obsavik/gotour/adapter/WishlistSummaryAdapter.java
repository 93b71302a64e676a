/*
 * Binds each wish list entry, cast to SceneOption, to a NamePairViewHolder along with the image
 * load callback passed on every bind. The community and builder directories reach the holder
 * constructor in the same order as this adapter's constructor arguments.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.viewholders.NamePairViewHolder;

import java.util.List;

/**
 * Summary of one wish list; each holder gets the community and builder directories when it
 * is created.
 */
public class WishlistSummaryAdapter extends RecyclerView.Adapter {

    /**
     * Every entry must be a SceneOption because onBindViewHolder casts each one; any other
     * TourItem causes a ClassCastException.
     */
    private List<TourItem> items;
    private ImageLoadCallback viewer;
    private String builderDirectory;
    private String communityDirectory;

    /**
     * Argument order is the community directory first, then the builder directory; swapping them
     * at the call site would swap them in every holder.
     */
    public WishlistSummaryAdapter(String communityDirectory, String builderDirectory, List<TourItem> items, ImageLoadCallback viewer) {
        this.communityDirectory = communityDirectory;
        this.builderDirectory = builderDirectory;
        this.items = items;
        this.viewer = viewer;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((NamePairViewHolder) itemHld).bind((SceneOption) items.get(position), viewer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.wishlist_summary_option_item_layout, parent, false);
        // The directories are fixed per adapter, so all recycled holders share them.
        return new NamePairViewHolder(view, this.communityDirectory, this.builderDirectory);
    }
}
