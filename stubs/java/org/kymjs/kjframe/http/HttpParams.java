// Stand-in for KJFrame's HttpParams: the form fields of a KJHttp request.
package org.kymjs.kjframe.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	/** The fields, for KJHttp. */
	public Map<String, String> getUrlParams() {
		return mParams;
	}
}
