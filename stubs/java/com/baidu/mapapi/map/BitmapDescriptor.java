// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon, kept as the resource id or the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private int resourceId;
	private View view;
	private boolean recycled = false;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable id given to fromResource, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view given to fromView, or null. */
	public View getView() {
		return view;
	}

	public void recycle() {
		recycled = true;
	}

	public boolean isRecycled() {
		return recycled;
	}
}
