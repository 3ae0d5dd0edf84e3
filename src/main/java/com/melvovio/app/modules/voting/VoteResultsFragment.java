package com.melvovio.app.modules.voting;

import com.melvovio.app.utils.Localization.ThemeColors;
import com.melvovio.app.utils.VotingStrings;

/**
 * Results page of one poll (Navigator.voteResultsName, opened from PollAdapter once the user has
 * voted and the poll shows its results in the app): the poll is loaded as on the voting page, and
 * each question lists its options with their vote counts and share, and its total.
 */
public class VoteResultsFragment extends VotingFragment {

    @Override
    protected void show(PollObjectWithQuestion poll) {
        questions.addView(text(ThemeColors.getString(VotingStrings.votingResultsTitle)));
        for (PollQuestionObject question : poll.getQuestionData()) {
            questions.addView(text(question.getName()));
            int total = 0;
            for (Option option : question.getOptions()) {
                questions.addView(text(option.getName() + ": " + option.getAnswerVoteCount() + " (" + option.getPercentage() + "%)"));
                total += Integer.parseInt(option.getAnswerVoteCount());
            }
            questions.addView(text(ThemeColors.getString(VotingStrings.totalVotes) + ": " + total));
        }
    }
}
