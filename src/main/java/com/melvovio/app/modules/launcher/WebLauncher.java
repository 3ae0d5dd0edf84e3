/*
 * Shows the home-screen web page of the current event or venue inside a WebFragment, and can add a
 * settings action to the options menu. onCreate builds the fragment from a database row and shows
 * it; type and typeId choose which table and row supply the URL. The menu methods decide from
 * database counts whether the settings entry appears, and open the settings screen when it is
 * picked.
 */
package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.web.WebFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;

public class WebLauncher extends BaseLauncher {

	/**
	 * The same id is used to add the settings entry and to match the selected item, so both places
	 * stay in step.
	 */
	private final int settingsMenuId4 = 415;

	private void openWebFragment() {
		WebFragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		// Any type other than "eventid" reads the URL from venues.
		String tableName = type.equals("eventid") ? "events" : "venues";
		ContentRecord record = DatabaseHelper.queryFirstWhere(tableName, "id", typeId);

		String urlHomescreen = record.getText("homescreenurl");

		// Joins the flag with "&" when the URL already has a query string, otherwise starts one:
		// "x.org/p?a=1" becomes "x.org/p?a=1&showads=0", and "x.org/p" becomes
		// "x.org/p?showads=0".
		String halveOrVolledigeURL = (urlHomescreen.contains("?")) ? "&" : "?";
		String url = urlHomescreen + halveOrVolledigeURL + "showads=0";
		bundle.putString("url", url);
		bundle.putString("adpath", "");

		// The title is forwarded only when the launching intent carries one.
		if (getIntent().hasExtra("title"))
			bundle.putString("title", getIntent().getStringExtra("title"));
		// Defaults to false when the launching intent lacks the flag.
		bundle.putBoolean(BaseFragment.SHOW_HOME_AS_UP_KEY,
				getIntent().getBooleanExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, false));

		fragment.setArguments(bundle);

		showFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openWebFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Settings is offered only when there is more than one language or any launcher with
		// moduletypeid 49, and no profile-section launcher exists.
		boolean multiple = DatabaseHelper.count("languages") > 1
				|| DatabaseHelper.countWhere("launchers", "moduletypeid", "49") > 0;
		if (multiple && !LauncherUtil.hasLauncher(LauncherUtil.myProfileSection)) {
			menu.add(0, settingsMenuId4, 0, ThemeColors.getString("settings_title_page"));
			menu.findItem(settingsMenuId4).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens with an empty intent, and the superclass result is returned for every
		// item, including this one.
		if (item.getItemId() == settingsMenuId4)
			Navigator.openActivity(this, new Intent(), Navigator.SETTINGS_ACTIVITY, ThemeColors.getString("settings_title_page"));
		return super.onOptionsItemSelected(item);
	}
}
