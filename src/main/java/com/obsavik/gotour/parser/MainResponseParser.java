/*
 * Adds the status check and callback that MainParser leaves out. On status 1 the parent fills
 * mainInfo, which is then sent to onSuccess; otherwise the extracted message goes to onError.
 */
package com.obsavik.gotour.parser;

import com.google.gson.JsonObject;
import com.obsavik.gotour.network.ApiCallback;

/**
 * This is a response parser for "main" info.
 */
public class MainResponseParser extends MainParser {

    public MainResponseParser(String title, String subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    @Override
    public void parseResponse(JsonObject response, ApiCallback callback) {

        int status = extractApiStatus(response);
        if (status == 1) {
            super.parseResponse(response, callback);
            callback.onSuccess(mainInfo);
        } else {
            String message = extractMessage(response);
            callback.onError(message);
        }
    }
}
