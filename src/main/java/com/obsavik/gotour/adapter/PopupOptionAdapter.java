/*
 * Lists the sort options held in the static SortPopup.sortOptions and marks one as selected. Every
 * bind receives the current selectedIndex. setSelectedIndex stores a new index and rebinds all
 * rows, so both the old and the new choice redraw.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentMarker;
import com.obsavik.gotour.customview.SortPopup;
import com.obsavik.gotour.viewholders.VideoQualityOptionViewHolder;

public class PopupOptionAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0, so the first option shows as selected until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private OnIndexSelectedListener listener;

    public PopupOptionAdapter(OnIndexSelectedListener listener) {

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared static list directly.
        return SortPopup.sortOptions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((VideoQualityOptionViewHolder) itemHld).bind(SortPopup.sortOptions.get(position), selectedIndex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.popup_window_item_layout, parent, false);
        return new VideoQualityOptionViewHolder(view, listener);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // The whole list is rebound because the previously selected row is not tracked separately.
        notifyDataSetChanged();
    }

    public interface OnIndexSelectedListener extends FragmentMarker {
        void onIndexSelected(int index);
    }
}
