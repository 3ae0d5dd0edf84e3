/*
 * Extends the AppCompat text view with text color, text, background and shape settings from styled
 * attributes, plus a separate look for the selected state. The attribute constructors read
 * AppResources.UI and call applyAttributes, which records the normal and selected text colors and
 * the normal and selected background drawables in fields; setSelected switches between them. The
 * context-only constructor reads no attributes and just captures the current text color, so
 * selection then changes only the text color, to white by default. setLocalizationText sets text
 * from a string resource after passing it through ThemeColors.localize.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Localization.ThemeColors;
import resources.theme.attrs.AppResources;

public class LoopdTextView extends androidx.appcompat.widget.AppCompatTextView {

	private int accentColor = -1;

	private int normalTextColor = -1;
	private int selectedTextColor = -1;
	/**
	 * Used for selected text when neither index 39 nor index 9 is set, so selected text turns
	 * white unless configured; index 9 replaces this string.
	 */
	private String selectedTextColorHex = "#ffffff";

	private Drawable normalBackground;
	private Drawable selectedBackground;

	/**
	 * Shape fields persist on the instance; the fill stays -1 when index 1 is not a resource, and
	 * the secondary stroke stays -1 when index 35 is absent.
	 */
	private int fillColor = -1;
	private int secondaryFillColor = -1;

	private int strokeWidth = 0;
	private int strokeColor = -1;
	private int secondaryStrokeColor = -1;

	public LoopdTextView(Context context) {
		super(context);
		// Captured so that setSelected(false) can restore the color the view started with.
		normalTextColor = getTextColors().getDefaultColor();
	}

	public LoopdTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.UI);

		applyAttributes(attributes);
		attributes.recycle();
	}

	public LoopdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.UI);

		applyAttributes(attributes);
		attributes.recycle();
	}

	private void applyAttributes(TypedArray attributes) {
		// Get and set normal text color
		normalTextColor = getTextColors().getDefaultColor();
		if (attributes.hasValue(43) || attributes.hasValue(7)) {
			String textColor = attributes.getString(7);
			// When index 7 is blank or absent, Color.WHITE is the fallback given to colorOrDefault
			// together with the string at index 43.
			normalTextColor = ThemeColors.colorOrDefault(attributes.getString(43), (StringUtils.isBlank(textColor) ? Color.WHITE : Color.parseColor(textColor)));
			// A color equal to the parsed index 33 is swapped for index 32; for example, with 33
			// as #000000 and a resolved normal color of opaque black, the color from index 32 is
			// used instead.
			if (attributes.hasValue(32) && attributes.hasValue(33) && (Color.parseColor(attributes.getString(33)) == normalTextColor)) {
				normalTextColor = ThemeColors.parseColor(attributes.getString(32));
			}

			if (attributes.hasValue(44)) {
				// The alpha-adjusted color is stored back into normalTextColor, so the unselected
				// state restores the same alpha.
				normalTextColor = DialogUtils.withAlpha(normalTextColor, attributes.getInteger(44, 100));
				setTextColor(normalTextColor);
			} else {
				setTextColor(normalTextColor);
			}
		}

		// Background color
		if (attributes.hasValue(10)) {
			// This color is not stored in a field; if a shape is built below, the shape replaces
			// it.
			setBackgroundColor(ThemeColors.parseColor(attributes.getString(10)));
		}

		// Text
		if (attributes.hasValue(42)) {
			boolean hideIfEmpty = attributes.getBoolean(41, false);
			String text = ThemeColors.localize(attributes.getString(42));

			// Hides the view only when index 41 is true and localize returned the raw string
			// unchanged; otherwise the localized text is shown and visibility is reset to VISIBLE.
			if (hideIfEmpty && text.equals(attributes.getString(42))) {
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
				setText(text);
			}
		}

		// Accent color
		if (attributes.hasValue(28)) {
			accentColor = ThemeColors.parseColor(attributes.getString(28));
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

			// An unknown shape name returns here, which also skips reading the selected text
			// colors at the end of the method.
			if (-1 == type) {
				return;
			}

			if (attributes.hasValue(16)) {
				fillColor = ThemeColors.parseColor(attributes.getString(16));
			} else {
				// Index 1 is read as a resource id here, so a literal color at that index leaves
				// fillColor at -1.
				int background = attributes.getResourceId(1, -1);
				if (-1 != background) {
					fillColor = getResources().getColor(background);
				}
			}

			if (attributes.hasValue(17)) {
				int opacity = attributes.getInt(17, 0);
				if (opacity > 0) {
					fillColor = DialogUtils.withAlpha(fillColor, opacity);
				}
			}

			int cornerRadius = 0;
			if (attributes.hasValue(18)) {
				cornerRadius = attributes.getInt(18, 0);
			}

			if (attributes.hasValue(14) && attributes.hasValue(15)) {
				strokeWidth = attributes.getInt(14, 0);
				strokeColor = ThemeColors.parseColor(attributes.getString(15));
			}

			// Normal background
			normalBackground = DialogUtils.createDrawable(type, fillColor, cornerRadius, strokeWidth, strokeColor);
			// Only a non-null drawable is applied here, and only then does setSelected(false)
			// restore it.
			if (null != normalBackground) {
				setBackground(normalBackground);
			}

			// Selected background
			if (attributes.hasValue(36)) {
				secondaryFillColor = ThemeColors.parseColor(attributes.getString(36));

				if (attributes.hasValue(35)) {
					secondaryStrokeColor = ThemeColors.parseColor(attributes.getString(35));
				}

				// The selected shape reuses the normal type, corner radius and stroke width, so
				// only the fill and stroke colors differ.
				selectedBackground = DialogUtils.createDrawable(type, secondaryFillColor, cornerRadius, strokeWidth, secondaryStrokeColor);
			}
		}

		// Selected Text Color
		if (attributes.hasValue(39)) {
			// A parsed index 39 takes precedence; setSelected consults the hex string only while
			// selectedTextColor is still -1.
			selectedTextColor = ThemeColors.parseColor(attributes.getString(39));
		} else if (attributes.hasValue(9)) {
			selectedTextColorHex = attributes.getString(9);
		}
	}

	public void setLocalizationText(int id) {
		// The string resource is resolved first, then passed through localize before it is
		// displayed.
		setText(ThemeColors.localize(getResources().getString(id)));
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// Change text color
		if (selected) {
			// -1 doubles as the unset marker, so a selected color of opaque white falls through to
			// the hex string, which in that case is still the default white.
			if (-1 != selectedTextColor) {
				setTextColor(selectedTextColor);
			} else if (!StringUtils.isBlank(selectedTextColorHex)) {
				setTextColor(Color.parseColor(selectedTextColorHex));
			}

			// Change background
			if (null != selectedBackground) {
				setBackground(selectedBackground);
			}
		} else {
			// Change textcolor back to normal
			setTextColor(normalTextColor);

			// Change background back to normal
			if (null != normalBackground) {
				// If no normal shape was built, the current background stays, which may be the
				// selected shape.
				setBackground(normalBackground);
			}
		}
	}

}
