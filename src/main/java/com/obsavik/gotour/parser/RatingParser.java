package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.RatingAttribute;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.RatingBucket;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class RatingParser extends ApiResponseHandler {

    ProductRatings summary;

    /**
     * The review count is the sum of all bucket frequencies, for example 3 + 5 + 2 = 10. An empty
     * array gives 0 and an empty bucket list.
     */
    private void parseFrequencies(JsonArray freqs) {

        List<RatingBucket> results = new ArrayList<>();
        int total = 0;
        if (freqs.size() > 0) {

            for (JsonElement el : freqs) {
                JsonObject bob = el.getAsJsonObject();
                RatingBucket bkt = new RatingBucket();
                bkt.setLabel(bob.get("qlabel").getAsString());
                bkt.setPercentage(bob.get("score").getAsDouble());

                int f = bob.get("frequency").getAsInt();
                bkt.setCount(f);
                total += f;
                results.add(bkt);
            }

        }
        summary.setReviewCount(total);
        summary.setBuckets(results);
    }

    private void parseOverall(JsonObject json) {

        JsonObject response = json.get("main").getAsJsonObject();

        // qindex, qlabel, qscore and stars are each set only when present, so absent ones keep the
        // ProductRatings defaults.
        if (response.has("qindex")) {
            int idx = response.get("qindex").getAsInt();
            summary.setHelpfulCount(idx);
        }
        if (response.has("qlabel")) {
            String lbl = response.get("qlabel").getAsString();
            summary.setHeadline(lbl);
        }
        if (response.has("qscore")) {
            summary.setScaleMax(response.get("qscore").getAsDouble());
        }
        if (response.has("stars")) {
            summary.setAverage(response.get("stars").getAsDouble());
        }
    }

    private void parseOther(JsonObject json) {

        // other is required; attributes are set only when the array is non-empty.
        JsonArray freqs = json.get("other").getAsJsonArray();
        List<RatingAttribute> results = new ArrayList<>();

        if (freqs.size() > 0) {

            for (JsonElement el : freqs) {

                JsonObject response = el.getAsJsonObject();

                RatingAttribute attribute = new RatingAttribute();

                // The same keys used for the overall summary are mapped onto attribute index, title,
                // score and stars.
                if (response.has("qindex")) {
                    int idx = response.get("qindex").getAsInt();
                    attribute.setIndex(idx);
                }
                if (response.has("qlabel")) {
                    String lbl = response.get("qlabel").getAsString();
                    attribute.setTitle(lbl);
                }
                if (response.has("qscore")) {
                    attribute.setScore(response.get("qscore").getAsDouble());
                }
                if (response.has("stars")) {
                    attribute.setStars(response.get("stars").getAsDouble());
                }

                results.add(attribute);
            }

            summary.setAttributes(results);
        }
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status == 1) {

            // A fresh summary per response keeps earlier results from leaking into this one.
            summary = new ProductRatings();

            JsonObject results = extractResults(response);
            JsonElement list1 = results.get("id");
            String id = list1.getAsString();
            summary.setTitle(id);

            // Without a frequency key there are no ratings to show, so onError is called.
            if (results.has("frequency")) {

                JsonElement freq = results.get("frequency");
                JsonArray ar = freq.getAsJsonArray();
                parseFrequencies(ar);

                // overall is required once frequency exists.
                freq = results.get("overall");
                JsonObject jobc = freq.getAsJsonObject();
                parseOverall(jobc);
                parseOther(jobc);

                callback.onSuccess(summary);
            } else {
                callback.onError("SOMETHING WENT WRONG");
            }

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }

    }
}
