package com.melvovio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

    private void run() throws Exception {
        Activity top = AppHost.launch(null, 30);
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
            for (String text : AppHost.texts(top)) {
                texts.println(text);
            }
        }
    }
}
