// Stand-in for AndBase's AbTaskItem: holds the listener an AbTask runs.
package com.ab.task;

public class AbTaskItem {

	private AbTaskListListener mListener;

	public void setListener(AbTaskListListener listener) {
		mListener = listener;
	}

	public AbTaskListListener getListener() {
		return mListener;
	}
}
