package com.melvovio.app;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.security.Permission;

/**
 * The tests' runner: tests begin behind the start-up signature check. While its tests run, System.exit is refused
 * (SecurityException) when a frame of the app is on the stack; everything else is allowed. The check's own catch
 * then logs the refusal, its finally runs CleanupHelper.initApp(), and TCApplication.onCreate returns.
 * Each test is a new process of the app: its own class loader, so the app's static state starts empty.
 */
public class BehindCheckRunner extends RobolectricTestRunner {

    public BehindCheckRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    public void run(RunNotifier notifier) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.melvovio.app.")) {
                        throw new SecurityException("System.exit(" + status + ") refused");
                    }
                }
            }
        });
        try {
            super.run(notifier);
        } finally {
            System.setSecurityManager(before);
        }
    }
}
