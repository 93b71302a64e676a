/*
 * Static entry points that start a background network task only when NetworkChecker reports the
 * device online. Otherwise the callback's onError runs at once, on the caller's thread, with a
 * connection message. loginUser posts a username and password through LoginTask. sendRequest runs
 * a GET through ApiRequestTask and sends the APIKey header by default rather than a bearer token.
 */
package com.obsavik.gotour.network;

import android.content.Context;
import android.util.Base64;

import com.obsavik.gotour.base.ApiResponseHandler;
import com.obsavik.gotour.util.NetworkChecker;

import java.nio.charset.StandardCharsets;

public class ApiClient {

    public static void loginUser(Context context, ApiCallback callback) {
        if (NetworkChecker.getInstance(context).isOnline()) {
            // Both values are decoded from Base64 as UTF-8 before they are passed to LoginTask.
            byte[] username = Base64.decode("Z290b3VyLWFuZHJvaWQtcmV2aWV3cw==", Base64.DEFAULT);
            final String userName = new String(username, StandardCharsets.UTF_8);

            byte[] password = Base64.decode("Z21eLkvbqWd4vMBzOTF0OKunhBBz", Base64.DEFAULT);
            final String pass = new String(password, StandardCharsets.UTF_8);

            new LoginTask(callback, userName, pass).execute();
        } else {
            callback.onError("Please check your internet connection");
        }
    }

    public static void sendRequest(Context context,
                                   String url,
                                   ApiCallback callback,
                                   ApiResponseHandler apiResponseHandler) {
        // Defaults useBearerAuth to false, so the request carries the APIKey header instead of the
        // stored token.
        sendRequest(context, url, callback, apiResponseHandler, false);
    }

    public static void sendRequest(Context context,
                                   String url,
                                   ApiCallback callback,
                                   ApiResponseHandler apiResponseHandler,
                                   boolean useBearerAuth) {
        if (NetworkChecker.getInstance(context).isOnline()) {
            // With useBearerAuth, the header takes its token from GotourApp at request time.
            // LoginTask sets that token on a successful login, so the login must finish first for
            // the header to carry it.
            ApiRequestTask task = new ApiRequestTask(url, callback, apiResponseHandler, useBearerAuth);
            task.execute();
        } else {
            callback.onError("Please check your internet connection");
        }
    }
}
