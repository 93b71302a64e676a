/*
 * Gathers view and image helpers. They cover density conversions, sizing views to 16:9 and other
 * aspect ratios, bitmap scaling, QR code and view-capture bitmaps, Glide image loading, and
 * launching email and PDF intents. Helpers that read a view's measured width need it laid out
 * first, which setSquareHeight handles by deferring its read with post. openPdf asks
 * PdfUtils.hasPdfViewer before launching and shows a snackbar when no viewer exists.
 */
package com.obsavik.gotour.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.obsavik.gotour.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class UiUtils {

    /**
     * Utility function used to convert a value contained in pixels to a value contained in density pixels or DP.
     */
    public static float pxToDp(float px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        // DENSITY_DEFAULT is 160 dpi, so on a 480 dpi screen the scale is 3 and 300 px becomes 100
        // dp.
        float scale = dpi / (float) DisplayMetrics.DENSITY_DEFAULT;

        return px / scale;
    }

    private static int getDisplayVideoHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Dividing first truncates: a 1080 px wide display gives 1080 / 16 = 67, then 67 * 9 = 603
        // rather than 607.5.
        int height = (width / 16) * 9;

        return height;
    }

    /**
     * Given a source image width and height, scale the image to fit the max bounding dimensions.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        // The result fits a maxSize square. A 400x200 bitmap with maxSize 100 has ratio 2 and
        // becomes 100x50, while a square bitmap takes the else branch and stays maxSize on both
        // sides.
        float aspectRatio = bitmap.getWidth() / (float)bitmap.getHeight();
        int newWidth = maxSize;
        int newHeight = maxSize;

        if (aspectRatio > 1f) {
            // Landscape
            newHeight = (int)(maxSize / aspectRatio);
        } else {
            // Portrait
            newWidth = (int)(maxSize * aspectRatio);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        return scaledBitmap;
    }

    /**
     * Given a source image width and height, scale the image to fit the max bounding dimensions.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {
        // The ratio comes from the bitmap, so the source aspect is kept; a 400x300 bitmap in a
        // 200x200 box becomes 200x150.
        float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
        int newWidth = width;
        int newHeight = height;

        // Compares the source ratio with the box ratio. A 300x600 bitmap in a 200x200 box has
        // ratio 0.5, below 1, so the height stays 200 and the width becomes 100.
        if (aspectRatio > width / (float) height) {
            // Landscape
            newHeight = (int) (width / aspectRatio);
        } else {
            // Portrait
            newWidth = (int) (height * aspectRatio);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        return scaledBitmap;
    }

    /**
     * Create a bitmap containing a scanable QR code for the given content, width and size.
     */
    public static Bitmap createQrCode(String contents, int width, int height) {
        BitMatrix result;

        try {
            Map<EncodeHintType, Object> hintMap = new EnumMap<>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // MARGIN sets the quiet zone around the code, counted in modules; the writer scales
            // the code to fill the requested size.
            hintMap.put(EncodeHintType.MARGIN, 2);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Encoding failure, e.g. contents too long for a QR code, returns null: no image.
            result = multiFormatWriter.encode(contents, BarcodeFormat.QR_CODE, width, height, hintMap);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        // Pixels are stored row by row, so the entry for (x, y) sits at y * width + x, the layout
        // setPixels expects with stride width.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    /**
     * Define a wrapper for html content with the needed additions needed to embed into a webview.
     */
    public static String wrapHtmlContent(String contentHtml) {
        // The relative href resolves against the WebView's base URL, so gotour.css must be
        // reachable there.
        String wrapped = "<link rel=\"stylesheet\" type=\"text/css\" href=\"gotour.css\" />";
        String content = contentHtml;

        // CDATA markers are removed wherever they appear, not only at the ends, before the content
        // is trimmed and appended.
        content = content.replace("<![CDATA[", "");
        content = content.replace("]]>", "");
        wrapped += content.trim();

        return wrapped;
    }

    /**
     * Set the player height to be directly proportional to the width (16 x 9) based on the width of the display.
     */
    public static void setPlayerHeight(Activity activity, PlayerView playerView) {
        // instanceof is false only when playerView is null, so this acts as a null check.
        if (playerView instanceof PlayerView) {
            playerView.getLayoutParams().height = getDisplayVideoHeight(activity);
        }
    }

    public static void sendFeedbackEmail(Context context) {
        if (context != null) {
            // The address comes from the contact_email string resource; a null context sends
            // nothing.
            sendEmail(context, context.getString(R.string.contact_email), "GoTour Android App Feedback");
        }
    }

    public static void openPdf(Context context, View view, String fileToLaunch) {
        DebugLog.logObject("File To Launch " + fileToLaunch);

        if (PdfUtils.hasPdfViewer(context)) {
            File file = new File(fileToLaunch);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority string must match a FileProvider declared in the app manifest, and the
            // file must lie under one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri fileUri = FileProvider.getUriForFile(context, "com.obsavik.gotour.provider", file);
            intent.setDataAndType(fileUri, "application/pdf");
            // The read grant lets the chosen viewer open the content URI without holding storage
            // permission itself.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            showSnackbar(view, "Please install any PDF viewer to open this file.");
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void sendEmail(Context context, String address, String subject) {
        if (context != null) {
            // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto",address, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            Context context = view.getContext();
            InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSnackbar(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void showRetrySnackbar(View view, String message, View.OnClickListener onClickListener) {
        if (view != null) {
            showSnackbarWithAction(view, message, "RETRY", onClickListener);
        }
    }

    public static void showSnackbarWithAction(View view, String message, String actionTitle,
                                              View.OnClickListener onClickListener) {
        // LENGTH_INDEFINITE keeps the snackbar on screen until its action is tapped, or it is
        // dismissed or replaced.
        Snackbar snackbar =  Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionTitle, onClickListener);
        snackbar.show();
    }

    /**
     * Set the ImageView height so it fits the 16:9 aspect ratio.
     */
    public static void setAspectHeight16by9(ImageView imageView) {
        if (imageView != null) {
            // Uses the measured width, which is 0 before the first measure pass. Integer division
            // truncates, so a 330 px width gives 20 * 9 = 180.
            int height = (imageView.getMeasuredWidth() / 16) * 9;
            imageView.getLayoutParams().height = height;
        }
    }

    public static void loadImage(ImageView imageView, String imageUrl) {
        if (imageView != null) {
            // DiskCacheStrategy.SOURCE keeps the original downloaded data in Glide's disk cache
            // rather than resized copies.
            Glide.with(imageView.getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }

    public static void loadImageWithCallback(final ImageView imageView, String imageUrl, final ImageLoadCallback callback) {
        if (imageView != null) {
            // Loading as a bitmap into a SimpleTarget lets the code set the image itself and then
            // notify the callback.
            Glide.with(imageView.getContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    imageView.setImageBitmap(resource);
                    callback.onImageReady(imageView);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // On failure the view is hidden and the callback still fires, so callers get
                    // one notification per load whether or not it succeeded.
                    imageView.setVisibility(View.GONE);
                    callback.onImageReady(imageView);
                    super.onLoadFailed(e, errorDrawable);
                }
            });
        }
    }

    /**
     * Convert a DP value to PX.
     */
    public static float dpToPx(float dp, Context context) {
        // The inverse of pxToDp: at 480 dpi, 10 dp becomes 10 * 3 = 30 px.
        float px = dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Given a view, calculate the height based on the aspect ratio of 16:9.
     */
    public static int getViewVideoHeight(View view) {
        if (view == null) {
            // -1 marks a null view; an unmeasured view gives 0 instead.
            return -1;
        }

        int height = (view.getMeasuredWidth() / 16) * 9;

        return height;
    }

    /**
     * Set the ImageView height to 11/16 of its width.
     */
    public static void setAspectHeight11by16(ImageView imageView) {
        if (imageView != null) {
            // For a 320 px measured width the height is 20 * 11 = 220.
            int height = (imageView.getMeasuredWidth() / 16) * 11;
            imageView.getLayoutParams().height = height;
        }
    }

    /**
     * Generate a bitmap image of the src View.
     */
    public static Bitmap captureView(View view) {
        // Uses the laid-out size; a view with zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmapView = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapView);
        Drawable drawable = view.getBackground();

        // Filling with white when there is no background keeps the view's transparent areas from
        // coming out transparent in the bitmap.
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }

        view.draw(canvas);

        return bitmapView;
    }


    public static void setSquareHeight(final ImageView imageView) {
        if (imageView != null) {
            // post runs the code after pending layout, so getWidth returns the laid-out width
            // instead of 0.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.getLayoutParams().height = imageView.getWidth();
                }
            });
        }
    }
}
