/*
 * Launcher that always shows the event list. It takes any eventid extra out of the intent before
 * the base onCreate runs, so the base sets itself up for the venue or the app rather than an
 * event, and hands that id to the list fragment instead, with the app's name as the title.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;

public class EventsLauncher extends BaseLauncher {

	private String eventId;

	private void showEventList() {
		

		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("typeid", typeId);
		if(eventId != null)
			args.putString("eventid", eventId);
		
		if(getIntent().hasExtra("linktomodule")) {
			args.putString("linktomodule", getIntent().getStringExtra("linktomodule"));
		}
		
		args.putBoolean(BaseFragment.SHOW_HOME_AS_UP_KEY, false);


		EventListFragment fragment = new EventListFragment();
		
		
		ContentRecord title = DatabaseHelper.queryFirstWhere("app", "id", AppConfig.appId);
		args.putString("title", title.getText("name"));
		
		
		fragment.setArguments(args);
		showFragment(fragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must run before super.onCreate, which reads the same intent.
		if(getIntent().hasExtra("eventid")) {
			eventId = getIntent().getStringExtra("eventid");
			getIntent().removeExtra("eventid");
		}
		
		super.onCreate(savedInstanceState);

		
		showEventList();
				

	}
}
