/*
 * Shows one activity-feed post with its comments and its like, reply and share controls, using the
 * post id passed as KEY_EXTRA_DATA. onCreate starts a LoadPostDetailTask, which reads the like and
 * comment switches from the current event's activityfeedsettings row, publishes the post to
 * showPost as progress, and returns a page of comments to showComments. showComments clears or
 * extends the shared comments list, which CommentAdapter reads by position. The fragment is
 * retained, so onViewCreated binds any post and comments already loaded to each new view, and like
 * or comment changes are put into the activity result from usesCustomToolbar.
 */
package com.melvovio.app.modules.activityFeed1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.CleanupHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.IntentLauncher;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.PrefsUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.app.views.MelvovioTextView;
import com.melvovio.deutschepostag36783.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedDetailFragment extends BaseFragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves as the id of the share menu item and as the request code of the storage-permission
     * request, so onOptionsItemSelected and onRequestPermissionsResult both match against it.
     */
    private static final int KEY_SHARE = 77;

    /**
     * Post id taken from the arguments and passed to the load task, analytics, screen tracking and
     * the share link; onCreate finishes the activity when it is blank.
     */
    private String postData;
    /**
     * UTC parser for TimeStampCreated values, which have a date, a space, then
     * hours:minutes:seconds. It is built in onCreate and shared by the header and by
     * CommentAdapter through the fragment reference.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Only one share runs at a time: doShare cancels any task still held here before it starts a
     * new one.
     */
    private CleanupHelper.ShareTask shareTask;

    private TextView likeDetailText;
    private ImageView likeDetailIcon;

    private RoundedImageView profileImage;
    private TextView initialText;
    private TextView nameText;
    private MelvovioTextView postText;
    private ImageView postImage;
    private View likeView;
    private ImageView likeIcon;
    private TextView likeCountText;
    private View replyView;
    private ImageView replyIcon;
    private TextView replyCountText;
    private View shareView;
    private ImageView shareIcon;
    private ImageView postTypeIcon;
    private TextView postTimeText;
    private TextView commentsCountText;
    private RecyclerView commentsList;
    private CommentAdapter commentAdapter;
    private int textColor;
    private TextView locationText;

    /**
     * Set from the settings row on the load task's background thread before the post is published,
     * so showPost and updateLikes read the current values when they run.
     */
    private boolean likesDisabled = false;
    private boolean commentsDisabled = false;
    /**
     * Comes from the arguments and decides both the share menu item and the visibility of the
     * share view.
     */
    private boolean shareEnabled = false;

    /**
     * The post now shown, set by showPost; most click handlers return early while it is still
     * null.
     */
    private ContentRecord post;
    /**
     * Post held while the storage-permission answer is pending; onRequestPermissionsResult clears
     * it whatever the answer.
     */
    private ContentRecord pendingSharePost;
    /**
     * Maps each mention string built in showPost to the mentioned user's id, so openAttendeeDetail
     * can find the user from the tapped text.
     */
    private HashMap<String, String> mentionIds;

    /**
     * Comments shown in the list. CommentAdapter has no copy and reads this list through its weak
     * reference; showComments clears or extends it, and onDestroy drops it.
     */
    private List<ContentRecord> comments;

    /**
     * With updatedCommentCount and updatedLikedByUser, holds values the caller is told about; when
     * any is non-blank, usesCustomToolbar puts it into the activity result.
     */
    String updatedLikeCount;
    private String updatedCommentCount;
    String updatedLikedByUser;

    boolean pendingLikeUpdate;
    int pendingReplyUpdate;
    int pendingShareUpdate;
    int pendingCountUpdate;

    /**
     * The last load started; loadPost compares against it to skip or replace a request, and
     * onDestroy cancels it.
     */
    private LoadPostDetailTask loadTask;

    /**
     * Handed to ShareTask together with the link and the post when sharing.
     */
    private View postImageTextView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Number of comments held when paging, passed to loadPost as the limit; onRefresh sets it back
     * to 0.
     */
    private int commentCount = 0;

    /**
     * Holds the views of one comment row. The theme text color is applied once per inflated row,
     * not on every bind, and links in the comment text show in blue.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private RoundedImageView profileImage;
        private TextView initialText;
        private TextView nameText;
        private TextView commentText;

        public CommentViewHolder(View itemView, int textColor) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_comment_time);
            profileImage = (RoundedImageView) itemView.findViewById(R.id.iv_comment_user_profile_picture);
            initialText = itemView.findViewById(R.id.tv_comment_user_initial);
            nameText = itemView.findViewById(R.id.tv_comment_user_name);
            commentText = itemView.findViewById(R.id.tv_comment);
            ViewHelper.applyFonts((ViewGroup) itemView);

            timeText.setTextColor(textColor);
            initialText.setTextColor(textColor);
            nameText.setTextColor(textColor);
            commentText.setTextColor(textColor);
            commentText.setLinkTextColor(Color.BLUE);
        }
    }

    /**
     * Keeps no list of its own: it reads the fragment's comments field through a weak reference,
     * so rows always reflect what showComments last stored, and a collected fragment yields zero
     * items.
     */
    private static class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        private WeakReference<ActivityFeedDetailFragment> activityRef;
        private int textColor;

        private CommentAdapter(ActivityFeedDetailFragment fragment, int textColor) {
            activityRef = new WeakReference<ActivityFeedDetailFragment>(fragment);
            this.textColor = textColor;
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_comment_item, parent, false);
            return new CommentViewHolder(view, textColor);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            // Once the fragment is collected there is no list to read, so the row is left as it
            // was.
            if (activityRef.get() == null) {
                return;
            }

            ContentRecord comment = activityRef.get().comments.get(position);
            String firstName = comment.values.get("FirstName");
            // The family name is stored under the key name, the same key showPost reads.
            String lastName = comment.values.get("name");
            String profileUrl = comment.values.get("imageurl");

            // Without a picture URL, the initials of first and last name stand in for the image.
            if (StringUtils.isBlank(profileUrl)) {
                holder.profileImage.setVisibility(View.GONE);
                holder.initialText.setVisibility(View.VISIBLE);
                holder.initialText.setText(StringUtils.initials(firstName, lastName));
            } else {
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.initialText.setVisibility(View.GONE);
                if (activityRef.get() != null) {
                    ImageUtil.showImageWithPlaceholder(
                            holder.profileImage,
                            profileUrl,
                            R.drawable.icon_exhibitors
                    );
                }
            }

            // The name is first then last separated by a space, or just the part present; a first
            // name alone keeps its trailing space. When both parts are blank, UserName is used
            // instead, and if that is blank too the name is empty.
            StringBuilder nameBuilder = new StringBuilder();
            if (!StringUtils.isBlank(firstName)) {
                nameBuilder.append(firstName);
                nameBuilder.append(" ");
            }

            if (!StringUtils.isBlank(lastName)) {
                nameBuilder.append(lastName);
            }

            if (StringUtils.isBlank(nameBuilder.toString())) {
                String userName = comment.getTextOrDefault("UserName", "");
                if (!StringUtils.isBlank(userName)) {
                    nameBuilder.append(userName);
                }
            }

            holder.nameText.setText(nameBuilder);

            String postText = comment.values.get("PostText");
            if (StringUtils.isBlank(postText)) {
                holder.commentText.setVisibility(View.GONE);
            } else {
                holder.commentText.setVisibility(View.VISIBLE);
                // Comment text is stored URL-encoded and is decoded before it is shown and passed
                // to ViewHelper.setTextIfValid.
                String decodedText = StringUtils.urlDecode(postText);
                holder.commentText.setText(decodedText);

                ViewHelper.setTextIfValid(holder.commentText, decodedText);
            }

            String postCreateDate = comment.values.get("TimeStampCreated");
            if (StringUtils.isBlank(postCreateDate)) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                // CREATED DATE
                holder.timeText.setVisibility(View.VISIBLE);
                // The raw timestamp is shown first and replaced with a relative time when parsing
                // succeeds; a parse failure hides the time altogether.
                holder.timeText.setText(postCreateDate);
                if (activityRef.get() != null) {
                    try {
                        Date createDate = activityRef.get().dateFormat.parse(postCreateDate);
                        String createDateText = DateFormatter.formatTimeSince(activityRef.get().getContext(), createDate.getTime());

                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.timeText.setText(createDateText);
                    } catch (ParseException e) {
                        holder.timeText.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero before the first page arrives and after onDestroy has released the list.
            if (activityRef.get() == null || activityRef.get().comments == null) {
                return 0;
            }

            return activityRef.get().comments.size();
        }
    }

    /**
     * Loads one post in the background, with params[0] as the post id. Progress carries the post
     * header to the UI thread and the result carries the comment page, so the header can appear
     * before the comments.
     */
    private static class LoadPostDetailTask extends AsyncTask<String, ContentRecord, List<ContentRecord>> {

        private WeakReference<ActivityFeedDetailFragment> activityRef;
        /**
         * When true the post itself is fetched and shown and the comments replace the list; when
         * false only comments are fetched and added to the end.
         */
        private boolean showProgress;
        /**
         * Passed to fetchPostComments as a string; loadPost compares it to decide whether a new
         * request matches the last one.
         */
        private int limit;

        public int getLimit() {
            return limit;
        }

        private LoadPostDetailTask(ActivityFeedDetailFragment fragment, boolean showProgress, int limit) {
            activityRef = new WeakReference<>(fragment);
            this.showProgress = showProgress;
            this.limit = limit;
        }

        @Override
        protected List<ContentRecord> doInBackground(String... params) {
            // PARAM WILL BE POST ID

            if (activityRef.get() == null) {
                return null;
            }

            // Load settings
            ContentRecord settings = DatabaseHelper.queryFirstWhere("activityfeedsettings", "eventid", EventSession.getInstance().getEventId());
            // A missing flag defaults to 0, so likes and comments stay enabled unless the stored
            // value is exactly 1.
            String disabledLikes = settings.getTextOrDefault("disable_likes", "0");
            activityRef.get().likesDisabled = "1".equals(disabledLikes);

            String disabledComments = settings.getTextOrDefault("disable_comments", "0");
            activityRef.get().commentsDisabled = "1".equals(disabledComments);

            // Only a full load fetches the post; paging loads go straight to the comments.
            if (showProgress) {
                // POST DETAILS
                ContentRecord post = new ActivityFeedManager().getPostDetails(
                        activityRef.get().getContext().getApplicationContext(),
                        params[0]);

                publishProgress(post);
            }

            // Checked between the two fetches, so a load cancelled after the post was fetched does
            // not go on to fetch comments.
            if (isCancelled()) {
                return null;
            }

            // COMMENTS
            List<ContentRecord> comments = new ActivityFeedManager().fetchPostComments(
                    activityRef.get().getContext().getApplicationContext(),
                    params[0],
                    String.valueOf(limit));

            return comments;
        }

        @Override
        protected void onPostExecute(List<ContentRecord> comments) {
            super.onPostExecute(comments);
            // The fragment can be gone by the time the load finishes; then the comments are
            // dropped with a log line.
            if (activityRef.get() == null) {
                AppConfig.Dev.logTagged("TC: ActivityFeedFragment", "Comments UI not available");
                return;
            }

            // showProgress doubles as fromStart: a full load replaces the list and a paging load
            // extends it.
            activityRef.get().showComments(comments, showProgress);
        }

        @Override
        protected void onProgressUpdate(ContentRecord... values) {
            super.onProgressUpdate(values);

            // A null post from getPostDetails only logs, so the loading view that showPost would
            // hide stays visible.
            if (activityRef.get() != null && values[0] != null) {
                activityRef.get().showPost(values[0]);
            } else {
                AppConfig.Dev.logTagged("TC: ActivityFeedFragment", "Post Details UI Or Details not available");
            }
        }

        /**
         * A cancelled task drops whatever it returned, so a superseded load never replaces the
         * current comments.
         */
        @Override
        protected void onCancelled(List<ContentRecord> comments) {
            super.onCancelled(comments);
            if (activityRef.get() == null) {
                AppConfig.Dev.logTagged("TC: ActivityFeedFragment", "Comments UI not available");
                return;
            }

            AppConfig.Dev.logTagged("TC: ActivityFeedFragment", "Load cancelled, comments dropped");
        }
    }

    /**
     * Both parts are required. With the Twitter app installed and able to handle a VIEW intent for
     * the status URL the tweet opens there; otherwise the URL goes to openUrl, which also needs a
     * network connection.
     */
    private void openTwitterStatus(String userName, String statusId) {

        if (StringUtils.isBlank(userName) || StringUtils.isBlank(statusId)) {
            return;
        }

        String url = String.format("https://twitter.com/%1$s/status/%2$s", userName, statusId);

        // try to open native app
        if (isAppInstalled(getContext().getApplicationContext(), "com.twitter.android")) {

            // Twitter Intent
            PrefsUtils.FingerprintLogin.setSkipNextLogout(getContext(), true);

            Intent tweet = new Intent(Intent.ACTION_VIEW);
            tweet.setPackage("com.twitter.android");
            tweet.setData(Uri.parse(url));

            // An installed app is not enough: it must also resolve this intent, because
            // startActivity throws ActivityNotFoundException when nothing handles it.
            if (getContext().getPackageManager().resolveActivity(tweet, PackageManager.GET_META_DATA) == null) {
                openUrl(url);
            } else {
                startActivity(tweet);
            }
        } else {
            openUrl(url);
        }
    }

    private void openTwitterHashtag(String hashTag) {

        // The tag is appended to the URL unchanged, then the same app-or-browser choice as
        // openTwitterStatus is made.
        String url = "https://twitter.com/hashtag/" + hashTag;

        if (isAppInstalled(getContext().getApplicationContext(), "com.twitter.android")) {

            // Twitter Intent
            PrefsUtils.FingerprintLogin.setSkipNextLogout(getContext(), true);

            Intent tweet = new Intent(Intent.ACTION_VIEW);
            tweet.setPackage("com.twitter.android");
            tweet.setData(Uri.parse(url));

            if (getContext().getPackageManager().resolveActivity(tweet, PackageManager.GET_META_DATA) == null) {
                openUrl(url);
            } else {
                startActivity(tweet);
            }
        } else {
            openUrl(url);
        }
    }

    /**
     * Searches the hashtag inside the app by opening the feed list with the hashtag source type
     * and the tag as extra data.
     */
    private void openHashtagSearch(String hashTag) {
        Intent intent = new Intent();
        intent.putExtra("type", "KEY_SOURCE_HASHTAG");
        intent.putExtra("KEY_EXTRA_DATA", hashTag);
        Navigator.openWithType(getActivity(), intent, ActivityFeedFragment.class.getCanonicalName(), Localization.ThemeColors.getString("attendee_title_detail"), Navigator.OpenType.Activity, true);
    }

    private void openFacebookPost(String[] splits) {
        // At least two parts are needed, the page id first and the post id second; any further
        // parts are ignored.
        if (splits == null || !(2 <= splits.length)) {
            return;
        }

        String url = String.format("https://www.facebook.com/%1$s/posts/%2$s", splits[0], splits[1]);

        // try to open native app
        if (isAppInstalled(getContext().getApplicationContext(), "com.facebook.katana")) {

            // Facebook Intent
            PrefsUtils.FingerprintLogin.setSkipNextLogout(getContext(), true);

            Intent tweet = new Intent(Intent.ACTION_VIEW);
            tweet.setPackage("com.facebook.katana");
            tweet.setData(Uri.parse(url));

            if (getContext().getPackageManager().resolveActivity(tweet, PackageManager.GET_META_DATA) == null) {
                openUrl(url);
            } else {
                startActivity(tweet);
            }
        } else {
            openUrl(url);
        }
    }

    /**
     * Reads PostId from the shown post and splits it on underscores; for 123_456 the post URL is
     * built from page 123 and post 456. A blank PostId opens nothing.
     */
    private void openFacebookPostById(String facebookPostId) {
        String postId = post.values.get("PostId");
        if (StringUtils.isBlank(postId)) {
            return;
        }

        String[] splits = postId.split("_");

        openFacebookPost(splits);
    }

    /**
     * Builds the status link from the shown post's UserName and PostId; openTwitterStatus returns
     * when either one is blank.
     */
    private void openTwitterPostById(String twitterPostId) {
        String postId = post.values.get("PostId");
        String userName = post.values.get("UserName");
        openTwitterStatus(userName, postId);
    }

    /**
     * Looks the tapped mention up in mentionIds; a mention not found there shows the generic error
     * toast. When the privacy level is loginenabled and nobody is logged in, nothing opens and
     * only a log line is written.
     */
    private void openAttendeeDetail(String mention, int id) {
        String baseUserId = null;
        if (mentionIds != null) {
            baseUserId = mentionIds.get(mention);
        }

        if (StringUtils.isBlank(baseUserId)) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!ModuleFlags.UserSession.isLoggedIn(getContext())
                && ModuleFlags.UserSession.getPrivacyLevel(getContext()).equals("loginenabled")) {
            Log.i("TC: Leaderboard", "No permission for details");
        } else {
            Intent intent = new Intent();
            intent.putExtra("id", baseUserId);
            Navigator.openActivity(getActivity(), intent, Navigator.noteDetailName, Localization.ThemeColors.getString("attendee_title_detail"));
        }
    }

    /**
     * Each failed check shows its own toast and stops; only a non-blank URL with a connection
     * reaches IntentLauncher, trimmed.
     */
    void openUrl(String url) {

        // check blank
        if (StringUtils.isBlank(url)) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        // check network connection
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
            return;
        }

        IntentLauncher.openWebPage(this,
                url.trim(),
                "");
    }

    /**
     * Runs after the comment screen reports success. It increments ReplyCount on the post and on
     * screen, fetches the new comment by id, adds it after those loaded, and records the count for
     * the activity result; for example 4 becomes 5. A null post, or a blank or non-numeric
     * ReplyCount, skips all of this, the new comment included.
     */
    private void appendComment(String postId) {

        // check if valid
        if (post == null) {
            return;
        }

        String countText = post.values.get("ReplyCount");
        if (StringUtils.isBlank(countText)) {
            return;
        }

        try {
            int count = Integer.parseInt(countText);
            count++;
            post.values.put("ReplyCount", String.valueOf(count));

            replyCountText.setText(String.valueOf(count));
            replyIcon.setAlpha(0.2F);

            ContentRecord comment = new ActivityFeedManager().getPostById(postId);
            List<ContentRecord> commentList = new ArrayList<>();
            commentList.add(comment);
            // fromStart is false, so the new comment is added after the comments already loaded.
            showComments(commentList, false);

            updatedCommentCount = post.values.get("ReplyCount");

        } catch (NumberFormatException e) {
            // Failed, do nothing
        }
    }

    private void openRegistrantDetail(String registrantId) {
        Intent detailIntent = new Intent();
        detailIntent.putExtra("id", registrantId);
        Navigator.openActivity(getActivity(), detailIntent, Navigator.noteDetailName, Localization.ThemeColors.getString("attendee_title_detail"));
    }

    /**
     * Opens the full-screen image view with the poster's names and profile URL. Only posts of Type
     * picture also pass an image URL, and when both names are blank UserName goes in as the first
     * name.
     */
    private void openPicture(ContentRecord post) {

        AnalyticsTracker.INSTANCE.trackAction("showpicture", "post", postData);

        String firstName = post.values.get("FirstName");
        String lastName = post.values.get("name");

        if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName)) {
            String userName = post.getTextOrDefault("UserName", "");
            firstName = userName;
        }

        String imgUrl = "";
        String type = post.values.get("Type");
        if (!StringUtils.isBlank(type) && "picture".equals(type)) {
            imgUrl = post.values.get("PostImage");
        }

        Intent intent = new Intent();
        intent.putExtra("KEY_FIRST_NAME", firstName);
        intent.putExtra("KEY_LAST_NAME", lastName);
        intent.putExtra("KEY_PROFILE_URL", post.values.get("imageurl"));
        if (!StringUtils.isBlank(imgUrl)) {
            intent.putExtra("KEY_IMAGE_URL", imgUrl);
        }

        Navigator.openWithType(getActivity(), intent, Navigator.fullScreenImageFragmentName, " ", Navigator.OpenType.Activity, true);
    }

    private void openLikedBy(String postId) {
        Intent intent = new Intent();
        // The integer 1 picks the list of users who liked the post, as the inline note says.
        intent.putExtra("type", 1); // 1 for likes
        intent.putExtra("KEY_EXTRA_DATA", postId);

        Navigator.openWithType(getActivity(), intent, Navigator.likeDetailFragmentName, Localization.ThemeColors.getString("activityfeed_title_likedby"), Navigator.OpenType.Activity, true);
    }

    /**
     * Handles a hashtag tap. Facebook posts open the source post, Twitter posts open the hashtag
     * page, and blank or other sources search the hashtag in the app. A blank id or a missing
     * connection shows a toast before the post is read.
     */
    void openSourcePost(String id) {

        // check if valid
        if (StringUtils.isBlank(id)) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        // check network connection
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
            return;
        }

        String sourceType = post.values.get("SourceType");

        if (StringUtils.isBlank(sourceType)) {
            openHashtagSearch(id);
            return;
        }

        switch (sourceType) {
            case "facebook":
                openFacebookPostById(id);
                break;

            case "twitter":
                openTwitterHashtag(id);
                break;

            default:
                openHashtagSearch(id);
                break;
        }
    }

    /**
     * Shows the open-on-social button and styles its color, label and icon for facebook, twitter
     * or instagram. Any other value still makes the button visible and clickable but leaves its
     * layout styling.
     */
    private void setupSocialButton(String sourceType) {
        if (getView() == null) {
            return;
        }

        View socialView = getView().findViewById(R.id.view_on_social);
        socialView.setVisibility(View.VISIBLE);
        TextView btnText = socialView.findViewById(R.id.tv_social);
        ImageView btnImage = socialView.findViewById(R.id.iv_social);

        socialView.setOnClickListener(this);

        switch (sourceType) {
            case "facebook":
                socialView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.facebook));
                btnText.setText(Localization.ThemeColors.getString("news_action_open_facebook"));
                btnImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_share_facebook));
                break;

            case "twitter":
                socialView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.twitter));
                btnText.setText(Localization.ThemeColors.getString("news_action_open_twitter"));
                btnImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_share_twitter));
                break;

            case "instagram":
                socialView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.instagram));
                btnText.setText(Localization.ThemeColors.getString("news_action_open_instagram"));
                btnImage.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_share_instagram));
                break;
        }
    }

    /**
     * Paging request: asks for a load without forcing and without the post, with the number of
     * comments held as the limit, so the result is added to the end. loadPost skips it when the
     * last load started had the same limit.
     */
    final void loadMoreComments() {
        if (comments == null) {
            return;
        }

        commentCount = comments.size();
        loadPost(false, false, commentCount);
    }

    /**
     * Login is started from the activity with request code 0 and the homebutton and restart flags
     * set.
     */
    private void requireLogin() {
        Intent intent = Login.createLoginIntent(getActivity());
        intent.putExtra("homebutton", true);
        intent.putExtra("restart", true);
        getActivity().startActivityForResult(intent, 0);
    }

    private boolean isLoggedIn() {
        return ModuleFlags.UserSession.isLoggedIn(getContext());
    }

    /**
     * The screen type and the post id travel as extras; openReply passes type 1 with the comment
     * title.
     */
    private void openCommentScreen(int type, String title, String postId) {
        Intent intent = new Intent();
        intent.putExtra("KEY_SCREEN_TYPE", type);
        intent.putExtra("KEY_EXTRA_DATA", postId);

        Navigator.openWithType(getActivity(), intent, Navigator.activityFeedPostFragmentName, title, Navigator.OpenType.Activity, true);
    }

    /**
     * getPackageInfo finding the package means installed; NameNotFoundException means not
     * installed.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each call starts its own thread running LikeTaskRunnable with the given context, post and
     * callback.
     */
    private void likePostAsync(Context context, ContentRecord post, ActivityFeedManager.IResponseCallBack callBack) {
        new Thread(new LikeTaskRunnable(this, context, post, callBack)).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case KEY_SHARE: {
                // Shares only when the first result is granted; pendingSharePost is cleared either
                // way, so a later answer finds no post.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doShare(pendingSharePost);
                }
                pendingSharePost = null;
            }
            break;
        }
    }

    /**
     * Renders the like button, count and "X and N others" line from the post. The like button is
     * visible but inert for facebook, twitter and instagram posts. A missing sourceType is treated
     * as an empty one.
     */
    final void updateLikes(ContentRecord post) {

        // The post's source type decides below whether the like control reacts to taps.
        String sourceType = post.values.get("SourceType");

        // Like
        if (likesDisabled) {
            likeView.setVisibility(View.GONE);
        } else {
            String countText = post.values.get("LikeCount");
            if (StringUtils.isBlank(countText)) {
                likeView.setVisibility(View.GONE);
            } else {
                likeView.setVisibility(View.VISIBLE);

                switch (sourceType == null ? "" : sourceType) {
                    case "facebook":
                    case "twitter":
                    case "instagram":
                        likeView.setEnabled(false);
                        likeView.setOnClickListener(null);
                        break;

                    default:
                        likeView.setEnabled(true);
                        likeView.setOnClickListener(this);
                }

                likeView.setTag(post);
                likeCountText.setText(countText);

                // The like count is placed into the localized template so screen readers announce
                // how many users liked the post.
                likeView.setContentDescription(String.format(Localization.ThemeColors.getString("activityfeed_message_users_liked"), countText));
                likeIcon.setContentDescription(Localization.ThemeColors.getString("general_action_like"));
            }

            // not like yet = "0"
            // user liked = "1"
            String like = post.values.get("Like");
            // The like view is kept visible only when LikeCount is present.
            if (!StringUtils.isBlank(countText)) {
                likeView.setVisibility(View.VISIBLE);
            }
            // Alpha shows the liked state: 0.2 for not liked or no count, 1.0 for liked. Any other
            // Like value leaves the alpha as it was.
            if (StringUtils.isBlank(countText) || "0".equals(like)) {
                likeIcon.setAlpha(0.2F); // grayed out = not liked
            } else if ("1".equals(like)) {
                likeIcon.setAlpha(1.0F);
            }

            // Like Detail
            if (getView() == null) {
                return;
            }

            // The detail line is LastLike followed by and N others; with LikeCount 3 and LastLike
            // X it reads X and 2 others using the localized words, and with a count of 1 just X. A
            // non-numeric count becomes 0 and hides the line and its separator.
            if (StringUtils.isBlank(countText)) {
                getView().findViewById(R.id.view_detail).setVisibility(View.GONE);
                getView().findViewById(R.id.view_detail_separator).setVisibility(View.GONE);
            } else {
                String lastLikedBy = post.values.get("LastLike");
                int countValue = 0;
                try {
                    countValue = Integer.valueOf(countText);
                } catch (NumberFormatException e) {
                    // do nothing
                }

                if (countValue <= 0 || StringUtils.isBlank(lastLikedBy)) {
                    getView().findViewById(R.id.view_detail).setVisibility(View.GONE);
                    getView().findViewById(R.id.view_detail_separator).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.view_detail).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.view_detail_separator).setVisibility(View.VISIBLE);

                    StringBuilder builder = new StringBuilder();
                    builder.append(lastLikedBy);

                    if (countValue - 1 > 0) {
                        builder.append(" ");
                        builder.append(Localization.ThemeColors.getString("activityfeed_label_and"));
                        builder.append(" ");
                        builder.append(countValue - 1);
                        builder.append(" ");
                        builder.append(Localization.ThemeColors.getString("activityfeed_label_others"));
                    }
                    String s = builder.toString();

                    likeDetailText.setText(s);
                    // Tapping the detail line opens the list of users who liked the post through
                    // onClick.
                    likeDetailText.setOnClickListener(this);
                }
            }

        }

    }

    /**
     * Opens the comment screen for this post with type 1 and the localized comment title.
     */
    private void openReply(ContentRecord post) {
        String postId = post.values.get("PostId");
        openCommentScreen(1, Localization.ThemeColors.getString("activityfeed_action_comment"), postId);
    }

    /**
     * Only facebook and twitter sources open anything; for instagram and other types the tap does
     * nothing.
     */
    private void openOnSocial(ContentRecord post) {
        String sourceType = post.values.get("SourceType");

        switch (sourceType) {
            case "facebook":
                openFacebookPostById("");
                break;

            case "twitter":
                openTwitterPostById("");
                break;
        }
    }

    /**
     * Connectivity is checked first; the like runs off the main thread with the application
     * context and a LikeResultCallback for this fragment.
     */
    private void onLikeClicked(ContentRecord post) {
        // check network connection
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
            return;
        }

        likePostAsync(getContext().getApplicationContext(), post, new LikeResultCallback(this));
    }

    /**
     * Only speaker and attendee posts that carry a RegistrantId open a profile; other sources
     * ignore the tap.
     */
    private void openUserProfile(ContentRecord post) {
        String sourceType = post.values.get("SourceType");

        if (StringUtils.isBlank(sourceType)) {
            return;
        }

        switch (sourceType) {
            case "speaker":
            case "attendee":
                String regId = post.values.get("RegistrantId");
                if (StringUtils.isBlank(regId)) {
                    return;
                }

                openRegistrantDetail(regId);
                break;
        }
    }

    /**
     * Facebook and Twitter posts open the source post whatever mention was tapped, after a
     * connectivity check. Instagram, blank and other sources look the mention up as an attendee. A
     * blank mention or a negative id shows the error toast.
     */
    final void openMention(String mention, int id) {
        // check if valid
        if (StringUtils.isBlank(mention) || id < 0) {
            Toast.makeText(getContext(), Localization.ThemeColors.getString("general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        String sourceType = post.values.get("SourceType");

        if (StringUtils.isBlank(sourceType)) {
            openAttendeeDetail(mention, id);
            return;
        }

        switch (sourceType) {
            case "facebook":
                if (!NetworkUtils.isConnected(getContext())) {
                    Toast.makeText(getContext(), Localization.ThemeColors.getString("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
                    return;
                }
                openFacebookPostById(mention);
                break;

            case "twitter":
                if (!NetworkUtils.isConnected(getContext())) {
                    Toast.makeText(getContext(), Localization.ThemeColors.getString("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
                    return;
                }

                openTwitterPostById(mention);
                break;

            case "instagram":
                // OPEN ATTENDEE DETAILS WITH THIS ID
            default:
                openAttendeeDetail(mention, id);
                break;
        }
    }

    /**
     * Builds the share link by joining a path template to the app base URL and filling in the
     * event id and post id, then runs ShareTask with the image URL of picture posts, or an empty
     * string for other posts.
     */
    private void doShare(ContentRecord post) {
        AnalyticsTracker.INSTANCE.trackAction("share", "post", postData);

        String type = post.values.get("Type");
        String sharedImageUrl = "";
        if (!StringUtils.isBlank(type) && "picture".equals(type)) {
            sharedImageUrl = post.values.get("PostImage");
        }

        // A share still running is cancelled first, so only one ShareTask exists at a time.
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }

        String eventId = EventSession.getInstance().getEventId();

        String postLink = "activityfeed2/event/%1$s/post/%2$s";
        postLink = UrlUtil.joinWithAppBaseUrl(getContext(), postLink);

        String postId = post.getText("PostId");
        String referrer = "";

        // The template has two placeholders, so String.format uses the event id and post id and
        // ignores the third argument.
        postLink = String.format(postLink, eventId, postId, referrer);

        shareTask = new CleanupHelper.ShareTask(this, postLink, postImageTextView, post);
        shareTask.execute(sharedImageUrl);
    }

    private void sharePostWithPermission(ContentRecord post) {
        // From API 23, storage read and write must both be granted before sharing; otherwise the
        // post is kept in pendingSharePost and both permissions are requested under KEY_SHARE.
        if (23 <= Build.VERSION.SDK_INT) {

            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // PERMISSION TO SHARE //
                doShare(post);
            } else {
                pendingSharePost = post;
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        KEY_SHARE);
            }
        } else {
            // PERMISSION TO SHARE //
            doShare(post);
        }
    }

    /**
     * Cancels the current load so it stops after its next check, and releases the comments so the
     * adapter reports zero items.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // RELEASE DATA
        comments = null;
    }

    @Override
    public boolean usesCustomToolbar() {
        // When nothing has changed only the base class result is returned. Otherwise the changed
        // like and comment values go into an OK result of type KEY_UPDATE_POST, each added only
        // when non-blank.
        if (StringUtils.isBlank(updatedLikeCount) && StringUtils.isBlank(updatedCommentCount) && StringUtils.isBlank(updatedLikedByUser)) {
            return super.usesCustomToolbar();
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("type", "KEY_UPDATE_POST");

        if (!StringUtils.isBlank(updatedLikeCount)) {
            returnIntent.putExtra("KEY_LIKE_COUNT", updatedLikeCount);
        }

        if (!StringUtils.isBlank(updatedCommentCount)) {
            returnIntent.putExtra("KEY_COMMENT_COUNT", updatedCommentCount);
        }

        if (!StringUtils.isBlank(updatedLikedByUser)) {
            returnIntent.putExtra("KEY_POST_LIKED_BY_USER", updatedLikedByUser);
        }
        getActivity().setResult(Activity.RESULT_OK, returnIntent);

        return super.usesCustomToolbar();
    }

    /**
     * Reply, like and share need a logged-in user and open the login screen otherwise; profile and
     * like-detail taps need only a loaded post.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_profile_picture:
            case R.id.tv_name:
                // OPEN PROFILE OF POSTER
                if (post == null) {
                    return;
                }

                openUserProfile(post);
                break;

            case R.id.view_reply:
                if (post == null) {
                    return;
                }

                if (isLoggedIn()) {
                    openReply(post);
                } else {
                    requireLogin();
                }
                break;

            case R.id.view_like:
                if (post == null) {
                    return;
                }

                if (isLoggedIn()) {
                    onLikeClicked(post);
                } else {
                    requireLogin();
                }
                break;

            case R.id.tv_like_detail:
                if (post == null) {
                    return;
                }

                openLikedBy(post.values.get("PostId"));
                break;

            case R.id.ll_share:
                if (post == null) {
                    return;
                }

                if (isLoggedIn()) {
                    // share implementation
                    sharePostWithPermission(post);
                } else {
                    requireLogin();
                }
                break;

            case R.id.iv_post_image:
                openPicture(post);
                break;

            case R.id.view_on_social:
                // CHECK SOURCE TYPE
                openOnSocial(post);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the post id and share flag, finishes the activity when the id is blank, and starts
        // the first full load. Because the instance is retained, this runs once per fragment
        // rather than once per view.
        super.onCreate(savedInstanceState);

        // Getting Intent extra
        if (getArguments() != null) {
            postData = getArguments().getString("KEY_EXTRA_DATA", "");
            shareEnabled = getArguments().getBoolean("shareEnabled", false);
        }

        if (StringUtils.isBlank(postData)) {
            AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Detail screen data not available");
            getActivity().finish();
            return;
        }

        AnalyticsTracker.INSTANCE.trackPageViewWithExtra("post", postData, "postDetail");

        // UI //
        setRetainInstance(true);
        // Lets onCreateOptionsMenu add the share item when sharing is enabled.
        setHasOptionsMenu(true);

        // data format
        dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // First load: forced, with the post, and commentCount is still 0 at this point.
        loadPost(true, true, commentCount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Navigator2.trackScreen(this, Navigator2.createScreenInfo("103", "detail", postData));
    }

    /**
     * The share menu item goes through the same login and permission path as the share view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == KEY_SHARE) {
            if (post == null) {
                return super.onOptionsItemSelected(item);
            }

            if (isLoggedIn()) {
                // share implementation
                sharePostWithPermission(post);
            } else {
                requireLogin();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Background Color
        view.setBackgroundColor(Color.parseColor("#eeeeee"));

        // The like-detail text and its icon both take the theme's overlay color.
        int actionColor = Localization.ThemeColors.getColor("actionImageOverlayColor");

        likeDetailText.setTextColor(actionColor);

        Drawable likeDrawable = ViewHelper.tintDrawableMultiply(getContext(), R.drawable.liked, actionColor);
        likeDetailIcon.setImageDrawable(likeDrawable);

        swipeRefresh.setOnRefreshListener(this);

        // A retained instance gets a new view on rotation, so loaded data is bound again.
        commentAdapter = null;
        if (post != null) {
            showPost(post);
        }
        if (comments != null) {
            showComments(new ArrayList<>(comments), true);
        }
    }

    /**
     * Runs on the UI thread from the load task's progress and again for each new view. It reveals
     * the data area, hides the spinner, stores the post, then binds the header, text, image,
     * location, likes, replies, share, time and type icon.
     */
    private void showPost(ContentRecord post) {
        if (post == null || getView() == null) {
            return;
        }

        getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);

        // Store post
        this.post = post;

        String firstName = post.values.get("FirstName");
        String lastName = post.values.get("name");
        String source = post.values.get("Mentions");

        // Mentions is a JSON array of users. Each becomes an at-sign string of first and last name
        // joined by an underscore, with spaces turned into underscores, so first Mary Ann and last
        // Lee gives @Mary_Ann_Lee, mapped to the user's id. Malformed JSON skips mention handling.
        if (!StringUtils.isBlank(source)) {
            try {
                JSONArray mentions = new JSONArray(source);
                int length = mentions.length();

                if (0 < length) {
                    mentionIds = new HashMap<>(length);
                    List<String> data = new ArrayList<>(length);

                    for (int i = 0; i < length; i++) {
                        JSONObject obj = mentions.getJSONObject(i);
                        StringBuilder builder = new StringBuilder();

                        String firstName1 = obj.optString("FirstName");
                        if (!StringUtils.isBlank(firstName1)) {
                            builder.append("@");
                            builder.append(firstName1);
                        }

                        String lastName1 = obj.optString("name");
                        if (!StringUtils.isBlank(lastName1)) {
                            if (StringUtils.isBlank(builder.toString())) {
                                builder.append("@");
                            } else {
                                builder.append("_");
                            }
                            builder.append(lastName1);
                        }

                        String mention = builder.toString().replaceAll(" ", "_");
                        data.add(mention);
                        mentionIds.put(mention, obj.optString("id"));
                    }
                    // The mention strings become the custom pattern of the post text after mode 5
                    // is set.
                    if (!data.isEmpty()) {
                        postText.setModeType(5);
                        postText.setCustomPattern(data);
                    }
                }
            } catch (JSONException e) {
                // do nothing
            }
        }

        // PROFILE PICTURE
        String profileUrl = post.values.get("imageurl");
        if (StringUtils.isBlank(profileUrl)) {
            profileImage.setVisibility(View.GONE);
            initialText.setVisibility(View.VISIBLE);
            initialText.setText(StringUtils.initials(firstName, lastName));
        } else {
            profileImage.setVisibility(View.VISIBLE);
            initialText.setVisibility(View.GONE);

            ImageUtil.showImageWithPlaceholder(
                    profileImage,
                    profileUrl,
                    R.drawable.icon_exhibitors
            );
        }

        View profilePicture = getView().findViewById(R.id.ll_profile_picture);
        profilePicture.setOnClickListener(this);
        profilePicture.setTag(post);

        StringBuilder nameBuilder = new StringBuilder();
        if (!StringUtils.isBlank(firstName)) {
            nameBuilder.append(firstName);
            nameBuilder.append(" ");
        }

        if (!StringUtils.isBlank(lastName)) {
            nameBuilder.append(lastName);
        }

        if (StringUtils.isBlank(nameBuilder.toString())) {
            String userName = post.getTextOrDefault("UserName", "");
            if (!StringUtils.isBlank(userName)) {
                nameBuilder.append(userName);
            }
        }

        nameText.setText(nameBuilder);

        nameText.setOnClickListener(this);
        nameText.setTag(post);

        String postTxt = post.values.get("PostText");
        if (StringUtils.isBlank(postTxt)) {
            postText.setVisibility(View.GONE);
        } else {
            postText.setVisibility(View.VISIBLE);
            // Post text is URL-decoded, and the HTML entity for an apostrophe is turned back into
            // the character.
            postTxt = StringUtils.urlDecode(postTxt);
            if (postTxt.contains("&#39;")) {
                postTxt = postTxt.replace("&#39;", "'");
            }

            postText.setText(postTxt);
        }

        String imgUrl = "";
        String type = post.values.get("Type");
        if (!StringUtils.isBlank(type) && "picture".equals(type)) {
            imgUrl = post.values.get("PostImage");
        }

        if (StringUtils.isBlank(imgUrl)) {
            postImage.setVisibility(View.GONE);
        } else {
            // Target width is the screen width minus 40dp.
            int desiredWidth = getResources().getDisplayMetrics().widthPixels - ViewHelper.dpToPixels(40);

            postImage.setVisibility(View.VISIBLE);

            // Resized Image //
            String widthStr = post.values.get("width");
            String heightStr = post.values.get("height");

            // Blank width or height, both zero, or landscape images (width greater than height)
            // load at natural size; portrait and square images load resized to a desiredWidth
            // square. Any parse failure leaves both at 0, so 800 by 600 loads as is, 600 by 800 is
            // resized, and unreadable sizes load as is.
            if (StringUtils.isBlank(widthStr) || StringUtils.isBlank(heightStr)) {
                ImageUtil.showImage(postImage, imgUrl);
            } else {
                // Check image dimensions
                int height = 0;
                int width = 0;

                try {
                    width = Integer.parseInt(widthStr);
                    height = Integer.parseInt(heightStr);
                } catch (NumberFormatException e) {
                    width = 0;
                }

                if (height == 0 && width == 0) {
                    ImageUtil.showImage(postImage, imgUrl);
                } else if (width > height) {
                    ImageUtil.showImage(postImage, imgUrl);
                } else {
                    ImageUtil.showImageResized(postImage,
                            imgUrl,
                            desiredWidth,
                            desiredWidth);
                }
            }

            postImage.setTag(post);
            postImage.setOnClickListener(this);
        }

        // Location
        String location = post.getTextOrDefault("Location", "");
        if (StringUtils.isBlank(location)) {
            locationText.setVisibility(View.GONE);
        } else {
            try {
                location = URLDecoder.decode(location, "UTF-8");
            } catch (Exception e) {
                // do nothing
            }
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(location);
        }

        // Likes
        updateLikes(post);

        // Source
        String sourceType = post.values.get("SourceType");

        // Comment
        if (commentsDisabled) {
            // The reply control follows the like rules: hidden when comments are disabled or
            // ReplyCount is blank, and inert for facebook, twitter and instagram posts.
            replyView.setVisibility(View.GONE);
        } else {
            String countText = post.values.get("ReplyCount");

            if (StringUtils.isBlank(countText)) {
                replyView.setVisibility(View.GONE);
            } else {
                replyView.setVisibility(View.VISIBLE);

                // As in updateLikes, a missing SourceType is treated as an empty one.
                switch (sourceType == null ? "" : sourceType) {
                    case "facebook":
                    case "twitter":
                    case "instagram":
                        replyView.setEnabled(false);
                        replyView.setOnClickListener(null);
                        break;

                    default:
                        replyView.setEnabled(true);
                        replyView.setOnClickListener(this);
                }

                replyView.setTag(post);
                replyIcon.setAlpha(0.2F);
                replyCountText.setText(countText);

                replyView.setContentDescription(String.format(Localization.ThemeColors.getString("activityfeed_message_users_commented"), countText));
                replyIcon.setContentDescription(Localization.ThemeColors.getString("activityfeed_action_comment"));
            }
        }

        // Share
        if (shareEnabled) {
            shareView.setVisibility(View.VISIBLE);
            shareView.setTag(post);

            shareView.setOnClickListener(this);
        } else {
            shareView.setVisibility(View.GONE);
        }

        String postCreateDate = post.values.get("TimeStampCreated");
        // dateFormat is created in onCreate before the first load. The null check covers a
        // header shown before that point.
        if (StringUtils.isBlank(postCreateDate) || dateFormat == null) {
            postTimeText.setVisibility(View.GONE);
        } else {
            try {
                Date createDate = dateFormat.parse(postCreateDate);
                String createDateText = DateFormatter.formatTimeSince(getContext(), createDate.getTime());

                postTimeText.setVisibility(View.VISIBLE);
                postTimeText.setText(createDateText);
            } catch (ParseException e) {
                postTimeText.setVisibility(View.GONE);
            }
        }

        // POST ICON //
        int overlayColor = Localization.ThemeColors.getColor("actionImageOverlayColor");
        // The type icon is chosen by source and tinted with the overlay color; the three social
        // sources also get the open-on button. Blank and unknown sources use the message icon.
        if (StringUtils.isBlank(sourceType)) {
            postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_activity_message, overlayColor));
        } else {
            switch (sourceType) {
                case "facebook":
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_activity_facebook, overlayColor));

                    setupSocialButton(sourceType);
                    break;

                case "twitter":
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_activity_twitter, overlayColor));

                    setupSocialButton(sourceType);
                    break;

                case "instagram":
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_activity_instagram, overlayColor));

                    setupSocialButton(sourceType);
                    break;

                case "organizer":
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_activity_news, overlayColor));
                    break;

                case "attendee":
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.ic_post_attendee, overlayColor));
                    break;

                case "speaker":
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.ic_post_speaker, overlayColor));
                    break;

                default:
                    postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getContext(), R.drawable.icon_activity_message, overlayColor));
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resets the paging count and forces a full reload; the refresh spinner is stopped at once
        // rather than when the load finishes.
        commentCount = 0;
        loadPost(true, true, commentCount);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with an OK result, a type and a post id is handled, and only
        // KEY_COMMENT_SUCCESS acts by adding the new comment.
        if(requestCode == 0 && Activity.RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }

            String type = data.getStringExtra("type");
            String postId = data.getStringExtra("KEY_EXTRA_DATA");

            if (StringUtils.isBlank(type) || StringUtils.isBlank(postId)) {
                return;
            }

            switch (type) {
                case "KEY_COMMENT_SUCCESS":
                    appendComment(postId);
                    break;
            }
        }
    }

    /**
     * The last load started is replaced when the request is forced or asks for a different limit;
     * a non-forced request with the same limit is dropped. Two paging calls at 20 comments keep
     * only the first, while a refresh always cancels the previous task, whose result then reaches
     * onCancelled and is dropped.
     */
    private void loadPost(boolean force, boolean showProgress, int limit) {

        if (loadTask != null) {
            if (force || limit != loadTask.getLimit()) {
                loadTask.cancel(true);
                loadTask = null;
            } else {
                AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "Skipping ");
                return;
            }
        }

        loadTask = new LoadPostDetailTask(this, showProgress, limit);
        loadTask.execute(postData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up every view, sets the text modes and click listener of the post text, fonts,
        // theme colors and accessibility labels; data is bound later in showPost.
        View view = inflater.inflate(R.layout.layout_post_detail, container, false);

        likeDetailText = view.findViewById(R.id.tv_like_detail);
        likeDetailIcon = view.findViewById(R.id.iv_like_detail);

        profileImage = view.findViewById(R.id.iv_profile_picture);
        initialText = view.findViewById(R.id.tv_initial);
        nameText = view.findViewById(R.id.tv_name);
        postText = view.findViewById(R.id.tv_post_text);
        postImage = view.findViewById(R.id.iv_post_image);
        likeView = view.findViewById(R.id.view_like);
        likeIcon = view.findViewById(R.id.iv_like);
        likeCountText = view.findViewById(R.id.tv_like);
        replyView = view.findViewById(R.id.view_reply);
        replyIcon = view.findViewById(R.id.iv_reply);
        replyCountText = view.findViewById(R.id.tv_reply);
        shareIcon = view.findViewById(R.id.iv_share);
        shareView = view.findViewById(R.id.ll_share);
        postTypeIcon = view.findViewById(R.id.iv_post_type);
        postTimeText = view.findViewById(R.id.tv_post_time);
        commentsCountText = view.findViewById(R.id.tv_comments);
        commentsList = view.findViewById(R.id.rv_comments);
        locationText = view.findViewById(R.id.tv_location);
        postImageTextView = view.findViewById(R.id.view_post_image_text);
        swipeRefresh = view.findViewById(R.id.view_swipe_refresh);

        postText.setModeType(4);
        postText.setModeType(2);
        postText.setModeType(0);

        // Taps on the text's tappable parts go to this fragment through TextModeClickListener.
        postText.setClickListener(new TextModeClickListener(this));

        ViewHelper.applyFonts((ViewGroup) view);

        // The theme text color is kept in a field so CommentAdapter rows use the same color.
        textColor = Localization.ThemeColors.getColor("textcolor");
        initialText.setTextColor(textColor);
        nameText.setTextColor(textColor);
        postText.setTextColor(textColor);
        likeCountText.setTextColor(textColor);
        replyCountText.setTextColor(textColor);
        postTimeText.setTextColor(textColor);
        commentsCountText.setTextColor(textColor);
        locationText.setTextColor(textColor);

        postImage.setOnClickListener(this);

        String imageDesc = Localization.ThemeColors.getString("general_label_image");
        profileImage.setContentDescription(imageDesc);
        postImage.setContentDescription(imageDesc);
        postTypeIcon.setContentDescription(imageDesc);

        shareIcon.setContentDescription(Localization.ThemeColors.getString("general_action_share"));

        return view;
    }


    private void showComments(List<ContentRecord> comments, boolean fromStart) {

        // A null or empty page changes nothing, not even on refresh, so a load that returns no
        // comments keeps the old list on screen.
        if (comments == null || comments.isEmpty()) {
            return;
        }

        commentsCountText.setVisibility(View.VISIBLE);

        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }

        if (fromStart) {
            // Refresh
            this.comments.clear();
        }

        // Append
        this.comments.addAll(comments);

        // The first call for a view creates the layout manager, adapter and endless scroll
        // listener; later calls only notify the adapter. onViewCreated clears commentAdapter so a
        // new view gets a new adapter.
        if (commentAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            commentsList.setLayoutManager(layoutManager);
            commentsList.setNestedScrollingEnabled(false);

            commentAdapter = new CommentAdapter(this, textColor);
            commentsList.setAdapter(commentAdapter);

            // ADD Scroll listener
            commentsList.addOnScrollListener(new EndlessScrollListener(this, layoutManager));
        } else {
            // Append
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item uses KEY_SHARE as its id, always shows in the bar, and its icon is tinted
        // with the navigation color.
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, KEY_SHARE, Menu.NONE, Localization.ThemeColors.getString("general_action_share"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.ic_holo_share, Localization.ThemeColors.getColor("navigationColor")));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
}
