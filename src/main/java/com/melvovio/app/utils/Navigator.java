/*
 * Opens app screens by class name, and goes back or refreshes them. The open routes end either in
 * a fragment built by reflection from the "clazz" extra and swapped into R.id.contentbox1 of the
 * current activity, or in a BaseActivity started with that extra. openPage is the common entry: it
 * flattens the title, may first start an attendee load, and otherwise hands off to openByType,
 * which picks the route from OpenType. createFragment is the shared builder and passes every
 * intent extra to the fragment as its arguments. popOrFinish and replaceFragment handle going back
 * and refreshing, and the public String fields are the class names callers pass in.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.lang.reflect.Constructor;

public class Navigator {

	/**
	 * openPage compares the requested class name with this one, and a match may start an attendee
	 * load before the page opens. Names taken from class literals are checked when compiling.
	 * Plain strings are only resolved when createFragment loads them, and a name with no class
	 * behind it makes createFragment return null.
	 */
	public static String noteDetailName = com.melvovio.app.modules.attendee.AttendeeDetailFragment.class.getCanonicalName();
	public static String checkinDetailLegacyName = "com.melvovio.app.modules.attendees.AttendeeListFragment";
	public static String attendeeSearchName = "com.melvovio.app.modules.attendees.AttendeeSearchFragment";
	public static String exhibitorListName = "com.melvovio.app.modules.exhibitors.ExhibitorListFragment";
	public static String exhibitorDetailName = "com.melvovio.app.modules.exhibitors.ExhibitorDetailFragment";
	public static String exhibitorCategoriesName = "com.melvovio.app.modules.exhibitors.ExhibitorCategoriesFragment";
	public static String checkinListName = com.melvovio.app.modules.checkin.CheckinListFragment.class.getCanonicalName();
	public static String checkinScanName = "com.melvovio.app.modules.checkin.CheckinScanFragment";
	public static String checkinDetailName = com.melvovio.app.modules.checkin.CheckinOverviewFragment.class.getCanonicalName();
	public static String scanTabsName = com.melvovio.app.modules.checkin.ScanTabsFragment.class.getCanonicalName();
	public static String sessionDatePagerName = com.melvovio.app.modules.checkin.SessionDatePagerFragment.class.getCanonicalName();
	public static String checkinMapName = "com.melvovio.app.modules.checkin.CheckinMapFragment";
	public static String speakerListName = "com.melvovio.app.modules.speakers.SpeakerListFragment";
	public static String speakerDetailName = "com.melvovio.app.modules.speakers.SpeakerDetailFragment";
	public static String sessionListName = "com.melvovio.app.modules.sessions.SessionListFragment";
	public static String sessionDetailName = "com.melvovio.app.modules.sessions.SessionDetailFragment";
	public static String sessionGroupName = "com.melvovio.app.modules.sessions.SessionGroupFragment";
	public static String favoritesHostName = "com.melvovio.app.modules.favorites.FavoritesHost";
	public static String favoritesListName = "com.melvovio.app.modules.favorites.FavoritesListFragment";
	public static String sponsorListName = "com.melvovio.app.modules.sponsors.SponsorListFragment";
	public static String placeListName = "com.melvovio.app.modules.places.PlaceListFragment";
	public static String placeDetailName = "com.melvovio.app.modules.places.PlaceDetailFragment";
	/**
	 * getName gives the binary name that ClassLoader.loadClass expects. For a top-level class it
	 * equals getCanonicalName; for a nested class it has '$' where the canonical name has '.'.
	 */
	public static String adFragmentName = com.melvovio.app.modules.ad.AdFragment.class.getName();
	public static String catalogListName = "com.melvovio.app.modules.catalog.CatalogListFragment";
	public static String catalogDetailName = "com.melvovio.app.modules.catalog.CatalogDetailFragment";
	public static String launcherAdFragmentName = "com.melvovio.app.modules.venues.VenueListFragment";
	public static String venueDetailName = "com.melvovio.app.modules.venues.VenueDetailFragment";
	public static String eventListName = com.melvovio.app.modules.launcher.EventListFragment.class.getName();
	public static String eventDetailName = "com.melvovio.app.modules.events.EventDetailFragment";
	public static String eventInfoName = "com.melvovio.app.modules.events.EventInfoFragment";
	public static String eventMapName = "com.melvovio.app.modules.events.EventMapFragment";
	public static String artistListName = "com.melvovio.app.modules.artists.ArtistListFragment";
	public static String socialFeedName = "com.melvovio.app.modules.social.SocialFeedFragment";
	public static String socialPostName = "com.melvovio.app.modules.social.SocialPostFragment";
	public static String webViewName = "com.melvovio.app.utils.WebViewFragment";
	public static String launcherGridName = com.melvovio.app.modules.launcher.LauncherFragment2.class.getName();
	public static String galleryName = "com.melvovio.app.modules.gallery.GalleryFragment";
	public static String galleryDetailName = "com.melvovio.app.modules.gallery.GalleryDetailFragment";
	public static String imagePagerName = "com.melvovio.app.modules.gallery.ImagePagerFragment";
	public static String objectListFragmentName = com.melvovio.app.modules.ObjectListFragment.class.getName();
	public static String mapName = "com.melvovio.app.modules.maps.InteractiveMapFragment";
	public static String floorPlanName = "com.melvovio.app.modules.maps.FloorPlanFragment";
	public static String messageListName = "com.melvovio.app.modules.messages.MessageListFragment";
	public static String messageDetailName = "com.melvovio.app.modules.messages.MessageDetailFragment";
	public static String newMessageName = "com.melvovio.app.modules.messages.NewMessageFragment";
	public static String conversationName = "com.melvovio.app.modules.messages.ConversationFragment";
	public static String profileName = "com.melvovio.app.modules.profile.ProfileFragment";
	public static String editProfileName = "com.melvovio.app.modules.profile.EditProfileFragment";
	public static String loginName = "com.melvovio.app.modules.profile.LoginFragment";
	public static String registerName = "com.melvovio.app.modules.profile.RegisterFragment";
	public static String forgotPasswordName = "com.melvovio.app.modules.profile.ForgotPasswordFragment";
	public static String profileSettingsName = "com.melvovio.app.modules.profile.ProfileSettingsFragment";
	public static String profilePhotoName = "com.melvovio.app.modules.profile.ProfilePhotoFragment";
	public static String newsDetailFragmentName = com.melvovio.app.modules.social.NewsDetailFragment.class.getName();
	public static String newsTabsFragmentName = com.melvovio.app.modules.social.NewsTabsFragment.class.getName();
	public static String newsFragmentName = com.melvovio.app.modules.social.NewsFragment.class.getName();
	public static String agendaFragment2Name = "com.melvovio.app.modules.notes.NoteListFragment";
	public static String noteEditName = "com.melvovio.app.modules.notes.NoteEditFragment";
	public static String noteDetailFragmentName = "com.melvovio.app.modules.notes.NoteDetailFragment";
	public static String eventSessionIdName = "com.melvovio.app.modules.info.InfoFragment";
	public static String infoDetailName = "com.melvovio.app.modules.info.InfoDetailFragment";
	public static String infoListName = "com.melvovio.app.modules.info.InfoListFragment";
	public static String infoWebName = "com.melvovio.app.modules.info.InfoWebFragment";
	public static String brandListName = "com.melvovio.app.modules.brands.BrandListFragment";
	public static String brandDetailName = "com.melvovio.app.modules.brands.BrandDetailFragment";
	public static String favoritesTabsName = "com.melvovio.app.modules.favorites.FavoritesTabsFragment";
	public static String pollName = "com.melvovio.app.modules.polls.PollFragment";
	public static String photoListName = "com.melvovio.app.modules.photos.PhotoListFragment";
	public static String photoDetailName = "com.melvovio.app.modules.photos.PhotoDetailFragment";
	public static String photoUploadName = "com.melvovio.app.modules.photos.PhotoUploadFragment";
	public static String photoAlbumName = "com.melvovio.app.modules.photos.PhotoAlbumFragment";
	public static String categoryListName = "com.melvovio.app.modules.categories.CategoryListFragment";
	public static String categoryDetailName = "com.melvovio.app.modules.categories.CategoryDetailFragment";
	public static String searchName = "com.melvovio.app.modules.search.GlobalSearchFragment";
	public static String settingsName = "com.melvovio.app.modules.settings.SettingsFragment";
	public static String launcherNameY = "com.melvovio.app.utils.ContentFragment";
	public static String launcherNameZ = "com.melvovio.app.utils.ContentDetailFragment";
	public static String inboxName = com.melvovio.app.modules.inbox.DiscoverObserver.class.getName();
	public static String webName = "com.melvovio.app.modules.web.WebFragment";
	public static String couponListName = "com.melvovio.app.modules.coupons.CouponListFragment";
	public static String couponDetailName = "com.melvovio.app.modules.coupons.CouponDetailFragment";
	public static String searchResultsName = "com.melvovio.app.modules.search.SearchResultsFragment";
	public static String searchFilterName = "com.melvovio.app.modules.search.SearchFilterFragment";
	public static String loyaltyCardName = "com.melvovio.app.modules.loyalty.LoyaltyCardFragment";
	public static String loyaltyRewardsName = "com.melvovio.app.modules.loyalty.LoyaltyRewardsFragment";
	public static String contactListName = "com.melvovio.app.modules.contacts.ContactListFragment";
	public static String contactDetailName = "com.melvovio.app.modules.contacts.ContactDetailFragment";
	public static String socialShareName = "com.melvovio.app.modules.social.SocialShareFragment";
	public static String subcategoryName = "com.melvovio.app.modules.categories.SubcategoryFragment";
	public static String placeMapName = "com.melvovio.app.modules.places.PlaceMapFragment";
	public static String placeCategoriesName = "com.melvovio.app.modules.places.PlaceCategoriesFragment";
	public static String formName = "com.melvovio.app.modules.forms.builder.views.FormFragment";

	public static final String leaderboardName = com.melvovio.app.modules.leaderboard.LeaderboardFragment.class.getCanonicalName();
	/**
	 * This is the same string as noteDetailName, so openPage applies the attendee load check to it
	 * too.
	 */
	public static final String leaderboardDetailName = com.melvovio.app.modules.attendee.AttendeeDetailFragment.class.getCanonicalName();
	public static final String leaderboardInfoFragmentName = com.melvovio.app.modules.leaderboard.LeaderboardInfoFragment.class.getCanonicalName();

	public static final String selectSpeakerFragmentName = com.melvovio.app.modules.activityFeed1.SelectSpeakerFragment.class.getCanonicalName();
	public static final String selectTopicFragmentName = com.melvovio.app.modules.activityFeed1.SelectTopicFragment.class.getCanonicalName();
	public static final String activityFeedFragment2Name = com.melvovio.app.modules.activityFeed1.ActivityFeedFragment2.class.getCanonicalName();
	public static final String activityFeedPostFragmentName = com.melvovio.app.modules.activityFeed1.ActivityFeedPostFragment.class.getCanonicalName();
	public static final String activityFeedDetailFragmentName = com.melvovio.app.modules.activityFeed1.ActivityFeedDetailFragment.class.getCanonicalName();
	public static final String likeDetailFragmentName = com.melvovio.app.modules.activityFeed1.LikeDetailFragment.class.getCanonicalName();
	public static final String addLocationFragmentName = com.melvovio.app.modules.activityFeed1.AddLocationFragment.class.getCanonicalName();
	public static final String fullScreenImageFragmentName = com.melvovio.app.modules.activityFeed1.FullScreenImageFragment.class.getCanonicalName();
	public static final String sharePostFragmentName = com.melvovio.app.modules.activityFeed1.SharePostFragment.class.getCanonicalName();
	/** Results of ActivityFeedManager.getFollowingStatus: which follow screen the feed shows first. */
	public static final String STATUS_UNAVAILABLE = "STATUS_UNAVAILABLE";
	public static final String STATUS_TOPIC_EXISTS = "STATUS_TOPIC_EXISTS";
	public static final String STATUS_SPEAKER_TAKEN = "STATUS_SPEAKER_TAKEN";

	public static String askQuestionName = com.melvovio.app.modules.askaquestion.AskQuestionFragment.class.getCanonicalName();
	public static String addQuestionName = com.melvovio.app.modules.askaquestion.AddQuestionFragment.class.getCanonicalName();
	public static String questionListName = com.melvovio.app.modules.askaquestion.QuestionListFragment.class.getCanonicalName();
	public static String answerQuestionName = com.melvovio.app.modules.askaquestion.AnswerQuestionFragment.class.getCanonicalName();

	// Screens the callers open by kind; each is one of the class names above.
	public static String ATTENDEE = noteDetailName;
	/**
	 * Static fields initialise in textual order, so each alias copies the value of the field it
	 * names at class load. Reassigning noteDetailName later leaves ATTENDEE and ATTENDEE_DETAIL
	 * unchanged. Both equal noteDetailName, so they trigger the attendee check in openPage.
	 */
	public static String ATTENDEE_DETAIL = noteDetailName;
	public static String SPEAKER = speakerDetailName;
	public static String SESSION = sessionDetailName;
	public static String SESSION_DETAIL = sessionDetailName;
	public static String BOOTH = exhibitorDetailName;
	public static String EXHIBITOR_DETAIL = exhibitorDetailName;
	public static String EXHIBITOR_ACTIONS = exhibitorCategoriesName;
	public static String CATALOG_DETAIL = catalogDetailName;
	public static String GROUP_LIST = objectListFragmentName;
	public static String WEB = webName;
	public static String WEB_PAGE = webName;
	public static String FORM = formName;
	public static String QUESTION = answerQuestionName;
	public static String QUESTION_LIST = questionListName;
	public static String ASK_QUESTION = askQuestionName;
	public static String PHOTO = photoDetailName;
	public static String SURVEY = pollName;
	public static String ACTIVITY_FEED_DETAIL = activityFeedDetailFragmentName;
	public static String SETTINGS_ACTIVITY = settingsName;
	public static String SETTINGS_PAGE = settingsName;
	public static String INBOX_PAGE = inboxName;
	/** The home of one event (its launcher grid), which then opens the "forwardIntent" page it is given. */
	public static String EVENT_TARGET = launcherGridName;
	/** The notification centre (module 101) and its launcher open the inbox screen, as AppIdProvider maps them. */
	public static String NOTIFICATION_CENTER_PAGE = inboxName;
	public static String LAUNCHER_MODULE_PAGE = inboxName;
	/**
	 * adFragmentName names com.melvovio.app.modules.ad.AdFragment, not the launcher AdFragment
	 * that openContextBox adds to the ad container.
	 */
	public static String AD_PAGE = adFragmentName;
	/** The meeting request module (95) opens on the session page, as PathNavigator opens it. */
	public static String EVENT_ACTIVITY = sessionDetailName;
	/** An event's or venue's launcher grid, scoped by the "type" and "typeid" extras. */
	public static String EVENT_LAUNCH_KEY = launcherGridName;
	/** The help screen of the scan modules; not in this tree. */
	public static String HELP_SCREEN = "com.melvovio.app.modules.help.HelpFragment";

	public static String votingName = "com.melvovio.app.modules.voting.VotingFragment";
	public static String voteResultsName = "com.melvovio.app.modules.voting.VoteResultsFragment";
	public static String voteQuestionName = "com.melvovio.app.modules.voting.VoteQuestionFragment";

	public static final String challengeListName = "com.melvovio.app.modules.challenges.ChallengeListFragment";
	public static final String challengeDetailName = "com.melvovio.app.modules.challenges.ChallengeDetailFragment";
	public static String checkinHistoryName = "com.melvovio.app.modules.checkin.CheckinHistoryFragment";
	public static String checkinConfirmName = "com.melvovio.app.modules.checkin.CheckinConfirmFragment";

	public static String documentListName = "com.melvovio.app.modules.documents.DocumentListFragment";
	public static String documentViewerName = "com.melvovio.app.modules.documents.DocumentViewerFragment";

	public static final String agendaFragment2CanonicalName = com.melvovio.app.modules.agenda.AgendaFragment2.class.getCanonicalName();

	/**
	 * ContextBox and Tablet take the same route, replacing the fragment inside the current
	 * activity. Activity starts a new BaseActivity. ActivityChild replaces the fragment in place
	 * and marks both intents as a child activity.
	 */
	public static enum OpenType {
		ContextBox, Activity, ActivityChild, Tablet
	}

	/**
	 * Only openPage writes this field, and only before an attendee load. Each method here takes
	 * its own activity parameter, which shadows the field, so this class never reads it.
	 */
	static FragmentActivity currentActivity;

	/**
	 * A null or blank title becomes "". Any other title is rendered with Html.fromHtml and
	 * flattened to text, so "A &amp; B" becomes "A & B". Only the attendee class name can take the
	 * deferred path; every other class goes straight to openByType.
	 */
	public static void openPage(FragmentActivity currentActivity, Intent intent, String clazz, String title, OpenType type, boolean clean, boolean backToHome) {
		if (StringUtils.isBlank(title)) title = "";
		else title = Html.fromHtml(title).toString();

		if (clazz.equals(noteDetailName)) {
			// Load attendee first, then open
			Navigator.currentActivity = currentActivity;
			String attendeeId = intent.getStringExtra("id");
			// Example: the "id" extra is "42" and no attendees row has that id. The count is 0, so
			// an AttendeeLoadTask gets every argument this method received, plus a bundle with
			// attendeeid "42" and the current event id. The method then returns without opening
			// anything. When the row exists, it falls through to openByType.
			if (DatabaseHelper.countWhere("attendees", "id", attendeeId) == 0) {
				AsyncTask<Bundle, Void, Boolean> task = new AttendeeLoadTask(currentActivity, intent, clazz, title, type, clean, backToHome);
				Bundle bundle = new Bundle();
				bundle.putString("attendeeid", attendeeId);
				bundle.putString("eventid", EventSession.getInstance().getEventId());
				// AsyncTask.execute runs the work off the main thread, so nothing new is shown
				// when openPage returns.
				task.execute(bundle);
				return;
			}
		}
		openByType(currentActivity, intent, clazz, title, type, clean, backToHome);
	}

	/**
	 * A null fragment does nothing. With AppConfig.enabled, a back stack of 2 pops to 1, an empty
	 * back stack finishes the hosting activity, and a null FragmentManager does nothing. With it
	 * disabled, the activity is always finished, even when entries are stacked.
	 */
	public static void popOrFinish(Fragment f) {
		if (f != null) {
			if (AppConfig.enabled) {
				FragmentManager fm = f.getFragmentManager();
				if (fm != null) {
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();
					} else {
						Activity parent = f.getActivity();
						if (parent != null) parent.finish();
					}
				}
			} else {
				Activity parent = f.getActivity();
				if (parent != null) parent.finish();
			}
		}
	}

	/**
	 * Reads the "clazz" extra, loads that class through the activity's ClassLoader and calls its
	 * public no-argument constructor. The class must be a Fragment that has such a constructor.
	 */
	public static Fragment createFragment(Activity activity, Intent intent) {
		Fragment fragment = null;
		String clazz = intent.getStringExtra("clazz");

		ClassLoader cl = activity.getClassLoader();
		try {
			Class c = cl.loadClass(clazz);
			Constructor<Fragment> constructor = c.getConstructor();
			fragment = constructor.newInstance();
			// The arguments are all the intent's extras, including the "clazz" and "title" that
			// the open methods put there.
			fragment.setArguments(intent.getExtras());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return fragment;
	}

	/**
	 * A null type makes the switch throw NullPointerException. The clean and backToHome flags only
	 * matter to the in-place routes; openInNewActivity ignores them.
	 */
	static void openByType(FragmentActivity currentActivity, Intent intent, String clazz, String title, OpenType type, boolean clean, boolean backToHome) {
		switch (type) {
			case ContextBox:
				openContextBox(currentActivity, intent, clazz, title, clean);
				break;
			case Activity:
				openInNewActivity(currentActivity, intent, clazz, title);
				break;
			case ActivityChild:
				openChildActivity(currentActivity, intent, clazz, title, clean, backToHome);
				break;
			case Tablet:
				openContextBox(currentActivity, intent, clazz, title, clean);
				break;
		}
	}

	/**
	 * Passes the class's canonical name as the "clazz" value, which createFragment later loads by
	 * that string.
	 */
	public static void openClass(FragmentActivity currentActivity, Intent i, Class cls, String title) {
		openActivity(currentActivity, i, cls.getCanonicalName(), title);
	}

	/**
	 * A null activity is ignored silently. Otherwise the page opens as a new activity, with clean
	 * false and backToHome true.
	 */
	public static void openActivity(FragmentActivity currentActivity, Intent intent, String clazz, String title) {
		if (currentActivity == null) return;
		openPage(currentActivity, intent, clazz, title, OpenType.Activity, false, true);
	}

	/**
	 * The backToHome argument is passed as openPage's clean flag, and openPage's backToHome is
	 * always true. For example, backToHome true with ContextBox means no back stack entry is
	 * added.
	 */
	public static void openWithType(FragmentActivity currentActivity, Intent intent, String clazz, String title, OpenType type, boolean backToHome) {
		openPage(currentActivity, intent, clazz, title, type, backToHome, true);
	}

	/**
	 * The extras are written into the caller's own intent, so that intent is changed after the
	 * call. The SHOW_HOME_AS_UP_KEY value comes from updateList, which receives openPage's
	 * backToHome.
	 */
	private static void openChildActivity(FragmentActivity currentActivity, Intent intent, String clazz, String title, boolean clean, boolean updateList) {
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
		intent.putExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, updateList);
		intent.putExtra("isChildActivity", true);
		Fragment fragment = createFragment(currentActivity, intent);
		// The current activity's intent is flagged too. replaceFragment's restart reuses
		// getIntent(), so the flag survives a restart.
		currentActivity.getIntent().putExtra("isChildActivity", true);

		FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentbox1, fragment);
		// When clean is false, the replacement goes on the back stack, so Back, or popOrFinish,
		// brings the previous fragment back. When clean is true, the old fragment is gone for
		// good.
		if (!clean) ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The caller's intent is left unchanged; its extras and flags are copied into a fresh
	 * BaseActivity intent.
	 */
	private static void openInNewActivity(FragmentActivity currentActivity, Intent intent, String clazz, String title) {
		Intent intent2 = new Intent(currentActivity, BaseActivity.class);
		// The copy comes before putExtra, so "clazz" and "title" overwrite any extras of those
		// names in the caller's intent.
		if (intent.getExtras() != null) intent2.putExtras(intent.getExtras());
		intent2.setFlags(intent.getFlags());
		intent2.putExtra("clazz", clazz);
		intent2.putExtra("title", title);
		currentActivity.startActivityForResult(intent2, 0);
	}

	/**
	 * The title is flattened by the same rule as openPage, but there is no attendee check and no
	 * OpenType routing; this always starts a BaseActivity.
	 */
	public static void openAndFinish(FragmentActivity currentActivity, Intent intent, String className, String title) {
		if (StringUtils.isBlank(title)) title = "";
		else {
			title = Html.fromHtml(title).toString();
		}

		Intent intent2 = new Intent(currentActivity, BaseActivity.class);
		if (intent.getExtras() != null) intent2.putExtras(intent.getExtras());
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		intent2.setFlags(intent.getFlags());
		intent2.putExtra("clazz", className);
		intent2.putExtra("title", title);
		currentActivity.startActivityForResult(intent2, 0);

		// The caller is finished right after the new activity starts, so Back from the new screen
		// does not return to it.
		currentActivity.finish();
	}

	/**
	 * The last parameter receives openByType's clean flag. The Up arrow is always turned off for
	 * fragments opened this way.
	 */
	private static void openContextBox(FragmentActivity currentActivity, Intent intent, String clazz, String title, boolean backToHome) {
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
		intent.putExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
		Fragment fragment = createFragment(currentActivity, intent);

		FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.contentbox1, fragment);

		// Put the ad fragment into whichever ad container the layout has
		if (intent.hasExtra("clazz")) {
			Log.v("FRD_ADS", "newInstance from Navigation");
			AdFragment adF = AdFragment.newInstance();
			// The ad fragment goes into R.id.ads when the layout has it, otherwise into
			// R.id.adsDrawer. If neither container exists, no ad is added.
			if (currentActivity.findViewById(R.id.ads) != null) ft.add(R.id.ads, adF);
			else if (currentActivity.findViewById(R.id.adsDrawer) != null) ft.add(R.id.adsDrawer, adF);
		}

		// The ad and the content fragment share one transaction, so a back stack entry pops both
		// of them together.
		if (!backToHome) ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * This is just another name for startForResult.
	 */
	public static void openForResult(FragmentActivity currentActivity, Intent intent, String clazz, String title, int requestCode) {
		startForResult(currentActivity, intent, clazz, title, requestCode);
	}

	/**
	 * Unlike openPage, the title is used exactly as given, and the caller's intent flags are not
	 * copied. The result comes back to the caller's onActivityResult with this requestCode.
	 */
	public static void startForResult(FragmentActivity currentActivity, Intent intent, String clazz, String title, int requestCode) {
		Intent intent2 = new Intent(currentActivity, BaseActivity.class);
		if (intent.getExtras() != null) intent2.putExtras(intent.getExtras());
		intent2.putExtra("clazz", clazz);
		intent2.putExtra("title", title);
		currentActivity.startActivityForResult(intent2, requestCode);
	}

	/**
	 * The class test is exact (==), so a subclass of LauncherDrawer takes the restart branch.
	 */
	public static void replaceFragment(Activity currentActivity, Fragment fragment) {
		// In the drawer the fragment is refreshed in one transaction; elsewhere the activity restarts
		if (currentActivity.getClass() == LauncherDrawer.class) {
			FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
			// Detaching and then attaching in one transaction destroys and rebuilds the fragment's
			// view, while keeping the same instance and arguments.
			ft.detach(fragment);
			ft.attach(fragment);
			ft.commit();
		} else {
			// The activity restarts with its own getIntent(), so extras put there earlier, such as
			// isChildActivity, carry over.
			currentActivity.finish();
			currentActivity.startActivity(currentActivity.getIntent());
		}
	}

	/**
	 * Holds one intent, class name and title triple, matching the arguments of the open methods.
	 * It has no logic, and its fields are public and can be changed.
	 */
	public static class NavigationObject {
		public Intent intent;
		public String clazz;
		public String title;

		public NavigationObject(Intent intent, String clazz, String title) {
			this.intent = intent;
			this.clazz = clazz;
			this.title = title;
		}
	}
}
