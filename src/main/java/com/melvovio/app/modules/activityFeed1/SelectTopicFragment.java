/*
 * Shows the event's activity-feed topics as a tappable list and lets a logged-in user subscribe to
 * or unsubscribe from each one. A LoadTopicsTask fetches the topics and a tinted check drawable
 * off the main thread, then hands the list to onTopicsLoaded, which switches between the empty and
 * data views and builds or refreshes a TopicAdapter. A tap on a row runs SharePostRunnable on a
 * new thread with the adapter as callback. The adapter's onResult then flips the record's
 * "Subscribed" flag and can forward the record to an ActivityFeedFragment2 in R.id.contentbox1,
 * which also shows the progress indicator. When the KEY_NOTIFY_RESULT argument is absent, a Next
 * menu item opens the activity feed instead.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.deutschepostag36783.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectTopicFragment extends BaseFragment {

    TopicAdapter adapter;
    private RecyclerView topicList;
    /**
     * Set from the KEY_NOTIFY_RESULT argument. When true, the Next menu item is hidden and each
     * successful toggle is pushed to ActivityFeedFragment2.updateTopic.
     */
    private boolean notifyResult;
    /**
     * Written by LoadTopicsTask on its background thread and read when rows are bound; rows tint a
     * fresh check drawable while this is still null.
     */
    private Drawable checkOverlay;
    /**
     * Menu item id shared by onCreateOptionsMenu and onOptionsItemSelected.
     */
    private final int actionId = 1;
    private View searchSeparator;
    EditText searchField;
    //----------------------------------- Override Methods ------------------------------------------------------
    private String launcherId;
    /**
     * Cancelling here means AsyncTask calls onCancelled rather than onPostExecute. The task holds
     * the fragment only weakly, so a late result after destruction is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != loadTask){
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    private int textColor;
    /**
     * View-bound references are released because the retained fragment instance outlives its view.
     * setTopics and onViewCreated rebuild them for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        topicList = null;
        adapter = null;
        checkOverlay = null;
        searchSeparator = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps notifyResult, launcherId and the running loadTask across
        // configuration changes, while the view is recreated.
        setRetainInstance(true);
        //---
        if(getArguments() != null){
            notifyResult = getArguments().getBoolean("KEY_NOTIFY_RESULT", false);
        }
        // Any earlier task is cancelled before a new one starts, so only one load delivers
        // results.
        if (null != loadTask){
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTopicsTask(this);
        loadTask.execute();
        // The page view is tracked only when arguments exist, with the launcher id or null and the
        // "followtopic" tag.
        if(getArguments() != null){
            launcherId = getArguments().getString("launcherid", null);
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher", launcherId, "followtopic");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Navigator2.trackScreen(this, Navigator2.buildScreen("103", "list", null));
    }

    /**
     * Runs after onCreateView has set searchField, so styling it here relies on that order.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof TCActivity)
            ((TCActivity) getActivity()).getSupportActionBar().setTitle(Localization.ThemeColors.getLabel("activityfeed_title_selecttopics"));
        TextView messageView = (TextView) view.findViewById(R.id.tv_message);
        messageView.setText(Localization.ThemeColors.getLabel("activityfeed_label_topics_instruction_text"));
        searchField.setHint(Localization.ThemeColors.getLabel("general_label_search"));
        searchField.setCompoundDrawablePadding(0);
        ViewStyler.applyFonts((ViewGroup) view);
        // textColor must be set before the first setTopics, because the adapter and its view
        // holders copy it when they are created.
        textColor = Localization.ThemeColors.getColor("textcolor");
        messageView.setTextColor(textColor);
        TextViewHelper.setTextById(view, R.id.no_content_text, "ask_a_question_label_content_unavailable");
        // A fresh load starts only when no task is pending or the previous one has finished, for
        // example when a retained fragment gets a new view. A task still running from onCreate is
        // left to deliver its result.
        if (null == loadTask || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadTopicsTask(this);
            loadTask.execute();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumed items still fall through to the superclass, whose return value is returned
        // unchanged.
        if (item.getItemId() == actionId) {
            submitSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_select_topic, container, false);
        topicList = (RecyclerView) root.findViewById(R.id.rv_topics);
        searchField = (EditText) root.findViewById(R.id.et_search);
        searchSeparator = root.findViewById(R.id.view_search_separator);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In notify-result mode the screen is used to edit topics in place, so no Next action is
        // offered.
        if(!notifyResult)
            menu.add(0, actionId, 0, Localization.ThemeColors.getLabel("form_action_next")).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //----------------------------------- UI Methods ------------------------------------------------------

    private LoadTopicsTask loadTask;
    /**
     * Receives the task's result on the main thread. If there is no view, the result is dropped. A
     * null or empty list shows the no-content view.
     */
    private void onTopicsLoaded(List<ContentRecord> items) {
        if (null == getView())
            return;
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
        if (null == items || items.isEmpty()) {
            getView().findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_data).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.view_no_content).setVisibility(View.GONE);
            getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);
            // the search field is only offered for longer topic lists
            if(10 < items.size()) {
                searchField.setVisibility(View.VISIBLE);
                searchSeparator.setVisibility(View.VISIBLE);
                searchField.addTextChangedListener(new TopicSearchWatcher(this));
            }else{
                searchField.setVisibility(View.GONE);
                searchSeparator.setVisibility(View.GONE);
            }
            setTopics(items);
        }
    }
    /**
     * The first call sets up the layout manager, the divider and the adapter. Later calls only
     * swap the adapter's visible list and redraw, leaving its allItems copy as it was.
     */
    private void setTopics(List<ContentRecord> items){
        if (null == adapter) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            topicList.setLayoutManager(layoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                    layoutManager.getOrientation());
            topicList.addItemDecoration(dividerItemDecoration);
            adapter = new TopicAdapter(items, SelectTopicFragment.this, textColor);
            topicList.setAdapter(adapter);
        } else {
            adapter.updateItems(items);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Holds the fragment through a WeakReference so the background work does not keep a destroyed
     * fragment alive.
     */
    private static class LoadTopicsTask extends AsyncTask<Void, Void, List<ContentRecord>> {

        private WeakReference<SelectTopicFragment> host;

        public LoadTopicsTask(SelectTopicFragment host) {
            this.host = new WeakReference<>(host);
        }

        @Override
        protected List<ContentRecord> doInBackground(Void... voids) {
            // A missing fragment or context gives a null result, which onTopicsLoaded shows as the
            // no-content view.
            if (null == host.get() || null == host.get().getContext())
                return null;
            // The check drawable is tinted here, off the main thread, so rows bound later can
            // reuse it instead of tinting it again.
            host.get().checkOverlay = ViewStyler.tintDrawableMultiply(host.get().getContext(), R.drawable.ic_check, Localization.ThemeColors.getColor("actionImageOverlayColor"));

            ActivityFeedManager manager = new ActivityFeedManager();
            // The application context is passed so the fetch does not depend on the fragment's
            // activity.
            return manager.fetchTopics(host.get().getContext().getApplicationContext(), false);
        }

        /**
         * A cancelled task still hands its result, possibly null, to the fragment if the fragment
         * is reachable.
         */
        @Override
        protected void onCancelled(List<ContentRecord> contentRecords) {
            super.onCancelled(contentRecords);
            if (null == host.get())
                return;
            host.get().onTopicsLoaded(contentRecords);
        }

        @Override
        protected void onPostExecute(List<ContentRecord> list) {
            super.onPostExecute(list);
            if (null == host.get())
                return;
            host.get().onTopicsLoaded(list);
        }
    }

    /**
     * Serves as row binder, click handler and toggle callback at once. The same adapter instance
     * is passed to the background toggle, so its onResult updates these very records.
     */
    static class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> implements View.OnClickListener, ActivityFeedManager.IResponseCallBack {

        /**
         * items is the list currently shown and is changed in place by filter, while allItems is
         * the unfiltered copy that filter starts from.
         */
        private List<ContentRecord> items;
        private List<ContentRecord> allItems;
        private int textColor;
        private WeakReference<SelectTopicFragment> host;

        public TopicAdapter(List<ContentRecord> items, SelectTopicFragment host, int textColor) {
            this.items = items;
            // Example: constructed with 15 topics, both lists hold 15. Typing narrows items, and
            // allItems keeps all 15 for later restores.
            allItems = new ArrayList<>(items);
            this.host = new WeakReference<>(host);
            this.textColor = textColor;
        }

        /**
         * Each toggle gets its own thread; the outcome comes back through callBack.onResult.
         */
        private void toggleInBackground(Context context, ContentRecord record, ActivityFeedManager.IResponseCallBack callBack) {
            Thread thread = new Thread(new SharePostRunnable(this, context, record, callBack));
            thread.start();
        }

        @Override
        public int getItemCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(TopicViewHolder topicViewHolder, int position) {
            ContentRecord temp = items.get(position);
            topicViewHolder.title.setText(temp.values.get("name"));
            topicViewHolder.checkBox.setContentDescription(temp.values.get("name"));
            String subscribed = temp.values.get("Subscribed");
            // Only the exact value "1" counts as subscribed; blank, null or any other value binds
            // the unchecked icon.
            if (!StringUtils.isBlank(subscribed) && "1".equals(subscribed)) {
                if ("1".equals(subscribed) && null != host.get()) {
                    // Covers rows bound before the task has produced the shared tinted drawable.
                    if (null == host.get().checkOverlay)
                        topicViewHolder.checkBox.setImageDrawable(ViewStyler.tintDrawableMultiply(host.get().getContext(), R.drawable.ic_check, Localization.ThemeColors.getColor("actionImageOverlayColor")));
                    else
                        topicViewHolder.checkBox.setImageDrawable(host.get().checkOverlay);
                }
            } else {
                topicViewHolder.checkBox.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(host.get().getContext(), R.drawable.ic_uncheck));
            }
            // The record is stored on the row view so onClick can find which topic was tapped
            // without tracking positions.
            topicViewHolder.itemView.setTag(temp);
            topicViewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignores taps after the fragment is gone or on views that carry no record tag.
            if (null == host.get() || !(view.getTag() instanceof ContentRecord))
                return;
            // Logged-out users are sent to login instead of toggling. Progress is shown before the
            // thread starts and is hidden in onResult.
            if (host.get().isLoggedIn()) {
                updateProgress(true);
                toggleInBackground(host.get().getContext().getApplicationContext(), (ContentRecord) view.getTag(), this);
            } else {
                host.get().openLogin();
            }
        }

        public void updateItems(List<ContentRecord> items) {
            this.items = items;
        }

        private void updateProgress(boolean forShow) {
            if (null == host.get())
                return;

            if (null == host.get().getActivity())
                return;
            // Progress lives on the fragment in R.id.contentbox1. If that fragment is not an
            // ActivityFeedFragment2, no indicator is shown.
            Fragment fragment = host.get().getActivity().getSupportFragmentManager().findFragmentById(R.id.contentbox1);
            if (fragment instanceof ActivityFeedFragment2) {
                ActivityFeedFragment2 activityFeedFragment = (ActivityFeedFragment2) fragment;
                if (forShow)
                    activityFeedFragment.showProgress();
                else
                    activityFeedFragment.hideProgress();
            }
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_topic_list_item, viewGroup, false);
            return new TopicViewHolder(root, textColor);
        }

        /**
         * Filters in place: blank text restores every topic. Otherwise the match is a
         * case-insensitive substring on "name" in the default locale; for example "des" keeps
         * "Design" and "Index". The list is then fully redrawn.
         */
        public void filter(String text) {

            if (StringUtils.isBlank(text)){
                items.clear();
                items.addAll(allItems);
            }else {
                text = text.toLowerCase(Locale.getDefault());
                if (text.length() == 0) {
                    items.clear();
                    items.addAll(allItems);
                } else {
                    items.clear();
                    for (ContentRecord wp : allItems) {
                        if (wp.values.get("name").toLowerCase(Locale.getDefault())
                                .contains(text)) {
                            items.add(wp);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onResult(Object param1, Object param2) {
            // A missing record or status means the toggle did not complete, so only the progress
            // is cleared.
            if (null == param1 || null == param2) {
                updateProgress(false);
                return;
            }

            ContentRecord post = null;
            if (param1 instanceof ContentRecord)
                post = (ContentRecord) param1;

            boolean result = false;
            // A non-Boolean status counts as failure, which leaves the record unchanged.
            if (param2 instanceof Boolean)
                result = (Boolean) param2;
            if (result) {
                String subscribed = post.values.get("Subscribed");
                // flip the stored subscription state
                boolean val = StringUtils.isBlank(subscribed) || !"1".equals(subscribed) ? ("1".equals(subscribed) ? false : true) : false;
                if (val)
                    post.values.put("Subscribed", "1");
                else
                    post.values.put("Subscribed", "0");
                notifyDataSetChanged();
                // Only in notify-result mode is the changed record passed on, so the feed screen
                // can update that topic.
                if (null != host.get() && host.get().notifyResult && null != host.get().getActivity()) {
                    Fragment fragment = host.get().getActivity().getSupportFragmentManager().findFragmentById(R.id.contentbox1);
                    if (fragment instanceof ActivityFeedFragment2) {
                        ((ActivityFeedFragment2) fragment).updateTopic(post);
                    }
                }
            }
            // Reached after both success and failure, so the progress shown by onClick is always
            // cleared once a result arrives.
            updateProgress(false);
        }
    }

    /**
     * Looks up the title and check image once per row view and applies the shared fonts and text
     * color.
     */
    private static class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView checkBox;


        public TopicViewHolder(View root, int textColor) {
            super(root);
            title = (TextView) root.findViewById(R.id.tv_topic);
            checkBox = (ImageView) root.findViewById(R.id.cb_topic);
            ViewStyler.applyFonts((ViewGroup) root);
            title.setTextColor(textColor);
        }
    }


    //----------------------------------- Private Methods ----------------------------------------------------


    private void openLogin() {
        // Request code 0 starts login with the homebutton and restart flags set.
        Intent i = Login.createLoginIntent(getActivity());
        i.putExtra("homebutton", true);
        i.putExtra("restart", true);
        startActivityForResult(i, 0);
    }

    private boolean isLoggedIn() {
        return UserSession.isLoggedIn(getContext());
    }

    /**
     * Reads the current event's launcherview. Only the exact value "slidein" changes the last
     * argument of openPage to false.
     */
    private void submitSelection() {

        // The event row comes from the local database, keyed by the session's current event id.
        ContentRecord c = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId());
        String launcherview = c.getTextOrDefault("launcherview","");
        boolean isSlideIn = launcherview.equals("slidein");
        Intent i = new Intent();
        // Opens the activity feed as an ActivityChild page with its localized title.
        Navigator.openPage(getActivity(), i, Navigator.activityFeedFragment2Name,
                Localization.ThemeColors.getLabel("activityfeed_label_activity_feed"), Navigator.OpenType.ActivityChild, true, !isSlideIn);

    }
}
