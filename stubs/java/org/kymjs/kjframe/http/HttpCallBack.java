// Stand-in for KJFrame's HttpCallBack: result callbacks of KJHttp, on the main thread.
package org.kymjs.kjframe.http;

import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

public abstract class HttpCallBack {

	/** Called with the response headers and the raw body. */
	public void onSuccess(Map<String, String> headers, byte[] t) {
	}

	/** Called when the request fails; errorNo is the HTTP status, or -1 without a response. */
	public void onFailure(int errorNo, String strMsg) {
		KJLoger.debug("onFailure " + errorNo + " " + strMsg);
	}
}
