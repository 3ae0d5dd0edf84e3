/*
 * Handles a dialog's negative button by closing that dialog and opening the event screen for the
 * owner item's eventid, started from the owner's host activity under the ContactObserver
 * navigation tag.
 */
package com.melvovio.app.modules.favorites2;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.MessageDialog;
import com.melvovio.app.views.MessageDialog.INegativeButtonClickListener;

class EventOpenListener implements INegativeButtonClickListener {
    final ContactObserver owner;

    EventOpenListener(ContactObserver contactObserver) {
        owner = contactObserver;
    }

    @Override
    public void onNegativeClick(View view, MessageDialog originDialog) {
        originDialog.dismiss();
        Intent i = new Intent();
        i.putExtra("eventid", owner.item.getText("eventid"));
        Navigator.openActivity(owner.host.getHostActivity(), i, Navigator.EVENT_TARGET, ContactObserver.navigationTag);
    }
}
