package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.MapMarker;
import com.obsavik.gotour.model.ProductRatings;
import com.obsavik.gotour.model.RatingBucket;
import com.obsavik.gotour.network.ApiCallback;
import com.google.a.i;
import com.google.a.l;
import com.google.a.o;

import java.util.ArrayList;
import java.util.List;

public class RatingParser extends ApiResponseHandler {

    ProductRatings summary;

    /**
     * The review count is the sum of all bucket frequencies, for example 3 + 5 + 2 = 10. An empty
     * array gives 0 and an empty bucket list.
     */
    private void parseFrequencies(i freqs) {

        List<RatingBucket> results = new ArrayList<>();
        int percent = 0;
        if (freqs.a() > 0) {

            for (l el : freqs) {
                o bob = el.m();
                RatingBucket bkt = new RatingBucket();
                bkt.setLabel(bob.b("qlabel").c());
                bkt.setPercentage(bob.b("score").d());

                int f = bob.b("frequency").g();
                bkt.setCount(f);
                percent += f;
                results.add(bkt);
            }

        }
        summary.setReviewCount(percent);
        summary.setBuckets(results);
    }

    private void parseOverall(o json) {

        o response = json.b("main").m();

        // qindex, qlabel, qscore and stars are each set only when present, so absent ones keep the
        // ProductRatings defaults.
        if (response.a("qindex")) {
            int idx = response.b("qindex").g();
            summary.setHelpfulCount(idx);
        }
        if (response.a("qlabel")) {
            String lbl = response.b("qlabel").c();
            summary.setHeadline(lbl);
        }
        if (response.a("qscore")) {
            summary.setScaleMax(response.b("qscore").d());
        }
        if (response.a("stars")) {
            summary.setAverage(response.b("stars").d());
        }
    }

    private void parseOther(o json) {

        // other is required; attributes are set only when the array is non-empty.
        i freqs = json.b("other").n();
        List<MapMarker> results = new ArrayList<>();

        if (freqs.a() > 0) {

            for (l el : freqs) {

                o response = el.m();

                MapMarker marker = new MapMarker();

                // The same keys used for the overall summary are mapped onto marker id, title,
                // latitude and longitude.
                if (response.a("qindex")) {
                    int idx = response.b("qindex").g();
                    marker.setMarkerId(idx);
                }
                if (response.a("qlabel")) {
                    String lbl = response.b("qlabel").c();
                    marker.setTitle(lbl);
                }
                if (response.a("qscore")) {
                    marker.setLatitude(response.b("qscore").d());
                }
                if (response.a("stars")) {
                    marker.setLongitude(response.b("stars").d());
                }

                results.add(marker);
            }

            summary.setAttributes(results);
        }
    }

    @Override
    public void parseResponse(o response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status == 1) {

            // A fresh summary per response keeps earlier results from leaking into this one.
            summary = new ProductRatings();

            o results = extractResults(response);
            l list1 = results.b("id");
            String id = list1.c();
            summary.setTitle(id);

            // Without a frequency key, neither callback is called, so the caller gets no reply.
            if (results.a("frequency")) {

                l freq = results.b("frequency");
                i ar = freq.n();
                parseFrequencies(ar);

                // overall is required once frequency exists.
                freq = results.b("overall");
                o jobc = freq.m();
                parseOverall(jobc);
                parseOther(jobc);

                callback.onSuccess(summary);
            }

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }

    }
}
