// Stand-in for AndBase's AbRequestParams: the form fields of an AbHttpUtil request.
package com.ab.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	Map<String, String> getParams() {
		return mParams;
	}
}
