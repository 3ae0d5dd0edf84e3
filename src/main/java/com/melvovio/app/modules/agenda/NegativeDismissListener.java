package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.ContactRequestObserver;

class NegativeDismissListener implements ContactRequestObserver.INegativeButtonClickListener
{

	@Override
	public void onNegativeClick(View v, ContactRequestObserver dialog)
	{
		// A null dialog leaves the progress indicator showing, since hideProgress runs only inside
		// this check.
		if (dialog != null) {
            dialog.dismiss();
            adapter.hideProgress();
        }
	}
	final SessionListFragment adapter;


	NegativeDismissListener(SessionListFragment fragment)
	{
		adapter = fragment;
	}

}
