/*
 * Shows an info dialog with the app version, the stored average bandwidth, a feedback-email link,
 * a help-overlay link and a close button. onCreateDialog inflates the layout, binds the views,
 * wires the click listeners and fills the texts. It also posts fitBackground so that runs after
 * layout. The email click records an analytics event only when both directory arguments are
 * present, then opens the feedback email. The help click passes a resource URI of the overlay
 * image to the host activity and dismisses the dialog.
 */
package com.obsavik.gotour.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.util.AnalyticsTracker;
import com.obsavik.gotour.util2.PdfUtils;
import com.obsavik.gotour.util2.PreferenceStore;
import com.obsavik.gotour.util2.UiUtils;

import java.text.DecimalFormat;

public class InfoDialogFragment extends DialogFragment {


  private TextView versionView, emailView, hintView, bandwidthView;
  private ImageView closeButton, backgroundView;
  private FrameLayout transparentLayout;


  /**
   * The email click listener reads these two keys back.
   */
  public static InfoDialogFragment newInstance(String builderDir, String modelDir) {
    InfoDialogFragment fragment = new InfoDialogFragment();
    Bundle args = new Bundle();
    args.putString("builderDirectory", builderDir);
    args.putString("modelDirectory", modelDir);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The host activity must implement OptionDetailFragment.OnOptionImageListener, or this cast
   * throws. Tablet and phone get different overlay images.
   */
  private void showHelpOverlay() {
    OptionDetailFragment.OnOptionImageListener activity =
        (OptionDetailFragment.OnOptionImageListener) getActivity();
    int imageId;
    if (getResources().getBoolean(R.bool.isTab)) {
      imageId = R.drawable.help_overlay_tablet;
    } else {
      imageId = R.drawable.help_overlay_phone;
    }
    String imageUrl = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
        getResources().getResourcePackageName(imageId)
        + '/' + getResources().getResourceTypeName(imageId) + '/'
        + getResources().getResourceEntryName(imageId);
    activity.onImageClicked(imageUrl);
    // Dismisses after handing off the URL, so the overlay is not shown beneath this dialog.
    dismiss();
  }

  private void showVersion() {
    // Combines a fixed version string with the padded build value from PdfUtils.
    String text = "Version 1.1.0 (build " + PdfUtils.getPaddedVersion() + ")";
    versionView.setText(text);
  }

  private void showBandwidth(){
    // A stored value of -1 is shown as 0; any other value is shown as stored, in kbps.
    int bandwidth = PreferenceStore.getInstance(getActivity()).getInt("avg_band_width");
    if(bandwidth == -1){
      bandwidth = 0;
    }
    bandwidthView.setText("Bandwidth " + bandwidth + " kbps");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_info, null, false);
    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),
        R.style.InfoDialogFragmentTheme);
    dialog.setView(view);

    versionView = (TextView) view.findViewById(R.id.version_tv);
    emailView = (TextView) view.findViewById(R.id.email_tv);
    hintView = (TextView) view.findViewById(R.id.info_hint_popup);
    bandwidthView = (TextView) view.findViewById(R.id.bandwidth_tv);
    closeButton = (ImageView) view.findViewById(R.id.info_fragment_close);
    transparentLayout = (FrameLayout) view.findViewById(R.id.transparent_layout);
    backgroundView = (ImageView) view.findViewById(R.id.back_ground_iv);
    // DecimalFormat "##.##" formats 0.0 as "0", which gives "Bandwidth 0 kbps". showBandwidth
    // replaces this text a few lines later.
    bandwidthView.setText("Bandwidth " + new DecimalFormat("##.##").format(0.0d) + " kbps");

    emailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Bundle args = InfoDialogFragment.this.getArguments();
        String builderDirectory = args.getString("builderDirectory");
        String modelDirectory = args.getString("modelDirectory");
        // The category is "builder/model". The email is sent whether or not analytics was
        // recorded.
        if(builderDirectory != null && modelDirectory != null){
          String categoryName = builderDirectory+"/"+modelDirectory;
          AnalyticsTracker.getInstance(getContext()).trackFeedbackEmail(categoryName);
        }
        UiUtils.sendFeedbackEmail(getActivity());
      }
    });

    hintView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showHelpOverlay();
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InfoDialogFragment.this.dismiss();
      }
    });

    showVersion();
    showBandwidth();

    // Posting defers fitBackground until after the view is laid out. Before that,
    // transparentLayout reports a width and height of 0.
    view.post(new Runnable() {
      @Override
      public void run() {
        fitBackground();
      }
    });

    return dialog.create();
  }

  /**
   * Gives the background image the measured size of the transparent layout, then sets its
   * drawable.
   */
  private void fitBackground() {
    backgroundView.getLayoutParams().height = transparentLayout.getHeight();
    backgroundView.getLayoutParams().width = transparentLayout.getWidth();
    backgroundView
        .setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background2));
  }



}
