/*
 * Handles a swipe-to-refresh on the question list. When online, it reloads from position 0 with
 * the fragment's page size and view type. When offline, it stops the spinner and shows a localized
 * no-internet snackbar.
 */
package com.melvovio.app.modules.askaquestion;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.NetworkUtils;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final QuestionListFragment owner;
    RefreshListener(QuestionListFragment owner){
        this.owner = owner;
    }
    @Override
    public void onRefresh() {
        if(NetworkUtils.isOnline(this.owner.getContext())){
            // No reload starts in the offline branch, so the spinner is stopped there by hand.
            this.owner.loadQuestions(0,this.owner.pageSize,this.owner.viewType,false);
        }else{
            this.owner.swipeRefresh.setRefreshing(false);
            Snackbar.make(this.owner.rootView4,
                        Localization.ThemeColors.getLabel(AskQuestionStrings.checkinLabelNoInternet),
                        Snackbar.LENGTH_LONG)
                    .show();
        }
    }
}
