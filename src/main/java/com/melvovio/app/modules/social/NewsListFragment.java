/*
 * Lists news rows from the local database whose filterColumn equals filterValue, newest first. The
 * newest row becomes a header sized to half the screen width, and the remaining rows become
 * NewsItem entries in a grid, padded to an even count with an id-less placeholder. Tapping a grid
 * item opens the detail screen with the item's id, while the header carries its own
 * NewsItemClickListener. The root view is cached and reused, and viewDetached makes
 * onActivityCreated skip rebuilding the grid.
 */
package com.melvovio.app.modules.social;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.GridViewWithHeaderAndFooter;
import com.melvovio.deutschepostag36783.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NewsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String filterColumn;
    private String filterValue;
    private GridViewWithHeaderAndFooter grid;
    private boolean viewDetached;

    /**
     * Writes the pair both to the argument Bundle and to the fields; onCreate re-reads the Bundle,
     * so the values return when the system recreates the fragment.
     */
    public static NewsListFragment newInstance(String filterColumn, String filterValue) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("filterColumn", filterColumn);
        args.putString("filterValue", filterValue);
        fragment.setArguments(args);
        fragment.filterColumn = filterColumn;
        fragment.filterValue = filterValue;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filterColumn = getArguments().getString("filterColumn");
            filterValue = getArguments().getString("filterValue");
        }
    }

    private void addHeaderView(String id, String title, String image, String time) {

        // Inflated with the grid as parent but not attached, so the view receives the grid's
        // layout params, which the AbsListView.LayoutParams cast below relies on.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_header, grid, false);

        ViewHelper.applyFonts((ViewGroup)view);

        // Header height is half the screen width
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        // For example, a 1080-pixel-wide display gives a 540-pixel-high header.
        layoutParams.height = width/2;
        view.setLayoutParams(layoutParams);

        TextView text = (TextView)view.findViewById(R.id.text);
        TextView timeago = (TextView)view.findViewById(R.id.timeago);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        text.setText(Html.fromHtml(title));

        SimpleDateFormat sdfAmerica = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        // Stored times are read as Europe/Brussels local time in the yyyy-MM-dd HH:mm:ss form.
        sdfAmerica.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));

        // If parsing fails, including on a null time, the date stays at the current time, so the
        // header shows the text for now.
        Date test = new Date();
        try {
            test = sdfAmerica.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Times older than a week fall back to an absolute date; only the text before the first
        // comma is kept.
        timeago.setText(android.text.format.DateUtils.getRelativeDateTimeString(getActivity(), test.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.WEEK_IN_MILLIS, 0).toString().split(",")[0]);


        ImageUtil.showImage(icon, image);
        grid.addHeaderView(view);
        view.setOnClickListener(new NewsItemClickListener(this, id));
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bun = getArguments();
        // Page views are tracked only when the arguments carry a launcherid.
        if(bun!=null&&bun.containsKey("launcherid")){
            AnalyticsTracker.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration runs before the viewDetached check, so it happens on every activity
        // creation, even when the cached view is reused.
        Navigator2.register(this, Navigator2.createIntent("1", "list", null));

        if(viewDetached) return;

        // Reached only on the first pass; a reused view keeps the header and adapter it already
        // has.
        grid = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.grid);
        SimpleDateFormat sdfAmerica = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);

        ArrayList<NewsItem> newslist = new ArrayList<NewsItem>();
        // The column name is spliced into the SQL text while the value is bound as a ? argument;
        // String.valueOf turns a null filterValue into the string "null".
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT id, datum, title, image FROM news WHERE "+filterColumn+" == ? ORDER BY datum DESC", new String[]{String.valueOf(filterValue)});
        // With no matching rows there is no header and the grid gets an empty list.
        if (cursor.moveToFirst()) {
            int Coldatum = cursor.getColumnIndex("datum");
            int Coltitel = cursor.getColumnIndex("title");
            int ColID = cursor.getColumnIndex("id");
            int ColImage = cursor.getColumnIndex("image");

            // The newest item is shown as the header, the rest go into the grid
            String id = cursor.getString(ColID);
            String title = cursor.getString(Coltitel);
            String image = cursor.getString(ColImage);
            String time = cursor.getString(Coldatum);
            addHeaderView(id, title, image, time);

            while (cursor.moveToNext()) {

                String newtime = null;

                // Each row is parsed with a fresh Brussels-zone formatter; a failed parse leaves
                // the current time.
                sdfAmerica = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                sdfAmerica.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));

                Date test = new Date();
                try {
                    test = sdfAmerica.parse(cursor.getString(Coldatum));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The full relative string is stored; NewsAdapter cuts it at the first comma when
                // binding.
                newtime = android.text.format.DateUtils.getRelativeDateTimeString(getActivity(), test.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.WEEK_IN_MILLIS, 0).toString();
                newslist.add(new NewsItem(cursor.getString(ColID), cursor.getString(Coltitel), newtime));
            }
        }
        cursor.close();

        // Pad to an even count so the last grid row is filled
        if (newslist.size() % 2 == 1)
            newslist.add(new NewsItem(null, "", ""));

        // For example, six matching rows give one header and five grid items, padded to six; the
        // placeholder has a null id, so onItemClick ignores it.
        grid.setAdapter(new NewsAdapter(newslist));
        grid.setOnItemClickListener(this);
    }

    /**
     * Serves the prepared list as is; getItemId returns 0 for every row, so clicks are resolved by
     * position in onItemClick.
     */
    private class NewsAdapter extends BaseAdapter {
        private ArrayList<NewsItem> objects;

        public NewsAdapter(ArrayList<NewsItem> objects) {
            this.objects = objects;
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fonts are applied only when a cell is inflated; recycled cells keep them.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_newsitem, parent, false);
                ViewHelper.applyFonts((ViewGroup) convertView);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            TextView time = (TextView) convertView.findViewById(R.id.time);


            NewsItem o = (NewsItem) getItem(position);
            text.setText(Html.fromHtml(o.title));
            // Shows the part before the first comma; the placeholder's empty time stays empty.
            time.setText(o.time.split(",")[0]);

            return convertView;
        }


    }

    /**
     * A null id marks the padding placeholder.
     */
    private class NewsItem {
        @SuppressWarnings("hiding")
        public NewsItem(String id, String title, String time) {
            this.id = id;
            this.title = title;
            this.time = time;
        }

        public String id;
        public String title;
        public String time;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The first call inflates the layout; later calls detach the cached view from its old
        // parent before returning it, since a view cannot have two parents.
        if (NetworkUtils.isNull(view)) {
            view = inflater.inflate(R.layout.fragment_newslist, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
            this.viewDetached = true;
        }
        return view;
    }

    /**
     * Root view cached across onCreateView calls.
     */
    private View view;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsItem item = (NewsItem) parent.getItemAtPosition(position);
        // Taps on the padding placeholder do nothing.
        if (item.id == null)
            return;

        Intent intent = new Intent();
        intent.putExtra("id", item.id);

        // The detail screen receives the id as the "id" extra and is opened with the
        // "news_title_detail" theme color.
        Navigator.openActivity(getActivity(), intent, Navigator.newsDetailFragmentName, Localization.ThemeColors.get("news_title_detail"));
    }
}
