/*
 * Shows a static promise page whose close icon pops the host's fragment back stack.
 */
package com.obsavik.gotour.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.base.FragmentStackActivity;

public class PromiseFragment extends Fragment{


    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public PromiseFragment() {
        //do not delete this
    }

    /**
     * It takes no arguments, so the page content comes entirely from the layout.
     */
    public static PromiseFragment newInstance() {
        PromiseFragment promiseFragment = new PromiseFragment();
        return promiseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promise,parent,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        view.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity must be a FragmentStackActivity, because the cast throws under
                // any other activity.
                FragmentStackActivity activity = (FragmentStackActivity) getActivity();
                if (activity!=null){
                    activity.popBackStack();
                }
            }
        });
    }


}
