/*
 * Draws a light grey track across the whole view, then an accent-coloured bar from the left edge
 * to maximumPercentage times the width. setMaximumPercentage stores the fraction and invalidates,
 * so onDraw repaints with it. The fraction starts at 0, an empty bar.
 */
package com.obsavik.gotour.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obsavik.gotour.R;

/**
 * Horizontal bar over a light track, filled to the given share of its width (1.0 fills it).
 */
public class CustomProgress extends View {
    private Paint trackPaint = new Paint();
    private Paint barPaint = new Paint();
    private float maximumPercentage = 0;

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        barPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setMaximumPercentage(float maximumPercentage) {
        this.maximumPercentage = maximumPercentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // The fraction is not clamped: 0.73 on a 200px view fills 146px, and a value above 1 is
        // drawn past the right edge.
        canvas.drawRect(0, 0, getWidth() * maximumPercentage, getHeight(), barPaint);
    }
}
