// Stand-in for AndBase's AbTaskListListener: getList runs off the main thread, update gets its result on it.
package com.ab.task;

import java.util.List;

public abstract class AbTaskListListener {

	/** Runs in the background. */
	public abstract List<?> getList();

	/** Runs on the main thread with what getList returned. */
	public abstract void update(List<?> paramList);
}
