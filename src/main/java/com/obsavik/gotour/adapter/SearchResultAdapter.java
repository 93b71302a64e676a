/*
 * Search result list that gives each item the height of its parent and a width derived from that
 * height. Counting and binding come from SearchAdapter.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.viewholders.SearchItemViewHolder;

import java.util.List;

public class SearchResultAdapter extends SearchAdapter {

    public SearchResultAdapter(List<TourItem> results, OnSearchResultListener listener) {
        super(results, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.search_item_layout, parent, false);

        int height = parent.getHeight();
        // Width is the height divided by 0.7, rounded. Example: a parent 350 pixels high gives
        // items 500 pixels wide.
        int width = Math.round(height / 0.7f);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));

        // getListener is used because the listener field is private in SearchAdapter.
        return new SearchItemViewHolder(view, getListener());
    }
}
