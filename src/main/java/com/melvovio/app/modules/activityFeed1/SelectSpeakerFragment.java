/*
 * Shows the event's speakers in a two-column grid where each one can be followed or unfollowed. A
 * Next menu action moves on to topic selection or to the activity feed. onCreate starts
 * LoadSpeakerTask, which fetches the speakers and the two button labels off the main thread and
 * hands the list to showSpeakers. The instance is retained, so showSpeakers stores the list even
 * when there is no view, and onViewCreated shows it again once a view exists. A tap on a speaker's
 * button starts ToggleFollowRunnable on a new thread, and SpeakerAdapter.onResult then flips that
 * record's Following value and redraws the grid.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextViewHelper;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.GridSpacingItemDecoration;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectSpeakerFragment extends BaseFragment {
    /**
     * Item id for the Next action. onCreateOptionsMenu adds the item with it and
     * onOptionsItemSelected matches on it, so it must not clash with other item ids in the same
     * menu.
     */
    private final int menuNextId = 111;
    private RecyclerView speakerList;
    /**
     * Theme text color read in onViewCreated. It is handed to each SpeakerAdapter that
     * showSpeakers builds, which gives it to every view holder.
     */
    private int textColor;
    /**
     * The one running load. onCreate cancels any earlier task before starting a new one, and
     * onDestroy cancels it.
     */
    private LoadSpeakerTask loadTask;
    /**
     * The last result passed to showSpeakers, which may be null. It is kept even when there was no
     * view, so a later onViewCreated can show it.
     */
    private List<ContentRecord> loadedSpeakers;
    /**
     * True once a load result has arrived. It tells onViewCreated to show loadedSpeakers, and a
     * null or empty result then leads to the no-content view.
     */
    private boolean speakersLoaded;
    /**
     * Button labels set by LoadSpeakerTask on its background thread. While they are still null,
     * the adapter looks the text up itself.
     */
    private String unfollowLabel;
    private String followLabel;
    /**
     * Read from the fragment arguments in onCreate and passed to the page-view tracking call.
     */
    private String launcherId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_select_speaker, container, false);
        speakerList = v.findViewById(R.id.rv_speaker);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar title is set only when the host activity is a TCActivity.
        if (getActivity() instanceof TCActivity) {
            ((TCActivity) getActivity()).getSupportActionBar().setTitle(Localization.ThemeColors.getString("activityfeed_title_selectspeakers"));
        }
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(Localization.ThemeColors.getString("activityfeed_label_speakers_instruction_text"));
        ViewHelper.applyFonts((ViewGroup) view);

        textColor = Localization.ThemeColors.getColor("textcolor");

        tvMessage.setTextColor(textColor);

        TextViewHelper.setTextById(view, R.id.no_content_text, "ask_a_question_label_content_unavailable");
        // A list that arrived before this view existed, or that belongs to an earlier view of this
        // retained instance, is shown now. Otherwise the pending task's onPostExecute will show
        // it.
        if (speakersLoaded) {
            showSpeakers(loadedSpeakers);
        }
    }

    /**
     * Picks the next page: the topic picker when ActivityFeedManager reports at least one topic,
     * otherwise the activity feed. The current event's launcherview setting sets addToBackStack,
     * and openPage receives its negation as the last argument.
     */
    private void openActivityFeed() {
        boolean addToBackStack = false;
        String page;
        String title;
        ActivityFeedManager activityFeedManager = new ActivityFeedManager();
        if (activityFeedManager.getTopicCount() > 0) {
            page = Navigator.selectTopicFragmentName;
            title = "activityfeed_title_selecttopics";
        } else {
            page = Navigator.activityFeedFragment2Name;
            title = "activityfeed_label_activity_feed";
        }
        ContentRecord eventRecord = DatabaseHelper.queryFirstWhere("events", "id", EventSession.getInstance().getEventId());
        // A missing launcherview counts as an empty string. For example, "slidein" gives
        // addToBackStack true, so openPage gets false last; any other value, or none, gives true.
        String launcherView = eventRecord.getTextOrDefault("launcherview", "");
        if (launcherView.equals("slidein"))
            addToBackStack = true;
        Navigator.openPage(getActivity(), new Intent(), page, Localization.ThemeColors.getString(title), Navigator.OpenType.ActivityChild, true, !addToBackStack);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // SHOW_AS_ACTION_ALWAYS puts Next in the action bar itself rather than in the overflow
        // menu.
        MenuItem next = menu.add(Menu.NONE, menuNextId, Menu.NONE, Localization.ThemeColors.getString("form_action_next"));
        int option = MenuItem.SHOW_AS_ACTION_ALWAYS;
        next.setShowAsAction(option);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Other items fall through to the base class, and the base result is returned even after
        // Next has been handled.
        if (item.getItemId() == menuNextId) {
            openActivityFeed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu is needed for onCreateOptionsMenu to be called. A retained instance
        // survives configuration changes, so onCreate and the speaker load are not repeated then;
        // only the view is rebuilt.
        setHasOptionsMenu(true);
        setRetainInstance(true);
        // Cancels any task left from an earlier onCreate so that only one load runs at a time;
        // cancel(true) may interrupt a fetch already in progress.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadSpeakerTask(this);
        loadTask.execute();

        // Without arguments, launcherId stays null and no page view is tracked.
        if (getArguments() != null) {
            launcherId = getArguments().getString("launcherid", null);
            AnalyticsTracker.INSTANCE.trackPageViewWithExtra("launcher", launcherId, "followspeaker");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent request = Navigator2.buildRequest("103", "list", null);
        Navigator2.showFragment(this, request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its view, so the destroyed view's RecyclerView is
        // released here. showSpeakers touches speakerList only while getView() is non-null.
        speakerList = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After cancelling, the task skips onPostExecute. Its onCancelled still passes any result
        // to showSpeakers, which records it and returns early when there is no view.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Binds speaker records to grid cells. It is also the click listener of every status button
     * and the callback for each follow toggle. It holds the fragment only weakly, so binds and
     * clicks check that the fragment still exists. Once it is gone, photos are not loaded, button
     * text is left unchanged and clicks do nothing.
     */
    static class SpeakerAdapter extends RecyclerView.Adapter<SpeakerViewHolder> implements View.OnClickListener, ActivityFeedManager.IResponseCallBack {
        //region <PRIVATE FIELDS>
        private WeakReference<SelectSpeakerFragment> activityRef;
        /**
         * The same list the fragment stores in loadedSpeakers; onResult changes records in it in
         * place.
         */
        private List<ContentRecord> speakers;
        private int textColor;
        /**
         * Content description for photos, looked up once when the adapter is created.
         */
        private String imageDescription = Localization.ThemeColors.getString("general_label_image");
        //endregion
        //region <CONSTRUCTOR>
        public SpeakerAdapter(SelectSpeakerFragment fragment, List<ContentRecord> speaker, int textColor) {
            this.speakers = speaker;
            activityRef = new WeakReference<>(fragment);
            this.textColor = textColor;

        }
        //endregion
        //region <IMPLEMENTED METHODS: ADAPTER>
        @NonNull
        @Override
        public SpeakerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_speaker_list_item, viewGroup, false);
            return new SpeakerViewHolder(v, textColor);
        }

        @Override
        public void onBindViewHolder(@NonNull SpeakerViewHolder speakerViewHolder, int i) {
            ContentRecord speaker = this.speakers.get(i);
            String fullName = StringUtils.joinWithSpace(
                    speaker.getText("firstname"),
                    speaker.getText("name"));

            //region <PROCESS IMAGE>
            String imageUrl = speaker.values.get("imageurl");
            // With no image URL, a text view with the initials of the full name takes the photo's
            // place; otherwise the photo shows and the initials are hidden. Each branch sets both
            // visibilities because holders are reused for other speakers.
            if (StringUtils.isBlank(imageUrl)) {
                speakerViewHolder.photoView.setVisibility(View.GONE);
                speakerViewHolder.initialsView.setVisibility(View.VISIBLE);

                speakerViewHolder.initialsView.setText(StringUtils.initials(fullName));
            } else {
                speakerViewHolder.photoView.setVisibility(View.VISIBLE);
                speakerViewHolder.initialsView.setVisibility(View.GONE);
                // The image is requested only while the fragment still exists, with
                // icon_exhibitors as the placeholder.
                if (activityRef.get() != null) {
                    ImageUtil.showImageWithPlaceholder(speakerViewHolder.photoView, imageUrl, R.drawable.icon_exhibitors);
                }
                speakerViewHolder.photoView.setContentDescription(imageDescription);
            }
            //endregion

            //region <FULL NAME>
            StringBuilder nameStr = new StringBuilder();
            if (!StringUtils.isBlank(fullName))
                nameStr.append(fullName);

            // The name is parsed as HTML, so markup in the stored text is rendered, and a blank
            // name gives empty text. The SDK check uses the two-argument fromHtml on Android N and
            // later and the one-argument form before that.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                speakerViewHolder.nameView.setText(Html.fromHtml(nameStr.toString()));
            } else {
                speakerViewHolder.nameView.setText(Html.fromHtml(nameStr.toString(), Html.FROM_HTML_MODE_LEGACY));
            }
            //endregion

            //region <FUNCTION/COMPANY>
            StringBuilder funcStr = new StringBuilder();
            // Function and company are joined with a comma only when both are present. Function
            // "Host" with company "Studio" gives "Host, Studio", company alone gives "Studio", and
            // when both are blank the position line is hidden.
            String function = speaker.values.get("Function");
            if (!StringUtils.isBlank(function)) {
                funcStr.append(function);
            }
            String company = speaker.values.get("Company");
            if (!StringUtils.isBlank(company)) {
                if (!StringUtils.isBlank(funcStr.toString()))
                    funcStr.append(", ");
                funcStr.append(company);
            }
            if (StringUtils.isBlank(funcStr.toString())) {
                speakerViewHolder.positionView.setVisibility(View.GONE);
            } else {
                speakerViewHolder.positionView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    speakerViewHolder.positionView.setText(Html.fromHtml(funcStr.toString()));
                } else {
                    speakerViewHolder.positionView.setText(Html.fromHtml(funcStr.toString(), Html.FROM_HTML_MODE_LEGACY));
                }
            }

            // The follow styling is applied only when the button background is a GradientDrawable.
            // Following equal to "1" means followed: the button is filled in the theme button
            // color with the unfollow label in the button text color. Any other value, blank or
            // missing means not followed: white fill with outline and text in the button color and
            // the follow label.
            Drawable buttonBackground = speakerViewHolder.statusButton.getBackground();
            if (buttonBackground instanceof GradientDrawable) {
                String following = speaker.values.get("Following");
                if (StringUtils.isBlank(following) || !following.equals("1")) {

                    // The labels preloaded by LoadSpeakerTask are used when set; while they are
                    // null, the text is looked up again here.
                    if (activityRef.get() != null) {
                        if (activityRef.get().followLabel != null) {
                            speakerViewHolder.statusButton.setText(activityRef.get().followLabel);
                        } else {
                            speakerViewHolder.statusButton.setText(Localization.ThemeColors.getString("activityfeed_action_follow"));
                        }
                    }
                    GradientDrawable bg = (GradientDrawable) buttonBackground;
                    bg.setColor(Color.WHITE);
                    bg.setStroke(2, Localization.ThemeColors.getColor("buttonBackgroundColor"));
                    speakerViewHolder.statusButton.setTextColor(Localization.ThemeColors.getColor("buttonBackgroundColor"));
                } else {
                    if (following.equals("1")) {
                        if (activityRef.get() != null) {
                            if (activityRef.get().unfollowLabel != null) {
                                speakerViewHolder.statusButton.setText(activityRef.get().unfollowLabel);
                            } else {
                                speakerViewHolder.statusButton.setText(Localization.ThemeColors.getString("activityfeed_action_unfollow"));
                            }
                        }
                        GradientDrawable bg = (GradientDrawable) buttonBackground;
                        bg.setColor(Localization.ThemeColors.getColor("buttonBackgroundColor"));
                        bg.setStroke(2, Localization.ThemeColors.getColor("buttonBackgroundColor"));
                        speakerViewHolder.statusButton.setTextColor(Localization.ThemeColors.getColor("textcolorButtons"));
                    }
                }
            }
            // The adapter handles the click itself, and the record is stored as the tag so onClick
            // knows which speaker was tapped. Both are set on every bind because holders are
            // reused.
            speakerViewHolder.statusButton.setOnClickListener(this);
            speakerViewHolder.statusButton.setTag(speaker);

        }

        @Override
        public void onClick(View view) {
            // Only the status button is handled. The application context, rather than the
            // fragment's, goes to the worker thread, and the adapter is the callback that receives
            // the toggle result.
            int viewid = view.getId();
            if (viewid == R.id.tv_status) {
                if (activityRef.get() != null && view.getTag() instanceof ContentRecord) {
                    Context appContext = activityRef.get().getContext().getApplicationContext();
                    ContentRecord speaker = (ContentRecord) view.getTag();
                    toggleFollowInBackground(appContext, speaker, this);
                }
            }
        }

        /**
         * Starts a new thread for each click, and that thread runs
         * ActivityFeedManager.toggleSpeakerFollow through ToggleFollowRunnable.
         */
        private void toggleFollowInBackground(Context appContext, ContentRecord speaker, ActivityFeedManager.IResponseCallBack callback) {
            new Thread(new ToggleFollowRunnable(this, appContext, speaker, callback)).start();
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // A null list counts as zero rows.
            if (this.speakers == null) {
                return count;
            }
            count = speakers.size();
            return count;
        }

        @Override
        public void onResult(Object sender, Object result) {
            // Expects the speaker record as sender and a Boolean as result; a null in either one
            // is ignored.
            if (sender == null || result == null) {
                return;
            }
            ContentRecord speaker = null;
            if (sender instanceof ContentRecord) {
                speaker = (ContentRecord) sender;
            }
            boolean res = false;
            if (result instanceof Boolean) {
                res = (boolean) result;
            }
            // Only a true result changes anything; false, or a result that is not a Boolean,
            // leaves the record unchanged.
            if (res) {
                // Flips the stored state: a blank value or anything other than "1" becomes "1",
                // and "1" becomes "0". notifyDataSetChanged then rebinds every cell so each button
                // shows its new state.
                boolean flag = false;
                String following = speaker.values.get("Following");
                if (StringUtils.isBlank(following) || !following.equals("1")) {
                    flag = true;
                } else if (following.equals("1")) {
                }
                if (flag) {
                    speaker.values.put("Following", "1");
                } else {
                    speaker.values.put("Following", "0");
                }
                notifyDataSetChanged();
            }
        }
        //endregion
    }

    /**
     * Looks up each cell's views once when the holder is created and gives all four text views the
     * theme text color. onBindViewHolder later overrides the status button's text color.
     */
    private static class SpeakerViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView photoView;
        private TextView initialsView;
        private TextView nameView;
        private TextView positionView;
        private TextView statusButton;

        public SpeakerViewHolder(View itemView, int textColor) {
            super(itemView);
            photoView = (RoundedImageView) itemView.findViewById(R.id.iv_profile_picture);
            initialsView = (TextView) itemView.findViewById(R.id.tv_initial);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            statusButton = (TextView) itemView.findViewById(R.id.tv_status);
            ViewHelper.applyFonts((ViewGroup) itemView);
            initialsView.setTextColor(textColor);
            nameView.setTextColor(textColor);
            positionView.setTextColor(textColor);
            statusButton.setTextColor(textColor);
        }
    }

    /**
     * Fetches the speakers and the follow and unfollow labels off the main thread. It holds the
     * fragment only weakly, so a pending task does not keep a finished fragment alive.
     */
    private static class LoadSpeakerTask extends AsyncTask<Void, Void, List<ContentRecord>> {
        private WeakReference<SelectSpeakerFragment> activityRef;

        public LoadSpeakerTask(SelectSpeakerFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<ContentRecord> doInBackground(Void... voids) {
            // If the fragment is already gone, nothing is fetched and null is returned.
            if (activityRef.get() == null)
                return null;
            // The labels are stored on the fragment before the fetch, so the adapter built from
            // this result can use them.
            activityRef.get().unfollowLabel = Localization.ThemeColors.getString("activityfeed_action_unfollow");
            activityRef.get().followLabel = Localization.ThemeColors.getString("activityfeed_action_follow");
            ActivityFeedManager feedManager = new ActivityFeedManager();
            List<ContentRecord> result = feedManager.fetchSpeakers(activityRef.get().getContext());
            return result;
        }

        @Override
        protected void onCancelled(List<ContentRecord> contentRecords) {
            super.onCancelled(contentRecords);
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().showSpeakers(contentRecords);
        }

        @Override
        protected void onPostExecute(List<ContentRecord> contentRecords) {
            super.onPostExecute(contentRecords);
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().showSpeakers(contentRecords);
        }
    }

    /**
     * Records the result first, so a fragment without a view still has it for onViewCreated. With
     * a view, it hides the progress bar and shows either the grid for a non-empty list or the
     * no-content view for a null or empty one.
     */
    private void showSpeakers(List<ContentRecord> speakers) {
        speakersLoaded = true;
        loadedSpeakers = speakers;
        if (getView() == null)
            return;
        View viewNoContent = getView().findViewById(R.id.view_no_content);
        View viewContent = getView().findViewById(R.id.view_data);
        View viewProgress = getView().findViewById(R.id.pb_loading);
        viewProgress.setVisibility(View.GONE);
        if (speakers != null && !speakers.isEmpty()) {
            viewNoContent.setVisibility(View.GONE);
            viewContent.setVisibility(View.VISIBLE);
            // Two columns, matching the span count given to the spacing decoration; 24 is the
            // spacing value passed to GridSpacingItemDecoration.
            GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
            speakerList.setLayoutManager(lm);

            SpeakerAdapter adapter = new SpeakerAdapter(this, speakers, textColor);
            int space = 24;
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, space);
            speakerList.addItemDecoration(itemDecoration);
            speakerList.setAdapter(adapter);

        } else {
            viewNoContent.setVisibility(View.VISIBLE);
            viewContent.setVisibility(View.GONE);
        }
    }
}
