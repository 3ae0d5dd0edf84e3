/*
 * Drives the access-code container from first start to an opened event, under the mcc999
 * qualifier. It covers the location wizard, code lookup by typing, by scanning or by a launch
 * extra, the lost-code form, the events timeline and an event that needs a login. Each test starts
 * the app through AppHost and moves between screens with taps and follow or back steps. It then
 * checks the top screen, its texts and dialogs, and the rows written to the database or received
 * by the api that JobTestBase starts. The helpers accessCodeScreen and enterAccessCode are the
 * shared path: grant coarse location so the wizard is skipped, then type a code and press OK.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.widget.EditText;

import com.melvovio.app.loopdcontainer.FingerprintActivity;
import com.melvovio.app.loopdcontainer.LoopdAccessCodeActivity;
import com.melvovio.app.loopdcontainer.LoopdEventTimelineActivity;
import com.melvovio.app.loopdcontainer.LoopdLoginActivity;
import com.melvovio.app.loopdcontainer.LoopdLostAccessCodeActivity;
import com.melvovio.app.loopdcontainer.LoopdScanAccessCodeActivity;
import com.melvovio.app.loopdcontainer.LoopdSplashActivity;
import com.melvovio.app.loopdcontainer.LoopdWizardActivity;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.List;

/** The container screens of the test build (buildType 1, selected by the mcc999 resources). */
@Config(qualifiers = "mcc999")
public class ContainerTest extends JobTestBase {

