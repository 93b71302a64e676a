/*
 * Builds a Tour2 from results.main with the handler's title and subtitle and keeps it in mainInfo
 * for subclasses; it neither checks the status nor calls the callback.
 */
package com.obsavik.gotour.parser;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonObject;

/**
 * This is a response parser for "main" info.
 */
public class MainParser extends ApiResponseHandler {

    protected Tour2 mainInfo;

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {
        JsonObject results = extractResults(response);
        mainInfo = new Tour2(
                results.get("main").getAsJsonObject(),
                getTitle(),
                getSubtitle());
    }
}
