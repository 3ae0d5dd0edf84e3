/*
 * Holds localization keys for the voting screens as static strings. They are lookup keys, not
 * display text.
 */
package com.melvovio.app.utils;

public class VotingStrings {

    /**
     * Each value is a key to look up, such as through Localization.ThemeColors.getText, and the
     * user sees the text it resolves to.
     */
    public static String noPollAvailable = "voting_label_no_poll_available";
    public static String pollOpen = "voting_label_poll_open";
    public static String pollClosed = "voting_label_poll_closed";
    public static String pollClosedAlreadyVoted = "voting_label_poll_closed_already_voted";
    public static String pollOpenAlreadyVoted = "voting_label_poll_open_already_voted";
    public static String voteNow = "voting_label_vote_now";
    public static String viewResults = "voting_label_view_results";
    public static String voteAgain = "voting_label_vote_again";
    public static String peopleTookThePoll = "voting_label_people_took_the_poll";
    public static String of = "voting_label_of";
    /**
     * Some keys come from other sections (checkin, general, actvityfeed, votingresults), so
     * changing them affects text shared with those screens.
     */
    public static String noInternet = "checkin_label_no_internet";
    public static String voteAction = "voting_action_vote";
    public static String emptyVoteMessage = "voting_alert_message_empty_vote";
    public static String somethingWrongMessage = "general_alert_message_something_wrong";
    public static String resultsPrevious = "voting_label_results_prev";
    public static String nextAction = "general_action_next";
    public static String totalVotes = "voting_label_total_votes";
    public static String liveVoting = "actvityfeed_label_live_voting";
    public static String votingResultsTitle = "votingresults_title_voting_results";
    public static String autoRefresh = "voting_label_autorefresh";
    public static String okButton = "general_alert_button_ok";
    /**
     * The plural and singular forms of the same phrase sit as two separate keys.
     */
    public static String daysAnd = "general_label_days_and";
    public static String dayAnd = "general_label_day_and";
    public static String pollOpenIn = "voting_label_poll_open_in";

}
