/*
 * Builds a ripple whose resting content is a solid colour and whose ripple colour is the theme's
 * "tableviewHighlight".
 */
package com.melvovio.app.utils;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

public class RippleUtils {


    /**
     * RippleDrawable needs API 21, and the lint suppression hides that check, so callers must run
     * on 21 or later.
     */
    @SuppressLint("NewApi")
    public static Drawable createRippleDrawable(int color) {
        return new RippleDrawable(ColorStateList.valueOf(Localization.ThemeColors.getColor("tableviewHighlight")), new ColorDrawable(color), null);
    }
}
