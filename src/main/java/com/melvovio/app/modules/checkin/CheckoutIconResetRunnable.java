package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.deutschepostag36783.R;

class CheckoutIconResetRunnable implements Runnable {
    final RegistrantListFragment fragment;
    final RegistrantListFragment.RegistrantAdapter.RegistrantViewHolder holder;

    CheckoutIconResetRunnable(RegistrantListFragment registrantListFragment, RegistrantListFragment.RegistrantAdapter.RegistrantViewHolder viewHolder) {
        fragment = registrantListFragment;
        holder = viewHolder;
    }

    /**
     * Puts the checkout button back to its default icon and hides the status view for this row.
     */
    public void run() {
        holder.getCheckOutButton().setImageResource(R.drawable.ic_checkout);
        holder.getStatusView().setVisibility(View.GONE);
    }
}
