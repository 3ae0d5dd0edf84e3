package com.melvovio.app.modules.agenda;

import java.util.concurrent.Callable;

/**
 * Small units of background work whose result is a status text.
 */
public class TaskRunner {

    /**
     * Work that yields a String when called, e.g. "complete" or an error text.
     */
    public static class Task {
        private final Callable<String> callable;

        private Task(Callable<String> callable) {
            this.callable = callable;
        }

        public static Task fromCallable(Callable<String> callable) {
            return new Task(callable);
        }

        /** Runs the work on the calling thread and returns its result. */
        public String call() throws Exception {
            return callable.call();
        }
    }
}
