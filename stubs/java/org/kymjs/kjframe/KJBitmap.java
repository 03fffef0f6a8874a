// Stand-in for KJFrame's KJBitmap: asynchronous image loading into an ImageView, handed to Volley.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.kymjs.kjframe.utils.KJLoger;

public class KJBitmap {

	/** Downloads url and sets it on the view; a failed load leaves the view as it is. */
	public void display(final ImageView imageView, final String url) {
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KJLoger.debug("display failed: " + url + " " + error);
			}
		});
		KJHttp.queue().add(request);
	}
}
