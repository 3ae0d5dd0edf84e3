/*
 * Loads a module's Facebook feed from the app's web API in a background task and lists each post
 * as a row whose cell layout depends on the post type. The fragment inflates its root view once
 * and keeps it; when that view is reused, no new load starts. parseFacebookTask parses rows off
 * the UI thread and passes each to the UI thread with publishProgress, where it is appended to the
 * list behind the adapter. Tapping a row that has a link opens it in the in-app web page screen.
 */
package com.melvovio.app.modules.social;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.WebApi;
import com.melvovio.deutschepostag36783.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFragment extends ListFragment {

	/**
	 * Inflated once and kept for the fragment's life; later onCreateView calls return this same
	 * view.
	 */
	private View rootView;
	/**
	 * Set when onCreateView reuses rootView, so that onActivityCreated does not fetch the feed
	 * again.
	 */
	private boolean detached;
	private String moduleType, moduleId;

	/**
	 * Both values also go into the arguments bundle, so onCreate can restore them when the
	 * framework re-creates the fragment without calling this method.
	 */
	public static FacebookFragment newInstance(String moduleType, String moduleId) {
		FacebookFragment fragment = new FacebookFragment();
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (detached)
			return;

		// onPreExecute shows the loading bar and onPostExecute hides it, so a bar that is not GONE
		// means a load is under way and no second task starts.
		if (rootView.findViewById(R.id.loading_bar).getVisibility() == View.GONE)
			new parseFacebookTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (NetworkUtils.isNull(rootView)) {
			rootView = inflater.inflate(R.layout.listview_social, container, false);
		} else{
			// A view can have only one parent, so the cached view is taken out of its old
			// container before it is returned for the new one.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
			detached = true;
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextViewHelper.setTextById(view, R.id.loading_label, "general_alert_message_loading");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// obj.id holds the post's "link" value, or null for posts without one; tapping such a post
		// does nothing.
		final TCListObject obj = (TCListObject) l.getAdapter().getItem(position);

		TextView tv = (TextView) v.findViewById(com.melvovio.deutschepostag36783.R.id.text);
		EventSession.getInstance().getEventName(getContext());

		String name = "";
		if (tv != null)
			name = tv.getText().toString();

		if (obj.id != null) {
			Intent intent = new Intent();
			intent.putExtra("url", obj.id);
			Navigator.openActivity(getActivity(), intent, Navigator.WEB_PAGE,
					ThemeColors.getString("news_title_detail"));
		}

	}

	/**
	 * items is created in onPreExecute and changed only in onProgressUpdate on the UI thread;
	 * doInBackground only hands rows over.
	 */
	private class parseFacebookTask extends AsyncTask<Void, TCListObject, List<TCListObject>> {

		List<TCListObject> items;
		TCListObject.TCListObjectAdapter2 adapter;
		/**
		 * Becomes false only when onPreExecute found no list adapter and attached its own; rows
		 * then appear one at a time through notifyDataSetChanged.
		 */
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
		protected List<TCListObject> doInBackground(Void... params) {

			List<NameValuePair> request = new ArrayList<NameValuePair>();
			request.add(new BasicNameValuePair("type", "event"));
			request.add(new BasicNameValuePair("id", moduleId));
			// The request identifies the feed by module id and sends the language for that module.
			request.add(new BasicNameValuePair("lang",
					DeviceIds.getLanguage(getActivity(), moduleId)));

			try {
				String response = WebApi.requestByType("getFacebook",
						request, getActivity());
				// The feed arrives as a JSON string in the "json" field of the object under key
				// "0", so it is parsed a second time.
				JSONObject object = new JSONObject(response);
				JSONObject jsonObj = new JSONObject(
						object.getJSONObject("0").getString("json"));
				String hash = URLEncoder.encode(object.getString("hash"),
						"UTF-8");

				// A feed without "data" yields no rows and does not count as a failure.
				if (jsonObj.has("data")) {

					JSONArray tmp = jsonObj.getJSONArray("data");
					int count = tmp.length();

					for (int i = 0; i < count; i++) {
						// An error in one post, such as a missing "type" or "from" or an
						// unparseable date, skips only that post; the loop goes on.
						try {
							JSONObject o = tmp.getJSONObject(i);

							TCListObject obj = new TCListObject();

							String type = o.getString("type");

							if (o.has("link"))
								obj.id = o.getString("link");
							else
								obj.id = null;

							// Date
							if (o.has("created_time")) {
								// Locale.ENGLISH makes parsing independent of the device locale; Z
								// expects a numeric offset such as +0000.
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
								// The parsed date is stored on the row and also turned into the
								// relative time text.
								Date created = obj.date = format.parse(o
										.getString("created_time"));
								obj.texts.put(R.id.timeago,
										DensityUtils.timeAgo(created));
							}

							if (type.equals("photo")) {

								// A photo post needs "full_picture" and "from", or it is dropped;
								// its message falls back to "story" when there is no "message".
								obj.layout = R.layout.cell_fbphoto;

								// Image
								obj.images.put(R.id.img,
										o.getString("full_picture"));

								// Author
								JSONObject from = o.getJSONObject("from");
								if (from.has("id"))
									obj.imageUrl = "https://graph.facebook.com/"
											+ from.getString("id")
											+ "/picture";

								// Name
								if (from.has("name"))
									obj.texts.put(com.melvovio.deutschepostag36783.R.id.text,
											from.getString("name"));

								// Message
								if (o.has("message"))
									obj.texts.put(R.id.message,
											o.getString("message"));
								else if (o.has("story"))
									obj.texts.put(R.id.message,
											o.getString("story"));
							} else if (type.equals("link")) {

								// Link posts show the author plus the link's picture, name and
								// description, each only when present.
								obj.layout = R.layout.cell_fblink;

								JSONObject from = o.getJSONObject("from");
								if (from.has("id"))
									obj.imageUrl = "https://graph.facebook.com/"
											+ from.getString("id")
											+ "/picture";

								// Name
								if (from.has("name"))
									obj.texts.put(com.melvovio.deutschepostag36783.R.id.text,
											from.getString("name"));

								// Image
								if (o.has("picture"))
									obj.images.put(R.id.img,
											o.getString("picture"));

								// Name
								if (o.has("name"))
									obj.texts.put(R.id.name,
											o.getString("name"));

								// Description
								if (o.has("description"))
									obj.texts.put(R.id.description,
											o.getString("description"));
							} else if (type.equals("video")) {
								obj.layout = R.layout.cell_fbvideo;

								JSONObject from = o.getJSONObject("from");
								if (from.has("id"))
									obj.imageUrl = "https://graph.facebook.com/"
											+ from.getString("id")
											+ "/picture";

								// Name
								if (from.has("name"))
									obj.texts.put(com.melvovio.deutschepostag36783.R.id.text,
											from.getString("name"));

								// Name
								if (o.has("name"))
									obj.texts.put(R.id.name,
											o.getString("name"));

								// Description
								if (o.has("description"))
									obj.texts.put(R.id.description,
											o.getString("description"));

								// "source" is read with getString, so a video post without it
								// throws and is skipped.
								obj.videoUrl = o.getString("source");

							} else if (type.equals("status")) {

								// Status posts put their message in the description view, not a
								// message view.
								obj.layout = R.layout.cell_fbstatus;

								JSONObject from = o.getJSONObject("from");
								if (from.has("id"))
									obj.imageUrl = "https://graph.facebook.com/"
											+ from.getString("id")
											+ "/picture";

								// Name
								if (from.has("name"))
									obj.texts.put(com.melvovio.deutschepostag36783.R.id.text,
											from.getString("name"));

								// Message
								if (o.has("message"))
									obj.texts.put(R.id.description,
											o.getString("message"));
							} else {

								// Every type not matched above falls through to the event cell and
								// uses "story" as its description.
								obj.layout = R.layout.cell_fbevent;

								JSONObject from = o.getJSONObject("from");
								if (from.has("id"))
									obj.imageUrl = "https://graph.facebook.com/"
											+ from.getString("id")
											+ "/picture";

								if (from.has("name"))
									obj.texts.put(com.melvovio.deutschepostag36783.R.id.text,
											from.getString("name"));

								if (o.has("picture"))
									obj.images.put(R.id.img,
											o.getString("picture"));

								if (o.has("name"))
									obj.texts.put(R.id.name,
											o.getString("name"));

								if (o.has("story"))
									obj.texts.put(R.id.description,
											o.getString("story"));

							}

							// publishProgress hands the row to onProgressUpdate on the UI thread.
							if (obj.layout != 0)
								publishProgress(obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failure in the request or the outer parsing stops the loop; rows already
				// published stay, and onPostExecute shows a toast.
				failed = true;
			}

			return items;
		}

		@Override
		protected void onPostExecute(List<TCListObject> result) {
			rootView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
			// getActivity() is null once the fragment is detached, so no toast is shown then.
			if (failed && getActivity() != null)
				Toast.makeText(getActivity(), ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
			// When getListAdapter() was not null at start, the adapter is attached only here, once all rows
			// are in, so the list shows up in a single step.
			if (adapterDeferred){
				adapter = new TCListObject.TCListObjectAdapter2(getActivity(), items);
				setListAdapter(adapter);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Each task starts with a fresh list; an adapter attached here shares it, so rows
			// added in onProgressUpdate appear after notifyDataSetChanged.
			items = new ArrayList<TCListObject>();

			if (getListAdapter() == null){
				adapterDeferred = false;
				adapter = new TCListObject.TCListObjectAdapter2(getActivity(), items);
				setListAdapter(adapter);
			}

			// The visible bar also tells onActivityCreated that a load is running.
			rootView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	};
}
