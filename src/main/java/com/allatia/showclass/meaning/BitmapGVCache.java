/*
 * The same cache, with its byte limit set to one eighth of the maximum heap.
 */
package com.allatia.showclass.meaning;

/**
 * 相册网格（GridView）用的Volley图片内存缓存（LruCache，按字节计，取应用最大内存的1/8）
 */
public class BitmapGVCache extends BitmapCache {

	public BitmapGVCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}
}
