package com.melvovio.app.tasks;

/**
 * Told when a background task starts, finishes or fails; a failure carries the label key of its
 * message.
 */
public interface ITaskListener {
    void onTaskStarted();

    void onTaskFinished();

    void onTaskFailed(String errorMessageKey);
}
