package com.melvovio.app;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.loopdcontainer.LoopdWizardActivity;
import com.melvovio.app.service.UpdateService;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BroadcastHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventNavigator;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PathNavigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.deutschepostag36783.R;

public class Splash extends com.melvovio.app.TCActivity {

    /**
     * permissionRequested is true while the location prompt is open. receiverPending with
     * pendingIntent marks a broadcast to hand to updateReceiver once the prompt returns.
     */
    boolean receiverPending, permissionRequested;
    Intent pendingIntent;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int locationPermissionCode = 244;

    /**
     * A first run means no stored events, or an app row without apptypeid. On a first run, online
     * starts UpdateService and offline shows the unable view. On later runs, online starts the
     * service and offline posts message 111 to the handler after 3000 ms.
     */
    private void startSyncOrDelay() {
        final ContentRecord app = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
        // The || short-circuits, so the app row is read only when events exist.
        final boolean isfirstTime = DatabaseHelper.count("events") == 0 || !app.hasValue("apptypeid");
        if (!isfirstTime) {
            if (!NetworkUtils.isConnected(getApplicationContext())) {
                Message msg = new Message();
                msg.what = 111;
                // SplashHandler receives this message with what 111 after 3 s.
                handler.sendMessageDelayed(msg, 3000);
            } else {
                startService(new Intent(Splash.this, UpdateService.class));
            }
        } else {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                startService(new Intent(Splash.this, UpdateService.class));
            } else {
                findViewById(R.id.unable).setVisibility(View.VISIBLE);
            }
        }
    }


    // Receives the update service's broadcast
    private BroadcastReceiver updateReceiver = new SplashReceiver(this);

    private void routeLaunchIntent() {
        findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
        ViewStyler.resetLoadingBar(Splash.this);

        String tempLoadingLabel = ThemeColors.getMessage("general_alert_message_loading");
        // When the lookup returns its own key, no text exists for it and the label is left empty.
        final String loadingLabel = "general_alert_message_loading".equals(tempLoadingLabel) ? "" : tempLoadingLabel;
        ((TextView) findViewById(R.id.loading_bar).findViewById(R.id.splashloading)).setText(loadingLabel);

        // loopdevents:// deep links open their target directly
        final Intent genericIntent = getIntent();
        Navigator.NavigationObject interceptedUrlObject = null;
        if (genericIntent != null) {
            Uri data = genericIntent.getData();
            if (data != null) {
                String urlString = data.toString();
                if (urlString.startsWith("loopdevents://")) {
                    interceptedUrlObject = PathNavigator.parseNavigation(Splash.this, urlString);
                }
            }

            // The flags must equal exactly these two. A relaunch from recents that carries
            // notificationClicked has the flag reset to false, so handleNotificationOrError takes
            // the normal sync path instead of reopening the event.
            if (genericIntent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                    && genericIntent.hasExtra("notificationClicked")) {
                final Bundle b = getIntent().getExtras();
                b.putBoolean("notificationClicked", false);
                genericIntent.putExtras(b);
            }
        }

        if (interceptedUrlObject == null) {
            launchLoopdActivity(genericIntent);
        } else {
            startActivity(interceptedUrlObject.intent);
            finish();
        }
    }

    /**
     * Test builds always leave the splash: the access-code screen opens when events are stored or
     * a location permission is not denied, and the wizard opens otherwise, with the source extras
     * copied. Other builds continue in handleNotificationOrError.
     */
    private void launchLoopdActivity(final Intent sourceIntent) {
        final boolean isTestBuild = BroadcastHelper.isTestBuild();
        if (isTestBuild) {
            // Without stored events and without location permission the wizard is shown,
            // otherwise the access-code screen.
            boolean hasStoredEvents = DatabaseHelper.count("events") > 0;
            // Not denied counts as granted here, so holding either coarse or fine location is
            // enough.
            boolean hasLocationPermission =
                    ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_DENIED
                            || ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED;
            Intent loopdIntent;
            if (hasStoredEvents || hasLocationPermission) {
                loopdIntent = new Intent(Splash.this, LoopdAccessCodeActivity.class);
            } else {
                loopdIntent = new Intent(Splash.this, LoopdWizardActivity.class);
            }
            if (sourceIntent != null) {
                final Bundle extras = sourceIntent.getExtras();
                if (extras != null) loopdIntent.putExtras(extras);
            }
            startActivity(loopdIntent);
            finish();
        } else {
            Bundle extras = sourceIntent == null ? null : sourceIntent.getExtras();
            handleNotificationOrError(extras);
        }
    }

    /**
     * Without a clicked notification, it sets the offline label, prompts if a location permission
     * is missing, registers for <package>.update and starts the sync. With one, it stores the
     * eventid in EventSession and opens the event, unless the notification has a messageid but no
     * eventid.
     */
    private void handleNotificationOrError(Bundle extras) {
        if (!(extras != null && extras.getBoolean("notificationClicked", false))) {
            final TextView unableToConnectLabel = findViewById(R.id.unable_to_connect_label);
            unableToConnectLabel.setText(ThemeColors.getMessage("splash_label_unable_to_connect"));

            // Both permissions must be granted to skip the prompt, unlike the either-one test in
            // launchLoopdActivity.
            if ((ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions(this, permissions, locationPermissionCode);
                permissionRequested = true;
            }

            // The receiver is registered before the sync starts; onDestroy unregisters it.
            registerReceiver(updateReceiver, new IntentFilter(getPackageName() + ".update"));
            startSyncOrDelay();
        } else {
            String eventId = extras.getString("eventid");
            String messageId = extras.getString("messageid");

            if (!StringUtils.isBlank(messageId) && StringUtils.isBlank(eventId)) {
                // A message-only notification returns without routing or finishing, so the splash
                // stays on screen.
                return;
            }
            // conversationId comes from the activity intent, while eventId comes from the passed
            // extras.
            String conversationId = getIntent().getStringExtra("conversationId");
            final EventSession eventSession = EventSession.getInstance();
            eventSession.setEventId(Splash.this, eventId);
            EventNavigator.openEventFromNotification(this, getIntent(), eventId, conversationId);
        }
    }

    /**
     * Sets the bundled drawable for the device class and orientation; onCreate and each
     * configuration change call it.
     */
    public void updateSplashImage() {
        final ImageView splash = (ImageView) findViewById(R.id.splash);

        if (NetworkUtils.isTablet(getApplicationContext())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                splash.setImageResource(R.drawable.splash_tablet_landscape);
            } else {
                splash.setImageResource(R.drawable.splash_tablet_portrait);
            }
        } else {
            splash.setImageResource(R.drawable.splash);
        }
    }

    /**
     * Picks the remote splash key by device class and orientation, scoped to AppConfig.appId and
     * splashVariant when a variant is set. A non-blank URL is loaded with SplashImageCallback and
     * sets imageLoading, so repeat calls return early. A blank URL starts SplashDelayTask on a new
     * thread instead.
     */
    public void loadSplashImage() {

        if (imageLoading) return;
        String url;

        if (NetworkUtils.isTablet(getApplicationContext())) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (StringUtils.isBlank(splashVariant)) {
                    url = ThemeColors.getImageString("splashscreenipadlandscape");
                } else {
                    url = ThemeColors.getImageString("splashscreenipadlandscape",
                            AppConfig.appId, splashVariant);
                }
            } else {
                if (StringUtils.isBlank(splashVariant)) {
                    url = ThemeColors.getImageString("splashscreenipadportrait");
                } else {
                    url = ThemeColors.getImageString("splashscreenipadportrait",
                            AppConfig.appId, splashVariant);
                }
            }
        } else {
            if (StringUtils.isBlank(splashVariant)) {
                url = ThemeColors.getImageString("splashscreeniPhone5");
            } else {
                url = ThemeColors.getImageString("splashscreeniPhone5",
                        AppConfig.appId, splashVariant);
            }
        }

        if (!StringUtils.isBlank(url)) {
            imageLoading = true;
            ImageUtil.showImageWithCallback(
                    (ImageView) findViewById(R.id.splash), url, new SplashImageCallback(this));
        } else {
            (new Thread(new SplashDelayTask(this))).start();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Checks the orientation of the screen
        updateSplashImage();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout and bundled image are set before super.onCreate.
        AppConfig.Dev.logTagged("FRD_FROMURL", "Splash ON Create");
        setContentView(R.layout.splash);
        updateSplashImage();
        super.onCreate(savedInstanceState);
        Handler handler = this.handler;

        // Delay of 2 seconds
        long delay = 2000;
        // Routing runs 2000 ms later on the class handler, not immediately.
        handler.postDelayed(() -> {
            routeLaunchIntent();
        }, delay);
    }

    @Override
    protected void onDestroy() {
        if (updateReceiver != null) {
            try {
                // unregisterReceiver throws for a receiver that was never registered, as on the
                // test-build and notification paths, so the exception is caught and logged.
                unregisterReceiver(updateReceiver);
            } catch (final Exception e) {
                AppConfig.Dev.logTagged("Splash", "Error while unregister");
            }
        }
        // Drops the pending 111 retry and the 2 s routing callback so neither can fire after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Set when a remote splash load starts; loadSplashImage returns early while it is true.
     */
    boolean imageLoading = false;

    /**
     * Null by default, so loadSplashImage uses the unscoped image keys until a variant is set.
     */
    String splashVariant = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppConfig.Dev.logTagged("FRD_FROMURL", "Splash ON NEW INtent");

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request is handled: it clears permissionRequested and, if
        // receiverPending, passes pendingIntent to updateReceiver.
        if (requestCode == locationPermissionCode) {
            permissionRequested = false;
            if (receiverPending) {
                updateReceiver.onReceive(Splash.this, pendingIntent);
            }
        }
    }

    /**
     * Initialised with the other field initialisers before onCreate runs; onCreate,
     * startSyncOrDelay and onDestroy all use this one instance.
     */
    Handler handler = new SplashHandler(this);
}
