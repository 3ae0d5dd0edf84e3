/*
 * Binds a list of question records to card rows in a RecyclerView, showing the asker, the question
 * text, its moderation status, vote counts and the action buttons for the current role. The
 * binding step tags every clickable view with a TagObject holding the record and its position, and
 * it registers the adapter as their click listener. onClick reads that tag back, changes the
 * record's values in place, re-renders the row and forwards the change to the
 * QuestionEventListener. Button alpha both shows each state and is read back in onClick to decide
 * which way a toggle goes. Binding the last row requests the next page, and onQuestionsLoaded
 * swaps the list in and posts a deferred refresh.
 */
package com.melvovio.app.modules.askaquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.AnalyticsTracker;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.ContentRecord;
import com.melvovio.app.utils.database.DatabaseHelper;
import com.melvovio.app.utils.DateFormatter;
import com.melvovio.app.utils.DensityUtils;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Localization;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.NetworkUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UserRoleUtils;
import com.melvovio.app.utils.ViewHelper;
import com.melvovio.app.views.DialogUtils;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.deutschepostag36783.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One adapter serves attendees, speakers and moderators with a single row layout. The static
 * userRole and moderationMode are written by the constructor and read by every view holder, so a
 * new adapter changes them for all instances. The constructor must therefore run before any holder
 * is created, which RecyclerView guarantees because holders come from onCreateViewHolder.
 */
