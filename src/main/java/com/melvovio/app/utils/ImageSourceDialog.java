package com.melvovio.app.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.melvovio.app.utils.Localization.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dialog offering where a picture comes from (e.g. camera or gallery). Each option is a
 * label key and the task run when the user picks it.
 */
public class ImageSourceDialog {

	private final Context context;
	private String firstLabel;
	private Runnable firstAction;
	private String secondLabel;
	private Runnable secondAction;

	public ImageSourceDialog(Context context) {
		this.context = context;
	}

	public void setFirstOption(String labelKey, Runnable action) {
		firstLabel = ThemeColors.getString(labelKey);
		firstAction = action;
	}

	public void setSecondOption(String labelKey, Runnable action) {
		secondLabel = ThemeColors.getString(labelKey);
		secondAction = action;
	}

	/** Shows the options that were set, the first one on top. */
	public void showOptions() {
		List<CharSequence> labels = new ArrayList<>();
		if (firstAction != null) {
			labels.add(firstLabel);
		}
		if (secondAction != null) {
			labels.add(secondLabel);
		}
		CharSequence[] items = labels.toArray(new CharSequence[0]);
		new AlertDialog.Builder(context)
				.setItems(items, new ImageSourceClickListener(this, items))
				.show();
	}

	/** Runs the task of the option with that label. */
	void runSelected(CharSequence label) {
		if (firstAction != null && label.equals(firstLabel)) {
			firstAction.run();
		} else if (secondAction != null && label.equals(secondLabel)) {
			secondAction.run();
		}
	}
}
