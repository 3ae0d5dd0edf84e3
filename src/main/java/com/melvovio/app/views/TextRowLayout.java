/*
 * LinearLayout row that inflates a given layout resource into itself when constructed and then
 * applies the app fonts. Its setters return this so calls can be chained. setItemClickListener
 * also installs an accessibility delegate, and setLabel writes themed text into a TextView of the
 * inflated layout.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ViewHelper;

public class TextRowLayout extends LinearLayout {

    private int layoutRes;

    public TextRowLayout(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;

        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated views directly as children of this row.
        inflater.inflate(layoutRes, this);

        // Fonts are applied after inflation so the newly added child views are included.
        ViewHelper.applyFonts(this);
    }

    public TextRowLayout setItemClickListener(View.OnClickListener listener) {
        this.setOnClickListener(listener);
        // Clickable rows are also described to accessibility services through
        // ContactViewModel.
        setAccessibilityDelegate(new ContactViewModel(this));
        return this;
    }

    /**
     * id must name a TextView inside the inflated layout; the text colour comes from the theme's
     * "textcolor" entry.
     */
    public TextRowLayout setLabel(int id, String label) {
        TextView textView = findViewById(id);
        textView.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        textView.setText(label);
        return this;
    }
}
