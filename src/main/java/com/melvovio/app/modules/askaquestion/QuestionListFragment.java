/*
 * Shows a paged list of questions for one session or speaker and lets the user post, vote on and
 * moderate them according to a role. The view-creation override works out the role from the stored
 * registrant, the session's speakers and bundle flags. It then calls bindViews and setupList, and
 * setupList's reloadQuestions clears the shared questions list and calls loadQuestions at offset
 * 0. Every request, whether a page fetch, a local SQL query or an action such as like or pin, is
 * wrapped in an AsyncInputOperations with a numeric id and passed in a Bundle to the AsyncOperationLoader
 * built in onCreateLoader. The result callback switches on that same id and merges the returned
 * record or page into questions before refreshing the adapter. The fields moderatedOnly,
 * moderatorMode and viewType are shared state that every reload reads.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ListItem2;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the labels and the type-question bar, as the loader callback for
 * every request it starts, and as the QuestionEventListener the adapter calls for per-question
 * actions and paging.
 */
public class QuestionListFragment extends BaseFragment implements View.OnClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Object>, QuestionEventListener {
    /**
     * Starts as an empty string rather than null, so the equalsIgnoreCase calls in the view and
     * menu code work when the settings row has no "moderation" value.
     */
    private String moderation = "";
    private ProgressBar progressBar;
    /**
     * Replaced during view creation; setupList passes it to Role.valueOf, so it must end up
     * exactly equal to one of the Role constant names.
     */
    private String role = AskQuestionStrings.attendeeRole;     //attendee, speaker and moderator
    /**
     * Constant names are matched case-sensitively against the role string by Role.valueOf in
     * setupList.
     */
    public enum Role {
        attendee,
        moderator,
        speaker
    }

    /**
     * Read once when the view is created; it decides whether the profile image and role bars are
     * set up or the anonymous image is shown.
     */
    private boolean loggedIn;
    RoundedImageView attendeeImage;
    private ImageView anonymousImage;
    private TextView typeYourQuestionText;
    private RelativeLayout typeQuestionBar, speakerTopBar, moderateBar, typeQuestionLayout;
    private TextView allLabel, moderatedLabel, speakerListTopText, emptyText;
    /**
     * Chosen with the All and Moderated labels. It is sent as "moderated" = "1" or "0" online and
     * adds a status filter to the offline queries.
     */
    private boolean moderatedOnly;
    /**
     * Edit mode, switched by the moderate menu item. Reloads, adding a question, the toolbar
     * override and a delete result all switch it off again.
     */
    private boolean moderatorMode;
    private RecyclerView questionsRecycler;
    private QuestionsCallback adapter;
    /**
     * The single list shared with each adapter instance. Reloads clear it in place, pages are
     * appended to it, and action results edit its records in place.
     */
    private ArrayList<ContentRecord> questions = new ArrayList<>();
    private ContentRecord questionSettings;
    private String speakerId, eventId, sessionId;
    private boolean speakerAsAttendee;
    /**
     * When set, the filter item is hidden and loadQuestions fetches only the question named by
     * questionId.
     */
    private boolean fromNotification;

    /**
     * Sort order for paging, either AskQuestionStrings.popularSort or AskQuestionStrings.recentSort. Only
     * setSortMode changes it, and the offline branch treats the value "popular" as the popularity
     * order.
     */
    String viewType = AskQuestionStrings.recentSort;
    private AskQuestionAdapter questionAdapterView;
    private String speakerName;
    private String sessionName;
    private String questionId;
    private MenuItem filterMenuItem, infoMenuItem, moderateMenuItem;
    /**
     * Arbitrary item ids given to menu.add and matched in the menu-selection override.
     */
    private final int FILTER_MENU_ID = 2361;
    private final int INFO_MENU_ID = 2362;
    private final int MODERATE_MENU_ID = 2363;
    View rootView4;
    /**
     * Set to false only when the settings row has no "displayquestions" value. The menu-creation
     * override reads it to hide the menu items.
     */
    private boolean questionsEnabled = true;

