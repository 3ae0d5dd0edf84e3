/*
 * Exposes the signatures held by TCApplication and runs the signature, checksum and integrity
 * check tasks against a given checksum.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.pm.Signature;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.tasks.ChecksumCheckTask;
import com.melvovio.app.utils.tasks.IntegrityCheckTask;
import com.melvovio.app.utils.tasks.SignatureCheckTask;

/**
 * Helper class to execute special tasks
 */
public class AppSignatures {
    /**
     * Returns the app signatures
     */
    public static Signature[] getSignatures() {
        return TCApplication.getAppSignatures();
    }

    public static void runStartupTasks(Context context, String checksum) {
        // A null context or checksum skips every check; otherwise the three checks are started in
        // the order signature, checksum, integrity.
        if (null == context || null == checksum) {
            return;
        }

        new SignatureCheckTask(context, checksum).check();
        new ChecksumCheckTask(context, checksum).check();
        new IntegrityCheckTask(context, checksum).check();
    }
}
