// Stand-in for AndBase's AbHttpUtil: asynchronous form-encoded UTF-8 POST, handed to Volley.
package com.ab.http;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

public class AbHttpUtil {

	private static RequestQueue sQueue;
	private static Context sQueueContext;

	private final RequestQueue mQueue;
	private int mTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

	private AbHttpUtil(RequestQueue queue) {
		mQueue = queue;
	}

	/** Returns a util sharing the application's request queue. */
	public static AbHttpUtil getInstance(Context context) {
		// Each call makes a new util, so a timeout set through setTimeout applies only to that
		// instance. AndBase's getInstance hands out one shared util.
		return new AbHttpUtil(queue(context));
	}

	private static synchronized RequestQueue queue(Context context) {
		Context app = context.getApplicationContext();
		if (sQueue == null || sQueueContext != app) {
			if (sQueue != null) {
				sQueue.stop();
			}
			sQueue = Volley.newRequestQueue(app);
			sQueueContext = app;
		}
		return sQueue;
	}

	/** Timeout in milliseconds; requests are not retried. */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/**
	 * Posts the params form-encoded in UTF-8. The listener gets onStart now, then onSuccess or
	 * onFailure, then onFinish, on the main thread.
	 */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		listener.onStart();
		PostRequest request = new PostRequest(url, params.getParams(), listener);
		request.setRetryPolicy(new DefaultRetryPolicy(mTimeout, 0, 1f));
		request.setShouldCache(false);
		mQueue.add(request);
	}

	private static class PostRequest extends Request<String> {

		private final Map<String, String> mParams;
		private final AbStringHttpResponseListener mListener;
		private int mStatusCode;

		PostRequest(String url, Map<String, String> params, final AbStringHttpResponseListener listener) {
			super(Method.POST, url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					int statusCode = 0;
					String content = null;
					if (error.networkResponse != null) {
						statusCode = error.networkResponse.statusCode;
						if (error.networkResponse.data != null) {
							content = new String(error.networkResponse.data);
						}
					}
					Throwable failure = error;
					if (error.getMessage() == null) {
						failure = new Exception(statusCode != 0 ? "请求失败，状态码" + statusCode : "连接服务器失败", error);
					}
					listener.onFailure(statusCode, content, failure);
					listener.onFinish();
				}
			});
			mParams = params;
			mListener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			return mParams;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			mStatusCode = response.statusCode;
			String content;
			try {
				content = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				content = new String(response.data);
			}
			return Response.success(content, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String content) {
			mListener.onSuccess(mStatusCode, content);
			mListener.onFinish();
		}
	}
}
