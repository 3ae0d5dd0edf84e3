/*
 * Accessibility delegate that reports its host view to accessibility services as an enabled
 * Button, whatever the view's real class is.
 */
package com.melvovio.app.views;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
	final Cell cell;

	ButtonAccessibilityDelegate(Cell cell) {
		this.cell = cell;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
		// The base call fills in the default node info first, so the two setters below overwrite
		// those values.
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(Button.class.getName());
		info.setEnabled(true);
	}
}
