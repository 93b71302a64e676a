/*
 * Shows product reviews, each inflated from the product review item layout and bound through
 * ReviewViewHolder with no click listener.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Review;
import com.obsavik.gotour.viewholders.ReviewViewHolder;

import java.util.List;

public class ProductReviewAdapter extends RecyclerView.Adapter {

    private List<Review> reviews;

    public ProductReviewAdapter(List<Review> items) {

        // Kept by reference, not copied, so later changes to the list need a notify call from the
        // caller.
        this.reviews = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return reviews == null ? 0 : reviews.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((ReviewViewHolder) itemHld).bind(reviews.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.product_review_item_layout, parent, false);
        return new ReviewViewHolder(view);
    }
}
