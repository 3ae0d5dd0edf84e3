/*
 * Confirm handler that closes the dialog and deletes the personal-program entry of the first
 * clashing session row. It then inserts the toggle listener's own item and refreshes its button.
 */
package com.melvovio.app.utils;

import android.view.View;

import java.util.List;

import com.melvovio.app.views.MessageDialog;

class ReplaceSessionListener implements MessageDialog.IPositiveButtonClickListener {
    final PersonalProgramToggleListener c;
    final List al;
    final String type;

    ReplaceSessionListener(PersonalProgramToggleListener c, List al, String type) {
        this.c = c;
        this.al = al;
        this.type = type;
    }

    @Override
    public void onPositiveClick(View v, MessageDialog dialog) {
        dialog.dismiss();
        c.item.deleteEntry(((ContentRecord) al.get(0)).getText("id"), type);
        c.item.insertEntry(type);
        c.item.refreshButton();
    }
}
