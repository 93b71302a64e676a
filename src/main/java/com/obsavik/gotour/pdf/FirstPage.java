/*
 * Draws the cover page of the brochure PDF by itself, without the shared base page. showFirstPage
 * inflates the cover layout into the container and, once it is laid out, starts the builder logo
 * load and scales the footer image to its measured width. The class is the image callback for two
 * loads in turn. The logo's arrival starts the model image load. The model image's arrival sets
 * the main title and, half a second later, draws the page. drawPage captures the layout onto a new
 * PDF page, rewrites the output file and reports the page number with no data object.
 */
package com.obsavik.gotour.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.ImageLoadCallback;
import com.obsavik.gotour.util2.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for showing first page in pdf.
 */

public class FirstPage implements ImageLoadCallback {

    public static final String TAG = FirstPage.class.getSimpleName();

    private Tour2 info;

    private Context context;
    private View rootView;
    private ViewGroup container;

    private ImageView modelImage;
    private ImageView builderLogo;
    private TextView titleText;

    private File file;
    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;

    private PageListener callback;

    public FirstPage(Context context, ViewGroup container, PdfDocument document,
                     File file, Tour2 info, PageListener callback) {

        this.context = context;
        this.info = info;
        this.callback = callback;

        container.setVisibility(View.VISIBLE);

        this.container = container;
        this.document = document;
        this.file = file;
    }

    @Override
    public void onImageReady(ImageView imageView) {

        DebugLog.logMessage(BrochureCreator.TAG, TAG + " Image Download ");

        // The two loads are told apart by view id: the logo's completion starts the model image,
        // and any other view, here the model image, takes the else branch that finishes the page.
        if (imageView.getId() == R.id.pdf_builder_logo_img) {

            // The model image URL is built from the builder and model directories.
            String modelUrl = ApiUrls.buildModelImageUrl(

                    info.getModelInfo().getBuilderDirectory(),
                    info.getModelInfo().getModelDirectory()
            );

            UiUtils.loadImageWithCallback(modelImage, modelUrl, FirstPage.this);

        } else {

            titleText.setText(info.getMainTitle());

            // The title is set first, then drawing waits 500 ms so the text is laid out before the
            // capture.
            titleText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    DebugLog.logMessage(BrochureCreator.TAG, TAG + " Draws OnSuccess ");
                    drawPage();
                }
            }, 500);
        }
    }

    private void drawPage() {

        DebugLog.logMessage(BrochureCreator.TAG, " Draws " + TAG);

        // Same steps as the base page write: one page open at a time, with the capture scaled to
        // the page size and drawn at the origin.
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        paint.setColor(Color.RED);

        Bitmap bitmap = UiUtils.captureView(rootView);
        Bitmap scaledBitmap = UiUtils.scaleBitmapToFit(bitmap, pageInfo.getPageWidth(),
                pageInfo.getPageHeight());

        canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        document.finishPage(page);

        // Opening the file truncates it, so it holds the whole document written so far.
        try (FileOutputStream out = new FileOutputStream(file)) {

            document.writeTo(out);

        } catch (IOException e) {

            e.printStackTrace();
        }

        if (callback != null) {

            DebugLog.logMessage(BrochureCreator.TAG, " Drawn " + TAG);

            container.removeAllViews();
            // The cover passes null where the other pages pass a model name or detail.
            callback.onPageDone(null, pageInfo.getPageNumber());
        }
    }


    public void showFirstPage(PdfDocument.PageInfo pageInfo) {

        DebugLog.logMessage(BrochureCreator.TAG, TAG + " create PageInfo " + pageInfo.toString());

        // Stored for drawPage, which runs later from an image callback.
        this.pageInfo = pageInfo;

        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pdf_first_page_layout, null, false);

        builderLogo = (ImageView) rootView.findViewById(R.id.pdf_builder_logo_img);
        modelImage = (ImageView) rootView.findViewById(R.id.pdf_model_img);
        titleText = (TextView) rootView.findViewById(R.id.pdf_model_title_tv);

        final ImageView footer = (ImageView) rootView.findViewById(R.id.pdf_footer_img);

        container.addView(rootView);

        DebugLog.logMessage(BrochureCreator.TAG, TAG + " View added. ");

        // Posted so the views are laid out first; a measured width read before layout would be
        // zero.
        rootView.post(new Runnable() {
            @Override
            public void run() {

                DebugLog.logMessage(BrochureCreator.TAG, TAG + " Home Page Post.");

                String logoUrl = String.format("https://www.sample.example/%s/images/logo.png", info.getModelInfo().getBuilderDirectory());

                // Starts the callback chain: logo, then model image, then drawPage.
                UiUtils.loadImageWithCallback(builderLogo, logoUrl, FirstPage.this);

                // The footer drawable is decoded and scaled to the footer view's measured width.
                Bitmap bmp = BitmapFactory.decodeResource(rootView.getContext()
                        .getResources(), R.drawable.pdf_footer_first_page);

                //  We will resize the image in relation to page width.
                bmp = UiUtils.scaleBitmap(bmp, footer.getMeasuredWidth());
                footer.setImageBitmap(bmp);
            }
        });
    }
}