    /**
     * Asks for one question by id under request id 10033, whose result goes through
     * onQuestionsLoaded just like a page. No offset is sent, so the list is not cleared first. The
     * viewtype sent is always recentSort, whatever viewType holds.
     */
    private void sendQuestionAction( String questionid) {
        List<ParcelableNameValuePair> list = new ArrayList<>();
        list.add(new ParcelableNameValuePair("qId", questionid));
        list.add(new ParcelableNameValuePair("eventid", eventId));
        list.add(new ParcelableNameValuePair("udid", DeviceIds.getUdid(getContext())));
        list.add(new ParcelableNameValuePair("viewtype", AskQuestionStrings.recentSort));
        QuestionRequestObject questionRequestObject = new QuestionRequestObject(list, false);
        AsyncInputOperations operations = new AsyncInputOperations(10033, questionRequestObject);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        // The same id goes to both calls, and which one runs depends on whether a(10033) returns
        // non-null. The id must match a case in the result switch, or the result is dropped.
        if(getActivity().getSupportLoaderManager().getLoader(10033) != null){
            getActivity().getSupportLoaderManager().restartLoader(10033, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10033, bundle, QuestionListFragment.this).forceLoad();
        }
    }
    /**
     * Must run before setupList, because setupList and reloadQuestions use the views found here.
     * moderation must already be read from the settings so that the speaker heading can be chosen.
     */
    private void bindViews(View view){

        typeQuestionLayout = (RelativeLayout) view.findViewById(R.id.rel_type_question);
        questionsRecycler = (RecyclerView) view.findViewById(R.id.recycle_view_questions);
        attendeeImage = (RoundedImageView) view.findViewById(R.id.rounded_image_attendee);
        attendeeImage.setContentDescription(ThemeColors.getString("general_label_image"));
        typeYourQuestionText = (TextView) view.findViewById(R.id.tv_type_your_question);
        allLabel = (TextView) view.findViewById(R.id.tv_all_label);
        moderatedLabel = (TextView) view.findViewById(R.id.tv_moderated_label);
        typeQuestionBar = (RelativeLayout) view.findViewById(R.id.relative_layout_type_question);
        speakerTopBar  = (RelativeLayout) view.findViewById(R.id.relative_layout_speaker_top);
        moderateBar  = (RelativeLayout) view.findViewById(R.id.relative_layout_bar_moderate);
        emptyText = (TextView) view.findViewById(R.id.tv_question_not_available);
        anonymousImage = (ImageView) view.findViewById(R.id.image_view_anonymous);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


        // Hidden until a load ends with an empty list or the questions are disabled by settings.
        emptyText.setVisibility(View.GONE);
        emptyText.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelContentUnavailable));
        anonymousImage.setContentDescription(ThemeColors.getString("general_label_image"));
        speakerListTopText = (TextView) view.findViewById(R.id.text_view_speaker_list_top);
        // The none and onestep modes both show the moderator-off heading, while twostep shows the
        // moderator-on heading. Any other value leaves the layout's own text.
        if (moderation!=null && moderation.length()>0) {
            if (moderation.equalsIgnoreCase(AskQuestionStrings.noneMode)) {
                speakerListTopText.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelSpeakerListHeadingModeratorOff));
            } else if (moderation.equalsIgnoreCase(AskQuestionStrings.onestepMode)) {
                speakerListTopText.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelSpeakerListHeadingModeratorOff));
            } else if (moderation.equalsIgnoreCase(AskQuestionStrings.twostepMode)) {
                speakerListTopText.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelSpeakerListHeadingModeratorOn));
            }
        }

        typeYourQuestionText.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelTypeYourQuestion));
        ViewHelper.applyTextFont(typeYourQuestionText);
        ViewHelper.applyTextFont(allLabel);
        ViewHelper.applyTextFont(moderatedLabel);
        ViewHelper.setTextViewColor(R.id.tv_type_your_question, ThemeColors.getColor("textcolor"), view);
        allLabel.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelAll));
        moderatedLabel.setText(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelModerated));
        // Both labels and the type-question bar are handled in onClick.
        allLabel.setOnClickListener(this);
        moderatedLabel.setOnClickListener(this);
        typeQuestionLayout.setOnClickListener(this);
        // The progress bar is looked up last, but loadQuestions reads it, so this must run before
        // setupList starts the first load.
        progressBar = (ProgressBar)view.findViewById(R.id.pb_loading);
    }
    /**
     * Configures the profile area and role bars, builds the first adapter over questions, and ends
     * by starting the first load through reloadQuestions.
     */
    private void setupList(View view){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        questionsRecycler.setLayoutManager(linearLayoutManager);
        if(loggedIn){
            ContentRecord registrant = UserSession.getRegistrant(getActivity());
            // When there is no image URL, the initials of the first name and the "name" field are
            // shown instead, in that order.
            if(registrant.hasValue("imageurl")){
                ProfileImageCallback imageCallback = new ProfileImageCallback(this, view, registrant);
                ImageUtil.showImageInView(registrant.getText("imageurl"), attendeeImage, imageCallback);
            }else{
                attendeeImage.setVisibility(View.GONE);
                TextView profileInitialTextView = (TextView) view.findViewById(R.id.tv_profile_initial);
                profileInitialTextView.setVisibility(View.VISIBLE);
                String firstname = DensityUtils.getInitial(registrant.getText("firstname"));
                String lastname = DensityUtils.getInitial(registrant.getText("name"));
                profileInitialTextView.setText(firstname+lastname);
            }
            // Role.valueOf throws IllegalArgumentException for any string that is not exactly
            // attendee, moderator or speaker, so the role derived at view creation has to be one
            // of these.
            Role roleType = Role.valueOf(role);
            // An attendee sees only the type-question bar. A moderator sees that bar plus the
            // All/Moderated bar. A speaker sees only the speaker heading bar and cannot post from
            // here.
            switch (roleType) {
                case attendee:
                    speakerTopBar.setVisibility(View.GONE);
                    moderateBar.setVisibility(View.GONE);
                    typeQuestionBar.setVisibility(View.VISIBLE);
                    break;
                case moderator:
                    speakerTopBar.setVisibility(View.GONE);
                    moderateBar.setVisibility(View.VISIBLE);
                    typeQuestionBar.setVisibility(View.VISIBLE);
                    break;
                case speaker:
                    moderateBar.setVisibility(View.GONE);
                    typeQuestionBar.setVisibility(View.GONE);
                    speakerTopBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // The adapter receives the shared list, this fragment as its event listener, the role,
            // the settings row and pageSize, which it can use when asking for more through
            // onLoadMore.
            questionAdapterView = new AskQuestionAdapter(questions,getActivity(), this, role, questionSettings ,pageSize);
            adapter = questionAdapterView;
            questionsRecycler.setAdapter(questionAdapterView);
        }else{
            attendeeImage.setVisibility(View.GONE);
            anonymousImage.setVisibility(View.VISIBLE);
            role = AskQuestionStrings.attendeeRole;
            questionAdapterView = new AskQuestionAdapter(questions,getActivity(), this, role, questionSettings ,pageSize);
            adapter = questionAdapterView;
            questionsRecycler.setAdapter(questionAdapterView);
        }


        swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        // reloadQuestions builds yet another adapter over the same list before the first page is
        // requested.
        reloadQuestions();
    }

    /**
     * The positions are those of the items in showFilterDialog: 0 selects popular and 1 selects
     * recent. Any other position changes nothing and does not reload.
     */
    void setSortMode(int position) {
        switch (position)
        {
            case 0:
                viewType = AskQuestionStrings.popularSort;
                reloadQuestions();
                break;

            case 1:
                viewType = AskQuestionStrings.recentSort;
                reloadQuestions();
                break;


        }

    }

    /**
     * Handles the results of pin (10009), unpin (10010), hide (10011) and reset (100018). It
     * copies question_questionstatus into the first local record whose id matches the result's id,
     * ignoring case. If the list is empty it returns without refreshing the adapter.
     */
    private void updateQuestionStatus(Object result) {
        if(result!=null){
            ContentRecord questionRecord = (ContentRecord) result;
			if (questions.size() <=0) {
				return;
			}
            for (ContentRecord contentRecord : questions) {
                if(questionRecord.getText("id")!=null && questionRecord.getText("id").equalsIgnoreCase(contentRecord.getText("id"))){
                    String status = questionRecord.getText("question_questionstatus");
                    contentRecord.values.put("question_questionstatus",status);
                    break;
                }
            }
            // Passes false, as every in-place update does; only freshly appended pages pass true.
            adapter.onQuestionsLoaded(questions,false);
        }
    }

    /**
     * Handles both a page fetch (10003) and a single-question fetch (10033). It always stops the
     * spinner and the swipe-refresh indicator first, even when the result carries no data.
     */
    private void onQuestionsLoaded(Object contentRecords) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (contentRecords != null) {
            QuestionRequestObject requestObject = (QuestionRequestObject) contentRecords;
            if(requestObject!=null && requestObject.getExtra() !=null) {
                questionsRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.INVISIBLE);
                // These are the name/value pairs the request was built with, so the offset found
                // here is the one fetchQuestions sent, or "" for a single-question fetch.
                List<ParcelableNameValuePair> finalValues = requestObject.getQuestions();
                String offset="";
                for (ParcelableNameValuePair parcelableNameValuePair : finalValues) {
                    if(parcelableNameValuePair.getName().equalsIgnoreCase("offset")){
                        offset = parcelableNameValuePair.getValue();
                        break;
                    }
                }

                // The menu items may not exist yet on the first load, because the menu can be
                // created after the load starts; that is why each item is null-checked.
                if(filterMenuItem != null && infoMenuItem != null){
                    filterMenuItem.setVisible(true);
                    infoMenuItem.setVisible(true);
                    if(moderateMenuItem != null){
                        moderateMenuItem.setVisible(true);
                    }
                }
                if (fromNotification) {
                    if(filterMenuItem != null)
                        filterMenuItem.setVisible(false);
                }

                List<ContentRecord> record = (List<ContentRecord>) requestObject.getExtra();
                if (record != null) {
                    // Only a non-empty first page replaces the list. For example, a refresh at
                    // offset 0 that returns 10 rows clears questions, tells the adapter, and then
                    // adds the 10 rows. A page at offset 10 is only appended.
                    if(offset.equalsIgnoreCase("0") && record.size()>0){
                        questions.clear();
                        if(adapter!=null) {
                            adapter.onQuestionsLoaded(questions, false);
                        }
                    }
                    for (ContentRecord contentRecord : record) {
                        // Records already present, as judged by ContentRecord's equals, are
                        // skipped, so a page that overlaps earlier rows adds no duplicates.
                        if(!questions.contains(contentRecord)){
                            questions.add(contentRecord);
                        }
                    }

                    if (record.size() > 0)
                        adapter.onQuestionsLoaded(questions, true);
                }
            }
        }
        // An empty list, whether from an empty result or none at all, swaps the recycler for the
        // empty text, disables swipe-to-refresh and hides the menu items.
        if(questions.size() ==0){
            questionsRecycler.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(false);

            if(filterMenuItem != null && infoMenuItem != null){
                filterMenuItem.setVisible(false);
                infoMenuItem.setVisible(false);
                if(moderateMenuItem != null){
                    moderateMenuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Sets the moderate item's title to "done editing" while in edit mode and to "edit" otherwise.
     * moderateMenuItem is dereferenced without a check, so it must exist.
     */
    private void updateFilterTitle() {
        if (moderatorMode) {
            moderateMenuItem.setTitle(ThemeColors.getString(AskQuestionStrings.askAQuestionActionDoneEditing));
        } else {
            moderateMenuItem.setTitle(ThemeColors.getString(AskQuestionStrings.askAQuestionActionEdit));
        }
    }

    /**
     * Restarts loading from the first page with the current sort and filter. A moderator's two
     * labels are restyled first so that the active one matches moderatedOnly.
     */
    private void reloadQuestions() {
        if(role.equalsIgnoreCase("moderator")) {
            Drawable allButton = (Drawable) allLabel.getBackground();
            Drawable moderatedButton = (Drawable) moderatedLabel.getBackground();
            int color = ThemeColors.getColor("topTabBackgroundcolorHigh");
            // The label backgrounds are cast to GradientDrawable, so the layout must give them
            // shape drawables or the cast throws.
            GradientDrawable gradientAllButton = (GradientDrawable) allButton;
            GradientDrawable gradientModeratedButton = (GradientDrawable) moderatedButton;
            gradientAllButton.setStroke(2, color);
            gradientModeratedButton.setStroke(2, color);
            // The active label is filled with the theme colour and uses the button text colour.
            // The other label is filled white and uses the theme colour for its text. Both get a
            // 2-pixel border in the theme colour.
            if(moderatedOnly) {
                gradientModeratedButton.setColor(color);
                moderatedLabel.setTextColor(ThemeColors.getColor("textcolorButtons"));
                allLabel.setTextColor(color);
                gradientAllButton.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
            else {
                gradientAllButton.setColor(color);
                allLabel.setTextColor(ThemeColors.getColor("textcolorButtons"));
                moderatedLabel.setTextColor(color);
                gradientModeratedButton.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            }
        }
        // Edit mode is left on every reload, so a new list never opens in edit mode.
        if (moderatorMode == true) {
            moderatorMode = false;
            updateFilterTitle();
        }
        // The list is cleared in place and the old adapter told about it before it is detached.
        // The new adapter then wraps the same, now empty, list.
        questions.clear();
        adapter.onQuestionsLoaded(questions,false);

        questionsRecycler.setAdapter(null);
        questionAdapterView = new AskQuestionAdapter(questions,getActivity(), this, role, questionSettings ,pageSize);
        adapter = questionAdapterView;
        questionsRecycler.setAdapter(questionAdapterView);

        // Always asks for offset 0 with the progress bar. Later pages come through onLoadMore.
        loadQuestions(0, pageSize, viewType, true);
    }
    SwipeRefreshLayout swipeRefresh;
    /**
     * Used as the limit of every first page and passed to each adapter.
     */
    int pageSize = 10;

    /**
     * The ListItem2 ids 0 and 1 follow the positions setSortMode expects, so the order of these
     * two adds must stay in step with that switch.
     */
    private void showFilterDialog() {
        List<ListItem2> menuItems = new ArrayList<>(2);
        menuItems.add(new ListItem2(0, ThemeColors.getString(AskQuestionStrings.askAQuestionLabelMostpopular)));
        menuItems.add(new ListItem2(1, ThemeColors.getString(AskQuestionStrings.askAQuestionLabelMostrecent)));

        DialogUtils.showListDialog(getContext(), menuItems, new com.melvovio.app.modules.askaquestion.QuestionItemClickListener(this));
    }

    /**
     * After the super call it drops every reference to views, the adapters, the menu items and the
     * root view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        anonymousImage = null;
        questionAdapterView = null;
        adapter = null;
        progressBar = null;
        questionsRecycler = null;
        moderateBar = null;
        speakerTopBar = null;
        typeQuestionBar = null;
        typeQuestionLayout = null;
        attendeeImage = null;
        swipeRefresh = null;
        allLabel = null;
        moderatedLabel = null;
        emptyText= null;
        speakerListTopText = null;
        typeYourQuestionText = null;
        moderateMenuItem = null;
        filterMenuItem = null;
        infoMenuItem = null;
        rootView4 = null;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public QuestionListFragment() {
    }

    /**
     * Sent under 10008 with login parameters when a login exists. The result goes to
     * updateExternalFlag, which copies question_isanswered into the local record.
     */
    @Override
    public void markAsAnswered(Object object) {
        ContentRecord question = (ContentRecord) object;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction = new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10008, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10008) != null){
            getActivity().getSupportLoaderManager().restartLoader(10008, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10008, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * The reverse of markAsAnswered, sent under 100017. Its result goes to the same
     * updateExternalFlag handler.
     */
    @Override
    public void markAsUnanswered(Object object) {
        ContentRecord question = (ContentRecord) object;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(100017, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(100017) != null){
            getActivity().getSupportLoaderManager().restartLoader(100017, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(100017, bundle, QuestionListFragment.this).forceLoad();
        }

    }

    /**
     * While in edit mode this leaves it, updates the title and passes the new false mode to the
     * adapter, then returns true without calling super. Otherwise it returns whatever the base
     * class decides.
     */
    @Override
    public boolean usesCustomToolbar() {
        if(moderatorMode == true){
            moderatorMode = false;
            updateFilterTitle();
            questionAdapterView.setReadOnly(moderatorMode);
            return true;
        }
        return super.usesCustomToolbar();
    }

    /**
     * Sent under 10011; the result updates the question's status through updateQuestionStatus.
     */
    @Override
    public void hideQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10011, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10011) != null){
            getActivity().getSupportLoaderManager().restartLoader(10011, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10011, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Opening the add-question screen passes the session, event and speaker ids, and it also
     * leaves edit mode. Switching between All and Moderated reloads only when the filter actually
     * changes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_type_question:
                Intent intent = new Intent();
                intent.putExtra("sessionid", sessionId);
                intent.putExtra("eventid", eventId);
                intent.putExtra("speakerid", speakerId);
                // The session name is used as the title only when sessionId is set and the name is
                // not blank. For example, sessionId "s1" with a blank sessionName falls back to
                // speakerName.
                String topbarText = sessionId!=null && !StringUtils.isBlank(sessionName)
                        ? sessionName
                        : speakerName;
                Navigator.openActivity(getActivity(), intent, Navigator.addQuestionName, topbarText);
                if (moderatorMode == true) {
                    moderatorMode = false;
                    updateFilterTitle();
                }
                break;
            case R.id.tv_all_label:
                if (moderatedOnly == true) {
                    moderatedOnly = false;
                    reloadQuestions();
                }
                break;
            case R.id.tv_moderated_label:
                if (moderatedOnly == false) {
                    moderatedOnly = true;
                    reloadQuestions();
                }
                break;
        }
    }

    /**
     * Sent under 10009; the result's question_questionstatus replaces the local one.
     */
    @Override
    public void pinQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10009, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10009) != null){
            getActivity().getSupportLoaderManager().restartLoader(10009, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10009, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10004; updateVotes then records "like" as the user's vote together with the
     * server's counts.
     */
    @Override
    public void likeQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10004, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10004) != null){
            getActivity().getSupportLoaderManager().restartLoader(10004, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10004, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10012; the result's question_showonexternalscreen replaces the local value.
     */
    @Override
    public void showOnExternalScreen(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10012, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10012) != null){
            getActivity().getSupportLoaderManager().restartLoader(10012, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10012, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setHasOptionsMenu(true) is called before the super call.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    /**
     * Sent under 10010; handled like pin through updateQuestionStatus.
     */
    @Override
    public void unpinQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10010, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10010) != null){
            getActivity().getSupportLoaderManager().restartLoader(10010, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10010, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10013. The result goes to markAnsweredLocally, which leaves edit mode and shows
     * the deleted message.
     */
    @Override
    public void deleteQuestion(Object q) {

        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10013, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10013) != null){
            getActivity().getSupportLoaderManager().restartLoader(10013, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10013, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 100018; the returned status replaces the local one through updateQuestionStatus.
     */
    @Override
    public void resetQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(100018, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(100018) != null){
            getActivity().getSupportLoaderManager().restartLoader(100018, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(100018, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10006; updateVotes records "dislike" with the new counts.
     */
    @Override
    public void dislikeQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10006, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10006) != null){
            getActivity().getSupportLoaderManager().restartLoader(10006, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10006, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10005; updateVotes clears like_dislike by storing null and copies the counts.
     */
    @Override
    public void unlikeQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10005, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10005) != null){
            getActivity().getSupportLoaderManager().restartLoader(10005, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10005, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10007; like unlike, it stores null for the user's vote.
     */
    @Override
    public void undislikeQuestion(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10007, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10007) != null){
            getActivity().getSupportLoaderManager().restartLoader(10007, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10007, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Sent under 10016; handled by updateExternalScreenState, like showOnExternalScreen.
     */
    @Override
    public void hideFromExternalScreen(Object q) {
        ContentRecord question = (ContentRecord) q;
        List<ParcelableNameValuePair> values = new ArrayList<>();
        addLoginParams(values);
        values.add(new ParcelableNameValuePair("eventid", eventId));
        values.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        QuestionRequestObject questionAction= new QuestionRequestObject(values, true);
        AsyncInputOperations operations = new AsyncInputOperations(10016, questionAction);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10016) != null){
            getActivity().getSupportLoaderManager().restartLoader(10016, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10016, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Despite its name, this copies question_isanswered from the result into the matching local
     * record. It serves both answered (10008) and unanswered (100017).
     */
    private void updateExternalFlag(Object result) {
        if (result != null) {
            ContentRecord questionRecord = (ContentRecord) result;
            if (questions.size() <= 0) {
                return;
            }
            for (ContentRecord contentRecord : questions) {
                if (questionRecord.getText("id") != null && questionRecord.getText("id").equalsIgnoreCase(contentRecord.getText("id"))) {
                    String status = questionRecord.getText("question_isanswered");
                    contentRecord.values.put("question_isanswered", status);
                    break;
                }
            }
            adapter.onQuestionsLoaded(questions, false);
        }
    }

    /**
     * Handles the delete result (10013). When the result is non-null and the list is not empty, it
     * leaves edit mode, updates the title and shows the question-deleted message. The matching
     * record is removed from the list and the adapter is refreshed.
     */
    private void markAnsweredLocally(Object result) {
        if (result != null) {
            ContentRecord questionRecord = (ContentRecord) result;
            if (questions.size() <= 0) {
                return;
            }
            for (ContentRecord contentRecord : questions) {
                if (questionRecord.getText("id") != null && questionRecord.getText("id").equalsIgnoreCase(contentRecord.getText("id"))) {
                    questions.remove(contentRecord);
                    break;
                }
            }
            adapter.onQuestionsLoaded(questions, false);
            moderatorMode = false;
            updateFilterTitle();
            Snackbar.make(rootView4, ThemeColors.getString(ThemeColors.getString(AskQuestionStrings.askAQuestionLabelQuestionDeleted)), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * like is "like", "dislike" or null for an undone vote. It is stored under like_dislike next
     * to like_count and dislike_count, both taken from the server's record rather than counted
     * locally.
     */
    private void updateVotes(Object result, String like) {
        if (result != null) {
            ContentRecord questionRecord = (ContentRecord) result;
            if (questions.size() <= 0) {
                return;
            }
            for (ContentRecord contentRecord : questions) {
                if (questionRecord.getText("id") != null && questionRecord.getText("id").equalsIgnoreCase(contentRecord.getText("id"))) {
                    String likeCount = questionRecord.getText("like_count");
                    String dislikeCount = questionRecord.getText("dislike_count");
                    contentRecord.values.put("like_dislike" , like);
                    contentRecord.values.put("like_count" , likeCount);
                    contentRecord.values.put("dislike_count" , dislikeCount);
                    break;
                }
            }
            adapter.onQuestionsLoaded(questions, false);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports a screen view through Navigator2 once the super call has run.
        Navigator2.trackScreen(QuestionListFragment.this, Navigator2.createScreenView("102", "list", null));
    }


    /**
     * Any returning screen result triggers a full reload from offset 0, whatever its codes, so a
     * newly added question appears.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        reloadQuestions();
    }

    /**
     * Every branch falls through to the super call, whose value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case FILTER_MENU_ID:
                showFilterDialog();
                break;
            case INFO_MENU_ID:
                Intent intent = new Intent();
                intent.putExtra("screen", role);
                if(questionSettings!=null) {
                    // A flag is true only when the setting is exactly "1". A missing setting
                    // defaults to "0", so both flags are false.
                    intent.putExtra("showlike", questionSettings.getTextOrDefault("allowlike", "0").equals("1"));
                    intent.putExtra("dislike", questionSettings.getTextOrDefault("allowdislike", "0").equals("1"));
                }
                Navigator.openActivity(getActivity(), intent, QuestionInfoFragment.class.getCanonicalName(), ThemeColors.getString(AskQuestionStrings.askAQuestionLabelInfo));
                break;

            case MODERATE_MENU_ID:
                // Toggles edit mode and passes the new value to the adapter's setReadOnly.
                moderatorMode = !moderatorMode;
                updateFilterTitle();
                questionAdapterView.setReadOnly(moderatorMode);
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter for the next page. The progress bar is not requested, and
     * fetchQuestions would show it only at offset 0 anyway.
     */
    @Override
    public void onLoadMore(int offset, int limit) {
        loadQuestions(offset, limit, viewType, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.grey));

        String topbarText = getTitle();
        // The title may contain HTML markup. Below API 24 the one-argument fromHtml is used; from
        // 24 on, FROM_HTML_MODE_LEGACY keeps the same parsing. A null title leaves the toolbar as
        // it is.
        if(Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
            if(topbarText!=null)
                ((TCActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml(topbarText));
        }else {
            if(topbarText!=null)
                ((TCActivity)getActivity()).getSupportActionBar().setTitle(Html.fromHtml(topbarText, Html.FROM_HTML_MODE_LEGACY));

        }
    }
    /**
     * The order matters here: bundle values, settings and role are all settled before bindViews
     * and setupList, and setupList already starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView4 = inflater.inflate(R.layout.fragment_question_list, null, false);
        loggedIn = UserSession.isLoggedIn(getActivity());

        Bundle bundle  =getArguments();
        speakerId  = bundle.getString("speakerid");
        eventId = bundle.getString("eventid");
        sessionId = bundle.getString("sessionid");
        sessionName = bundle.getString("sessionname");
        speakerName = bundle.getString("speakername");
        speakerAsAttendee = bundle.getBoolean("speakerAsAttendee");
        // Null when the event has no settings row. In that case the online path of loadQuestions
        // requests nothing at all.
        questionSettings = DatabaseHelper.queryFirstWhere("questionsettings", "eventid", eventId);
        ContentRecord registrant = DatabaseHelper.queryFirstWhere("registrant", "id", UserSession.getRegistrant(getActivity()).getText("id"));
        if(questionSettings!=null && questionSettings.hasValue("moderation"))
            moderation = questionSettings.getText("moderation");
        // A missing reg_roles value falls back to attendee.
        role = registrant.getText("reg_roles");
        if(role == null) {
            role = AskQuestionStrings.attendeeRole;
        } else{
            // only the first of the comma separated roles is used
            String [] roles = role.split(",");
            if (roles != null) {
                role = roles[0];
            }
        }

        questionId = bundle.getString("questionid");
        fromNotification = bundle.getBoolean("FROM_NOIFICATION");

        if(!StringUtils.isBlank(sessionId)){
            if(role.equalsIgnoreCase(AskQuestionStrings.speakerRole)) {
                // a speaker who does not speak in this session is treated as an attendee
                String startUserId = UserSession.getRegistrantId(getActivity());
                // The join links speakers to their sessions, so any row means the logged-in
                // registrant speaks in this session. Both ids are quoted through sqlValue.
                List<ContentRecord> rec = DatabaseHelper.queryRaw("SELECT speakers.registrantid FROM speakers INNER JOIN speaker_session ON speaker_session.speakerid == speakers.id WHERE speaker_session.sessionid = "
                        + sqlValue(sessionId) + " AND speakers.registrantid= " + sqlValue(startUserId));
                if(rec == null || rec.isEmpty()){
                    role = AskQuestionStrings.attendeeRole;
                }
            }
        }
        // The speakerAsAttendee flag turns every role except moderator into attendee.
        if(speakerAsAttendee){
            if(!role.equalsIgnoreCase(AskQuestionStrings.moderatorRole))
            role = AskQuestionStrings.attendeeRole;
        }

        // A speaker under one-step moderation starts with the moderated filter on, and so sees
        // only questions in the moderated statuses.
        if(role.equalsIgnoreCase(AskQuestionStrings.speakerRole)  && moderation.equalsIgnoreCase("onestep")) {
            moderatedOnly = true;
        }

        bindViews(rootView4);
        setupList(rootView4);
        return rootView4;
    }

    /**
     * Takes one of three paths. A notification with a question id loads just that question. With a
     * network connection the request goes to the server through fetchQuestions. Otherwise a paged
     * SQL query runs against the local question table.
     */
    final void loadQuestions(int offset, int limit, String viewType,boolean progressBar) {


        // Online here means NetworkUtils.isOnline(), while the page path below checks
        // isNetworkAvailable instead.
        if(fromNotification && !StringUtils.isBlank(questionId)){
            if(filterMenuItem != null)
                filterMenuItem.setVisible(false);
            typeQuestionBar.setVisibility(View.GONE);
            speakerTopBar.setVisibility(View.GONE);
            if(NetworkUtils.isOnline()){
                this.progressBar.setVisibility(View.VISIBLE);
                sendQuestionAction(questionId);
            }else{
                // offline: read the question from the local database
                String escapedQuestionId = questionId.replace("'", "''");
                String selection = "Select * from question WHERE id = '" + escapedQuestionId + "'";
                // The moderated filter keeps questions that are sent to the speaker, approved,
                // denied, or answered (question_answer '1').
                if(moderatedOnly) {
                    selection = "Select * from question WHERE id = '" + escapedQuestionId
                            + "' AND (question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' OR  question_questionstatus= 'denied' ) ";
                }
                QuestionRequestObject questionRequestObject = new QuestionRequestObject(selection);
                AsyncInputOperations operations = new AsyncInputOperations(100015, questionRequestObject);

                Bundle bundle = new Bundle();
                bundle.putParcelable("addQuestionRequestObject", operations);
                if(getActivity().getSupportLoaderManager().getLoader(100015) != null){
                    getActivity().getSupportLoaderManager().restartLoader(100015, bundle, QuestionListFragment.this).forceLoad();
                }else {
                    getActivity().getSupportLoaderManager().initLoader(100015, bundle, QuestionListFragment.this).forceLoad();
                }
            }
        }else if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // With no settings row, nothing is requested and the spinner is not shown.
            if(questionSettings != null) {
                if(!questionSettings.hasValue("displayquestions")) {
                    questionsRecycler.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    if(filterMenuItem != null && infoMenuItem != null){
                        filterMenuItem.setVisible(false);
                        infoMenuItem.setVisible(false);
                        if(moderateMenuItem != null){
                            moderateMenuItem.setVisible(false);
                        }
                    }
                    questionsEnabled = false;
                } else {
                    // Attendees see questions only when displayquestions is exactly "1". Speakers
                    // and moderators fetch whenever the key exists.
                    if(role.equalsIgnoreCase(AskQuestionStrings.attendeeRole)) {
                        if(questionSettings.getText("displayquestions").equalsIgnoreCase("1")) {

                            fetchQuestions(offset, limit, viewType, progressBar);
                        } else{
                            questionsRecycler.setVisibility(View.INVISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            if(filterMenuItem != null && infoMenuItem != null){
                                filterMenuItem.setVisible(false);
                                infoMenuItem.setVisible(false);
                                if(moderateMenuItem != null){
                                    moderateMenuItem.setVisible(false);
                                }
                            }
                        }
                    }
                    else{
                        fetchQuestions(offset, limit, viewType, progressBar);
                    }
                }
            }

        } else {
            // offline: query the local database
            String selection = "";
            // Popular order puts unanswered questions first, then sorts by likes minus dislikes,
            // then newest first. For example, 5 likes and 2 dislikes (3) ranks above 4 likes and 3
            // dislikes (1).
            if(viewType.equalsIgnoreCase("popular")){
                if(sessionId!=null) {
                    if(moderatedOnly) {
                        selection = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  question_sessionid = " + sqlValue(sessionId)
                                + " AND (question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' OR  question_questionstatus= 'denied' )  ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT "
                                + limit + " OFFSET " + offset;
                    }else{
                        selection = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  question_sessionid = " + sqlValue(sessionId)
                                + "  ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT "
                                + limit + " OFFSET " + offset;
                    }
                }
                // This runs after the session branch, so when both sessionId and speakerId are set
                // the speaker query is the one used.
                if(speakerId!=null) {
                    if(moderatedOnly) {
                        selection = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  question_speakerid= " + sqlValue(speakerId)
                                + " AND (question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' OR  question_questionstatus= 'denied' )  ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT "
                                + limit + " OFFSET " + offset;
                    }else{
                        selection = "SELECT * ,like_count-dislike_count AS popularity FROM question WHERE  question_speakerid= " + sqlValue(speakerId)
                                + "  ORDER BY question_answer ASC, popularity DESC,question_timestampcreated DESC  LIMIT "
                                + limit + " OFFSET " + offset;
                    }
                }
            }else{
                if(sessionId!=null) {
                    if(moderatedOnly) {
                        selection = "Select * from question WHERE  question_sessionid = " + sqlValue(sessionId)
                                + " AND (question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' OR  question_questionstatus= 'denied' )   ORDER BY question_timestampcreated DESC LIMIT "
                                + limit + " OFFSET " + offset;
                    }else{
                        selection = "Select * from question WHERE  question_sessionid = " + sqlValue(sessionId)
                                + "  ORDER BY question_timestampcreated DESC LIMIT " + limit + " OFFSET " + offset;
                    }
                }
                if(speakerId!=null) {
                    if(moderatedOnly) {
                        selection = "Select * from question WHERE  question_speakerid= " + sqlValue(speakerId)
                                + " AND (question_questionstatus= 'senttospeaker' OR question_questionstatus= 'approved' OR  question_questionstatus= 'senttospeaker'  OR question_answer='1' OR  question_questionstatus= 'denied' )  ORDER BY question_timestampcreated DESC LIMIT "
                                + limit + " OFFSET " + offset;
                    }else{
                        selection = "Select * from question WHERE  question_speakerid= " + sqlValue(speakerId)
                                + " ORDER BY question_timestampcreated DESC LIMIT " + limit + " OFFSET " + offset;
                    }
                }
            }
            // Offline results use id 100015 and go to onAttendeeQuestionsLoaded instead of
            // onQuestionsLoaded.
            QuestionRequestObject questionRequestObject = new QuestionRequestObject(selection);
            AsyncInputOperations operations = new AsyncInputOperations(100015, questionRequestObject);

            Bundle bundle = new Bundle();
            bundle.putParcelable("addQuestionRequestObject", operations);
            if(getActivity().getSupportLoaderManager().getLoader(100015) != null){
                getActivity().getSupportLoaderManager().restartLoader(100015, bundle, QuestionListFragment.this).forceLoad();
            }else {
                getActivity().getSupportLoaderManager().initLoader(100015, bundle, QuestionListFragment.this).forceLoad();
            }
        }
    }

    /**
     * null becomes the unquoted SQL keyword NULL. Any other value is wrapped in single quotes with
     * inner quotes doubled by DatabaseUtils.sqlEscapeString. A comparison with NULL is never true
     * in SQL, so a query built from a null id returns no rows.
     */
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Builds the server page request under id 10003, whose result is handled by onQuestionsLoaded.
     */
    private void fetchQuestions(int offset, int limit, String viewType,boolean progressBar) {

        // The spinner is shown only for the first page, and only when the caller asks for it.
        if(offset==0) {
            if(progressBar)
                this.progressBar.setVisibility(View.VISIBLE);
        }
        List<ParcelableNameValuePair> values = new ArrayList<>();
        // The session and speaker ids are added only when they are set, so the request can carry
        // either, both or neither.
        if (sessionId != null) {
            values.add(new ParcelableNameValuePair("sessionid", sessionId));
        }
        if (speakerId != null) {
            values.add(new ParcelableNameValuePair("speakerid", speakerId));
        }
        // The offset sent here comes back in the result's pairs, and onQuestionsLoaded uses it to
        // decide whether to replace the list.
        values.add(new ParcelableNameValuePair("offset", offset+""));
        values.add(new ParcelableNameValuePair("limit", limit+""));
        values.add(new ParcelableNameValuePair("eventid", this.eventId));
        values.add(new ParcelableNameValuePair("viewtype", viewType));
        values.add(new ParcelableNameValuePair("moderated", moderatedOnly ? "1":"0"));
        ContentRecord registrantRecord = UserSession.getRegistrant(getActivity());
        values.add(new ParcelableNameValuePair("registrant", registrantRecord.getText("id")));
        QuestionRequestObject requestObject = new QuestionRequestObject(values, false);

        AsyncInputOperations operations = new AsyncInputOperations(10003, requestObject);

        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject", operations);
        if(getActivity().getSupportLoaderManager().getLoader(10003) != null){
            getActivity().getSupportLoaderManager().restartLoader(10003, bundle, QuestionListFragment.this).forceLoad();
        }else {
            getActivity().getSupportLoaderManager().initLoader(10003, bundle, QuestionListFragment.this).forceLoad();
        }
    }

    /**
     * Adds nothing when there is no login, in which case actions carry only eventid and
     * questionid. It mutates the given list and returns that same list.
     */
    private List<ParcelableNameValuePair> addLoginParams(List<ParcelableNameValuePair> values) {
        String timestamp = DateFormatter.currentTimeSeconds();
        String login = UserSession.getLogin(getContext());
        if(!StringUtils.isBlank(login)) {
            values.add(new ParcelableNameValuePair("login", login));
            values.add(new ParcelableNameValuePair("hashversion", "2"));
            // The hash and currenttimestamp use the same timestamp string, read once above, so
            // both values match in the request.
            values.add(new ParcelableNameValuePair("hash", UserSession.createHash(getContext(), timestamp)));
            values.add(new ParcelableNameValuePair("currenttimestamp", timestamp));
            ContentRecord registrantRecord = UserSession.getRegistrant(getActivity());
            values.add(new ParcelableNameValuePair("registrant", registrantRecord.getText("id")));
        }
        return values;
    }
    /**
     * Handles local query results (100015). Unlike onQuestionsLoaded it never clears the list and
     * relies on reloadQuestions having cleared it for the first page. It also stops the
     * swipe-refresh indicator.
     */
    private void onAttendeeQuestionsLoaded(Object contentRecords) {
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
          if(contentRecords!=null){
              List<ContentRecord> record =    (List<ContentRecord>) contentRecords;

              if (record != null) {

                  for (ContentRecord contentRecord : record) {
                      if(!questions.contains(contentRecord)){
                          questions.add(contentRecord);
                      }
                  }

                  if (record.size() > 0)
                      adapter.onQuestionsLoaded(questions, true);
              }
              // Any non-null result shows the offline-content message, even when the page is
              // empty.
              Snackbar.make(rootView4, ThemeColors.getString(AskQuestionStrings.askAQuestionLabelOfflineContent),Snackbar.LENGTH_LONG).show();
          }
        if(questions.size() ==0){
            questionsRecycler.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            swipeRefresh.setEnabled(false);

            if(filterMenuItem != null && infoMenuItem != null){
                filterMenuItem.setVisible(false);
                infoMenuItem.setVisible(false);
                if(moderateMenuItem != null){
                    moderateMenuItem.setVisible(false);
                }
            }
        }

        // A notification view keeps the filter hidden even after the empty-list handling above.
        if (fromNotification) {
            if(filterMenuItem != null)
                filterMenuItem.setVisible(false);
        }
    }
    /**
     * Dialog listener that passes the tapped position straight to setSortMode and then dismisses
     * the dialog.
     */
    private class QuestionItemClickListener implements DialogInterface.OnClickListener {

        private QuestionListFragment fragment;
        private QuestionItemClickListener(QuestionListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, final int which) {
            fragment.setSortMode(which);
            dialog.dismiss();
        }
    }

    /**
     * Handles show-on-external-screen (10012) and hide-from-external-screen (10016) by copying
     * question_showonexternalscreen into the matching record.
     */
    private void updateExternalScreenState(Object result) {
        if(result!=null){
            ContentRecord questionRecord = (ContentRecord) result;
			if (questions.size() <=0) {
				return;
			}
			for (ContentRecord contentRecord : questions) {
                if(questionRecord.getText("id")!=null && questionRecord.getText("id").equalsIgnoreCase(contentRecord.getText("id"))){
                    String status = questionRecord.getText("question_showonexternalscreen");
                    contentRecord.values.put("question_showonexternalscreen",status);
                    break;
                }
            }
            adapter.onQuestionsLoaded(questions,false);
        }
    }

    /**
     * The first load has usually already run by the time this is called. That is why
     * questionsEnabled and fromNotification are checked here, and why the load code null-checks
     * these items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        filterMenuItem = menu.add(Menu.NONE, FILTER_MENU_ID, 0, ThemeColors.getString("session_action_filter"));
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        filterMenuItem.setIcon(ViewHelper.tintDrawableMultiply(
                getActivity(),
                R.drawable.icon_sessionfilter,
                ThemeColors.getColor("navigationColor")
        ));
        // With no settings row for the event, both flags are false.
        boolean allowLike = questionSettings != null && questionSettings.getTextOrDefault("allowlike", "0").equals("1");
        boolean allowDislike = questionSettings != null && questionSettings.getTextOrDefault("allowdislike", "0").equals("1");
        // An attendee gets the info item only when liking or disliking is allowed; every other
        // role always gets it.
        if (!(AskQuestionStrings.attendeeRole.equals(role))
            || allowLike || allowDislike) {

            infoMenuItem = menu.add(Menu.NONE, INFO_MENU_ID, 1, ThemeColors.getString(AskQuestionStrings.askAQuestionLabelInfo));
            infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            infoMenuItem.setIcon(ViewHelper.tintDrawableMultiply(
                    getActivity(),
                    R.drawable.navbar_icon_info,
                    ThemeColors.getColor("navigationColor")
            ));
        }

        // The edit item appears for a moderator when moderation is not "none", and for a speaker
        // only when it is "none".
        if(role.equalsIgnoreCase("moderator") && !moderation.equalsIgnoreCase("none")) {
            moderateMenuItem = menu.add(Menu.NONE, MODERATE_MENU_ID, 2, ThemeColors.getString(AskQuestionStrings.askAQuestionActionEdit));
            moderateMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else if(role.equalsIgnoreCase(AskQuestionStrings.speakerRole) && moderation.equalsIgnoreCase("none")) {
            moderateMenuItem = menu.add(Menu.NONE, MODERATE_MENU_ID, 2, ThemeColors.getString(AskQuestionStrings.askAQuestionActionEdit));
            moderateMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if(!questionsEnabled) {
            // Hiding requires both filter and info items. For example, an attendee with likes and
            // dislikes off has no info item, so the filter stays visible here.
            if(filterMenuItem != null && infoMenuItem != null){
                filterMenuItem.setVisible(false);
                infoMenuItem.setVisible(false);
                if(moderateMenuItem != null){
                    moderateMenuItem.setVisible(false);
                }
            }
        }

        if (fromNotification) {
            if(filterMenuItem != null)
                filterMenuItem.setVisible(false);
        }

    }
    /**
     * Each loader gets the AsyncInputOperations stored under "addQuestionRequestObject", or null
     * when args is null, and runs it through a QuestionOperations.
     */
    @Override
    public androidx.loader.content.Loader<Object> onCreateLoader(int id, Bundle args) {
        AsyncInputOperations operations =  null;
        if(args!=null)
        operations = args.getParcelable("addQuestionRequestObject");
        AsyncOperationLoader<Object> itemLoader = new AsyncOperationLoader<>(getActivity(), new QuestionOperations(getActivity()), operations);
        return itemLoader;
    }
    /**
     * A null result shows a generic message, and a String result is shown as the message itself.
     * Neither reaches the handlers below, so no list update happens.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Object> loader, Object result) {
        if (result == null) {
            Snackbar.make(rootView4, ThemeColors.getString("general_alert_message_something_wrong"), Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (result instanceof String) {
            Snackbar.make(rootView4, result.toString(), Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The case labels are the same numbers the request methods passed to AsyncInputOperations.
        // A new request type needs a matching case here, or its result is silently ignored.
        switch (loader.getId()) {
            case 10016:
                updateExternalScreenState(result);
                break;
            case 10033:
                onQuestionsLoaded(result);
                break;
            case 10003:
                onQuestionsLoaded(result);
                break;
            case 100015:
                onAttendeeQuestionsLoaded(result);
                break;
            case 10004:
                updateVotes(result, "like");
                break;
            case 10005:
                updateVotes(result, null);
                break;
            case 10006:
                updateVotes(result, "dislike");
                break;
            case 10007:
                updateVotes(result, null);
                break;
            case 10008:
                updateExternalFlag(result);
                break;
            case 10009:
                updateQuestionStatus(result);
                break;
            case 10010:
                updateQuestionStatus(result);
                break;
            case 10011:
                updateQuestionStatus(result);
                break;
            case 10012:
                updateExternalScreenState(result);
                break;
            case 10013:
                markAnsweredLocally(result);
                break;
            case 100017:
                updateExternalFlag(result);
                break;
            case 100018:
                updateQuestionStatus(result);
                break;
            default:
                return;
        }
    }

    /**
     * Nothing is released here; the questions list and adapter keep their contents.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Object> loader) {

    }
}
