/*
 * Runs the home screen, where a user types or scans an access code or picks a recently opened
 * event. onResume chooses a layout by whether stored events exist. setupViews then wires the
 * labels, buttons, recent-events list and update box, and acts on any accessCode or openEventId
 * extra. Submitting a code sends a GET to the containerapps service through SyncTaskBase with an
 * AccessCodeRequestCallback. showSplashImage, showNavbarImage and openEventSplash form a chain:
 * each preloads an image when a URL exists and otherwise moves on to the next step, and the chain
 * ends by starting LoopdSplashActivity. An UploadReceiver, registered in onResume and unregistered
 * in onPause and onDestroy, shows or hides the update box when an "appUpdate" broadcast arrives.
 */
package com.melvovio.app.loopdcontainer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.EventNavigator;
import com.melvovio.app.utils.EventOpener;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.SyncTaskBase;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.UpdateCheckTask;
import com.melvovio.app.utils.UpdateChecker;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;
import com.melvovio.deutschepostag36783.R;

import java.util.List;

public class LoopdAccessCodeActivity extends TCActivity {

	LoopdContainerButton accessCodeOkButton;
	private boolean hasRecentEvents;
	private List<ContentRecord> recentEvents;
	private RecyclerView recentEventsList;
	RecentEventsAdapter recentEventsAdapter;

	private LoopdContainerButton qrButton;
	private UploadReceiver uploadReceiver;

	private TextView updateTextView;

	private Button updateButton;

	private LinearLayout updateBox;

	/**
	 * Only events stored by the get-event call count as recent. GROUP BY id collapses duplicate
	 * rows for one event into a single entry, ordered by start date and then by name.
	 */
	private List<ContentRecord> loadRecentEvents() {
		return DatabaseHelper.queryRaw("SELECT * FROM events "
				+ "WHERE datafromgeteventcall = '1' " + "GROUP BY id "
				+ "ORDER BY datefrom ASC, name ASC");
	}

