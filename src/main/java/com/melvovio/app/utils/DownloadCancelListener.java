/*
 * Cancelling the progress dialog cancels the PDF download task it is attached to, passing true to
 * cancel.
 */
package com.melvovio.app.utils;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final PdfLoader.DownloadPdfTask downloadTask;

    DownloadCancelListener(PdfLoader.DownloadPdfTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        downloadTask.cancel(true);
    }
}
