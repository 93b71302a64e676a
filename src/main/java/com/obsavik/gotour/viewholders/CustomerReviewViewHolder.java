/*
 * Shows a customer review built from a Promotion's fields: a star rating and two long text blocks.
 * Each block can be collapsed to five lines or expanded with a SHOW MORE / SHOW LESS toggle. bind
 * fills every view and then calls updateShowMore, which waits for layout to count each block's
 * lines and decides whether that block's toggle is shown. onClick flips a block by reading its
 * toggle's current label, so the label text is the only record of whether a block is expanded.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.StarRatingView;
import com.obsavik.gotour.model.Promotion;

public class CustomerReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView customerReviewText;
    private TextView publishedView;
    private TextView qtext1View;
    private TextView qtext2View;
    private TextView text1View;
    private TextView text2View;
    private TextView showMore1View;
    private TextView showMore2View;
    private StarRatingView ratingBar;
    /**
     * Collapsed height in lines; a block with at least this many lines gets a visible toggle, so 5
     * lines shows it and 4 hides it.
     */
    private int maxLines = 5;

    public CustomerReviewViewHolder(View itemView) {
        super(itemView);
        customerReviewText = (TextView) itemView.findViewById(R.id.customer_review_text_tv);
        publishedView = (TextView) itemView.findViewById(R.id.customer_review_published_tv);

        ratingBar = (StarRatingView) itemView.findViewById(R.id.other_rating_bar);
        qtext1View = (TextView) itemView.findViewById(R.id.qtext1_tv);
        qtext2View = (TextView) itemView.findViewById(R.id.qtext2_tv);
        text1View = (TextView) itemView.findViewById(R.id.text1_tv);
        text2View = (TextView) itemView.findViewById(R.id.text2_tv);
        showMore1View = (TextView) itemView.findViewById(R.id.show_more_text1_tv);
        showMore2View = (TextView) itemView.findViewById(R.id.show_more_text2_tv);

        showMore1View.setOnClickListener(this);
        showMore2View.setOnClickListener(this);
    }

    /**
     * setLines fixes the height at exactly maxLines, not just a cap.
     */
    private void collapse(TextView textView, TextView showMore) {
        textView.setLines(maxLines); //CollapsedLines
        showMore.setText("SHOW MORE");
    }

    /**
     * Removing the line limit lets the text grow to its full height; the new label is what onClick
     * checks on the next tap.
     */
    private void expand(TextView textView, TextView showMore) {
        textView.setMaxLines(Integer.MAX_VALUE); //NoLimit
        showMore.setText("SHOW LESS");
    }

    /**
     * Both checks are posted because getLineCount returns 0 until the text view has laid out its
     * new text.
     */
    private void updateShowMore() {
        text1View.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = text1View.getLineCount();

                // A toggle hidden for short text is shown again when the row is reused for longer
                // text.
                if (lineCount < maxLines) {
                    showMore1View.setVisibility(View.GONE);
                } else if (lineCount >= maxLines) {
                    showMore1View.setVisibility(View.VISIBLE);
                    // Each rebind of a long block starts collapsed, even if the recycled row had
                    // been expanded.
                    text1View.setLines(maxLines); //SHOW FIRST COLLAPSEDLINESNUMBER LINE!
                    showMore1View.setText("SHOW MORE");
                }
            }
        });

        // The same check for the second block, with its own toggle.
        text2View.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = text2View.getLineCount();

                if (lineCount < maxLines) {
                    showMore2View.setVisibility(View.GONE);
                } else if (lineCount >= maxLines) {
                    showMore2View.setVisibility(View.VISIBLE);
                    text2View.setLines(maxLines); //SHOW FIRST COLLAPSEDLINESNUMBER LINE!
                    showMore2View.setText("SHOW MORE");
                }
            }
        });

    }

    public void bind(Promotion promotion) {
        // The review body comes from getImageUrl, the quoted lines from getThumbUrl and
        // getLinkUrl, and the long texts from getCaption and getBadge.
        customerReviewText.setText(promotion.getImageUrl());
        // Subtitle "A" and title "B" show as "A - B".
        publishedView.setText(promotion.getSubtitle() + " - " + promotion.getTitle());

        // getWeight supplies the star rating value.
        ratingBar.setRating(promotion.getWeight());
        qtext1View.setText(promotion.getThumbUrl());
        qtext2View.setText(promotion.getLinkUrl());
        text1View.setText(promotion.getCaption());
        text2View.setText(promotion.getBadge());
        // Called after the texts are set, so the posted line counts measure the new text.
        updateShowMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_more_text1_tv:
                // The label decides the direction: "SHOW MORE" expands, and any other label
                // collapses.
                if (((TextView) v).getText().equals("SHOW MORE")) {
                    expand(text1View, showMore1View);
                } else {
                    collapse(text1View, showMore1View);
                }
                break;
            case R.id.show_more_text2_tv:
                if (((TextView) v).getText().equals("SHOW MORE")) {
                    expand(text2View, showMore2View);
                } else {
                    collapse(text2View, showMore2View);
                }
                break;
        }
    }
}
