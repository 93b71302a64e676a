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

    private PromotionPage listing = null;

    /**
     * The href and settings objects are required when pagination is present; the individual links
     * are optional.
     */
    private void parsePagination(JsonObject json) {

        if (json.has("pagination")) {

            JsonObject obj = json.get("pagination").getAsJsonObject();
            JsonObject ho = obj.get("href").getAsJsonObject();

            ReviewPagination p = new ReviewPagination();
            if (ho.has("first"))
                p.setFirstPageUrl( ho.get("first").getAsString() );
            if (ho.has("previous"))
                p.setPrevPageUrl( ho.get("previous").getAsString() );
            if (ho.has("next"))
                p.setNextPageUrl( ho.get("next").getAsString() );
            if (ho.has("last"))
                p.setLastPageUrl( ho.get("last").getAsString() );

            JsonObject go = obj.get("settings").getAsJsonObject();
            // The limit setting is stored as the returned count.
            p.setReturnedCount( go.get("limit").getAsInt() );
            p.setSkip( go.get("skip").getAsInt() );

            listing.setPagination(p);
        }
    }

    private void parseSurveys(JsonObject json) {

        if (json.has("surveys")) {

            JsonArray sa = json.get("surveys").getAsJsonArray();

            List<Promotion> promotions = new ArrayList<>();
            for (JsonElement el : sa) {
                JsonObject sur = el.getAsJsonObject();
                Promotion promo = new Promotion();
                promo.setTitle( sur.get("date").getAsString() );
                promo.setSubtitle(sur.get("development").getAsString());
                // public_comment must be present, but a JSON null leaves the summary unset instead
                // of failing on conversion to a string.
                if ( !sur.get("public_comment").isJsonNull()  )
                    promo.setSummary(sur.get("public_comment").getAsString());

                promo.setRating(sur.get("qscore").getAsDouble());

                promo.setImageUrl(sur.get("qtext").getAsString());
                promo.setThumbUrl(sur.get("qtext1").getAsString());
                promo.setLinkUrl(sur.get("qtext2").getAsString());
                promo.setCaption(sur.get("text1").getAsString());
                promo.setBadge(sur.get("text2").getAsString());
                promo.setSortOrder(sur.get("seq").getAsInt());
                promo.setWeight(sur.get("stars").getAsDouble());

                promotions.add(promo);
            }

            listing.setPromotions(promotions);
        }
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {
        int status = extractApiStatus(response);
        if (status==1) {
            // A fresh page per response is needed because parsePagination and parseSurveys write
            // into this field.
            listing = new PromotionPage();

            JsonObject results = extractResults(response);
            // count_total is required.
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
