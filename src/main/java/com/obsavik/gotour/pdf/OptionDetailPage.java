/*
 * Builds a brochure PDF page describing one scene option of the tour. showPage stores the page
 * info and option, and showDetail inflates the option layout. It binds the shared header with the
 * scene name as title and starts the header chain, which calls render. render fills the option's
 * names, description, image and captions. Once the QR view is laid out, it draws a QR code linking
 * to this option, built from the builder, model, tour and option ids, and then writes the page.
 */
package com.obsavik.gotour.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.customview.AutoResizeTextView;
import com.obsavik.gotour.model.SceneOption;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.util2.UiUtils;

import java.io.File;

/**
 * Class for showing details page in pdf.
 */

public class OptionDetailPage extends BasePdfPage {

    private ImageView qrImage;
    private ImageView detailImage;
    private TextView detailTitleText;
    private AutoResizeTextView detailText;

    private View detailView;
    private Context context;
    private ViewGroup container;

    private PdfDocument document;
    /**
     * Set by showPage; the delayed page write reads it.
     */
    PdfDocument.PageInfo pageInfo;
    private File file;

    private String modelName;
    private String builderId;
    private String modelId;
    private SceneOption detail;

    private TextView nameText;
    private TextView subNameText;

    public OptionDetailPage(ViewGroup container, PdfDocument document, File file, Tour2 data,
                            PageListener callback) {

        this.context = container.getContext();

        this.container = container;
        this.document = document;
        this.file = file;
        this.modelName = data.getModelInfo().getModelName();
        this.builderId = data.getModelInfo().getBuilderDirectory();
        this.modelId = data.getModelInfo().getModelDirectory();
        this.callback = callback;
    }

    private void fillDetail(SceneOption detail) {

        StringBuilder builder = new StringBuilder();

        builder.append(detail.getThumbCaptions().getLine1());

        if (detail.getThumbCaptions().getLine2() != null) {

            builder.append("\n" + detail.getThumbCaptions().getLine2());
        }

        if (detail.getThumbCaptions().getLine3() != null) {

            builder.append("\n" + detail.getThumbCaptions().getLine3());
        }

        detailTitleText.setText(builder.toString());
    }

    private void showDetail() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailView = inflater.inflate(R.layout.pdf_option_detail_layout, null, false);

        container.addView(detailView);
        // Added to the container and then bound, so rootView is set before the header chain and
        // the page write use it.
        bindViews(detailView);

        nameText = (TextView) detailView.findViewById(R.id.option_name_tv);
        subNameText = (TextView) detailView.findViewById(R.id.option_sub_name_tv);
        detailImage = (ImageView) detailView.findViewById(R.id.option_detail_img);
        detailText = (AutoResizeTextView) detailView.findViewById(R.id.option_detail_tv);
        detailTitleText = (TextView) detailView.findViewById(R.id.option_detail_title_1);
        qrImage = (ImageView) detailView.findViewById(R.id.option_detail_qr_img);

        final String logoUrl = String.format("https://www.sample.example/%s/images/logo.png", builderId);
        // showPage must have set detail first, since its scene name is read here.
        bindHeader(detail.getSceneName(), modelName, logoUrl, true);
    }

    private void loadDetail() {

        // The first image's thumbnail is shown, so the option needs at least one image.
        String url = detail.getImages().get(0).getThumb();
        nameText.setText(detail.getTileCaptions().getLine1());
        subNameText.setText(detail.getTileCaptions().getLine2());

        String description = detail.getDescription();

        if (!TextUtils.isEmpty(description)) {

            // The HTML is parsed and flattened to a plain string, so any markup styling is
            // dropped.
            detailText.setText(Html.fromHtml(description).toString());
        }

        UiUtils.setSquareHeight(detailImage);
        // Loaded without a callback, so the page write below does not wait for this image.
        UiUtils.loadImage(detailImage, url);
        fillDetail(detail);

        final String qrUrl = String.format("https://www.sample.example/%s/%s/onsite/scene/%s/option/%s", builderId,
                modelId, detail.getTourId(), detail.getId());

        // Posted so the QR view has been measured; the code is generated at its measured width and
        // height, and the page write follows it.
        qrImage.post(new Runnable() {
            @Override
            public void run() {

                Bitmap bitmap = UiUtils.createQrCode(qrUrl, qrImage.getMeasuredWidth(),
                        qrImage.getMeasuredHeight());

                qrImage.setImageBitmap(bitmap);

                writePageLater(container, document, pageInfo, file, modelName);
            }
        });
    }

    /**
     * Called by the header chain after the footer is scaled, so all views found in showDetail
     * exist by then.
     */
    @Override
    void render() {

        loadDetail();
    }

    public void showPage(PdfDocument.PageInfo pageInfo, SceneOption detail) {

        this.pageInfo = pageInfo;
        this.detail = detail;

        context = container.getContext();
        showDetail();
    }

}
