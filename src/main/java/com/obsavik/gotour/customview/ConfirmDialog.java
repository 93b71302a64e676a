/*
 * Shows an alert dialog with a title, a message, a positive button and an optional negative
 * button, and reports clicks to a ConfirmListener. newInstance stores the title, message and
 * negative label in the fragment arguments. setListener and setPositiveText are chained on the
 * instance before it is shown, and onCreateDialog reads all of these values. Button listeners are
 * attached in onShow, once the buttons exist.
 */
package com.obsavik.gotour.customview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

public class ConfirmDialog extends android.support.v4.app.DialogFragment {

    private ConfirmListener listener;
    /**
     * Default label, replaced only by a non-empty value passed to setPositiveText.
     */
    private String positiveText = "Ok";

    public static ConfirmDialog newInstance(String title, String message, String negativeValue) {
        ConfirmDialog dialog = new ConfirmDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("negative_value", negativeValue);
        dialog.setArguments(args);

        return dialog;
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;

        return this;
    }

    public ConfirmDialog setPositiveText(String positiveText) {
        if (!TextUtils.isEmpty(positiveText)) {
            this.positiveText = positiveText;
        }

        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("title"));
        builder.setMessage(getArguments().getString("message"));
        // A null handler here; the real click handling is attached in onShow.
        builder.setPositiveButton(positiveText, null);

        final String negativeValue = getArguments().getString("negative_value");
        builder.setNegativeButton(negativeValue, null);

        final AlertDialog dialog = builder.create();
        // The buttons can only be fetched after the dialog is shown. Replacing the positive
        // button's click listener bypasses the dialog's own auto-dismiss, so confirming leaves the
        // dialog open unless the listener closes it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button confirmButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });

                Button cancelButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                // An empty or null negative label hides the button entirely.
                if (TextUtils.isEmpty(negativeValue)) {
                    cancelButton.setVisibility(View.GONE);
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCancel();
                        }

                        // Cancel always dismisses the dialog, whether or not a listener is set.
                        ConfirmDialog.this.dismiss();
                    }
                });
            }
        });

        return dialog;
    }
}
