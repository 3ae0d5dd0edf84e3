/*
 * Builds and cancels local notifications and exact alarms, and assembles two key strings. Alarms
 * go to AlarmBroadcastReceiver as broadcast PendingIntents whose request code is the numeric id
 * and whose extras carry the notification content. Shown notifications use a channel named from
 * the "app" database record. activeNotificationIds is shared static state: showNotification adds
 * to it, and cancelNotification removes from it.
 */
package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DatabaseHelper;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.Builder;

import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    /**
     * Static and unsynchronized, so every caller in the process shares this one list of ids.
     */
    public static List<Integer> activeNotificationIds = new ArrayList<>();

    private static String appendSaltA(String temporaryKey) {
        return temporaryKey + "3IlTt4lmdfZ";
    }

    private static String appendSaltB(String temporaryKey) {
        return temporaryKey + "mzhuxIRs";
    }

    /**
     * Cancels by rebuilding a PendingIntent that matches the scheduled one: same receiver, action
     * and request code. Extras such as "package" are not part of PendingIntent matching. The id
     * must parse as an int, otherwise Integer.parseInt throws.
     */
    public static void cancelAlarm(Context context, Intent intent, String id, String title, String message, int icon, long delayTime) {
        Intent notifyIntent = new Intent(context, AlarmBroadcastReceiver.class);
        notifyIntent.setAction("com.melvovio.app.action.notify");
        notifyIntent.putExtra("intent", intent);
        notifyIntent.putExtra("id", id);
        notifyIntent.putExtra("title", title);
        notifyIntent.putExtra("message", message);
        notifyIntent.putExtra("icon", icon);
        PendingIntent appIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(appIntent);
    }

    private static String getTitleExtra(Intent intent) {
        if (intent.hasExtra("title")) return intent.getStringExtra("title");
        return "";
    }

    public static void cancelNotification(Context context, int id) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
            if (activeNotificationIds.contains(id)) {
                // Integer.valueOf forces remove(Object); a plain int would call remove(index), and
                // id 5 would then remove the sixth element.
                activeNotificationIds.remove(Integer.valueOf(id));
            }
        } catch (Exception ignore) { }
    }

    public static void scheduleAlarm(Context context, Intent intent, String id, String title, String message, int icon, long tiggerTime) {
        Intent notifyIntent = new Intent(context, AlarmBroadcastReceiver.class);
        notifyIntent.setAction("com.melvovio.app.action.notify");
        notifyIntent.putExtra("package", context.getPackageName());
        notifyIntent.putExtra("intent", intent);
        notifyIntent.putExtra("id", id);
        notifyIntent.putExtra("title", title);
        notifyIntent.putExtra("message", message);
        notifyIntent.putExtra("icon", icon);
        // The request code comes from the id, so each id owns one alarm slot; FLAG_CANCEL_CURRENT
        // replaces any earlier pending alarm with the same id.
        PendingIntent appIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19, set() may be deferred or batched by the system, so setExact is used there
        // to keep the trigger time.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, tiggerTime, appIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, tiggerTime, appIntent);
        }
    }

    private static int getIconExtra(Intent intent) {
        if (intent.hasExtra("icon")) return intent.getIntExtra("icon", 0);
        return 0;
    }

    public static String getKeyA() {
        // Joins three parts in order: FileUtil.textA, UrlUtil's primary key, then the fixed suffix
        // from appendSaltA. Changing any part or the order changes the result.
        return appendSaltA(FileUtil.textA + UrlUtil.getPrimaryKey());
    }

    public static String getKeyB() {
        // Same three-part join as getKeyA, using textB, the secondary key and appendSaltB.
        return appendSaltB(FileUtil.textB + UrlUtil.getSecondaryKey());
    }


    public static void cancelAllNotifications(Context context) {
        // Iterates over a copy because cancelNotification removes ids from activeNotificationIds;
        // looping over the live list would throw ConcurrentModificationException.
        List<Integer> copyOfnotificationIds = new ArrayList<>();
        copyOfnotificationIds.addAll(NotificationHelper.activeNotificationIds);
        for (int notificationId : copyOfnotificationIds) {
            NotificationHelper.cancelNotification(context, notificationId);
        }

    }

    public static void showNotification(Context context, int notificationId, String title, String message, Intent intent, int icon) {
        Builder builder;
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels any notification with the same id first, so reposting replaces it instead of
        // updating it in place.
        notificationManager.cancel(notificationId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One channel per app, keyed by AppConfig.appId. Its display name comes from the
            // record's "name" text, or falls back to the app_name string.
            ContentRecord channel = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
            String id = AppConfig.appId;
            builder = new Builder(context.getApplicationContext(), id);

            NotificationChannel mChannel = new NotificationChannel(
                    id, channel.getTextOrDefault("name", context.getString(R.string.app_name)), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        } else
            builder = new Builder(context.getApplicationContext());

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this id, so a tap opens the
        // newly passed intent.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending)
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVibrate(new long[]{300, 100, 300})
                .setWhen(System.currentTimeMillis());

        android.app.Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);

        // The contains check keeps ids unique, so reposting id 7 twice leaves a single 7 in the
        // list.
        if (!NotificationHelper.activeNotificationIds.contains(notificationId)) {
            NotificationHelper.activeNotificationIds.add(notificationId);
        }

    }


    public static void showNotificationWithActions(Context context, int notificationId,
                                                   String title, String message, Intent[] actions, Intent openApp, int icon) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ContentRecord channel = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
            String id = AppConfig.appId;
            builder = new Builder(context.getApplicationContext(), id);

            NotificationChannel mChannel = new NotificationChannel(
                    id, channel.getTextOrDefault("name", context.getString(R.string.app_name)), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        } else
            builder = new Builder(context.getApplicationContext());


        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with those of openApp.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, openApp, PendingIntent.FLAG_UPDATE_CURRENT);

        // At most three actions are used. With two intents, action3 stays null and only two
        // buttons are added; any intents after the third are ignored.
        Intent action1 = actions.length > 0 ? actions[0] : null;
        Intent action2 = actions.length >= 2 ? actions[1] : null;
        Intent action3 = actions.length >= 3 ? actions[2] : null;

        Action ac1 = null, ac2 = null, ac3 = null;
        if (action1 != null) {
            // Each button's icon and label come from the action intent's own "icon" and "title"
            // extras, defaulting to 0 and "" when absent.
            ac1 = new Action.Builder(getIconExtra(action1), getTitleExtra(action1), createBroadcastIntent(context, notificationId, action1)).build();
        }

        if (action2 != null) {
            ac2 = new Action.Builder(getIconExtra(action2), getTitleExtra(action2), createBroadcastIntent(context, notificationId, action2)).build();
        }
        if (action3 != null) {
            ac3 = new Action.Builder(getIconExtra(action3), getTitleExtra(action3), createBroadcastIntent(context, notificationId, action3)).build();
        }
        builder
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending)
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVibrate(new long[]{300, 100, 300})
                .setWhen(System.currentTimeMillis());
        if (ac1 != null) {
            builder.addAction(ac1);
        }
        if (ac2 != null) {
            builder.addAction(ac2);
        }
        if (ac3 != null) {
            builder.addAction(ac3);
        }
        android.app.Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    private static PendingIntent createBroadcastIntent(Context context, int notificationId, Intent intent) {
        // Every action broadcast uses the notification id as its request code, with
        // FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
