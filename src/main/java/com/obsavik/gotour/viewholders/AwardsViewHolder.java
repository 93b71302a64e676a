/*
 * Shows one award as HTML-formatted title text with an image loaded from its mid-size URL, and
 * forwards taps to a testimonial listener. bind attaches the click handler and stores the award as
 * the row's tag, which onClick casts back. Until the first bind the row has no click handler.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.TestimonialAdapter;
import com.obsavik.gotour.model.Testimonial;
import com.obsavik.gotour.util2.UiUtils;

public class AwardsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView awardsText;
    private ImageView awardsImage;

    private TestimonialAdapter.OnTestimonialListener listener;

    public AwardsViewHolder(View itemView, TestimonialAdapter.OnTestimonialListener listener) {
        super(itemView);

        this.listener = listener;

        awardsText = (TextView) itemView.findViewById(R.id.awards_tv);
        awardsImage = (ImageView) itemView.findViewById(R.id.awards_img);
    }

    public void bind(Testimonial award) {
        itemView.setOnClickListener(this);
        itemView.setTag(award);
        String awardTitle = award.getTitle();

        // Html.fromHtml turns tags in the title into styled text, so the title shows formatted
        // rather than as raw markup.
        awardsText.setText(Html.fromHtml(awardTitle));
        // getImage() is read without a check, so each award bound here needs an image.
        UiUtils.loadImage(awardsImage, award.getImage().getMid());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Testimonial award = (Testimonial) v.getTag();
            listener.onTestimonialSelected(award);
        }
    }
}
