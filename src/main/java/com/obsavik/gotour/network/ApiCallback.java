/*
 * Result sink for network calls: onSuccess gets a result, onError gets a message.
 */
package com.obsavik.gotour.network;

public interface ApiCallback {
    void onSuccess(Object result);

    void onError(String message);
}
