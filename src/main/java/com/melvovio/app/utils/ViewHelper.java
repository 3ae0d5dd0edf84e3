package com.melvovio.app.utils;

import android.graphics.drawable.ColorDrawable;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * The view helpers live in ViewStyler; callers reach them under this name too.
 */
public class ViewHelper extends ViewStyler {

    public static ColorDrawable createColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    /** Turns web addresses, e-mail addresses and phone numbers in the view's text into links. */
    public static void addLinks(TextView textView, String text) {
        if (textView == null || text == null)
            return;
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
