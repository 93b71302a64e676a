package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Highlight;
import com.obsavik.gotour.viewholders.HighlightFeatureViewHolder;

import java.util.List;

/**
 * Shows highlights; every item view gets the same builder and model directories passed to the
 * constructor.
 */
public class HighlightAdapter extends RecyclerView.Adapter {

    private List<Highlight> highlights;
    private OnHighlightClickListener listener;
    private String builderDirectory;
    private String modelDirectory;

    public HighlightAdapter(String builderDirectory, String modelDirectory, List<Highlight> items, OnHighlightClickListener listener) {
        this.builderDirectory = builderDirectory;
        this.modelDirectory = modelDirectory;
        // The list is kept, not copied; changes made to it outside need a notify call to show.
        this.highlights = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return highlights == null ? 0 : highlights.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((HighlightFeatureViewHolder) itemHld).bind(highlights.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.highlight_item_layout, parent, false);
        // The directories are given when the holder is created, not at bind time, so later
        // changes to them do not reach recycled holders.
        return new HighlightFeatureViewHolder(builderDirectory, modelDirectory, view, listener);
    }

    public interface OnHighlightClickListener {
        void onHighlightClick(Highlight item);
    }
}
