// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor, because Google Maps is not served
// here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker's icon image.
 */
public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Unlike the real BitmapDescriptor, which has no public getBitmap, this one hands its image
     * back.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
