package com.melvovio.app.utils;

import android.app.Activity;

import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.app.utils.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner ads of the current event. The synced "ad" table holds every ad of an event; the rows
 * that are not full-screen ads make up the banner carousel that AdFragment rotates.
 */
public class AdManager {

	/** Rotation time of a banner whose row has no "time" (seconds) value. */
	private static final long DEFAULT_DURATION = 5000L;

	/** Views are recorded when tracking is on, or when no tracking URL is set. */
	public static boolean trackingEnabled;
	public static String trackingUrl;

	/**
	 * Builds the carousel of the current event's banner ads, ordered like the full-screen ads
	 * (order_value descending), and hands it to the fragment. A non-empty path keeps only the ads
	 * with that path.
	 */
	public static void openAd(AdFragment fragment, String path) {
		Activity activity = fragment.getActivity();
		if (activity == null) return;

		List<ContentRecord> rows = DatabaseHelper.queryAllOrdered("ad", "eventid",
				EventSession.getInstance().getEventId(), "order_value DESC");

		List<Ad> ads = new ArrayList<Ad>();
		for (ContentRecord row : rows) {
			if ("fullscreen".equals(row.getValue("type", false))) continue;
			if (!StringUtils.isBlank(path) && !path.equals(row.getValue("path", false))) continue;
			ads.add(new Ad(row));
		}

		fragment.attachCarousel(new Carousel(ads), activity);
	}

	/**
	 * The banners shown together, in rotation order.
	 */
	public static class Carousel {
		private final List<Ad> items;

		public Carousel(List<Ad> items) {
			this.items = items;
		}

		public List<Ad> getItems() {
			return items;
		}
	}

	/**
	 * One banner: its image, link (the tag), tracking path and display time.
	 */
	public static class Ad {
		private final ContentRecord record;
		private String logged;

		public Ad(ContentRecord record) {
			this.record = record;
			this.logged = record.hasValue("logged_this_session") ? record.getValue("logged_this_session", false) : "0";
		}

		public String getId() {
			return record.getValue("id", false);
		}

		/** The iPad image is used only when AppConfig.enabled is set and the ad has one. */
		public String getImageUrl() {
			return record.getValue(AppConfig.enabled && record.hasValue("image_ipad") ? "image_ipad" : "image", false);
		}

		/** The ad's website, opened on a tap. */
		public String getTag() {
			return record.hasValue("website") ? record.getValue("website", false) : null;
		}

		public String getPath() {
			return record.hasValue("path") ? record.getValue("path", false) : null;
		}

		/** "1" once the ad's view was logged in this app session, else "0". */
		public String getLogged() {
			return logged;
		}

		public void setLogged(String logged) {
			this.logged = logged;
		}

		/** Display time in milliseconds, from the row's "time" in seconds. */
		public long getDuration() {
			try {
				long seconds = Long.parseLong(record.getValue("time", false).trim());
				return seconds > 0 ? seconds * 1000L : DEFAULT_DURATION;
			} catch (RuntimeException e) {
				return DEFAULT_DURATION;
			}
		}
	}
}
