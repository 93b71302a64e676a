/*
 * Parses a ratings JSON object into averages, a per-rating frequency list and the sum of their
 * counts. All the work happens in the constructor, and the averages can be read back afterwards.
 */
package com.obsavik.gotour.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RatingSummary implements Serializable {
    private int total;
    private RatingAverages averages;
    private List<Rating> frequencyDistribution = new ArrayList<>();

    public RatingSummary(JsonObject ratingsJsonObject) {
        // averages is required; if the key is missing, get returns null and the chained call
        // throws.
        setAverages(new RatingAverages(ratingsJsonObject.get("averages").getAsJsonObject()));
        // Running sum that shadows the field and is stored only after the loop. Counts of 3, 5 and
        // 2 give a total of 10, while an absent frequencyDistribution leaves the total at 0 and
        // the list empty.
        int total = 0;
        if (ratingsJsonObject.has("frequencyDistribution")) {
            Iterator<JsonElement> iterator = ratingsJsonObject.get("frequencyDistribution").getAsJsonArray().iterator();
            while (iterator.hasNext()) {
                Rating rating = new Rating(iterator.next(), Rating.RatingScope.PRODUCT);
                total += rating.getCount();
                frequencyDistribution.add(rating);
            }
        }
        setTotal(total);
    }

    public RatingAverages getAverages() {
        return averages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setAverages(RatingAverages averages) {
        this.averages = averages;
    }

}
