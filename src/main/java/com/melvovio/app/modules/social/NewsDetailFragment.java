/*
 * Shows one news article, Facebook post or tweet in detail and lets the user share it.
 * onCreateView reads the type and an optional JSON feed object from the arguments, loads a NEWS
 * row from the "news" table by id, and binds title, text, images, a relative date and a
 * type-specific link button. The share menu item checks storage permissions on API 23 and up.
 * shareNews then either shares text directly or starts ShareTask, which saves the row's image to a
 * local JPEG whose path shareContent passes along. The sharing flag, shared by the fragment and
 * its task, stops a second image task from starting while one is pending, and onResume and
 * shareContent report page views and share actions to AnalyticsTracker using the type and item
 * keys.
 */
package com.melvovio.app.modules.social;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.CleanupHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends BaseFragment {
    /**
     * Set when ShareTask is started and cleared on every failure path of the task and in
     * onPostExecute, so a share tap while a task is pending starts no second one.
     */
    public boolean sharing;
    /**
     * Row from the "news" table, loaded only when the type is NEWS; when it has an "id" it is
     * preferred over feedItem for the item key, the saved state and the bound content.
     */
    private ContentRecord dataStore;
    /**
     * Item parsed from the "feedObject" JSON argument; null when that argument is absent or not
     * valid JSON. Facebook and Twitter binding may fill in its url.
     */
    private NewsItem feedItem;
    /**
     * Chosen in onCreateView from the "newsType" argument, falling back to NEWS; getTypeKey and
     * the binding code branch on it.
     */
    private NewsType newsType;
    /**
     * Menu item id given to the share entry in onCreateOptionsMenu and matched again in
     * onOptionsItemSelected.
     */
    private final int shareMenuId = 434;

    public NewsDetailFragment() {
        super();
    }

    /**
     * Maps newsType to the analytics category key used by onResume and shareContent; newsType is
     * assigned in onCreateView, which the fragment lifecycle runs before onResume.
     */
    final String getTypeKey() {
        String typeKey = null;
        switch (newsType) {
            case NEWS:
                typeKey = "newsitem";
                break;
            case FACEBOOK:
                typeKey = "facebook";
                break;
            case TWITTER:
                typeKey = "twitter";
                break;
        }
        return typeKey;
    }

    /**
     * Builds the analytics item key: the row's "id" when present, otherwise the feed item's author
     * name and id joined by a semicolon, e.g. author "Acme" and id "42" give "Acme;42"; null when
     * neither source exists.
     */
    final String getItemKey() {
        String key = null;
        if (dataStore != null && dataStore.hasValue("id"))
            key = dataStore.getText("id");
        else if (feedItem != null)
            key = feedItem.authorName + ";" + feedItem.id;
        return key;
    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info; a
     * NameNotFoundException means it is absent and yields false.
     */
    final boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        analytics.trackPageView(getTypeKey(), getItemKey());
    }

    /**
     * Shares the item through CleanupHelper, where path is a local image file or blank for none.
     * Values from a row with an "id" are read first, but a non-null feedItem then overwrites text,
     * id and content, so the feed item wins when both exist.
     */
    public void shareContent(String path) {
        String text = "";
        String category_recid = "";
        String content = "";
        if (dataStore != null && dataStore.hasValue("id")) {
            text = dataStore.getTextOrDefault("title", "");
            category_recid = dataStore.getText("id");
            content = dataStore.getTextOrDefault("txt", "");
        }
        if (feedItem != null) {
            text = feedItem.url;
            if (StringUtils.isBlank(text))
                text = feedItem.title;
            category_recid = feedItem.id;
            content = feedItem.content;
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, EventSession.getInstance().getEventName(getContext()));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        // When text contains "http" and a feed item exists, the message becomes title, content and
        // the url on separate lines, with a blank line before the url, and the url doubles as the
        // share url; without a feed item both stay as text. Text without "http" instead gets the
        // cookie base url as share url and is followed by the content.
        String shareUrl = text;
        String shareMessage = text;
        if (!StringUtils.isBlank(text)) {
            if (!text.contains("http")) {
                shareUrl = UrlUtil.getCookieBaseUrl(getActivity());
                shareMessage = text + " \n" + content;
            } else {
                String addstr = "";
                if (feedItem != null) {
                    if (!StringUtils.isBlank(feedItem.title))
                        addstr = feedItem.title + System.getProperty("line.separator");
                    if (!StringUtils.isBlank(feedItem.content))
                        addstr = addstr + feedItem.content + System.getProperty("line.separator");
                    addstr = addstr + System.getProperty("line.separator") + text;
                    shareMessage = addstr;
                    shareUrl = text;
                }
            }
        }
        // The image url comes from dataStore whenever it is non-null, even without an "id", and
        // only otherwise from the feed item.
        String imgUrl = "";
        if (dataStore != null)
            imgUrl = dataStore.getTextOrDefault("image", "");
        else if (feedItem != null)
            imgUrl = feedItem.imageUrl;
        // A blank path means no local copy was made, so the remote image url is passed with the
        // text; a path from ShareTask selects the variant that also takes the saved file.
        if (StringUtils.isBlank(path))
            CleanupHelper.shareTextWithImage(getActivity(), shareMessage, imgUrl, Localization.ThemeColors.getString("session_action_share"), shareUrl);
        else CleanupHelper.shareText(getActivity(), shareMessage, imgUrl, Localization.ThemeColors.getString("session_action_share"), path, shareUrl, true);

        AnalyticsTracker.INSTANCE.trackAction("share", getTypeKey(),
                category_recid);
    }

    /**
     * Only a row with a non-blank "image" goes through ShareTask to save the image locally first;
     * every other case shares straight away with no local file. While sharing is true a second tap
     * on an image row does nothing.
     */
    public void shareNews() {

        if (dataStore != null) {
            if (!StringUtils.isBlank(dataStore.getText("image"))) {
                if (!sharing) {
                    new ShareTask(this).execute(dataStore.getText("image"));
                    // Setting the flag right after execute still happens before onPostExecute,
                    // since that callback is posted to the main thread this method runs on.
                    sharing = true;
                }
            } else
                shareContent("");
        } else {
            shareContent("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == shareMenuId) {
            // From API 23 storage access is a runtime permission, so both WRITE and READ must
            // already be granted; otherwise a request goes out with code 717, which
            // onRequestPermissionsResult matches before sharing. Older versions grant them at
            // install and share directly.
            if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    shareNews();
                } else {
                    requestPermissions(new
                            String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                            .permission.READ_EXTERNAL_STORAGE

                    }, 717);
                }
            } else
                shareNews();

        }
        // The superclass is called for every item, including the share item after it has been
        // handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whichever id identifies the item so onCreateView can look up the "news" row by
        // this key after the fragment is recreated.
        if (dataStore != null && dataStore.hasValue("id"))
            outState.putString("id", dataStore.getText("id"));
        else if (feedItem != null)
            outState.putString("id", feedItem.id);
    }

    /**
     * Reloads the row from the arguments here when onCreateView did not find it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (newsType == NewsType.NEWS && dataStore == null && bundle != null) {
            dataStore = DatabaseHelper.queryFirstWhere("news", "id", bundle.getString("id"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled. Only the first permission, WRITE,
        // decides whether sharing goes ahead.
        if (requestCode == 717)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                shareNews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bus_newsdetail, container, false);
        Bundle bundle = getArguments();
        // Missing arguments and a missing "newsType" both default to NEWS.
        if (bundle == null)
            newsType = NewsType.NEWS;
        else
            newsType = (NewsType) bundle.getSerializable("newsType");
        if (newsType == null) newsType = NewsType.NEWS;
        // A malformed feedObject is logged and leaves feedItem null, so a NEWS item then depends
        // on the database row alone.
        if (bundle != null)
            try {
                String feed = bundle.getString("feedObject");
                if (feed != null) {
                    JSONObject feedObject = new JSONObject(feed);
                    feedItem = new NewsItem(feedObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        if (newsType == NewsType.NEWS) {
            // Without arguments there is no id to look up here, which only newsType NEWS can
            // reach.
            if (bundle != null)
                dataStore = DatabaseHelper.queryFirstWhere("news", "id", bundle.getString("id"));
            // After recreation, the id saved in onSaveInstanceState is the fallback when the
            // arguments yield no row.
            if (savedInstanceState != null && dataStore == null)
                dataStore = DatabaseHelper.queryFirstWhere("news", "id", savedInstanceState
                        .getString("id"));
            // A row with an "id" takes precedence; the feed item is bound as a NEWS item only when
            // no such row was found, and with neither nothing is bound and the layout stays as
            // inflated.
            if (dataStore != null && dataStore.hasValue("id")) {
                Navigator2.navigate(this, Navigator2.buildDetailUrl("1", "detail", dataStore
                        .getText("id")));
                bindViews(v, null, dataStore.getTextOrDefault("title", ""), dataStore
                        .getText("datum"), dataStore.getTextOrDefault("htmltext", ""), dataStore
                        .getText("image"), NewsType.NEWS, dataStore
                        .getText("url"));
            } else if (feedItem != null) {
                Navigator2.navigate(this, Navigator2.buildDetailUrl("1", "detail", feedItem.id));
                bindViews(v, null, feedItem.title, feedItem.date, feedItem.content,
                        feedItem.imageUrl, NewsType.NEWS, feedItem.url);
            }
        } else {
            // Facebook and Twitter items come only from the feed object, so this branch needs
            // feedItem to be set.
            Navigator2.navigate(this, Navigator2.buildDetailUrl("1", "detail", feedItem.id));
            bindFeedItem(v, newsType, feedItem);
        }
        return v;
    }

    /**
     * Builds the external link for a social item before binding. A Facebook id of the form
     * page_post, e.g. "111_222", fills the posts URL template with page 111 and post 222; every
     * type other than FACEBOOK takes the Twitter branch.
     */
    private void bindFeedItem(View v, NewsType type, NewsItem item) {
        if (type == NewsType.FACEBOOK) {
            String[] split = item.id.split("_");
            String template = "https://www.facebook.com/%1$s/posts/%2$s";
            String url = split.length > 1 ? String.format(template, split[0], split[1]) : template;
            bindViews(v, item.authorImage, item.authorName, item.date, item.content, item.imageUrl, NewsType
                    .FACEBOOK, url);
        } else {
            String template = "https://twitter.com/%1$s/status/%2$s";
            // The Twitter URL is built from the author name and the status id.
            String url = String.format(template, item.authorName, item.id);
            bindViews(v, item.authorImage, item.authorName, item.date, item.content, item.imageUrl, NewsType.TWITTER, url);
        }
    }

    /**
     * Fills the shared detail layout for every type: name, text, optional author image and main
     * image, a relative date and a type-specific action button. A blank image url hides its view
     * instead of loading anything.
     */
    private void bindViews(View v, final String authorImgURL, final String name, final String
            date, final String text, String img, final NewsType newsType, final String link) {
        TextView nameTv = (TextView) v.findViewById(R.id.name);
        TextView textTv = (TextView) v.findViewById(R.id.text);
        TextView dateTv = (TextView) v.findViewById(R.id.timeago);

        nameTv.setText(name);
        nameTv.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        ViewStyler.setTextIfNotEmpty(R.id.text, v, text);
        textTv.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        textTv.setLinkTextColor(Color.BLUE);

        if (!StringUtils.isBlank(authorImgURL)) {
            ImageView authorImageView = (ImageView) v.findViewById(R.id.authorImage);
            ImageUtil.showImage(authorImageView, authorImgURL);
        } else ViewStyler.hideView(R.id.authorImage, v);

        if (!StringUtils.isBlank(img)) {
            ImageView fbIcon = (ImageView) v.findViewById(R.id.icon);
            ImageUtil.showImage(fbIcon, img);
        } else ViewStyler.hideView(R.id.icon, v);

        // Dates are parsed as yyyy-MM-dd HH:mm:ss in the Europe/Brussels zone; a ParseException
        // keeps the current time, so the label then shows the present moment.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Brussels"));

        Date value = new Date();
        try {
            value = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Minute resolution with a one-week transition gives relative phrasing for recent times
        // and an absolute date beyond a week; only the text before the first comma is shown.
        CharSequence timeAgo = DateUtils.getRelativeDateTimeString(getActivity(), value
                .getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        String[] split = timeAgo.toString().split(",");
        dateTv.setText(split[0]);
        dateTv.setTextColor(Localization.ThemeColors.getColor("textcolor"));

        String articleLink;
        // A blank link hides the button and leaves articleLink null, so no branch below shows it.
        if (link != null) {
            articleLink = link.trim();
            if (articleLink.equals("")) {
                v.findViewById(R.id.action).setVisibility(View.GONE);
                articleLink = null;
            }
        } else {
            v.findViewById(R.id.action).setVisibility(View.GONE);
            articleLink = link;
        }
        // Each type styles the same action view with its own icon, background and label; NEWS
        // takes its colours from the theme, while Facebook and Twitter use fixed background
        // colours.
        if (newsType == NewsType.NEWS && articleLink != null) {
            TextView readMoreTv = (TextView) v.findViewById(R.id.action);

            readMoreTv.setVisibility(View.VISIBLE);

            Drawable share = getResources().getDrawable(R.drawable.icon_activity_news);
            share.setBounds(0, 0, share.getMinimumWidth(), share.getMinimumHeight());

            readMoreTv.setCompoundDrawables(null, null, share, null);
            readMoreTv.setTextColor(Localization.ThemeColors.getColor("separatorTextColor"));
            readMoreTv.setBackgroundColor(Localization.ThemeColors.getColor
                    ("seperatorBackgroundColor"));
            readMoreTv.setText(Localization.ThemeColors.getString("news_action_read_more"));
            // The listener receives the trimmed link and the name shown in the header.
            readMoreTv.setOnClickListener(new ReadMoreClickListener(this, articleLink, name));
        } else if (newsType == NewsType.FACEBOOK && articleLink != null) {
            TextView readMoreTv = (TextView) v.findViewById(R.id.action);

            readMoreTv.setVisibility(View.VISIBLE);
            Drawable share = getResources().getDrawable(R.drawable.icon_activity_facebook);
            share.setBounds(0, 0, share.getMinimumWidth(), share.getMinimumHeight());

            readMoreTv.setCompoundDrawables(null, null, share, null);
            readMoreTv.setBackgroundColor(Color.parseColor("#3B5998"));
            readMoreTv.setText(Localization.ThemeColors.getString("news_action_open_facebook"));
            readMoreTv.setOnClickListener(new ReadMoreClickListener(this, articleLink, name));
            // Copying the built link into a blank feedItem.url lets shareContent share that link,
            // which contains "http" and so produces the title-and-content message.
            if (StringUtils.isBlank(feedItem.url)) feedItem.url = articleLink;
        } else if (newsType == NewsType.TWITTER && articleLink != null) {
            TextView readMoreTv = (TextView) v.findViewById(R.id.action);

            readMoreTv.setVisibility(View.VISIBLE);
            Drawable share = getResources().getDrawable(R.drawable.icon_activity_twitter);
            share.setBounds(0, 0, share.getMinimumWidth(), share.getMinimumHeight());

            readMoreTv.setCompoundDrawables(null, null, share, null);
            readMoreTv.setBackgroundColor(Color.parseColor("#4099FF"));

            readMoreTv.setText(Localization.ThemeColors.getString("news_action_open_twitter"));
            readMoreTv.setOnClickListener(new ReadMoreClickListener2(this, articleLink, name));
            if (StringUtils.isBlank(feedItem.url)) feedItem.url = articleLink;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item is added only when LauncherUtil.hasSocialShare allows it for the current
        // event, so without it onOptionsItemSelected never receives shareMenuId.
        if (LauncherUtil.hasSocialShare("1", EventSession.getInstance().getEventId())) {
            MenuItem addItem = menu.add(0, shareMenuId, 0, Localization.ThemeColors.getString
                    ("news_action_share"));
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            addItem.setIcon(ViewStyler.tintDrawableMultiply(getActivity(), R.drawable.icon_share,
                    Localization.ThemeColors.getColor("navigationColor")));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Selects the analytics key, the binding path and the style of the action button.
     */
    public enum NewsType {NEWS, FACEBOOK, TWITTER}

    /**
     * Downloads the row's image in the background, stores it as a JPEG under the app's files
     * directory and hands the path to shareContent. As an inner class it reads and clears the
     * enclosing fragment's sharing flag directly.
     */
    public class ShareTask extends AsyncTask<String, Void, String> {
        /**
         * Checked before each use of the fragment's context; a cleared reference stops the task
         * without sharing.
         */
        private WeakReference<Fragment> fragmentRef;

        public ShareTask(Fragment fr) {
            fragmentRef = new WeakReference<Fragment>(fr);
        }


        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // A cleared reference ends the task by only resetting the flag, with no toast and no
            // share.
            if (fragmentRef.get() == null) {
                sharing = false;
                return;
            }
            // An empty result is the failure signal from doInBackground; a path whose file no
            // longer exists also counts as failure, and both show the generic error toast.
            if (!StringUtils.isBlank(message)) {
                File file = new File(message);
                if (file.exists()) {
                    sharing = false;
                    shareContent(message);
                } else {
                    Toast.makeText(fragmentRef.get().getContext(), Localization.ThemeColors.getString
                            ("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                    sharing = false;
                }
            } else {
                Toast.makeText(fragmentRef.get().getContext(), Localization.ThemeColors.getString
                        ("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                sharing = false;
            }
        }

        /**
         * Failures return an empty string instead of throwing and clear sharing; success returns
         * the file path and leaves the flag for onPostExecute to clear.
         */
        @Override
        protected String doInBackground(String... params) {
            if (fragmentRef.get() == null) {
                sharing = false;
                return "";
            }
            String url = params[0];
            if (StringUtils.isBlank(url)) {
                sharing = false;
                return "";
            }
            Bitmap bitmap = null;
            try {
                bitmap = ImageUtil.getBitmap(url);
                if (bitmap != null) {
                    // Every share writes to the same images/ShareImage.jpeg file, replacing the
                    // previous image.
                    String thumbnailCacheFolder = fragmentRef.get().getContext().getFilesDir()
                            .toString() + "/images";
                    File thumbnailCacheDir = new File(thumbnailCacheFolder);
                    // mkdirs returns false when the folder already exists, so the exists check
                    // decides whether writing can go ahead.
                    thumbnailCacheDir.mkdirs();
                    if (!thumbnailCacheDir.exists()) {
                        sharing = false;
                        return "";
                    }
                    File cacheLocation = new File(thumbnailCacheDir, "ShareImage.jpeg");
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(cacheLocation);
                        // The finally block still closes the stream after this return.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        return cacheLocation.getAbsolutePath();
                    } catch (IOException io) {
                        sharing = false;
                    } finally {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            sharing = false;
                        }
                    }
                } else {
                    sharing = false;
                    return "";
                }
            } catch (Exception e) {
                sharing = false;
                return "";
            }
            // Reached only after an IOException while writing was caught, since every other path
            // returns earlier.
            sharing = false;
            return "";
        }
    }
}
