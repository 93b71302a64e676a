/*
 * Text view that shows a numeric rating as a row of characters from an icon font, one character
 * for each of five slots.
 */
package com.obsavik.gotour.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obsavik.gotour.R;
import com.obsavik.gotour.util.FontLoader;
import com.obsavik.gotour.util2.DebugLog;

public class StarRatingView extends AppCompatTextView {
    private static int maxStars = 5;

    public StarRatingView(Context context) {
        this(context, null);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For 3.5, the full count is 3, the empty count is floor(5 - 3.5) = 1 and the half count is 5
     * - 4 = 1, giving five characters. A whole rating such as 4 gives no half character.
     */
    private String toStarString(double rating) {
        String starString = "";

        double numFullStars = Math.floor(rating);
        double numEmptyStars = Math.floor(maxStars - rating);
        double numHalfStars = maxStars - (numFullStars + numEmptyStars);

        while (numFullStars > 0) {
            starString += "\uf005";
            numFullStars--;
        }

        if (numHalfStars > 0) {
            starString += "\uf123";
        }

        while (numEmptyStars > 0) {
            starString += "\uf006";
            numEmptyStars--;
        }

        if (starString.length() == 6) {
            DebugLog.logMessage(null, "more than 5 stars!");
        }

        return starString;
    }

    /**
     * Applies the accent color, the icon font and the letter spacing on every call before setting
     * the text, so no setup is needed beforehand.
     */
    public void setRating(double rating) {
        setTextColor(getResources().getColor(R.color.colorAccent));
        setTypeface(FontLoader.loadTypeface(getContext(), "fa_40_webfont.ttf"));
        setText(toStarString(rating));
        setLetterSpacing(0.1f);
    }
}
