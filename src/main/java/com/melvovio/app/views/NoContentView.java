/*
 * Shows a placeholder image with a title and an optional subtitle. Each constructor calls
 * applyAttributes, which reads AppResources.NoContentView and hands the image resource and the two
 * strings to showContent. showContent inflates R.layout.layout_no_content into this view and fills
 * its children. setTitle depends on that inflation, since it looks up R.id.title among those
 * children.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;
import resources.theme.attrs.AppResources;

public class NoContentView extends ConstraintLayout {

	public NoContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public NoContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(context, attrs);
	}

	private void showContent(Context c, int placeholderId, String title, String subtitle) {
		// Passing this as the root attaches the inflated views here, so the findViewById calls
		// below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_no_content, this);

		((ImageView) findViewById(R.id.placeholder)).setImageResource(placeholderId);
		((TextView)findViewById(R.id.title)).setText(ThemeColors.localize(title));
		// A missing subtitle attribute gives null, which hides the subtitle view instead of
		// setting its text.
		if (subtitle == null) {
			findViewById(R.id.subtitle).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.subtitle)).setText(ThemeColors.localize(subtitle));
		}
	}

	private void applyAttributes(Context c, AttributeSet attrs) {
		// The typed array is recycled after use.
		TypedArray typedArray = c.obtainStyledAttributes(attrs, AppResources.NoContentView);
		// Index 2 falls back to R.drawable.placeholder_image when absent; indices 1 and 0 supply
		// the title and subtitle.
		showContent(
				c,
				typedArray.getResourceId(2, R.drawable.placeholder_image),
				typedArray.getString(1),
				typedArray.getString(0)
		);
		typedArray.recycle();
	}

	/**
	 * Unlike showContent, this sets the text as given, without passing it through localize.
	 */
	public void setTitle(String text) {
		((TextView) findViewById(R.id.title)).setText(text);
	}
}
