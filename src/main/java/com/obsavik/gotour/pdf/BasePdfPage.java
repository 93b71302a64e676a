/*
 * Shared machinery for brochure pages that turn an on-screen layout into one PDF page. A subclass
 * inflates its layout, calls bindViews, then bindHeader, which sets the title and model name,
 * loads the builder logo, optionally scales the footer, and then calls render, where the subclass
 * fills its content. When content is ready the subclass calls writePageLater, which after a delay
 * captures rootView as a bitmap, draws it scaled onto a new page, rewrites the output file, clears
 * the container and notifies the listener.
 */
package com.obsavik.gotour.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.util2.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for binding common page data
 */

public class BasePdfPage extends PdfPageTask {

    private static final String TAG = BasePdfPage.class.getSimpleName();

    protected ImageView footerImage;

    protected TextView titleText;

    protected ImageView builderLogo;

    protected TextView modelNameText;

    protected View rootView;

    /**
     * When this is null the page is still written, but the container is not cleared and no one is
     * told.
     */
    protected PageListener callback;

    @Override
    void render() {

        // Must be implemented by sub classes to do work after page binding.
    }

    protected void bindViews(View view) {

        // rootView is the view writePage captures and writePageLater posts on, so bindViews must
        // run before either.
        rootView = view;

        modelNameText = (TextView) view.findViewById(R.id.pdf_model_name_tv);
        titleText = (TextView) view.findViewById(R.id.pdf_page_title_tv);
        builderLogo = (ImageView) view.findViewById(R.id.pdf_builder_logo_img);
        footerImage = (ImageView) view.findViewById(R.id.pdf_footer_img);
    }

    protected void writePage(PdfDocument document, PdfDocument.PageInfo pageInfo, File file) {

        // PdfDocument allows only one open page at a time, so each page must be finished before
        // another is started.
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        paint.setColor(Color.RED);

        Bitmap bitmap = UiUtils.captureView(rootView);
        // The capture is scaled to the page's width and height and drawn at the top-left corner.
        Bitmap scaledBitmap = UiUtils.scaleBitmapToFit(bitmap, pageInfo.getPageWidth(),
                pageInfo.getPageHeight());

        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        document.finishPage(page);

        // Opening the file truncates it, so it is overwritten with the whole document as it
        // stands, every finished page included.
        try (FileOutputStream out = new FileOutputStream(file)) {

            document.writeTo(out);

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    protected void writePageLater(final ViewGroup container, final PdfDocument document,
                                  final PdfDocument.PageInfo pageInfo, final File file,
                                  final String modelName) {

        // The one-second delay lets work already posted to the view run before the capture.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {

                writePage(document, pageInfo, file);

                if (callback != null) {

                    // Views are removed before the listener is called, so the container is empty
                    // when it hears of the page.
                    container.removeAllViews();
                    callback.onPageDone(modelName, pageInfo.getPageNumber());
                }
            }
        }, 1000);
    }

    protected void bindHeader(String title, String modelName, final String logoUrl, final boolean showFooter) {

        titleText.setText(title);
        modelNameText.setText(modelName);

        // Posted so the logo load starts after the view has been attached and laid out.
        builderLogo.post(new Runnable() {
            @Override
            public void run() {

                UiUtils.loadImageWithCallback(builderLogo, logoUrl, new ImageLoadCallback() {
                    @Override
                    public void onImageReady(ImageView imageView) {

                        // showFooter decides whether render waits for the footer scaling or runs
                        // right after the logo.
                        if (showFooter) {

                            loadFooter(rootView);

                        } else {

                            render();
                        }
                    }
                });
            }
        });
    }

    private void loadFooter(final View pageView) {

        DebugLog.logMessage(TAG, "Started " + pageView.getWidth());

        // We will scale the footer as per page size.
        footerImage.post(new Runnable() {
            @Override
            public void run() {

                // This runs after layout, so getMeasuredWidth below returns the footer's real
                // width for scaling the bitmap.
                Bitmap bmp = BitmapFactory.decodeResource(pageView.getContext()
                        .getResources(), R.drawable.pdf_footer);

                // We will resize the image in relation to page width.
                bmp = UiUtils.scaleBitmap(bmp, footerImage.getMeasuredWidth());
                footerImage.setImageBitmap(bmp);

                // render is called only after the footer bitmap is set, so the captured page
                // includes it.
                render();
            }
        });
    }
}
