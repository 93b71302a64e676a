/*
 * Shows one product review with name, city, date, star rating and a comment. A long comment starts
 * collapsed to five lines with a SHOW MORE / SHOW LESS toggle. bind fills the views and posts a
 * line count check that runs after layout. onClick reads the toggle's label to decide whether to
 * expand or collapse, so the label is the only record of the expanded state.
 */
package com.obsavik.gotour.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.StarRatingView;
import com.obsavik.gotour.model.Review;

public class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView nameView;
    private TextView dateView;
    private TextView cityView;
    private TextView commentView;
    private TextView showMoreView;

    private StarRatingView ratingBar;

    /**
     * Collapsed height in lines; comments of five or more lines get the toggle, and shorter ones
     * hide it.
     */
    private int maxLines = 5;

    public ReviewViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.review_name_tv);
        dateView = (TextView) itemView.findViewById(R.id.review_date_tv);
        cityView = (TextView) itemView.findViewById(R.id.review_city_tv);
        ratingBar = (StarRatingView) itemView.findViewById(R.id.product_rating_bar);
        commentView = (TextView) itemView.findViewById(R.id.review_comment_tv);
        showMoreView = (TextView) itemView.findViewById(R.id.show_more_text_tv);

        showMoreView.setOnClickListener(this);
    }

    /**
     * setLines pins the comment to exactly maxLines lines.
     */
    private void collapse(TextView textView, TextView showMore) {
        textView.setLines(maxLines); //CollapsedLines
        showMore.setText("SHOW MORE");
    }

    /**
     * Removes the line cap so the full comment shows.
     */
    private void expand(TextView textView, TextView showMore) {
        textView.setMaxLines(Integer.MAX_VALUE); //NoLimit
        showMore.setText("SHOW LESS");
    }

    private void updateShowMore() {
        // Posted because getLineCount is 0 until the text view has a layout for the new comment.
        commentView.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = commentView.getLineCount();

                // Hides the toggle for short comments and shows it again for long ones, so a
                // recycled row that hid it offers it again.
                if (lineCount < maxLines) {
                    showMoreView.setVisibility(View.GONE);
                } else if (lineCount >= maxLines) {
                    showMoreView.setVisibility(View.VISIBLE);
                    // Each rebind of a long comment starts collapsed, even if the recycled row was
                    // expanded.
                    commentView.setLines(maxLines); //SHOW FIRST COLLAPSEDLINESNUMBER LINE!
                    showMoreView.setText("SHOW MORE");
                }
            }
        });
    }

    public void bind(Review review) {
        // A null reviewer name shows as "Anonymous"; city and date are set as given.
        nameView.setText(review.getReviewName() != null ? review.getReviewName() : "Anonymous");
        cityView.setText(review.getCity());
        dateView.setText(review.getReviewDate());
        ratingBar.setRating(review.getNumStars());
        commentView.setText(review.getComment());

        // Called after setText, so the posted count measures this review's comment.
        updateShowMore();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_more_text_tv:
                // A label of "SHOW MORE" expands; any other label, such as "SHOW LESS", collapses.
                if (((TextView) v).getText().equals("SHOW MORE")) {
                    expand(commentView, showMoreView);
                } else {
                    collapse(commentView, showMoreView);
                }
                break;
        }
    }
}
