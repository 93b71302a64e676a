/*
 * Callback that receives the ImageView once an image load finishes, whether it succeeded or not.
 */
package com.obsavik.gotour.util2;

import android.widget.ImageView;

public interface ImageLoadCallback {
    void onImageReady(ImageView imageView);
}
