/*
 * Shows testimonials using the testimonial item layout and AwardsViewHolder. Each holder gets the
 * listener when it is created and reports the chosen Testimonial through onTestimonialSelected.
 */
package com.obsavik.gotour.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Testimonial;
import com.obsavik.gotour.viewholders.AwardsViewHolder;

import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter {

    private List<Testimonial> testimonials;
    private OnTestimonialListener listener;

    public TestimonialAdapter(List<Testimonial> item, OnTestimonialListener listener) {

        // Kept by reference, not copied, so callers must notify after changing it.
        this.testimonials = item;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return testimonials == null ? 0 : testimonials.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHld, int position) {
        ((AwardsViewHolder) itemHld).bind(testimonials.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.fragment_testimonial_item_layout, parent, false);
        return new AwardsViewHolder(view, listener);
    }

    public interface OnTestimonialListener {
        void onTestimonialSelected(Testimonial item);
    }
}
