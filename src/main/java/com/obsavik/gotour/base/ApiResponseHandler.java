/*
 * Abstract base for response parsers. Subclasses implement parseResponse, which receives a Gson
 * JsonObject and an ApiCallback. They can use helpers that read the results object and the
 * api_status and message fields, and the class also carries a title and subtitle.
 */
package com.obsavik.gotour.base;

import com.obsavik.gotour.network.ApiCallback;
import com.google.gson.JsonObject;

public abstract class ApiResponseHandler {
    private String title;
    private String subtitle;

    protected JsonObject extractResults(JsonObject obj) {
        return obj.has("results") ? obj.get("results").getAsJsonObject() : null;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected int extractApiStatus(JsonObject obj) {
        // A null object gives Integer.MIN_VALUE instead of throwing.
        return obj == null ? Integer.MIN_VALUE : obj.get("api_status").getAsInt();
    }

    protected String extractMessage(JsonObject obj) {
        return obj == null ? null : obj.get("message").getAsString();
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public abstract void parseResponse(JsonObject response, ApiCallback apiCallback);
}
