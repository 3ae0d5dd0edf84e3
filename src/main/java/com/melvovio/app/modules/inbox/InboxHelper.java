package com.melvovio.app.modules.inbox;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.PathNavigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for inbox messages that link to a module ("path:launcherId:12/detailId:34").
 */
public class InboxHelper {

	/** Module type id -> table of the items a link's detailId names. */
	private static final Map<String, String> detailTables = new HashMap<>();

	/** Module type id -> icon shown beside a linked message. */
	private static final Map<String, Integer> icons = new HashMap<>();

	static {
		detailTables.put("1", "news");
		detailTables.put("2", "exhibitors");
		detailTables.put("10", "sessions");
		detailTables.put("107", "sessions");
		detailTables.put("95", "sessions");
		detailTables.put("14", "registrant");
		detailTables.put("19", "sponsors");
		detailTables.put("40", "speakers");
		detailTables.put("54", "places");

		icons.put("1", R.drawable.icon_activity_news);
		icons.put("2", R.drawable.icon_exhibitors);
		icons.put("10", R.drawable.icon_persprog);
		icons.put("107", R.drawable.icon_persprog);
		icons.put("95", R.drawable.icon_create_meeting);
		icons.put("40", R.drawable.icon_inline_speaker);
		icons.put("65", R.drawable.icon_chat);
		icons.put("101", R.drawable.icon_chat);
		icons.put("102", R.drawable.icon_question_nav);
		icons.put("103", R.drawable.icon_activity_message);
		icons.put("105", R.drawable.icon_activity_message);
	}

	/**
	 * What a message's module link shows: the launcher's module type (null when the link names no
	 * stored launcher), a title (the message's, else the linked item's name, else the launcher's
	 * title), the launcher's title as subtitle, the linked item's image and the module's icon.
	 * unauthorized is set when the launcher exists but the link opens no screen for this user.
	 */
	public static class LinkedMessageObject {
		public boolean unauthorized = false;
		public String moduleType;
		public String title;
		public String subtitle;
		public String imageUrl;
		public int icon = R.drawable.icon_menu_forward;

		public LinkedMessageObject(FragmentActivity activity, String title, String link) {
			this.title = title;
			if (activity == null || StringUtils.isBlank(link)) {
				return;
			}
			DatabaseHelper.getInstance(activity);
			PathNavigator.PathObject path = new PathNavigator.PathObject(activity, link);
			if (StringUtils.isBlank(path.getLauncherId())) {
				return;
			}
			ContentRecord launcher = DatabaseHelper.queryFirstWhere("launchers", "id", path.getLauncherId());
			if (!launcher.hasValue("id")) {
				return;
			}
			moduleType = launcher.getTextOrDefault("moduletypeid", "");
			unauthorized = path.getNavigation() == null;
			if (unauthorized) {
				icon = R.drawable.icon_acces_denied;
				return;
			}
			if (icons.containsKey(moduleType)) {
				icon = icons.get(moduleType);
			}

			String launcherTitle = launcher.getTextOrDefault("title", "");
			String table = detailTables.get(moduleType);
			if (!StringUtils.isBlank(path.getDetailId()) && table != null) {
				ContentRecord item = DatabaseHelper.queryFirstWhere(table, "id", path.getDetailId());
				if (StringUtils.isBlank(this.title)) {
					String name = item.getTextOrDefault("name", "");
					String firstName = item.getTextOrDefault("firstname", "");
					this.title = StringUtils.isBlank(firstName) ? name : (firstName + " " + name).trim();
				}
				imageUrl = item.getTextOrDefault("imageurl", "");
			}
			if (StringUtils.isBlank(this.title)) {
				this.title = launcherTitle;
			} else if (!this.title.equals(launcherTitle)) {
				subtitle = launcherTitle;
			}
		}
	}
}
