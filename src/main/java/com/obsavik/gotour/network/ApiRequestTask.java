/*
 * AsyncTask that performs one HTTP GET off the main thread, reads the body as a single JSON object
 * and hands the result back on the main thread. doInBackground runs fetchJson, which turns every
 * failure (bad URI, network error, empty, non-object or unparsable body) into null. onPostExecute
 * then runs deliverResult. That method turns null into onError; otherwise it passes the object to
 * the ApiResponseHandler if one was supplied, or straight to onSuccess. useBearerAuth chooses the
 * auth header for each task.
 */
package com.obsavik.gotour.network;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpResponse;

import android.os.AsyncTask;
import android.util.Base64;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;

class ApiRequestTask extends AsyncTask<Void, Void, JsonObject> {
    private final ApiResponseHandler listener;
    private String url;
    private boolean useBearerAuth;
    private final ApiCallback callback;

    /**
     * This form leaves useBearerAuth false, so the APIKey header is used.
     */
    public ApiRequestTask(String aUrl,
                          ApiCallback aCallback,
                          ApiResponseHandler responseHandler) {
        url = aUrl;
        callback = aCallback;
        listener = responseHandler;
    }

    public ApiRequestTask(String aUrl,
                          ApiCallback aCallback,
                          ApiResponseHandler aListener,
                          boolean useBearerAuth) {
        this(aUrl, aCallback, aListener);
        this.useBearerAuth = useBearerAuth;
    }

    /**
     * Sets exactly one of two headers. In bearer mode it reads the current token from GotourApp
     * when the request is built. Otherwise it sends an APIKey header decoded from Base64.
     */
    private void applyAuthHeader(HttpRequestBase httpGet) {
        if (useBearerAuth) {
            httpGet.setHeader("Authorization", "Bearer " + GotourApp.getToken());
        } else {
            byte[] data = Base64.decode("YWhUaGllMnVaYWhiNWZpZVF1NmU=", Base64.DEFAULT);
            final String encodedString = new String(data, StandardCharsets.UTF_8);
            httpGet.setHeader("APIKey", encodedString);
        }
    }

    /**
     * Logs only the URL and, for a null response, a failure note; the body itself is never logged.
     */
    private void logResult(JsonObject response) {
        DebugLog.logObject("URL " + url);
        if (response == null) {
            DebugLog.logObject("Network Response Error");
        }
    }

    protected JsonObject fetchJson(Void... params) {
        JsonObject finalResult = null;
        Gson gson = new Gson();
        StringBuilder builder = new StringBuilder();
        try {
            CloseableHttpClient httpclient = ApiUrls.createHttpClient();
            HttpGet httpget = new HttpGet();
            httpget.setURI(new URI(url));
            applyAuthHeader(httpget);

            HttpResponse response = httpclient.execute(httpget);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            // readLine drops line breaks, so a multi-line body is joined without them. JSON does
            // not need whitespace between tokens, so parsing is unaffected.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            // An empty body makes fromJson return null, and the next line then throws. A JSON
            // array or primitive makes getAsJsonObject throw. Both end in the catch and yield
            // null.
            JsonElement jsonResult = gson.fromJson(builder.toString(), JsonElement.class);
            finalResult = jsonResult.getAsJsonObject();
            return finalResult;
        } catch (Exception e) {
            // a failed request or unparsable body is reported as a null result
        }
        return finalResult;
    }

    /**
     * Called from onPostExecute, so it runs on the main thread and callbacks may touch views.
     */
    protected void deliverResult(JsonObject response) {
        logResult(response);
        if (response == null) {
            callback.onError("SOMETHING WENT WRONG");
        } else {
            if (listener != null) {
                // The handler gets the callback so it can report the parsed result itself;
                // onSuccess is not called here on this path.
                listener.parseResponse(response, callback);
            } else {
                callback.onSuccess(response);
            }

        }
    }

    @Override
    protected JsonObject doInBackground(Void... params) {
        return fetchJson(params);
    }

    @Override
    protected void onPostExecute(JsonObject result) {
        deliverResult(result);
    }
}
