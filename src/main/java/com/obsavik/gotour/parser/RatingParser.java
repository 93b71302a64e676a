/*
 * Parses a ratings response into a ProductRatings summary held in the summary field, which
 * parseResponse creates before the helpers write into it. parseFrequencies fills the buckets and
 * the total review count, and parseOverall fills the headline figures from overall.main.
 * parseOther adds one MapMarker per entry of overall.other. The summary goes to onSuccess only
 * when the results include a frequency array.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.MapMarker;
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
     * The review count is the sum of the bucket frequencies: buckets with 3, 5 and 2 give 10,
     * while an empty array gives 0 and an empty bucket list.
     */
    private void parseFrequencies(JsonArray freqs) {

        List<RatingBucket> results = new ArrayList<>();
        int total = 0;
        if (freqs.size() > 0) {

            for (JsonElement el : freqs) {
                JsonObject json = el.getAsJsonObject();
                RatingBucket bkt = new RatingBucket();
                bkt.setLabel(json.get("qlabel").getAsString());
                // The score field is stored as the bucket percentage as given, without recomputing
                // it from the counts.
                bkt.setPercentage(json.get("score").getAsDouble());

                int f = json.get("frequency").getAsInt();
                bkt.setCount(f);
                total += f;
                results.add(bkt);
            }

        }
        summary.setReviewCount(total);
        summary.setBuckets(results);
    }

    private void parseOverall(JsonObject json) {

        // Each of the four main values is optional: qindex becomes the helpful count, qlabel the
        // headline, qscore the scale maximum and stars the average.
        JsonObject main = json.get("main").getAsJsonObject();

        if (main.has("qindex")) {
            int idx = main.get("qindex").getAsInt();
            summary.setHelpfulCount(idx);
        }
        if (main.has("qlabel")) {
            String lbl = main.get("qlabel").getAsString();
            summary.setHeadline(lbl);
        }
        if (main.has("qscore")) {
            summary.setScaleMax(main.get("qscore").getAsDouble());
        }
        if (main.has("stars")) {
            summary.setAverage(main.get("stars").getAsDouble());
        }
    }

    private void parseOther(JsonObject json) {

        // other is required inside overall. When it is empty, the attributes are left unset rather
        // than set to an empty list.
        JsonArray others = json.get("other").getAsJsonArray();
        List<MapMarker> results = new ArrayList<>();

        if (others.size() > 0) {

            for (JsonElement el : others) {

                JsonObject other = el.getAsJsonObject();

                MapMarker attribute = new MapMarker();

                // The same keys used for the overall summary are mapped onto attribute index, title,
                // score and stars.
                if (other.has("qindex")) {
                    int idx = other.get("qindex").getAsInt();
                    attribute.setIndex(idx);
                }
                if (other.has("qlabel")) {
                    String lbl = other.get("qlabel").getAsString();
                    attribute.setTitle(lbl);
                }
                if (other.has("qscore")) {
                    attribute.setScore(other.get("qscore").getAsDouble());
                }
                if (other.has("stars")) {
                    attribute.setStars(other.get("stars").getAsDouble());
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

            // A fresh summary is created per call, so the helpers never add to a previous
            // response's values.
            summary = new ProductRatings();

            JsonObject results = extractResults(response);
            // The results id is used as the summary title.
            String id = results.get("id").getAsString();
            summary.setTitle(id);

            // Without a frequency key there are no ratings to show, so onError is called.
            if (results.has("frequency")) {

                parseFrequencies(results.get("frequency").getAsJsonArray());

                // When frequency is present, overall is expected as well.
                JsonObject overall = results.get("overall").getAsJsonObject();
                parseOverall(overall);
                parseOther(overall);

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
