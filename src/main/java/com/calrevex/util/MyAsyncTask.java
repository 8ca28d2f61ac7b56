/*
 * Wraps a private Android AsyncTask so each task instance runs only once. execute stores a Runner,
 * calls the pre-hook and starts it. The Runner calls back into the outer task for the background
 * work and the result.
 */
package com.calrevex.util;

import java.util.Arrays;

import android.os.AsyncTask;

import unnamed.StatInfo;

/**
 * 应用里的后台任务。行为同android.os.AsyncTask：execute()在调用线程里先执行onPreExecute()，
 * 再在后台线程执行doInBackground()，结果在主线程交给onPostExecute(Integer)。
 * 子类可以覆盖doInBackground(Params...)（原始类型时即doInBackground(Object[])），
 * 也可以覆盖doInBackground(String...)。taskRcd是该任务的统计记录。
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	public StatInfo taskRcd = new StatInfo();

	private Runner runner;

	/** 默认把参数转为String[]交给doInBackground(String...) */
	protected Object doInBackground(Params... params) {
		// Every element must be a String, or the copy throws ArrayStoreException; null params give
		// an empty array.
		String[] strings = params == null ? new String[0]
				: Arrays.copyOf(params, params.length, String[].class);
		return doInBackground(strings);
	}

	protected Integer doInBackground(String... params) {
		return null;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Integer result) {
	}

	public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
		if (runner != null) {
			throw new IllegalStateException("Cannot execute task: the task has already been executed");
		}
		runner = new Runner(params);
		onPreExecute();
		runner.execute();
		return this;
	}

	private class Runner extends AsyncTask<Void, Void, Object> {
		private final Params[] params;

		Runner(Params[] params) {
			this.params = params;
		}

		@Override
		protected Object doInBackground(Void... unused) {
			return MyAsyncTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The background result must be an Integer or null, or this cast throws
			// ClassCastException on the main thread.
			MyAsyncTask.this.onPostExecute((Integer) result);
		}
	}
}
