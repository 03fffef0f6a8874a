package com.allatia.showclass.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * 同步的表单POST请求
 */
public class HttpUtil {

	/**
	 * Posts params (already holding "sign"; attributes are the "k=v" strings they were made from)
	 * as a UTF-8 form to url and returns the response body. Returns null when the status is not
	 * 200; network errors are thrown.
	 */
	public static String httppost(List<String> attributes, String url, List<NameValuePair> params)
			throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		}
		return null;
	}
}
