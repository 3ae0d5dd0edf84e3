/*
 * Reports the outcome of a checkout scan inside one list row. An error shows the row's error panel
 * with the message, a white-tinted access-denied icon and an OK button that hides the panel again.
 * A success colours the row's parent and starts a DelayedUiThread with this callback. A lost
 * connection gets no visible response.
 */
package com.melvovio.app.modules.checkin;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.modules.checkin.data.CheckinCounts;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

class CheckoutScanCallback implements CheckinCounts.ScanDoneCallback {
    final CheckinListFragment.CheckoutClickListener listener;
    final View view;

    CheckoutScanCallback(CheckinListFragment.CheckoutClickListener clickListener, View rowView) {
        listener = clickListener;
        view = rowView;
    }

    /**
     * Shows the error layout with the given message, if there is one.
     */
    @Override
    public void onScanError(String id, String config, String errorMessage) {
        // The panel is looked up inside this row's own view, so each row shows its own error; with
        // a null message the panel is left unchanged.
        View errorLayout = view.findViewById(R.id.error);
        if (errorMessage != null) {
            ((TextView) errorLayout.findViewById(R.id.error_msg)).setText(errorMessage);
            ((ImageView) errorLayout.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.tintDrawableMultiply(listener.fragment.getActivity(), R.drawable.icon_acces_denied, Color.parseColor("#ffffff")));
            View btn = errorLayout.findViewById(R.id.error_ok_btn);
            btn.setOnClickListener(new HideErrorClickListener(this, errorLayout));
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colours the row's background and starts the delayed follow-up thread.
     */
    @Override
    public void onScanSuccess(String id, boolean success) {
        // The row is coloured whatever the success flag says, as long as the listener still holds
        // a row view; the colour goes on the parent of this callback's view.
        if (listener.rowView != null) {
            ((View) view.getParent()).setBackgroundColor(Color.parseColor("#99d9534f"));
            new DelayedUiThread(this).start();
        }
    }

    @Override
    public void onNoConnection() {
        return;
    }
}
