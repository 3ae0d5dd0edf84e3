/*
 * Colors a plain view's background from styled attributes: either constructor reads
 * AppResources.UI, passes it to applyAttributes and then recycles the array.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Localization.ThemeColors;
import resources.theme.attrs.AppResources;

public class LoopdSeparator extends View {

	public LoopdSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.UI);

		applyAttributes(attributes);
		attributes.recycle();
	}

	public LoopdSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.UI, defStyleAttr, 0);

		applyAttributes(attributes);
		attributes.recycle();
	}

	private void applyAttributes(TypedArray attributes) {
		// The background is set only when index 10 or 6 is present; otherwise the view keeps what
		// the superclass constructor applied.
		if (attributes.hasValue(10) || attributes.hasValue(6)) {
			String backgroundStartColor = attributes.getString(6);
			// A blank or missing index 6 makes Color.WHITE the fallback passed to colorOrDefault
			// along with the string at index 10.
			int color = ThemeColors.colorOrDefault(attributes.getString(10), (StringUtils.isBlank(backgroundStartColor) ? Color.WHITE : Color.parseColor(backgroundStartColor)));

			if (attributes.hasValue(11)) {
				// The integer at index 11 goes through withAlpha before the color is applied.
				color = DialogUtils.withAlpha(color, attributes.getInteger(11, 100));
			}

			setBackgroundColor(color);
		}
	}
}
