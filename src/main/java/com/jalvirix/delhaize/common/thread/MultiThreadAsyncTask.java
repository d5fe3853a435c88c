package com.jalvirix.delhaize.common.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.jalvirix.delhaize.common.utils.Logger;

/**
 * Multi threading implementation for <a
 * href="http://developer.android.com/reference/android/os/AsyncTask.html">AsyncTask</a>, but with different API levels.
 * AsyncTask executes on a single background thread, so use it only for tasks which require less than a few ms to
 * complete, such as loading from database or calling webservice.
 */
public abstract class MultiThreadAsyncTask<X, Y, Z> extends AsyncTask<X, Y, Z> {
	private static final String TAG = MultiThreadAsyncTask.class.getSimpleName();

	/**
	 * Logs when the task is constructed, not when it runs.
	 */
	public MultiThreadAsyncTask() {
		super();
		Logger.LOGD(TAG, "Executing " + this.getClass().getSimpleName());
	}

	/**
	 * Executes the task with the specified parameters and uses the specified Executor to execute the task.
	 * Call this method instead of {@link #executeOnExecutor(Executor, Object...)
	 * executeOnExecutor} in multi threaded applications.
	 * 
	 * @return AsyncTask<X, Y, Z> task
	 */
	@SuppressLint("NewApi")
	public AsyncTask<X, Y, Z> executeTask(X... params) {
		// From Honeycomb on, plain execute() runs tasks one at a time on a single thread. The
		// thread pool lets tasks run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			return execute(params);
		}
	}

}
