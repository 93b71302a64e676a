/*
 * Wraps the results object of a status-1 response in a ReviewsResponse filled by populateFrom and
 * passes it to onSuccess; any other status sends the extracted message to onError.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.ReviewsResponse;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonObject;

public class ResultParser extends ApiResponseHandler {

    private ReviewsResponse parseResult(JsonObject response) {

        // Stays null when results is missing, and that null is still passed to onSuccess.
        ReviewsResponse reviewsResponse = null;

        if (response.has("results")) {

            JsonObject results = response.get("results").getAsJsonObject();

            reviewsResponse = new ReviewsResponse();
            reviewsResponse.populateFrom(results);
        }

        return reviewsResponse;
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status==1) {

            ReviewsResponse resultObj = parseResult(response);
            callback.onSuccess(resultObj);

        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }
}
