/*
 * Shows a small drop-down popup under an anchor view with two choices: a wish-list summary and a
 * model brochure. Tapping either one dismisses the popup and tells OnBrochureOptionListener
 * whether the model brochure was picked.
 */
package com.obsavik.gotour.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavik.gotour.R;

public class PdfOptionPopup implements View.OnClickListener {
    PopupWindow popupWindow;
    LayoutInflater inflater;
    private View anchorView;
    private OnBrochureOptionListener listener;

    public PdfOptionPopup(View anchorView, OnBrochureOptionListener listener) {
        this.inflater = (LayoutInflater) anchorView.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.anchorView = anchorView;
        this.listener = listener;
        initPopup();
    }

    private void initPopup() {
        View view = inflater.inflate(R.layout.pop_up_window_pdf_create_option_layout,
                null, false);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        TextView wishListSummaryText = (TextView) view.findViewById(R.id.wish_list_summary_tv);
        TextView modelBrochureText = (TextView) view.findViewById(R.id.model_brochure_tv);

        wishListSummaryText.setOnClickListener(this);
        modelBrochureText.setOnClickListener(this);
    }

    public void show() {
        if(anchorView != null) {
            popupWindow.showAsDropDown(anchorView);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, for either option, before the listener runs.
        popupWindow.dismiss();

        if(listener != null) {
            // Passes true for the model brochure view and false for the wish-list summary view.
            listener.onBrochureSelected(v.getId() == R.id.model_brochure_tv);
        }
    }

    public interface OnBrochureOptionListener {
        void onBrochureSelected(boolean model);
    }
}
