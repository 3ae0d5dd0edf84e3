/*
 * Dialog click listener that ignores every click and keeps no state.
 */
package com.melvovio.app.utils;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    /* no-op */
  }
}