	/**
	 * Ends the loading state by stopping the OK button's spinner and clearing FLAG_NOT_TOUCHABLE,
	 * so the window takes touches again. The null check covers calls made before setupViews has
	 * found the button.
	 */
	final void restoreWindow() {
		if (accessCodeOkButton != null) {
			accessCodeOkButton.stopLoading();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	final void openLostAccessCode() {
		startActivity(new Intent(getApplicationContext(),
				LoopdLostAccessCodeActivity.class));
	}

	/**
	 * Reads the code from the input field. A blank code shows the invalid-code dialog and sends no
	 * request.
	 */
	final void submitAccessCode() {
		EditText accessCodeInput = (EditText) findViewById(R.id.access_code_input);
		if (accessCodeInput == null) {
			return;
		}
		String accessCode = accessCodeInput.getText().toString();
		if (StringUtils.isBlank(accessCode)) {
			DialogUtils.showOkDialog(this, false,
					ThemeColors.getString("homescreen_error_invalid_code"));
			return;
		}
		// The code is encoded before it is appended to the query string, so characters such as '&'
		// or '#' in it do not change the request.
		String accessCodeParameter = "?accesscode=" + Uri.encode(accessCode);
		// For example, the code ab&c gives containerapps?accesscode=ab%26c, which
		// resolveGlobalServiceUrl turns into the full service URL.
		String serviceEndpoint = "containerapps" + accessCodeParameter;
		String serviceUrl = UrlUtil.resolveGlobalServiceUrl(serviceEndpoint);
		SyncTaskBase builder = new SyncTaskBase(this, serviceUrl,
				SyncTaskBase.RequestMethod.GET);
		// The callback gets the code as typed, not the encoded form.
		builder.setCallback(new AccessCodeRequestCallback(this, accessCode));
		builder.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for AccessCodeFragment.requestCode that carry the code extra lead to a
		// submission; any other result is ignored.
		if (requestCode == AccessCodeFragment.requestCode && data != null) {
			if (data.hasExtra(AccessCodeFragment.accessCodeExtra)) {
				String accessCode = data
						.getStringExtra(AccessCodeFragment.accessCodeExtra);
				setAccessCodeAndSubmit(accessCode);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the app version changes, the timestamp column of the events and app tables is set
		// to "0". The current version is then saved, so this reset runs once for each version
		// change.
		if (UpdateChecker.isVersionChanged(this)) {
			ContentValues values = new ContentValues();
			values.put("timestamp", "0");
			DatabaseHelper.update("events", values);
			DatabaseHelper.update("app", values);
			UpdateChecker.saveCurrentVersion(this);
		}
		// A receiver is created here too, so onPause and onDestroy have an instance to unregister
		// even when onResume has not registered one.
		uploadReceiver = new UploadReceiver();
		new UpdateCheckTask(this).execute();
		recentEvents = loadRecentEvents();
		// Set here and recomputed in onResume, so the flag follows the stored events.
		if (recentEvents.size() > 0) {
			hasRecentEvents = true;
		}
		if (getIntent().getBooleanExtra("notificationClicked", false)
				&& hasRecentEvents) {
			String eventId = getIntent().getStringExtra("eventid");
			String conversationId = getIntent().getStringExtra("conversationId");
			EventNavigator.openEventFromNotification(this, getIntent(), eventId,
					conversationId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has usually unregistered this receiver already, so the second call throws
		// IllegalArgumentException, which is caught.
		if (uploadReceiver != null) {
			try {
				unregisterReceiver(uploadReceiver);

			} catch (IllegalArgumentException e) {
				// thrown when the receiver is not registered
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (uploadReceiver != null) {
			try {
				unregisterReceiver(uploadReceiver);
			} catch (IllegalArgumentException e) {
				// thrown when the receiver is not registered
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("FRD_FROMURL", "LoopdAccessCodeActivity ON NEW INtent");
		// Shows the notification text in a plain dialog, then marks the matching message row as
		// read.
		if (getIntent().hasExtra("notification")) {
			String notificationText = getIntent()
					.getStringExtra("notification");
			// With no messageid extra this is null, and String.valueOf turns it into the text
			// "null", so the update then matches an id of 'null'.
			String messageId = getIntent().hasExtra("messageid") ? getIntent()
					.getStringExtra("messageid") : null;

			new AlertDialog.Builder(this).setMessage(notificationText)
					.setPositiveButton(android.R.string.ok, null).show();

			ContentValues values = new ContentValues();
			values.put("read", "1");
			// quotes are doubled so the id cannot break out of the literal
			DatabaseHelper.updateWhere(
					"messages",
					values,
					"id == '" + String.valueOf(messageId).replace("'", "''")
							+ "'");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		recentEvents = loadRecentEvents();
		// Recomputed on each resume, so a deletion or a new event changes the layout the next time
		// the screen appears.
		hasRecentEvents = recentEvents.size() > 0;

		if (hasRecentEvents) {
			// setContentView runs on every resume and replaces all views, so setupViews must
			// follow it to find and wire them again.
			setContentView(R.layout.layout_loopd_login_with_content);
		} else {
			setContentView(R.layout.layout_loopd_login);
		}
		setupViews();
		// receiver to listen to app update boradcast
		uploadReceiver = new UploadReceiver();
		IntentFilter filter = new IntentFilter("appUpdate");
		// Registered on each resume and unregistered in onPause, so broadcasts arrive only while
		// the screen is in the foreground.
		registerReceiver(uploadReceiver, filter);
	}

	public void setupViews() {
		TextView linkLostAccessCode = (TextView) findViewById(R.id.access_code_lost);
		TextViewHelper.setTextFromHtml(linkLostAccessCode,
				"homescreen_action_lost_access_code");

		TextView textAccessCode = (TextView) findViewById(R.id.access_code_label);
		TextViewHelper.setTextFromHtml(textAccessCode, "homescreen_label_access_code");

		TextView textAccessCodeOr = (TextView) findViewById(R.id.access_code_or);
		TextViewHelper.setTextFromHtml(textAccessCodeOr, "homescreen_label_or");

		LoopdContainerButton okButton = (LoopdContainerButton) findViewById(R.id.access_code_ok);
		TextViewHelper.setButtonText(okButton, "homescreen_action_go");

		qrButton = (LoopdContainerButton) findViewById(R.id.access_code_qr);

		qrButton.setContentDescription(ThemeColors.getString("general_action_scan"));
		qrButton.setOnClickListener(new ScanAccessCodeClickListener(this));

		// With recent events, the QR button shows only the qr_scan icon, and its content
		// description supplies the accessible label. Without them it shows the scan-code text
		// instead.
		if (hasRecentEvents) {
			qrButton.setText(null);
			qrButton.setImageResource(R.drawable.qr_scan);
			TextView recentEventsLabel = (TextView) findViewById(R.id.access_code_recent_events);
			TextViewHelper.setTextFromHtml(recentEventsLabel,
					"homescreen_label_recent_events");
		} else {
			LoopdContainerButton accessCodeButton = (LoopdContainerButton) findViewById(R.id.access_code_qr);
			TextViewHelper.setButtonText(accessCodeButton,
					"homescreen_action_scan_code");
		}
		// This is the same view as linkLostAccessCode above; the lookup only attaches its click
		// listener.
		TextView accessCodeActionTextView = (TextView) findViewById(R.id.access_code_lost);
		accessCodeActionTextView
				.setOnClickListener(new AccessCodeActionClickListener(this));

		accessCodeOkButton = (LoopdContainerButton) findViewById(R.id.access_code_ok);
		accessCodeOkButton.setContentDescription(ThemeColors
				.getString("homescreen_action_go"));
		accessCodeOkButton
				.setOnClickListener(new AccessCodeLoginClickListener(this));

		// region recent events
		if (hasRecentEvents) {
			recentEventsList = (RecyclerView) findViewById(R.id.recyclerView);
			recentEventsList.setHasFixedSize(true);
			LinearLayoutManager ll = new LinearLayoutManager(this, RecyclerView.HORIZONTAL,
					false);
			recentEventsList.setLayoutManager(ll);

			recentEventsAdapter = new RecentEventsAdapter(this, recentEvents,
					new DeletedListener());
			recentEventsList.setAdapter(recentEventsAdapter);
			// The list scrolls to the position from findCurrentEventPosition, and only when the
			// adapter holds at least one item.
			if (recentEventsAdapter.getItemCount() > 0) {
				recentEventsList.scrollToPosition(recentEventsAdapter.findCurrentEventPosition());
			}
			TextView recentEventsGearDone = (TextView) findViewById(R.id.access_code_recent_events_gear_done);
			// The done label starts hidden; the gear and the done label each get a click listener
			// that receives this activity.
			recentEventsGearDone.setVisibility(View.GONE);
			TextViewHelper.setTextFromHtml(recentEventsGearDone, "general_action_done");

			View recentEventsGear = findViewById(R.id.access_code_recent_events_gear);
			recentEventsGear.setContentDescription(ThemeColors
					.getString("general_action_edit"));
			recentEventsGear
					.setOnClickListener(new AccessCodeDoneClickListener(this));
			recentEventsGearDone.setOnClickListener(new AccessCodeGearClickListener(
					this));
		}
		// endregion
		Intent intent = getIntent();
		// An access code passed in the intent is submitted once; the extra is then removed so it is
		// not submitted again on the next resume.
		if (intent.hasExtra("accessCode")) {
			setAccessCodeAndSubmit(intent.getStringExtra("accessCode"));
			intent.removeExtra("accessCode");
		}
		if (intent.hasExtra("openEventId")) {
			EventOpener.openEvent(this,
					intent.getStringExtra("openEventId"),
					intent.getBooleanExtra("notificationClicked", false));
			intent.removeExtra("openEventId");
		}

		// region update text view
		updateTextView = (TextView) findViewById(R.id.text_view_update_text);
		ViewStyler.applyTextFont(updateTextView);
		updateTextView
				.setText(ThemeColors
						.getString("update_app_label_update_available_android"));

		// endregion

		// region update button
		updateButton = (Button) findViewById(R.id.button_update_text);
		updateButton.setText(ThemeColors.getString("update_app_action_update"));

		// endregion

		// region updatebox layout
		updateBox = (LinearLayout) findViewById(R.id.linear_update_box);
		// The same shouldNotifyUser check runs again in UploadReceiver, so the box also follows
		// update broadcasts that arrive while the screen is showing.
		if (UpdateChecker.shouldNotifyUser(this)) {
			updateBox.setVisibility(View.VISIBLE);
		} else {
			updateBox.setVisibility(View.GONE);
		}
		updateButton.setOnClickListener(new UpdateButtonClickListener(this));
		// endregion
	}

	/**
	 * A null code, or a layout without the input field, does nothing. Otherwise the field is
	 * filled first, so the code takes the same path as one the user typed.
	 */
	private void setAccessCodeAndSubmit(String accessCode) {
		if (accessCode != null) {
			EditText accessCodeInput = (EditText) findViewById(R.id.access_code_input);
			if (accessCodeInput != null) {
				accessCodeInput.setText(accessCode);
				this.submitAccessCode();
			}
		}
	}

	// region private class

	final void showSplashImage(String accessCode, String eventId) {
		String splashUrl = ThemeColors
				.getImageUrl(
						"splashscreeniPhone5", accessCode, eventId);
		// With no splash URL the splash step is skipped and the chain goes straight to the navbar
		// image.
		if (splashUrl != null) {
			ImageUtil.preloadImage(splashUrl,
					new AccessCodeBackgroundImageCallback(this, accessCode,
							eventId));
		} else {
			showNavbarImage(accessCode, eventId);
		}
	}

	final void showNavbarImage(String accessCode, String eventId) {
		String coverImage = ThemeColors
				.getImageUrl("navbarTitleImage",
						accessCode, eventId);
		// With no navbar image URL the event splash opens at once, with no preloading.
		if (coverImage != null) {
			ImageUtil.preloadImage(coverImage,
					new AccessCodeCoverImageCallback(this, eventId));
		} else {
			openEventSplash(eventId);
		}
	}

	final void openEventSplash(String eventId) {
		Intent openEventSplash = new Intent(this, LoopdSplashActivity.class);
		openEventSplash.putExtra("eventid", eventId);
		startActivity(openEventSplash);
		// restoreWindow runs after the splash activity starts, so this screen takes touches again
		// when the user comes back.
		restoreWindow();
	}

	/**
	 * Reloads the events from the database after a deletion and hides the wrapper once none
	 * remain. The layout itself only switches on the next onResume.
	 */
	private class DeletedListener implements RecentEventsAdapter.RecentEventDeletedListener {
		@Override
		public void onEventDeleted() {
			recentEvents = loadRecentEvents();
			recentEventsAdapter.setEvents(recentEvents);
			recentEventsAdapter.notifyDataSetChanged();

			if (recentEvents.size() == 0) {
				findViewById(R.id.recent_events_wrapper).setVisibility(View.GONE);
			} else {
				findViewById(R.id.recent_events_wrapper).setVisibility(
						View.VISIBLE);
			}
		}
	}

	public class UploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// updateBox is set by setupViews, which onResume calls before registering this
			// receiver.
			if (UpdateChecker.shouldNotifyUser(LoopdAccessCodeActivity.this))
				updateBox.setVisibility(View.VISIBLE);
			else
				updateBox.setVisibility(View.GONE);
		}
	}

	// endregion
}
