/*
 * Handles pull-to-refresh on the agenda. When a network is available, it asks the owner to reload
 * the agenda, passing one of two codes chosen by the owner's logged-in flag. Otherwise it ends the
 * refresh at once and shows the localized no-internet message.
 */
package com.melvovio.app.modules.agenda;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.Localization.ThemeColors;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final AgendaFragment owner;

    SwipeRefreshListener(AgendaFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(owner.getActivity())) {
            if (!owner.isLoggedInFlag) {
                owner.loadAgenda(false, 100024);
            } else {
                owner.loadAgenda(false, 100025);
            }
        } else {
            // Offline, no load is started, so the spinner is turned off here.
            owner.swipeRefreshLayout.setRefreshing(false);
            Snackbar.make(owner.rootView2, ThemeColors.getLabel(AskQuestionStrings.checkinLabelNoInternet), Snackbar.LENGTH_LONG).show();
        }
    }
}
