/*
 * Lists video quality entries in a popup, each bound through VideoQualityToggleViewHolder, which
 * gets the listener for check changes. setItems swaps the list and rebinds every row.
 * getSelectedItem scans the current list for the entry marked as playing.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentMarker;
import com.obsavik.gotour.model.VideoModel;
import com.obsavik.gotour.viewholders.VideoQualityToggleViewHolder;

import java.util.List;

public class PopupWindowAdapter extends RecyclerView.Adapter {

    List<VideoModel> items;
    private OnPopupItemListener listener;

    public PopupWindowAdapter(List<VideoModel> items, OnPopupItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((VideoQualityToggleViewHolder) itemHld).bind(items.get(position));
    }

    public void setItems(List<VideoModel> items) {
        // The list is replaced as a whole, so notifyDataSetChanged is used because no per-item
        // change is known.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.popup_window_item_layout, parent, false);
        return new VideoQualityToggleViewHolder(view, listener);
    }

    /**
     * Returns the first item whose isPlayingNow() is true, and null when the list is null, empty
     * or has no such item. Example: with three items where the second and third report playing,
     * the second is returned.
     */
    public VideoModel getSelectedItem() {
        if (items != null && !items.isEmpty()) {
            for (VideoModel item : items) {
                if (item.isPlayingNow()) {
                    return item;
                }
            }
        }
        return null;
    }

    public interface OnPopupItemListener extends FragmentMarker {
        void onItemChecked(VideoModel item, boolean check);
    }
}
