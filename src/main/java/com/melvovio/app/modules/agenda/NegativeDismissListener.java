/*
 * Negative-button handler that closes the dialog and hides the fragment's progress indicator; with
 * a null dialog it does neither.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import com.melvovio.app.views.MessageDialog;

class NegativeDismissListener implements MessageDialog.INegativeButtonClickListener
{

	@Override
	public void onNegativeClick(View v, MessageDialog dialog)
	{
		if (dialog != null) {
            dialog.dismiss();
            adapter.hideProgress();
        }
	}
	final AgendaFragment adapter;


	NegativeDismissListener(AgendaFragment fragment)
	{
		adapter = fragment;
	}

}
