/*
 * Runs the splash screen, which loads the community list while measuring download bandwidth. On
 * success it saves the measured speed, opens HomeActivity and finishes itself, so back from the
 * home screen does not return here. On failure it stops sampling and shows a snackbar whose retry
 * action shows the progress bar again and repeats the fetch.
 */
package com.obsavik.gotour.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentStackActivity;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.BuilderParser;
import com.obsavik.gotour.util2.DebugLog;
import com.obsavik.gotour.util2.PreferenceStore;
import com.obsavik.gotour.util2.UiUtils;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

public class LauncherActivity extends FragmentStackActivity implements ApiCallback {

    FrameLayout splashLayout;
    ProgressBar progressBar;

    /**
     * Called again by the retry action; each call starts a new bandwidth measurement that
     * onSuccess or onError stops.
     */
    private void fetchCommunities() {
        DeviceBandwidthSampler.getInstance().startSampling();
        DebugLog.logObject("FETCH COMMUNITIES");
        ApiClient.sendRequest(this, "https://api.walkthrough.example/v1.0/main/builders/communities/models", this,
                new BuilderParser());
    }

    @Override
    public void onSuccess(Object response) {
        // The speed is read before sampling stops, then truncated to whole kbit/s and saved under
        // "avg_band_width".
        progressBar.setVisibility(View.INVISIBLE);
        int bandwidth = (int) ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
        PreferenceStore.getInstance(this).putInt("avg_band_width", bandwidth);
        DeviceBandwidthSampler.getInstance().stopSampling();
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing the splash screen removes it from the back stack.
        finish();
    }

    @Override
    public void onError(String message) {
        DeviceBandwidthSampler.getInstance().stopSampling();
        // The retry snackbar needs the splash layout as its anchor, so no retry is offered when
        // that layout is missing.
        if (splashLayout != null) {
            progressBar.setVisibility(View.GONE);
            UiUtils.showRetrySnackbar(splashLayout, message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    fetchCommunities();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        splashLayout = (FrameLayout) findViewById(R.id.splash_content_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        fetchCommunities();
    }
}
