/*
 * Click handler that calls submitEmail on the lost-access-code activity it was built with; the
 * submission itself happens in that method.
 */
package com.melvovio.app.loopdcontainer;

import android.view.View;

class LostAccessCodeClickListener implements android.view.View.OnClickListener {

	final LoopdLostAccessCodeActivity lostAccessCodeActivity;

	LostAccessCodeClickListener(LoopdLostAccessCodeActivity loopdlostaccesscodeactivity) {
		lostAccessCodeActivity = loopdlostaccesscodeactivity;
	}

	@Override
	public void onClick(View view) {
		lostAccessCodeActivity.submitEmail();
	}
}
