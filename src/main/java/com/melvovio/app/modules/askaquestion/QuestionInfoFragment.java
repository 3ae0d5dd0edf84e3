/*
 * Builds the legend view in code: it reads the role and the two like flags from the arguments,
 * then stacks one icon-and-text row per allowed action in a scrolling column. Rows appear in a
 * fixed order: like, dislike, the four moderator-only actions, then mark as answered. Every title,
 * detail text and colour is looked up through Localization.ThemeColors.
 */
package com.melvovio.app.modules.askaquestion;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AskQuestionStrings;
import com.melvovio.app.utils.Localization;
import com.melvovio.deutschepostag36783.R;

/**
 * Legend of the question actions, opened from the info item of the question list. It explains the
 * actions the user's role can take: like and dislike when the event allows them, and for a
 * moderator approve, deny, send to speaker, show on the monitor and mark as answered (a speaker
 * also marks as answered). Arguments: screen (the role), showlike, dislike.
 */
public class QuestionInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments, or without a screen entry, the role falls back to the attendee role.
        String role = args != null ? args.getString("screen", AskQuestionStrings.attendeeRole) : AskQuestionStrings.attendeeRole;
        // A missing flag reads as false and hides its row.
        boolean showLike = args != null && args.getBoolean("showlike", false);
        boolean showDislike = args != null && args.getBoolean("dislike", false);

        // A ScrollView takes a single child, so all rows go into one vertical LinearLayout inside
        // it.
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);

        if (showLike) {
            addRow(inflater, rows, R.drawable.question_action_icon_like,
                    AskQuestionStrings.askAQuestionInfoLabelLikeAQuestion, AskQuestionStrings.askAQuestionInfoLabelLikeAQuestionDetail);
        }
        if (showDislike) {
            addRow(inflater, rows, R.drawable.question_action_icon_dislike,
                    AskQuestionStrings.askAQuestionInfoLabelDislikeAQuestion, AskQuestionStrings.askAQuestionInfoLabelDislikeAQuestionDetail);
        }
        // Role matching ignores case, so a role that differs from moderatorRole only in letter
        // case still gets the moderator rows.
        if (AskQuestionStrings.moderatorRole.equalsIgnoreCase(role)) {
            addRow(inflater, rows, R.drawable.question_action_icon_approve,
                    AskQuestionStrings.askAQuestionInfoLabelApproveQuestion, AskQuestionStrings.askAQuestionInfoLabelApproveQuestionDetail);
            addRow(inflater, rows, R.drawable.question_action_icon_deny,
                    AskQuestionStrings.askAQuestionInfoLabelDenyQuestion, AskQuestionStrings.askAQuestionInfoLabelDenyQuestionDetail);
            addRow(inflater, rows, R.drawable.question_action_icon_send_to_speaker,
                    AskQuestionStrings.askAQuestionInfoLabelSendAQuestionToTheSpeaker, AskQuestionStrings.askAQuestionInfoLabelSendAQuestionToTheSpeakerDetail);
            addRow(inflater, rows, R.drawable.question_action_icon_send_to_screen,
                    AskQuestionStrings.askAQuestionInfoLabelSendToMonitor, AskQuestionStrings.askAQuestionInfoLabelSendToMonitorDetail);
        }
        // Mark as answered is the one row shared by moderators and speakers, so it is checked
        // apart from the moderator block and always comes last.
        if (AskQuestionStrings.moderatorRole.equalsIgnoreCase(role) || AskQuestionStrings.speakerRole.equalsIgnoreCase(role)) {
            addRow(inflater, rows, R.drawable.question_action_icon_mark_as_answered,
                    AskQuestionStrings.askAQuestionInfoLabelMarkAsAnswered, AskQuestionStrings.askAQuestionInfoLabelMarkAsAnsweredDetail);
        }
        return scroll;
    }

    /** One legend row: the action's icon, its name and what it does. */
    private void addRow(LayoutInflater inflater, LinearLayout rows, int iconRes, String titleKey, String detailKey) {
        // 12 dp converted to pixels by the screen density, for example 36 px at density 3. It is
        // used around each row and between the icon and the texts.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(inflater.getContext());
        icon.setImageResource(iconRes);
        // The icon is tinted with the theme's action overlay colour, so the drawable's own colour
        // does not show.
        icon.setColorFilter(Localization.ThemeColors.getColor("actionImageOverlayColor"));
        row.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(inflater.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView title = new TextView(inflater.getContext());
        title.setTypeface(null, Typeface.BOLD);
        title.setText(Localization.ThemeColors.getString(titleKey));
        title.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        TextView detail = new TextView(inflater.getContext());
        detail.setText(Localization.ThemeColors.getString(detailKey));
        detail.setTextColor(Localization.ThemeColors.getColor("textcolor"));
        texts.addView(title);
        texts.addView(detail);
        // Weight 1 with zero width lets the text column take all the width left after the icon, so
        // long detail text wraps instead of widening the row.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        rows.addView(row);
    }
}
