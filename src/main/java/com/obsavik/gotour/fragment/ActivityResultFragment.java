/*
 * Hosts a barcode scan with no visible content of its own: once its blank view exists it launches
 * the ZXing scanner bound to this fragment, and it hands the scan result straight to the host
 * activity through ActivityResultListener.
 */
package com.obsavik.gotour.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;

public class ActivityResultFragment extends Fragment{



    public static ActivityResultFragment newInstance() {
        ActivityResultFragment fragment = new ActivityResultFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_blank,parent,false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentActivity activity = getActivity();
        if (activity!=null) {
            // The host activity must implement ActivityResultListener, because the cast throws
            // otherwise, so any activity that adds this fragment has to provide onResult.
            ActivityResultListener listener = (ActivityResultListener) activity;
            if (listener != null) {
                listener.onResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding the integrator to this fragment makes the scan result arrive in this fragment's
        // onActivityResult rather than the activity's. Unlocking orientation lets the scanner
        // rotate with the device.
        com.google.zxing.integration.android.IntentIntegrator i = com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(this);
        i.setOrientationLocked(false);
        i.initiateScan();
    }

    public interface ActivityResultListener{
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
