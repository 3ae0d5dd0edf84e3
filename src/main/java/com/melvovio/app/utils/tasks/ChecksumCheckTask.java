package com.melvovio.app.utils.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Start-up check: the signatures the package manager reports now for the installed package (not
 * the ones cached at start) must include the certificate with the checksum. Otherwise the process
 * ends.
 */
public class ChecksumCheckTask extends SignatureCheckTask {

    public ChecksumCheckTask(Context context, String checksum) {
        super(context, checksum);
    }

    @Override
    public void check() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (!matches(info.signatures, checksum))
                fail("C");
        } catch (PackageManager.NameNotFoundException e) {
            fail("C");
        }
    }
}
