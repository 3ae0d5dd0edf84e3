/*
 * Forwards every click on its view to ConfirmHandler.confirm() and ignores which view was clicked.
 */
package com.melvovio.app.utils;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final ConfirmHandler handler;

    ConfirmClickListener(ConfirmHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.confirm();
    }
}