public class AskQuestionAdapter extends RecyclerView.Adapter<AskQuestionAdapter.QuestionViewHolder> implements
        View.OnClickListener, QuestionsCallback {

    /**
     * Backing list for the rows. It is replaced wholesale by the constructor and by
     * onQuestionsLoaded, and it is trimmed in place during binding, so its size can shrink while
     * the user scrolls.
     */
    List<ContentRecord> questions = new ArrayList<>();
    /**
     * Parses question_timestampcreated values of the form "yyyy-MM-dd HH:mm:ss" as GMT.
     * SimpleDateFormat is not thread-safe, so it is only used from onBindViewHolder.
     */
    private final SimpleDateFormat dateFormat;
    QuestionEventListener listener;
    /**
     * Alpha 1.0 marks an active state such as a vote cast, approved or sent to the screen, and 0.5
     * marks an inactive one. onClick compares View.getAlpha() with activeAlpha by exact float
     * equality, so these values must stay identical to the ones written during binding.
     */
    private Float activeAlpha = 1.0f;
    private Float inactiveAlpha = 0.5f;
    /**
     * Start index of the most recently requested page. It is set to the position after the last
     * bound row when a load-more is triggered.
     */
    private int loadedPosition = 0;
    /**
     * Static and shared by every adapter instance. It is compared case-insensitively during
     * binding, but QuestionViewHolder also passes it to Role.valueOf, which needs an exact enum
     * constant name.
     */
    private static String userRole = AskQuestionStrings.attendeeRole;
    /**
     * Static and shared, starting as the empty string. The constructor only overwrites it when the
     * config carries "moderation", so an adapter built without that key inherits whatever an
     * earlier adapter set. The empty string matches none of the mode branches in
     * QuestionViewHolder.
     */
    private static String moderationMode = "";
    /**
     * Page length used for both load-more requests and trimming. The constructor always overwrites
     * this default of 10.
     */
    private int pageSize = 10;
    /**
     * Written when a next page is requested. It is volatile so that a write made here on the UI
     * thread is visible to any other thread that reads it.
     */
    volatile int pendingLoadPosition = -1;
    /**
     * When true, every action except delete is ignored, the detail screen is not opened, and the
     * delete button is the one shown. setReadOnly rebinds every row so the visibility changes at
     * once.
     */
    private boolean readOnly;
    private boolean allowLike = true;
    private boolean allowDislike = true;
    /**
     * Holds the same FragmentActivity as activity. It is used for network checks, role checks and
     * dialogs, while activity is used for navigation, drawables and time formatting.
     */
    private Context context;
    /**
     * Configuration record for the question feature. It is read for "moderation", "allowlike" and
     * "allowdislike", and a null config leaves all three at their defaults.
     */
    private ContentRecord config;
    private FragmentActivity activity;
    /**
     * Captured in onAttachedToRecyclerView and used only as the anchor view for the offline
     * Snackbar.
     */
    RecyclerView recyclerView;

    /**
     * Toggles read-only mode and rebinds all rows, because both click handling and the delete
     * button's visibility depend on this flag.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    /**
     * Constant names must match the userRole strings exactly, case included, because
     * QuestionViewHolder converts the role with Role.valueOf.
     */
    enum Role {
        attendee, moderator, speaker
    }


    /**
     * Class to map questions to an item's view and current position
     */
    class TagObject {
        /**
         * The record shown in the row when it was bound. Because the tag is rebuilt on every bind,
         * a recycled view never carries a stale record.
         */
        private ContentRecord question;
        private QuestionViewHolder holder;
        private int position;

        /**
         * Captures the record, holder and adapter position at bind time. onClick uses the position
         * for notifyItemChanged, so the position is only valid until the list changes or the row
         * is rebound.
         */
        public TagObject(ContentRecord question, QuestionViewHolder holder, int position) {
            this.question = question;
            this.holder = holder;
            this.position = position;

        }

        public int getPosition() {
            return position;
        }

        public ContentRecord getQuestion() {
            return question;
        }

    }

    /**
     * The role, config and page size passed in here shape every holder created later. A null
     * questions list keeps the empty default list, so getItemCount returns 0 rather than failing.
     */
    public AskQuestionAdapter(List<ContentRecord> questions, FragmentActivity context,
                              QuestionEventListener listener, String userRole, ContentRecord config, int pageSize) {
        if (questions != null) {
            this.questions = questions;
        }
        this.listener = listener;
        this.context = context;
        // Writes the shared static role, so every other live adapter instance now binds and builds
        // holders for this role.
        AskQuestionAdapter.userRole = userRole;
        this.config = config;
        this.activity = context;
        // The literal space in the pattern means a value such as "yyyy-MM-dd HH:mm:ss" with a
        // single blank between date and time is expected. Locale.ENGLISH keeps the digits from
        // depending on the device locale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        // Timestamps are treated as GMT, so DateFormatter receives an absolute epoch value no
        // matter which time zone the device is in.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.pageSize = pageSize;
        // Ask a question configuration info parse
        if (config != null) {
            // Only present keys override the defaults: moderationMode stays at its current static
            // value, and allowLike and allowDislike stay true.
            if (config.hasValue("moderation")) {
                moderationMode = config.getText("moderation");
            }
            // Only the exact value "1", in any case, enables voting. Any other value, such as "0"
            // or "true", disables it and hides the like controls in every new holder.
            if (config.hasValue("allowlike")) {
                allowLike = config.getText("allowlike").equalsIgnoreCase("1");
            }
            if (config.hasValue("allowdislike")) {
                allowDislike = config.getText("allowdislike").equalsIgnoreCase("1");
            }
        }
    }

    @Override
    public void onClick(final View v) {

        // Each clickable view carries the TagObject set in onBindViewHolder. A view that was never
        // tagged would return null here and fail on the next line.
        final TagObject tagObject = (TagObject) v.getTag();
        final ContentRecord question = tagObject.getQuestion();
        final int position = tagObject.getPosition();
        // Expected to be "0" or "1". It must not be null, because several branches call
        // equalsIgnoreCase on it.
        final String questionIsAnsweredFlag = question.getText("question_isanswered");

        // Delete is allowed only for moderators and only on the delete button. That button is
        // visible only in read-only mode, which is why this branch sits outside the readOnly check
        // below.
        if (UserRoleUtils.RoleChecker.isModerator(context) && v.getId() == R.id.iv_delete_question) {
            if (NetworkUtils.isOnline(context)) {
                // Deletion is not immediate: it waits for the user to confirm in a dialog.
                showDeleteConfirm(position, question);
            } else {
                Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                        Snackbar.LENGTH_LONG).show();
            }
        } else {
            // Every other action needs a writable list. Each role only sees its own buttons, so
            // attendee, speaker and moderator taps all arrive here.
            if (!readOnly) {
                switch (v.getId()) {

                    // Approval acts only on unanswered questions whose approve icon is not yet
                    // active, so tapping an approved question again does nothing. The record is
                    // updated locally first so the row redraws at once, and then
                    // listener.pinQuestion carries the change further.
                    case R.id.iv_approve_question_moderator:
                    case R.id.rel_approve_question_moderator:
                        // Approve question action
                        if (NetworkUtils.isOnline(context)) {
                            // The moderator can tap the outer layout or the icon itself. Alpha is
                            // applied to the icon, so for a layout tap its first child is read,
                            // which assumes the icon is that child.
                            View imageView = v instanceof RelativeLayout ? ((RelativeLayout) v).getChildAt(0) : v;
                            if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                // An icon at activeAlpha already means "approved", so only a tap
                                // on a dimmed icon changes the status.
                                if (imageView.getAlpha() != activeAlpha) {
                                    question.values.put("question_questionstatus", "approved");
                                    notifyItemChanged(position);
                                    listener.pinQuestion(question);
                                }
                            } else {
                                openQuestionDetail(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Mirrors approve: an unanswered question whose deny icon is dimmed becomes
                    // "denied" and is sent to listener.unpinQuestion, while an answered question
                    // opens the detail screen.
                    case R.id.iv_deny_question_moderator:
                    case R.id.rel_deny_question_moderator:
                        // Deny question action
                        if (NetworkUtils.isOnline(context)) {
                            View imageView = v instanceof RelativeLayout ? ((RelativeLayout) v).getChildAt(0) : v;
                            if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                if (imageView.getAlpha() != activeAlpha) {
                                    question.values.put("question_questionstatus", "denied");
                                    notifyItemChanged(position);
                                    listener.unpinQuestion(question);
                                }
                            } else {
                                openQuestionDetail(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Like handling needs a config that contains "allowlike" set to "1", otherwise
                    // the tap is silently ignored. The like_dislike value acts as a three-state
                    // vote: null or the string "null" means no vote, "like" means liked and
                    // "dislike" means disliked. Counts are kept as decimal strings and parsed with
                    // Integer.parseInt, so a missing or non-numeric like_count throws
                    // NumberFormatException.
                    case R.id.iv_like_question_attendee:
                    case R.id.iv_like_question_speaker:
                    case R.id.iv_like_question_moderator:
                    case R.id.rel_like_question_moderator:
                        // Like question action
                        if (NetworkUtils.isOnline(context)) {
                            if (config != null && config.hasValue("allowlike")) {
                                if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                    String allowLikeConfig = config.getText("allowlike");
                                    if (allowLikeConfig.equalsIgnoreCase("1")) {
                                        // Read fresh from the record, so a second tap on the same
                                        // row sees the vote that the first tap stored.
                                        String likeDislike = question.getText("like_dislike");
                                        if (likeDislike == null) {
                                            // user has not liked or disliked
                                            int likeCountActual = Integer.parseInt(question.getText("like_count"));
                                            // No vote yet: like_count "3" becomes "4" and the vote
                                            // becomes "like".
                                            likeCountActual++;

                                            question.values.put("like_dislike", "like");
                                            question.values.put("like_count", likeCountActual + "");

                                            notifyItemChanged(position);

                                            listener.likeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("addlikequestion",
                                                    "question", question.getText("id"));
                                        } else if (likeDislike.equalsIgnoreCase("dislike")) {
                                            // user has already disliked
                                            int likeCountActual = Integer.parseInt(question.getText("like_count"));
                                            // Switching from a dislike to a like moves one vote.
                                            // For example, like_count "3" and dislike_count "2"
                                            // become "4" and "1", with the dislike count floored
                                            // at 0.
                                            likeCountActual++;
                                            question.values.put("like_dislike", "like");
                                            question.values.put("like_count", likeCountActual + "");

                                            if (likeDislike.equalsIgnoreCase("dislike")) {
                                                // subtract negative vote
                                                int dislikeActual = Integer.parseInt(question.getText("dislike_count"));
                                                dislikeActual--;
                                                if (dislikeActual < 0) {
                                                    dislikeActual = 0;
                                                }
                                                question.values.put("dislike_count", dislikeActual + "");
                                            }

                                            notifyItemChanged(position);

                                            listener.likeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("addlikequestion",
                                                    "question", question.getText("id"));

                                        } else if (likeDislike.equalsIgnoreCase("like")) {

                                            // user has liked, remove like
                                            int likeCountActual = Integer.parseInt(question.getText("like_count"));
                                            // Tapping like again withdraws it: "4" becomes "3",
                                            // floored at 0. The vote is stored as a real null and
                                            // listener.unlikeQuestion is called instead of
                                            // likeQuestion.
                                            likeCountActual--;
                                            if (likeCountActual < 0 ) likeCountActual = 0;

                                            question.values.put("like_dislike", null);
                                            question.values.put("like_count", likeCountActual + "");

                                            notifyItemChanged(position);

                                            listener.unlikeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("removelikequestion",
                                                    "question", question.getText("id"));

                                        } else if (likeDislike.equalsIgnoreCase("null")) {
                                            // The literal string "null" from the data counts as no
                                            // vote, so it is handled like a missing value: one
                                            // like is added.
                                            int currentLikeCount = Integer.parseInt(question.getText("like_count"));
                                            currentLikeCount++;
                                            question.values.put("like_dislike", "like");
                                            question.values.put("like_count", currentLikeCount + "");
                                            notifyItemChanged(position);
                                            listener.likeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("addlikequestion",
                                                    "question", question.getText("id"));
                                        }
                                    }
                                } else {
                                    openQuestionDetail(question);
                                }
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Mirror image of the like handler, gated by config "allowdislike" being "1".
                    // A missing or non-numeric dislike_count makes Integer.parseInt throw.
                    case R.id.iv_dislike_question_attendee:
                    case R.id.iv_dislike_question_speaker:
                    case R.id.iv_dislike_question_moderator:
                    case R.id.rel_dislike_question_moderator:
                        // Dislike question action
                        if (NetworkUtils.isOnline(context)) {
                            if (config != null && config.hasValue("allowdislike")) {
                                if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                    String allowDislikeConfig = config.getText("allowdislike");
                                    if (allowDislikeConfig.equalsIgnoreCase("1")) {
                                        String likeDislike = question.getText("like_dislike");
                                        if (likeDislike == null) {
                                            // No vote yet: dislike_count "1" becomes "2" and the
                                            // vote becomes "dislike".
                                            int dislikeActual = Integer.parseInt(question.getText("dislike_count"));
                                            dislikeActual++;
                                            question.values.put("like_dislike", "dislike");
                                            question.values.put("dislike_count", dislikeActual + "");
                                            notifyItemChanged(position);
                                            listener.dislikeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("adddislikequestion",
                                                    "question", question.getText("id"));

                                        } else if (likeDislike.equalsIgnoreCase("like")) {
                                            // Switching from a like to a dislike: like_count "4"
                                            // and dislike_count "1" become "3" and "2", with the
                                            // like count floored at 0.
                                            int dislikeActual = Integer.parseInt(question.getText("dislike_count"));
                                            dislikeActual++;
                                            question.values.put("like_dislike", "dislike");
                                            question.values.put("dislike_count", dislikeActual + "");

                                            if (likeDislike.equalsIgnoreCase("like")) {
                                                // subtract positive vote
                                                int likesActual = Integer.parseInt(question.getText("like_count"));
                                                likesActual--;
                                                if (likesActual < 0) {
                                                    likesActual = 0;
                                                }
                                                question.values.put("like_count", likesActual + "");
                                            }

                                            notifyItemChanged(position);

                                            listener.dislikeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("adddislikequestion",
                                                    "question", question.getText("id"));

                                        } else if (likeDislike.equalsIgnoreCase("dislike")) {

                                            // Tapping dislike again withdraws it: the count drops
                                            // by one, floored at 0, the vote becomes null and
                                            // listener.undislikeQuestion is called.
                                            int dislikeActual = Integer.parseInt(question.getText("dislike_count"));
                                            dislikeActual--;
                                            if (dislikeActual < 0) dislikeActual = 0;
                                            question.values.put("like_dislike", null);
                                            question.values.put("dislike_count", dislikeActual + "");

                                            notifyItemChanged(position);
                                            listener.undislikeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("removedislikequestion",
                                                    "question", question.getText("id"));

                                        } else if (likeDislike.equalsIgnoreCase("null")) {
                                            // The string "null" is treated as no vote, so one
                                            // dislike is added.
                                            int dislikeActual = Integer.parseInt(question.getText("dislike_count"));
                                            dislikeActual++;
                                            question.values.put("like_dislike", "dislike");
                                            question.values.put("dislike_count", dislikeActual + "");

                                            notifyItemChanged(position);
                                            listener.dislikeQuestion(question);
                                            AnalyticsTracker.INSTANCE.trackAction("adddislikequestion",
                                                    "question", question.getText("id"));
                                        }
                                    }
                                } else {
                                    openQuestionDetail(question);
                                }
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Toggles the answered flag for speakers and moderators without looking at
                    // icon alpha. "0" becomes "1" and calls markAsAnswered, while any other value
                    // becomes "0" and calls markAsUnanswered. Binding then fades the card to 0.4
                    // for answered questions.
                    case R.id.iv_mark_as_answered_question_moderator:
                    case R.id.iv_question_mark_as_answered_speaker:
                    case R.id.rel_mark_as_question_moderator:
                        // Mark as answered question action
                        if (NetworkUtils.isOnline(context)) {
                            if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                    question.values.put("question_isanswered", "1");
                                    notifyItemChanged(position);
                                    listener.markAsAnswered(question);
                                }
                            } else {
                                question.values.put("question_isanswered", "0");
                                notifyItemChanged(position);
                                listener.markAsUnanswered(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;


                    // The screen toggle works on answered and unanswered questions alike. A dimmed
                    // icon sets question_showonexternalscreen to "1" and calls
                    // showOnExternalScreen, and an active icon sets it to "0" and calls
                    // hideFromExternalScreen.
                    case R.id.iv_send_to_screen_question_moderator:
                    case R.id.rel_send_to_screen_question_moderator:
                        // Send to screen question action
                        if (NetworkUtils.isOnline(context)) {
                            View imageView = v instanceof RelativeLayout ? ((RelativeLayout) v).getChildAt(0) : v;
                            // Check if question has been sent to external screen
                            if (imageView.getAlpha() != activeAlpha) {
                                // question_isanswered is written back with the value read at the
                                // start of onClick, so this action leaves the answered state as it
                                // was.
                                question.values.put("question_showonexternalscreen", "1");
                                question.values.put("question_isanswered", questionIsAnsweredFlag);
                                // Rebinds every row rather than just this one, so the screen icon
                                // on all visible rows is redrawn from their records.
                                notifyDataSetChanged();
                                listener.showOnExternalScreen(question);
                            } else {
                                question.values.put("question_showonexternalscreen", "0");
                                question.values.put("question_isanswered", questionIsAnsweredFlag);
                                notifyDataSetChanged();
                                listener.hideFromExternalScreen(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(
                                    Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet)),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Sending to a speaker is a toggle on unanswered questions. A dimmed icon sets
                    // "senttospeaker" and calls listener.hideQuestion, while an active icon resets
                    // the status to pending and calls listener.resetQuestion.
                    case R.id.iv_send_to_speaker_question_moderator:
                    case R.id.rel_send_to_speaker_question_moderator:
                        // Send to Speaker question action
                        if (NetworkUtils.isOnline(context)) {
                            View imageView = v instanceof RelativeLayout ? ((RelativeLayout) v).getChildAt(0) : v;
                            if (questionIsAnsweredFlag.equalsIgnoreCase("0")) {
                                // While the status is senttospeaker, binding paints both the
                                // approve icon and the send-to-speaker icon at activeAlpha, and
                                // that is what routes the next tap to the reset branch.
                                if (imageView.getAlpha() != activeAlpha) {
                                    question.values.put("question_questionstatus", "senttospeaker");
                                    notifyItemChanged(position);
                                    listener.hideQuestion(question);
                                } else {
                                    question.values.put("question_questionstatus", AskQuestionStrings.pendingStatus);
                                    notifyItemChanged(position);
                                    listener.resetQuestion(question);
                                }
                            } else {
                                openQuestionDetail(question);
                            }
                        } else {
                            Snackbar.make(recyclerView, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.checkinLabelNoInternet),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        break;

                    // Tapping the top area of the card opens the detail screen for the tagged
                    // record, whatever its answered state.
                    case R.id.relative_layout_question_top:
                        // Open question detail
                        TagObject tagObject2 = (TagObject) v.getTag();
                        ContentRecord question2 = tagObject2.getQuestion();
                        openQuestionDetail(question2);
                        break;

                }
            }
        }
    }


    /**
     * RecyclerView calls this before any row is bound, so recyclerView is set by the time a click
     * can show a Snackbar.
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }


    @Override
    public int getItemCount() {
        // Reflects the current list, which binding may have trimmed.
        return questions.size();
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        final ContentRecord question = questions.get(position);

        // A fresh tag on every bind keeps position and record matched to this row after recycling.
        // onClick relies on the position for notifyItemChanged.
        TagObject tagObject = new TagObject(question, holder, position);
        holder.likeButtonAttendee.setTag(tagObject);
        holder.dislikeButtonAttendee.setTag(tagObject);
        holder.likeButtonSpeaker.setTag(tagObject);
        holder.dislikeButtonSpeaker.setTag(tagObject);
        holder.likeButtonModerator.setTag(tagObject);
        holder.dislikeButtonModerator.setTag(tagObject);
        holder.likeLayoutModerator.setTag(tagObject);
        holder.dislikeLayoutModerator.setTag(tagObject);
        holder.markAnsweredButtonSpeaker.setTag(tagObject);
        holder.approveButton.setTag(tagObject);
        holder.approveLayout.setTag(tagObject);
        holder.denyButton.setTag(tagObject);
        holder.denyLayout.setTag(tagObject);
        holder.sendToSpeakerButton.setTag(tagObject);
        holder.sendToSpeakerLayout.setTag(tagObject);
        holder.sendToScreenLayout.setTag(tagObject);
        holder.sendToScreenButton.setTag(tagObject);
        holder.markAnsweredLayout.setTag(tagObject);
        holder.markAnsweredButton.setTag(tagObject);
        holder.deleteButton.setTag(tagObject);

        // Moderator actions are registered on their enclosing layouts, while attendee and speaker
        // actions are registered on the icons, which is why onClick handles both the iv_ and rel_
        // ids.
        holder.likeButtonAttendee.setOnClickListener(this);
        holder.dislikeButtonAttendee.setOnClickListener(this);
        holder.likeButtonSpeaker.setOnClickListener(this);
        holder.dislikeButtonSpeaker.setOnClickListener(this);
        holder.markAnsweredButtonSpeaker.setOnClickListener(this);
        holder.likeLayoutModerator.setOnClickListener(this);
        holder.dislikeLayoutModerator.setOnClickListener(this);
        holder.approveLayout.setOnClickListener(this);
        holder.denyLayout.setOnClickListener(this);
        holder.sendToSpeakerLayout.setOnClickListener(this);
        holder.sendToScreenLayout.setOnClickListener(this);
        holder.markAnsweredLayout.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);

        // Gives the delete icon a fixed accessibility label. The same key is elsewhere fed through
        // the localizer, but here it is used as is.
        holder.deleteButton.setContentDescription("general_action_delete");

        // Format the creation timestamp
        if (question.hasValue("question_timestampcreated")) {
            // Only bound when the record has a creation timestamp. Otherwise timeText keeps
            // whatever the holder last showed.
            String timeStamp = question.getText("question_timestampcreated");

            Date last_updated_date = null;
            try {
                // On a ParseException the stack trace is printed and timeText is left unchanged.
                // The parsed time becomes epoch milliseconds for DateFormatter.formatTimeSince.
                last_updated_date = dateFormat.parse(timeStamp);

                String formatted_timestamp = DateFormatter.formatTimeSince(activity, last_updated_date.getTime());
                holder.timeText.setText(formatted_timestamp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Get the questioner's details
        String conditionalField = "id";
        // The asker is looked up in the local registrant table by matching question_registrantid
        // against its "id" column.
        String conditionalValue = question.getText("question_registrantid");
        ContentRecord questionersInfo = DatabaseHelper.queryFirstWhere("registrant", conditionalField, conditionalValue);
        // Must be non-null, because equalsIgnoreCase is called on it. Only "1" counts as
        // anonymous.
        boolean isAnonymous = question.getText("question_anonymous").equalsIgnoreCase("1");
        String askedByName = question.getText("question_askedbyname");
        String askedByCompany = question.getText("question_askedbycompany");

        // Anonymous askers get the anonymous icon and the localized "anonymous" label, and their
        // avatar, initials, name and company are hidden even when a registrant record exists.
        if (isAnonymous) {
            holder.avatar.setVisibility(View.GONE);
            holder.anonymousIcon.setVisibility(View.VISIBLE);
            holder.initialsText.setVisibility(View.GONE);
            holder.questionerName.setVisibility(View.GONE);
            holder.companyName.setVisibility(View.GONE);
            holder.anonymousNameText.setVisibility(View.VISIBLE);
            holder.anonymousNameText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelAnonymous));
        } else if (questionersInfo.values.size() == 0) {
            holder.avatar.setVisibility(View.GONE);
            holder.anonymousIcon.setVisibility(View.VISIBLE);
            holder.initialsText.setVisibility(View.GONE);
            if (askedByName != null) {
                holder.questionerName.setText(askedByName);
                // When the company is missing, companyName still becomes visible but keeps the
                // text from the record this holder showed before.
                if (askedByCompany != null) {
                    holder.companyName.setText(askedByCompany);
                }
                holder.questionerName.setVisibility(View.VISIBLE);
                holder.companyName.setVisibility(View.VISIBLE);
                holder.anonymousNameText.setVisibility(View.GONE);
            } else {
                holder.questionerName.setVisibility(View.GONE);
                holder.companyName.setVisibility(View.GONE);
                holder.anonymousNameText.setVisibility(View.VISIBLE);
                holder.anonymousNameText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelAnonymous));
            }
        } else {
            // A registrant with an image URL gets the avatar loaded asynchronously.
            // QuestionImageCallback receives the holder and registrant so it can react to the load
            // result.
            if (questionersInfo.hasValue("imageurl")) {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.initialsText.setVisibility(View.GONE);
                QuestionImageCallback callback = new QuestionImageCallback(this, holder, questionersInfo);
                ImageUtil.showImageInView(questionersInfo.getText("imageurl"), holder.avatar, callback);

            } else {
                // With no image, the avatar is replaced by text built from DensityUtils.formatName
                // applied to the first name and then the last name.
                holder.avatar.setVisibility(View.GONE);
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.initialsText.setText(DensityUtils.formatName(questionersInfo.getText("firstname")) +
                        DensityUtils.formatName(questionersInfo.getText("name")));
            }

            // getTextOrDefault turns missing parts into "", so the result is at least a single
            // space, for example "" + " " + "" = " ". The trim check below treats that as no name.
            String completeName = (questionersInfo.getTextOrDefault("firstname", "")) + " " + (questionersInfo.getTextOrDefault("name", ""));
            if (completeName != null) {
                if (completeName.trim().length() > 0) {
                    // If account registrant has a name
                    holder.questionerName.setVisibility(View.VISIBLE);
                    holder.companyName.setVisibility(View.VISIBLE);
                    holder.questionerName.setText(completeName);
                    holder.anonymousNameText.setVisibility(View.GONE);

                    // With a company, the name and company fields are shown. Without one, the full
                    // name goes into anonymousNameText and the name and company fields are hidden.
                    if (questionersInfo.hasValue("company")) {
                        holder.companyName.setText(questionersInfo.getText("company"));
                    } else {
                        // Company value not present
                        holder.questionerName.setVisibility(View.GONE);
                        holder.companyName.setVisibility(View.GONE);
                        holder.anonymousNameText.setVisibility(View.VISIBLE);
                        holder.anonymousNameText.setText(completeName);
                    }
                } else {
                    // A blank registrant name falls back to the anonymous label and icon, even
                    // though initials or an avatar may have been set just above. The avatar is
                    // hidden again here, but initialsText is not touched.
                    holder.questionerName.setVisibility(View.GONE);
                    holder.companyName.setVisibility(View.GONE);
                    holder.anonymousNameText.setVisibility(View.VISIBLE);
                    holder.anonymousNameText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelAnonymous));
                    holder.avatar.setVisibility(View.GONE);
                    holder.anonymousIcon.setVisibility(View.VISIBLE);
                }
            }

        }

        // The raw status is shown first, so an unrecognised status still appears as its stored
        // text. The four known statuses are replaced by localized labels below.
        holder.statusText.setText(question.getText("question_questionstatus"));

        String questionStatus = question.getText("question_questionstatus");

        if (questionStatus != null) {
            // Pending dims all three moderation icons, so the next tap on any of them acts, as
            // onClick only acts on dimmed icons. Sent to speaker lights approve and
            // send-to-speaker, approved lights only approve, and denied lights only deny.
            if (questionStatus.equalsIgnoreCase(AskQuestionStrings.pendingStatus)) {
                holder.statusText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelStatusPending));
                holder.approveButton.setAlpha(inactiveAlpha);
                holder.sendToSpeakerButton.setAlpha(inactiveAlpha);
                holder.denyButton.setAlpha(inactiveAlpha);
            } else if (questionStatus.equalsIgnoreCase(AskQuestionStrings.senttospeakerStatus)) {
                holder.statusText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelStatusSenttospeaker));
                holder.approveButton.setAlpha(activeAlpha);
                holder.sendToSpeakerButton.setAlpha(activeAlpha);
                holder.denyButton.setAlpha(inactiveAlpha);
            } else if (questionStatus.equalsIgnoreCase(AskQuestionStrings.approvedStatus)) {
                holder.statusText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelStatusApproved));
                holder.sendToSpeakerButton.setAlpha(inactiveAlpha);
                holder.approveButton.setAlpha(activeAlpha);
                holder.denyButton.setAlpha(inactiveAlpha);
            } else if (questionStatus.equalsIgnoreCase(AskQuestionStrings.deniedStatus)) {
                holder.statusText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelStatusDenied));
                holder.sendToSpeakerButton.setAlpha(inactiveAlpha);
                holder.approveButton.setAlpha(inactiveAlpha);
                holder.denyButton.setAlpha(activeAlpha);
            }

            // For moderators the alpha for approved, sent to speaker and denied is applied again.
            // The pending case keeps the alpha set just above.
            if (userRole.equalsIgnoreCase(AskQuestionStrings.moderatorRole)) {
                if (questionStatus.equalsIgnoreCase(AskQuestionStrings.approvedStatus)) {
                    holder.approveButton.setAlpha(activeAlpha);
                    holder.denyButton.setAlpha(inactiveAlpha);
                    holder.sendToSpeakerButton.setAlpha(inactiveAlpha);
                } else if (questionStatus.equalsIgnoreCase(AskQuestionStrings.senttospeakerStatus)) {
                    holder.approveButton.setAlpha(activeAlpha);
                    holder.sendToSpeakerButton.setAlpha(activeAlpha);
                    holder.denyButton.setAlpha(inactiveAlpha);
                } else if (questionStatus.equalsIgnoreCase(AskQuestionStrings.deniedStatus)) {
                    holder.denyButton.setAlpha(activeAlpha);
                    holder.sendToSpeakerButton.setAlpha(inactiveAlpha);
                    holder.approveButton.setAlpha(inactiveAlpha);
                }
            }

            // Hide the status of unanswered questions from attendees when moderation is one-step or none
            if (userRole.equalsIgnoreCase(AskQuestionStrings.attendeeRole) &&
                    question.getText("question_isanswered").equalsIgnoreCase("0")) {
                // This applies only to attendees viewing unanswered questions. A null
                // moderationMode leaves the status visibility as it was.
                if (moderationMode != null) {
                    if (moderationMode.equalsIgnoreCase(AskQuestionStrings.onestepMode) ||
                            moderationMode.equalsIgnoreCase(AskQuestionStrings.noneMode)) {
                        holder.statusText.setVisibility(View.GONE);
                    } else {
                        holder.statusText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Answered questions fade the whole card to 0.4 and replace any status label with the
        // localized "answered" label, whatever the moderation status is. The moderator's
        // mark-as-answered icon is lit to match.
        if (question.getText("question_isanswered").equalsIgnoreCase("1")) {
            holder.cardView.setAlpha(0.4f);
            holder.statusText.setText(Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelStatusAnswered));
            holder.markAnsweredButton.setAlpha(activeAlpha);
        } else {
            holder.cardView.setAlpha(1f);
            holder.markAnsweredButton.setAlpha(inactiveAlpha);
        }

        // For moderators this must be non-null, because equalsIgnoreCase is called on it. "1"
        // lights the send-to-screen icon, and onClick reads that alpha to decide between show and
        // hide.
        String showOnScreen = question.getText("question_showonexternalscreen");

        if (userRole.equalsIgnoreCase(AskQuestionStrings.moderatorRole)) {
            if (showOnScreen.equalsIgnoreCase("1")) {
                holder.sendToScreenButton.setAlpha(activeAlpha);
            } else {
                holder.sendToScreenButton.setAlpha(inactiveAlpha);
            }
        }

        // Questions without a speaker id hide the send-to-speaker action. This runs on every bind,
        // so it overrides the visibility the holder constructor set from the moderation mode.
        if (question.getText("question_speakerid") == null) {
            holder.sendToSpeakerLayout.setVisibility(View.GONE);
        } else {
            holder.sendToSpeakerLayout.setVisibility(View.VISIBLE);
        }

        // The description is fetched with getValue(..., false), its Unicode escapes are undone by
        // StringUtils.unescapeUnicode, and the result is rendered as HTML, so markup in the text
        // becomes styled spans.
        holder.questionText.setText(Html.fromHtml(StringUtils.unescapeUnicode
                (question.getValue("question_description", false))));

        // The same count string goes to the attendee, speaker and moderator counters, because only
        // one of the three option groups is visible for the role.
        String likeCount = question.getText("like_count");

        holder.likeCountAttendee.setText(likeCount);
        holder.likeCountSpeaker.setText(likeCount);
        holder.likeCountModerator.setText(likeCount);

        // The localized template is expected to hold one format placeholder, which String.format
        // fills with the count string for screen readers.
        String contentDescription = String.format(Localization.ThemeColors.getLocalizedString("activityfeed_message_users_liked"), likeCount);

        holder.likeCountAttendee.setContentDescription(contentDescription);
        holder.likeCountSpeaker.setContentDescription(contentDescription);
        holder.likeCountModerator.setContentDescription(contentDescription);

        String dislikeCount = question.getText("dislike_count");

        holder.dislikeCountAttendee.setText(dislikeCount);
        holder.dislikeCountSpeaker.setText(dislikeCount);
        holder.dislikeCountModerator.setText(dislikeCount);

        contentDescription = String.format(Localization.ThemeColors.getLocalizedString("askaquestion_users_disliked"), dislikeCount);

        holder.dislikeCountAttendee.setContentDescription(contentDescription);
        holder.dislikeCountSpeaker.setContentDescription(contentDescription);
        holder.dislikeCountModerator.setContentDescription(contentDescription);

        // The vote state sets both icons and counters: "like" lights the like side and dims the
        // dislike side, and "dislike" does the reverse. A null vote or the string "null" dims
        // everything, and any other value leaves alpha as it was on the recycled holder.
        String likeDislike = question.getText("like_dislike");
        if (likeDislike != null) {
            if (likeDislike.equalsIgnoreCase("like")) {

                holder.likeButtonAttendee.setAlpha(activeAlpha);
                holder.likeButtonSpeaker.setAlpha(activeAlpha);
                holder.likeButtonModerator.setAlpha(activeAlpha);

                holder.dislikeButtonAttendee.setAlpha(inactiveAlpha);
                holder.dislikeButtonSpeaker.setAlpha(inactiveAlpha);
                holder.dislikeButtonModerator.setAlpha(inactiveAlpha);

                holder.likeCountModerator.setAlpha(activeAlpha);
                holder.likeCountAttendee.setAlpha(activeAlpha);
                holder.likeCountSpeaker.setAlpha(activeAlpha);

                holder.dislikeCountAttendee.setAlpha(inactiveAlpha);
                holder.dislikeCountModerator.setAlpha(inactiveAlpha);
                holder.dislikeCountSpeaker.setAlpha(inactiveAlpha);
            } else if (likeDislike.equalsIgnoreCase("dislike")) {

                holder.dislikeButtonAttendee.setAlpha(activeAlpha);
                holder.dislikeButtonSpeaker.setAlpha(activeAlpha);
                holder.dislikeButtonModerator.setAlpha(activeAlpha);

                holder.likeButtonAttendee.setAlpha(inactiveAlpha);
                holder.likeButtonSpeaker.setAlpha(inactiveAlpha);
                holder.likeButtonModerator.setAlpha(inactiveAlpha);

                holder.likeCountModerator.setAlpha(inactiveAlpha);
                holder.likeCountAttendee.setAlpha(inactiveAlpha);
                holder.likeCountSpeaker.setAlpha(inactiveAlpha);

                holder.dislikeCountAttendee.setAlpha(activeAlpha);
                holder.dislikeCountModerator.setAlpha(activeAlpha);
                holder.dislikeCountSpeaker.setAlpha(activeAlpha);

            } else if (likeDislike.equalsIgnoreCase("null")) {

                holder.likeButtonAttendee.setAlpha(inactiveAlpha);
                holder.likeButtonSpeaker.setAlpha(inactiveAlpha);
                holder.likeButtonModerator.setAlpha(inactiveAlpha);

                holder.dislikeButtonAttendee.setAlpha(inactiveAlpha);
                holder.dislikeButtonSpeaker.setAlpha(inactiveAlpha);
                holder.dislikeButtonModerator.setAlpha(inactiveAlpha);

                holder.likeCountModerator.setAlpha(inactiveAlpha);
                holder.likeCountAttendee.setAlpha(inactiveAlpha);
                holder.likeCountSpeaker.setAlpha(inactiveAlpha);

                holder.dislikeCountAttendee.setAlpha(inactiveAlpha);
                holder.dislikeCountModerator.setAlpha(inactiveAlpha);
                holder.dislikeCountSpeaker.setAlpha(inactiveAlpha);
            }
        } else {

            holder.likeButtonAttendee.setAlpha(inactiveAlpha);
            holder.likeButtonSpeaker.setAlpha(inactiveAlpha);
            holder.likeButtonModerator.setAlpha(inactiveAlpha);

            holder.dislikeButtonAttendee.setAlpha(inactiveAlpha);
            holder.dislikeButtonSpeaker.setAlpha(inactiveAlpha);
            holder.dislikeButtonModerator.setAlpha(inactiveAlpha);

            holder.likeCountModerator.setAlpha(inactiveAlpha);
            holder.likeCountAttendee.setAlpha(inactiveAlpha);
            holder.likeCountSpeaker.setAlpha(inactiveAlpha);

            holder.dislikeCountAttendee.setAlpha(inactiveAlpha);
            holder.dislikeCountModerator.setAlpha(inactiveAlpha);
            holder.dislikeCountSpeaker.setAlpha(inactiveAlpha);
        }

        // The delete button appears only in read-only mode, and in that mode onClick ignores every
        // action except delete by a moderator.
        if (readOnly) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // drop records lying more than one page beyond 'position'
        // to limit memory use when the user scrolls back and forth through the list
        for (int i = questions.size() - 1; i > pageSize + position; i--) {
            // Trims the list in place so that at most pageSize records follow the bound position.
            // With pageSize 10, position 5 and 20 records, the loop runs for i = 19 down to 16,
            // removes four records and leaves indices 0 to 15.
            if (questions.size() > pageSize + position + 1) {
                questions.remove(i);
            }
            // This runs once for each removal. It reassigns the same list and posts one deferred
            // refresh each time, so four removals post four refreshes.
            onQuestionsLoaded(questions, false);
        }
        // Paging triggers when the last row in the current list is bound and the list holds at
        // least one full page. With pageSize 10 and 10 records, binding position 9 requests the
        // page starting at 10. A list shorter than one page never requests more.
        if (position == questions.size() - 1) {
            // when the last record is focused/visible in the list, then load the next page
            // but only if the 'questions' list has the minimum size of one page
            if (questions.size()> pageSize-1) {
                loadedPosition = position+1;
                // Records which start index was requested before the listener is called. The
                // results arrive through onQuestionsLoaded.
                pendingLoadPosition = loadedPosition;

                /**
                 * Loads the page starting at {@link #loadedPosition} sized as {@link #pageSize}.
                 * @see #onQuestionsLoaded(List, boolean) for receiving results
                 */
                listener.onLoadMore(loadedPosition, pageSize);
            }
        }
    }

    /**
     * Open the question detail fragment
     *
     * @param question the question to view
     */
    void openQuestionDetail(ContentRecord question) {
        // In read-only mode the detail screen never opens, so taps on answered questions and on
        // the card top do nothing.
        if (readOnly) {
            return;
        }
        // The detail screen receives the event id, the question id and the current role as string
        // extras. It opens through Navigator under answerQuestionName, titled with the localized
        // questions label, whether or not an answer exists.
        Intent intent = new Intent();
        intent.putExtra("eventid", question.getText("eventid"));
        intent.putExtra("questionid", question.getText("id"));
        intent.putExtra("registrant_role", userRole);

        if (question.hasValue("question_answer") && (question.getText("question_answer").length() > 0)) {
            Navigator.openActivity(activity, intent, Navigator.answerQuestionName, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelQuestions));
        } else {
            Navigator.openActivity(activity, intent, Navigator.answerQuestionName, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionLabelQuestions));
        }
    }

    /**
     * Every role uses the same inflated layout. The holder constructor decides which option group
     * is visible.
     */
    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_list_attendee_item, parent, false);
        QuestionViewHolder viewHolder = new QuestionViewHolder(view);
        return viewHolder;
    }

    /**
     * Looks up all the views once and applies the per-holder setup that does not depend on the
     * record: visibility from the vote config, initial alpha, accessibility labels, icon tint,
     * fonts, text colours and which role's option group is visible. Because it reads the static
     * userRole and moderationMode, holders created under one role keep that layout even if another
     * adapter changes the role later.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        String TAG = "QuestionViewHolder";

        private TextView questionerName;
        private TextView companyName;
        private TextView statusText;
        private TextView questionText;
        private TextView likeCountAttendee;
        private TextView dislikeCountAttendee;
        private ImageView likeButtonAttendee;
        private ImageView dislikeButtonAttendee;
        private ImageView deleteButton;
        /**
         * Package-visible so that QuestionImageCallback, which receives the holder, can reach the
         * avatar and initials views.
         */
        RoundedImageView avatar;
        TextView initialsText;
        private TextView anonymousNameText;
        private RelativeLayout topLayout;
        private ImageView anonymousIcon;
        private View dividerLine;

        // Speaker's layout
        private TextView likeCountSpeaker;
        private TextView dislikeCountSpeaker;
        private ImageView likeButtonSpeaker;
        private ImageView dislikeButtonSpeaker;
        private ImageView markAnsweredButtonSpeaker;

        //Moderator's layout
        private RelativeLayout likeLayoutModerator;
        private RelativeLayout dislikeLayoutModerator;
        private TextView likeCountModerator;
        private TextView dislikeCountModerator;
        private ImageView likeButtonModerator;
        private ImageView dislikeButtonModerator;
        private RelativeLayout approveLayout;
        private ImageView approveButton;
        private RelativeLayout denyLayout;
        private ImageView denyButton;
        private RelativeLayout sendToSpeakerLayout;
        private ImageView sendToSpeakerButton;
        private RelativeLayout sendToScreenLayout;
        private ImageView sendToScreenButton;
        private RelativeLayout markAnsweredLayout;
        private ImageView markAnsweredButton;
        private LinearLayout attendeeOptions;
        private LinearLayout speakerOptions;
        private RelativeLayout moderatorOptions;

        /**
         * These attendee and speaker vote wrappers are used only to hide voting when the config
         * disallows it. Clicks are registered on the icons inside them.
         */
        RelativeLayout likeLayoutAttendee;
        RelativeLayout dislikeLayoutAttendee;
        RelativeLayout likeLayoutSpeaker;
        RelativeLayout dislikeLayoutSpeaker;

        private TextView timeText;

        /**
         * Matches the adapter's inactiveAlpha, so every action starts dimmed until binding lights
         * the active ones.
         */
        private Float initialAlpha = 0.5f;

        private CardView cardView;

        private View rootView;
        private View approveDivider;
        private View denyDivider;
        private View sentToSpeakerDivider;

        public QuestionViewHolder(View view) {
            super(view);
            this.rootView = view;
            // Tapping the row's root view is handled by QuestionClickListener, which receives both
            // this holder and the adapter.
            rootView.setOnClickListener(new QuestionClickListener(this, AskQuestionAdapter.this));

            // common layout to Moderators, Attendees and Speakers
            avatar = (RoundedImageView) view.findViewById(R.id.rounded_image_attendee_item);
            questionerName = (TextView) view.findViewById(R.id.tv_questioner_name);
            companyName = (TextView) view.findViewById(R.id.tv_questioner_company_name);
            statusText = (TextView) view.findViewById(R.id.tv_question_status);
            questionText = (TextView) view.findViewById(R.id.tv_question);
            likeCountAttendee = (TextView) view.findViewById(R.id.tv_likeCount_question_attendee);
            dislikeCountAttendee = (TextView) view.findViewById(R.id.tv_DislikeCount_question_attendee);
            likeButtonAttendee = (ImageView) view.findViewById(R.id.iv_like_question_attendee);
            dislikeButtonAttendee = (ImageView) view.findViewById(R.id.iv_dislike_question_attendee);
            deleteButton = (ImageView) view.findViewById(R.id.iv_delete_question);
            initialsText = (TextView) view.findViewById(R.id.tv_profile_initial);
            anonymousNameText = (TextView) view.findViewById(R.id.tv_questioner_name_anonymous);
            topLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_question_top);
            anonymousIcon = (ImageView) view.findViewById(R.id.image_view_anonymous);
            dividerLine = view.findViewById(R.id.ln_line);
            approveDivider = view.findViewById(R.id.line_before_approve);
            denyDivider = view.findViewById(R.id.line_before_deny);
            sentToSpeakerDivider = view.findViewById(R.id.line_after_sent_to_speaker);

            // Speaker's layout
            likeCountSpeaker = (TextView) view.findViewById(R.id.tv_likeCount_question_speaker);
            dislikeCountSpeaker = (TextView) view.findViewById(R.id.tv_dislikeCount_question_speaker);
            likeButtonSpeaker = (ImageView) view.findViewById(R.id.iv_like_question_speaker);
            dislikeButtonSpeaker = (ImageView) view.findViewById(R.id.iv_dislike_question_speaker);
            markAnsweredButtonSpeaker = (ImageView) view.findViewById(R.id.iv_question_mark_as_answered_speaker);

            //Moderator's layout
            likeLayoutModerator = (RelativeLayout) view.findViewById(R.id.rel_like_question_moderator);
            dislikeLayoutModerator = (RelativeLayout) view.findViewById(R.id.rel_dislike_question_moderator);
            likeCountModerator = (TextView) view.findViewById(R.id.tv_likeCount_question_moderator);
            dislikeCountModerator = (TextView) view.findViewById(R.id.tv_dislikeCount_question_moderator);
            likeButtonModerator = (ImageView) view.findViewById(R.id.iv_like_question_moderator);
            dislikeButtonModerator = (ImageView) view.findViewById(R.id.iv_dislike_question_moderator);
            approveLayout = (RelativeLayout) view.findViewById(R.id.rel_approve_question_moderator);
            approveButton = (ImageView) view.findViewById(R.id.iv_approve_question_moderator);
            denyLayout = (RelativeLayout) view.findViewById(R.id.rel_deny_question_moderator);
            denyButton = (ImageView) view.findViewById(R.id.iv_deny_question_moderator);
            sendToSpeakerLayout = (RelativeLayout) view.findViewById(R.id.rel_send_to_speaker_question_moderator);
            sendToSpeakerButton = (ImageView) view.findViewById(R.id.iv_send_to_speaker_question_moderator);
            sendToScreenLayout = (RelativeLayout) view.findViewById(R.id.rel_send_to_screen_question_moderator);
            sendToScreenButton = (ImageView) view.findViewById(R.id.iv_send_to_screen_question_moderator);
            markAnsweredLayout = (RelativeLayout) view.findViewById(R.id.rel_mark_as_question_moderator);
            markAnsweredButton = (ImageView) view.findViewById(R.id.iv_mark_as_answered_question_moderator);

            attendeeOptions = (LinearLayout) view.findViewById(R.id.linear_layout_attendee_options);
            speakerOptions = (LinearLayout) view.findViewById(R.id.linear_layout_speaker_options);
            moderatorOptions = (RelativeLayout) view.findViewById(R.id.relative_layout_moderator_options);

            likeLayoutAttendee = (RelativeLayout) view.findViewById(R.id.rel_like_attendee);
            dislikeLayoutAttendee = (RelativeLayout) view.findViewById(R.id.rel_dislike_attendee);
            likeLayoutSpeaker = (RelativeLayout) view.findViewById(R.id.rel_like_speaker);
            dislikeLayoutSpeaker = (RelativeLayout) view.findViewById(R.id.rel_dislike_speaker);

            timeText = (TextView) view.findViewById(R.id.mTextViewTime);

            cardView = (CardView) view.findViewById(R.id.card_view);

            // Hide the like/dislike controls that the configuration does not allow
            if (!allowLike) {
                // This runs once per holder, so allowLike and allowDislike must already be set
                // when holders are created, which the constructor does.
                likeLayoutModerator.setVisibility(View.GONE);
                likeLayoutAttendee.setVisibility(View.GONE);
                likeLayoutSpeaker.setVisibility(View.GONE);
            }

            if (!allowDislike) {
                dislikeLayoutModerator.setVisibility(View.GONE);
                dislikeLayoutAttendee.setVisibility(View.GONE);
                dislikeLayoutSpeaker.setVisibility(View.GONE);
            }

            // For attendees the divider above the vote row is hidden only when both likes and
            // dislikes are disallowed, because otherwise some vote control is still below it.
            if (userRole.equalsIgnoreCase(AskQuestionStrings.attendeeRole)) {
                if (!allowDislike && !allowLike) {
                    dividerLine.setVisibility(View.GONE);
                }
            }

            // Every action icon and vote counter starts at 0.5. onBindViewHolder then sets the
            // active ones to 1.0 for each record.
            likeButtonAttendee.setAlpha(initialAlpha);
            dislikeButtonAttendee.setAlpha(initialAlpha);
            likeButtonSpeaker.setAlpha(initialAlpha);
            dislikeButtonSpeaker.setAlpha(initialAlpha);
            markAnsweredButtonSpeaker.setAlpha(initialAlpha);
            dislikeButtonModerator.setAlpha(initialAlpha);
            markAnsweredButton.setAlpha(initialAlpha);
            likeButtonModerator.setAlpha(initialAlpha);
            approveButton.setAlpha(initialAlpha);
            denyButton.setAlpha(initialAlpha);
            sendToSpeakerButton.setAlpha(initialAlpha);
            sendToScreenButton.setAlpha(initialAlpha);

            // Labels are localized once per holder and reused for the attendee, speaker and
            // moderator copies of each action.
            final String like = Localization.ThemeColors.getLocalizedString("general_action_like");
            final String dislike = Localization.ThemeColors.getLocalizedString("general_action_dislike");
            final String mark = Localization.ThemeColors.getLocalizedString("ask_a_question_info_label_mark_as_answered");
            final String approve = Localization.ThemeColors.getLocalizedString("ask_a_question_info_label_approve_question");
            final String deny = Localization.ThemeColors.getLocalizedString("ask_a_question_info_label_deny_question");
            final String sendSpeaker = Localization.ThemeColors.getLocalizedString("ask_a_question_label_status_senttospeaker");
            final String sendScreen = Localization.ThemeColors.getLocalizedString("ask_a_question_info_label_send_to_monitor");

            likeButtonAttendee.setContentDescription(like);
            dislikeButtonAttendee.setContentDescription(dislike);
            likeButtonSpeaker.setContentDescription(like);
            dislikeButtonSpeaker.setContentDescription(dislike);
            markAnsweredButtonSpeaker.setContentDescription(mark);
            dislikeButtonModerator.setContentDescription(dislike);
            markAnsweredButton.setContentDescription(mark);
            likeButtonModerator.setContentDescription(like);
            approveButton.setContentDescription(approve);
            denyButton.setContentDescription(deny);
            sendToSpeakerButton.setContentDescription(sendSpeaker);
            sendToScreenButton.setContentDescription(sendScreen);

            //icons color
            int color = Localization.ThemeColors.getColor("actionImageOverlayColor");
            // Colour from the theme key actionImageOverlayColor, which also colours the vote
            // counters further down.
            if (Localization.ThemeColors.getColor("actionImageOverlayColor") == Color.WHITE) {
                color = -1;
            }

            // Tinting is applied by drawable resource id, not to this holder's ImageViews, and it
            // is repeated for every holder that is created.
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_like, color);
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_dislike, color);
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_approve, color);
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_deny, color);
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_send_to_speaker, color);
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_send_to_screen, color);
            ViewHelper.tintDrawableMultiply(activity, R.drawable.question_action_icon_mark_as_answered, color);

            // The custom font is applied to the text views whose content binding fills, and the
            // company field is left out.
            ViewHelper.applyTextFont(questionerName);
            ViewHelper.applyTextFont(statusText);
            ViewHelper.applyTextFont(questionText);
            ViewHelper.applyTextFont(likeCountAttendee);
            ViewHelper.applyTextFont(dislikeCountAttendee);
            ViewHelper.applyTextFont(likeCountSpeaker);
            ViewHelper.applyTextFont(dislikeCountSpeaker);
            ViewHelper.applyTextFont(likeCountModerator);
            ViewHelper.applyTextFont(dislikeCountModerator);
            ViewHelper.applyTextFont(anonymousNameText);
            ViewHelper.applyTextFont(timeText);

            // Starts the status and all vote counters dimmed. Binding lights the counters for the
            // side the user voted on, while the status text keeps this alpha.
            statusText.setAlpha(initialAlpha);
            likeCountAttendee.setAlpha(initialAlpha);
            dislikeCountAttendee.setAlpha(initialAlpha);
            likeCountModerator.setAlpha(initialAlpha);
            dislikeCountModerator.setAlpha(initialAlpha);
            likeCountSpeaker.setAlpha(initialAlpha);
            dislikeCountSpeaker.setAlpha(initialAlpha);

            // Name, status, question and time use the theme's "textcolor", while vote counters use
            // actionImageOverlayColor to match the tinted icons.
            ViewHelper.setTextViewColor(R.id.tv_questioner_name, Localization.ThemeColors.getColor("textcolor"), view);
            ViewHelper.setTextViewColor(R.id.tv_questioner_company_name, Localization.ThemeColors.getColor("textcolor"), view);
            ViewHelper.setTextViewColor(R.id.tv_question_status, Localization.ThemeColors.getColor("textcolor"), view);
            ViewHelper.setTextViewColor(R.id.tv_question, Localization.ThemeColors.getColor("textcolor"), view);
            ViewHelper.setTextViewColor(R.id.tv_likeCount_question_attendee, Localization.ThemeColors.getColor("actionImageOverlayColor"), view);
            ViewHelper.setTextViewColor(R.id.tv_DislikeCount_question_attendee, Localization.ThemeColors.getColor("actionImageOverlayColor"), view);
            ViewHelper.setTextViewColor(R.id.tv_likeCount_question_speaker, Localization.ThemeColors.getColor("actionImageOverlayColor"), view);
            ViewHelper.setTextViewColor(R.id.tv_dislikeCount_question_speaker, Localization.ThemeColors.getColor("actionImageOverlayColor"), view);
            ViewHelper.setTextViewColor(R.id.tv_likeCount_question_moderator, Localization.ThemeColors.getColor("actionImageOverlayColor"), view);
            ViewHelper.setTextViewColor(R.id.tv_dislikeCount_question_moderator, Localization.ThemeColors.getColor("actionImageOverlayColor"), view);
            ViewHelper.setTextViewColor(R.id.mTextViewTime, Localization.ThemeColors.getColor("textcolor"), view);
            ViewHelper.setTextViewColor(R.id.tv_questioner_name_anonymous, Localization.ThemeColors.getColor("textcolor"), view);
            view.setBackgroundColor(Color.TRANSPARENT);

            // valueOf is case-sensitive and throws IllegalArgumentException for any string that is
            // not exactly "attendee", "moderator" or "speaker", unlike the equalsIgnoreCase checks
            // elsewhere.
            Role activeRole = Role.valueOf(userRole);

            // Exactly one option group is shown per role. Speakers also lose the status text, and
            // moderators lose the divider.
            switch (activeRole) {
                case attendee:
                    attendeeOptions.setVisibility(View.VISIBLE);
                    speakerOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.GONE);
                    break;
                case speaker:
                    attendeeOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.GONE);
                    speakerOptions.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    break;
                case moderator:
                    attendeeOptions.setVisibility(View.GONE);
                    speakerOptions.setVisibility(View.GONE);
                    moderatorOptions.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.GONE);

                    // A null mode leaves moderators with only the vote, send-to-screen and
                    // mark-as-answered actions, with their dividers hidden. Since moderationMode
                    // starts as "" and is only set from config, null arises only if the config
                    // returns null for "moderation".
                    if (moderationMode == null) {
                        // No configuration defined
                        approveLayout.setVisibility(View.GONE);
                        denyLayout.setVisibility(View.GONE);
                        sendToSpeakerLayout.setVisibility(View.GONE);

                        approveDivider.setVisibility(View.GONE);
                        denyDivider.setVisibility(View.GONE);
                        sentToSpeakerDivider.setVisibility(View.GONE);
                    } else if (moderationMode.equalsIgnoreCase(AskQuestionStrings.noneMode)) {
                        // With moderation switched off, moderators get the attendee option group
                        // instead of the moderator one, so they can only vote.
                        attendeeOptions.setVisibility(View.VISIBLE);
                        speakerOptions.setVisibility(View.GONE);
                        moderatorOptions.setVisibility(View.GONE);
                    } else if (moderationMode.equalsIgnoreCase(AskQuestionStrings.onestepMode)) {
                        // One-step moderation drops approve and deny and keeps send-to-speaker.
                        // Binding still hides send-to-speaker for questions without a speaker id.
                        approveLayout.setVisibility(View.GONE);
                        denyLayout.setVisibility(View.GONE);

                        approveDivider.setVisibility(View.GONE);
                        denyDivider.setVisibility(View.GONE);

                        sendToSpeakerLayout.setVisibility(View.VISIBLE);
                    } else if (moderationMode.equalsIgnoreCase(AskQuestionStrings.twostepMode)) {

                    }
                    // Two-step mode and any unmatched mode string, including the initial "", keep
                    // every moderator action visible.
                    break;
            }
        }
    }


    /**
     * Shows a yes/no dialog with localized texts. A RemoveQuestionListener holding this adapter,
     * the position and the record handles the answer, and no listener is passed for the last
     * argument.
     */
    private void showDeleteConfirm(final int position, final ContentRecord question) {
        RemoveQuestionListener removeQuestionListener = new RemoveQuestionListener(this,
                position, question);
        DialogUtils.showConfirmDialog(context, false, Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionDeleteQuestion),
                Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionAreYouSure),
                Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionActionYes),
                Localization.ThemeColors.getLocalizedString(AskQuestionStrings.askAQuestionActionNo),
                removeQuestionListener, null);
    }

    /*
    Receives the loaded list of questions and refreshes the list afterwards
     */
    @Override
    public void onQuestionsLoaded(List<ContentRecord> questions, boolean isNextPage) {
        // Replaces the backing list with the given reference instead of copying it, and it is also
        // called during binding with the adapter's own trimmed list. The refresh is posted to a
        // Handler on the calling thread's looper, so DeferredRefreshTask runs only after the
        // current message, such as a bind pass, has finished.
        this.questions = questions;
        new Handler().post(new DeferredRefreshTask(this, isNextPage));
    }

}
