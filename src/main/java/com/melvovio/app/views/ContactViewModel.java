/*
 * Makes accessibility services describe the host view as an enabled Button, keeping the default
 * node information and overriding only its class name and enabled state.
 */
package com.melvovio.app.views;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

class ContactViewModel extends View.AccessibilityDelegate {
	final TextRowLayout owner;

	ContactViewModel(TextRowLayout r) {
		owner = r;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(Button.class.getName());
		info.setEnabled(true);
	}
}
