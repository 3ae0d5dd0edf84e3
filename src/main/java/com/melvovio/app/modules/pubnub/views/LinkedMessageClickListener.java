/*
 * Click handler for linked chat messages. On a click, it parses the stored path with PathNavigator
 * and opens the resulting activity with its intent, class and title, unless the message is locked.
 */
package com.melvovio.app.modules.pubnub.views;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PathNavigator;

class LinkedMessageClickListener implements View.OnClickListener {

	final ChatMessageView messageView;
	final FragmentActivity activity;
	final boolean locked;
	final String path;

	LinkedMessageClickListener(ChatMessageView messageView, FragmentActivity activity, boolean locked, String path) {
		this.messageView = messageView;
		this.activity = activity;
		this.locked = locked;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		// A locked message or a missing activity ignores the click, and a path that parses to null
		// opens nothing.
		if (activity != null && !locked) {
			Navigator.NavigationObject navigation = PathNavigator.parseNavigation(activity, path);
			if (navigation != null) {
				Navigator.openActivity(activity, navigation.intent, navigation.clazz, navigation.title);
			}
		}
	}
}
