/*
 * Extends LinearLayout with a background that switches between a normal color, a selected color
 * and an optional shape drawable, all taken from styled attributes. Both constructors reset the
 * color fields to their unset markers, read AppResources.UI through obtainStyledAttributes and
 * pass the array to applyAttributes. applyAttributes stores the colors and the shape in fields and
 * sets the first background. setSelected later reads those same fields, so it can only switch to
 * colors and a shape that applyAttributes found. The TypedArray is recycled right after
 * applyAttributes returns.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Localization.ThemeColors;
import resources.theme.attrs.AppResources;

public class LoopdLinearLayout extends LinearLayout {

	/**
	 * Boxed so that null can mean no normal color was found; in that case, and with no shape,
	 * setSelected(false) leaves the background as it is.
	 */
	private Integer normalColor;
	private int selectedColor;
	private int tintColor;
	/**
	 * Built only when the shape attributes are complete; when present, setSelected(false) restores
	 * it in preference to normalColor.
	 */
	private Drawable shapeBackground;

	public LoopdLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// -1 marks the selected and tint colors as unset, so opaque white (0xFFFFFFFF, also -1 as
		// an int) can't be one of them; null marks the normal color as unset, so white can.
		normalColor = null;
		selectedColor = -1;
		tintColor = -1;

		// The fields must be reset before this call, because applyAttributes only overwrites them
		// for attributes that are present.
		TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.UI);

		applyAttributes(attributes);
		attributes.recycle();
	}

	public LoopdLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		normalColor = null;
		selectedColor = -1;
		tintColor = -1;

		TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.UI, defStyleAttr, 0);

		applyAttributes(attributes);
		attributes.recycle();
	}

	private void applyAttributes(TypedArray attributes) {
		// A plain color background already applied by the superclass constructor seeds
		// normalColor, so setSelected(false) can restore it even when none of the custom color
		// attributes are given.
		Drawable background = getBackground();
		if (background != null && background instanceof ColorDrawable) {
			normalColor = ((ColorDrawable) background).getColor();
		}

		// Normal background color
		if (attributes.hasValue(10) || attributes.hasValue(6)) {
			// Indices 10 and 6 take priority over 0 and 5; when 6 is blank or absent, the fallback
			// passed to colorOrDefault is Color.WHITE, otherwise it is the parsed value of 6.
			String backgroundStartColor = attributes.getString(6);
			normalColor = ThemeColors.colorOrDefault(attributes.getString(10), (StringUtils.isBlank(backgroundStartColor) ? Color.WHITE : Color.parseColor(backgroundStartColor)));
		} else if (attributes.hasValue(0)) {
			// This resolves a color value or color resource to the color itself.
			normalColor = attributes.getColor(0, -1);
		} else if (attributes.hasValue(5)) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
			normalColor = Color.parseColor(attributes.getString(5));
		}

		if (null != normalColor) {
			setBackgroundColor(normalColor);
		}

		// Tint color
		if (attributes.hasValue(27)) {
			tintColor = ThemeColors.parseColor(attributes.getString(27));
		}

		// Selected background color
		if (attributes.hasValue(34)) {
			selectedColor = ThemeColors.parseColor(attributes.getString(34));
		} else if (attributes.hasValue(3)) {
			selectedColor = attributes.getColor(3, -1);
		}

		// Apply selected background color, if selected
		if (isSelected() && -1 != selectedColor) {
			setBackgroundColor(selectedColor);
		}

		// Check for shape attributes
		if (attributes.hasValue(19) && (attributes.hasValue(16) || attributes.hasValue(1))) {
			int type = -1;
			switch (attributes.getString(19)) {
				case "OVAL":
					type = GradientDrawable.OVAL;
					break;
				case "RECTANGLE":
					type = GradientDrawable.RECTANGLE;
					break;
				case "LINE":
					type = GradientDrawable.LINE;
					break;
				case "RING":
					type = GradientDrawable.RING;
					break;
			}

			// An unknown shape name ends the method here, keeping whatever color background was
			// set above.
			if (-1 == type) {
				return;
			}

			// Stays -1 only when the fill comes from index 1 and that index holds no color.
			int fillColor = -1;
			if (attributes.hasValue(16)) {
				fillColor = ThemeColors.parseColor(attributes.getString(16));
			} else if (attributes.hasValue(1)) {
				fillColor = attributes.getColor(1, -1);
			}

			if (attributes.hasValue(17)) {
				int opacity = attributes.getInt(17, 0);
				// Only a positive opacity changes the alpha; 0 or a negative value leaves
				// fillColor as parsed.
				if (opacity > 0) {
					fillColor = DialogUtils.withAlpha(fillColor, opacity);
				}
			}

			int cornerRadius = 0;
			if (attributes.hasValue(18)) {
				cornerRadius = attributes.getInt(18, 0);
			}

			int strokeWidth = 0;
			int strokeColor = -1;
			// Width and color are read only as a pair; if either is missing, width 0 and color -1
			// are passed on.
			if (attributes.hasValue(14) && attributes.hasValue(15)) {
				strokeWidth = attributes.getInt(14, 0);
				strokeColor = ThemeColors.parseColor(attributes.getString(15));
			}

			shapeBackground = DialogUtils.createDrawable(type, fillColor, cornerRadius, strokeWidth, strokeColor);
			// Set last, so a shape replaces both the normal and the selected color backgrounds
			// applied above.
			setBackground(shapeBackground);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// The superclass call runs first, so the selected state is updated before the background
		// changes.
		super.setSelected(selected);

		if (selected) {
			// With no selected color the background is left alone, so a shape or the normal color
			// stays visible while selected.
			if (-1 != selectedColor) {
				setBackgroundColor(selectedColor);
			}
		} else {
			// The shape wins over normalColor; with neither, the background from the selected
			// state remains.
			if (shapeBackground != null) {
				setBackground(shapeBackground);
			} else if (null != normalColor) {
				setBackgroundColor(normalColor);
			}
		}
	}
}
