/*
 * Loads the leaderboard on a worker thread and hands the list, or an empty one when the load gives
 * null, to the UI thread, where an ArrayAdapter builds one row per record. A tap reads the row's
 * registrant id, loads that registrant on a second worker thread and then navigates from the UI
 * thread. Both threads share the one repository field. The UI-side steps first check that the
 * fragment still has an activity and a view, since either load can finish after the screen is
 * gone.
 */
package com.melvovio.app.modules.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.Navigator;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's leaderboard (module 104): position, name and points of each registrant, as the
 * repository loads them (from the server, or the stored board when offline). A row opens that
 * registrant's detail page.
 */
public class LeaderboardFragment extends BaseFragment {
	/**
	 * One repository serves both the list load and the per-row registrant load.
	 */
	private final LeaderboardRepository repository = new LeaderboardRepository();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept in rootView as well as returned.
		rootView = inflater.inflate(R.layout.listview, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = view.findViewById(android.R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Every list item is a ContentRecord from the adapter, so the cast holds.
				openRegistrant(((ContentRecord) parent.getItemAtPosition(position)).getText("RegistrantId"));
			}
		});
		// Stays visible until showEntries hides it on the UI thread.
		view.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
		// Taken now, on the main thread, so the worker has a context that does not depend on the
		// fragment still being attached.
		final Context context = view.getContext().getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result becomes an empty list, so the loading bar is still hidden and the
				// list shows no rows rather than staying in the loading state.
				List<ContentRecord> entries = repository.loadLeaderboard(context, -1);
				showEntries(entries != null ? entries : new ArrayList<ContentRecord>());
			}
		}).start();
	}

	private void showEntries(final List<ContentRecord> entries) {
		// Null once the fragment is detached; the loaded entries are then dropped.
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view can already be destroyed by the time this runnable runs.
				View view = getView();
				if (view == null) {
					return;
				}
				view.findViewById(R.id.loading_bar).setVisibility(View.GONE);
				ListView list = view.findViewById(android.R.id.list);
				// Each load sets a new adapter, replacing any earlier one.
				list.setAdapter(new EntriesAdapter(activity, entries));
			}
		});
	}

	/**
	 * Stores the registrant's details first, so the detail page finds them offline too.
	 */
	private void openRegistrant(final String registrantId) {
		// Captured once; it serves the worker thread's context and the navigation that follows.
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker waits for this load to return before it posts the navigation to the
				// UI thread.
				repository.loadRegistrant(activity.getApplicationContext(), registrantId);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("id", registrantId);
						Navigator.openActivity(activity, intent, Navigator.leaderboardDetailName,
								ThemeColors.getString("attendee_title_detail"));
					}
				});
			}
		}).start();
	}

	/**
	 * Passes 0 as the layout resource because getView inflates cell_leaderboard itself.
	 */
	private static class EntriesAdapter extends ArrayAdapter<ContentRecord> {

		EntriesAdapter(Context context, List<ContentRecord> entries) {
			super(context, 0, entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only their texts are reset.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_leaderboard, parent, false);
			}
			ContentRecord entry = getItem(position);
			((TextView) convertView.findViewById(R.id.position)).setText(entry.getText("Position"));
			// Missing name parts become empty strings and trim drops the spare space, so FirstName
			// "Ana" with no Name shows "Ana".
			String name = (entry.getTextOrDefault("FirstName", "") + " " + entry.getTextOrDefault("Name", "")).trim();
			((TextView) convertView.findViewById(R.id.name)).setText(name);
			((TextView) convertView.findViewById(R.id.points)).setText(entry.getText("Points"));
			return convertView;
		}
	}
}
