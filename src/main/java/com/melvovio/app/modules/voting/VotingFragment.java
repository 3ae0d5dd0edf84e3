/*
 * Builds a poll page in three steps. onCreateView starts a thread that calls request for the poll,
 * then on the UI thread parses the answer with Gson into the poll field and calls show. show lays
 * out one radio group per question and records each pick on the Option objects. The vote button's
 * submit joins the picked option ids, posts them through request on another thread, writes the
 * result into the votingpolls table and replaces the questions with the confirmation text. The
 * vote button stays hidden until show runs, so submit is reached only after the poll field is set.
 * Subclasses can replace show, as the results page does.
 */
package com.melvovio.app.modules.voting;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DeviceIds;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.VotingStrings;
import com.melvovio.app.utils.WebApi;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.deutschepostag36783.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Voting page of one poll (Navigator.votingName, opened from PollAdapter with the poll's "id"):
 * loads the poll with its questions (votingpoll/get) and shows each question with its options to
 * pick one; the vote action posts the picks (votingpoll/submit). The poll is then marked submitted
 * in votingpolls, with the server's count of voters, and its confirmation text shows.
 */
public class VotingFragment extends BaseFragment {

    public static final String METHOD_GET = "votingpoll/get";
    public static final String METHOD_SUBMIT = "votingpoll/submit";

    /**
     * Container for the question views; show adds to it and a successful submit clears it.
     */
    protected LinearLayout questions;
    protected TextView vote;
    /**
     * Null until the load finishes; submit reads its questions and option picks.
     */
    private PollObjectWithQuestion poll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_voting, container, false);
        questions = (LinearLayout) rootView.findViewById(R.id.ll_questions);
        vote = (TextView) rootView.findViewById(R.id.tv_vote);
        vote.setText(ThemeColors.getString(VotingStrings.voteAction));
        vote.setTextColor(ThemeColors.getColor("textcolorButtons"));
        vote.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));
        // Hidden until show has laid out the questions, so no vote can be sent before the poll has
        // loaded.
        vote.setVisibility(View.GONE);
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The application context is taken here on the UI thread because the threads below can
        // outlive the fragment's activity.
        final Context context = getActivity().getApplicationContext();
        final String pollId = getArgumentsBundle().getString("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject data = request(context, METHOD_GET, pollId, null);
                // The request blocks this thread, and the fragment may be detached meanwhile, so
                // the thread returns when no activity is left.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null) {
                            Toast.makeText(context, ThemeColors.getString(VotingStrings.somethingWrongMessage), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The data object is mapped onto PollObjectWithQuestion by its serialized
                        // field names; views are built only while the fragment is still added.
                        poll = new Gson().fromJson(data.toString(), PollObjectWithQuestion.class);
                        if (isAdded())
                            show(poll);
                    }
                });
            }
        }).start();
        return rootView;
    }

    /**
     * Posts the poll call for the current event and this device; with optionIds, the picks. The
     * answer's data, or null when the call failed. Runs on the calling thread.
     */
    static JSONObject request(Context context, String method, String pollId, String optionIds) {
        // Every call carries the current event id, the poll id and the device id; submit also adds
        // the picked option ids.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", EventSession.getInstance().getEventId()));
        params.add(new BasicNameValuePair("votingpollid", pollId));
        params.add(new BasicNameValuePair("deviceid", DeviceIds.getDeviceId(context)));
        if (optionIds != null)
            params.add(new BasicNameValuePair("optionids", optionIds));
        try {
            JSONObject response = new JSONObject(WebApi.requestByType(method, params, context));
            // Only a status of "200" yields the data object. Any other or missing status, a
            // response that is not JSON, a missing data object or a failed request gives null; a
            // status "500" answer returns null.
            return "200".equals(response.optString("status")) ? response.getJSONObject("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each question with its options; a tap on an option picks it instead of the question's
     * other options.
     */
    protected void show(PollObjectWithQuestion poll) {
        for (PollQuestionObject question : poll.getQuestionData()) {
            questions.addView(text(question.getName()));
            // Buttons added directly to a RadioGroup show only one checked at a time; the listener
            // below keeps the same rule on the Option objects.
            RadioGroup group = new RadioGroup(getActivity());
            final List<Option> options = question.getOptions();
            for (final Option option : options) {
                RadioButton button = new RadioButton(getActivity());
                button.setText(option.getName());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the tapped option selected and clears the other options of this
                        // question only, so each question holds at most one pick.
                        for (Option other : options)
                            other.setSelected(other == option);
                    }
                });
                group.addView(button);
            }
            questions.addView(group);
        }
        vote.setVisibility(View.VISIBLE);
    }

    protected TextView text(String text) {
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextColor(ThemeColors.getColor("textcolor"));
        // Padding is in pixels: 16 above and 8 below each text.
        view.setPadding(0, 16, 0, 8);
        return view;
    }

    /**
     * Sends the picks; on success the poll is marked submitted and its confirmation text replaces
     * the questions.
     */
    private void submit() {
        StringBuilder picks = new StringBuilder();
        // Collects the selected option ids of all questions, joined by commas; picks with ids 12
        // and 40 give "12,40".
        for (PollQuestionObject question : poll.getQuestionData())
            for (Option option : question.getOptions())
                if (option.isSelected())
                    picks.append(picks.length() == 0 ? "" : ",").append(option.getId());
        final Context context = getActivity().getApplicationContext();
        // With no pick at all, no request is sent.
        if (picks.length() == 0) {
            Toast.makeText(context, ThemeColors.getString(VotingStrings.emptyVoteMessage), Toast.LENGTH_LONG).show();
            return;
        }
        final String optionIds = picks.toString();
        final String pollId = getArgumentsBundle().getString("id");
        // Disabled while the request runs, so a second tap cannot send the picks twice; it is
        // enabled again only on failure.
        vote.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = request(context, METHOD_SUBMIT, pollId, optionIds);
                if (data != null) {
                    // The local row is updated on this thread before the activity check, so the
                    // submitted flag and the server's pollcount are stored even if the page has
                    // closed.
                    ContentValues values = new ContentValues();
                    values.put("isvotesubmitted", "1");
                    values.put("pollcount", data.optString("pollcount"));
                    DatabaseHelper.updateWithArgs("votingpolls", values, "id = ?", new String[]{pollId});
                }
                final boolean sent = data != null;
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!sent) {
                            vote.setEnabled(true);
                            Toast.makeText(context, ThemeColors.getString(VotingStrings.somethingWrongMessage), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // On success the poll's confirmation text replaces the questions and the
                        // vote button is hidden.
                        questions.removeAllViews();
                        questions.addView(text(poll.getPollDetails().getConfirmationText()));
                        vote.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
}
