package com.melvovio.app;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

/**
 * The tests' runner: tests begin behind the start-up signature check. While its tests run, System.exit is refused
 * (SecurityException) when a frame of the app is on the stack; everything else is allowed. The check's own catch
 * then logs the refusal, its finally runs CleanupHelper.initApp(), and TCApplication.onCreate returns.
 * Each test is a new process of the app: its own class loader, so the app's static state starts empty. That
 * sandbox is made when its test begins and dropped when it ends (Robolectric would make them all at the class's
 * start and keep them to its end). The threads the app leaves running hold on to its classes, so each test class
 * runs in a JVM of its own (surefire's reuseForks=false).
 */
public class BehindCheckRunner extends RobolectricTestRunner {

    private boolean grouping;
    private AndroidSandbox running;

    public BehindCheckRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        grouping = true;
        try {
            return super.classBlock(notifier);
        } finally {
            grouping = false;
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration config = super.createClassLoaderConfig(method);
        return grouping ? config : new InstrumentationConfiguration.Builder(config)
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected AndroidSandbox getSandbox(FrameworkMethod method) {
        AndroidSandbox sandbox = super.getSandbox(method);
        if (!grouping) {
            running = sandbox;
        }
        return sandbox;
    }

    @Override
    protected Statement methodBlock(FrameworkMethod method) {
        Statement test = super.methodBlock(method);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    test.evaluate();
                } finally {
                    drop(running);
                }
            }
        };
    }

    private void drop(AndroidSandbox sandbox) throws ReflectiveOperationException {
        Field manager = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
        manager.setAccessible(true);
        Field cache = SandboxManager.class.getDeclaredField("sandboxesByKey");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(manager.get(this))).values().remove(sandbox);
        sandbox.shutdown();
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
