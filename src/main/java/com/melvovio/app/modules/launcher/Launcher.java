/*
 * Default launcher that, after the base setup, picks the home fragment: an event list titled with
 * the app name when the database holds more than one event and the launcher is not tied to an
 * event, otherwise the launcher home fragment, titled with the event name when an eventid extra
 * names one.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.StringUtils;

public class Launcher extends BaseLauncher {



	private void showHomeFragment() {

		Bundle data = null;
		// Without extras a fresh bundle is built that hides the up arrow; with extras, those are
		// passed through with type and typeId added, so the up-arrow setting comes from the
		// intent.
		if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
			data = new Bundle();
			data.putString("type", type);
			data.putString("typeid", typeId);
			data.putBoolean(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
		} else {
			data = getIntent().getExtras();
			data.putString("type", type);
			data.putString("typeid", typeId);
		}
		data.putBoolean("notificationClicked", notificationClicked);
		data.putString("conversationId", conversationId);
		BaseFragment fragment = null;
		
		ContentRecord cursor = null;

		if (DatabaseHelper.count("events") > 1 && !type.equals("eventid")) {
			fragment = new EventListFragment();
						
			cursor = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
			data.putString("title", cursor.getText("name"));
			
			
		} else {
			fragment = new LauncherFragment2();
			
			String eventId = getIntent().getStringExtra("eventid");
			if(!StringUtils.isBlank(eventId)) {
				cursor = DatabaseHelper.queryFirstWhere("events", "id", eventId);
				String title = cursor.getText("name");
				if(!StringUtils.isBlank(title))
					data.putString("title", title);
			}
			
		}

		fragment.setArguments(data);
		
		
		showFragment(fragment);

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		showHomeFragment();
	}

}
