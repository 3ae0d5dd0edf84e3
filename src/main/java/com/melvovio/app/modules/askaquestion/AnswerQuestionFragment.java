/*
 * Shows one question from the local database with its asker, the speaker it is addressed to, and
 * either the stored answer or an answer field, and lets a user in the speaker role post an answer.
 * onCreateView reads the arguments, loads the question row, derives answered and answerText, and
 * binds the views. It then either populates them at once or, for an unanswered question opened
 * from a notification while connected, first runs loader 10033, whose callback re-reads the row,
 * populates the views and rebuilds the menu. The submit menu item 9012 starts loader 100014 with
 * the escaped answer, and the shared submitting flag blocks repeat taps until that loader's
 * callback reports a failure. View fields are cleared in onDestroyView, and onLoadFinished checks
 * rootView6 so results arriving after that touch no views.
 */
package com.melvovio.app.modules.askaquestion;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.ModuleFlags;
import com.melvovio.app.utils.Navigator2;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.network.AsyncInputOperations;
import com.melvovio.app.utils.network.AsyncOperationLoader;
import com.melvovio.app.utils.network.ParcelableNameValuePair;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.util.ArrayList;
import java.util.List;

public class AnswerQuestionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Id from the "questionid" argument; used to query the local row, as the qId request parameter
     * and in the navigation link built in onActivityCreated.
     */
    private String questionId;
    private String eventId;
    /**
     * Local "question" row for questionId, or null when none is found, in which case populateViews
     * leaves every view at its bound defaults.
     */
    private ContentRecord question;
    /**
     * True when question_isanswered is anything other than "0", compared ignoring case: "1" gives
     * true, "0" gives false, and a missing value leaves it false.
     */
    private boolean answered;
    /**
     * Speaker record looked up in populateViews from question_speakerid; stays null when the
     * question names no speaker.
     */
    ContentRecord speaker = null;
    private  EditText answerEditText;
    /**
     * Set just before submitAnswer and cleared only when the answer request returns a non-answered
     * record, a String message, or after the view is gone, so further taps on the submit item are
     * ignored meanwhile.
     */
    private boolean submitting;
    /**
     * Stored answer from the question row; populateViews checks only whether it is null and reads
     * the displayed text from the question again.
     */
    private String answerText;
    /**
     * Receives message 2 once the server confirms the answer.
     */
    private Handler handler = new BackPressHandler(this);
    private boolean fromNotification;

    private RelativeLayout answerFromSpeakerLayout;
    private RelativeLayout questionTypeAnswerLayout;

    /**
     * Role from the "registrant_role" argument; compared with equalsIgnoreCase in several places,
     * so the argument must be present. populateViews may lower it to the attendee role.
     */
    private String registrantRole;
    RoundedImageView attendeeImage;
    TextView attendeeInitialView;
    RoundedImageView speakerImage;
    private ImageView anonymousImage;
    TextView speakerInitialView;
    private TextView questionerNameView;
    private TextView questionerCompanyView;
    private TextView speakerNameView;
    private TextView speakerCompanyView;
    private TextView speakerCenterNameView;
    private TextView anonymousNameView;
    private TextView answerTextView;
    private TextView questionTextView;
    private MenuItem submitMenuItem;
    /**
     * Inflated root; a null value tells onLoadFinished that the view hierarchy has been destroyed.
     */
    private View rootView6;


    @Override
    public void onDestroyView() {
        // Dropping every view reference lets the destroyed hierarchy be collected; rootView6 going
        // null also makes late loader results return early.
        super.onDestroyView();
        rootView6=null;
        answerEditText=null;
        questionerNameView=null;
        questionerCompanyView=null;
        attendeeInitialView=null;
        answerFromSpeakerLayout=null;
        questionTypeAnswerLayout=null;
        speakerNameView=null;
        speakerCompanyView=null;
        speakerInitialView=null;
        speakerCenterNameView=null;
        questionTextView=null;
        answerTextView=null;
        attendeeImage=null;
        speakerImage=null;
        submitMenuItem=null;
        anonymousImage=null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // questionId is already set here because onCreateView runs before onActivityCreated in the
        // fragment lifecycle.
        Navigator2.navigate(this, Navigator2.buildLink("102", "detail", questionId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the submit item is never added.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup group, final Bundle savedInstanceState) {

       rootView6= inflater.inflate(R.layout.fragment_answer,null,false);

        // Arguments must be set; all five keys are read from them before any view is touched.
        final Bundle bundle = getArguments();
        questionId = bundle.getString("questionid");
        eventId = bundle.getString("eventid");
        registrantRole = bundle.getString("registrant_role");
        // The row is read before bindViews so the answered state is known when choosing between a
        // refresh and an immediate populate.
        question = DatabaseHelper.queryFirstWhere("question", "id", questionId);
        fromNotification = bundle.getBoolean("FROM_NOIFICATION");

        if(question!=null){
            String isAnsweredValue = question.getText("question_isanswered");
            answerText = question.getText("question_answer");
            if(isAnsweredValue!=null){
                // Example: question_isanswered "0" keeps answered false, while "1" or "2" sets it
                // true.
                answered= isAnsweredValue.equalsIgnoreCase("0") ? false : true;
            }
        }

        // Views must be bound before populateViews or the loader callback, because both write to
        // these fields.
        bindViews(rootView6);
        // A refresh is needed only for an unanswered question reached from a notification with a
        // live connection; populateViews then runs in the 10033 callback instead of here.
        if(!answered && fromNotification &&  NetworkUtils.isConnected()){
            loadQuestion(questionId);
        }else{
            populateViews();
        }

        return rootView6;
    }

    /**
     * Use Loader Manager to make network request in background
     * and return populated request object.
     */
    private void loadQuestion(String questionId){
        // The questionId parameter shadows the field of the same name; both hold the same value
        // when called from onCreateView.
        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        params.add(new ParcelableNameValuePair("qId", questionId));
        params.add(new ParcelableNameValuePair("eventid", eventId));
        params.add(new ParcelableNameValuePair("udid", DeviceIds.getDeviceId(getContext())));
        params.add(new ParcelableNameValuePair("viewtype", AskQuestionStrings.recentSort));
        QuestionRequestObject requestObject = new QuestionRequestObject(params, false);
        // Operation id 10033 equals the loader id, so onLoadFinished routes the result to the
        // refresh branch.
        AsyncInputOperations addQuestionOpRequest = new AsyncInputOperations(10033,requestObject);
        Bundle bundle = new Bundle();
        // onCreateLoader reads the operation back under this same key.
        bundle.putParcelable("addQuestionRequestObject",addQuestionOpRequest);

        // An existing loader is restarted so it takes the new bundle; forceLoad starts the load
        // immediately rather than waiting for start-loading.
        if(getActivity().getSupportLoaderManager().getLoader(10033) != null) {
            getActivity().getSupportLoaderManager().restartLoader(10033, bundle, this).forceLoad();
        } else {
            getActivity().getSupportLoaderManager().initLoader(10033, bundle, this).forceLoad();
        }
    }

    /**
     * Use Loader Manager to make network request to post answer.
     */
    private void submitAnswer(String answer){
        // One timestamp feeds both the hash and currenttimestamp, so the two values the server
        // receives match.
        String timestamp = DateFormatter.currentTimeSeconds();
        List<ParcelableNameValuePair> params = new ArrayList<ParcelableNameValuePair>();
        params.add(new ParcelableNameValuePair("eventid", eventId));
        // Needs question to be non-null; the submit item is only made visible on a fragment whose
        // arguments name a question.
        params.add(new ParcelableNameValuePair("questionid", question.getText("id")));
        // The answer is escaped here and unescaped by populateViews when it is shown.
        params.add(new ParcelableNameValuePair("answer", StringUtils.escapeUnicode(answer)));
        params.add(new ParcelableNameValuePair("login", ModuleFlags.UserSession.getLogin(getContext())));
        params.add(new ParcelableNameValuePair("hashversion", "2"));
        params.add(new ParcelableNameValuePair("hash", ModuleFlags.UserSession.getHash(getContext(), timestamp)));
        params.add(new ParcelableNameValuePair("currenttimestamp", timestamp));

        QuestionRequestObject requestObject = new QuestionRequestObject(params, true);
        // Operation id 100014 equals the loader id used below, which selects the submit branch in
        // onLoadFinished.
        AsyncInputOperations addQuestionOperation = new AsyncInputOperations(100014,requestObject);
        Bundle bundle = new Bundle();
        bundle.putParcelable("addQuestionRequestObject",addQuestionOperation);

        // restartLoader so a loader already registered under 100014 is replaced and this
        // bundle's answer text and question are posted.
        getActivity().getSupportLoaderManager().restartLoader(100014, bundle, this).forceLoad();
    }

    /**
     * Fills the asker, question text, speaker and answer sections from question and related local
     * rows; it does nothing when question is null.
     */
    private void populateViews(){

        if(question != null){

            // Asker profile looked up by question_registrantid in the local "registrant" table.
            ContentRecord attendee = DatabaseHelper.queryFirstWhere("registrant", "id", question.getText("question_registrantid"));

            // Only a speaker role can be lowered; the check runs when the question is tagged to a
            // speaker.
            if(registrantRole.equalsIgnoreCase(AskQuestionStrings.speakerRole)){
               String questionSpeakerTaggedId= question.getText("question_speakerid");

                if(!StringUtils.isBlank(questionSpeakerTaggedId)) {
                    // The tagged speaker's registrantid is compared with the session's registrant
                    // id in the check below.
                    ContentRecord taggedSpeaker =DatabaseHelper.queryFirstWhere("speakers", "id", questionSpeakerTaggedId);

                    // Check if current logged attendee is speaker taggee , if no then show it as question from attendee(label attendee)
                    if(!StringUtils.isBlank(ModuleFlags.UserSession.getRegistrantId(getActivity())) && taggedSpeaker.hasValue("registrantid")
                            &&  !ModuleFlags.UserSession.getRegistrantId(getActivity()).
                            equalsIgnoreCase(taggedSpeaker.getText("registrantid"))) {
                        // This only changes the field. When it runs from the loader callback,
                        // the menu is rebuilt afterwards so the submit item's visibility follows.
                        registrantRole = AskQuestionStrings.attendeeRole;
                    }
                }

            }




            // A missing question_anonymous counts as "0", so only an explicit "1" hides the asker.
            boolean isQuestionAnonymous = question.getTextOrDefault("question_anonymous", "0").equalsIgnoreCase("1");
            String questionAskedByName= question.getText("question_askedbyname");
            String questionAskedByCompany= question.getText("question_askedbycompany");

            // Three asker cases: anonymous question, no asker profile found (empty record), or a
            // profile with name and image.
            if(isQuestionAnonymous) {
                questionerNameView.setVisibility(View.GONE);
                questionerCompanyView.setVisibility(View.GONE);
                anonymousNameView.setVisibility(View.VISIBLE);
                anonymousNameView.setText(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionLabelAnonymous));
                attendeeImage.setVisibility(View.GONE);
                anonymousImage.setVisibility(View.VISIBLE);
                attendeeInitialView.setVisibility(View.GONE);
            }else if(attendee.values.size() == 0 ) {
                // Even with a stored name, the placeholder image replaces the profile picture.
                if(questionAskedByName != null){
                    questionerNameView.setText(questionAskedByName);

                    if(questionAskedByCompany != null)
                        questionerCompanyView.setText(questionAskedByCompany);


                    attendeeImage.setVisibility(View.GONE);
                    anonymousImage.setVisibility(View.VISIBLE);
                } else {
                    questionerNameView.setVisibility(View.GONE);
                    questionerCompanyView.setVisibility(View.GONE);
                    anonymousNameView.setVisibility(View.VISIBLE);
                    anonymousNameView.setText(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionLabelAnonymous));
                    attendeeImage.setVisibility(View.GONE);
                    anonymousImage.setVisibility(View.VISIBLE);
                    attendeeInitialView.setVisibility(View.GONE);
                }

            }else{


                // A profile image URL is loaded with a callback that can fall back to initials;
                // without one, initials from firstname and name are shown directly.
                if(attendee.hasValue("imageurl")){
                    attendeeImage.setVisibility(View.VISIBLE);
                    attendeeInitialView.setVisibility(View.GONE);
                    ProfileInitialCallback initialCallback = new ProfileInitialCallback(this,attendee);
                    ImageUtil.showImageInView(attendee.getText("imageurl"),attendeeImage,initialCallback);
                }else{

                    attendeeImage.setVisibility(View.GONE);
                    attendeeInitialView.setVisibility(View.VISIBLE);
                    attendeeInitialView.setText(DensityUtils.getInitial(attendee.getText("firstname")) + (DensityUtils.getInitial(attendee.getText("name"))));
                }
                // Missing parts default to "", so the result is never null; example: firstname
                // "Anna" and no name give "Anna ", which trims to non-empty and is shown.
                String questionerName =attendee.getTextOrDefault("firstname","")+" "+attendee.getTextOrDefault("name","");


                if(questionerName !=null){
                    if(questionerName.trim().length()>0){
                        questionerNameView.setVisibility(View.VISIBLE);
                        questionerCompanyView.setVisibility(View.VISIBLE);
                        questionerNameView.setText(questionerName);
                        anonymousNameView.setVisibility(View.GONE);

                        // With a company the name and company lines are used; without one the name
                        // moves alone to the centred anonymousNameView.
                        if(attendee.hasValue("company")){
                            questionerCompanyView.setText(attendee.getText("company"));
                        }else{
                            questionerNameView.setVisibility(View.GONE);
                            questionerCompanyView.setVisibility(View.GONE);
                            anonymousNameView.setVisibility(View.VISIBLE);
                            anonymousNameView.setText(questionerName);
                        }

                    }else{
                        // Both name parts missing gives " ", which trims to empty, so the
                        // anonymous label and placeholder are shown.
                        questionerNameView.setVisibility(View.GONE);
                        questionerCompanyView.setVisibility(View.GONE);
                        anonymousNameView.setVisibility(View.VISIBLE);
                        anonymousNameView.setText(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionLabelAnonymous));
                        attendeeImage.setVisibility(View.GONE);
                        anonymousImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Description is unescaped before display, and links are added to the same text with
            // blue link colour.
            String questionDescription =StringUtils.unescapeUnicode(question.getText("question_description"));
            questionTextView.setText(questionDescription);
            ViewHelper.addLinks(questionTextView, questionDescription);
            questionTextView.setLinkTextColor(Color.BLUE);

                String speakerId = question.getText("question_speakerid");

                // Speaker section is filled only when the question names a speaker id.
                if(speakerId !=null){
                    speaker = DatabaseHelper.queryFirstWhere("speakers","id",speakerId);
                    // Image URL present: load it with SpeakerImageCallback; otherwise show the
                    // initial of the joined full name.
                    if(speaker.hasValue("imageurl")){
                        speakerImage.setVisibility(View.VISIBLE);
                        speakerInitialView.setVisibility(View.GONE);
                        SpeakerImageCallback speakerImageCallback = new SpeakerImageCallback(this);
                        ImageUtil.showImageInView(speaker.getText("imageurl"),speakerImage,speakerImageCallback);
                    }else {
                        speakerImage.setVisibility(View.GONE);
                        speakerInitialView.setVisibility(View.VISIBLE);
                        String speakerName = StringUtils.joinWithSpace(speaker.getText("firstname"),speaker.getText("name"));

                        speakerInitialView.setText(DensityUtils.getInitial(speakerName));
                    }

                    String speakerName = StringUtils.joinWithSpace(speaker.getText("firstname"),speaker.getText("name"));

                    // An empty joined name shows the anonymous label in the centred view and sets
                    // the placeholder drawable on speakerImage.
                    if(speakerName !=null){
                        if(speakerName.trim().length()>0){
                            speakerNameView.setVisibility(View.VISIBLE);
                            speakerCompanyView.setVisibility(View.VISIBLE);
                            speakerNameView.setText(speakerName);

                            // Without a company the speaker name moves alone to the centred view,
                            // mirroring the asker layout.
                            if(speaker.hasValue("company")){
                                speakerCompanyView.setText(speaker.getText("company"));
                            }else{
                                speakerNameView.setVisibility(View.GONE);
                                speakerCompanyView.setVisibility(View.GONE);
                                speakerCenterNameView.setVisibility(View.VISIBLE);
                                speakerCenterNameView.setText(speakerName);
                            }

                        }else{
                            speakerNameView.setVisibility(View.GONE);
                            speakerCompanyView.setVisibility(View.GONE);
                            speakerCenterNameView.setVisibility(View.VISIBLE);
                            speakerCenterNameView.setText(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionLabelAnonymous));
                            speakerImage.setImageResource(R.drawable.profile_anonymous);
                        }
                    }
                }

            // Disabled by default; onCreateOptionsMenu enables it again only for an unanswered
            // question viewed in the speaker role.
            answerEditText.setEnabled(false);
                // Answered with a stored answer: show the answer. Answered with no answer text:
                // show the input area read-only with the waiting hint.
                if(answered){
                    answerFromSpeakerLayout.setVisibility(View.VISIBLE);
                    questionTypeAnswerLayout.setVisibility(View.GONE);
                    if(answerText!=null)
                        answerTextView.setText(StringUtils.unescapeUnicode(question.getText("question_answer")));
                    else{
                        answerFromSpeakerLayout.setVisibility(View.GONE);
                        questionTypeAnswerLayout.setVisibility(View.VISIBLE);
                        answerEditText.setHint(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionLabelWaitingForAnswer));
                        answerEditText.setEnabled(false);
                        // A null key listener blocks typing even if the field is enabled later.
                        answerEditText.setKeyListener(null);
                    }
                }else {
                    // Unanswered: the speaker gets an empty, editable field; any other role sees
                    // the prompt hint in a read-only field.
                    answerFromSpeakerLayout.setVisibility(View.GONE);
                    questionTypeAnswerLayout.setVisibility(View.VISIBLE);
                    answerEditText.setHint(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionErrorFillInAnswer));
                    answerEditText.setContentDescription(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionErrorFillInAnswer));
                    if(registrantRole.equalsIgnoreCase(AskQuestionStrings.speakerRole)){
                        answerEditText.setHint("");
                        answerEditText.setContentDescription("");
                    }else{
                        answerEditText.setEnabled(false);
                        answerEditText.setKeyListener(null);
                    }
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Taps are ignored while a submit is in flight; network and non-empty text are checked
        // before sending.
        if(item.getItemId()==9012 && !submitting){
            if(NetworkUtils.isNetworkAvailable(getActivity())){
                String answer= answerEditText.getText().toString().trim();
                // Text is trimmed first, so "   " counts as empty and shows the fill-in message
                // instead of sending.
                if(answer.length()>0){
                    submitting=true;
                    submitAnswer(answer);
                }else{
                    Snackbar.make(rootView6, Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionErrorFillInAnswer), Snackbar.LENGTH_LONG).show();
                }
            }else{
                Snackbar.make(rootView6, Localization.ThemeColors.getLabel(AskQuestionStrings.checkinLabelNoInternet), Snackbar.LENGTH_LONG).show();
            }
        }
        // Always delegates to super, whether or not the item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Find views and apply the global fonts and text colors.
     */
    private void bindViews(View rootView){
        // All lookups use ids in the fragment_answer layout; the casts assume those view types.
        attendeeImage=(RoundedImageView)rootView.findViewById(R.id.rounded_image_attendee);
        questionerNameView = (TextView) rootView.findViewById(R.id.tv_name_questioner);
        questionerCompanyView = (TextView) rootView.findViewById(R.id.tv_company_name_questioner);
        questionTextView = (TextView) rootView.findViewById(R.id.tv_question_to_speaker);
        answerTextView = (TextView) rootView.findViewById(R.id.tv_answer);
        answerEditText = (EditText) rootView.findViewById(R.id.edit_text_answer);
        anonymousNameView= (TextView)rootView.findViewById(R.id.tv_questioner_name_anonymous);
        attendeeInitialView= (TextView) rootView.findViewById(R.id.tv_profile_initial);
        answerFromSpeakerLayout= (RelativeLayout) rootView.findViewById(R.id.rel_answer_from_speaker);
        questionTypeAnswerLayout= (RelativeLayout) rootView.findViewById(R.id.rel_question_type_answer);
        speakerImage=(RoundedImageView)rootView.findViewById(R.id.rounded_image_speaker);
        speakerNameView = (TextView) rootView.findViewById(R.id.tv_name_speaker);
        speakerCompanyView= (TextView) rootView.findViewById(R.id.tv_company_name_speaker);
        speakerInitialView = (TextView) rootView.findViewById(R.id.tv_profile_initial_speaker);
        speakerCenterNameView = (TextView) rootView.findViewById(R.id.tv_speaker_name_center);
        anonymousImage=(ImageView)rootView.findViewById(R.id.image_view_anonymous);

        ViewHelper.applyTextFont(questionerNameView);
        ViewHelper.applyTextFont(questionTextView);
        ViewHelper.applyTextFont(answerTextView);
        ViewHelper.applyTextFont(answerEditText);
        ViewHelper.applyTextFont(anonymousNameView);
        ViewHelper.applyTextFont(speakerNameView);
        ViewHelper.applyTextFont(speakerCenterNameView);

         // Every text view gets the theme "textcolor", looked up by id inside rootView.
         ViewHelper.setTextViewColor(R.id.tv_name_questioner, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_company_name_questioner, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_question_to_speaker, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_answer, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.edit_text_answer, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_name_speaker, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_company_name_speaker, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_questioner_name_anonymous, Localization.ThemeColors.getColor("textcolor"),rootView);
         ViewHelper.setTextViewColor(R.id.tv_speaker_name_center, Localization.ThemeColors.getColor("textcolor"),rootView);

        // Default hint; populateViews replaces or clears it depending on answered state and role.
        answerEditText.setHint(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionErrorFillInAnswer));
        answerEditText.setContentDescription(Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionErrorFillInAnswer));
        rootView.setBackgroundColor(Color.TRANSPARENT);

        //Accessibility-Contents
        attendeeImage.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));
        speakerImage.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));
        attendeeInitialView.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));
        speakerInitialView.setContentDescription(Localization.ThemeColors.getLabel("general_label_image"));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Item 9012 is added on every menu build and starts hidden, so visibility is
            // recomputed each time the menu is rebuilt.
            submitMenuItem= menu.add(0, 9012, 0, Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionActionSend));
        submitMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            submitMenuItem.setVisible(false);

        // Answered questions keep the item hidden; an unanswered one shows it and unlocks the
        // field only for the speaker role.
        if(answered) {
            submitMenuItem.setVisible(false);
        } else if(registrantRole.equalsIgnoreCase(AskQuestionStrings.speakerRole) ){

                submitMenuItem.setVisible(true);
                answerEditText.setEnabled(true);

            }

        // Runs again after invalidateOptionsMenu in the 10033 branch, so it sees the refreshed
        // answered flag and any lowered role.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
        // Both loader ids share this factory; the request comes from the bundle, and a null bundle
        // gives a null request.
        AsyncInputOperations questionRequestObject = bundle != null ? (AsyncInputOperations)bundle.getParcelable("addQuestionRequestObject") : null;
        AsyncOperationLoader<Object> itemLoader = new AsyncOperationLoader<Object>(getActivity(), new QuestionOperations(getActivity()), questionRequestObject);
        return itemLoader;

    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        // The view was destroyed before the result arrived; only submitting is reset so a new view
        // can submit again.
        if(rootView6 == null){
            submitting = false;
            return;
        }

        switch (loader.getId()) {
            // Result of posting an answer: a ContentRecord for this question, or a String message
            // to show.
            case 100014:

                if(data!=null) {
                    if (data instanceof ContentRecord) {
                        ContentRecord contentRecord = (ContentRecord) data;
                        if (contentRecord != null && contentRecord.getText("id") != null &&
                                contentRecord.getText("id").equalsIgnoreCase(question.getText("id"))) {
                            // Server marks the question answered: confirm and send message 2,
                            // leaving submitting set. Otherwise submitting is cleared so the user
                            // can retry.
                            if (contentRecord.getText("question_isanswered").equalsIgnoreCase("1")) {
                                Snackbar.make(rootView6, Localization.ThemeColors.getLabel(AskQuestionStrings.askAQuestionLabelAnswerSent), Snackbar.LENGTH_LONG).show();
                                handler.sendEmptyMessage(2);
                            } else {
                                submitting = false;
                            }
                        }
                    }else if(data instanceof String){
                        // A String result is shown as-is and re-enables submitting; any other
                        // result leaves submitting unchanged.
                        Snackbar.make(rootView6, (String)data, Snackbar.LENGTH_LONG).show();

                        submitting=false;
                    }
                }
                break;
                // Refresh result: on non-null data the local row is read again and answered and
                // answerText are re-derived from it.
                case 10033:
                    if(data != null){
                        QuestionRequestObject questionRequestObject= (QuestionRequestObject)data;
                        if(questionRequestObject!=null){
                            question = DatabaseHelper.queryFirstWhere("question", "id", questionId);
                            if(question!=null){
                                String isAnsweredValue = question.getText("question_isanswered");
                                answerText = question.getText("question_answer");
                                if(isAnsweredValue!=null){
                                    answered= isAnsweredValue.equalsIgnoreCase("0") ? false : true;
                                }
                            }

                        }
                    }
                    // Also reached when data is null, so views are populated from whatever row
                    // exists locally.
                    if(question == null)
                        question = DatabaseHelper.queryFirstWhere("question", "id", questionId);
                    populateViews();
                    // Rebuilds the menu so onCreateOptionsMenu uses the refreshed answered state
                    // and role.
                    getActivity().invalidateOptionsMenu();
                    break;
        }

    }

    /**
     * No loader data is kept in fields, so nothing is released here.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }


}
