/*
 * Keeps decoded bitmaps for Volley's image loader in memory, keyed by URL, in an LruCache that
 * counts bytes and evicts the least recently used bitmaps past its limit.
 */
package com.allatia.showclass.meaning;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片的内存缓存（LruCache，按字节计，最多10MB）
 */
public class BitmapCache implements ImageCache {

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		this(10 * 1024 * 1024);
	}

	// maxSize：缓存上限（字节）
	protected BitmapCache(int maxSize) {
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size of a bitmap in bytes, for example 640 row bytes times 160 rows gives
				// 102400.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
