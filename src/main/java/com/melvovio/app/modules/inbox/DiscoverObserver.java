/*
 * Shows one inbox list: event messages or notifications from MessageStore, chosen by eventInbox.
 * The constructor sets that flag, and the "iseventinbox" argument can override it in onCreate.
 * onViewCreated shows the loading bar and calls loadItems. loadItems either shows the no-content
 * view or binds a fresh adapter. New-message intents and change callbacks call loadItems again.
 * initialLoad makes the first change callback a no-op and decides whether closing the notification
 * inbox is reported.
 */
package com.melvovio.app.modules.inbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.RecyclerNoContentActivity;
import com.melvovio.app.messages.MessageRecord;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.DividerItemDecoration;
import com.melvovio.app.views.NoContentView;
import com.melvovio.deutschepostag36783.R;

import java.util.List;

public class DiscoverObserver extends RecyclerNoContentActivity {
	private boolean eventInbox = false;
	int scrollPosition = 0;
	/**
	 * Stays true until the first refreshOnChange call or markInitialLoadDone; while it is true,
	 * onDestroyView does not notify MessageStore.
	 */
	private boolean initialLoad = true;

	@SuppressLint("ValidFragment")
	public DiscoverObserver(boolean eventInbox) {
		this.eventInbox = eventInbox;
	}

	/**
	 * Defaults to the notification inbox; the arguments bundle can still switch it in onCreate.
	 */
	public DiscoverObserver() {
		this(false);
	}

	private View getLoadingBar() {
		return rootView.findViewById(R.id.loading_bar);

	}

	/**
	 * Each call fetches the current records and binds a new adapter instead of updating the old
	 * one. It returns early when detached, since requireActivity below would throw.
	 */
	private void loadItems() {
		if (getActivity() == null || getContext() == null) {
			return;
		}
		List<MessageRecord> messageRecords;
		if (eventInbox) {
			messageRecords = MessageStore.getEventMessages();
		} else {
			messageRecords = MessageStore.getNotifications();
		}

		// An empty list shows the placeholder and leaves any earlier adapter in place.
		if (messageRecords.isEmpty()) {
			showNoContent();
			return;
		}
		hideNoContent();

		RecyclerView recyclerView = getRecyclerView();
		recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()
				.getApplicationContext()));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The recycler view survives reloads, so without this check every reload would stack
		// another divider.
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(new DividerItemDecoration(
					requireActivity()));
		}
		ContactRequestObserver adapter = new ContactRequestObserver(
				getActivity());
		adapter.submitList(messageRecords);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void showLoadingBar() {
		View loadingView = getLoadingBar();
		if (loadingView != null) {
			ViewHelper.styleLoadingBar(getActivity(), loadingView);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Only the notification inbox reports closing, and only after initialLoad has been
		// cleared.
		if (!eventInbox && !initialLoad) {
			MessageStore.onNotificationInboxClosed();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showLoadingBar();

		scrollPosition = 0;

		Activity parent = getActivity();
		if (parent == null || parent.getApplicationContext() == null) {
			return;
		}

		loadItems();

		RecyclerView recyclerView = getRecyclerView();
		recyclerView.scrollTo(0, scrollPosition);

		recyclerView.addOnScrollListener(new DiscoverRefreshRunnable(this));
	}

	@Override
	public NoContentView getNoContentView() {
		NoContentView noContentView = rootView.findViewById(R.id.no_content);
		// The event inbox keeps the layout's own placeholder title; only the notification inbox
		// gets a localized one.
		if (eventInbox) {
			return noContentView;
		}
		noContentView.setTitle(ThemeColors
				.getString("notifications_placeholder_notifications"));
		return noContentView;
	}

	public void markInitialLoadDone() {
		initialLoad = false;
	}

	/**
	 * The first call only clears initialLoad, so the list just loaded in onViewCreated is not
	 * loaded twice; later calls reload.
	 */
	public void refreshOnChange() {
		if (initialLoad) {
			initialLoad = false;
			return;
		}

		loadItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 is the close item added in onCreateOptionsMenu; the super call still runs
		// afterwards.
		switch (item.getItemId()) {
		case 1:
			Navigator.popOrFinish(this);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ignores intents without a non-blank "conversationid". Otherwise it reloads only when
	 * "isNotification" matches this inbox: true for the notification inbox, false for the event
	 * inbox. A missing "isNotification" reads as false, so it counts as an event message.
	 */
	public void handleNewMessage(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey("conversationid")
				|| StringUtils.isBlank(extras.getString("conversationid"))) {
			return;
		}

		String conversationId = extras.getString("conversationid", "");

		AppConfig.Dev.log(
				"Notification : " + eventInbox + " : Received new message with Id : " + conversationId);

		if ((eventInbox && !extras.getBoolean("isNotification")) || (!eventInbox && extras.getBoolean("isNotification"))) {

			loadItems();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		if (getArguments() != null) {
			eventInbox = getArguments().getBoolean("iseventinbox", eventInbox);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem closeMenu = menu.add(0, 1, 0,
				ThemeColors.getString("general_alert_button_close"));
		closeMenu.setIcon(R.drawable.ad_close_x);
		closeMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation. When reused, it is first detached from its
		// old parent, since a view can have only one parent and returning it still attached would
		// throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_recyclerview,
					container, false);
		} else {
			viewReused = true;
			ViewGroup oldParent = (ViewGroup) rootView.getParent();
			if (oldParent != null) {
				oldParent.removeView(rootView);
			}
		}
		return rootView;
	}
}
