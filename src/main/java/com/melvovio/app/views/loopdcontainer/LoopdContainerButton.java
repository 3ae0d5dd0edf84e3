package com.melvovio.app.views.loopdcontainer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ViewStyler;

/**
 * The container screens' button: a label or an icon on a rounded background in the theme's button
 * colors, which shows a spinner in their place while a request runs.
 */
public class LoopdContainerButton extends FrameLayout {

	private final TextView label;
	private final ImageView icon;
	private final ProgressBar progress;
	private final GradientDrawable background = new GradientDrawable();
	private boolean loading;

	public LoopdContainerButton(Context context) {
		this(context, null);
	}

	public LoopdContainerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoopdContainerButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);
		setFocusable(true);
		setPadding(dp(12), dp(4), dp(12), dp(4));

		background.setCornerRadius(dp(4));
		background.setColor(ThemeColors.getColor("buttonBackgroundColor"));
		setBackground(background);

		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		label.setTextColor(ThemeColors.getColor("textcolorButtons"));
		ViewStyler.applyTextFont(label);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		icon = new ImageView(context);
		icon.setVisibility(View.GONE);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		progress.setVisibility(View.GONE);
		addView(progress, new LayoutParams(dp(24), dp(24), Gravity.CENTER));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * A null or empty text hides the label, so an icon set with setImageResource shows alone.
	 */
	public void setText(CharSequence text) {
		label.setText(text);
		label.setVisibility(loading || TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public void setImageResource(int resId) {
		icon.setImageResource(resId);
		icon.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	public void setButtonTextColor(int color) {
		label.setTextColor(color);
	}

	public void setButtonBackgroundColor(int color) {
		background.setColor(color);
		invalidate();
	}

	/**
	 * Replaces the label and icon by the spinner and stops taking clicks until hideLoading.
	 */
	public void showLoading() {
		loading = true;
		label.setVisibility(View.GONE);
		icon.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		setEnabled(false);
	}

	/**
	 * Puts back what showLoading hid: the label when it has text, the icon when one is set.
	 */
	public void hideLoading() {
		loading = false;
		progress.setVisibility(View.GONE);
		label.setVisibility(TextUtils.isEmpty(label.getText()) ? View.GONE : View.VISIBLE);
		icon.setVisibility(icon.getDrawable() == null ? View.GONE : View.VISIBLE);
		setEnabled(true);
	}

	public void showProgress() {
		showLoading();
	}

	public void stopLoading() {
		hideLoading();
	}
}
