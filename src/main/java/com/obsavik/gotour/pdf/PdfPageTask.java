/*
 * Base type whose subclasses draw one PDF page through render.
 */
package com.obsavik.gotour.pdf;

public abstract class PdfPageTask {

    abstract void render();

}