    @Test
    public void firstStartWizardAsksForLocationThenOpensTheAccessCode() throws Exception {
        // With no location permission granted, the first launch lands on the wizard, and its
        // labels appear as their key names because no app's texts are loaded yet.
        Activity top = AppHost.launch(null, 6);
        assertEquals(LoopdWizardActivity.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("wizard_action_allow_location"));

        // Allowing location and then finishing the wizard must end on the access-code screen, with
        // the fine-location permission granted afterwards.
        top = AppHost.tap(top, "wizard_action_allow_location", 4);
        top = AppHost.tap(top, "wizard_action_ready", 4);

        assertEquals(LoopdAccessCodeActivity.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("homescreen_action_go"));
        assertEquals(PackageManager.PERMISSION_GRANTED,
                top.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void accessCodeIsLookedUpAndOpensItsEventsSplash() throws Exception {
        Activity top = accessCodeScreen();

        // SUMMER29 is a code the served data knows; a hit opens that code's timeline and stores an
        // appcontainer row linking the code to app 1 and event 100.
        top = enterAccessCode(top, "SUMMER29");

        assertEquals(LoopdEventTimelineActivity.class, top.getClass());
        ContentRecord row = DatabaseHelper.queryFirstWhere("appcontainer", "accesscode", "SUMMER29");
        assertEquals("1", row.getText("tcappid"));
        assertEquals("100", row.getText("tceventid"));
    }

    @Test
    public void unknownAccessCodeIsRefusedAndStaysOnTheScreen() throws Exception {
        // An unknown code must leave the user on the same screen with an error dialog, and no
        // appcontainer row may be written at all.
        Activity top = enterAccessCode(accessCodeScreen(), "NOPE29");

        assertEquals(LoopdAccessCodeActivity.class, top.getClass());
        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("Unknown access code"));
        assertEquals(0, DatabaseHelper.count("appcontainer"));
    }

    @Test
    public void lostAccessCodeMailsTheCodesOfTheEmail() throws Exception {
        // The lost-code form takes an e-mail address; on submit a dialog shows the sent label
        // (still a key name, as no app is loaded) and the api records a mail that lists the codes
        // of that address.
        Activity top = AppHost.tap(accessCodeScreen(), "homescreen_action_lost_access_code", 4);
        assertEquals(LoopdLostAccessCodeActivity.class, top.getClass());

        ((EditText) top.findViewById(R.id.access_code_lost_email_input)).setText("anna29@example.com");
        top.findViewById(R.id.access_code_lost_submit_button).performClick();
        top = AppHost.follow(top, 8);

        assertTrue(AppHost.dialogTexts().toString(), AppHost.dialogTexts().contains("lostcode_label_email_sent"));
        assertTrue(api.lostCodeMails().toString().contains("SUMMER29"));
    }

    @Test
    public void timelineListsTheAccessCodesEventsAndOpensOne() throws Exception {
        Activity top = enterAccessCode(accessCodeScreen(), "SUMMER29");
        assertEquals(LoopdEventTimelineActivity.class, top.getClass());
        // The timeline groups the code's events under a month heading and shows each event's name
        // and venue.
        assertTrue(AppHost.texts(top).toString(),
                AppHost.texts(top).containsAll(List.of("June 2026", "Summer Conference", "Messe Berlin")));

        // Opening an event leaves the container for the event's launcher, sets the session's event
        // id to 100 and stores the access code on the event's row.
        top = AppHost.tap(top, "Summer Conference", 10);

        assertEquals(Launcher.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("Agenda"));
        assertEquals("100", EventSession.getInstance().getEventId());
        assertEquals("SUMMER29", DatabaseHelper.queryFirstWhere("events", "id", "100").getText("accesscode"));
    }

    @Test
    public void containerLabelsShowTheirTextOnceTheAppIsLoaded() throws Exception {
        // Entering the code once loads the app and its languages table; the relaunch that follows
        // still shows the access-code screen, now with translated labels in place of the key
        // names.
        enterAccessCode(accessCodeScreen(), "SUMMER29");

        Activity top = AppHost.launch(null, 6);

        assertEquals(LoopdAccessCodeActivity.class, top.getClass());
        assertTrue(AppHost.texts(top).toString(),
                AppHost.texts(top).containsAll(List.of("Enter your access code", "Go", "Lost your access code?")));
        // The label texts come from languages rows keyed by the same names the unloaded screen
        // showed.
        assertEquals("Go", DatabaseHelper.queryFirstWhere("languages", "name", "homescreen_action_go").getText("value"));
    }

    @Test
    public void scannedAccessCodeIsLookedUpLikeATypedOne() throws Exception {
        Activity codeScreen = accessCodeScreen();
        // Camera permission is granted before the tap so the scan screen can open.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = AppHost.tap(codeScreen, "homescreen_action_scan_code", 4);
        assertEquals(LoopdScanAccessCodeActivity.class, scan.getClass());

        // The scan screen only reads the code and finishes; once the access-code screen is back on
        // top, the code is looked up as if it had been typed, giving the same timeline and the
        // same appcontainer row.
        AppHost.showQrCode(scan, "SUMMER29");
        AppHost.follow(scan, 2);
        assertTrue(scan.isFinishing());
        Activity top = AppHost.back(scan, codeScreen, 10);

        assertEquals(LoopdEventTimelineActivity.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("Summer Conference"));
        assertEquals("100", DatabaseHelper.queryFirstWhere("appcontainer", "accesscode", "SUMMER29").getText("tceventid"));
    }

    @Test
    public void eventNeedingLoginAsksForItOffersFingerprintAndOpensAfterwards() throws Exception {
        // The first event of the served app table is marked as needing a login before the code is
        // entered, so the lookup leads to the login screen and not to the timeline.
        api.appTable("events").get(0).getAsJsonObject().addProperty("loginrequired", "1");
        // Detected hardware with one enrolled fingerprint is what makes the app offer fingerprint
        // login once the password login succeeds.
        ShadowFingerprintManager sensor = Shadow.extract(AppHost.app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Activity login = enterAccessCode(accessCodeScreen(), "SUMMER29");
        assertEquals(LoopdLoginActivity.class, login.getClass());
        assertTrue(AppHost.texts(login).toString(), AppHost.texts(login).contains("Please log in to open this event."));
        // The splash created during the lookup is still held under the login screen; it is
        // captured now because the flow returns to it after the login.
        Activity splash = created(LoopdSplashActivity.class);

        ((EditText) login.findViewById(R.id.login)).setText("mia@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // The flow logs in, agrees to fingerprint use and backs out of both screens, after which
        // the splash goes on to the timeline. No event may be left in notaccessibleevents, and the
        // fingerprint login must be stored for app 1 and event 100.
        Activity fingerprint = AppHost.tap(login, "Log in", 3);
        assertEquals(FingerprintActivity.class, fingerprint.getClass());
        assertTrue(AppHost.texts(fingerprint).contains("Log in with your fingerprint next time?"));
        AppHost.tap(fingerprint, "Use fingerprint", 2);
        AppHost.back(fingerprint, login, 2);
        Activity top = AppHost.back(login, splash, 12);

        assertEquals(LoopdEventTimelineActivity.class, top.getClass());
        assertTrue(AppHost.texts(top).contains("Summer Conference"));
        assertEquals(0, DatabaseHelper.count("notaccessibleevents"));
        assertTrue(PrefsUtils.Fingerprint.isEnabled(top));
        assertEquals("mia@example.com", PrefsUtils.FingerprintLogin.getLogin(top, "1", "100"));
    }

    @Test
    public void handedOverAccessCodeIsLookedUpOnceNotAgainWhenTheUserComesBack() throws Exception {
        // Granting coarse location skips the wizard, so the launch extra accessCode is looked up
        // at once and opens the timeline.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Bundle handOver = new Bundle();
        handOver.putString("accessCode", "SUMMER29");
        Activity top = AppHost.launch(handOver, 10);
        assertEquals(LoopdEventTimelineActivity.class, top.getClass());
        // The access-code screen stays behind the timeline; pausing and resuming it plays the user
        // coming back to it.
        Activity codeScreen = created(LoopdAccessCodeActivity.class);

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(codeScreen);
        host.callActivityOnResume(codeScreen);
        // The extra must not cause a second lookup on return: the access-code screen stays on top
        // and its input is empty.
        top = AppHost.follow(codeScreen, 10);

        assertEquals(LoopdAccessCodeActivity.class, top.getClass());
        assertEquals("", ((EditText) top.findViewById(R.id.access_code_input)).getText().toString());
    }

    /** The activity of that class the app created (and still holds). */
    private static Activity created(Class<? extends Activity> type) {
        // Walks the lifecycle stages in enum order and returns the first activity that is an
        // instance of the type, subclasses included; with two matching activities, the one found
        // first wins.
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (type.isInstance(activity)) {
                    return activity;
                }
            }
        }
        // Reaching this line means no activity of that type exists in any stage, so the test fails
        // with the class's simple name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A user who allowed location earlier starts on the access-code screen. */
    private static Activity accessCodeScreen() throws Exception {
        // Granting coarse location first skips the wizard, which the first test shows appears when
        // nothing is granted.
        Shadows.shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity top = AppHost.launch(null, 6);
        assertEquals(LoopdAccessCodeActivity.class, top.getClass());
        return top;
    }

    /**
     * Types the code and presses OK, then follows the app while it looks the code up. The screen
     * on top afterwards is returned, which stays the access-code screen when the code is refused.
     */
    private static Activity enterAccessCode(Activity top, String code) throws Exception {
        ((EditText) top.findViewById(R.id.access_code_input)).setText(code);
        top.findViewById(R.id.access_code_ok).performClick();
        return AppHost.follow(top, 10);
    }
}
