// Stand-in for KJFrame's KJHttp: asynchronous form POST, handed to Volley, with the result on the main thread.
package org.kymjs.kjframe;

import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Posts through one lazily started, cacheless Volley queue shared with KJBitmap. Each request gets
 * a single 10-second try, and the callback runs on the main thread.
 */
public class KJHttp {

	private static final int TIMEOUT_MS = 10000;

	private static RequestQueue sQueue;

	/** The queue KJHttp and KJBitmap share; it needs no Context. */
	static synchronized RequestQueue queue() {
		if (sQueue == null) {
			sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			sQueue.start();
		}
		return sQueue;
	}

	/** Posts the params form-encoded in UTF-8; no retries. */
	public void post(String url, HttpParams params, final HttpCallBack callback) {
		final Map<String, String> fields = params.getUrlParams();
		Request<NetworkResponse> request = new Request<NetworkResponse>(Request.Method.POST, url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						int errorNo = error.networkResponse != null ? error.networkResponse.statusCode : -1;
						callback.onFailure(errorNo, String.valueOf(error.getMessage()));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return fields;
			}

			@Override
			protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
				return Response.success(response, null);
			}

			@Override
			protected void deliverResponse(NetworkResponse response) {
				callback.onSuccess(response.headers, response.data);
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		request.setShouldCache(false);
		queue().add(request);
	}
}
