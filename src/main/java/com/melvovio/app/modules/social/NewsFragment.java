/*
 * Shows a list of feed entries from news and social sources for the current event, loaded off the
 * main thread and filterable by source. onActivityCreated works out which sources the event has
 * and starts TASK_FETCH_NEWS. The background step runs fetchNews through performTask2, and
 * onTaskCompleted stores the sorted list in newsItems and binds it through FeedAdapter. Menu item
 * 2011 builds a slide-down toggle panel once, and getGridView runs TASK_FILTER_NEWS over the
 * cached newsItems using the show flags, replacing the adapter without touching newsItems. Tapping
 * a row packs the entry as JSON into an Intent for the detail screen.
 */
package com.melvovio.app.modules.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.AbstractListActivity;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends AbstractListActivity implements BackgroundTaskUtil.IBackgroundTask {
    /**
     * Root view kept across onCreateView calls so the same inflated list is returned again;
     * viewReused2 is set when this cached view is handed out a second time.
     */
    private View rootView8;
    private boolean viewReused2;
	private String language;

	private MenuItem filterMenuItem;
	private View filterView;

    /**
     * Which sources the event offers, set in onActivityCreated; they decide which toggles the
     * filter panel shows and feed sourceCount.
     */
    private boolean hasNews;
    private boolean hasFacebook;
    private boolean hasTwitter;
	private boolean hasInstagram;


	/**
	 * Per-source visibility read by filterItems; all start true, and a source the event lacks is
	 * switched off when the filter panel is first built.
	 */
	boolean showNews = true;
	boolean showFacebook = true;
	/**
	 * Full, date-sorted result of the last fetch; filtering reads from it and never overwrites it,
	 * so turning a source back on can bring its entries back.
	 */
	private ArrayList<NewsItem> newsItems;
	boolean showTwitter = true;
	boolean showInstagram = true;
	private short sourceCount = 0;
	/**
	 * Whether the filter panel is slid into view; flipped on each tap of menu item 2011.
	 */
	boolean filterVisible = false;

	/**
	 * Keeps, in their original order, the entries whose source has its show flag set; entries with
	 * any other source string are dropped. Example: with showTwitter false, [news, twitter,
	 * facebook] becomes [news, facebook]. Returns null when result is not a list, which
	 * showFilteredNews then ignores.
	 */
	private ArrayList<NewsItem> filterItems(Object result) {
		if (result != null && result instanceof ArrayList) {
			ArrayList<NewsItem> broadcastItem = (ArrayList<NewsItem>)result;
			ArrayList<NewsItem> filteredItems = new ArrayList<>();
			for (NewsItem item : broadcastItem) {
				if((item.source.equals("news") && showNews) || (item.source.equals("twitter") && showTwitter) || (item.source.equals("facebook") && showFacebook) ||(item.source.equals("instagram") && showInstagram))
					filteredItems.add(item);
			}
			return filteredItems;
		}

		return null;
	}

	private void showFilteredNews(Object result) {
		if(result != null && result instanceof ArrayList) {
			displayNews((ArrayList<NewsItem>) result);
		}
	}

    /**
     * Caches the fetched list as the base for later filtering and shows it in full; a null result
     * leaves the current list as it is.
     */
    private void onNewsLoaded(Object result) {
        if (result != null && result instanceof ArrayList) {
            newsItems = (ArrayList<NewsItem>) result;
            displayNews(newsItems);
        }
    }

    /**
     * Skipped when the fragment has no activity, since the adapter needs a Context; each call
     * builds a fresh FeedAdapter around the given list.
     */
    private void displayNews(ArrayList<NewsItem> items) {
        FragmentActivity c = getActivity();
        if (c != null) {
            setListAdapter(new FeedAdapter(c, items));
        }
    }

    /**
     * Starts a background filter pass over the cached items; it does nothing while a fetch is
     * still running or before any items exist, so a filter cannot overlap the initial load or run
     * on an empty list.
     */
    final void getGridView() {

		if(!BackgroundTaskUtil.isTaskRunning("TASK_FETCH_NEWS")) {
			if(newsItems != null && !newsItems.isEmpty())
				BackgroundTaskUtil.executeTask(this,"TASK_FILTER_NEWS", newsItems);
		}
	}

	/**
	 * Requests the event's news feed in the resolved language, turns each element of the
	 * response's data array into a NewsItem, then sorts newest first. A parsing failure is logged
	 * and the entries read so far are still returned, so a bad response gives a partial or empty
	 * list rather than null.
	 */
	private ArrayList<NewsItem> fetchNews() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));
		params.add(new BasicNameValuePair("lang", DeviceIds.resolveLanguage(getContext(), language)));
		String json = WebApi.getStringWithLogin("getNews/complete", params, getActivity(), false);

		ArrayList<NewsItem> items = new ArrayList<>();
		try {
			JSONArray itemsA = new JSONObject(json).getJSONArray("data");

			JSONObject itemJ;
			for (int i = 0, l = itemsA.length(); i < l; i++) {
				itemJ = itemsA.getJSONObject(i);
				items.add(new NewsItem(itemJ));
			}
		} catch (Exception e) {
			AppConfig.Dev.logTagged("News", "Error while fetching news : " + e.getMessage());
		}

		Collections.sort(items, new CustomComparator());
		return items;
	}

	private void hideLoading() {
		rootView8.findViewById(R.id.loading_bar).setVisibility(View.GONE);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Needs fragment arguments to be set; getArguments() returning null would make this call
		// throw.
		AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));
	}
	// Lifecycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Counts the available sources; the filter menu entry is only offered when sourceCount is
		// above 1. Setup runs again on a reused view, so the count is reset before counting.
		Navigator2.apply(this, Navigator2.create("1", "list", null));

		String eventid = EventSession.getInstance().getEventId();
		hasNews = LauncherUtil.hasLauncherForModule(LauncherUtil.newsSection, eventid);
		ContentRecord social = DatabaseHelper.queryFirstWhere("social", "eventid", eventid);
		hasFacebook = social.hasValue("facebookid");
		hasTwitter = social.hasValue("twittersearchurl");
		hasInstagram= social.hasValue("instagramsearchurl");
		sourceCount = 0;
		if (hasNews) sourceCount++;
		if (hasFacebook) sourceCount++;
		if (hasTwitter) sourceCount++;
		if (hasInstagram) sourceCount++;

		// the view was reused, so the news are already loaded
		if(viewReused2)
			return;

		// The fetch branch of performTask2 ignores its params, so null is passed.
		BackgroundTaskUtil.executeTask(this, "TASK_FETCH_NEWS", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // 2011 is the id given to the filter entry in onCreateOptionsMenu.
        if (2011 == item.getItemId()) {
            // filter
			if (filterView == null){

				LinearLayout aboveList = (LinearLayout) getActivity().findViewById(R.id.abovelist);
				aboveList.setVisibility(View.INVISIBLE);

                LayoutInflater mInflater = onGetLayoutInflater(getActivity().getIntent().getExtras());
				filterView = mInflater.inflate(R.layout.feed_filter, null);
				aboveList.addView(filterView);

				aboveList.setVisibility(View.VISIBLE);
				filterView.requestFocus();
				// Starts the panel shifted up by its own height so the first toggle slides it down
				// into place.
				filterView.setTranslationY(-filterView.getHeight());

				//content description
				filterView.findViewById(R.id.toggle_news).setContentDescription(Localization.ThemeColors.getLocalizedString("news_label_news"));
				filterView.findViewById(R.id.toggle_facebook).setContentDescription(Localization.ThemeColors.getLocalizedString("news_label_facebook"));
				filterView.findViewById(R.id.toggle_instagram).setContentDescription(Localization.ThemeColors.getLocalizedString("news_label_instagram"));
				filterView.findViewById(R.id.toggle_twitter).setContentDescription(Localization.ThemeColors.getLocalizedString("news_label_twitter"));

				// A source the event lacks has its toggle hidden and its flag cleared so
				// filterItems drops it; an available source starts selected, matching its true
				// flag.
				if(!hasNews) {
					filterView.findViewById(R.id.toggle_news).setVisibility(View.GONE);
					showNews = false;
				} else filterView.findViewById(R.id.toggle_news).setSelected(true);
				if(!hasFacebook) {
					filterView.findViewById(R.id.toggle_facebook).setVisibility(View.GONE);
					showFacebook = false;
				} else filterView.findViewById(R.id.toggle_facebook).setSelected(true);
				if(!hasInstagram) {
					filterView.findViewById(R.id.toggle_instagram).setVisibility(View.GONE);
					showInstagram = false;
				} else filterView.findViewById(R.id.toggle_instagram).setSelected(true);
				if(!hasTwitter) {
					filterView.findViewById(R.id.toggle_twitter).setVisibility(View.GONE);
					showTwitter = false;
				} else filterView.findViewById(R.id.toggle_twitter).setSelected(true);

				filterView.findViewById(R.id.toggle_news).setOnClickListener(new FavoriteClickListener(this));
				filterView.findViewById(R.id.toggle_facebook).setOnClickListener(new ToggleClickListener(this));
				filterView.findViewById(R.id.toggle_instagram).setOnClickListener(new InstagramToggleListener(this));
				filterView.findViewById(R.id.toggle_twitter).setOnClickListener(new TwitterToggleListener(this));
			}

			// Slides the panel up by its height to hide it, or back to zero offset to show it, and
			// updates filterVisible to match.
			if(filterVisible){
				filterView.animate().translationY(-filterView.getHeight());
				filterVisible = false;
			} else{
				filterView.animate().translationY(0);

				filterVisible = true;
			}

        }

        // Reached for every item, the filter entry included, so the base class can handle other
        // menu ids.
        return super.onOptionsItemSelected(item);
    }

	// UI
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated on first creation. Later, the cached view is detached from its
		// old parent, since a view can have only one parent, and reused, which makes
		// onActivityCreated skip the refetch.
		if(NetworkUtils.isNull(rootView8)) {
			rootView8 = inflater.inflate(R.layout.listview, container, false);
		} else {
			ViewGroup oldParent = (ViewGroup) rootView8.getParent();
			if (oldParent != null) oldParent.removeView(rootView8);
			viewReused2 = true;
		}
		setHasOptionsMenu(true);
		return rootView8;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows hold NewsItem objects from FeedAdapter; anything else is ignored.
		Object item = l.getItemAtPosition(position);

		if (item instanceof NewsItem){
			NewsItem feeditem = (NewsItem)item;
			Intent details = new Intent();
			details.putExtra("id", feeditem.id);
			// The whole entry is sent as the JSON string from toJsonString, along with its id, for
			// the detail screen to rebuild.
			details.putExtra("feedObject", feeditem.toJsonString());

			// newsType is set for twitter, facebook and news sources; any other source is sent
			// without a newsType extra.
			if (feeditem.source.equals("twitter")) {
				details.putExtra("newsType", NewsDetailFragment.NewsType.TWITTER);
			} else if (feeditem.source.equals("facebook")) {
				details.putExtra("newsType", NewsDetailFragment.NewsType.FACEBOOK);
			} else if (!feeditem.source.equals("instagram") && feeditem.source.equals("news")) {
				details.putExtra("newsType", NewsDetailFragment.NewsType.NEWS);
			}
			Navigator.openActivity(getActivity(), details, Navigator.newsDetailFragmentName, Localization.ThemeColors.getLocalizedString("news_title_detail"));
		}

	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

		if (sourceCount > 1) {
			// Id 2011 ties this entry to the branch in onOptionsItemSelected.
			filterMenuItem = menu.add(0, 2011, 0, "Filter");
			filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			filterMenuItem.setIcon(ViewStyler.tintDrawableMultiply(getActivity(), R.drawable.feed_selection, Localization.ThemeColors.getColor("navigationColor")));
		}
    }

    /**
     * Binds each NewsItem to a cell_news_feed row; resource 0 is passed because getView inflates
     * its own layout.
     */
    private class FeedAdapter extends ArrayAdapter<NewsItem> {
		public FeedAdapter(Context c, List<NewsItem> items) {
			super(c, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View newView;

                LayoutInflater inflater = LayoutInflater.from(getContext());
                newView = inflater.inflate(R.layout.cell_news_feed, parent, false);

            NewsItem feeditem = getItem(position);

			// Author avatar drawn flat on white with no border.
			RoundedImageView img = (RoundedImageView) newView.findViewById(R.id.icon);
			img.setBorderWidth(0);
			img.setBackgroundColor(Color.parseColor("#ffffff"));
			img.setInnerColor(Color.parseColor("#ffffff"));
			img.setColor(Color.parseColor("#ffffff"));

            TextView name = ((TextView) newView.findViewById(R.id.name));
            TextView text = ((TextView) newView.findViewById(R.id.text));
            ImageView image = ((ImageView) newView.findViewById(R.id.image));
			ImageView imagetype = ((ImageView) newView.findViewById(R.id.imagetype));

			TextView time = ((TextView) newView.findViewById(R.id.time));

			// Source icon; an unknown source falls back to the news icon.
			if (feeditem.source.equals("news")) {
				imagetype.setImageResource(R.drawable.feed_news);
			} else if (feeditem.source.equals("twitter")) {
                imagetype.setImageResource(R.drawable.feed_twitter);
            } else if (feeditem.source.equals("facebook")) {
				imagetype.setImageResource(R.drawable.feed_facebook);
			} else if (feeditem.source.equals("instagram")) {
				imagetype.setImageResource(R.drawable.feed_instagram);
			} else {
				imagetype.setImageResource(R.drawable.feed_news);
            }
			img.setImageDrawable(null);
			// The avatar is hidden when its URL is empty or the literal text "null".
			if(!feeditem.authorImage.isEmpty() && !feeditem.authorImage.equals("null")){
				img.setVisibility(View.VISIBLE);
				// Facebook URLs are switched from http to https and written back into the item, so
				// later binds and the detail Intent see the new value.
				feeditem.authorImage = feeditem.source.equals("facebook")?feeditem.authorImage.replace("http://", "https://"):feeditem.authorImage;
				ImageUtil.displayImage(img, feeditem.authorImage, 80, 80);
			} else {
				img.setVisibility(View.GONE);
			}

			if(!feeditem.imageUrl.isEmpty() && !feeditem.imageUrl.equals("null")){
				image.setVisibility(View.VISIBLE);
				feeditem.imageUrl = feeditem.source.equals("facebook") ? feeditem.imageUrl.replace("http://", "https://"):feeditem.imageUrl;
				if (feeditem.source.equals("facebook")) {
					AppConfig.Dev.logTagged("FRD_IMG", feeditem.content);
					AppConfig.Dev.logTagged("FRD_IMG", feeditem.imageUrl);
				}

				// Uses the layout's fixed size when both dimensions are positive; wrap_content and
				// match_parent are negative constants, so those layouts go to showImage.
				if (image.getLayoutParams().height > 0 && image.getLayoutParams().width > 0) {
					ImageUtil.displayImage(image, feeditem.imageUrl, image.getLayoutParams().height, image.getLayoutParams().width);
				} else {
					ImageUtil.showImage(image, feeditem.imageUrl);
				}
            } else {
				image.setVisibility(View.GONE);
            }

            // News entries carry HTML in title and content. Social entries use the author name as
            // heading, and show content for twitter and facebook, otherwise the title.
            if (feeditem.source.equals("news")) {

				text.setText(Html.fromHtml(feeditem.content));
				name.setText(Html.fromHtml(feeditem.title));

			} else {

                // An author name of "null" hides the heading.
                if(feeditem.authorName.equals("null")) {
                    name.setVisibility(View.GONE);
                }
                else
                name.setText(feeditem.authorName);
                if (feeditem.source.equals("twitter") || feeditem.source.equals("facebook")) {
					text.setText(feeditem.content);
				} else {
					text.setText(feeditem.title);
				}
            }

			name.setTextColor(Localization.ThemeColors.getColor("textcolor"));
			text.setTextColor(Localization.ThemeColors.getColor("textcolor"));
			time.setTextColor(Localization.ThemeColors.getColor("textcolor"));

			// Dates are read as GMT text in yyyy-MM-dd HH:mm:ss. If parsing fails, myd keeps the
			// current time, so the row shows an elapsed time of about zero.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date myd = new Date();
			try {
				myd = sdf2.parse(feeditem.date);
			} catch (Exception e) {
				e.printStackTrace();
			}

			time.setText(DateFormatter.formatElapsedShort(myd.getTime()));
			ViewStyler.applyFonts((ViewGroup) newView);

			return newView;
		}
	}

	private void showLoading() {
		rootView8.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onTaskPreExecute(String taskName) {
		//show loading
		showLoading();
	}

	@Override
	public Object performTask2(String taskName, Object params) {
		// params is used only by the filter task; an unknown task name yields null.
		switch(taskName) {
			case "TASK_FETCH_NEWS":
				return fetchNews();

            case "TASK_FILTER_NEWS":
                return filterItems(params);
        }
		return null;
	}

	@Override
	public void onTaskCompleted(String taskName, Object result) {

		// The loading bar is hidden for every task, unknown names included, before the result is
		// dispatched.
		hideLoading();

		switch(taskName) {
			case "TASK_FETCH_NEWS":
				onNewsLoaded(result);
				break;

			case "TASK_FILTER_NEWS":
				showFilteredNews(result);
				break;

			default:
				break;
		}
	}

	@Override
	public void onTaskCancelled(String taskName, Object result) {

	}

	/**
	 * Orders newest first by comparing the date strings in reverse. The fields are fixed-width
	 * from year down to seconds, so text order matches time order; for example, "… 10:05:00" sorts
	 * before "… 09:59:59".
	 */
	public class CustomComparator implements Comparator<NewsItem> {
		@Override
		public int compare(NewsItem o1, NewsItem o2) {
			return o2.date.compareTo(o1.date);
		}
	}
}
