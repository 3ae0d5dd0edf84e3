package com.melvovio.app.utils.tasks;

import android.content.Context;
import android.content.pm.Signature;
import android.util.Base64;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppSignatures;

import java.security.MessageDigest;

/**
 * Start-up check: one of the app's signing certificates must have the given checksum (the
 * Base64 SHA digest of the certificate, as ViewStyler.verifySignature computes it). Otherwise
 * the process ends.
 */
public class SignatureCheckTask {
    protected final Context context;
    protected final String checksum;

    public SignatureCheckTask(Context context, String checksum) {
        this.context = context;
        this.checksum = checksum;
    }

    /** True when a certificate of the list has the checksum. */
    static boolean matches(Signature[] signatures, String checksum) {
        if (signatures == null || checksum == null)
            return false;
        for (Signature signature : signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                if (Base64.encodeToString(md.digest(), Base64.DEFAULT).trim().equals(checksum.trim()))
                    return true;
            } catch (Exception e) {
                AppConfig.Dev.logTagged("FRD_AT", "Error : " + e.getMessage());
            }
        }
        return false;
    }

    static void fail(String reason) {
        AppConfig.Dev.logTagged("FRD_AT", reason);
        System.exit(0);
    }

    public void check() {
        if (!matches(AppSignatures.getSignatures(), checksum))
            fail("S");
    }
}
