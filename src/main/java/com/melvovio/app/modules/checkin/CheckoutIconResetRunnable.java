/*
 * Returns a registrant row's checkout controls to their default look: the view holder's checkout
 * button gets the checkout icon again and its status view is set to GONE, so it takes no space in
 * the layout.
 */
package com.melvovio.app.modules.checkin;

import android.view.View;

import com.melvovio.deutschepostag36783.R;

class CheckoutIconResetRunnable implements Runnable {
    final RegistrantSearchFragment fragment;
    final RegistrantSearchFragment.RegistrantAdapter.RegistrantViewHolder holder;

    CheckoutIconResetRunnable(RegistrantSearchFragment registrantListFragment, RegistrantSearchFragment.RegistrantAdapter.RegistrantViewHolder viewHolder) {
        fragment = registrantListFragment;
        holder = viewHolder;
    }

    public void run() {
        holder.getCheckOutButton().setImageResource(R.drawable.ic_checkout);
        holder.getStatusView().setVisibility(View.GONE);
    }
}
