/*
 * AsyncTask that posts a username and password as a JSON body to the auth endpoint. On success it
 * stores the returned token in GotourApp before notifying the callback. requestLogin returns one
 * of three kinds of object: a JSONObject for a parsed reply, an ApiError for an I/O failure, or a
 * plain Exception for a bad URI or unparsable body. onPostExecute tells them apart with instanceof
 * and sends both error kinds to onError, as it also does for a reply without a token string.
 */
package com.obsavik.gotour.network;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.HttpResponse;

import android.os.AsyncTask;

import com.obsavik.gotour.GotourApp;
import com.obsavik.gotour.util2.ApiUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, Object> {

    private ApiCallback callback;

    private final String username;
    private final String password;


    public LoginTask(ApiCallback callback, String username, String password) {
        this.callback = callback;
        this.username = username;
        this.password = password;

    }


    /**
     * Builds the body as a JSON object with username and password keys. A JSONException from put
     * is only printed, and the object is returned as built so far.
     */
    private JSONObject buildCredentials() {
        JSONObject credentials = new JSONObject();
        try {
            credentials.put("username", username);
            credentials.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return credentials;
    }


    /**
     * Posts the credentials to the auth endpoint.
     *
     * @return the parsed JSON response, or an error object on failure
     */
    protected Object requestLogin(Void... params) {
        Object finalResult = null;

        StringBuilder builder = new StringBuilder();
        try {
            CloseableHttpClient httpclient = ApiUrls.createHttpClient();
            HttpPost httppost = new HttpPost();
            httppost.setURI(new URI("https://api.service.example/auth"));
            // The JSON text becomes the request entity, and the Content-type header below marks it
            // as JSON.
            StringEntity requestEntity = new StringEntity(buildCredentials().toString());
            httppost.setEntity(requestEntity);
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            // The status code is not checked, so every reply body is parsed. An error reply that
            // is valid JSON reaches onPostExecute as a JSONObject and is judged by its token key.
            HttpResponse response = httpclient.execute(httppost);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            if (builder != null) {
                // An empty or non-object body makes the JSONObject constructor throw
                // JSONException, which is handled below.
                finalResult = new JSONObject(builder.toString());
            }
        } catch (IOException e) {
            // I/O failures are wrapped as ApiError, whose message later reaches onError.
            finalResult = new ApiError("Input Output Exception");
        } catch (URISyntaxException e) {
            // These failures are returned as plain Exceptions, and onPostExecute forwards their
            // message, for example onError("Invalid URL").
            finalResult = new Exception("Invalid URL");
        } catch (JSONException e) {
            finalResult = new Exception("SOMETHING WENT WRONG");
        }

        return finalResult;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return requestLogin(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // ApiError does not extend Exception, so it needs its own branch ahead of the Exception
        // check.
        if (result instanceof ApiError) {
            ApiError error = (ApiError) result;
            callback.onError(error.getMessage());
        } else if (result instanceof Exception) {
            callback.onError(((Exception) result).getMessage());
        } else {
            // The token is stored before onSuccess, so the callback can already make bearer
            // requests. If the token key is missing, onError is called instead.
            JSONObject response = (JSONObject) result;
            try {
                GotourApp.setToken(response.getString("token"));
                callback.onSuccess(response);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("SOMETHING WENT WRONG");
            }
        }
    }
}
