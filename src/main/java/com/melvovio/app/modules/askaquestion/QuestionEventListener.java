/*
 * Callbacks for user actions on a single question, such as liking, pinning, answering, deleting or
 * showing on an external screen, plus a request for more results. Each question is passed untyped
 * as Object.
 */
package com.melvovio.app.modules.askaquestion;

public interface QuestionEventListener {
    void likeQuestion(final Object question);
    void dislikeQuestion(final Object question);
    void markAsAnswered(final Object question);
    void markAsUnanswered(final Object question);
    void pinQuestion(final Object question);
    void unpinQuestion(final Object question);
    void unlikeQuestion(final Object question);
    void undislikeQuestion(final Object question);
    /**
     * RemoveQuestionListener calls this with the ContentRecord after it has already removed that
     * row from the adapter.
     */
    void deleteQuestion(final Object question);
    void hideQuestion(final Object question);
    void resetQuestion(final Object question);
    void showOnExternalScreen(final Object question);
    void hideFromExternalScreen(final Object question);
    /**
     * Requests the next page of questions from the given offset with the given page size.
     */
    void onLoadMore(int page, int pageSize);
}
