/*
 * Shrinks a text view's font until its text, laid out at the view's inner width, fits the inner
 * height and any line limit. The constructor records the starting size as a ceiling. Each text
 * change or size change then calls fitText, which tries sizes from that ceiling downward on a
 * copied paint, measuring each try with a StaticLayout in fits. It applies the first size that
 * fits, or the 8sp floor.
 */
package com.obsavik.gotour.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that shrinks its text, from the size it was created with down to 8sp, until the text
 * fits inside the view's bounds.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static float minTextSizeSp = 8f;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The starting size in pixels is where every fit begins, so fitText never grows text above
        // it, and a later setTextSize from outside is replaced by the next fit.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    private void fitText(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing to fit before the view has a size (or while the constructor sets the first text).
        if (textWidth <= 0 || textHeight <= 0 || maxTextSize == 0) {
            return;
        }

        // The floor in pixels: with a scaledDensity of 2, 8sp becomes 16px.
        float minTextSize = minTextSizeSp * getResources().getDisplayMetrics().scaledDensity;
        // Trial sizes go on a copy, so the view's own paint changes only once, through the final
        // setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // Steps 1px at a time: from 40px down to a 16px floor, at most 24 layouts are built. If
        // even the floor does not fit, the text is left at the floor and overflows.
        while (size > minTextSize && !fits(paint, textWidth, textHeight)) {
            // Math.max stops a step from going under the floor, e.g. 16.5px becomes 16px, not
            // 15.5px.
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(TextPaint paint, int textWidth, int textHeight) {
        StaticLayout layout = new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // A negative getMaxLines means no line limit, so then only the height decides.
        return layout.getHeight() <= textHeight && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines());
    }
}
