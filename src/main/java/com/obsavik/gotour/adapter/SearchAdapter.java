/*
 * Shows search results as rows inflated from the search item layout, each bound through
 * SearchItemViewHolder with the result listener. SearchResultAdapter extends this class and
 * replaces only holder creation, so counting and binding stay here.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Builder;
import com.obsavik.gotour.model.TourItem;
import com.obsavik.gotour.viewholders.SearchItemViewHolder;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    private List<TourItem> results;
    private OnSearchResultListener listener;

    public SearchAdapter(List<TourItem> items, OnSearchResultListener listener) {

        this.results = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null result list shows no rows.
        return results == null ? 0 : results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((SearchItemViewHolder) itemHld).bind(results.get(position));
    }

    /**
     * Lets subclasses that build their own holders pass on the same listener, since the field is
     * private.
     */
    public OnSearchResultListener getListener() {
        return listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.search_item_layout, parent, false);
        return new SearchItemViewHolder(view, listener);
    }

    /**
     * Called with the chosen item and its name.
     */
    public interface OnSearchResultListener {
        void onResultSelected(Builder item, String name);
    }
}
