/*
 * Sets up process-wide services at app start and holds state shared by all screens. onCreate runs
 * in a fixed order: cipher key and singleton first, then language, theme colours, install
 * timestamp, fonts and the message subscription. After those come the ad session reset, the
 * network receiver, the process lifecycle hookup and the signatures. A single static PubNub client
 * is built lazily from an event's messagingsettings row and rebuilt when a different event ID is
 * requested. setCurrentActivity records the screen used to find a fragment for incoming messages,
 * and the process lifecycle callbacks update isForeground and clear stored timeout data.
 */
package com.melvovio.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.PubNubManager;
import com.melvovio.app.utils.StringCipher;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.pubnub.PubNubCallback;
import com.melvovio.app.utils.timeout.TimeoutStore;
import com.melvovio.deutschepostag36783.R;

import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TCApplication extends MultiDexApplication implements
 LifecycleObserver {
 static BaseActivity currentActivity = null;
 static boolean activityReady;
 private static TCApplication instance;
 private static Signature[] signatures;
 private static NetworkChangeReceiver networkReceiver;
 public boolean isForeground;
 private static PubNub pubNub;
 /** Whether ErrorConsumer shows the errors it receives. */
 public static boolean errorsEnabled = true;
 /** The application context, set in onCreate. */
 public static Context appContext;

 /**
  * Starts empty, so the first non-blank event ID differs from it and triggers creation in
  * ensurePubNub.
  */
 private static String pubNubEventId = "";

 /**
  * A fresh process has an empty static map, so stored timeout data from an earlier run is cleared;
  * while any event timer exists in memory, the store is left alone.
  */
 private void clearTimeoutsIfEmpty() {
  if (TCActivity.timeoutObjects == null || TCActivity.timeoutObjects.isEmpty()) {
   Log.v("FRD_TIMEOUT", "Data cleared (by app destroy or app launch)");
   TimeoutStore.clear(getApplicationContext());
  }
 }

 /**
  * Keeps the last Fragment in the fragment manager's list, so later entries win, and
  * returns null when none match. currentActivity is dereferenced without a check, so
  * setCurrentActivity must have run first.
  */
 static Fragment findTopFragment() {
  Fragment topFragment = null;
  List<Fragment> frags = currentActivity.getSupportFragmentManager().getFragments();

  if (frags != null) {
   for (Fragment frag : frags) {
    if (frag instanceof Fragment) {
     topFragment = frag;
    }
   }
  }
  return topFragment;
 }

 public static void resetActivityReady() {
  activityReady = false;
 }

 private void initCalligraphy() {
  CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build());
 }

 private void initAppServices() {
  initCalligraphy();
  subscribeToMessages();
 }

 private void loadSignatures() {
  try {
   signatures = this.getApplicationContext()
           .getPackageManager()
           .getPackageInfo(this.getApplicationContext().getPackageName(),
                   PackageManager.GET_SIGNATURES).signatures;
  } catch (Exception ls) {
   AppConfig.Dev.logTagged("App", "S not found");
  }
 }

 public static Signature[] getSignatures() {
  return signatures;
 }

 public static Signature[] getAppSignatures() {
  return signatures;
 }

 public static TCApplication getApplication() {
  return instance;
 }

 public static Context getAppContext() {
  return appContext;
 }

 /** The screen registered through setCurrentActivity, or null before the first one. */
 public static FragmentActivity getCurrentActivity() {
  return currentActivity;
 }

 /** Shows the message in a dialog on the given screen, on its UI thread. */
 public static void showError(final FragmentActivity activity, final String message) {
  activity.runOnUiThread(new Runnable() {
   @Override
   public void run() {
    if (!activity.isFinishing())
     new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
   }
  });
 }

 /** Whether the app is in the foreground (process lifecycle between ON_START and ON_PAUSE). */
 public static boolean isAppRunning() {
  return instance != null && instance.isForeground;
 }

 /**
  * Applies the stored language and reloads the theme colours and labels, e.g. after a sync
  * brought new app data.
  */
 public static void initialize(Context context, String language) {
  updateLanguage(context, language);
  Localization.ThemeColors.init();
 }

 public static void initialize() {
  initialize(getInstance(), null);
 }

 /** Drops the PubNub client, so it is built again from freshly synced messagingsettings. */
 public static void resetState() {
  pubNub = null;
  pubNubEventId = "";
 }

 public static void initPubNub(String eventId) {
  ensurePubNub(eventId);
 }

 /** The session's event changed: the PubNub client is switched to that event. */
 public static void onEventChanged(String eventId) {
  ensurePubNub(eventId);
 }

 /** Prepares the app-wide services and the event's labels and theme for the event a launcher opens. */
 public static void setupEvent(Context context, String eventId) {
  ensurePubNub(eventId);
  Localization.ThemeColors.loadForEvent(AppConfig.appId, eventId);
 }

 /**
  * Subscribes the event's client to the event's inbox conversation (messagingsettings
  * conversationid); chat channels are subscribed separately.
  */
 public static void subscribeToEvent(String eventId) {
  PubNub client = getPubNub(eventId);
  String channel = DatabaseHelper.queryFirstWhere("messagingsettings", "eventid", eventId).getText("conversationid");
  if (client != null && !StringUtils.isBlank(channel)) {
   client.subscribe().channels(java.util.Collections.singletonList(channel)).execute();
  }
 }

 static void notifyFragment(final Fragment topFragment,
                                 String s) {
  // Only a ChatFragment receives the message; null or any other fragment type is ignored. The chat
  // module is not in this tree, so the fragment is matched by class name and onMessage is called
  // through reflection.
  if (topFragment != null && topFragment.getClass().getName().equals("com.melvovio.app.modules.messaging.chat.detail.ChatFragment")) {
   try {
    for (java.lang.reflect.Method m : topFragment.getClass().getMethods())
     if (m.getName().equals("onMessage") && m.getParameterTypes().length == 2) m.invoke(topFragment, s, null);
   } catch (Exception e) {
    Log.w("TCApplication", "Chat message not delivered", e);
   }
  }
 }

 private void registerNetworkReceiver() {
  networkReceiver = new NetworkChangeReceiver();
  IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
  // Registered on the application rather than on a screen, so connectivity broadcasts reach
  // NetworkChangeReceiver independently of which activity is open.
  registerReceiver(networkReceiver, filter);
 }

 private void resetAdSession() {
  ContentValues values = new ContentValues();
  values.put("logged_this_session", "0");
  final Context context = this.getApplicationContext();
  if (context != null) {
   // getInstance gives the helper a context before the update; logged_this_session in the ad table
   // is reset to 0 on each process start.
   DatabaseHelper.getInstance(context);
   DatabaseHelper.update("ad", values);
  }
 }

 private void ensureInstallTimestamp() {
  // Written only when blank, so the stored value stays the time of the first launch that reached
  // this code.
  String storedTimestamp = PrefsUtils.getString2(this.getApplicationContext(), "QXBw", getString(R.string.barcode), "");
  if (StringUtils.isBlank(storedTimestamp)) {
   String timestamp = String.valueOf(System.currentTimeMillis());
   PrefsUtils.putString2(this.getApplicationContext(), "QXBw", getString(R.string.barcode), timestamp);
  }
 }

 private static void subscribeToMessages() {
  // Runs once from onCreate through initAppServices; MessageConsumer receives each item the
  // PubNubManager subject emits after the two chained calls.
  PubNubManager.INSTANCE.getMessageSubject()
          .hide()
          .subscribeOn(io.reactivex.schedulers.Schedulers
                  .io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers
                  .mainThread())
          .subscribe(new MessageConsumer());
 }

 private void logSignatures() {
  StringUtils.logSignatureCodes(this.getApplicationContext());
 }

 public static void clearSignatures() {
  signatures = null;
 }

 public static void ensurePubNub(String eventId) {
  // If Event ID has changed, clear the PubNub instance for recreation next time its needed.
  if (!pubNubEventId.equals(eventId)) {
   pubNub = null;
  }

  // Create a new PubNub instance if one doesn't exist already
  if (pubNub == null) {
   createPubNub(eventId);
  }
 }

 public static PubNub getPubNub(String eventId) {
  // eventId must not be null, since equals is called on it; a matching ID returns the cached
  // client as it is.
  if (eventId.equals(pubNubEventId)) {
   return pubNub;
  } else {
   ensurePubNub(eventId);
   return pubNub;
  }
 }

 // Whether the first activity has been registered
 public static boolean isActivityReady() {
  return activityReady;
 }

 public static PubNub getPubNubForCurrentEvent() {
  // Unlike getPubNub, no event comparison is made: an existing client is returned as it is, and
  // one is built for the session's event only when none exists.
  if (pubNub == null) {
   ensurePubNub(EventSession.getInstance().getEventId());
  }

  return pubNub;
 }

 public static void createPubNub(String eventId) {
  // A blank event ID builds nothing and leaves pubNub unchanged.
  if (!StringUtils.isBlank(eventId)) {
   final ContentRecord settings = DatabaseHelper.queryFirstWhere("messagingsettings", "eventid", eventId);
   PNConfiguration config = new PNConfiguration();
   // Both keys are required; without them the client is cleared, and pubNubEventId keeps its old
   // value because it is updated only after a successful build.
   if (!settings.hasValue("pubnubsubscribekey") || !settings.hasValue("pubnubpublishkey")) {
    // Settings invalid, clear the PubNub instance.
    pubNub = null;
    return;
   }

   config.setSubscribeKey(settings.getText("pubnubsubscribekey"));
   config.setPublishKey(settings.getText("pubnubpublishkey"));

   // A cipher key is set only when encryptionenabled is "1" and a key is stored.
   if (settings.getTextOrDefault("encryptionenabled", "0").equals("1") && settings.hasValue("encryptionkey"))
    config.setCipherKey(settings.getText("encryptionkey"));

   // Forces TLS for the client's connections.
   config.setSecure(true);

   if (getInstance().getApplicationContext() != null) {
    // The device ID is the client UUID and, through DensityUtils.toAuthKey, also the source of its
    // auth key; both are skipped without an application context.
    String deviceId = DeviceIds.getDeviceId(getInstance().getApplicationContext());
    config.setUuid(deviceId);
    config.setAuthKey(DensityUtils.toAuthKey(deviceId));
   }

   // Create new PubNub instance and add the default listener
   pubNub = new PubNub(config);
   pubNub.addListener(new PubNubCallback(getInstance().getApplicationContext()));

   // Store the ID for this PubNub instance.
   pubNubEventId = eventId;
  }
 }

 public static synchronized TCApplication getInstance() {
  return instance;
 }

 @Override
 protected void attachBaseContext(Context newBase) {
  super.attachBaseContext(newBase);
  // Receivers that a host builds before onCreate read it in their field initialisers.
  appContext = newBase;
  // MultiDex is enabled
  MultiDex.install(this);
 }

 @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
 public void onAppBackgrounded() {
  // isForeground is false from the process ON_PAUSE and true again from ON_START.
  isForeground = false;
 }

 @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
 public void onAppDestroy() {
  clearTimeoutsIfEmpty();
 }

 @OnLifecycleEvent(Lifecycle.Event.ON_START)
 public void onAppForegrounded() {
  isForeground = true;
  clearTimeoutsIfEmpty();
 }

 @Override
 public void onCreate() {
  // Assigned before super.onCreate, so it is in place before any later startup step runs.
  StringCipher.defaultKey = "QFZ";
  // Set first because later steps, such as createPubNub through subscribeToMessages, call
  // getInstance.
  if (instance == null)
   instance = this;
  appContext = getApplicationContext();

  super.onCreate();

  updateLanguage(this, null);

  Localization.ThemeColors.init();

  ensureInstallTimestamp();
  initAppServices();

  resetAdSession();
  registerNetworkReceiver();

  // Hands the application to addObserver on the process-wide lifecycle; the annotated methods
  // above are the ones TCApplication_LifecycleAdapter invokes.
  ProcessLifecycleOwner.get()
          .getLifecycle()
          .addObserver(this);

  loadSignatures();
  logSignatures();
 }

 // This method is used to set the app language.
 public static void updateLanguage(Context context, String language) {
  Configuration cfg = context.getResources().getConfiguration();
  // Only the stored language preference drives the change; when it is blank, nothing is updated.
  String langCode = DeviceIds.getPreference(context, "language");

  AppConfig.Dev.logTagged("FRD_LNG_TCA", "Lang: " + langCode);

  if (!StringUtils.isBlank(langCode)) {
   String confOption;
   String confLang = Locale.getDefault().toString();
   // confOption is the device locale in dash form when supportedLanguages lists it with either
   // separator, else its bare language. For example, with default de_DE and only de listed,
   // confOption is de.
   if (DeviceIds.supportedLanguages.containsKey(confLang) || DeviceIds.supportedLanguages.containsKey(confLang.replace("_", "-"))) {
    confOption = confLang.replace("_", "-");
   } else {
    confOption = Locale.getDefault().getLanguage().split("_")[0];
   }

   AppConfig.Dev.logTagged("FRD_LNG_TCA", "Locale Default: " + Locale.getDefault().toString());
   AppConfig.Dev.logTagged("FRD_LNG_TCA", "Conflang: " + confOption);

   // Applies only on a mismatch. Stored fr against de gives Locale("fr"), and Locale.setDefault
   // makes a repeat call compute fr as well, so the repeat does nothing.
   if (!langCode.equals(confOption)) {
    Locale locale;

    // zh_CN and zh_TW map to the region-bearing constants, since new Locale would read the whole
    // code as a language.
    if (langCode.equals("zh_CN")) {
     locale = Locale.SIMPLIFIED_CHINESE;
    } else if (langCode.equals("zh_TW")) {
     locale = Locale.TRADITIONAL_CHINESE;
    } else {
     locale = new Locale(langCode);
    }
    AppConfig.Dev.logTagged("FRD_LNG_TCA", "Locale set by updateLanguae: " + locale.toString());
    cfg.locale = locale;
    Locale.setDefault(locale);
    context.getResources().updateConfiguration(cfg, context.getResources().getDisplayMetrics());
    // Also apply the locale to the system resources
    final Resources tcResource = Resources.getSystem();
    Configuration config = tcResource.getConfiguration();
    config.locale = cfg.locale;
    Resources.getSystem().updateConfiguration(config, Resources.getSystem().getDisplayMetrics());
   }
  }
 }
 /**
  * Marks the app ready and records the screen findTopFragment reads; resetActivityReady clears
  * only the flag, not the activity.
  */
 public static void setCurrentActivity(BaseActivity activity) {
  activityReady = true;
  currentActivity = activity;
 }
}
