/*
 * Gives per-row feedback for a check-in started from the list. Success tints the row's parent
 * green and starts a DelayedUiThread2 holding this callback. An error with a message fills and
 * shows the row's error panel, which its OK button hides again.
 */
package com.melvovio.app.modules.checkin;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

class HighlightScanCallback implements CheckinCounts.ScanDoneCallback {

    final CheckinListFragment.CheckinClickListener listener;
    final View view;

    HighlightScanCallback(CheckinListFragment.CheckinClickListener _listener, View _view) {
        listener = _listener;
        view = _view;
    }

    @Override
    public void onScanSuccess(String scancode, final boolean checkedIn) {
        // Alpha 0x99 makes the green partly transparent.
        int green = Color.parseColor("#995cb85c");
        ((View)view.getParent()).setBackgroundColor(green);
        new DelayedUiThread2(this).start();
    }

    @Override
    public void onScanError(String scancode, String registrantId, String message) {
        View errorPanel = view.findViewById(R.id.error);
        // A null message leaves the panel untouched and hidden.
        if (message != null) {
            ((TextView)errorPanel.findViewById(R.id.error_msg)).setText(message);
            ((ImageView)errorPanel.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.tintDrawableMultiply(listener.owner.getActivity(), R.drawable.icon_acces_denied, Color.parseColor("#ffffff")));
            errorPanel.findViewById(R.id.error_ok_btn).setOnClickListener(new HideViewClickListener(this, errorPanel));
            errorPanel.setVisibility(View.VISIBLE);


        }
    }

    @Override
    public void onNoConnection() {

    }
}
