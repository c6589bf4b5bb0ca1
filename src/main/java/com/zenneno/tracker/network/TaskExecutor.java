package com.zenneno.tracker.network;

import android.os.AsyncTask;

/**
 * Runs the app's tasks in parallel on AsyncTask's pool, so a slow call does not hold up the next.
 */
public class TaskExecutor {

    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For tasks that take String parameters, such as VersionCheck.ASyncCheck.
     */
    public static void executeStringTask(AsyncTask<String, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
