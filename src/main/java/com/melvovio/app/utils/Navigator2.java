package com.melvovio.app.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the screen being shown: a screen is a module type id, a kind ("list", "detail", "info")
 * and an optional item. The fragments build the screen with one of the build methods and hand it
 * to one of the record methods; both come under several names. The last screen shown is kept
 * (getCurrentScreen) and each screen is sent as a page view.
 */
public class Navigator2 {

    public static final String EXTRA_MODULE_TYPE = "moduletypeid";
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_ITEM = "itemid";

    private static Intent currentScreen;
    private static final Map<String, String> values = new HashMap<String, String>();

    // ---- building a screen

    /** The item may be an id or a record; a record is stored by its "id". */
    public static Intent buildIntent(String moduleTypeId, String screen, Object item) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MODULE_TYPE, moduleTypeId);
        intent.putExtra(EXTRA_SCREEN, screen);
        String itemId = null;
        if (item instanceof ContentRecord)
            itemId = ((ContentRecord) item).getText("id");
        else if (item != null)
            itemId = item.toString();
        if (itemId != null)
            intent.putExtra(EXTRA_ITEM, itemId);
        return intent;
    }

    public static Intent buildModuleIntent(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildDetailUrl(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent createBackNavigator(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent createIntent(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildPath(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildScreen(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildRoute(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildScreenArgs(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildLink(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent createScreenView(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildRequest(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildPageIntent(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent createScreenInfo(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildParams(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildViewData(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent createEntry(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildScreenKey(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildScreenName(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent createEvent(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent create(String m, String s, Object i) { return buildIntent(m, s, i); }
    public static Intent buildEvent(String m, String s, Object i) { return buildIntent(m, s, i); }

    // ---- recording it

    /** Keeps the screen as the current one and sends it as a page view ("module<type>/<screen>", item). */
    public static void trackScreen(Fragment fragment, Intent screen) {
        if (screen == null)
            return;
        currentScreen = screen;
        String entity = "module" + screen.getStringExtra(EXTRA_MODULE_TYPE) + "/" + screen.getStringExtra(EXTRA_SCREEN);
        AnalyticsTracker.INSTANCE.trackPageView(entity, screen.getStringExtra(EXTRA_ITEM));
    }

    public static void navigate(Fragment f, Intent s) { trackScreen(f, s); }
    public static void launchModule(Fragment f, Intent s) { trackScreen(f, s); }
    public static void addBackNavigator(Fragment f, Intent s) { trackScreen(f, s); }
    public static void register(Fragment f, Intent s) { trackScreen(f, s); }
    public static void setPath(Fragment f, Intent s) { trackScreen(f, s); }
    public static void setScreen(Fragment f, Intent s) { trackScreen(f, s); }
    public static void routeToFragment(Fragment f, Intent s) { trackScreen(f, s); }
    public static void openIntent(Fragment f, Intent s) { trackScreen(f, s); }
    public static void logScreen(Fragment f, Intent s) { trackScreen(f, s); }
    public static void startPage(Fragment f, Intent s) { trackScreen(f, s); }
    public static void showFragment(Fragment f, Intent s) { trackScreen(f, s); }
    public static void navigateTo(Fragment f, Intent s) { trackScreen(f, s); }
    public static void logView(Fragment f, Intent s) { trackScreen(f, s); }
    public static void trackView(Fragment f, Intent s) { trackScreen(f, s); }
    public static void track(Fragment f, Intent s) { trackScreen(f, s); }
    public static void apply(Fragment f, Intent s) { trackScreen(f, s); }

    /** The launcher home: a screen without a module. */
    public static void addToBackStack(Fragment fragment, String name) {
        currentScreen = new Intent().putExtra(EXTRA_SCREEN, name);
    }

    public static Intent getCurrentScreen() {
        return currentScreen;
    }

    /** Remembers a value of the current screen, e.g. the event opened from a notification. */
    public static void record(String key, String value) {
        values.put(key, value);
    }

    public static String getRecorded(String key) {
        return values.get(key);
    }

    /** Ads are shown when the current event has any. */
    public static boolean isAdsEnabled() {
        String eventId = EventSession.getInstance().getEventId();
        return eventId != null && DatabaseHelper.countWhere("ad", "eventid", eventId) > 0;
    }
}
