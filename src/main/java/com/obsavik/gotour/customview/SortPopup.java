/*
 * Shows a focusable drop-down list of sort options under an anchor view. The chosen index goes to
 * an outside OnIndexSelectedListener before the popup is dismissed. selectOption passes an index
 * to the adapter, so the owner can keep the marked option in step with the sort it applied.
 */
package com.obsavik.gotour.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obsavik.gotour.R;
import com.obsavik.gotour.adapter.PopupOptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class SortPopup implements PopupOptionAdapter.OnIndexSelectedListener {
    /**
     * Positions are fixed by the add calls: 0 Newest, 1 Oldest, 2 Highest Rating, 3 Lowest Rating,
     * 4 Community.
     */
    public static List<String> sortOptions = new ArrayList<String>() {
        {
            add(0, "Newest");
            add(1, "Oldest");
            add(2, "Highest Rating");
            add(3, "Lowest Rating");
            add(4, "Community");
        }
    };
    private PopupOptionAdapter sortAdapter;
    private PopupWindow popupWindow;
    private PopupOptionAdapter.OnIndexSelectedListener sortListener;
    private View anchorView;
    private LayoutInflater inflater;

    public SortPopup(View anchorView, PopupOptionAdapter.OnIndexSelectedListener listener) {
        this.sortListener = listener;
        this.anchorView = anchorView;
        inflater = (LayoutInflater) anchorView.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        initPopup();
    }

    private void initPopup() {
        View view = inflater.inflate(R.layout.popup_window_review_layout, null, false);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Focusable, so the popup takes key input and a back press closes it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        RecyclerView optionsRecycler = (RecyclerView) view.findViewById(R.id.review_sort_option_rv);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(anchorView.getContext()));
        sortAdapter = new PopupOptionAdapter(this);
        optionsRecycler.setAdapter(sortAdapter);
    }

    public void show() {
        popupWindow.showAsDropDown(anchorView);
    }

    @Override
    public void onIndexSelected(int index) {
        if (sortListener != null) {
            // The outside listener runs before the popup is dismissed.
            sortListener.onIndexSelected(index);
        }
        popupWindow.dismiss();
    }

    public void selectOption(int index) {
        // Only passes the index to the adapter; sortListener is not called.
        sortAdapter.setSelectedIndex(index);
    }
}
