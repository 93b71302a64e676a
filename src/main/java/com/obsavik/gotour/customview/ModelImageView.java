/*
 * Image view whose height follows its measured width at 0.5625, which is 9/16, giving a 16:9
 * landscape box.
 */
package com.obsavik.gotour.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ModelImageView extends AppCompatImageView {
    public ModelImageView(Context context) {
        super(context);
    }

    public ModelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The height spec is ignored; a width of 1080 gives 1080 × 0.5625 = 607.5, which rounds to
        // 608.
        setMeasuredDimension(width, Math.round(width * 0.5625f));
    }
}
