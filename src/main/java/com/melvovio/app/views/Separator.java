/*
 * Builds a section header as a vertical layout that fills the width: a padded, upper-cased 13sp
 * label in the theme text color and font, stacked over a thin line in the cell separator color.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ViewStyler;

/**
 * A section header between cells: the header text over a thin line in the cell separator color.
 */
public class Separator extends LinearLayout {

	public TextView textView;

	public Separator(Context context, String text) {
		super(context);
		setOrientation(VERTICAL);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		textView = new TextView(context);
		// The same 16dp goes on both sides, while the top gets 20dp against 6dp below, so the
		// label sits closer to the line under it than to the cell above.
		int padding = ViewStyler.dpToPixels(16);
		textView.setPadding(padding, ViewStyler.dpToPixels(20), padding, ViewStyler.dpToPixels(6));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		textView.setAllCaps(true);
		textView.setTextColor(ThemeColors.getColor("textcolor"));
		textView.setText(text);
		ViewStyler.applyTextFont(textView);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(ThemeColors.getColor("cellSeparator"));
		// The line is half a dp tall, rounded down by integer division but kept at 1 pixel or
		// more: 3 px per dp gives 3 / 2 = 1, and 1 px per dp gives 0, which is raised to 1.
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, ViewStyler.dpToPixels(1) / 2)));
	}
}
