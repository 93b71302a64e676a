/*
 * Plain wrapper for an error message; LoginTask returns it when an I/O failure occurs.
 */
package com.obsavik.gotour.network;

public class ApiError {
    String message;

    public ApiError(String message) {

        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
