package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Promotion;
import com.obsavik.gotour.model.PromotionPage;
import com.obsavik.gotour.model.ReviewPagination;
import com.obsavik.gotour.network.ApiCallback;
import com.google.a.i;
import com.google.a.l;
import com.google.a.o;

import java.util.ArrayList;
import java.util.List;

public class ListingParser extends ApiResponseHandler {

    private PromotionPage listing = null;

    /**
     * The href and settings objects are required when pagination is present; the individual links
     * are optional.
     */
    private void parsePagination(o json) {

        if (json.a("pagination")) {

            o obj = json.b("pagination").m();
            o ho = obj.b("href").m();

            ReviewPagination p = new ReviewPagination();
            if (ho.a("first"))
                p.setFirstPageUrl( ho.b("first").c() );
            if (ho.a("previous"))
                p.setPrevPageUrl( ho.b("previous").c() );
            if (ho.a("next"))
                p.setNextPageUrl( ho.b("next").c() );
            if (ho.a("last"))
                p.setLastPageUrl( ho.b("last").c() );

            o go = obj.b("settings").m();
            // The limit setting is stored as the returned count.
            p.setReturnedCount( go.b("limit").g() );
            p.setSkip( go.b("skip").g() );

            listing.setPagination(p);
        }
    }

    private void parseSurveys(o json) {

        if (json.a("surveys")) {

            i sa = json.b("surveys").n();

            List<Promotion> promotions = new ArrayList<>();
            for (l el : sa) {
                o sur = el.m();
                Promotion promo = new Promotion();
                promo.setTitle( sur.b("date").c() );
                promo.setSubtitle(sur.b("development").c());
                // public_comment must be present, but a JSON null leaves the summary unset instead
                // of failing on conversion to a string.
                if ( !sur.b("public_comment").l()  )
                    promo.setSummary(sur.b("public_comment").c());

                promo.setRating(sur.b("qscore").d());

                promo.setImageUrl(sur.b("qtext").c());
                promo.setThumbUrl(sur.b("qtext1").c());
                promo.setLinkUrl(sur.b("qtext2").c());
                promo.setCaption(sur.b("text1").c());
                promo.setBadge(sur.b("text2").c());
                promo.setSortOrder(sur.b("seq").g());
                promo.setWeight(sur.b("stars").d());

                promotions.add(promo);
            }

            listing.setPromotions(promotions);
        }
    }

    @Override
    public void parseResponse(o response, ApiCallback callback) {
        int status = extractApiStatus(response);
        if (status==1) {
            // A fresh page per response is needed because parsePagination and parseSurveys write
            // into this field.
            listing = new PromotionPage();

            o results = extractResults(response);
            // count_total is required.
            listing.setCount( results.b("count_total").g() );

            parsePagination(results);
            parseSurveys(results);

            callback.onSuccess(listing);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }
}
