/*
 * Holds string constants for the question feature. Most are snake_case keys, and a handful are
 * short lowercase values for roles, modes, sort orders and statuses. Every field is public static
 * but not final, so any class can read them without an instance, and an assignment anywhere
 * changes the value that all readers see.
 */
package com.melvovio.app.utils;

public class AskQuestionStrings {
	/**
	 * Each key-style field holds its own name converted to snake case; for example,
	 * askAQuestionPlaceholderCompany holds ask_a_question_placeholder_company.
	 */
	public static String askAQuestionPlaceholderCompany="ask_a_question_placeholder_company";
	public static String askAQuestionErrorFillInQuestion="ask_a_question_error_fill_in_question";
	public static String askAQuestionLabelToAll="ask_a_question_label_to_all";
	public static String askAQuestionLabelAnonymous="ask_a_question_label_anonymous";
	public static String askAQuestionLabelWaitingForAnswer="ask_a_question_label_waiting_for_answer";
	public static String askAQuestionLabelSpeakerListHeadingModeratorOn="ask_a_question_label_speaker_list_heading_moderator_on";
	public static String askAQuestionLabelSpeakerListHeadingModeratorOff="ask_a_question_label_speaker_list_heading_moderator_off";
	public static String askAQuestionLabelMostpopular="ask_a_question_label_mostpopular";
	public static String askAQuestionLabelMostrecent="ask_a_question_label_mostrecent";
	public static String askAQuestionMarkAsAnonymous="ask_a_question_mark_as_anonymous";
	public static String askAQuestionPleaseTypeNameAndCompany="ask_a_question_please_type_name_and_company";
	public static String askAQuestionErrorFillInName="ask_a_question_error_fill_in_name";
	public static String askAQuestionErrorFillInCompany="ask_a_question_error_fill_in_company";
	public static String askAQuestionErrorFillInAnswer="ask_a_question_error_fill_in_answer";
	public static String askAQuestionLabelAnswerSent="ask_a_question_label_answer_sent";
	/**
	 * Each of the five status label keys ends in a status word. For pending, approved, denied and
	 * senttospeaker, that word equals the matching status value further down, so appending such a
	 * value to ask_a_question_label_status_ gives the label key.
	 */
	public static String askAQuestionLabelStatusPending="ask_a_question_label_status_pending";
	public static String askAQuestionLabelStatusApproved="ask_a_question_label_status_approved";
	public static String askAQuestionLabelStatusDenied="ask_a_question_label_status_denied";
	public static String askAQuestionLabelStatusSenttospeaker="ask_a_question_label_status_senttospeaker";
	public static String askAQuestionLabelStatusAnswered="ask_a_question_label_status_answered";
	public static String askAQuestionActionEdit="ask_a_question_action_edit";
	/**
	 * Unlike the other keys, this one uses a checkin_ prefix rather than ask_a_question_.
	 */
	public static String checkinLabelNoInternet="checkin_label_no_internet";
	public static String askAQuestionLabelQuestionDeleted="ask_a_question_label_question_deleted";
	public static String askAQuestionLabelQuestionAnsweredDuringPresentation="ask_a_question_label_question_answered_during_presentation";
	public static String askAQuestionLabelContentUnavailable="ask_a_question_label_content_unavailable";
	public static String askAQuestionLabelOfflineContent="ask_a_question_label_offline_content";
	public static String askAQuestionActionDoneEditing="ask_a_question_action_done_editing";
	public static String askAQuestionLabelQuestions="ask_a_question_label_questions";
	public static String askAQuestionDeleteQuestion="ask_a_question_delete_question";
	public static String askAQuestionActionSend="ask_a_question_action_send";
	public static String askAQuestionActionYes="ask_a_question_action_yes";
	public static String askAQuestionLabelAll="ask_a_question_label_all";
	public static String askAQuestionActionNo="ask_a_question_action_no";
	public static String askAQuestionLabelModerated="ask_a_question_label_moderated";
	public static String askAQuestionAreYouSure="ask_a_question_are_you_sure";
	public static String askAQuestionLabelInfo="ask_a_question_label_info";
	/**
	 * From here on, short plain values are interleaved with further keys. These are the role words
	 * attendee, speaker and moderator, plus the mode, sort and status words. They are not
	 * snake_case keys and do not match their field names.
	 */
	public static String attendeeRole="attendee";
	public static String askAQuestionActionSelectSpeaker="ask_a_question_action_select_speaker";
	public static String speakerRole="speaker";
	public static String askAQuestionLabelSpeaker="ask_a_question_label_speaker";
	public static String moderatorRole="moderator";
	public static String askAQuestionLabelPostYourQuestionAnonymously="ask_a_question_label_post_your_question_anonymously";
	/**
	 * The mode values onestep, twostep and none form one group, spread over three non-adjacent
	 * fields.
	 */
	public static String onestepMode="onestep";
	public static String askAQuestionLabelTypeYourQuestion="ask_a_question_label_type_your_question";
	public static String twostepMode="twostep";
	/**
	 * Info labels come in seven pairs: a heading key and the same key with a _detail suffix. The
	 * pairs cover like, dislike, approve, deny, send to speaker, send to monitor and mark as
	 * answered.
	 */
	public static String askAQuestionInfoLabelLikeAQuestion="ask_a_question_info_label_like_a_question";
	public static String noneMode="none";
	public static String askAQuestionInfoLabelLikeAQuestionDetail="ask_a_question_info_label_like_a_question_detail";
	/**
	 * The sort values popular and recent differ from the related label keys, which end in
	 * mostpopular and mostrecent.
	 */
	public static String popularSort="popular";
	public static String askAQuestionInfoLabelDislikeAQuestion="ask_a_question_info_label_dislike_a_question";
	public static String recentSort="recent";
	public static String askAQuestionInfoLabelDislikeAQuestionDetail="ask_a_question_info_label_dislike_a_question_detail";
	/**
	 * The status values are pending, senttospeaker, approved and denied. No answered value appears
	 * among them, although a label key for answered exists above.
	 */
	public static String pendingStatus="pending";
	public static String askAQuestionInfoLabelApproveQuestion="ask_a_question_info_label_approve_question";
	public static String senttospeakerStatus="senttospeaker";
	public static String askAQuestionInfoLabelApproveQuestionDetail="ask_a_question_info_label_approve_question_detail";
	public static String approvedStatus="approved";
	public static String askAQuestionInfoLabelDenyQuestion="ask_a_question_info_label_deny_question";
	public static String deniedStatus="denied";
	public static String askAQuestionInfoLabelDenyQuestionDetail="ask_a_question_info_label_deny_question_detail";
	public static String askAQuestionInfoLabelSendAQuestionToTheSpeaker="ask_a_question_info_label_send_a_question_to_the_speaker";
	public static String askAQuestionInfoLabelSendAQuestionToTheSpeakerDetail="ask_a_question_info_label_send_a_question_to_the_speaker_detail";
	public static String askAQuestionInfoLabelSendToMonitor="ask_a_question_info_label_send_to_monitor";
	public static String askAQuestionInfoLabelSendToMonitorDetail="ask_a_question_info_label_send_to_monitor_detail";
	public static String askAQuestionInfoLabelMarkAsAnswered="ask_a_question_info_label_mark_as_answered";
	public static String askAQuestionInfoLabelMarkAsAnsweredDetail="ask_a_question_info_label_mark_as_answered_detail";
	/**
	 * Name and company each have an optional label key and a placeholder key; the company
	 * placeholder sits at the top of the class.
	 */
	public static String askAQuestionLabelNameOptional="ask_a_question_label_name_optional";
	public static String askAQuestionPlaceholderName="ask_a_question_placeholder_name";
	public static String askAQuestionLabelCompanyOptional="ask_a_question_label_company_optional";
}
