/*
 * Forwards a tap on a dialog item to its owning ImageSourceDialog, passing the label stored at the
 * tapped index to runSelected.
 */
package com.melvovio.app.utils;

import android.content.DialogInterface;

class ImageSourceClickListener implements DialogInterface.OnClickListener {
    final CharSequence[] items;
    final ImageSourceDialog owner;

    ImageSourceClickListener(ImageSourceDialog owner, CharSequence[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.runSelected(this.items[which]);
    }
}
