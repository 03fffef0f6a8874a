// Stand-in for AndBase's AbStringHttpResponseListener: callbacks of AbHttpUtil.post, all on the main thread.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	/** Called before the request is sent. */
	public abstract void onStart();

	/** Called with the HTTP status and the response body. */
	public abstract void onSuccess(int statusCode, String content);

	/** Called when the request fails; error always carries a message. */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** Called last, after onSuccess or onFailure. */
	public abstract void onFinish();
}
