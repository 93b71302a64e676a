/*
 * Loads a Typeface from a font file in the app's assets, reading the file again on each call.
 */
package com.obsavik.gotour.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    public static Typeface loadTypeface( Context context, String fontAssetName ){
        return Typeface.createFromAsset( context.getAssets(), fontAssetName );
    }


}
