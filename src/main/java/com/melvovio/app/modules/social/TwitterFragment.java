/*
 * Loads tweets from a search URL stored for this social module in the local database and lists one
 * row per tweet. Rows are parsed off the UI thread and appended on the UI thread to the list
 * behind the adapter. The root view is inflated once and reused, and a reused view does not start
 * a new load. Tapping a row opens the tweet in the Twitter app when it is installed, otherwise in
 * any app that handles the web address.
 */
package com.melvovio.app.modules.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.WebApi;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterFragment extends ListFragment {

	private View rootView;
	/**
	 * True after onCreateView returns the cached rootView; onActivityCreated then does not fetch
	 * again.
	 */
	private boolean detached;
	private String moduleType, moduleId;

	/**
	 * The values go into the arguments bundle so that onCreate can restore them after the
	 * framework re-creates the fragment.
	 */
	public static TwitterFragment newInstance(String moduleType, String moduleId) {
		TwitterFragment fragment = new TwitterFragment();
		Bundle args = new Bundle();
		args.putString("moduleType", moduleType);
		args.putString("moduleId", moduleId);
		fragment.setArguments(args);
		fragment.moduleType = moduleType;
		fragment.moduleId = moduleId;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			moduleType = getArguments().getString("moduleType");
			moduleId = getArguments().getString("moduleId");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so each return to this screen is tracked again.
		AnalyticsTracker.INSTANCE.trackAction("twitter", "twitter", moduleId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (detached)
			return;

		// A loading bar that is not GONE means a task is still running.
		if (rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE)
			new parseTwitterTask().execute();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when no package of that name is installed, which
	 * maps to false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (NetworkUtils.isNull(rootView)) {
			rootView = inflater.inflate(R.layout.listview, container, false);
		} else{
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
			detached = true;
		}
		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TCListObject obj = (TCListObject) l.getAdapter().getItem(position);
		String twitterId = obj.id;

		// The author name was stored under R.id.text from "from_user"; together with the tweet id
		// it forms the status address.
		String name = obj.texts.get(com.melvovio.deutschepostag36783.R.id.text);

		// When the Twitter app is installed, setPackage pins the intent to it; otherwise the
		// system picks any handler for the address. Both branches set FingerprintLogin's
		// skip-next-logout flag first.
		if (isPackageInstalled("com.twitter.android", getActivity())) {
			PrefsUtils.FingerprintLogin.setSkipNextLogout(getContext(), true);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setPackage("com.twitter.android");
			i.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", name, twitterId)));
			startActivity(i);
		} else {
			PrefsUtils.FingerprintLogin.setSkipNextLogout(getContext(), true);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", name, twitterId)));
			startActivity(intent);
		}
		// The extra joins name and id with a semicolon, so name "a" and id "5" give "a;5".
		AnalyticsTracker.INSTANCE.trackActionWithExtra("twitter", "twitter", twitterId, name + ";" + twitterId);
	}

	/**
	 * items is created in onPreExecute and added to only in onProgressUpdate on the UI thread.
	 */
	private class parseTwitterTask extends AsyncTask<Void, TCListObject, List<TCListObject>> {

		List<TCListObject> items;
		TCListObject.TCListObjectAdapter2 adapter;
		boolean adapterDeferred = true;
		boolean failed;

		@Override
		protected void onProgressUpdate(TCListObject... values) {
			items.add(values[0]);
			if (!adapterDeferred)
				adapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			items = new ArrayList<TCListObject>();

			// The adapter is attached here only when getListAdapter() is null; otherwise adapterDeferred stays
			// true and this task never attaches one.
			if (getListAdapter() == null){
				adapterDeferred = false;
				adapter = new TCListObject.TCListObjectAdapter2(getActivity(), items);
				setListAdapter(adapter);
			}

			rootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected List<TCListObject> doInBackground(Void... params) {
			try {

				// The request URL is the "twittersearchurl" text of the first social row matching
				// moduleType and moduleId, and no parameters are sent.
				String result = WebApi.requestByType(DatabaseHelper.queryFirstWhere("social", moduleType, moduleId).getText("twittersearchurl"), null, getActivity());

				JSONObject json = new JSONObject(result);

				// A response without "results" gives an empty list and no error toast.
				if (json.has("results")) {
					JSONArray jArray = json.getJSONArray("results");

					for (int i = 0; i < jArray.length(); i++) {
						try {
							TCListObject obj = new TCListObject();

							JSONObject jObject = (JSONObject) jArray.get(i);

							// id, profile_image_url, text, from_user and created_at are all
							// required; a missing one throws, and the empty catch below silently
							// drops that tweet.
							obj.id = jObject.getString("id");
							obj.imageUrl = jObject.getString("profile_image_url");

							String txt = jObject.getString("text");
							// Html.fromHtml turns markup and entities in the text into plain text
							// for the row.
							txt = Html.fromHtml(txt).toString();
							obj.texts.put(R.id.sub2, txt);
							String txt2 = jObject.getString("from_user");
							txt2 = Html.fromHtml(txt2).toString();
							obj.texts.put(com.melvovio.deutschepostag36783.R.id.text, txt2);

							String time = jObject.getString("created_at");
							// The shown date comes from formatDate; the Date below is parsed
							// separately, and if that fails obj.date stays unset but the row is
							// kept.
							obj.texts.put(R.id.sub1, DensityUtils.formatDate(time));
							try {
								obj.date = new Date(time);
							} catch (Exception e) {
								e.printStackTrace();
							}

							obj.layout = R.layout.cell_twitobject;

							publishProgress(obj);
						} catch (Exception e) {
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A request, database or top-level JSON failure ends up here and triggers the
				// toast in onPostExecute; rows already published stay.
				failed = true;
			}

			return items;
		}

		@Override
		protected void onPostExecute(List<TCListObject> result) {
			rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
			// No toast once the fragment is detached, since getActivity() is then null.
			if (failed && getActivity() != null)
				Toast.makeText(getActivity(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}
	}
}
