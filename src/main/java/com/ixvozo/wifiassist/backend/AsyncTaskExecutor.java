/*
 * Starts an AsyncTask on the shared thread pool so several tasks can run in parallel, and falls
 * back to plain execute on platforms older than Honeycomb.
 */
package com.ixvozo.wifiassist.backend;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskExecutor {
    public AsyncTaskExecutor() {
    }

    public static void execute(AsyncTask task) {

        // Casting null to Object[] passes a null params array rather than an empty one.
        executeWithParams(task, (Object[]) null);

    }

    public static void executeWithParams(AsyncTask task, Object... params) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // execute parallel
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

        } else {

            // fallback if AsyncTask does not support executeOnExecutor (<3.0
            // devices)
            task.execute(params);
        }
    }
}
