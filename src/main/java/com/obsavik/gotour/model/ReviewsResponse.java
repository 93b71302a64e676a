/*
 * Builds one page of reviews from a Gson JsonObject and produces skip/limit query strings for
 * paging. populateFrom reads the scale maximum, the optional paging data and the review array.
 * extractPageQuery turns each paging link object into a query string that is stored in the
 * matching *Url field, and getDefaultQuery gives the query for the first page.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReviewsResponse {
    
    static String skipKey = "skip";
    static String limitKey = "limit";
    /**
     * Public and mutable static, so changing it affects every later getDefaultQuery result in the
     * process.
     */
    public static int defaultLimit = 10;

    private int scaleMax;
    //paging
    private int returnedReviewsCount;
    private int skip;
    private int totalReviewsCount;
    private String firstPageUrl;
    private String prevPageUrl;
    private String nextPageUrl;
    private String lastPageUrl;
    //list
    private List<Review> reviews = new ArrayList<>();

    public String getDefaultQuery() {

        // With the default limit of 10 this yields skip=0&limit=10.
        return skipKey + "=0&" + limitKey + "=" + defaultLimit;
    }

    public String extractPageQuery(JsonObject paging, String key) {
        // Stays null when paging is null or lacks the key, which is how an absent previous or next
        // link reaches the setters.
        String query = null;
        if (paging != null && paging.has(key)) {
            JsonObject page = paging.get(key).getAsJsonObject();
            // Concatenation uses each JsonElement's toString, so a page object with skip 20 and
            // limit 10 gives skip=20&limit=10. A string value would keep its JSON quotes, and a
            // missing limit would appear as the text null.
            query = skipKey + "=" + page.get("skip") + "&" + limitKey + "=" + page.get("limit");
        }
        return query;
    }

    public void setScaleMax(int scaleMax) {
        this.scaleMax = scaleMax;
    }

    public void populateFrom(JsonObject jsonObject) {
        // scaleMax is required. Inside paging, returnedReviewsCount, skip and totalReviewsCount
        // are also required, while each of the four page links is optional.
        setScaleMax(jsonObject.get("scaleMax").getAsInt());
        if (jsonObject.has("paging")) {
            JsonObject paging = jsonObject.get("paging").getAsJsonObject();
            setReturnedReviewsCount(paging.get("returnedReviewsCount").getAsInt());
            setSkip(paging.get("skip").getAsInt());
            setTotalReviewsCount(paging.get("totalReviewsCount").getAsInt());
            setFirstPageUrl(extractPageQuery(paging, "firstPage"));
            setPrevPageUrl(extractPageQuery(paging, "prevPage"));
            setNextPageUrl(extractPageQuery(paging, "nextPage"));
            setLastPageUrl(extractPageQuery(paging, "lastPage"));
        }

        // Reviews are appended to the existing list, so calling populateFrom twice on one instance
        // accumulates both pages. Each array element must be a JSON object.
        if (jsonObject.has("reviews")) {
            Iterator<JsonElement> iterator = jsonObject.get("reviews").getAsJsonArray().iterator();
            while (iterator.hasNext()) {
                Review review = new Review(iterator.next().getAsJsonObject());
                reviews.add(review);
            }
        }
    }

    public void setFirstPageUrl(String firstPageUrl) {
        this.firstPageUrl = firstPageUrl;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReturnedReviewsCount(int returnedReviewsCount) {
        this.returnedReviewsCount = returnedReviewsCount;
    }

    public void setPrevPageUrl(String prevPageUrl) {
        this.prevPageUrl = prevPageUrl;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public String getFirstPageUrl() {
        return firstPageUrl;
    }

    public void setTotalReviewsCount(int totalReviewsCount) {
        this.totalReviewsCount = totalReviewsCount;
    }

    public void setLastPageUrl(String lastPageUrl) {
        this.lastPageUrl = lastPageUrl;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getLastPageUrl() {
        return lastPageUrl;
    }


}
