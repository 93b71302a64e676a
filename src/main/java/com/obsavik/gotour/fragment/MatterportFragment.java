/*
 * Shows a web-hosted 3D tour in a WebView, with an options strip that can be expanded.
 * onViewCreated binds the views, records two analytics events under a "builder/model" category and
 * configures the WebView. It then loads the tour URL and opens links containing a VR-show path
 * through an ACTION_VIEW intent instead of in the WebView. Two views close the tour by calling the
 * host's OnCloseListener, and the show and hide icons swap the options layout's visibility.
 */
package com.obsavik.gotour.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.util.AnalyticsTracker;

public class MatterportFragment extends Fragment {

  private ImageView optionsItemView, showOptionView, hideOptionView;
  private LinearLayout option360Layout;

  private TextView tapToExploreView;


  /**
   * onViewCreated reads these three keys back.
   */
  public static MatterportFragment newInstance(String builderDir, String modelDir,
      String matterportUrl) {
    MatterportFragment fragment = new MatterportFragment();
    Bundle args = new Bundle();
    args.putString("matterportUrl", matterportUrl);
    args.putString("builderDirectory", builderDir);
    args.putString("modelDirectory", modelDir);
    fragment.setArguments(args);
    return fragment;
  }




  /**
   * Does nothing when the fragment is detached or the host does not implement OnCloseListener.
   */
  private void notifyClosed() {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof OnCloseListener) {
      ((OnCloseListener) getActivity()).onClose();
    }
  }

  /**
   * Together with expandOptions, keeps exactly one of the show and hide icons visible, with the
   * options layout visible only alongside the hide icon.
   */
  private void collapseOptions() {
    showOptionView.setVisibility(View.VISIBLE);
    hideOptionView.setVisibility(View.GONE);
    option360Layout.setVisibility(View.GONE);
  }

  private void expandOptions() {
    showOptionView.setVisibility(View.GONE);
    hideOptionView.setVisibility(View.VISIBLE);
    option360Layout.setVisibility(View.VISIBLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_matterport, container, false);


    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    option360Layout = (LinearLayout) view.findViewById(R.id.option_360_layout);
    showOptionView = (ImageView) view.findViewById(R.id.show_option_img);
    hideOptionView = (ImageView) view.findViewById(R.id.hide_option_img);
    optionsItemView = (ImageView) view.findViewById(R.id.options_item_img);
    tapToExploreView = (TextView) view.findViewById(R.id.tap_to_explore_tv);

    Bundle bundle = getArguments();
    String matterportUrl = bundle.getString("matterportUrl");
    String builderDirectory =bundle.getString("builderDirectory");
    String modelDirectory =bundle.getString("modelDirectory");
    // A missing directory argument becomes the text "null" in the category.
    String categoryName = builderDirectory+ "/" + modelDirectory;
    AnalyticsTracker.getInstance(getContext()).trackVideo3D(categoryName);
    AnalyticsTracker.getInstance(getContext()).trackCrosslink(categoryName,matterportUrl);

    WebView webView = (WebView) view.findViewById(R.id.matterport_webview);
    // JavaScript is enabled. Pages loaded from file URLs are denied access to other origins and to
    // other file URLs.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.loadUrl(matterportUrl);
    webView.setWebViewClient(new WebViewClient() {


      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        if (url.contains("matterport.com/vr/show")) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          result = true;
        }
        return result;
      }
    });

    optionsItemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notifyClosed();
      }
    });

    tapToExploreView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        notifyClosed();
      }
    });

    hideOptionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        collapseOptions();
      }
    });

    showOptionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        expandOptions();
      }
    });
  }



  /**
   * Implemented by the host activity to react when the tour is closed.
   */
  public interface OnCloseListener {

    void onClose();
  }

}
