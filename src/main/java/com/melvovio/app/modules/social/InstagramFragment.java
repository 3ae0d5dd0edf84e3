/*
 * Shows a list of posts fetched from a URL stored in the local "social" table, in the row matched
 * by the searchKey/searchValue pair. An InstagramThread runs the request and JSON parsing off the
 * UI thread, then hands its parsed InstaObj list to InstagramAdapterRunnable on the UI thread. The
 * root view is cached in a field: later onCreateView calls reuse it and set viewDetached, which
 * makes onActivityCreated skip starting another load.
 */
package com.melvovio.app.modules.social;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.WebApi;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramFragment extends ListFragment {
    private String searchKey;
    private String searchValue;

    /**
     * Writes the pair both to the argument Bundle and to the fields; onCreate re-reads the Bundle,
     * so the values also come back when the system recreates the fragment from its arguments.
     */
    public static InstagramFragment newInstance(String searchKey, String searchValue) {
        InstagramFragment fragment = new InstagramFragment();
        Bundle args = new Bundle();
        args.putString("searchKey", searchKey);
        args.putString("searchValue", searchValue);
        fragment.setArguments(args);
        fragment.searchKey = searchKey;
        fragment.searchValue = searchValue;
        return fragment;
    }
    /**
     * Set once onCreateView reuses the cached view; nothing here clears it, so from then on
     * onActivityCreated returns early.
     */
    private boolean viewDetached;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchKey = getArguments().getString("searchKey");
            searchValue = getArguments().getString("searchValue");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(viewDetached) return;

        // Only start loading when no load is already in progress
        if(view.findViewById(R.id.loading_bar).getVisibility()== View.GONE){
            // A new thread starts on every pass where the bar is hidden, including passes where an
            // adapter already exists.
            new InstagramThread().start();
            // The loading bar is only shown when getListAdapter() is null.
            if(getListAdapter()==null){
                view.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates the layout; later calls return the same view after removing it
        // from its old parent, because a view that already has a parent cannot be added to
        // another.
        if (NetworkUtils.isNull(view)) {
            view = inflater.inflate(R.layout.listview, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) parent.removeView(view);
            this.viewDetached = true;
        }
        return view;
    }

    View view;

    class InstaAdapter extends ArrayAdapter<InstaObj> {
        public InstaAdapter(Context context, List<InstaObj> imgs) {
            super(context, 0, imgs);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.cell_instagram, parent, false);
            }
            InstaObj i = getItem(position);

            ImageView url = (ImageView)v.findViewById(R.id.url);
            TextView username = (TextView)v.findViewById(R.id.username);
            TextView username2 = (TextView)v.findViewById(R.id.username2);
            ImageView profilepictureurl = (ImageView)v.findViewById(R.id.profilepictureurl);
            TextView date = (TextView)v.findViewById(R.id.date);
            TextView caption = (TextView)v.findViewById(R.id.caption);

            int w = url.getLayoutParams().width;
            int h = url.getLayoutParams().height;

            // Clears the drawable left over from a recycled row before the new image is requested.
            url.setImageDrawable(null);
            // The ImageView's layout-param size is passed to ImageUtil.displayImage, height before
            // width.
            ImageUtil.displayImage(url, i.a, h, w);

            w = profilepictureurl.getLayoutParams().width;
            h = profilepictureurl.getLayoutParams().height;

            ImageUtil.displayImage(profilepictureurl, i.c, h, w);

            username.setText(i.b);
            username2.setText(i.b);
            // The date field holds seconds, so it is multiplied by 1000; the relative string is
            // cut at its first comma, e.g. "3 days ago, 10:30 AM" becomes "3 days ago". An empty
            // or non-numeric date makes parseLong throw NumberFormatException.
            date.setText(android.text.format.DateUtils.getRelativeDateTimeString(getActivity(), Long.parseLong(i.d)*1000, android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.YEAR_IN_MILLIS, 0).toString().split(",")[0]);
            caption.setText(i.e);

            return v;
        }
    }
    /**
     * Holds one entry of the results array; optString yields an empty string for any missing key.
     */
    private class InstaObj{
        public InstaObj(JSONObject o){
            a = o.optString("url");
            b = o.optString("username");
            c = o.optString("profilepictureurl");
            d = o.optString("date");
            e = o.optString("caption");
        }

        public String
            a,//url
            b,//username
            c,//profilepictureurl
            d,//date
            e;//caption
    }
    class InstagramThread extends Thread {
        /**
         * Filled in run and passed, with the thread itself, to InstagramAdapterRunnable; if
         * parsing fails partway, entries parsed before the failure stay in the list and failed is
         * true.
         */
        ArrayList<InstaObj> instaObjs;
        boolean failed;
        final InstagramFragment fragment = InstagramFragment.this;

        private InstagramThread() {}

        @Override
        public void run() {
            super.run();

            String url = DatabaseHelper.queryFirstWhere("social", searchKey, searchValue).getText("instagramsearchurl");
            String requestInstagram = WebApi.requestByType(url, null, getActivity());

            instaObjs = new ArrayList<InstaObj>();
            // A malformed response or a missing "results" array lands in the catch and sets
            // failed.
            try {
                JSONObject jObject = new JSONObject(requestInstagram);
                JSONArray results = jObject.getJSONArray("results");
                for(int i=0,l=results.length(); i<l; i++){
                    JSONObject jobj = results.getJSONObject(i);
                    InstaObj instaObj = new InstaObj(jobj);
                    instaObjs.add(instaObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }


            android.app.Activity activity = getActivity();
            // If the fragment was detached while the request ran there is no activity, and the
            // result is dropped.
            if(activity==null) return;
            // Adapter work is posted to the UI thread because views may only be touched there.
            activity.runOnUiThread(new InstagramAdapterRunnable(this));
        }
    }
}
