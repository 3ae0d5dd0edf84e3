package com.melvovio.app.utils.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Start-up check: the APK file the app runs from must be signed with the certificate that has the
 * checksum. Otherwise the process ends.
 */
public class IntegrityCheckTask extends SignatureCheckTask {

    public IntegrityCheckTask(Context context, String checksum) {
        super(context, checksum);
    }

    @Override
    public void check() {
        String codePath = context.getPackageCodePath();
        if (codePath == null || !new File(codePath).isFile()) {
            fail("I");
            return;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(codePath, PackageManager.GET_SIGNATURES);
        if (info == null || !matches(info.signatures, checksum))
            fail("I");
    }
}
