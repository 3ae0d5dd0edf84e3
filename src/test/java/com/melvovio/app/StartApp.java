package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): launches the app from the manifest's LAUNCHER intent under Robolectric,
 * lets it run, and writes the screen as target/start/screen.png and its visible texts as target/start/texts.txt.
 * Only the Android host's part (it runs the services the app starts, as Android would): the app does the rest.
 * The web API is the stand-in under stubs/api, started on the app's own base_api_url setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.melvovio.stubs.api.ApiStandIn api = com.melvovio.stubs.api.ApiStandIn.startFor(
                app.getString(com.melvovio.deutschepostag36783.R.string.base_api_url));
        try {
            run();
        } finally {
            api.stop();
        }
    }

    /** Runs the services the app has started since the last call. */
    static void runStartedServices() throws Exception {
        Intent service;
        while ((service = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
    }

    private void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.melvovio.deutschepostag36783");
        android.content.pm.ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 30; i++) {
            runStartedServices();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(100);
        }
        Activity top = activity;
        Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(top).getNextStartedActivity()) != null) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        }
        File dir = new File("target/start");
        dir.mkdirs();
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(new File(dir, "texts.txt"), "UTF-8")) {
            texts.println(top.getClass().getName());
            writeTexts(root, texts);
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                writeTexts(group.getChildAt(i), out);
            }
        }
    }
}
