/*
 * TextView styled as a small label. Each constructor calls init, which sets the text and padding,
 * LinearLayout params with a right margin, the text colour and app font, and a GradientDrawable
 * background filled with the given colour. The background has a 2 px stroke in the text colour.
 * Type chooses a small corner radius or a large one.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.ViewHelper;

public class RoundedLabelView extends TextView {

    public static enum Type {
        ROUND,
        ROUNDED_CORNERS
    }

    public RoundedLabelView(Context context, String label, int textColor, int backgroundColor) {
        super(context);
        init(context, label, textColor, backgroundColor, Type.ROUNDED_CORNERS);
    }

    private void init(Context context, String label, int textColor, int backgroundColor, Type type) {
        setText(label);
        // Padding and the margin below are raw pixels, not dp, so they look smaller on denser
        // screens.
        setPadding(20, 8, 20, 8);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 10;
        setLayoutParams(layoutParams);

        setTextColor(textColor);
	    ViewHelper.applyTextFont(this);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        if (type == Type.ROUNDED_CORNERS) {
            drawable.setCornerRadius(10);
        } else {
            // GradientDrawable caps the radius at half the shorter side, so 100 px fully rounds
            // the ends of any label up to 200 px tall.
            drawable.setCornerRadius(100);
        }
        drawable.setStroke(2, textColor);
        setBackgroundDrawable(drawable);
    }

    public void applyCompactStyle() {
        // Relies on init having set the background first. The alpha range is 0–255, so 85 is about
        // one third opaque, and setTextSize(12) is in sp.
        getBackground().setAlpha(85);
        setTextSize(12);
    }

    public RoundedLabelView(Context context, String label, int textColor, int backgroundColor, boolean compact) {
        super(context);
        init(context, label, textColor, backgroundColor, Type.ROUNDED_CORNERS);
        applyCompactStyle();
    }


    public RoundedLabelView(Context context, String label, int textColor, int backgroundColor, Type type) {
        super(context);
        init(context, label, textColor, backgroundColor, type);
    }


}
