package com.obsavik.gotour.base;

import com.obsavik.gotour.network.ApiCallback;
import com.google.a.o;

public abstract class ApiResponseHandler {
    private String title;
    private String subtitle;

    /**
     * Returns the "results" member as an object, or null when the key is absent. The obj argument
     * itself must not be null.
     */
    protected o extractResults(o obj) {
        return obj.a("results") ? obj.b("results").m() : null;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Integer.MIN_VALUE marks a missing response object, so callers can tell it apart from any
     * real status code.
     */
    protected int extractApiStatus(o obj) {
        return obj == null ? Integer.MIN_VALUE : obj.b("api_status").g();
    }

    /**
     * A null response gives null, but a response without a "message" key is not guarded.
     */
    protected String extractMessage(o obj) {
        return obj == null ? null : obj.b("message").c();
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public abstract void parseResponse(o response, ApiCallback apiCallback);
}
