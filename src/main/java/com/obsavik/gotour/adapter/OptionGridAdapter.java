/*
 * Grid of tour options whose wish-listed flag can be toggled from outside. Holders are created
 * with the wish list key, the selection tracker, the change listener and the video callback, and
 * the image loader is handed over on every bind. select and deselect update one option's flag,
 * store it back at its position and refresh only that row.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.obsavik.gotour.R;
import com.obsavik.gotour.model.ResultCallback;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.ui.OptionSelectionListener;
import com.obsavik.gotour.viewholders.OptionViewHolder;

import java.util.List;

public class OptionGridAdapter extends RecyclerView.Adapter {

    private List<TourItem> options;
    private final RequestManager imageLoader;
    /**
     * Package-private, unlike the other fields, and handed to every holder on creation.
     */
    OnOptionChangeListener listener;
    private OptionSelectionListener tracker;
    private ResultCallback videoListener;
    private String wishlistKey;

    public OptionGridAdapter(List<TourItem> items, String wishlistKey, RequestManager imageLoader, OptionSelectionListener tracker,
                             OnOptionChangeListener listener, ResultCallback videoListener) {
        this.options = items;
        this.wishlistKey = wishlistKey;
        this.imageLoader = imageLoader;
        this.tracker = tracker;
        this.listener = listener;
        this.videoListener = videoListener;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((OptionViewHolder) itemHld).bind(options.get(position), imageLoader);
    }

    public void select(SceneOption option) {
        if (options != null && !options.isEmpty()) {
            // The position comes from List.indexOf, which compares by equals, so the passed option
            // must equal an entry in the list.
            int index = options.indexOf(option);
            // The flag is set on the passed object before it replaces the list entry, so the
            // holder sees the new state when the row rebinds.
            option.setWishListed(true);
            options.set(index, option);
            // Rebinds only this row instead of the whole grid.
            notifyItemChanged(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.option_grid_item_layout, parent, false);
        return new OptionViewHolder(view, wishlistKey, tracker, listener, videoListener);
    }

    public void deselect(SceneOption option) {
        if (options != null && !options.isEmpty()) {
            // Mirrors select, but clears the flag instead of setting it.
            int index = options.indexOf(option);
            option.setWishListed(false);
            options.set(index, option);
            notifyItemChanged(index);
        }
    }

    public interface OnOptionChangeListener {
        void onOptionChanged(SceneOption item);
    }
}
