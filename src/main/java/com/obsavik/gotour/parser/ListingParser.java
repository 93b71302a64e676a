/*
 * Parses a survey listing into a PromotionPage holding the total count, the pagination links and
 * one Promotion per survey. parseResponse creates the page in the listing field before calling
 * parsePagination and parseSurveys. Both helpers write into that field, so they depend on that
 * order. A status other than 1 sends the extracted message to onError instead.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Promotion;
import com.obsavik.gotour.model.PromotionPage;
import com.obsavik.gotour.model.ReviewPagination;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ListingParser extends ApiResponseHandler {

    /**
     * Replaced on each successful parse, so a page already delivered is not changed by a later
     * response.
     */
    private PromotionPage listing = null;

    private void parsePagination(JsonObject json) {

        if (json.has("pagination")) {

            JsonObject pagination = json.get("pagination").getAsJsonObject();
            // Once pagination exists, href and settings must both be present; the individual links
            // are optional.
            JsonObject href = pagination.get("href").getAsJsonObject();

            ReviewPagination p = new ReviewPagination();
            if (href.has("first"))
                p.setFirstPageUrl( href.get("first").getAsString() );
            if (href.has("previous"))
                p.setPrevPageUrl( href.get("previous").getAsString() );
            if (href.has("next"))
                p.setNextPageUrl( href.get("next").getAsString() );
            if (href.has("last"))
                p.setLastPageUrl( href.get("last").getAsString() );

            JsonObject settings = pagination.get("settings").getAsJsonObject();
            // The settings limit is stored as the returned count, and skip as the offset.
            p.setReturnedCount( settings.get("limit").getAsInt() );
            p.setSkip( settings.get("skip").getAsInt() );

            listing.setPagination(p);
        }
    }

    private void parseSurveys(JsonObject json) {

        if (json.has("surveys")) {

            JsonArray surveys = json.get("surveys").getAsJsonArray();

            List<Promotion> promotions = new ArrayList<>();
            for (JsonElement el : surveys) {
                JsonObject survey = el.getAsJsonObject();
                Promotion promo = new Promotion();
                // Survey fields map onto Promotion by position, not by name: date becomes the
                // title, development the subtitle, and the qtext, text and seq fields fill the
                // image, thumb, link, caption, badge and sort order.
                promo.setTitle( survey.get("date").getAsString() );
                promo.setSubtitle(survey.get("development").getAsString());
                // public_comment must be present but may be JSON null, which leaves the summary
                // unset.
                if ( !survey.get("public_comment").isJsonNull()  )
                    promo.setSummary(survey.get("public_comment").getAsString());

                promo.setRating(survey.get("qscore").getAsDouble());

                promo.setImageUrl(survey.get("qtext").getAsString());
                promo.setThumbUrl(survey.get("qtext1").getAsString());
                promo.setLinkUrl(survey.get("qtext2").getAsString());
                promo.setCaption(survey.get("text1").getAsString());
                promo.setBadge(survey.get("text2").getAsString());
                promo.setSortOrder(survey.get("seq").getAsInt());
                // stars becomes the weight, while qscore above becomes the rating.
                promo.setWeight(survey.get("stars").getAsDouble());

                promotions.add(promo);
            }

            listing.setPromotions(promotions);
        }
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {
        int status = extractApiStatus(response);
        if (status==1) {
            listing = new PromotionPage();

            JsonObject results = extractResults(response);
            listing.setCount( results.get("count_total").getAsInt() );

            parsePagination(results);
            parseSurveys(results);

            callback.onSuccess(listing);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }
}
