package com.melvovio.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The Android host's part, once for all tests: launches the manifest's LAUNCHER activity, runs the services the
 * app starts, answers a permission prompt as the user would (allow), and starts the activities the app starts.
 * The app does the rest.
 */
final class AppHost {

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Network on or off, as the device reports it. */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** The LAUNCHER intent of the manifest, with the extras given (e.g. a notification's), launched and followed. */
    static Activity launch(android.os.Bundle extras, int seconds) throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        if (extras != null) {
            launch.putExtras(extras);
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        return follow(activity, seconds);
    }

    /** Lets the app run for the given seconds, then starts what it started; returns the activity on top. */
    static Activity follow(Activity top, int seconds) throws Exception {
        for (int i = 0; i < seconds * 5; i++) {
            runStartedServices();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
            Intent next = Shadows.shadowOf(top).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                answerPermissionPrompt(top);
            } else if (next != null && next.getComponent() != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        return top;
    }

    /** Runs the services the app has started since the last call. */
    static void runStartedServices() throws Exception {
        Intent service;
        while ((service = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
    }

    /** The user allows what the activity asked for. */
    private static void answerPermissionPrompt(Activity activity) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The texts the activity shows, top to bottom. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        addTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The user taps the view that shows the text (a list or grid row through its list); returns the activity on top after. */
    static Activity tap(Activity activity, String text, int seconds) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(activity));
        }
        while (view != null && !click(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return follow(activity, seconds);
    }

    private static boolean click(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            return list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user picks the options menu item with that id; returns the activity on top after. */
    static Activity menu(Activity activity, int itemId, int seconds) throws Exception {
        Shadows.shadowOf(activity).clickMenuItem(itemId);
        return follow(activity, seconds);
    }

    /** The finished activity's result goes back to the one that started it, where the user is again. */
    static Activity back(Activity finished, Activity caller, int seconds) throws Exception {
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        return follow(caller, seconds);
    }

    /** The user taps the row or button showing that text in the dialog on top; returns the activity on top after. */
    static Activity tapInDialog(Activity activity, String text, int seconds) throws Exception {
        return tap(org.robolectric.shadows.ShadowDialog.getLatestDialog(), activity, text, seconds);
    }

    /** The user pulls the activity's list down to refresh it. */
    static Activity pull(Activity activity, int seconds) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(
                findOf(activity.getWindow().getDecorView(), androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class))).onRefresh();
        return follow(activity, seconds);
    }

    /** The first view of that type in the view's tree. */
    static View findOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user picks the options-menu item with that title (its action view when it has one); returns the activity on top after. */
    static Activity menu(Activity activity, String title, int seconds) throws Exception {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                if (item.getActionView() != null && item.getActionView().hasOnClickListeners()) {
                    item.getActionView().performClick();
                } else {
                    activity.onOptionsItemSelected(item);
                }
                return follow(activity, seconds);
            }
        }
        throw new AssertionError("no menu item \"" + title + "\"");
    }

    /** The texts the dialog shows, top to bottom. */
    static List<String> texts(android.app.Dialog dialog) {
        List<String> texts = new ArrayList<>();
        addTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The user taps the view of the dialog that shows the text; returns the activity on top after. */
    static Activity tap(android.app.Dialog dialog, Activity activity, String text, int seconds) throws Exception {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(dialog));
        }
        while (view != null && !click(view)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return follow(activity, seconds);
    }

    /** The texts the dialog on top shows (none when no dialog is showing). */
    static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            addTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The user taps a notification: the activity its content intent names starts; returns the activity on top after. */
    static Activity open(android.app.Notification notification, int seconds) throws Exception {
        Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        return follow(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get(), seconds);
    }

    /** The visible view of the activity that shows the text (null when none). */
    static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The camera shows the scanner view of the activity a frame with that QR code. */
    static void showQrCode(Activity activity, String code) throws Exception {
        com.melvovio.app.views.zxing.ZXingScannerView scanner = (com.melvovio.app.views.zxing.ZXingScannerView) findOf(
                activity.getWindow().getDecorView(), com.melvovio.app.views.zxing.ZXingScannerView.class);
        java.lang.reflect.Field field = com.melvovio.app.views.zxing.BarcodeScannerView.class.getDeclaredField("camera");
        field.setAccessible(true);
        android.hardware.Camera camera = field.get(scanner) != null ? (android.hardware.Camera) field.get(scanner) : android.hardware.Camera.open();
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(code, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int qx = x - 120, qy = y - 40;
                frame[y * 640 + x] = (byte) (qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && qr.get(qx, qy) ? 0 : 255);
            }
        }
        scanner.onPreviewFrame(frame, camera);
    }
}
