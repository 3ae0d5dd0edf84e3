package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.Arrays;

/**
 * The start: the app is launched from its LAUNCHER intent. TCApplication.onCreate ends with the signing-certificate
 * check (StringUtils.logSignatureCodes, ViewStyler.verifySignature), which ends the process with System.exit(0)
 * when an expected code is blank. Two pieces of those codes are not in the source tree, so the check ends every
 * start here. The exit is turned into an error, so that the test run outlives it.
 */
public class StartCheckTest {

    static final class ExitCalled extends Error {
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    @Test
    public void theStartEndsAtTheSignatureCheck() {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        Result result;
        try {
            result = JUnitCore.runClasses(LaunchFromLauncher.class);
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(1, result.getFailureCount());
        ExitCalled exit = null;
        for (Throwable t = result.getFailures().get(0).getException(); t != null && exit == null; t = t.getCause()) {
            exit = t instanceof ExitCalled ? (ExitCalled) t : null;
        }
        assertNotNull("the start failed otherwise: " + result.getFailures().get(0).getTrace(), exit);
        assertEquals(0, exit.status);
        String trace = Arrays.toString(exit.getStackTrace());
        assertTrue(trace, trace.contains("com.melvovio.app.utils.ViewStyler.verifySignature"));
        assertTrue(trace, trace.contains("com.melvovio.app.TCApplication.onCreate"));
    }

    /** Run by the test above only (surefire leaves nested classes out). */
    @RunWith(RobolectricTestRunner.class)
    public static class LaunchFromLauncher {
        @Test
        public void launch() throws Exception {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                    .setup();
            fail("the start went on past the signature check");
        }
    }
}
