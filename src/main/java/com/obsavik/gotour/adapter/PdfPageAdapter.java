package com.obsavik.gotour.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.ModelImage;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.viewholders.PdfViewHolder;

import java.util.List;

/**
 * Shows PDF pages; all holders get the same builder and model ids; callbacks are passed at bind
 * time.
 */
public class PdfPageAdapter extends RecyclerView.Adapter {

    private List<ModelImage> pages;
    private String builderId;
    private String modelId;
    private ImageLoadCallback callbacks;

    public PdfPageAdapter(List<ModelImage> items, String builderId, String modelId, ImageLoadCallback callbacks) {
        this.pages = items;
        this.builderId = builderId;
        this.modelId = modelId;
        this.callbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        // A null list shows no pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((PdfViewHolder) itemHld).bind(pages.get(position), callbacks);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_imge_item_layout, parent, false);
        // The ids are fixed when the holder is created, so they are shared by all recycled
        // holders.
        return new PdfViewHolder(view, this.builderId, this.modelId);
    }
}
