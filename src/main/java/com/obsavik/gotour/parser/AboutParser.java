/*
 * Turns an API response into a Gallery built from results.about, then rewrites the gallery's image
 * URLs with the tour and site ids given to the constructor, and reports the result through the
 * callback. parseResponse checks the status first: only a status of 1 leads to parsing, and any
 * other value sends the extracted message to onError.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Gallery;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.util2.ApiUrls;
import com.google.gson.JsonObject;

public class AboutParser extends ApiResponseHandler {

    private String tourId;
    private String siteId;

    public AboutParser(String tourId, String siteId) {
        this.tourId = tourId;
        this.siteId = siteId;
    }

    /**
     * Returns null when either results or results.about is missing, and that null is still passed
     * to onSuccess.
     */
    private Gallery parseAbout(JsonObject response) {

        if (response.has("results")) {

            JsonObject results = response.get("results").getAsJsonObject();
            if (results.has("about")) {
                JsonObject about = results.get("about").getAsJsonObject();
                Gallery gallery = new Gallery(about);
                ApiUrls.updateAllReviewUrls(gallery.getImages(), tourId, siteId);
                return gallery;
            }
        }

        return null;
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status == 1) {
            Gallery gallery = parseAbout(response);
            callback.onSuccess(gallery);
        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }

}
