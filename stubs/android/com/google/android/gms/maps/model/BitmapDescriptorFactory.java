// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory, because Google Maps is not
// served here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    /**
     * This works before any map exists here, while the real factory throws until Maps is
     * initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
