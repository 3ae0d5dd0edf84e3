/*
 * Handles a tap on one session row in the adapter's list, and the tapped session decides the
 * action taken. When the adapter's searchText is "106", it runs the rating and review flow. That
 * flow may first send the user to login, then checks the local ratings and reviews tables for an
 * existing entry for this item. It then shows a summary dialog, a toast or the rating form. Any
 * other searchText resolves the user's first registrant role and opens either the question list or
 * the session detail screen. All context is read from the adapter's items, searchText, activity
 * and listConfig fields, so those must be set before a click arrives.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.ratings.RatingDialog;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;

class SessionItemClickListener implements View.OnClickListener {
	/**
	 * The holder's position is read at click time, not at construction, so a recycled row maps to
	 * whatever session it currently shows.
	 */
	final SessionAdapter.ViewHolder holder;
	final SessionAdapter adapter;
	
	SessionItemClickListener(SessionAdapter.ViewHolder holder, SessionAdapter sessionAdapter) {
		this.holder = holder;
		this.adapter = sessionAdapter;
	}

	@Override
	public void onClick(View v) {
		Log.d("SessionAdapter", "Session position " + holder.getPosition() + " clicked.");
		ContentRecord session = adapter.items.get(holder.getPosition());
		// Session-level permissions are stored as text. Only "1" enables them, and a missing value
		// falls back to "0". Each one is later ANDed with the matching event-level setting, so
		// both must be "1" for the feature to be offered.
		String allowRatingStr = session.getTextOrDefault("allowsessionrating", "0");
		boolean allowRating = allowRatingStr.equals("1")? true: false;

		String allowReviewStr = session.getTextOrDefault("allowsessionreview", "0");
		boolean allowSesionReview = allowReviewStr.equals("1")? true: false;
		// Comparing from the literal side lets a null searchText fall through to the question
		// branch instead of throwing.
		if("106".equals(adapter.searchText)) { //Rating and review

			// Event-wide rating and review settings for the current event. All display,
			// permission, moderation and anonymity flags below come from this one record.
			ContentRecord launcherRec = DatabaseHelper.queryFirstWhere("ratingsnreviewssettings", "eventid", EventSession.getInstance().getEventId());

			String anonymous = launcherRec.getTextOrDefault("anonymous", "0");
			// When the settings' anonymous value is "0" and no user is logged in, Login is started
			// with request code 0. The method returns before any rating data is read or any dialog
			// is shown.
			if(anonymous.equals("0") && !ModuleFlags.UserSession.isLoggedIn(adapter.activity.getApplicationContext())) {// User not logged in
				Intent intent = new Intent(adapter.activity, Login.class);
				intent.putExtra("homebutton", true);
				intent.putExtra("restart", true);
				adapter.activity.startActivityForResult(intent, 0);
				return;
			}

			String itemId = session.getText("id");
			String itemTitle = session.getText("name");
			String allowSessionRating = launcherRec.getTextOrDefault("allowsessionratings", "0");
			String allowSessionReview = launcherRec.getTextOrDefault("allowsessionreviews", "0");
			String showReview = launcherRec.getTextOrDefault("showreviews", "0");
			String showRatings = launcherRec.getTextOrDefault("showratings", "0");
			String deviceId = DeviceIds.getDeviceId(adapter.activity.getApplicationContext());
			boolean showRatingNReview = false;
			// The summary dialog is worth showing if either reviews or ratings are displayed.
			if(showReview.equals("1") || showRatings.equals("1")) {
				showRatingNReview = true;
			}
			// This device's own rating for the item is looked up first. Failing that, any rating
			// row for the item counts if its ownrating is non-empty and not "0" or "0.0", or if
			// its status is "pending". For example, a row with ownrating "0.0" and status "sent"
			// is ignored.
			ContentRecord record = DatabaseHelper.queryFirstMatching("ratings", "ratingid=? AND deviceid=?", new String[]{itemId, deviceId});
			if(record == null || !record.hasValue("ratingid")) {
				record = DatabaseHelper.queryFirstMatching("ratings", "ratingid=? " +
						"AND ((ownrating IS NOT NULL AND ownrating !=? " +
						"AND ownrating !=? " +
						"AND ownrating !=? ) OR ratingstatus =?)", 
						new String[]{itemId, "", "0.0", "0", "pending"});
			}
			// A missing or "0" ratingid counts as not yet rated. An existing rating ends the flow
			// with either the summary or the "already rated" toast, so the form never opens twice.
			if(record != null && !record.getTextOrDefault("ratingid", "0").equals("0")) {
				//	Already rated the session
				if(showRatingNReview) {
					new RatingDialog().show(adapter.activity, "2", itemId, itemTitle, showRatings.equals("1"), showReview.equals("1"), "", "", "",
							allowSessionRating.equals("1") && allowRating, 
							allowSessionReview.equals("1") && allowSesionReview);
				} else {
					Toast.makeText(adapter.activity, Localization.ThemeColors.getLocalizedString("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
				}

				return;
			}
			// Reviews are keyed by registrant id when one exists, otherwise by device id, so a
			// logged-in user's review is found across devices.
			String registrantId = ModuleFlags.UserSession.getRegistrantId(adapter.activity);
			if(StringUtils.isBlank(registrantId)) {
				record = DatabaseHelper.queryFirstMatching("reviews", "reviewid=? AND deviceid=?", new String[]{itemId, deviceId});
			} else {
				record = DatabaseHelper.queryFirstMatching("reviews", "reviewid=? AND registrantid=?", new String[]{itemId, registrantId});
			}

			// An existing review ends the flow the same way an existing rating does.
			if(record != null && record.hasValue("reviewid")) {
				//	Already reviewed the session
				if(showRatingNReview) {
					new RatingDialog().show(adapter.activity, "2", itemId, itemTitle, showRatings.equals("1"), showReview.equals("1"), "", "", "",
							allowSessionRating.equals("1") && allowRating, 
							allowSessionReview.equals("1") && allowSesionReview);
				} else {
					Toast.makeText(adapter.activity, Localization.ThemeColors.getLocalizedString("rating_alert_message_already_rated"), Toast.LENGTH_SHORT).show();
				}

				return;
			}


			String moderate = launcherRec.getTextOrDefault("sessionmoderation", "0");

			String title = LauncherUtil.getLauncherTitle("106", EventSession.getInstance().getEventId());
			// The form opens when rating or review is allowed at both event and session level.
			// Anonymous review is offered only when review is allowed and anonymous is "1".
			// Otherwise, only the summary can appear, and if nothing is displayed the tap does
			// nothing.
			if((allowSessionRating.equals("1") && allowRating) || (allowSessionReview.equals("1") && allowSesionReview)) {
				new RatingDialog().showRatingForm(adapter.activity, title, "2", itemId, "", itemTitle, "", "", 
						allowSessionRating.equals("1") && allowRating, 
						allowSessionReview.equals("1") && allowSesionReview,
								allowSessionReview.equals("1") && allowSesionReview && anonymous.equals("1"),
										moderate.equals("1"), showRatingNReview, showReview.equals("1"),
												showRatings.equals("1"));
			} else if(showRatingNReview) {
				new RatingDialog().show(adapter.activity, "2", itemId, itemTitle, showRatings.equals("1"), showReview.equals("1"), "", "", "",
						allowSessionRating.equals("1") && allowRating, 
						allowSessionReview.equals("1") && allowSesionReview);
			}

		} else {
			// Defaults to the attendee role. Otherwise the first comma-separated entry of
			// reg_roles is used, so "speaker,attendee" yields "speaker".
			String roleType = AskQuestionStrings.attendeeRole;
			ContentRecord userRecord = ModuleFlags.UserSession.getUserRecord(adapter.activity);
			ContentRecord registrantRecord = DatabaseHelper.queryFirstWhere("registrant", "id", userRecord.getText("id"));
			String roles = registrantRecord.getText("reg_roles");
			if(roles == null) {
				roles = AskQuestionStrings.attendeeRole;
			} else {
				String roleShort;
				String roleList[] = roles.split(",");
				if(roleList != null) {
					roleShort = roleList[0];
					roleType = roleShort;
				}
			}

			// Without a listConfig that has displayquestions, the tap opens nothing.
			if(adapter.listConfig != null && adapter.listConfig.hasValue("displayquestions")) {
				// Attendees get the question list only when displayquestions is "1", otherwise the
				// session detail. Every other role always gets the question list.
				if(roleType.equalsIgnoreCase(AskQuestionStrings.attendeeRole)) {
					if(adapter.listConfig.getText("displayquestions").equalsIgnoreCase("1")) {
						Intent listIntent = new Intent();

						// Each branch passes the same three extras; only the target screen
						// differs.
						listIntent.putExtra("sessionid", session.getText("id"));
						listIntent.putExtra("eventid", session.getText("eventid"));
						listIntent.putExtra("sessionname", session.getText("name"));

						Navigator.openActivity(adapter.activity, listIntent, Navigator.questionListName, session.getText("name"));
					} else {
						Intent listIntent = new Intent();

						listIntent.putExtra("sessionid", session.getText("id"));
						listIntent.putExtra("eventid", session.getText("eventid"));
						listIntent.putExtra("sessionname", session.getText("name"));

						Navigator.openActivity(adapter.activity, listIntent, Navigator.sessionDetailName, session.getText("name"));
					}
				} else {
					Intent listIntent = new Intent();

					listIntent.putExtra("sessionid", session.getText("id"));
					listIntent.putExtra("eventid", session.getText("eventid"));
					listIntent.putExtra("sessionname", session.getText("name"));

					Navigator.openActivity(adapter.activity, listIntent, Navigator.questionListName, session.getText("name"));
				}
			}
		}
	}
}
