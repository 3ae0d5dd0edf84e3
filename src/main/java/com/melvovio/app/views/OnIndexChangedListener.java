/*
 * Callback interface receiving a new index as its only argument.
 */
package com.melvovio.app.views;

public interface OnIndexChangedListener {
	void onIndexChanged(int index);
}
