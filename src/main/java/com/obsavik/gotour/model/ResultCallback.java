/*
 * Callback that receives an Advertisement together with an error message string.
 */
package com.obsavik.gotour.model;

public interface ResultCallback {
    void onResult(Advertisement advertisement, String errorMessage);
}
