/*
 * Mutable paging state for a list: how many items came back, the skip offset, and the first,
 * previous, next and last page links. PromotionPage reuses it, and values are set one by one and
 * read back through getters.
 */
package com.obsavik.gotour.model;

public class ReviewPagination {
    private int returnedCount;
    /**
     * skip holds the offset value from the response and is 0 until set.
     */
    private int skip;
    private String firstPageUrl;
    private String prevPageUrl;
    private String nextPageUrl;
    private String lastPageUrl;

    public void setReturnedCount(int value) {
        this.returnedCount = value;
    }

    public String getFirstPageUrl() {
        return firstPageUrl;
    }

    public void setFirstPageUrl(String value) {
        this.firstPageUrl = value;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public void setSkip(int value) {
        this.skip = value;
    }

    public void setPrevPageUrl(String value) {
        this.prevPageUrl = value;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String value) {
        this.nextPageUrl = value;
    }

    public String getLastPageUrl() {
        return lastPageUrl;
    }

    public void setLastPageUrl(String value) {
        this.lastPageUrl =value;
    }

    public int getSkip() {
        return skip;
    }

    /**
     * Prints only the four page links; returnedCount and skip are left out.
     */
    @Override
    public String toString() {
        return "ReviewPagination{" +
                "firstPageUrl='" + firstPageUrl + '\'' +
                ", prevPageUrl='" + prevPageUrl + '\'' +
                ", nextPageUrl='" + nextPageUrl + '\'' +
                ", lastPageUrl='" + lastPageUrl + '\'' +
                '}';
    }
}
