/*
 * Runs caller work on AsyncTask threads and sends the pre-execute, completion and cancellation
 * callbacks back to an IBackgroundTask that is held only weakly. Serial tasks are recorded in a
 * static map keyed by id. Starting the same id again cancels the earlier run, and a finished task
 * removes its entry only while the entry still points to it. A task started with a LifecycleOwner
 * gets a BackgroundObserver, and its ON_PAUSE and ON_RESUME events pause and resume the task, so a
 * result that arrives while paused is held and delivered on resume. An optional ProgressDialog
 * that the user cannot cancel stays up from onPreExecute until completion or cancellation.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BackgroundTaskUtil {
    /**
     * Maps each id to its serial task and is guarded by the class lock. The execute methods create
     * it lazily, and removeTaskFromMemory sets it back to null once it is empty, so every reader
     * checks for null first.
     */
    private static HashMap<String, BackgroundTask> runningTasks;

    /**
     * Callbacks for one task id. performTask2 runs on a background thread; the other callbacks are
     * reached through AsyncTask's main-thread hooks, and getContext2 supplies the context for the
     * progress dialog.
     */
    public interface IBackgroundTask {
        void onTaskPreExecute(String taskId);

        Object performTask2(String taskId, Object data);

        void onTaskCompleted(String taskId, Object result);

        void onTaskCancelled(String taskId, Object result);

        Context getContext2();
    }

    /**
     * Returns false when no task was ever recorded and also after the map was emptied and dropped.
     * Parallel tasks never enter the map, so they never count as running.
     */
    public static synchronized boolean isTaskRunning(String taskId) {
        if (runningTasks == null)
            return false;

        return runningTasks.containsKey(taskId);
    }

    /**
     * Holds the caller weakly so that a running task does not keep it alive. Each callback checks
     * the reference and, when the caller is gone, only logs.
     */
    private static class BackgroundTask extends AsyncTask<Object, Object, Object> {
        private WeakReference<IBackgroundTask> taskRef;
        private boolean showProgress;
        private String message;
        private ProgressDialog progressDialog;
        private String taskId;
        private boolean paused;
        // result held back while the lifecycle owner is paused
        private Object pendingResult;
        /**
         * Tells a held null result apart from no held result, which pendingResult alone cannot do.
         */
        private boolean hasPendingResult;
        /**
         * Null for tasks started without a LifecycleOwner, and such tasks are never paused.
         */
        private BackgroundObserver observer;

        public BackgroundTask(IBackgroundTask taskRef, String taskId, boolean showProgress, String message) {
            super();

            this.taskRef = new WeakReference<>(taskRef);
            this.taskId = taskId;
            this.showProgress = showProgress;
            this.message = message;
        }

        /**
         * Registers the observer on the owner's lifecycle here, before execute is called, so
         * lifecycle events can pause the task from the start.
         */
        public BackgroundTask(LifecycleOwner owner, IBackgroundTask taskRef, String taskId, boolean showProgress, String message) {
            super();
            this.observer = new BackgroundObserver(owner, this);
            this.taskRef = new WeakReference<>(taskRef);
            this.taskId = taskId;
            this.showProgress = showProgress;
            this.message = message;
        }

        /**
         * Clears the field after dismissing, so a second call does nothing, as when resume replays
         * a held result whose dialog is already closed.
         */
        private void dismissProgress() {
            if (showProgress && progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Removes the map entry only while it still points at this task. Once a newer task with
         * the same id has replaced it, ending the old task must leave the new entry tracked.
         * Locking the class keeps this check and the removal from interleaving with the
         * synchronized execute and cancel methods.
         */
        private void removeFromMemoryIfCurrent() {
            synchronized (BackgroundTaskUtil.class) {
                if (runningTasks != null && runningTasks.get(taskId) == this) {
                    removeTaskFromMemory(taskId);
                }
            }
        }

        /**
         * Called on ON_RESUME. It clears paused before replaying onPostExecute, so the replay
         * takes the delivery branch instead of storing the result again.
         */
        public void resume() {
            paused = false;
            // Only a result actually held back while paused is delivered on resume.
            if (!hasPendingResult) {
                return;
            }

            // Cleared before the replay so that a further resume cannot deliver the same result a
            // second time.
            hasPendingResult = false;
            onPostExecute(pendingResult);
            pendingResult = null;
        }

        /**
         * Called on ON_PAUSE, and also by the observer's removeListener after a delivery or a
         * cancellation. It only sets the flag that onPostExecute checks.
         */
        public void pause() {
            paused = true;
        }

        /**
         * Runs off the main thread and uses only data[0]. The execute methods pass a single
         * Object, which Java wraps into a one-element array, so a null data still arrives as
         * data[0] == null. Returns null when the caller has been collected.
         */
        @Override
        protected Object doInBackground(Object... data) {
            AppConfig.Dev.logTagged("BackgroundTask", "Performing performTask() task of Id : " + taskId);

            Object result = null;

            if (taskRef.get() != null) {
                result = taskRef.get().performTask2(taskId, data[0]);
            } else {
                AppConfig.Dev.logTagged("BackgroundTask", "Performing performTask() failed for Id : " + taskId);
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppConfig.Dev.logTagged("BackgroundTask", "Performing cancelTask() task of Id : " + taskId);

            removeTaskFromMemory(taskId);

            if (taskRef.get() != null) {
                taskRef.get().onTaskCancelled(taskId, null);

                if (observer != null) {
                    observer.removeListener();
                }

                dismissProgress();
            } else {
                AppConfig.Dev.logTagged("BackgroundTask", "Performing cancelTask() failed for Id : " + taskId);
            }
        }

        /**
         * After cancel(true), AsyncTask calls this instead of onPostExecute, passing whatever
         * doInBackground returned. The observer is detached first so that no later lifecycle event
         * reaches the cancelled task; removeListener then only marks it paused.
         */
        @Override
        protected void onCancelled(Object result) {
            AppConfig.Dev.logTagged("BackgroundTask", "Performing cancelTask() task of Id : " + taskId);

            removeFromMemoryIfCurrent();

            if (observer != null) {
                observer.detach();
            }

            if (taskRef.get() != null) {
                taskRef.get().onTaskCancelled(taskId, result);

                if (observer != null) {
                    observer.removeListener();
                }

                dismissProgress();
            } else {
                AppConfig.Dev.logTagged("BackgroundTask", "Performing cancelTask() failed for Id : " + taskId);
            }
        }

        /**
         * Runs when doInBackground finishes, and again from resume for a held result. While
         * paused, the result is stored instead of delivered. The map entry and the dialog are
         * still cleared at once, so during the wait the id no longer counts as running.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            AppConfig.Dev.logTagged("BackgroundTask", "Performing postTask() task of Id : " + taskId);

            removeFromMemoryIfCurrent();

            if (taskRef != null && taskRef.get() != null) {
                if(paused) {
                    pendingResult = result;
                    hasPendingResult = true;
                } else {
                    taskRef.get().onTaskCompleted(taskId, result);
                    // After delivery, removeListener marks the task paused and detach unregisters
                    // the observer, so no later lifecycle event can replay anything.
                    if (observer != null) {
                        observer.removeListener();
                        observer.detach();
                    }
                }

                dismissProgress();
            } else {
                AppConfig.Dev.logTagged("BackgroundTask", "Performing postTask() failed for Id : " + taskId);
            }
        }

        /**
         * Runs before the background work starts. The dialog is built from the caller's context
         * and cannot be cancelled by the user, so only dismissProgress closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppConfig.Dev.logTagged("BackgroundTask", "Performing preTask() task of Id : " + taskId);

            if (taskRef.get() != null) {
                if (showProgress) {
                    progressDialog = new ProgressDialog(taskRef.get().getContext2());
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                taskRef.get().onTaskPreExecute(taskId);
            } else {
                AppConfig.Dev.logTagged("BackgroundTask", "Performing preTask() failed for Id : " + taskId);
            }
        }
    }

    /**
     * Serial run with no dialog; the empty message is never shown because showProgress is false.
     */
    public static void executeTask(IBackgroundTask caller, String taskId, Object data) {
        executeTaskInternal(caller, taskId, data, false, "");
    }

    /**
     * Runs on AsyncTask's thread pool, so it can overlap other tasks, and it is not recorded by
     * id.
     */
    public static void executeParallelTask(IBackgroundTask caller, String taskId, Object data) {
        executeParallelTaskInternal(caller, taskId, data, false, "");
    }

    public static void executeTaskWithLoading(IBackgroundTask caller, String taskId, Object data) {
        executeTaskInternal(caller, taskId, data, true, Localization.ThemeColors.getString("general_alert_message_loading"));
    }

    /**
     * Serial run that is bound to the owner's lifecycle, with no dialog.
     */
    public static void executeTaskWithOwner(LifecycleOwner owner, IBackgroundTask caller, String taskId, Object data) {
        executeTaskInternalWithOwner(owner, caller, taskId, data, false, "");
    }

    /**
     * Goes through executeTaskInternalWithOwner exactly like executeTaskWithOwner, so it uses the
     * default executor and is recorded by id, but it shows the localized loading dialog.
     */
    public static void executeParallelTaskWithOwner(LifecycleOwner owner, IBackgroundTask caller, String taskId, Object data) {
        executeTaskInternalWithOwner(owner, caller, taskId, data, true, Localization.ThemeColors.getString("general_alert_message_loading"));
    }

    /**
     * Shows the dialog with the given message instead of the localized loading text.
     */
    public static void executeTaskWithMessage(IBackgroundTask caller, String taskId, Object data, String message) {
        executeTaskInternal(caller, taskId, data, true, message);
    }

    public static void executeTaskWithOwnerAndMessage(LifecycleOwner owner, IBackgroundTask caller, String taskId, Object data, String message) {
        executeTaskInternalWithOwner(owner, caller, taskId, data, true, message);
    }

    /**
     * Cancels the recorded task only if it belongs to owner, or if its caller reference is null or
     * already collected. Example: with "sync" started by caller A, cancelTaskForOwner("sync", B)
     * leaves it running, while cancelTaskForOwner("sync", A) cancels it.
     */
    public static synchronized void cancelTaskForOwner(String taskId, IBackgroundTask owner) {
        AppConfig.Dev.logTagged("BackgroundTask", "Stopping task for Id : " + taskId);

        if (runningTasks == null) {
            AppConfig.Dev.logTagged("BackgroundTask", "Stopping task failed : Task not found) for Id : " + taskId);
            return;
        }

        BackgroundTask task = runningTasks.get(taskId);

        if (task == null || (task.taskRef != null && task.taskRef.get() != null && task.taskRef.get() != owner)) {
            AppConfig.Dev.logTagged("BackgroundTask", "Stopping task failed(Task is already completed or not found) for Id : " + taskId);
            return;
        }

        // cancel(true) may interrupt the worker thread. The entry stays in the map until
        // onCancelled(Object) runs and removes it.
        task.cancel(true);
    }

    /**
     * Cancels whatever task is recorded under the id, whichever caller started it.
     */
    public static synchronized void cancelTask2(String taskId) {
        AppConfig.Dev.logTagged("BackgroundTask", "Stopping task for Id : " + taskId);

        if (runningTasks == null) {
            AppConfig.Dev.logTagged("BackgroundTask", "Stopping task failed : Task not found) for Id : " + taskId);
            return;
        }

        BackgroundTask task = runningTasks.get(taskId);

        if (task == null) {
            AppConfig.Dev.logTagged("BackgroundTask", "Stopping task failed(Task is already completed or not found) for Id : " + taskId);
            return;
        }

        task.cancel(true);
    }

    private static synchronized void executeTaskInternalWithOwner(LifecycleOwner owner, IBackgroundTask caller, String taskId, Object data, boolean showProgress, String message) {
        AppConfig.Dev.logTagged("BackgroundTask", "Performing task for Id : " + taskId);

        BackgroundTask task;
        if (runningTasks == null) {
            runningTasks = new HashMap<>();
        } else {
            // Java locks are reentrant, so calling the synchronized cancelTask2 while holding the
            // class lock is allowed.
            cancelTask2(taskId);
        }

        task = new BackgroundTask(owner, caller, taskId, showProgress, message);

        // Replaces the map entry at once, even though the cancelled task is still in it. When that
        // task later reaches onCancelled, it only removes the entry if it still maps to itself.
        runningTasks.put(taskId, task);
        // execute uses AsyncTask's default serial executor, so owner-bound tasks queue behind
        // other serial tasks.
        task.execute(data);
    }

    /**
     * Cancels an earlier task with the same id only if it belongs to the same caller, yet put
     * always replaces the entry. A surviving task from another caller keeps running untracked, and
     * when it ends, removeFromMemoryIfCurrent leaves the new entry in place.
     */
    private static synchronized void executeTaskInternal(IBackgroundTask caller, String taskId, Object data, boolean showProgress, String message) {
        AppConfig.Dev.logTagged("BackgroundTask", "Performing task for Id : " + taskId);

        BackgroundTask task;
        if (runningTasks == null) {
            runningTasks = new HashMap<>();
        } else {
            cancelTaskForOwner(taskId, caller);
        }

        task = new BackgroundTask(caller, taskId, showProgress, message);

        runningTasks.put(taskId, task);
        task.execute(data);
    }

    private static synchronized void executeParallelTaskInternal(IBackgroundTask caller, String taskId, Object data, boolean showProgress, String message) {
        AppConfig.Dev.logTagged("BackgroundTask", "Performing parallel task for Id : " + taskId);

        // Not recorded in runningTasks, so it cannot be cancelled by id. Its completion leaves
        // any serial task sharing the id tracked.
        BackgroundTask task = new BackgroundTask(caller, taskId, showProgress, message);

        // The thread pool lets this task run alongside serial tasks and other parallel ones.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Drops the whole map once its last entry is gone, which is why the execute methods recreate
     * it and every reader checks for null.
     */
    private static synchronized void removeTaskFromMemory(String taskId) {
        if (runningTasks == null)
            return;

        synchronized (runningTasks) {
            AppConfig.Dev.logTagged("BackgroundTask", "Removing task from memory of Id : " + taskId);

            runningTasks.remove(taskId);

            if (runningTasks.isEmpty()) {
                runningTasks = null;
            }
        }
    }

    /**
     * Ties a task to one LifecycleOwner. The constructor registers it at once, ON_PAUSE pauses the
     * task, and ON_RESUME resumes it and delivers any held result. detach is called on
     * cancellation and after a completed result is delivered.
     */
    public static class BackgroundObserver implements LifecycleObserver {
        private BackgroundTask task;
        /**
         * Kept so that detach can unregister from the same lifecycle without needing the owner.
         */
        private final Lifecycle lifecycle;

        public BackgroundObserver(LifecycleOwner owner, BackgroundTask task) {
            this.task = task;
            this.lifecycle = owner.getLifecycle();
            owner.getLifecycle().addObserver(this);
        }

        private void detach() {
            lifecycle.removeObserver(this);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void addListener() {
            task.resume();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void removeListener() {
            task.pause();
        }
    }
}
