/*
 * Shows a closing dialog for a tour with the builder's name and three actions: send feedback, show
 * the builder's other models, or close. onCreateDialog inflates the layout and looks up the views,
 * then setupViews reads the arguments and updateHeader fills in the builder name from the Tour2
 * model. With no model it shows a spinner and fetches one through loadModel, and onSuccess calls
 * updateHeader again with the result. Closing and showing all models also finish the host
 * activity, the second after setting RESULT_OK with a builder search request.
 */
package com.obsavik.gotour.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavik.gotour.R;
import com.obsavik.gotour.model.Tour2;
import com.obsavik.gotour.network.ApiCallback;
import com.obsavik.gotour.network.ApiClient;
import com.obsavik.gotour.parser.MainResponseParser;
import com.obsavik.gotour.util2.ApiUrls;
import com.obsavik.gotour.util2.UiUtils;

public class ThankYouDialogFragment extends DialogFragment implements View.OnClickListener, ApiCallback {

    private Tour2 model;
    private TextView builderNameText;
    private TextView moreFromText;
    private FrameLayout progressLayout;
    private String builderDirectory;
    private String modelDirectory;
    private LinearLayout sendFeedbackLayout;
    private LinearLayout showAllModelLayout;
    private LinearLayout closeLayout;
    private String builderName;

    public static ThankYouDialogFragment newInstance(String builderDirectory, String modelDirectory,
                                                     Tour2 model) {
        ThankYouDialogFragment dialogFragment = new ThankYouDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("builderDirectory", builderDirectory);
        bundle.putString("modelDirectory", modelDirectory);
        bundle.putSerializable("_model_main", model);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * The two parameters choose the URL while the parser is built from the fields; updateHeader
     * passes those same fields, so both agree.
     */
    private void loadModel(String builder, String model) {
        String api = ApiUrls.buildMainModelUrl(builder, model);
        ApiClient.sendRequest(getContext(), api, this, new MainResponseParser(builderDirectory,
                modelDirectory));
    }

    /**
     * The views must already be looked up, since this wires their listeners and updateHeader
     * writes to them; onCreateDialog therefore calls it last.
     */
    private void setupViews() {
        Bundle args = getArguments();
        model = (Tour2) args.getSerializable("_model_main");
        builderDirectory = args.getString("builderDirectory");
        modelDirectory = args.getString("modelDirectory");

        closeLayout.setOnClickListener(this);
        showAllModelLayout.setOnClickListener(this);
        sendFeedbackLayout.setOnClickListener(this);

        updateHeader();
    }

    private void updateHeader() {
        if (model != null) {
            // builderName is set only here, so it stays null until a model is known; the show-all
            // action reads it.
            builderName = model.getModelInfo().getBuilder();
            moreFromText.setText("more from " + builderName);
            builderNameText.setText(builderName);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            loadModel(builderDirectory, modelDirectory);
        }
    }

    private void finishHost() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onSuccess(Object response) {
        progressLayout.setVisibility(View.GONE);
        // A response that is not a Tour2 only hides the spinner and leaves the header empty.
        if (response instanceof Tour2) {
            model = (Tour2) response;
            updateHeader();
        }
    }

    @Override
    public void onError(String error) {
        progressLayout.setVisibility(View.GONE);
        UiUtils.showToast(getActivity(), error);
        // A failed load closes the dialog after the toast but does not finish the host.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(getActivity(), R.style.InfoDialogFragmentTheme);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because AlertDialog.Builder.setView attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.fragment_thank_you, null, false);
        sendFeedbackLayout =
                (LinearLayout) dialogView.findViewById(R.id.send_feedback_layout);
        showAllModelLayout =
                (LinearLayout) dialogView.findViewById(R.id.show_all_model_layout);
        progressLayout = (FrameLayout) dialogView.findViewById(R.id.progress_bar_layout);
        closeLayout = (LinearLayout) dialogView.findViewById(R.id.close_layout);
        builderNameText = (TextView) dialogView.findViewById(R.id.builder_name_tv);
        moreFromText = (TextView) dialogView.findViewById(R.id.more_from_home_tv);
        dialogBuilder.setView(dialogView);
        setupViews();

        return dialogBuilder.create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.send_feedback_layout:
                // Starts the feedback email and dismisses only the dialog; the host keeps running.
                UiUtils.sendFeedbackEmail(getActivity());
                dismiss();
                break;
            case R.id.show_all_model_layout:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The result names a builder search operation with the builder name as its
                // identifier, carried in the Intent extras back to the activity that started the
                // host for a result.
                bundle.putString("_result_operation", "_builder_search");
                bundle.putString("_identifier", builderName);
                intent.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, intent);
                finishHost();
                break;
            case R.id.close_layout:
                // dismiss closes the dialog and finishHost finishes the host, so tapping close
                // leaves both.
                dismiss();
                finishHost();
                break;
            default:
                break;
        }
    }
}
