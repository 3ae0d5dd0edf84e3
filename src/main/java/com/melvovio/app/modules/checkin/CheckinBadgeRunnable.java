/*
 * Resets one registrant row's badge: when run, it swaps the row's check-in button to the
 * ic_checkin image and hides the row's status view, using the holder given at construction.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.deutschepostag36783.R;

class CheckinBadgeRunnable implements Runnable { final RegistrantSearchFragment.RegistrantAdapter.RegistrantViewHolder holder;
    final RegistrantSearchFragment adapter;
    CheckinBadgeRunnable(RegistrantSearchFragment adapter, RegistrantSearchFragment.RegistrantAdapter.RegistrantViewHolder holder) {
        this.adapter = adapter; this.holder = holder; }
    @Override
    public void run() {
        holder.getCheckInButton().setImageResource(R.drawable.ic_checkin);
        holder.getStatusView().setVisibility(View.GONE);
    }
}
