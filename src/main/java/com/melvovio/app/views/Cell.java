/*
 * Builds a themed list row from the cell_info layout, with text, an optional icon on the right or
 * left, an optional title and a separator. Every constructor calls initViews only when its text
 * passes the null-and-empty check. Otherwise the row stays empty and textView is null, so later
 * calls such as setText or setMaxLines must not be made on it. The Spanned-only constructor parses
 * the text as HTML and, when it contains an anchor, replaces every link span with the nested
 * DefensiveURLSpan so taps open a view intent. The separator methods return the cell so calls can
 * be chained.
 */
package com.melvovio.app.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.deutschepostag36783.R;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Localization.ThemeColors;

public class Cell extends LinearLayout {

    /**
     * Public so callers can restyle them; both stay null until initViews runs.
     */
    public ImageView iconView;
    public android.widget.TextView textView;

    /**
     * Inflates cell_info into this LinearLayout, applies the app fonts, sets the theme text colour
     * and gives the inner wrapper the default state drawable as its background.
     */
    private void initViews() {
        inflate(getContext(), com.melvovio.deutschepostag36783.R.layout.cell_info, this);
        ViewStyler.applyFonts(this);


        textView = (TextView) findViewById(R.id.text);
        textView.setTextColor(ThemeColors.getColor("textcolor"));

        findViewById(com.melvovio.deutschepostag36783.R.id.innerwrapper).setBackgroundDrawable(ViewStyler.getDefaultStateDrawable());
        iconView = (ImageView) findViewById(R.id.icon);



    }

    /**
     * Text-only row: the right icon is hidden, and with null or empty text nothing is inflated at
     * all.
     */
    public Cell(Context context, String text) {
        super(context);
        if (text != null && !text.equals("")) {
            initViews();
            textView.setText(text);

            //Remove icon
            findViewById(R.id.icon).setVisibility(View.GONE);
        }
    }

