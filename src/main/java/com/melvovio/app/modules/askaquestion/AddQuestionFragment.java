/*
 * Lets a user write a question for an event, optionally aimed at a session or one speaker, check
 * the form and post it through a loader. onCreateView reads the fragment arguments and the
 * question settings, then binds the views and starts the speaker lookup. Speakers come back in
 * onLoadFinished under loader id 10002, where a leading 'to all' entry is added when there are
 * several. The send menu item (id 9000) runs the checks in onOptionsItemSelected, and sendQuestion
 * builds the request and starts loader 10001, whose JSON reply is handled in onLoadFinished. The
 * anonymous, loggedIn, showNameInputs and isSending flags link these steps: updateViews sets
 * showNameInputs, and isSending blocks repeat sends until a reply fails or cannot be parsed.
 */
package com.melvovio.app.modules.askaquestion;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.ModuleFlags.UserSession;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the anonymous checkbox and the speaker arrow, and as the loader
 * callback for both the send loader (10001) and the speaker query loader (10002), which are told
 * apart by loader id.
 */
public class AddQuestionFragment extends BaseFragment implements
        View.OnClickListener,
        LoaderManager.LoaderCallbacks<Object> {

    private ImageView anonymousCheckbox, arrowDown;
    /**
     * Read from the fragment arguments in onCreateView. speakerId fixes one speaker and skips the
     * speaker query, sessionId narrows the query and adds sessionid to the request, and eventId is
     * added to every request.
     */
    private String speakerId, eventId, sessionId;
    private ContentRecord speaker = null;
    TextView speakerNameText;
    Dialog speakerDialog;
    /**
     * Speaker whose id goes out with the question: the record looked up from speakerId, the first
     * loaded speaker, or the added 'to all' record, which has only a name and is therefore
     * recognised by name in sendQuestion.
     */
    ContentRecord selectedSpeaker;
    /**
     * anonymous follows the checkbox. showNameInputs is set only in updateViews, for logged-out
     * users. isSending blocks a second send while one is pending. analyticsSent lets sendQuestion
     * track at most one action per attempt and is reset in onOptionsItemSelected.
     */
    private boolean anonymous, loggedIn, isSending, showNameInputs,analyticsSent;
    private TextView labelName, labelCompany,questionerNameCenter;
    /**
     * Stays false unless the questionsettings record has an allowanonymous value other than "0".
     * It controls whether the anonymous row is shown and whether the second name and company check
     * in onOptionsItemSelected runs.
     */
    private boolean allowAnonymous = false;
    /**
     * The inflated root, used as the Snackbar anchor. It is set to null in onDestroyView, so the
     * reply handling checks it before showing an error.
     */
    private View rootView5;
    /**
     * Replaced as a whole by the 10002 loader result, after which it may start with the 'to all'
     * record. The arrow only opens the dialog when the list holds more than one entry.
     */
    List<ContentRecord> speakers = new ArrayList<>();
    /**
     * Receives message 2 after a send that succeeds.
     */
    private Handler handler = new RefreshHandler(this);
    private RelativeLayout attendeeDataLayout, attendeeDetailLayout, anonymousLayout, speakersLayout;
    private EditText nameInput, companyInput, questionInput;

    /**
     * Turns the current form state into name/value parameters and starts loader 10001 with them.
     * The server reply comes back in onLoadFinished.
     */
    private void sendQuestion(String description) {
        DateFormatter.currentTimeSeconds();
        List<ParcelableNameValuePair> params = new ArrayList<>();
        params.add(new ParcelableNameValuePair("eventid", eventId));
        if (sessionId != null) {
            params.add(new ParcelableNameValuePair("sessionid", sessionId));
            // A question tied to a session is tracked once under the session id. The speaker
            // branch below tracks only when there is no session, so each attempt records one
            // action at most.
            if(!analyticsSent){
                AnalyticsTracker.INSTANCE.trackAction("addquestion","session",sessionId);
                analyticsSent=true;
            }
        }

        // A selected record whose joined name equals the localized 'to all' label is taken as the
        // 'to all' entry, and no speakerid is sent. A real speaker such as "Ana Ruiz" does not
        // match, so its id is added.
        if (selectedSpeaker != null) {
            String selectedName = StringUtils.joinWithSpace(selectedSpeaker.getText("firstname"),selectedSpeaker.getText("name"));
            if (!selectedName.equalsIgnoreCase(ThemeColors.getText(AskQuestionStrings.askAQuestionLabelToAll))) {
                params.add(new ParcelableNameValuePair("speakerid", selectedSpeaker.getText("id")));
                if (sessionId == null) {
                    if(!analyticsSent) {
                        AnalyticsTracker.INSTANCE.trackAction("addquestion", "speaker", selectedSpeaker.getText("id"));
                        analyticsSent = true;
                    }
                }
            }
        }

        // The question text passes through escapeUnicode before sending, and the anonymous flag is
        // sent as "1" or "0".
        params.add(new ParcelableNameValuePair("description", StringUtils.escapeUnicode(description)));
        String anoString = anonymous ? "1" : "0";
        params.add(new ParcelableNameValuePair("anonymous", anoString));

        // The attendee's id is sent as registrant whenever a logged-in attendee with a non-blank
        // id exists, whether or not the question is anonymous. In the anonymous case the
        // attendee's name and company are added as well.
        UserSession.init(getContext());
        ContentRecord atendee = UserSession.getAttendee(getActivity());
        if (!anonymous) {
            if (atendee != null && !StringUtils.isBlank(atendee.getText("id"))) {
                params.add(new ParcelableNameValuePair("registrant", atendee.getText("id")));
            }
        } else {
            if (atendee != null && !StringUtils.isBlank(atendee.getText("id"))) {
                params.add(new ParcelableNameValuePair("registrant", atendee.getText("id")));
                params.add(new ParcelableNameValuePair("askbyname", atendee.getText("name")));
                params.add(new ParcelableNameValuePair("askbycompany", atendee.getText("company")));
            }
        }

        // In name-input mode (logged out and not anonymous) the typed name and company are trimmed
        // and added. Blank fields are skipped, though onOptionsItemSelected has already rejected
        // blanks in this mode.
        if (showNameInputs) {
            if (nameInput.getText() != null && !StringUtils.isBlank(nameInput.getText().toString())) {
                params.add(new ParcelableNameValuePair("askbyname", nameInput.getText().toString().trim()));
            }
            if (companyInput.getText() != null && !StringUtils.isBlank(companyInput.getText().toString())) {
                params.add(new ParcelableNameValuePair("askbycompany", companyInput.getText().toString().trim()));
            }
        }


        // The request is wrapped in a parcelable operation with id 10001 so it can travel in the
        // loader's argument bundle under the key that onCreateLoader reads.
        QuestionRequestObject questionRequestObject = new QuestionRequestObject(params, false);
        AsyncInputOperations addQuestionAsyncObject = new AsyncInputOperations(10001, questionRequestObject);
        Bundle operationArgs = new Bundle();
        operationArgs.putParcelable("addQuestionRequestObject", addQuestionAsyncObject);
        Loader<Object> loader = getActivity().getSupportLoaderManager().getLoader(10001);
        // An existing loader 10001 is restarted so each send uses the new arguments, and a new one
        // is created otherwise. In both branches forceLoad starts the work at once.
        if (loader != null) {
            getActivity().getSupportLoaderManager().restartLoader(10001, operationArgs, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(10001, operationArgs, this).forceLoad();
        }
    }

    /**
     * Looks up the form views, applies the theme font, text colour and localized labels, and
     * attaches the click handlers of the two clickable images. For a logged-in user it also fills
     * the read-only attendee card.
     */
    private void bindViews(View view) {
        RoundedImageView profilePhoto = (RoundedImageView)view.findViewById(R.id.rounded_image_attendee);
        profilePhoto.setContentDescription("general_label_image");
        TextView attendeeName = (TextView) view.findViewById(R.id.tv_name_attendee);
        TextView attendeeCompany = (TextView) view.findViewById(R.id.tv_company_name_attendee);
        nameInput = (EditText) view.findViewById(R.id.et_name_attendee);
        companyInput = (EditText) view.findViewById(R.id.et_company_attendee);
        anonymousCheckbox = (ImageView) view.findViewById(R.id.image_button_checked_anonymous);
        arrowDown = (ImageView) view.findViewById(R.id.iv_arrow_down);
        speakerNameText = (TextView) view.findViewById(R.id.tv_speaker_name);
        attendeeDataLayout = (RelativeLayout) view.findViewById(R.id.rel_attendee_data_input);
        attendeeDetailLayout = (RelativeLayout) view.findViewById(R.id.rel_attendee_detail);
        TextView tvinitial = (TextView) view.findViewById(R.id.tv_profile_initial);
        anonymousLayout = (RelativeLayout) view.findViewById(R.id.rel_attendee_anonynmous);
        labelName = (TextView) view.findViewById(R.id.tv_label_name);
        labelCompany = (TextView) view.findViewById(R.id.tv_label_company);
        TextView speakerLabel = (TextView) view.findViewById(R.id.tv_speaker);
        TextView anonymousLabel = (TextView) view.findViewById(R.id.tv_post_question_anonymously);
        questionInput = (EditText) view.findViewById(R.id.tv_question);
        speakersLayout = (RelativeLayout) view.findViewById(R.id.rel_show_speakers);
        questionerNameCenter = (TextView) view.findViewById(R.id.tv_questioner_name_center);

        ViewHelper.applyTextFont(attendeeName);
        ViewHelper.applyTextFont(attendeeCompany);
        ViewHelper.applyTextFont(nameInput);
        ViewHelper.applyTextFont(companyInput);
        ViewHelper.applyTextFont(speakerNameText);
        ViewHelper.applyTextFont(labelName);
        ViewHelper.applyTextFont(labelCompany);
        ViewHelper.applyTextFont(speakerLabel);
        ViewHelper.applyTextFont(anonymousLabel);
        ViewHelper.applyTextFont(questionInput);
        ViewHelper.applyTextFont(questionerNameCenter);


        ViewHelper.setTextViewColor(R.id.tv_name_attendee, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_company_name_attendee, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.et_name_attendee, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.et_company_attendee, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_speaker_name, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_label_name, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_label_company, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_post_question_anonymously, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_question, ThemeColors.getColor("textcolor"), view);
        ViewHelper.setTextViewColor(R.id.tv_questioner_name_center, ThemeColors.getColor("textcolor"), view);

        labelName.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionPlaceholderName));
        labelCompany.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionPlaceholderCompany));
        speakerLabel.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionLabelSpeaker));
        anonymousLabel.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionLabelPostYourQuestionAnonymously));
        questionInput.setHint(ThemeColors.getText(AskQuestionStrings.askAQuestionLabelTypeYourQuestion));

        view.setBackgroundColor(Color.TRANSPARENT);
        anonymousCheckbox.setOnClickListener(this);
        arrowDown.setOnClickListener(this);
        arrowDown.setContentDescription("general_action_filter");
        // The attendee is used here without a null check, so this branch depends on UserSession
        // returning an attendee whenever isLoggedIn was true in onCreateView.
        if (loggedIn) {
            ContentRecord attendee = UserSession.getAttendee(getActivity());
            // With an image URL the photo is loaded asynchronously through ProfileImageCallback2.
            // Otherwise the photo is hidden and the initials of the first and last name are shown
            // in its place.
            if (attendee.hasValue("imageurl")) {
                ProfileImageCallback2 profileImageCallback = new ProfileImageCallback2(this, profilePhoto, view, attendee);
                ImageUtil.showImageInView(attendee.getText("imageurl"), profilePhoto, profileImageCallback);
            } else {
                profilePhoto.setVisibility(View.GONE);
                tvinitial = (TextView) view.findViewById(R.id.tv_profile_initial);
                tvinitial.setVisibility(View.VISIBLE);
                tvinitial.setText(DensityUtils.getInitial(attendee.getText("firstname")) + DensityUtils.getInitial(attendee.getText("name")));
            }
            // The full name joins firstname and name with empty defaults. For example, firstname
            // "Ana" with no name gives "Ana ", which passes the trim check. With both parts
            // missing the string is a single space, the block is skipped, and the views keep their
            // layout defaults.
            attendeeName.setText(attendee.getTextOrDefault("firstname", "") + " " + attendee.getTextOrDefault("name", ""));
            String dealerStringForAttendeeDetail = attendee.getTextOrDefault("firstname", "") + " " + attendee.getTextOrDefault("name", "");
            if (dealerStringForAttendeeDetail != null && dealerStringForAttendeeDetail.trim().length() > 0) {
                attendeeName.setVisibility(View.VISIBLE);
                attendeeCompany.setVisibility(View.VISIBLE);
                attendeeName.setText(dealerStringForAttendeeDetail);
                questionerNameCenter.setVisibility(View.GONE);
                // Without a company, the two-line name and company pair is swapped for a single
                // centred name.
                if (attendee.hasValue("company")) {
                    attendeeCompany.setText(attendee.getText("company"));
                } else {
                    attendeeName.setVisibility(View.GONE);
                    attendeeCompany.setVisibility(View.GONE);
                    questionerNameCenter.setVisibility(View.VISIBLE);
                    questionerNameCenter.setText(dealerStringForAttendeeDetail);
                }
            }
        }
    }

    /**
     * Refreshes which sections are visible first. Then it either fixes the speaker from speakerId
     * without a query, or builds a SQL query for speakers that allow Q&A and runs it through
     * loader 10002.
     */
    private void loadSpeakers() {
        updateViews();
        // A given speakerId pins the question to that speaker. The arrow is hidden so the dialog
        // cannot be opened, and the speakers list stays empty.
        if (speakerId != null) {
            speaker = DatabaseHelper.queryFirstWhere("speakers", "id", speakerId);
            selectedSpeaker = speaker;
            speakerNameText.setText(StringUtils.joinWithSpace(selectedSpeaker.getText("firstname"),speaker.getText("name")));
            arrowDown.setVisibility(View.GONE);
        } else {
            // Without a session, every Q&A-enabled speaker of the event is listed. With a session,
            // only speakers linked to it through speaker_session are listed, sorted
            // case-insensitively by last name and then first name.
            String query = "Select firstname,name,id FROM speakers where speakers.allowQandA = 1 AND eventid= " + eventId;
            if (sessionId != null) {
                query = " SELECT speakers.firstname, speakers.name , speakers.id FROM speakers JOIN speaker_session ON speakers.id = speaker_session.speakerid\n" +
                        " WHERE speakers.allowQandA = 1 AND speaker_session.sessionid = " + sessionId + " ORDER BY speakers.name COLLATE NOCASE, speakers.firstname COLLATE NOCASE";
            }
            QuestionRequestObject questionRequestObject = new QuestionRequestObject(query);
            AsyncInputOperations getSpeakersAOTask = new AsyncInputOperations(10002, questionRequestObject);
            Bundle operationArgs = new Bundle();
            operationArgs.putParcelable("addQuestionRequestObject", getSpeakersAOTask);
            // restartLoader replaces any existing 10002 loader, so the speaker query always uses
            // the current arguments.
            getActivity().getSupportLoaderManager().restartLoader(10002, operationArgs, this).forceLoad();
        }
    }


    /**
     * Closes this screen by passing the request to the activity's back handling.
     */
    final void goBack() {
        getActivity().onBackPressed();
    }


    /**
     * Logged-out users see the editable name and company inputs. showNameInputs is true only when
     * they are not anonymous, which makes those fields required and sent, while anonymous users
     * see 'optional' labels. Logged-in users see the attendee card instead.
     */
    private void updateViews() {
        if (!loggedIn) {
            attendeeDetailLayout.setVisibility(View.GONE);
            attendeeDataLayout.setVisibility(View.VISIBLE);
            if (!anonymous) {
                labelName.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionPlaceholderName));
                labelCompany.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionPlaceholderCompany));
                showNameInputs = true;
            } else {
                labelName.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionLabelNameOptional));
                labelCompany.setText(ThemeColors.getText(AskQuestionStrings.askAQuestionLabelCompanyOptional));
                showNameInputs = false;
            }
        } else {
            attendeeDetailLayout.setVisibility(View.VISIBLE);
            attendeeDataLayout.setVisibility(View.GONE);
        }

        // The anonymous row appears only when the question settings allow anonymity.
        if (!allowAnonymous) {
            anonymousLayout.setVisibility(View.GONE);
        } else {
            anonymousLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new cancelable dialog on each call, with a vertical RecyclerView over the current
     * speakers list. Rows are separated by a 2-pixel divider in the theme's cellSeparator colour.
     * The dialog is kept in speakerDialog so onDestroyView can dismiss it.
     */
    private void showSpeakerDialog() {
        speakerDialog = new Dialog(getActivity());
        speakerDialog.setTitle(ThemeColors.getText(AskQuestionStrings.askAQuestionActionSelectSpeaker));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_speaker_list, null, false);
        speakerDialog.setContentView(dialogView);
        speakerDialog.setCancelable(true);
        RecyclerView recyclerView = speakerDialog.findViewById(R.id.recycle_view_speakers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                mLayoutManager.getOrientation());
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(2, 2);
        divider.setShape(GradientDrawable.RECTANGLE);
        divider.setColor(ThemeColors.getColor("cellSeparator"));
        dividerItemDecoration.setDrawable(divider);

        recyclerView.addItemDecoration(dividerItemDecoration);
        SpeakerAdapter adapter = new AddQuestionFragment.SpeakerAdapter(speakers);
        recyclerView.setAdapter(adapter);
        speakerDialog.show();
    }

    /**
     * Releases the view references and dismisses an open speaker dialog. Loader results that
     * arrive later are handled by the null checks on rootView5 and speakersLayout in
     * onLoadFinished.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        questionInput = null;
        companyInput = null;
        nameInput = null;
        anonymousCheckbox = null;
        arrowDown = null;
        attendeeDetailLayout = null;
        speakersLayout = null;
        anonymousLayout = null;
        attendeeDataLayout = null;
        labelCompany = null;
        labelName = null;
        speakerNameText = null;
        questionerNameCenter = null;
        if (speakerDialog != null) {
            speakerDialog.dismiss();
        }
        speakerDialog = null;
        rootView5 = null;
    }

    @Override
    public void onClick(View v) {
        // Toggling the checkbox flips anonymous, swaps the drawable and reruns updateViews, which
        // changes the labels and whether the name fields are required and sent.
        switch (v.getId()) {
            case R.id.image_button_checked_anonymous:
                if (!anonymous) {
                    anonymous = true;
                    anonymousCheckbox.setImageResource(R.drawable.checkbox_checked);
                    updateViews();
                } else {
                    anonymous = false;
                    anonymousCheckbox.setImageResource(R.drawable.checkbox_unchecked);
                    updateViews();
                }
                break;
            case R.id.iv_arrow_down:
                //show dialog if speaker list size greater than 1
                if (speakers.size() > 1) {
                    showSpeakerDialog();
                }
                break;
        }
    }

    /*Loaders*/
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Both loaders share this path. The parcelable operation is read from the bundle key used
        // by sendQuestion and loadSpeakers, then passed with a QuestionOperations instance to a
        // generic AsyncOperationLoader. A null bundle gives a loader with a null operation.
        AsyncInputOperations addQuestionAsyncObject = null;
        if (args != null) {
            addQuestionAsyncObject = (AsyncInputOperations) args.getParcelable("addQuestionRequestObject");
        }
        return new AsyncOperationLoader<>(getActivity(), new QuestionOperations(getActivity()), addQuestionAsyncObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the send action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is parsed as HTML. Versions above Android M use the overload that takes flags,
        // and older versions use the single-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            ((TCActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(getTitle(), Html.FROM_HTML_MODE_LEGACY));
        else
            ((TCActivity) getActivity()).getSupportActionBar().setTitle(Html.fromHtml(getTitle()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the send item added in onCreateOptionsMenu is handled, and taps are ignored while a
        // send is pending.
        if (item.getItemId() == 9000) {
            if (!isSending) {
                // Resetting analyticsSent lets each new send attempt track one action.
                analyticsSent=false;
                if (NetworkUtils.isConnected(getActivity())) {
                    String question = questionInput.getText().toString().trim();
                    // In name-input mode, both name and company are required. A combined message
                    // appears when both are empty, otherwise a message for the missing field, and
                    // each failure returns without sending.
                    if (showNameInputs) {
                        if (nameInput.getText().toString().trim().length() == 0 && companyInput.getText().toString().trim().length() == 0) {
                            Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionPleaseTypeNameAndCompany), Snackbar.LENGTH_LONG).show();
                            return super.onOptionsItemSelected(item);
                        }

                        if (nameInput.getText().toString().trim().length() == 0) {
                            Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionErrorFillInName), Snackbar.LENGTH_LONG).show();
                            return super.onOptionsItemSelected(item);
                        }

                        if (companyInput.getText().toString().trim().length() == 0) {
                            Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionErrorFillInCompany), Snackbar.LENGTH_LONG).show();
                            return super.onOptionsItemSelected(item);
                        }

                    }
                    // A second check with the same messages runs when anonymity is allowed but not
                    // chosen and the input fields are on screen.
                    if (anonymous == false && allowAnonymous == true) {
                        if (attendeeDataLayout.getVisibility() == View.VISIBLE) {
                            if ((nameInput.getText().toString().trim().length() == 0) && (companyInput.getText().toString().trim().length() == 0)) {
                                Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionPleaseTypeNameAndCompany), Snackbar.LENGTH_LONG).show();
                                return super.onOptionsItemSelected(item);
                            }

                            if (nameInput.getText().toString().trim().length() == 0) {
                                Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionErrorFillInName), Snackbar.LENGTH_LONG).show();
                                return super.onOptionsItemSelected(item);
                            }

                            if (companyInput.getText().toString().trim().length() == 0) {
                                Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionErrorFillInCompany), Snackbar.LENGTH_LONG).show();
                                return super.onOptionsItemSelected(item);
                            }

                        }
                    }
                    // Only a non-empty trimmed question is sent. isSending is set before
                    // sendQuestion so a quick second tap is ignored.
                    if (question.length() > 0) {
                        isSending = true;
                        sendQuestion(question);
                    } else {
                        Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.askAQuestionErrorFillInQuestion), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // When there is no connection, only a message is shown, and isSending stays
                    // false so the user can try again.
                    Snackbar.make(rootView5, ThemeColors.getText(AskQuestionStrings.checkinLabelNoInternet), Snackbar.LENGTH_LONG).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle from getArguments is used without a check, so the fragment must be created
        // with arguments. The login state and the anonymity setting are read before bindViews and
        // loadSpeakers, which depend on them.
        rootView5 = inflater.inflate(R.layout.fragment_add_question, null, false);
        Bundle b = getArguments();
        speakerId = b.getString("speakerid");
        eventId = b.getString("eventid");
        sessionId = b.getString("sessionid");
        loggedIn = UserSession.isLoggedIn(getActivity());
        ContentRecord questionSettings = DatabaseHelper.queryOne("questionsettings");
        // This local string shadows the anonymous field; only allowAnonymous is set here. For
        // example, allowanonymous "0" gives false, and "1" or any other text gives true.
        String anonymous = null;
        if (questionSettings != null) {
            if (questionSettings.hasValue("allowanonymous")) {
                anonymous = questionSettings.getText("allowanonymous");
                allowAnonymous = anonymous.equalsIgnoreCase("0") ? false : true;
            }
        }
        bindViews(rootView5);
        loadSpeakers();
        return rootView5;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The send action uses id 9000, the value onOptionsItemSelected checks for, and is always
        // shown in the action bar.
        menu.add(0, 9000, 0, ThemeColors.getText(AskQuestionStrings.askAQuestionActionSend))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        int Status = loader.getId();
        switch (Status) {
            case 10001:
                if (data != null) {
                    // status and error start empty, so a JSONException leaves whichever has not
                    // been read still empty. Success needs status "200" and an empty error, as in
                    // {"status":"200","error":""}. A reply with status "200" and no error key also
                    // counts as success, because the exception leaves error empty.
                    String status = "", error = "";
                    JSONObject jsonResponse = (JSONObject) data;
                    try {
                        status = jsonResponse.getString("status");
                        error = jsonResponse.getString("error");
                    } catch (JSONException e) {
                        isSending = false;
                        Log.e("TC : ADD_QUESTION", "Error while parsing response of send question ");
                    }
                    if (status.equalsIgnoreCase("200") && error.equalsIgnoreCase("")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // On failure isSending is cleared so the user can resend, and the server's
                        // error text is shown if the view still exists.
                        isSending = false;
                        if (rootView5 != null) {
                            Snackbar.make(rootView5, error, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 10002:
                // The result is dropped once the view is gone, since speakersLayout is set to null
                // in onDestroyView.
                if (data != null && speakersLayout != null) {
                    // The loader returns the queried rows as a list of ContentRecord, which
                    // replaces the current speakers list.
                    speakers = (ArrayList<ContentRecord>) data;
                    //hide the arrow if there is only one speaker in list
                    if (speakers.size() == 0) {
                        speakersLayout.setVisibility(View.GONE);
                    } else if (speakers.size() == 1) {
                        arrowDown.setVisibility(View.GONE);
                    }
                    // The first speaker is selected by default. With several speakers a 'to all'
                    // record holding only a name is put at index 0 and becomes the selection, so
                    // by default no speakerid is sent. For example, speakers A and B become [to
                    // all, A, B].
                    if(speakers.size() > 0) {
                        selectedSpeaker = speakers.get(0);
                        String name = StringUtils.joinWithSpace(selectedSpeaker.getText("firstname"),selectedSpeaker.getText("name"));
                        speakerNameText.setText(name);
                        //if size of speaker list is greater than 1, we add a toall object to list
                        if (speakers.size() > 1) {
                            ContentRecord all = new ContentRecord();
                            String allString = ThemeColors.getText(AskQuestionStrings.askAQuestionLabelToAll);
                            all.values.put("name", allString);
                            speakers.add(0, all);
                            selectedSpeaker = speakers.get(0);
                            speakerNameText.setText(allString);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Lists the speakers in the selection dialog, including the 'to all' entry. Row clicks go to
     * SpeakerClickListener, which receives the holder and this adapter.
     */
    class SpeakerAdapter extends RecyclerView.Adapter<SpeakerAdapter.ViewHolder> {
        /**
         * Reference to the enclosing fragment, reachable through the adapter that is passed to
         * SpeakerClickListener.
         */
        final AddQuestionFragment fragment = AddQuestionFragment.this;
        private List<ContentRecord> speakers;

        SpeakerAdapter(List<ContentRecord> speakers) {
            this.speakers = speakers;
        }

        // total number of cells
        @Override
        public int getItemCount() {
            return speakers.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The joined name is parsed as HTML to turn markup and entities into plain text, then
            // passed through cleanText before display.
            ContentRecord speaker = speakers.get(position);
            String speakerName = StringUtils.joinWithSpace(speaker.getText("firstname"),speaker.getText("name"));
            holder.speakerName.setText(DensityUtils.cleanText(Html.fromHtml(speakerName).toString()));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_speaker_list_item, parent, false);
            return new ViewHolder(v);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView speakerName;

            /**
             * Each row gets its click listener, theme font and colour once when the holder is
             * created, plus a transparent background so the dialog background shows through.
             */
            ViewHolder(View view) {
                super(view);
                view.setOnClickListener(new SpeakerClickListener(this, SpeakerAdapter.this));
                speakerName = view.findViewById(R.id.text_view_speaker_name);
                ViewHelper.applyTextFont(speakerName);
                ViewHelper.setTextViewColor(R.id.text_view_speaker_name, ThemeColors.getColor("textcolor"), view);
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
