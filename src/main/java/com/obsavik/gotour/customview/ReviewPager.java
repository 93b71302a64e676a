/*
 * Pages through product reviews using a ProductReviewAdapter on a RecyclerView and a bar of
 * first/prev/next/last buttons with a page label. setPageData swaps in a new ReviewsResponse and
 * rebuilds the adapter from its reviews. It then works out the page number from skip and
 * ReviewsResponse.defaultLimit, sets the buttons and may hide the bar. Button taps only pass the
 * matching URL to OnLinkSelectedListener; the owner fetches that page and calls setPageData again.
 */
package com.obsavik.gotour.customview;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.ProductReviewAdapter;
import com.obsavik.gotour.model.ReviewsResponse;

public class ReviewPager implements View.OnClickListener {
    ProductReviewAdapter adapter;
    private ReviewsResponse pageData;
    private RecyclerView recycler;
    private LinearLayout container;
    private TextView currentPageText;
    private OnLinkSelectedListener pageListener;
    private TextView firstBtn, prevBtn, nextBtn, lastBtn;
    private int currentPage = 1;


    public ReviewPager(RecyclerView recycler, LinearLayout container) {
        this.recycler = recycler;
        // Turned off so the list does not scroll on its own inside a scrolling parent.
        this.recycler.setNestedScrollingEnabled(false);
        this.container = container;
        // Gives getPageData and the adapter a response object before the first setPageData.
        this.pageData = new ReviewsResponse();
        adapter = new ProductReviewAdapter(pageData.getReviews());
        this.recycler.setAdapter(adapter);

        initViews();
    }

    private void initViews() {
        currentPageText = (TextView) container.findViewById(R.id.current_page_tv);
        firstBtn = (TextView) container.findViewById(R.id.first_btn);
        prevBtn = (TextView) container.findViewById(R.id.prev_btn);
        nextBtn = (TextView) container.findViewById(R.id.next_btn);
        lastBtn = (TextView) container.findViewById(R.id.last_btn);

        firstBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lastBtn.setOnClickListener(this);

    }

    private void updatePageText() {
        if (pageData.getSkip() == 0) {
            currentPage = 1;
        } else {
            // Uses defaultLimit as the page size: a skip of twice the limit gives page 3, and any
            // skip below one limit gives page 1 through integer division.
            currentPage = (pageData.getSkip() / ReviewsResponse.defaultLimit) + 1;
        }
        String text = String.format("Page %d", currentPage);
        currentPageText.setText(text);
    }

    private void hideIfSinglePage() {
        // A page with one review or none hides the controls only when no other page exists.
        if (pageData.getReviews().size() <= 1 && !canGoPrev() && !canGoNext()) {
            container.setVisibility(View.GONE);
        }
    }

    private void updateButtons() {
        boolean f_en = canGoFirst();
        boolean prev_en = canGoPrev();
        boolean next_en = canGoNext();
        boolean last_en = canGoLast();

        firstBtn.setEnabled(f_en);
        prevBtn.setEnabled(prev_en);
        nextBtn.setEnabled(next_en);
        lastBtn.setEnabled(last_en);

        firstBtn.setAlpha(f_en ? 1.0f : 0.5f);
        prevBtn.setAlpha(prev_en ? 1.0f : 0.5f);
        nextBtn.setAlpha(next_en ? 1.0f : 0.5f);
        lastBtn.setAlpha(last_en ? 1.0f : 0.5f);
    }

    private boolean canGoLast() {
        // Last is enabled only when a next-page URL exists, regardless of the last-page URL.
        return canGoNext();
    }

    private boolean canGoFirst() {
        // Reads currentPage, so setPageData calls updatePageText first.
        return pageData.getFirstPageUrl() != null && currentPage != 1;
    }

    private boolean canGoPrev() {
        return pageData.getPrevPageUrl() != null;
    }

    private boolean canGoNext() {
        return pageData.getNextPageUrl() != null;
    }

    public void hideContent() {
        recycler.setVisibility(View.INVISIBLE);
        container.setVisibility(View.GONE);
    }

    public void setPageListener(OnLinkSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setPageData(ReviewsResponse pageData) {
        this.pageData = pageData;
        // Rebuilt on each call, so the list shows only the reviews of the new response.
        adapter = new ProductReviewAdapter(this.pageData.getReviews());
        recycler.setAdapter(adapter);
        // hideIfSinglePage runs last so it can override the VISIBLE set here.
        showContent();
        updatePageText();
        updateButtons();
        hideIfSinglePage();
    }

    public void showContent() {
        recycler.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
    }

    public ReviewsResponse getPageData() {
        return pageData;
    }

    @Override
    public void onClick(View v) {
        String url = null;

        switch (v.getId()) {
            case R.id.first_btn:
                url = pageData.getFirstPageUrl();
                break;
            case R.id.prev_btn:
                url = pageData.getPrevPageUrl();
                break;
            case R.id.next_btn:
                url = pageData.getNextPageUrl();
                break;
            case R.id.last_btn:
                url = pageData.getLastPageUrl();
                break;
        }

        // A null URL from an unknown id, or an empty URL, means no callback.
        if (!TextUtils.isEmpty(url)) {
            if (pageListener != null) {
                pageListener.onLinkSelected(url);
            }
        }
    }

    public interface OnLinkSelectedListener {
        void onLinkSelected(String url);
    }
}