    public Cell(Context context, Spanned text) {
        super(context);
        // The Spanned is flattened with toString() and re-parsed as HTML, so any spans it already
        // carried are dropped and only the markup in its characters counts.
        if (text != null && !text.equals("")) {
            initViews();
            Spanned spanned;
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                spanned = Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                // in below android N, we are ignoring the warning as we cannot pass in the flag that was added in
                // version android N
                spanned = Html.fromHtml(text.toString());
            }

            //Remove icon
            findViewById(R.id.icon).setVisibility(View.GONE);

            // Text without an anchor tag gets the HTML-parsed version. Text with a link is set as
            // the parsed version too, and its URLSpans are the ones rewritten below.
            if(!text.toString().contains("</a>")) {
                textView.setText(spanned);
                textView.setTextColor(ThemeColors.getColor("textcolor"));

            } else {
                // The movement method is set before setText, so TextView stores the text as a
                // SpannableString; that makes the cast below and the in-place span replacement
                // work, and it lets link taps reach onClick.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(spanned);
                textView.setTextColor(ThemeColors.getColor("textcolor"));
                textView.setLinkTextColor(Color.BLUE);
                textView.setLinksClickable(true);

                // Make the links safe / defensive
                SpannableString spannableString = (SpannableString)textView.getText();
                URLSpan[] spans = spannableString.getSpans(0, spannableString.length(),  URLSpan.class);
                // Each span is swapped over the same range, e.g. a link on characters 5 to 12
                // stays on 5 to 12 with flags 0. Here the simple name DefensiveURLSpan resolves to
                // the nested class below, not the package-level class.
                for (URLSpan span : spans) {
                    int start = spannableString.getSpanStart(span);
                    int end = spannableString.getSpanEnd(span);
                    spannableString.removeSpan(span);
                    span = new DefensiveURLSpan(context, span.getURL());
                    spannableString.setSpan(span, start, end, 0);
                }


            }


        }
    }



    /**
     * Link span whose click opens the raw URL through an ACTION_VIEW intent, with no URL or email
     * checks.
     */
    @SuppressLint("ParcelCreator")
    private static class DefensiveURLSpan extends URLSpan {

        Context context;

        String url;

        public DefensiveURLSpan(Context context, String url) {
            super(url);
            this.context = context;
            this.url = url;

        }

        @Override
        public void onClick(View widget) {
            try {
                Log.d(getClass().getSimpleName(), "Got here!");
                // Marks the next logout to be skipped before the external activity is started.
                PrefsUtils.FingerprintLogin.setSkipNextLogout(context, true);
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Double quotes are removed before parsing; only ActivityNotFoundException is
                // caught, so other failures propagate.
                url = url.replace("\"", "");
                i.setData(Uri.parse(url));
                context.startActivity(i);

            } catch (ActivityNotFoundException ignored) {/*No browser to resolve the link*/}
        }

    }


    /**
     * Unlike the String-only constructor, this one leaves the right icon view as the layout
     * defines it.
     */
    public Cell(Context context, String text, boolean check) {
        super(context);
        if (text != null && !text.equals("")) {
            initViews();
            textView.setText(text);
        }
    }

    public Cell(Context context, String text, Drawable drawable) {
        super(context);
        if (text != null && !text.equals("")) {
            initViews();
            textView.setText(text);
            textView.setTextColor(ThemeColors.getColor("textcolor"));
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(drawable);
        }
    }

    //Side: true is left, false is right
    public Cell(Context context, String text, Drawable drawable, boolean side) {
        super(context);
        if (text != null && !text.equals("")) {
            initViews();
            textView.setText(text);
            textView.setTextColor(ThemeColors.getColor("textcolor"));
            if (side) {
                findViewById(R.id.icon).setVisibility(View.GONE);
                findViewById(com.melvovio.deutschepostag36783.R.id.left_icon).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(com.melvovio.deutschepostag36783.R.id.left_icon)).setImageDrawable(drawable);
            } else {
                // On the right side a null drawable hides the icon instead of leaving an empty
                // image view.
                if (drawable == null) {
                    findViewById(R.id.icon).setVisibility(View.GONE);
                } else {
                    ((ImageView) findViewById(R.id.icon)).setImageDrawable(drawable);
                }
            }
        }
    }

    public Cell(Context context, Spanned text, Drawable drawable) {
        super(context);
        if (text != null && !text.equals("")) {
            initViews();
            // Unlike the Spanned-only constructor, this sets the text as given, with no HTML
            // parsing or link rewriting.
            textView.setText(text);
            textView.setTextColor(ThemeColors.getColor("textcolor"));
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(drawable);
        }
    }

    public Cell(Context context, Spanned text, Drawable drawable, boolean side) {
        super(context);
        if (text != null && !text.equals("")) {
            initViews();
            textView.setText(text);
            textView.setTextColor(ThemeColors.getColor("textcolor"));
            // Same placement rules as the String version: true moves the drawable to the left icon
            // and hides the right one.
            if (side) {
                findViewById(R.id.icon).setVisibility(View.GONE);
                ((ImageView) findViewById(com.melvovio.deutschepostag36783.R.id.left_icon)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(com.melvovio.deutschepostag36783.R.id.left_icon)).setImageDrawable(drawable);
            } else {
                if (drawable == null) {
                    findViewById(R.id.icon).setVisibility(View.GONE);
                } else {
                    ((ImageView) findViewById(R.id.icon)).setImageDrawable(drawable);
                }
            }
        }
    }

    // Using the light separator means we give a light color to the separator
    public Cell applyLightSeparator() {
        // If the layout was never inflated, findViewById returns null and the resulting exception
        // is swallowed, so the call does nothing but still returns this for chaining.
        try {
            findViewById(com.melvovio.deutschepostag36783.R.id.sep).setBackgroundColor(Color.parseColor("#f4f6f8"));
        } catch (Exception e) {
        }
        return this;
    }

    public Cell hideSeparator() {
        try {
            findViewById(com.melvovio.deutschepostag36783.R.id.sep).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * true shows the left icon without touching the right one; false shows the right icon and
     * hides the left.
     */
    public void setIcon(Drawable drawable, boolean side) {
        if (side) {
            ((ImageView) findViewById(com.melvovio.deutschepostag36783.R.id.left_icon)).setImageDrawable(drawable);
            findViewById(com.melvovio.deutschepostag36783.R.id.left_icon).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(drawable);
            findViewById(R.id.icon).setVisibility(View.VISIBLE);
            findViewById(com.melvovio.deutschepostag36783.R.id.left_icon).setVisibility(View.GONE);
        }
    }

    public void setMaxLines(int lines) {
        // A count of 0 is ignored, leaving the current max lines in place.
        if (lines == 0) return;

        textView.setMaxLines(lines);
        // The listener receives the cell and the line count and is added on every call; listeners
        // from earlier calls are not removed.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new EllipsizeOnLayoutListener(this, lines));
    }

    public void setText(String text) {
        textView.setText(text);
    }


    public void setTitle(String text) {
        ((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setTextColor(ThemeColors.getColor("textcolor"));
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Each listener assignment also installs a new ButtonAccessibilityDelegate for this cell,
        // replacing any delegate set earlier.
        super.setOnClickListener(l);

        AccessibilityDelegate accessibilityDelegate = new ButtonAccessibilityDelegate(this);
        setAccessibilityDelegate(accessibilityDelegate);
    }


}
