/*
 * Reports a finished PDF page with its result object and page number.
 */
package com.obsavik.gotour.pdf;

public interface PageListener {
     void onPageDone(Object ob, int pageNo);
}
