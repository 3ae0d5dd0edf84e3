package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.deutschepostag36783.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Host of the activity feed (the launcher's entry for the module). It first sends a user who has
 * not yet been through the speaker or topic choice there (see ActivityFeedManager
 * .getFollowingStatus). Otherwise it shows a strip of topics (general, the followed ones and a
 * "subscribe" entry) above R.id.fl_view, which holds the ActivityFeedFragment of the selected
 * topic, or the topic choice when "subscribe" is picked. The feed's filter action opens the source
 * filter panel here; the panel's toggles (FilterToggleListener) push the six flags to the feed.
 */
public class ActivityFeedFragment2 extends BaseFragment {

    /**
     * Source filters handed to the feed. The three people sources start on and the three social
     * sources start off, as the feed's own defaults.
     */
    boolean organizerFilter = true;
    boolean attendeeFilter = true;
    boolean speakerFilter = true;
    boolean twitterFilter = false;
    boolean facebookFilter = false;
    boolean instagramFilter = false;

    View organizerToggle;
    View attendeeToggle;
    View speakerToggle;
    View twitterToggle;
    View facebookToggle;
    View instagramToggle;

    private View filterPanel;
    private View progressView;
    private LinearLayout topicStrip;
    private List<ContentRecord> topics;
    private String selectedTopicId = "TOPIC_ID_GENERAL_";
    private LoadTopicsTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_activity_feed_host, container, false);
        this.topicStrip = (LinearLayout) view.findViewById(R.id.ll_topics);
        this.filterPanel = view.findViewById(R.id.view_filter);
        this.progressView = view.findViewById(R.id.pb_loading);
        this.filterPanel.setOnClickListener(new ParentClickListener(this));

        int iconColor = Localization.ThemeColors.getColor("navigationColor");
        this.organizerToggle = setupToggle(view, R.id.toggle_news, R.drawable.icon_activity_news, iconColor, this.organizerFilter, "activityfeed_label_organizer");
        this.attendeeToggle = setupToggle(view, R.id.iv_attendee, R.drawable.ic_post_attendee, iconColor, this.attendeeFilter, "activityfeed_label_attendee");
        this.speakerToggle = setupToggle(view, R.id.iv_speaker, R.drawable.ic_post_speaker, iconColor, this.speakerFilter, "activityfeed_label_speaker");
        this.twitterToggle = setupToggle(view, R.id.toggle_twitter, R.drawable.icon_activity_twitter, iconColor, this.twitterFilter, "news_label_twitter");
        this.facebookToggle = setupToggle(view, R.id.toggle_facebook, R.drawable.icon_activity_facebook, iconColor, this.facebookFilter, "news_label_facebook");
        this.instagramToggle = setupToggle(view, R.id.toggle_instagram, R.drawable.icon_activity_instagram, iconColor, this.instagramFilter, "news_label_instagram");
        return view;
    }

    private View setupToggle(View root, int id, int icon, int color, boolean on, String labelKey) {
        ImageView toggle = (ImageView) root.findViewById(id);
        toggle.setImageDrawable(ViewHelper.tintDrawableMultiply(getActivity(), icon, color));
        toggle.setContentDescription(Localization.ThemeColors.getString(labelKey));
        // Full opacity marks an active filter; 0.2 alpha an inactive one, as FilterToggleListener.
        toggle.setAlpha(on ? 1 : 0.2f);
        toggle.setOnClickListener(new FilterToggleListener(this));
        return toggle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On re-creation the fragment manager restores the page in fl_view itself.
        if (savedInstanceState != null && getPage() != null) {
            this.selectedTopicId = savedInstanceState.getString("selectedTopicId", this.selectedTopicId);
            loadTopics();
            return;
        }
        String status = new ActivityFeedManager().getFollowingStatus(getActivity());
        if (Navigator.STATUS_SPEAKER_TAKEN.equals(status)) {
            openFollowPage(Navigator.selectSpeakerFragmentName, "activityfeed_title_selectspeakers");
            return;
        }
        if (Navigator.STATUS_TOPIC_EXISTS.equals(status)) {
            openFollowPage(Navigator.selectTopicFragmentName, "activityfeed_title_selecttopics");
            return;
        }
        showFeed(this.selectedTopicId);
        loadTopics();
    }

    /**
     * Replaces this host by the speaker or topic choice; their "next" action opens the feed again.
     */
    private void openFollowPage(String page, String titleKey) {
        Intent intent = new Intent();
        if (getArguments() != null) {
            intent.putExtra("launcherid", getArguments().getString("launcherid"));
        }
        Navigator.openPage(getActivity(), intent, page, Localization.ThemeColors.getString(titleKey), Navigator.OpenType.ActivityChild, true, true);
    }

    /**
     * getTopicList may ask the server, so it runs in the background.
     */
    private void loadTopics() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        showProgress();
        this.loadTask = new LoadTopicsTask(this);
        this.loadTask.execute();
    }

    final void onTopicsLoaded(List<ContentRecord> list) {
        hideProgress();
        if (list == null || getView() == null) {
            return;
        }
        this.topics = list;
        showTopics();
    }

    /**
     * Draws one label per topic; the selected one is shown in the navigation colour.
     */
    private void showTopics() {
        if (this.topicStrip == null || this.topics == null) {
            return;
        }
        this.topicStrip.removeAllViews();
        int textColor = Localization.ThemeColors.getColor("textcolor");
        int selectedColor = Localization.ThemeColors.getColor("navigationColor");
        for (final ContentRecord topic : this.topics) {
            TextView label = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_activity_feed_topic, this.topicStrip, false);
            label.setText(topic.getText("name"));
            final String id = topic.getText("id");
            label.setTextColor(id.equals(this.selectedTopicId) ? selectedColor : textColor);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTopic(id);
                }
            });
            this.topicStrip.addView(label);
        }
    }

    /**
     * The "subscribe" entry opens the topic choice in place of the feed, with its results pushed
     * back through updateTopic; any other entry shows that topic's feed.
     */
    final void selectTopic(String topicId) {
        this.selectedTopicId = topicId;
        if ("TOPIC_ID_SUBSCRIBE".equals(topicId)) {
            Fragment choice = new SelectTopicFragment();
            Bundle args = new Bundle();
            args.putBoolean("KEY_NOTIFY_RESULT", true);
            if (getArguments() != null) {
                args.putString("launcherid", getArguments().getString("launcherid"));
            }
            choice.setArguments(args);
            showPage(choice);
        } else {
            showFeed(topicId);
        }
        showTopics();
    }

    private void showFeed(String topicId) {
        ActivityFeedFragment feed = new ActivityFeedFragment();
        Bundle args = new Bundle();
        args.putString("id", topicId);
        args.putBoolean("organizer", this.organizerFilter);
        args.putBoolean("attendee", this.attendeeFilter);
        args.putBoolean("speaker", this.speakerFilter);
        args.putBoolean("twitter", this.twitterFilter);
        args.putBoolean("facebook", this.facebookFilter);
        args.putBoolean("instagram", this.instagramFilter);
        if (getArguments() != null) {
            args.putString("launcherid", getArguments().getString("launcherid"));
        }
        feed.setArguments(args);
        showPage(feed);
    }

    /**
     * The page goes into fl_view through the activity's fragment manager, where
     * FilterToggleListener looks for the feed.
     */
    private void showPage(Fragment page) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fl_view, page).commit();
    }

    private Fragment getPage() {
        if (getActivity() == null) return null;
        return getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_view);
    }

    /**
     * Opens or closes the source filter panel.
     */
    public void toggleFilters() {
        if (this.filterPanel == null) return;
        this.filterPanel.setVisibility(this.filterPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void showProgress() {
        if (this.progressView != null) this.progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (this.progressView != null) this.progressView.setVisibility(View.GONE);
    }

    /**
     * A topic followed in the topic choice joins the strip before the "subscribe" entry; an
     * unfollowed one leaves it.
     */
    public void updateTopic(ContentRecord topic) {
        if (this.topics == null || topic == null) {
            return;
        }
        String id = topic.getText("id");
        int index = -1;
        for (int i = 0; i < this.topics.size(); i++) {
            if (id.equals(this.topics.get(i).getText("id"))) {
                index = i;
                break;
            }
        }
        if ("1".equals(topic.getText("Subscribed"))) {
            if (index < 0) {
                ContentRecord entry = new ContentRecord();
                entry.values.put("name", topic.getText("name"));
                entry.values.put("id", id);
                entry.values.put("KEY_TOPIC_SELECTED", "0");
                this.topics.add(Math.max(0, this.topics.size() - 1), entry);
            }
        } else if (index >= 0) {
            this.topics.remove(index);
        }
        showTopics();
    }

    /**
     * Results for the page in fl_view (the composer, the post detail) reach this host from the
     * activity and are passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getPage();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getPage();
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedTopicId", this.selectedTopicId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.topicStrip = null;
        this.filterPanel = null;
        this.progressView = null;
    }

    private static class LoadTopicsTask extends AsyncTask<Void, Void, List<ContentRecord>> {
        private final WeakReference<ActivityFeedFragment2> host;
        private final Context context;

        LoadTopicsTask(ActivityFeedFragment2 host) {
            this.host = new WeakReference<>(host);
            this.context = host.getActivity().getApplicationContext();
        }

        @Override
        protected List<ContentRecord> doInBackground(Void... voids) {
            return new ActivityFeedManager().getTopicList(this.context);
        }

        @Override
        protected void onPostExecute(List<ContentRecord> list) {
            ActivityFeedFragment2 fragment = this.host.get();
            if (fragment != null) {
                fragment.onTopicsLoaded(list != null ? new ArrayList<>(list) : null);
            }
        }
    }
}
