// Stand-in for AndBase's AbTask: runs an AbTaskItem's listener through android.os.AsyncTask.
package com.ab.task;

import java.util.List;

import android.os.AsyncTask;

public class AbTask {

	/**
	 * Calls getList() on a background thread, then update(list) on the main thread. Tasks run one at a
	 * time, on AsyncTask's default serial executor.
	 */
	public void execute(final AbTaskItem item) {
		new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected List<?> doInBackground(Void... params) {
				return item.getListener().getList();
			}

			@Override
			protected void onPostExecute(List<?> result) {
				item.getListener().update(result);
			}
		}.execute();
	}
}
