/*
 * Returns a registrant row to its default look when run: it sets the holder's check-in button to
 * the ic_checkin image and hides the holder's status view.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.deutschepostag36783.R;

class CheckinBadgeUpdateRunnable implements Runnable { final RegistrantSearchFragment.RegistrantAdapter.RegistrantViewHolder holder;
    final RegistrantSearchFragment adapter;
    CheckinBadgeUpdateRunnable(RegistrantSearchFragment adapter, RegistrantSearchFragment.RegistrantAdapter.RegistrantViewHolder holder) { this.adapter = adapter; this.holder = holder; }

    @Override
    public void run() {
        holder.getCheckInButton().setImageResource(R.drawable.ic_checkin);
        holder.getStatusView().setVisibility(View.GONE);
    }
}
