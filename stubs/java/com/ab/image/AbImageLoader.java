// Stand-in for AndBase's AbImageLoader: asynchronous image loading into an ImageView, handed to Volley's ImageLoader.
package com.ab.image;

import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AbImageLoader {

	private static ImageLoader sImageLoader;
	private static Context sLoaderContext;
	/** The load each view waits for, so a reused view drops the one it had. */
	private static final Map<ImageView, ImageLoader.ImageContainer> sPending = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	private final ImageLoader mImageLoader;
	private int mLoadingImage;
	private int mErrorImage;
	private int mEmptyImage;
	private int mMaxWidth;
	private int mMaxHeight;

	private AbImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public static AbImageLoader newInstance(Context context) {
		return new AbImageLoader(loader(context));
	}

	private static synchronized ImageLoader loader(Context context) {
		Context app = context.getApplicationContext();
		if (sImageLoader == null || sLoaderContext != app) {
			RequestQueue queue = Volley.newRequestQueue(app);
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					(int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			sImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
			sLoaderContext = app;
		}
		return sImageLoader;
	}

	/** Shown while the image loads. */
	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	/** Shown when the load fails. */
	public void setErrorImage(int resId) {
		mErrorImage = resId;
	}

	/** Shown when the url is empty. */
	public void setEmptyImage(int resId) {
		mEmptyImage = resId;
	}

	/** Largest decoded width; 0 means full size. */
	public void setMaxWidth(int maxWidth) {
		mMaxWidth = maxWidth;
	}

	/** Largest decoded height; 0 means full size. */
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
	}

	/** Loads url asynchronously into the view; call on the main thread. */
	public void display(final ImageView imageView, String url) {
		ImageLoader.ImageContainer old = sPending.remove(imageView);
		if (old != null) {
			old.cancelRequest();
		}
		if (url == null || url.length() == 0) {
			if (mEmptyImage != 0) {
				imageView.setImageResource(mEmptyImage);
			}
			return;
		}
		final int loadingImage = mLoadingImage;
		final int errorImage = mErrorImage;
		final ImageLoader.ImageContainer[] self = new ImageLoader.ImageContainer[1];
		ImageLoader.ImageContainer container = mImageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
					done(imageView, response);
				} else if (loadingImage != 0) {
					imageView.setImageResource(loadingImage);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImage != 0) {
					imageView.setImageResource(errorImage);
				}
				done(imageView, self[0]);
			}
		}, mMaxWidth, mMaxHeight);
		if (container.getBitmap() == null) {
			self[0] = container;
			sPending.put(imageView, container);
		}
	}

	private static void done(ImageView imageView, ImageLoader.ImageContainer container) {
		if (sPending.get(imageView) == container) {
			sPending.remove(imageView);
		}
	}
}
