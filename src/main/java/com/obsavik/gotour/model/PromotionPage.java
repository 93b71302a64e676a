/*
 * One page of promotions: the list, a count and paging links reused from ReviewPagination, so
 * promotion pages and review pages share the same first, previous, next and last link fields. The
 * count is set on its own and is not derived from the list size.
 */
package com.obsavik.gotour.model;

import java.util.List;

public class PromotionPage {
    private List<Promotion> promotions;
    private int count;
    //paging
    private ReviewPagination pagination;

    public ReviewPagination getPagination() {
        return pagination;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setPagination(ReviewPagination value) {
        this.pagination = value;
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public int getCount() {
        return count;
    }

}
