/*
 * Drives a paging bar under a list of promotions. bind stores the total count, section index,
 * items and pagination data, then shows the content and works out the page number from skip at 20
 * items per page. It then enables or dims the first/prev/next/last buttons and hides the bar when
 * totalCount is at most 1. A button tap looks up the matching URL in the pagination data and hands
 * it to OnPageLinkSelectedListener; loading that page and calling bind again is the owner's job.
 * refreshAdapter builds a new CustomerReviewAdapter from the items last given.
 */
package com.obsavik.gotour.customview;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.CustomerReviewAdapter;
import com.obsavik.gotour.model.Promotion;
import com.obsavik.gotour.model.ReviewPagination;

import java.util.List;

public class ItemPager implements View.OnClickListener {
    /**
     * Null until refreshAdapter runs; getItemOffset returns 0 while it is null.
     */
    CustomerReviewAdapter adapter;
    private LinearLayout container;
    private RecyclerView recycler;
    private TextView pageText;
    private TextView firstBtn, prevBtn, nextBtn, lastBtn;
    private ReviewPagination pageData;
    private int sectionIndex, totalCount;
    /**
     * Derived from pageData's skip in updatePageText; canGoFirst and getItemOffset depend on it.
     */
    private int currentPage = 1;
    private List<Promotion> items;
    private OnPageLinkSelectedListener pageListener;


    public ItemPager(RecyclerView recycler, List<Promotion> items, LinearLayout container) {
        this.recycler = recycler;
        this.items = items;
        this.container = container;
        initViews();
    }

    private void showContent() {
        recycler.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        pageText = (TextView) container.findViewById(R.id.current_page_tv);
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
            // With 20 items per page, skip 40 gives 40 / 20 + 1 = 3, and skip 19 gives page 1
            // through integer division.
            currentPage = (pageData.getSkip() / 20) + 1;
        }
        String text = String.format("page %d", currentPage);
        pageText.setText(text);
    }

    private void hideIfSinglePage() {
        // Runs after showContent in bind, so a total of 0 or 1 ends with the bar hidden while the
        // list stays visible.
        if (totalCount <= 1) {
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

        // Disabled buttons are dimmed to half opacity as well as made untappable.
        firstBtn.setAlpha(f_en ? 1.0f : 0.5f);
        prevBtn.setAlpha(prev_en ? 1.0f : 0.5f);
        nextBtn.setAlpha(next_en ? 1.0f : 0.5f);
        lastBtn.setAlpha(last_en ? 1.0f : 0.5f);
    }

    private boolean canGoLast() {
        // Last is enabled exactly when a next-page URL exists, whatever the last-page URL holds.
        return canGoNext();
    }

    private boolean canGoFirst() {
        // Reads currentPage, so updatePageText has to run before updateButtons, as bind does.
        return pageData.getFirstPageUrl() != null && currentPage != 1;
    }

    private boolean canGoPrev() {
        return pageData.getPrevPageUrl() != null;
    }

    private boolean canGoNext() {
        return pageData.getNextPageUrl() != null;
    }

    /**
     * With currentPage 2 this returns 20, the page size that updatePageText uses, however many
     * items the page holds. It returns 0 for other sections or before refreshAdapter has created
     * an adapter.
     */
    public int getItemOffset(int sectionIndex) {
        int offset = 0;

        if (adapter != null && this.sectionIndex == sectionIndex) {
            offset = (currentPage - 1) * 20;
        }

        return offset;
    }

    public void hideContent() {
        recycler.setVisibility(View.INVISIBLE);
        container.setVisibility(View.GONE);
    }

    public void bind(int totalCount, int sectionIndex, List<Promotion> items,
                     ReviewPagination pageData) {
        this.totalCount = totalCount;
        this.sectionIndex = sectionIndex;
        this.items = items;
        this.pageData = pageData;

        showContent();

        // Order matters here: the page number feeds canGoFirst, and hideIfSinglePage must come
        // after showContent to override its VISIBLE.
        updatePageText();
        updateButtons();
        hideIfSinglePage();
    }

    public void setPageListener(OnPageLinkSelectedListener pageListener) {
        this.pageListener = pageListener;
    }

    public void refreshAdapter() {
        if (recycler != null) {
            // Uses the items from the constructor or from the latest bind.
            adapter = new CustomerReviewAdapter(items);
            recycler.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        String url = null;

        // A view with any other id leaves url null, and a null or empty URL is never sent to the
        // listener.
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

        if (!TextUtils.isEmpty(url)) {
            if (pageListener != null) {
                pageListener.onLinkSelected(url);
            }
        }
    }

    public interface OnPageLinkSelectedListener {
        void onLinkSelected(String url);
    }
}
