/*
 * Pairs a Spinner with its arrow ImageView so that setVisibility shows or hides both together.
 */
package com.melvovio.app.views;

import android.widget.ImageView;
import android.widget.Spinner;

public class SpinnerHolder {
	Spinner spinner;
	ImageView arrow;

	public SpinnerHolder(Spinner spinner, ImageView arrow) {
		this.spinner = spinner;
		this.arrow = arrow;
	}

	public Spinner getSpinner() {
		return spinner;
	}

	public void setVisibility(int visibility) {
		spinner.setVisibility(visibility);
		arrow.setVisibility(visibility);
	}
}
