/*
 * Shows an event's activity feed as a list of posts, with a live-poll strip above it and a header
 * showing the signed-in user's avatar or initials. Setup reads the fragment arguments: either
 * filter flags and a topic id, or a hashtag query. It then starts two background loads: one for
 * the current user and one for a page of posts. LoadActivityFeedTask fetches and formats a page,
 * and onPostsLoaded merges it into the shared posts list. ActivityFeedAdapter reads that list
 * through a weak reference and sends taps back to the fragment. Likes, comments, detail views and
 * shares park the affected post in a pending field until their result arrives.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.voting.PollAdapter;
import com.melvovio.app.modules.voting.PollObject;
import com.melvovio.app.modules.voting.PollRefresher;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.CleanupHelper;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.ListItem2;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.app.views.MelvovioTextView;
import com.melvovio.deutschepostag36783.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared list of posts that the adapter reads by index. It starts as a synchronized list, but
     * onPostsLoaded and addNewPost may swap in plain lists, and Q sets it to null. Code that reads
     * it therefore checks for null first.
     */
    private volatile List<ContentRecord> posts;
    private List<PollObject> polls;
    /**
     * Offset sent with the next page request. It is reset to 0 whenever the feed is replaced and
     * set to totalPostCount before a load-more request.
     */
    private int pageOffset = 0;

    /**
     * Sort key sent to the server. It is only ever set to "mostrecent" or "mostpopular", and
     * addNewPost checks it to decide whether a new post goes at the top or the bottom.
     */
    private String sortOrder = "mostrecent";

    /**
     * The six flags below choose which post sources are requested. The fragment arguments or
     * setFilters overwrite them, and each reload passes them on.
     */
    private boolean showOrganizers = true;
    private boolean showSpeakers = true;
    private boolean showAttendees = true;
    private boolean showTwitterPosts = true;
    private boolean showFacebookPosts = true;
    private boolean showInstagramPosts = true;

    /**
     * The background feed task sets these two from the event's activityfeedsettings row, where "1"
     * means disabled. The adapter reads them on every bind to hide the like and reply buttons.
     */
    private boolean likesDisabled = false;
    private boolean commentsDisabled = false;
    /**
     * True when the arguments have type KEY_SOURCE_HASHTAG. In that mode the feed is loaded by
     * hashtag, swipe-to-refresh and the sort and filter menu are turned off, and no poll strip is
     * set up.
     */
    private boolean hashtagMode = false;

    private String hashtagQuery;

    /**
     * At most one task of each kind runs at a time. Starting a new one cancels the previous task,
     * and O cancels both.
     */
    private LoadRegistrantDetailsTask registrantTask;
    private LoadActivityFeedTask feedTask;

    /**
     * Running total of posts received, taken from the counter record at the head of each page.
     * loadMorePosts uses it as the next offset.
     */
    private int totalPostCount;
    /**
     * Social-post count from the latest counter record. loadMorePosts forces a reload when it is
     * 25 or more.
     */
    private int socialPostCount;

    /**
     * Taken from LauncherUtil.hasSocialShare in onCreateView. It controls whether the adapter
     * shows the share control and is passed to the detail and comment screens.
     */
    private boolean shareEnabled = false;
    /**
     * Post and view saved while the storage permission request is pending.
     * onRequestPermissionsResult shares with them if the permission is granted, then clears both.
     */
    private View pendingShareView;
    private ContentRecord pendingSharePost;
    /**
     * Post whose comment screen is open. A KEY_COMMENT_SUCCESS result increments its ReplyCount in
     * place, so the list updates without a reload.
     */
    private ContentRecord pendingCommentPost;
    /**
     * Post whose detail screen is open. A KEY_UPDATE_POST result copies the returned like and
     * comment counts onto it.
     */
    private ContentRecord pendingDetailPost;
    /**
     * Only one share runs at a time. sharePost cancels any previous task before starting a new
     * one.
     */
    private CleanupHelper.ShareTask shareTask;

    private ActivityFeedAdapter adapter;
    /**
     * Parser for server timestamps in "yyyy-MM-dd HH:mm:ss" form, read as UTC. The adapter hides
     * post times while it is null.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Topic the feed is scoped to. It is passed as the only argument to the non-hashtag feed task.
     * A blank value or "TOPIC_ID_GENERAL_" marks the general feed, which is the only feed that
     * gets the poll strip.
     */
    String topicId;
    /**
     * Set in the setup method when the current event has at least one launcher whose moduletypeid
     * is 105. Every poll-related view change is gated on it.
     */
    private boolean hasLivePoll;
    PollAdapter pollAdapter;

    private RoundedImageView profileImage;
    private TextView initialsView;
    private ImageView postTypeIcon;
    private View sideLine;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView postsList;
    private RecyclerView pollList;

    private RelativeLayout pollVoteLayout;
    private TextView postPrompt;

    private int textColor;
    /**
     * Localized label used as the content description for avatar and post images.
     */
    private String imageLabel = Localization.ThemeColors.getLabel("general_label_image");

    /**
     * Tinted source icons. The feed task builds these in doInBackground before each fetch, and the
     * adapter chooses one per post from its SourceType.
     */
    private Drawable messageIcon;
    private Drawable speakerIcon;
    private Drawable attendeeIcon;
    private Drawable organizerIcon;
    private Drawable facebookIcon;
    private Drawable twitterIcon;
    private Drawable instagramIcon;

    /**
     * Menu ids 1 and 2 and sort-dialog ids 3 and 4 are kept apart, so sort choices never match the
     * menu cases.
     */
    private final int optionOne = 1;
    private final int optionTwo = 2;

    private final int optionThree = 3;
    private final int optionFour = 4;

    /**
     * Starts with an empty synchronized list, so the adapter and onPostsLoaded have a non-null
     * list before the first page arrives.
     */
    public ActivityFeedFragment() {
        this.posts = Collections.synchronizedList(new ArrayList<ContentRecord>());
    }

    /**
     * Reads the arguments and sets up the date parser, then starts the registrant load and the
     * first feed page, and finally checks the launchers table for a live poll. In hashtag mode the
     * feed is loaded by hashtag, and otherwise by topic using the filter flags. With no arguments
     * the field defaults stay, so all six sources are shown. The live-poll check runs after the
     * loads have started, but onCreateView reads it before any task result is delivered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(true);

        if (getArguments() != null) {

            // A missing type gives "", so any launch that is not a hashtag launch uses the topic
            // path.
            this.hashtagMode = getArguments().getString("type", "").equals("KEY_SOURCE_HASHTAG");

            if (this.hashtagMode) {

                this.hashtagQuery = getArguments().getString("KEY_EXTRA_DATA", "");

                //show all connection types
                this.showOrganizers = true;
                this.showSpeakers = true;
                this.showAttendees = true;
                // Social sources are turned off in hashtag mode. The hashtag request does not
                // receive these flags anyway.
                this.showFacebookPosts = false;
                this.showTwitterPosts = false;
                this.showInstagramPosts = false;
            } else {
                this.topicId = getArguments().getString("id");
                //showing connection on feed
                this.showOrganizers = getArguments().getBoolean("organizer", true);
                // In topic mode the three people sources default to shown and the three social
                // sources default to hidden.
                this.showSpeakers = getArguments().getBoolean("speaker", true);
                this.showAttendees = getArguments().getBoolean("attendee", true);
                this.showFacebookPosts = getArguments().getBoolean("facebook", false);
                this.showTwitterPosts = getArguments().getBoolean("twitter", false);
                this.showInstagramPosts = getArguments().getBoolean("instagram", false);
            }
            //context based analytics
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher", getArguments().getString("launcherid", null), "feed");
        }
        // Setup date parser for date strings coming from the server
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        // Server timestamps are UTC. formatPostFields converts them from this zone into relative
        // time text.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Going offline only triggers a warning. Both loads still start and deal with the missing
        // network themselves.
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), Localization.ThemeColors.getLabel("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
        }
        // Any earlier registrant task is cancelled so that only the newest one can call
        // showRegistrantDetails.
        if (this.registrantTask != null) {
            this.registrantTask.cancel(true);
            this.registrantTask = null;
        }
        this.registrantTask = new LoadRegistrantDetailsTask(this);
        this.registrantTask.execute();
        if (this.hashtagMode) {
            loadActivityFeedByTopic(true, pageOffset, sortOrder, hashtagQuery, true);
        } else {
            // The first load replaces the list, shows no progress dialog, is not a load-more
            // request and is not forced.
            loadActivityFeed(true, pageOffset, sortOrder, showOrganizers, showAttendees, showSpeakers, showFacebookPosts, showTwitterPosts, false, false, false);
        }
        // Counts launchers of this event whose moduletypeid is "105", building the condition from
        // the current event id.
        if (DatabaseHelper.countWhere("launchers", "eventid == '" + EventSession.getInstance().getEventId() + "' AND moduletypeid", "105") > 0) {
            this.hasLivePoll = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Records the list screen view each time this method runs, keyed with the same "103" used
        // for the share check.
        Navigator2.trackScreen(this, Navigator2.buildScreenName("103", "list", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds and keeps every header and list view that later methods change. hasLivePoll is
        // already set by this point, so the poll header can be shown immediately.
        View rootView = inflater.inflate(R.layout.layout_activity_feed, container, false);
        this.profileImage = (RoundedImageView) rootView.findViewById(R.id.iv_profile_picture);
        this.initialsView = (TextView) rootView.findViewById(R.id.tv_initial);
        this.postsList = (RecyclerView) rootView.findViewById(R.id.rv_posts);
        this.postPrompt = (TextView) rootView.findViewById(R.id.tv_post);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.view_swipe_refresh);
        this.pollList = (RecyclerView) rootView.findViewById(R.id.recycle_view_poll);
        // The posts list sits inside a NestedScrollView, so its own nested scrolling is turned off
        // and the outer scroller handles movement. ScrollEndListener on that scroller is what
        // triggers paging.
        this.postsList.setNestedScrollingEnabled(false);
        this.postTypeIcon = (ImageView) rootView.findViewById(R.id.iv_post_type);
        this.pollVoteLayout = (RelativeLayout) rootView.findViewById(R.id.rel_poll_vote);
        TextViewHelper.setTextById(rootView, R.id.no_content_text, "activityfeed_label_no_content_yet");
        int actionIconColor = Localization.ThemeColors.getColor("actionImageOverlayColor");
        // Shows the poll row and its tinted live-poll icon only when the event has a poll
        // launcher.
        if (this.hasLivePoll) {
            this.pollVoteLayout.setVisibility(View.VISIBLE);
            this.postTypeIcon.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.poll_icon_live, actionIconColor));
        }
        ViewHelper.applyFonts((ViewGroup) rootView);
        this.textColor = Localization.ThemeColors.getColor("textcolor");
        this.initialsView.setTextColor(this.textColor);
        this.sideLine = rootView.findViewById(R.id.side_line);
        // Read here so it is known before refreshPostList creates the adapter, which copies the
        // value.
        this.shareEnabled = LauncherUtil.hasSocialShare("103", EventSession.getInstance().getEventId());
        NestedScrollView scroller = (NestedScrollView) rootView.findViewById(R.id.scroller);
        // ScrollEndListener receives this fragment.
        scroller.setOnScrollChangeListener(new ScrollEndListener(this));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hashtag mode has no pull-to-refresh and no composer row. Otherwise the add-post view is
        // shown and this fragment handles refresh gestures.
        if (this.hashtagMode) {
            this.swipeRefresh.setEnabled(false);
            this.swipeRefresh.setRefreshing(false);
        } else {
            view.findViewById(R.id.view_add_post).setVisibility(View.VISIBLE);
            this.swipeRefresh.setOnRefreshListener(this);
        }
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        this.postPrompt.setText(Localization.ThemeColors.getLabel("activityfeed_label_on_your_mind"));
        // Tapping the "on your mind" prompt goes to PostButtonClickListener with this fragment.
        this.postPrompt.setOnClickListener(new PostButtonClickListener(this));
        if (this.posts == null) {
            this.pageOffset = 0;
            if (this.hashtagMode) {
                loadActivityFeedByTopic(true, this.pageOffset, this.sortOrder, this.hashtagQuery, true);
            } else {
                loadActivityFeed(true, this.pageOffset, this.sortOrder, this.showOrganizers, this.showAttendees, this.showSpeakers, this.showFacebookPosts, this.showTwitterPosts, false, false, false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hashtag mode adds no sort or filter items. Otherwise item 1 is sort and item 2 is
        // filter, each tinted with the navigation color and shown as an action with the value 2
        // (always).
        if (this.hashtagMode) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            MenuItem sortAction = menu.add(0, 1, 0, Localization.ThemeColors.getLabel("general_action_sort"));
            sortAction.setShowAsAction(2);
            sortAction.setIcon(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.icon_sessionfilter, Localization.ThemeColors.getColor("navigationColor")));
            MenuItem filterAction = menu.add(0, 2, 1, Localization.ThemeColors.getLabel("general_action_filter"));
            filterAction.setShowAsAction(2);
            filterAction.setIcon(ViewHelper.tintDrawableMultiply(getActivity(), R.drawable.ic_filter, Localization.ThemeColors.getColor("navigationColor")));
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 1 and 2 come from onCreateOptionsMenu. Other items go only to the superclass.
        switch (item.getItemId()) {
            case 1:
                onSortClicked();
                break;
            case 2:
                refreshContentFragment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the code used by redirectToLogin. Result code -1 is
        // Activity.RESULT_OK. The type extra chooses one of three updates: bump the pending
        // comment count, add a newly created post, or copy counts back onto the pending detail
        // post.
        if (requestCode == 0) {
            if (-1 == resultCode) {
                if (data == null) {
                    return;
                }
                String type = data.getStringExtra("type");
                if (StringUtils.isBlank(type)) {
                    return;
                }
                if ("KEY_COMMENT_SUCCESS".equals(type)) {
                    incrementReplyCount();
                } else if ("KEY_POST_SUCCESS".equals(type)) {
                    addNewPost(data.getStringExtra("KEY_EXTRA_DATA"));
                } else if ("KEY_UPDATE_POST".equals(type)) {
                    String likeCount = data.getStringExtra("KEY_LIKE_COUNT");
                    String commentCount = data.getStringExtra("KEY_COMMENT_COUNT");
                    String liked = data.getStringExtra("KEY_POST_LIKED_BY_USER");
                    updatePostCounts(likeCount, commentCount, liked);
                }
            }
            // Both pending posts are cleared after any result for request code 0, including
            // cancelled ones, so a later result cannot update a post that is no longer pending.
            this.pendingCommentPost = null;
            this.pendingDetailPost = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 77 is the request code used by handleShareClick. Only the first result is checked, and 0
        // means granted. The pending share is dropped whatever the outcome.
        if (requestCode == 77) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                sharePost(this.pendingSharePost, this.pendingShareView);
            }
            this.pendingSharePost = null;
            this.pendingShareView = null;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always goes back to the first page and refreshes the poll strip before
        // reloading.
        this.pageOffset = 0;
        updatePollVisibility();
        loadActivityFeed(true, this.pageOffset, this.sortOrder, this.showOrganizers, this.showAttendees, this.showSpeakers, this.showFacebookPosts, this.showTwitterPosts, false, false, false);
        // The spinner is stopped at once rather than when the task finishes. The page load itself
        // has no progress dialog here.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the poll strip each time this method runs.
        updatePollVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both background loads so that neither delivers into this fragment afterwards.
        // Their onPostExecute also checks the weak reference.
        if (this.registrantTask != null) {
            this.registrantTask.cancel(true);
            this.registrantTask = null;
        }
        if (this.feedTask != null) {
            this.feedTask.cancel(true);
            this.feedTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view and data references. Later calls must handle posts being null; getItemCount
        // and loadMorePosts already do.
        this.pollAdapter = null;
        this.adapter = null;
        this.loadingDialog = null;
        this.postTypeIcon = null;
        this.pollVoteLayout = null;
        this.sideLine = null;
        this.pollList = null;
        this.posts = null;
        this.polls = null;
    }

    /**
     * Reloads active polls from the database only when the poll adapter already exists. An empty
     * result leaves the polls already shown in place.
     */
    public void refreshPolls() {
        if (this.pollAdapter != null) {
            this.polls = loadActivePolls();
            if (this.polls.size() > 0) {
                this.pollAdapter.setPolls(this.polls);
            }
        }
    }

    /**
     * Stores the new filter flags, goes back to the first page and reloads with a progress dialog.
     * Only the organizer, attendee, speaker, Facebook and Twitter flags reach the request.
     */
    public void setFilters(boolean organizers, boolean attendees, boolean speakers, boolean showTwitter, boolean showFacebook, boolean showInstagram) {
        this.showOrganizers = organizers;
        this.showAttendees = attendees;
        this.showSpeakers = speakers;
        this.showTwitterPosts = showTwitter;
        this.showFacebookPosts = showFacebook;
        this.showInstagramPosts = showInstagram;
        this.pageOffset = 0;
        loadActivityFeed(true, this.pageOffset, this.sortOrder, organizers, attendees, speakers, showFacebook, showTwitter, true, false, false);
    }

    /**
     * Opens the login screen with "homebutton" and "restart" set, using request code 0 from the
     * activity.
     */
    final void redirectToLogin() {
        Intent loginIntent = Login.createLoginIntent(getActivity());
        loginIntent.putExtra("homebutton", true);
        loginIntent.putExtra("restart", true);
        getActivity().startActivityForResult(loginIntent, 0);
    }

    /**
     * Requests the next page. The offset becomes the number of posts received so far, e.g. after
     * pages of 20 and 15 posts the next offset is 35. Outside hashtag mode the request is forced
     * once the latest page reported 25 or more social posts, so it is not skipped even if a task
     * with the same offset is running.
     */
    final void loadMorePosts() {
        if(posts==null) return;
        this.pageOffset = this.totalPostCount;
        if (this.hashtagMode) {
            loadActivityFeedByTopic(false, this.pageOffset, this.sortOrder, this.hashtagQuery, true);
        } else {
            loadActivityFeed(false, this.pageOffset, this.sortOrder, this.showOrganizers, this.showAttendees, this.showSpeakers, this.showFacebookPosts, this.showTwitterPosts, false, true, this.socialPostCount >= 25);
        }
    }

    /**
     * Reads the login state from ModuleFlags.UserSession using this fragment's context.
     */
    final boolean isUserLoggedIn() {
        return ModuleFlags.UserSession.isLoggedIn(getContext());
    }

    /**
     * Returns the polls for the current event that are flagged for the feed and active, keeping
     * only those inside their scheduled window. Filtering loops over a copy so that removing from
     * polls does not upset the iteration. A scheduled poll stays only when start < now < end, e.g.
     * with a window of 10:00 to 11:00 a poll is kept at 10:30 and removed at exactly 11:00.
     */
    private List<PollObject> loadActivePolls() {
        Cursor pollCursor = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM votingpolls WHERE votingpolls.showinactivityfeed==" + 1 + " and votingpolls.isactive==" + 1 + " and votingpolls.eventid == " + EventSession.getInstance().getEventId(), null);
        List<PollObject> polls = new ArrayList();
        polls = new PollObject().fromCursor(pollCursor);
        pollCursor.close();
        ArrayList<PollObject> arrayList = new ArrayList();
        arrayList.addAll(polls);
        for (PollObject poll : arrayList) {
            String pollSchedledFromTimeString = poll.getScheduledFromTimestamp();
            String pollScheledToTimeString = poll.getScheduledToTimestamp();
            // A new parser is built for each poll. It uses the device zone unless the event row
            // has a non-blank timezone, in which case UTC is used.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
            ContentRecord event = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId());
            if (!StringUtils.isBlank(event.getText("timezone"))) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            // Polls without a schedule are always kept
            if (!pollSchedledFromTimeString.equalsIgnoreCase("0000-00-00 00:00:00") && !pollScheledToTimeString.equalsIgnoreCase("0000-00-00 00:00:00")) {
                Date pollStartTime = null;
                Date pollEndTime = null;
                try {
                    pollStartTime = dateFormat.parse(pollSchedledFromTimeString);
                    pollEndTime = dateFormat.parse(pollScheledToTimeString);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                long pollStartTimeLong = pollStartTime.getTime();
                long pollEndTimeLong = pollEndTime.getTime();
                long currentTimeInMillis = System.currentTimeMillis();
                // Both differences must be positive for the poll to stay, so a poll is dropped if
                // the current time equals its start or end.
                if (currentTimeInMillis - pollStartTimeLong <= 0 || pollEndTimeLong - currentTimeInMillis <= 0) {
                    polls.remove(poll);
                }
            }
        }
        return polls;
    }
    /**
     * Builds the horizontal poll strip and fills it with active polls. With at least one poll it
     * also creates a new PollAdapter, attaches the helper, shows the data view, side line and
     * icon, and sets the adapter. With none, the strip is hidden. It runs after every feed load in
     * general-topic mode.
     */
    private void setupPollList() {
        this.polls = new ArrayList();
        this.pollList.setHasFixedSize(true);
        // Orientation 0 is horizontal and the last argument leaves the layout unreversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), 0, false);
        layoutManager.setAutoMeasureEnabled(true);
        this.pollList.setLayoutManager(layoutManager);
        this.pollList.setPadding(0, 0, 0, 5);
        this.polls = loadActivePolls();
        if (this.polls.size() > 0) {
            this.pollAdapter = new PollAdapter(this.polls, getActivity(), getActivity(), "103", false);
            // The strip runs after every load, so the list's fling and scroll listeners are cleared
            // before the helper attaches to it again. ScrollLoadListener receives this fragment.
            androidx.recyclerview.widget.SnapHelper helper = new androidx.recyclerview.widget.PagerSnapHelper();
            this.pollList.setOnFlingListener(null);
            this.pollList.clearOnScrollListeners();
            helper.attachToRecyclerView(this.pollList);
            this.pollList.addOnScrollListener(new ScrollLoadListener(this));
            getView().findViewById(R.id.view_no_content).setVisibility(View.GONE);
            getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);
            this.sideLine.setVisibility(View.VISIBLE);
            this.postTypeIcon.setVisibility(View.VISIBLE);
            this.pollList.setVisibility(View.VISIBLE);
            this.pollList.setAdapter(this.pollAdapter);
            return;
        }
        // Hides the strip when no poll is active. Other views set by earlier loads are left as
        // they are.
        this.pollList.setVisibility(View.GONE);
    }
    /**
     * Applies only when the event has a poll launcher and the device is online; otherwise the
     * strip stays as it was. In the general feed the polls are refreshed through PollRefresher and
     * the vote row is shown, and any other topic hides the row.
     */
    private void updatePollVisibility() {
        if (this.hasLivePoll && NetworkUtils.isConnected(getActivity())) {
            if (StringUtils.isBlank(this.topicId) || "TOPIC_ID_GENERAL_".equals(this.topicId)) {
                new PollRefresher(this).refresh();
                this.pollVoteLayout.setVisibility(View.VISIBLE);
                return;
            }
            this.pollVoteLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The filter action only forwards to ActivityFeedFragment2, and only when that fragment fills
     * contentbox1. Otherwise it does nothing.
     */
    private void refreshContentFragment() {
        Fragment framentToHide = getActivity().getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        if (framentToHide instanceof ActivityFeedFragment2) {
            ((ActivityFeedFragment2) framentToHide).toggleFilters();
        }
    }

    private void onSortClicked() {
        if (getView() == null || getActivity() == null) {
            return;
        }
        showSortDialog();
    }

    /**
     * Offers two choices, ids 3 and 4, and sends the chosen id back through ItemClickForwarder.
     */
    private void showSortDialog() {
        List<ListItem2> items = new ArrayList<ListItem2>(2);
        items.add(new ListItem2(optionThree, Localization.ThemeColors.getLabel("activityfeed_action_most_recent")));
        items.add(new ListItem2(optionFour, Localization.ThemeColors.getLabel("activityfeed_action_most_popular")));
        DialogUtils.showListDialog(getContext(), items, new ItemClickForwarder(this));
    }

    //Sort activity feed connections as "most recent" and "Most Popular"
    void applySortOption(int sortOption) {
        // Both choices reset paging and reload with a progress dialog. Most-popular needs a
        // connection, and when offline it only shows a toast and keeps the current order.
        switch (sortOption) {
            case optionThree:
                this.sortOrder = "mostrecent";
                this.pageOffset = 0;
                loadActivityFeed(true, this.pageOffset, this.sortOrder, this.showOrganizers, this.showAttendees, this.showSpeakers, this.showFacebookPosts, this.showTwitterPosts, true, false, false);
                return;
            case optionFour: // Most Popular
                if (NetworkUtils.isOnline()) {
                    this.sortOrder = "mostpopular";
                    this.pageOffset = 0;
                    loadActivityFeed(true, this.pageOffset, this.sortOrder, this.showOrganizers, this.showAttendees, this.showSpeakers, this.showFacebookPosts, this.showTwitterPosts, true, false, false);
                    return;
                }
                Toast.makeText(getContext(), Localization.ThemeColors.getLabel("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
                return;
            default:
        }
    }

    /**
     * Opens the shared feed action screen with the screen type, the share flag and one data
     * string. openComments passes type 1 and a PostId.
     */
    void openActivityScreen(int screenType, String screenTitle, String dataExtra) {
        Intent intent = new Intent();
        intent.putExtra("KEY_SCREEN_TYPE", screenType);
        intent.putExtra("shareEnabled", this.shareEnabled);
        intent.putExtra("KEY_EXTRA_DATA", dataExtra);
        Navigator.openWithType(getActivity(), intent, Navigator.activityFeedPostFragmentName, screenTitle, Navigator.OpenType.Activity, true);
    }

    /**
     * Builds a public post URL from the current event id and PostId and hands it to a new
     * ShareTask. Only picture posts pass their image URL; other posts pass "". The third format
     * argument is never used by the pattern.
     */
    private void sharePost(ContentRecord post, View postImageView) {
        String postId = post.values.get("PostId");
        AnalyticsTracker.INSTANCE.trackAction("sharepost", "post", postId);
        String postImageUrl = "";
        String postType = post.values.get("Type");
        // A post counts as a picture only when its Type is exactly "picture". The same test
        // appears in openPostImage and the adapter.
        if (!StringUtils.isBlank(postType) && "picture".equals(postType)) {
            postImageUrl = post.values.get("PostImage");
        }
        if (this.shareTask != null) {
            this.shareTask.cancel(true);
            this.shareTask = null;
        }
        String postUrl = String.format(UrlUtil.joinWithAppBaseUrl(getContext(), "activityfeed2/event/%1$s/post/%2$s"), new Object[]{EventSession.getInstance().getEventId(), post.getText("PostId"), ""});
        this.shareTask = new CleanupHelper.ShareTask(this, postUrl, postImageView, post);
        this.shareTask.execute(new String[]{postImageUrl});
    }

    /**
     * Merges a fetched page into posts and sets the no-content and data views. It returns without
     * changes once the view is gone.
     */
    private void onPostsLoaded(List<ContentRecord> postData, boolean replacePosts) {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
        // The empty state applies when the page has no records and either the list is being
        // replaced or nothing is shown yet. An empty load-more page on a non-empty list takes the
        // second branch, so existing posts stay visible.
        if ((replacePosts || this.posts == null || this.posts.isEmpty()) && (postData == null || postData.isEmpty())) {
            // Keeps the list in step even when empty: a null replacement clears it, an empty one
            // becomes the list, and an append adds nothing.
            if (this.posts != null) {
                if (replacePosts) {
                    if (postData == null) {
                        this.posts.clear();
                    } else {
                        this.posts = postData;
                    }
                } else if (postData != null) {
                    this.posts.addAll(postData);
                }
                refreshPostList(replacePosts);
            }
            //No Posts
            getView().findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);
            this.sideLine.setVisibility(View.GONE);
            this.postTypeIcon.setVisibility(View.GONE);
        } else {
            //Posts loaded
            getView().findViewById(R.id.view_no_content).setVisibility(View.GONE);
            getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);
            this.sideLine.setVisibility(View.VISIBLE);
            if (this.posts == null) {
                this.posts = new ArrayList();
            }
            // The first record carries the post counters, not a post
            if (postData != null && !postData.isEmpty() && postData.get(0).hasValue("KEY_POST_COUNT") && postData.get(0).hasValue("KEY_POST_SOCIAL_COUNT")) {
                // Counter values are parsed as decimal integers. On the first page they set the
                // total, and on later pages they add to it, e.g. 20 followed by 15 gives 35. The
                // counter record is then removed so it is never shown as a post.
                int num = Integer.valueOf(postData.get(0).getTextOrDefault("KEY_POST_COUNT", "0"));
                this.socialPostCount = Integer.valueOf(postData.get(0).getTextOrDefault("KEY_POST_SOCIAL_COUNT", "0"));
                if (this.pageOffset == 0) {
                    this.totalPostCount = num;
                } else {
                    this.totalPostCount += num;
                }
                postData.remove(0);
            }
            // A replacing page becomes the list itself, and later appends and the adapter use that
            // same object.
            if (replacePosts) {
                this.posts = postData;
            } else if (postData != null) {
                // A one-record page is appended only if its PostId is not already listed, which
                // guards against a repeated single post. Larger pages are appended without that
                // check.
                if (postData.size() == 1 && !containsPost(this.posts, ((ContentRecord) postData.get(0)).getText("PostId"))) {
                    this.posts.addAll(postData);
                } else if (postData.size() > 1) {
                    this.posts.addAll(postData);
                }
            }
            refreshPostList(replacePosts);
            if (this.hashtagMode) {
                this.postTypeIcon.setVisibility(View.GONE);
            } else {
                //Enabled Poll Icon
                this.postTypeIcon.setVisibility(View.VISIBLE);
            }
        }
        // The poll strip is set up again after every load, but only in the general topic feed and
        // never in hashtag mode.
        if (!this.hashtagMode && this.hasLivePoll) {
            if (StringUtils.isBlank(this.topicId) || "TOPIC_ID_GENERAL_".equals(this.topicId)) {
                setupPollList();
            }
        }
    }

    /**
     * Creates the adapter and layout manager on the first call and only notifies a change after
     * that. The parameter is true when the posts were replaced, and it gates the call on the list
     * below.
     */
    private void refreshPostList(boolean createAdapter) {
        if (this.adapter == null) {
            NonScrollingLayoutManager layoutManager = new NonScrollingLayoutManager(this, getContext());
            this.adapter = new ActivityFeedAdapter(this, this.textColor, this.shareEnabled, this.imageLabel);
            this.postsList.setLayoutManager(layoutManager);
            this.postsList.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
            // Skipped when the adapter has no items.
            if (createAdapter && this.adapter.getItemCount() > 0) {
                this.postsList.scrollToPosition(0);
            }
        }
    }

    //Method to show user connections based on filter preferences
    private void loadActivityFeed(boolean replacePosts, int pageOffset, String sortOrder, boolean showOrganizers, boolean showAttendees, boolean showSpeakers, boolean showFacebook, boolean showTwitter, boolean showProgress, boolean isLoadMore, boolean forceReload) {
        // A running task blocks a new one only when the new request is an unforced append for the
        // same offset, which stops duplicate page requests from repeated scroll events. Any other
        // request cancels the running task and replaces it.
        if (this.feedTask != null) {
            if (!replacePosts && !forceReload && pageOffset == this.feedTask.getPageOffset()) {
                AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "loading post skip : Already loading");
                return;
            }
            this.feedTask.cancel(true);
            this.feedTask = null;
        }
        // The argument order differs from this method's: speakers comes before attendees, and the
        // replace flag comes before showProgress and isLoadMore.
        this.feedTask = new LoadActivityFeedTask(this, pageOffset, sortOrder, showOrganizers, showSpeakers, showAttendees, showFacebook, showTwitter, replacePosts, showProgress, isLoadMore);
        // topicId becomes args[0] in doInBackground.
        this.feedTask.execute(new String[]{this.topicId});
    }

    private void loadActivityFeedByTopic(boolean reloadPosts, int pageOffset, String sortOrder, String hashtag, boolean isLoadMore) {
        if (this.feedTask != null) {
            // Same skip rule as loadActivityFeed, but with no force flag. A replacing request
            // always cancels the running task.
            if (!reloadPosts && pageOffset == this.feedTask.getPageOffset()) {
                AppConfig.Dev.logTagged("TC : ActivityFeedFragment", "loading post skip : Already loading");
                return;
            }
            this.feedTask.cancel(true);
            this.feedTask = null;
        }
        // This constructor leaves showProgress false, so hashtag loads never show a dialog. It
        // runs with no arguments, since the hashtag path does not read args.
        this.feedTask = new LoadActivityFeedTask(this, pageOffset, sortOrder, hashtag, reloadPosts, isLoadMore);
        this.feedTask.execute(new String[0]);
    }

    /**
     * Reads the new post through ActivityFeedManager.getPostFromDb, formats it like a fetched
     * post, then adds it at the top when sorting by most recent and at the end otherwise. The list
     * is updated even with no view; the views and adapter are refreshed only when the view exists.
     */
    private void addNewPost(String json) {
        ActivityFeedManager manager = new ActivityFeedManager();
        ContentRecord post = manager.getPostFromDb(json);
        formatPostFields(post);
        if (this.posts == null) {
            this.posts = new ArrayList();
        }
        if ("mostrecent" == this.sortOrder) {
            this.posts.add(0, post);
        } else {
            this.posts.add(this.posts.size(), post);
        }
        if (getView() == null) {
            return;
        }
        // 8 is GONE and 0 is VISIBLE: the no-content view is hidden and the data, side line and
        // icon are shown.
        getView().findViewById(R.id.view_no_content).setVisibility(8);
        getView().findViewById(R.id.view_data).setVisibility(0);
        this.sideLine.setVisibility(0);
        this.postTypeIcon.setVisibility(0);
        refreshPostList(false);
    }

    //Used to give comment on the post
    private void openComments(ContentRecord post) {
        // Saved first so that a KEY_COMMENT_SUCCESS result can increment this post's reply count.
        this.pendingCommentPost = post;
        openActivityScreen(1, Localization.ThemeColors.getLabel("activityfeed_action_comment"), post.values.get("PostId"));
    }

    /**
     * Returns true when any non-null record has a PostId equal to postId. The list itself must not
     * be null.
     */
    public static boolean containsPost(List<ContentRecord> posts, String postId) {
        for (ContentRecord post : posts) {
            // Records without a PostId never match, so a null postId never matches.
            if (post != null && post.hasValue("PostId") && post.getText("PostId").equals(postId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the record in place before display. It stores FULL_NAME, replaces the raw timestamp
     * with relative time text and URL-decodes the post text. The background feed task calls it for
     * every fetched post, and addNewPost for every new one.
     */
    private void formatPostFields(ContentRecord post) {
        // FirstName and name are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
        String userName = StringUtils.joinWithSeparator(" ", post.values.get("FirstName"), post.values.get("name"));
        post.put("FULL_NAME", userName);
        String postTimeStamp = post.values.get("TimeStampCreated");
        if (!StringUtils.isBlank(postTimeStamp)) {
            try {
                // The UTC timestamp becomes a time-since string. If parsing fails the raw value is
                // kept and the post still shows.
                post.put("TimeStampCreated", DateFormatter.formatTimeSince(getContext(), this.dateFormat.parse(postTimeStamp).getTime()));
            } catch (ParseException e) {
            }
        }
        String postContent = post.values.get("PostText");
        if (!StringUtils.isBlank(postContent)) {
            try {
                // Plus signs and percent escapes are decoded as UTF-8. On failure the raw text is
                // kept.
                post.put("PostText", URLDecoder.decode(postContent, "UTF-8"));
            } catch (UnsupportedEncodingException e2) {
            }
        }
    }

    /**
     * Fills the header with the current user's avatar, or with initials from firstname and name
     * when no imageurl is stored. A null registrant is only logged, and the header stays
     * unchanged.
     */
    private void showRegistrantDetails(ContentRecord registrant) {
        if (registrant == null) {
            AppConfig.Dev.logTagged("ActivityFeedFragment", "Activity Feed UI : Registrant details not found");
        } else {
            String firstName = registrant.getText("firstname");
            String lastName = registrant.getText("name");
            String avatarUrl = registrant.getTextOrDefault("imageurl", "");
            if (StringUtils.isBlank(avatarUrl)) {
                this.profileImage.setVisibility(View.GONE);
                this.initialsView.setVisibility(View.VISIBLE);
                this.initialsView.setText(StringUtils.initials(firstName, lastName));
            } else {
                this.initialsView.setVisibility(View.GONE);
                this.profileImage.setVisibility(View.VISIBLE);
                ImageUtil.showImageWithPlaceholder(this.profileImage, avatarUrl, R.drawable.icon_exhibitors);
                this.profileImage.setContentDescription(this.imageLabel);
            }
        }
    }

    private void openPostImage(ContentRecord post) {
        AnalyticsTracker.INSTANCE.trackAction("showpicture", "post", post.values.get("PostId"));
        String firstName = post.values.get("FirstName");
        String lastName = post.values.get("name");
        // Falls back to UserName as the first name when both name fields are blank, so the viewer
        // always has a label.
        if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName)) {
            firstName = post.getTextOrDefault("UserName", "");
        }
        // The viewer gets KEY_IMAGE_URL only for picture posts with a non-blank image.
        String postImageUrl = "";
        String postType = post.values.get("Type");
        if (!StringUtils.isBlank(postType) && "picture".equals(postType)) {
            postImageUrl = post.values.get("PostImage");
        }
        Intent intent = new Intent();
        intent.putExtra("KEY_FIRST_NAME", firstName);
        intent.putExtra("KEY_LAST_NAME", lastName);
        intent.putExtra("KEY_PROFILE_URL", post.values.get("imageurl"));
        if (!StringUtils.isBlank(postImageUrl)) {
            intent.putExtra("KEY_IMAGE_URL", postImageUrl);
        }
        Navigator.openWithType(getActivity(), intent, Navigator.fullScreenImageFragmentName, " ", Navigator.OpenType.Activity, true);
    }

    /**
     * Each like starts its own thread running LikeRequestRunnable with the application context and
     * the callback. When offline nothing is sent and only a toast is shown.
     */
    private void likePost(Context appContext, ContentRecord post, ActivityFeedManager.IResponseCallBack callBack) {
        if (NetworkUtils.isConnected(getContext())) {
            new Thread(new LikeRequestRunnable(this, appContext, post, callBack)).start();
        } else {
            Toast.makeText(getContext(), Localization.ThemeColors.getLabel("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds one to the pending post's ReplyCount, e.g. "4" becomes "5", and redraws the list. A
     * missing, blank or non-numeric count leaves the post unchanged.
     */
    private void incrementReplyCount() {
        if (this.pendingCommentPost == null) {
            return;
        }
        String oldCount = this.pendingCommentPost.values.get("ReplyCount");
        if (StringUtils.isBlank(oldCount)) {
            return;
        }
        try {
            int newCount = Integer.parseInt(oldCount) + 1;
            this.pendingCommentPost.values.put("ReplyCount", String.valueOf(newCount));
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Saved first so that a KEY_UPDATE_POST result can copy counts back onto this post. The share
     * flag goes with the PostId.
     */
    private void openPostDetail(ContentRecord post, boolean shareEnabled) {
        this.pendingDetailPost = post;
        Intent intent = new Intent();
        intent.putExtra("KEY_EXTRA_DATA", post.values.get("PostId"));
        intent.putExtra("shareEnabled", shareEnabled);
        Navigator.openWithType(getActivity(), intent, Navigator.activityFeedDetailFragmentName, Localization.ThemeColors.getLabel("attendee_title_detail"), Navigator.OpenType.Activity, true);
    }

    /**
     * Overwrites each count that came back non-blank and redraws once. If no post is pending, or
     * all three values are blank, nothing changes.
     */
    private void updatePostCounts(String likeCount, String commentCount, String likedByUser) {
        if (this.pendingDetailPost == null || (StringUtils.isBlank(likeCount) && StringUtils.isBlank(commentCount) && StringUtils.isBlank(likedByUser))) {
            return;
        }
        if (!StringUtils.isBlank(likeCount)) {
            this.pendingDetailPost.values.put("LikeCount", likeCount);
        }
        if (!StringUtils.isBlank(commentCount)) {
            this.pendingDetailPost.values.put("ReplyCount", commentCount);
        }
        if (!StringUtils.isBlank(likedByUser)) {
            this.pendingDetailPost.values.put("Like", likedByUser);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void handleShareClick(ContentRecord post, View shareView) {
        // The share tag must be the post's image and text block; any other view only shows a
        // generic error toast.
        if (R.id.view_post_image_text == shareView.getId()) {
            // From API 23 on, sharing needs both storage permissions. If either is missing the
            // post and view are saved and the request goes out with code 77;
            // onRequestPermissionsResult finishes the share.
            if (23 <= Build.VERSION.SDK_INT) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                    this.pendingSharePost = post;
                    this.pendingShareView = shareView;
                    String[] strArr = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                    ActivityCompat.requestPermissions(getActivity(), strArr, 77);
                    return;
                }
            }
            sharePost(post, shareView);
            return;
        }
        Toast.makeText(getContext(), Localization.ThemeColors.getLabel("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds posts from the fragment's list and sends every tap back to fragment methods, choosing
     * the action by view id. It reads the fragment through a weak reference and returns early once
     * that reference is gone.
     */
    static class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedPostViewHolder> implements View.OnClickListener {
        /**
         * Localized format strings and labels used for accessibility descriptions on the like,
         * reply and share controls.
         */
        private String likedMessage = Localization.ThemeColors.getLabel("activityfeed_message_users_liked");
        private String commentedMessage = Localization.ThemeColors.getLabel("activityfeed_message_users_commented");
        private String shareLabel = Localization.ThemeColors.getLabel("general_action_share");
        private String likeLabel = Localization.ThemeColors.getLabel("general_action_like");
        private String commentLabel = Localization.ThemeColors.getLabel("activityfeed_action_comment");
        private WeakReference<ActivityFeedFragment> fragmentRef;
        private boolean showShare;
        private int textColor;
        private String imageLabel;
        /**
         * Screen width in pixels less 40dp, e.g. a 1080-pixel screen where 40dp is 120 pixels
         * gives 960. Portrait and square images are drawn as a square of this side.
         */
        private int imageWidth;

        private ActivityFeedAdapter(ActivityFeedFragment fragment, int textColor, boolean showShare, String imageLabel) {
            this.fragmentRef = new WeakReference(fragment);
            this.textColor = textColor;
            this.showShare = showShare;
            // Computed once at construction, so it does not follow later width changes.
            this.imageWidth = fragment.getResources().getDisplayMetrics().widthPixels - ViewHelper.dpToPixels(40);
            this.imageLabel = imageLabel;
        }

        @Override
        public ActivityFeedPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_activity_feed_post, parent, false);
            return new ActivityFeedPostViewHolder(rootView, this.textColor, this.imageLabel, this.shareLabel);
        }

        @Override
        public void onBindViewHolder(ActivityFeedPostViewHolder holder, int position) {
            if (this.fragmentRef.get() == null) {
                return;
            }
            // position indexes the fragment's current posts list, which must be the same list
            // whose size getItemCount reported.
            ContentRecord item = (ContentRecord) ((ActivityFeedFragment) this.fragmentRef.get()).posts.get(position);
            // The text view's mode is set three times on every bind. Mode 5 with a custom pattern
            // is added only when the post has at least one mention.
            holder.postText.setModeType(2);
            holder.postText.setModeType(0);
            holder.postText.setModeType(4);
            // Mentions is a JSON array of users. Each entry becomes a handle, and bad JSON is
            // ignored so the post still binds.
            String jsonMentions = item.values.get("Mentions");
            if (!StringUtils.isBlank(jsonMentions)) {
                try {
                    JSONArray mentions = new JSONArray(jsonMentions);
                    int mentionCount = mentions.length();
                    if (mentionCount > 0) {
                        // A handle is "@" plus the first name, plus "_" and the last name, with
                        // spaces turned into "_". For example FirstName "Ann" and name "Lee Ray"
                        // give "@Ann_Lee_Ray", and name "Lee" alone gives "@Lee".
                        ArrayList<String> usernames = new ArrayList(mentionCount);
                        for (int i = 0; i < mentionCount; i++) {
                            JSONObject user = mentions.getJSONObject(i);
                            StringBuilder nameBuilder = new StringBuilder();
                            String firstName = user.optString("FirstName");
                            if (!StringUtils.isBlank(firstName)) {
                                nameBuilder.append("@").append(firstName);
                            }
                            String lastName = user.optString("name");
                            if (!StringUtils.isBlank(lastName)) {
                                if (StringUtils.isBlank(nameBuilder.toString())) {
                                    nameBuilder.append("@");
                                } else {
                                    nameBuilder.append("_");
                                }
                                nameBuilder.append(lastName);
                            }
                            usernames.add(nameBuilder.toString().replaceAll(" ", "_"));
                        }
                        if (!usernames.isEmpty()) {
                            holder.postText.setModeType(5);
                            holder.postText.setCustomPattern(usernames);
                        }
                    }
                } catch (JSONException e) {
                }
            }
            String firstName = item.values.get("FirstName");
            String lastName = item.values.get("name");
            String avatarUrl = item.values.get("imageurl");
            // With no avatar URL the initials are shown instead (8 is GONE, 0 is VISIBLE).
            if (StringUtils.isBlank(avatarUrl)) {
                holder.profileImage.setVisibility(8);
                holder.initialsText.setVisibility(0);
                holder.initialsText.setText(StringUtils.initials(firstName, lastName));
            } else {
                holder.profileImage.setVisibility(0);
                holder.initialsText.setVisibility(8);
                ActivityFeedFragment fragment = (ActivityFeedFragment) this.fragmentRef.get();
                if (fragment != null) {
                    ImageUtil.showImageWithPlaceholder(holder.profileImage, avatarUrl, R.drawable.icon_exhibitors);
                }
            }
            holder.nameText.setText(item.values.get("FULL_NAME"));
            String postText = item.values.get("PostText");
            if (StringUtils.isBlank(postText)) {
                holder.postText.setVisibility(8);
            } else {
                holder.postText.setVisibility(View.VISIBLE);
                // The HTML entity for an apostrophe is turned back into "'".
                if (postText.contains("&#39;")) {
                    postText = postText.replace("&#39;", "'");
                }
                holder.postText.setText(postText);
                // The tag is the record, which lets onClick know which post the tap was on. Image,
                // like, reply, share and the row use the same tagging.
                holder.postText.setTag(item);
                holder.postText.setOnClickListener(this);
            }
            String imageUrl = "";
            String postType = item.values.get("Type");
            if (!StringUtils.isBlank(postType) && "picture".equals(postType)) {
                imageUrl = item.values.get("PostImage");
            }
            // Width and height stay 0 when missing or non-numeric, which sends the image down the
            // plain scaled path.
            int width = 0;
            int height = 0;
            if (StringUtils.isBlank(imageUrl)) {
                holder.postImage.setVisibility(8);
            } else {
                if (this.fragmentRef.get() != null) {
                    String widthString = item.values.get("width");
                    String heightString = item.values.get("height");
                    holder.postImage.setVisibility(View.VISIBLE);
                    if (StringUtils.isBlank(widthString) || StringUtils.isBlank(heightString)) {
                        ImageUtil.showImage(holder.postImage, imageUrl);
                    } else {
                        try {
                            width = Integer.parseInt(widthString);
                            height = Integer.parseInt(heightString);
                        } catch (NumberFormatException e2) {
                        }
                        if (height == 0 && width == 0) {
                            ImageUtil.showImage(holder.postImage, imageUrl);
                        } else if (width > height) {
                            ImageUtil.showImage(holder.postImage, imageUrl);
                        } else {
                            ImageUtil.showImageResized(holder.postImage, imageUrl, this.imageWidth, this.imageWidth);
                        }
                    }
                }
                holder.postImage.setTag(item);
                holder.postImage.setOnClickListener(this);
            }
            // A missing or blank Location hides the line. Otherwise it is URL-decoded, and on any
            // failure the raw text is shown.
            String location = item.getTextOrDefault("Location", "");
            if (StringUtils.isBlank(location)) {
                holder.locationText.setVisibility(8);
            } else {
                try {
                    location = URLDecoder.decode(location, "UTF-8");
                } catch (Exception e3) {
                }
                holder.locationText.setVisibility(View.VISIBLE);
                holder.locationText.setText(location);
            }
            // SourceType decides whether like and reply are enabled and which type icon is used. A
            // null value is handled as "".
            String source = item.values.get("SourceType");
            if (((ActivityFeedFragment) this.fragmentRef.get()).likesDisabled) {
                holder.likeButton.setVisibility(8);
            } else {
                // A blank LikeCount hides the like control. Social-source posts show the count but
                // turn the control off and remove its listener.
                String likeCount = item.values.get("LikeCount");
                if (StringUtils.isBlank(likeCount)) {
                    holder.likeButton.setVisibility(8);
                } else {
                    holder.likeButton.setVisibility(View.VISIBLE);
                    // Social network posts cannot be liked from the app
                    switch (source != null ? source : "") {
                        case "facebook":
                        case "twitter":
                        case "instagram":
                            holder.likeButton.setEnabled(false);
                            holder.likeButton.setOnClickListener(null);
                            break;
                        default:
                            holder.likeButton.setEnabled(true);
                            holder.likeButton.setOnClickListener(this);
                            break;
                    }
                    holder.likeButton.setTag(item);
                    holder.likeCountText.setText(likeCount);
                    holder.likeIcon.setContentDescription(this.likeLabel);
                    holder.likeButton.setContentDescription(String.format(this.likedMessage, new Object[]{likeCount}));
                }
                // The icon is faded to 0.2 for a zero count marker or Like "0", and fully shown
                // for Like "1". Any other value keeps the alpha left from the holder's previous
                // post.
                String like = item.values.get("Like");
                holder.likeButton.setVisibility(StringUtils.isBlank(likeCount) ? View.GONE : View.VISIBLE);
                if (StringUtils.isBlank(likeCount) || "0".equals(like)) {
                    holder.likeIcon.setAlpha(0.2f);
                } else if ("1".equals(like)) {
                    holder.likeIcon.setAlpha(1.0f);
                }
            }
            if (((ActivityFeedFragment) this.fragmentRef.get()).commentsDisabled) {
                holder.replyButton.setVisibility(8);
            } else {
                // The reply control follows the same rule as like: hidden for a blank count, and
                // shown but disabled for social sources. The reply icon is always drawn at 0.2
                // alpha.
                String replyCount = item.values.get("ReplyCount");
                if (StringUtils.isBlank(replyCount)) {
                    holder.replyButton.setVisibility(8);
                } else {
                    holder.replyButton.setVisibility(View.VISIBLE);
                    switch (source != null ? source : "") {
                        case "facebook":
                        case "twitter":
                        case "instagram":
                            holder.replyButton.setEnabled(false);
                            holder.replyButton.setOnClickListener(null);
                            break;
                        default:
                            holder.replyButton.setEnabled(true);
                            holder.replyButton.setOnClickListener(this);
                            break;
                    }
                    holder.replyButton.setTag(item);
                    holder.replyButton.setContentDescription(String.format(this.commentedMessage, new Object[]{replyCount}));
                    holder.replyIcon.setContentDescription(this.commentLabel);
                    holder.replyIcon.setAlpha(0.2f);
                    holder.replyCountText.setText(replyCount);
                }
            }
            // The share view carries the post and, under the id view_post_image_text, the post's
            // image and text view. handleShareClick checks that second tag's id before sharing.
            if (this.showShare) {
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.shareLayout.setTag(item);
                holder.shareLayout.setTag(R.id.view_post_image_text, holder.postImageTarget);
                holder.shareLayout.setOnClickListener(this);
            } else {
                holder.shareLayout.setVisibility(8);
            }
            String timeStamp = item.values.get("TimeStampCreated");
            // TimeStampCreated already holds formatted text from formatPostFields. It is hidden
            // while blank or while the fragment has no date parser.
            if (StringUtils.isBlank(timeStamp) || ((ActivityFeedFragment) this.fragmentRef.get()).dateFormat == null) {
                holder.timeText.setVisibility(8);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeStamp);
            }
            // The detail card's outline is reset to a 2-pixel white stroke on every bind, so a
            // recycled holder does not keep a speaker's colored outline.
            GradientDrawable detailBackground = null;
            Drawable drawable = holder.detailLayout.getBackground();
            if (drawable instanceof GradientDrawable) {
                detailBackground = (GradientDrawable) drawable;
                detailBackground.setStroke(2, -1);
            }
            // The small avatar badge is hidden first and shown again only for speaker posts.
            holder.profilePostTypeIcon.setVisibility(8);
            // A blank or unknown source gets the message icon. Speaker posts also get the badge
            // and an outline in the action overlay color when the background is a
            // GradientDrawable.
            if (StringUtils.isBlank(source)) {
                holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).messageIcon);
            } else {
                switch (source) {
                    case "facebook":
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).facebookIcon);
                        break;
                    case "twitter":
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).twitterIcon);
                        break;
                    case "speaker":
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).speakerIcon);
                        holder.profilePostTypeIcon.setVisibility(0);
                        holder.profilePostTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).speakerIcon);
                        if (detailBackground != null) {
                            detailBackground.setStroke(2, Localization.ThemeColors.getColor("actionImageOverlayColor"));
                            break;
                        }
                        break;
                    case "attendee":
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).attendeeIcon);
                        break;
                    case "organizer":
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).organizerIcon);
                        break;
                    case "instagram":
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).instagramIcon);
                        break;
                    default:
                        holder.postTypeIcon.setImageDrawable(((ActivityFeedFragment) this.fragmentRef.get()).messageIcon);
                        break;
                }
            }
            // A tap anywhere else on the row opens the post detail.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (this.fragmentRef.get() == null) {
                return;
            }
            // Only views tagged with a post are handled. The view id selects the action: image
            // opens the viewer; share, like and reply require login and otherwise send the user to
            // the login screen; text and the rest of the row open the detail screen. Like also
            // needs a connection first.
            if (view.getTag() instanceof ContentRecord) {
                ContentRecord post = (ContentRecord) view.getTag();
                switch (view.getId()) {
                    case R.id.iv_post_image:
                        ((ActivityFeedFragment) this.fragmentRef.get()).openPostImage(post);
                        return;
                    // The share view's second tag, under view_post_image_text, carries the image
                    // and text block passed to handleShareClick.
                    case R.id.ll_share:
                        if (((ActivityFeedFragment) this.fragmentRef.get()).isUserLoggedIn()) {
                            ((ActivityFeedFragment) this.fragmentRef.get()).handleShareClick(post, (View) view.getTag(R.id.view_post_image_text));
                            return;
                        } else {
                            ((ActivityFeedFragment) this.fragmentRef.get()).redirectToLogin();
                            return;
                        }
                    case R.id.tv_post_text:
                        ((ActivityFeedFragment) this.fragmentRef.get()).openPostDetail(post, this.showShare);
                        return;
                    // The connection is checked before login, so an offline tap shows the
                    // no-internet toast even when signed out.
                    case R.id.view_like:
                        if (NetworkUtils.isConnected(((ActivityFeedFragment) this.fragmentRef.get()).getContext())) {
                            if (((ActivityFeedFragment) this.fragmentRef.get()).isUserLoggedIn()) {
                                ((ActivityFeedFragment) this.fragmentRef.get()).likePost(view.getContext().getApplicationContext(), post, new LikeUpdateCallback(this));
                                return;
                            } else {
                                ((ActivityFeedFragment) this.fragmentRef.get()).redirectToLogin();
                                return;
                            }
                        }
                        Toast.makeText(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), Localization.ThemeColors.getLabel("checkin_label_no_internet"), Toast.LENGTH_LONG).show();
                        return;
                    case R.id.view_reply:
                        if (((ActivityFeedFragment) this.fragmentRef.get()).isUserLoggedIn()) {
                            ((ActivityFeedFragment) this.fragmentRef.get()).openComments(post);
                            return;
                        } else {
                            ((ActivityFeedFragment) this.fragmentRef.get()).redirectToLogin();
                            return;
                        }
                    default:
                        ((ActivityFeedFragment) this.fragmentRef.get()).openPostDetail(post, this.showShare);
                        return;
                }
            }
        }

        /**
         * Returns 0 once the fragment is gone or its posts list has been cleared to null.
         */
        @Override
        public int getItemCount() {
            if (this.fragmentRef.get() == null || ((ActivityFeedFragment) this.fragmentRef.get()).posts == null) {
                return 0;
            }
            return ((ActivityFeedFragment) this.fragmentRef.get()).posts.size();
        }
    }

    /**
     * Finds all of a post row's views once and applies the fonts, text color and image content
     * descriptions that stay the same for every post bound to it.
     */
    private static class ActivityFeedPostViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout detailLayout;
        private TextView locationText;
        private TextView nameText;
        private MelvovioTextView postText;
        private TextView timeText;
        private RoundedImageView profileImage;
        private ImageView postImage;
        private View likeButton;
        private ImageView profilePostTypeIcon;
        private ImageView likeIcon;
        private TextView likeCountText;
        private ImageView postTypeIcon;
        private View replyButton;
        private ImageView replyIcon;
        private TextView replyCountText;
        private ImageView shareIcon;
        private View postImageTarget;
        private View shareLayout;
        private TextView initialsText;

        private ActivityFeedPostViewHolder(View view, int textColor, String imageLabel, String shareLabel) {
            super(view);
            this.detailLayout = (LinearLayout) view.findViewById(R.id.view_post_detail);
            this.profileImage = (RoundedImageView) view.findViewById(R.id.iv_profile_picture);
            this.initialsText = (TextView) view.findViewById(R.id.tv_initial);
            this.nameText = (TextView) view.findViewById(R.id.tv_name);
            this.postText = (MelvovioTextView) view.findViewById(R.id.tv_post_text);
            this.postImage = (ImageView) view.findViewById(R.id.iv_post_image);
            this.likeButton = view.findViewById(R.id.view_like);
            this.likeIcon = (ImageView) view.findViewById(R.id.iv_like);
            this.likeCountText = (TextView) view.findViewById(R.id.tv_like);
            this.replyButton = view.findViewById(R.id.view_reply);
            this.replyIcon = (ImageView) view.findViewById(R.id.iv_reply);
            this.replyCountText = (TextView) view.findViewById(R.id.tv_reply);
            this.shareIcon = (ImageView) view.findViewById(R.id.iv_share);
            this.postTypeIcon = (ImageView) view.findViewById(R.id.iv_post_type);
            this.timeText = (TextView) view.findViewById(R.id.tv_post_time);
            this.profilePostTypeIcon = (ImageView) view.findViewById(R.id.iv_profile_post_type);
            this.locationText = (TextView) view.findViewById(R.id.tv_location);
            this.postImageTarget = view.findViewById(R.id.view_post_image_text);
            this.shareLayout = view.findViewById(R.id.ll_share);
            ViewHelper.applyFonts((ViewGroup) view);
            this.initialsText.setTextColor(textColor);
            this.nameText.setTextColor(textColor);
            this.postText.setTextColor(textColor);
            this.likeCountText.setTextColor(textColor);
            this.replyCountText.setTextColor(textColor);
            this.timeText.setTextColor(textColor);
            this.locationText.setTextColor(textColor);
            this.profileImage.setContentDescription(imageLabel);
            this.postImage.setContentDescription(imageLabel);
            this.postTypeIcon.setContentDescription(imageLabel);
            this.shareIcon.setContentDescription(shareLabel);
        }
    }

    /**
     * Loads one page of posts off the main thread and hands it to onPostsLoaded. It is created in
     * one of two modes: filtered topic feed or hashtag search. The mode is chosen by whether
     * hashtagQuery is blank.
     */
    private static class LoadActivityFeedTask extends AsyncTask<String, Void, List<ContentRecord>> {
        /**
         * Created and shown only when showProgress is true. It is dismissed on cancel or
         * completion.
         */
        private ProgressDialog progressDialog;
        /**
         * Read by the fragment through getPageOffset to skip a request for the same page.
         */
        private int pageOffset = 0;
        private WeakReference<ActivityFeedFragment> fragmentRef;
        private String sortOrder;
        private boolean replaceExisting;
        private boolean showProgress;
        private boolean showOrganizers;
        private boolean showSpeakers;
        private boolean showAttendees;
        private boolean showFacebookPosts;
        private boolean showTwitterPosts;
        private boolean isLoadMore;
        private String hashtagQuery;

        /**
         * Filter order here is organizers, speakers, attendees, Facebook, Twitter, and then
         * reload, showProgress and isLoadMore; callers must match it.
         */
        private LoadActivityFeedTask(ActivityFeedFragment fragment, int page, String sort, boolean showOrganizers, boolean showSpeakers, boolean showAttendees, boolean showFacebook, boolean showTwitter, boolean reload, boolean showProgress, boolean isLoadMore) {
            this.fragmentRef = new WeakReference(fragment);
            this.pageOffset = page;
            this.sortOrder = sort;
            this.showOrganizers = showOrganizers;
            this.showSpeakers = showSpeakers;
            this.showAttendees = showAttendees;
            this.showFacebookPosts = showFacebook;
            this.showTwitterPosts = showTwitter;
            this.replaceExisting = reload;
            this.showProgress = showProgress;
            this.isLoadMore = isLoadMore;
        }

        /**
         * Hashtag constructor. The filter flags and showProgress stay false.
         */
        public LoadActivityFeedTask(ActivityFeedFragment fragment, int pageOffset, String sortOrder, String hashtagquery, boolean reload, boolean isLoadMore) {
            this.fragmentRef = new WeakReference(fragment);
            this.pageOffset = pageOffset;
            this.sortOrder = sortOrder;
            this.replaceExisting = reload;
            this.hashtagQuery = hashtagquery;
            this.isLoadMore = isLoadMore;
        }

        /**
         * A cancelled task still removes its dialog, so it is not left on screen after a newer
         * request replaces it.
         */
        @Override
        protected void onCancelled(List<ContentRecord> contentRecords) {
            super.onCancelled(contentRecords);
            if (this.showProgress && this.progressDialog != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                this.progressDialog = null;
            }
        }

        public int getPageOffset() {
            return this.pageOffset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the dialog if one already exists and shows it only if it is not already
            // visible. This uses the fragment's context.
            if (this.showProgress) {
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(((ActivityFeedFragment) this.fragmentRef.get()).getContext());
                    this.progressDialog.setMessage(Localization.ThemeColors.getLabel("general_alert_message_loading"));
                }
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog.show();
                }
            }
        }

        /**
         * Before fetching, it reads the like and comment settings from the event's
         * activityfeedsettings row and builds the tinted type icons, writing both into the
         * fragment. Then it fetches the page and formats every record in place.
         */
        @Override
        protected List<ContentRecord> doInBackground(String... args) {
            if (this.fragmentRef.get() == null) {
                return null;
            }
            // Missing settings values default to "0", so likes and comments stay enabled unless
            // the row says "1".
            ContentRecord settingData = DatabaseHelper.queryFirstWhere("activityfeedsettings", "eventid", EventSession.getInstance().getEventId());
            String likesDisabled = settingData.getTextOrDefault("disable_likes", "0");
            ((ActivityFeedFragment) this.fragmentRef.get()).likesDisabled = "1".equals(likesDisabled);
            String commentsDisabled = settingData.getTextOrDefault("disable_comments", "0");
            ((ActivityFeedFragment) this.fragmentRef.get()).commentsDisabled = "1".equals(commentsDisabled);
            int iconColor = Localization.ThemeColors.getColor("actionImageOverlayColor");
            ((ActivityFeedFragment) this.fragmentRef.get()).messageIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.icon_activity_message, iconColor);
            ((ActivityFeedFragment) this.fragmentRef.get()).twitterIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.icon_activity_twitter, iconColor);
            ((ActivityFeedFragment) this.fragmentRef.get()).facebookIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.icon_activity_facebook, iconColor);
            ((ActivityFeedFragment) this.fragmentRef.get()).instagramIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.icon_activity_instagram, iconColor);
            ((ActivityFeedFragment) this.fragmentRef.get()).speakerIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.ic_post_speaker, iconColor);
            ((ActivityFeedFragment) this.fragmentRef.get()).attendeeIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.ic_post_attendee, iconColor);
            ((ActivityFeedFragment) this.fragmentRef.get()).organizerIcon = ViewHelper.tintDrawableMultiply(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), R.drawable.icon_activity_news, iconColor);
            List<ContentRecord> posts;
            // A blank hashtag means the topic path, which reads args[0]. The Twitter and Facebook
            // flags are passed to fetchPostsPage in the order Twitter then Facebook.
            if (StringUtils.isBlank(this.hashtagQuery)) {
                posts = new ActivityFeedManager().fetchPostsPage(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), args[0], this.sortOrder, String.valueOf(this.pageOffset), this.showOrganizers, this.showSpeakers, this.showAttendees, this.showTwitterPosts, this.showFacebookPosts, this.isLoadMore);
            } else {
                posts = new ActivityFeedManager().fetchPostsByHashtag(((ActivityFeedFragment) this.fragmentRef.get()).getContext(), this.sortOrder, String.valueOf(this.pageOffset), this.hashtagQuery, this.isLoadMore);
            }
            // A null or empty page is passed on unchanged so onPostsLoaded can show the empty
            // state.
            if (posts == null || posts.isEmpty()) {
                return posts;
            }
            // The counter record at the head of the page goes through formatPostFields as well.
            // Formatting leaves its counter fields alone.
            for (ContentRecord post : posts) {
                ((ActivityFeedFragment) this.fragmentRef.get()).formatPostFields(post);
            }
            return posts;
        }

        @Override
        protected void onPostExecute(List<ContentRecord> posts) {
            super.onPostExecute(posts);
            // If the fragment is gone the result is dropped and the dialog is left as it is.
            if (this.fragmentRef.get() == null) {
                return;
            }
            if (this.showProgress && this.progressDialog != null) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                this.progressDialog = null;
            }
            ((ActivityFeedFragment) this.fragmentRef.get()).onPostsLoaded(posts, this.replaceExisting);
        }
    }

    /**
     * Loads the current user's record for the header. It holds the fragment weakly and uses the
     * application context.
     */
    private class LoadRegistrantDetailsTask extends AsyncTask<Void, Void, ContentRecord> {
        private WeakReference<ActivityFeedFragment> fragmentRef;

        public LoadRegistrantDetailsTask(ActivityFeedFragment fragment) {
            this.fragmentRef = new WeakReference(fragment);
        }

        /**
         * Cancellation does nothing beyond the superclass.
         */
        @Override
        protected void onCancelled(ContentRecord record) {
            super.onCancelled(record);
        }

        @Override
        protected void onPostExecute(ContentRecord registrant) {
            super.onPostExecute(registrant);
            // The registrant, which may be null, is delivered only while the fragment still
            // exists.
            if (this.fragmentRef.get() != null) {
                ((ActivityFeedFragment) this.fragmentRef.get()).showRegistrantDetails(registrant);
            }
        }

        @Override
        protected ContentRecord doInBackground(Void... params) {
            // Returns null when the fragment or its context is gone. showRegistrantDetails treats
            // null as "not found".
            if (this.fragmentRef.get() == null) {
                return null;
            }
            if (((ActivityFeedFragment) this.fragmentRef.get()).getContext() == null) {
                return null;
            }
            // The application context is used for the lookup instead of the fragment's context.
            Context context = ((ActivityFeedFragment) this.fragmentRef.get()).getContext().getApplicationContext();
            return new ActivityFeedManager().getCurrentUser(context);
        }
    }

}
