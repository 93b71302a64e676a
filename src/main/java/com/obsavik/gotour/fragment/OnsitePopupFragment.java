/*
 * Shows a dialog asking whether to start a self-guided tour for the scanned content item and its
 * tour model, both passed in through the arguments bundle. onCreateDialog inflates the layout and
 * looks up the views, then fills in the question and the home image. After layout it gives the
 * image a 16:9 height and sizes the background to the overlay. The decline text only dismisses the
 * dialog, while the confirm button opens OnSiteActivity with the same two objects and then
 * dismisses.
 */
package com.obsavik.gotour.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.activity.OnSiteActivity;
import com.obsavik.gotour.model.ContentItem;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.UiUtils;

public class OnsitePopupFragment extends DialogFragment implements View.OnClickListener {

    private ContentItem qrCode;
    private Tour2 model;

    private TextView queryText;
    private TextView declineText;
    private ImageView backgroundImage;
    private ImageView homeImage;
    private FrameLayout overlay;
    private FrameLayout confirmButton;


    public OnsitePopupFragment() {
    }

    /**
     * Both objects go into the arguments bundle under the keys that loadArguments reads back, so
     * they survive the fragment being recreated. ContentItem and Tour2 must therefore be
     * Serializable.
     */
    public static OnsitePopupFragment newInstance(ContentItem qrCode, Tour2 model) {
        OnsitePopupFragment popupFragment = new OnsitePopupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("qrCodeData", qrCode);
        bundle.putSerializable("_modelmain", model);
        popupFragment.setArguments(bundle);
        return popupFragment;
    }

    /**
     * This needs the views already looked up, since it writes to queryText and homeImage. The
     * image URL is built from the content item's title and subtitle.
     */
    private void loadArguments(){
        Bundle bundle = getArguments();
        qrCode = (ContentItem) bundle.getSerializable("qrCodeData");
        model = (Tour2) bundle.getSerializable("_modelmain");

        showQuery();
        String uri = ApiUrls.buildModelImageUrl(qrCode.getTitle(),qrCode.getSubtitle());
        UiUtils.loadImage(homeImage,uri);
    }

    private void showQuery(){
        String query = "Would you like to take a \nself-guided tour of \n" +
                model.getModelInfo().getModelName() + "?";
        queryText.setText(query);
    }

    /**
     * Copies the overlay's measured size onto the background image, so it only gives a real size
     * once the overlay has been laid out. Before that, both dimensions read zero.
     */
    private void sizeBackground(){
        backgroundImage.getLayoutParams().height = overlay.getHeight();
        backgroundImage.getLayoutParams().width = overlay.getWidth();
        backgroundImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background2));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_onsite_popup,null,false);

        overlay = (FrameLayout)view.findViewById(R.id.transparent_layout);

        backgroundImage = (ImageView) view.findViewById(R.id.back_ground_iv);
        homeImage = (ImageView) view.findViewById(R.id.onsite_home_img);
        queryText = (TextView) view.findViewById(R.id.onsite_query_tv);
        declineText = (TextView) view.findViewById(R.id.no_thank_you_tv);
        confirmButton = (FrameLayout) view.findViewById(R.id.onsite_btn);
        declineText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        builder.setView(view);

        loadArguments();

        //size the background on initial load
        view.post(new Runnable() {
            @Override
            public void run() {
                UiUtils.setAspectHeight16by9(homeImage);

                //now size the background
                homeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the background is
                        // sized once, after the home image's new height has been laid out.
                        homeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        sizeBackground();
                    }
                });

            }
        });

        return builder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no_thank_you_tv:
                dismiss();
                break;
            case R.id.onsite_btn:
                Intent intent = OnSiteActivity.createIntent(getActivity(),qrCode,model);
                // The tour screen is started from this fragment with request code 100, and only
                // then is the dialog dismissed.
                startActivityForResult(intent, 100);
                dismiss();
                break;
        }
    }
}
