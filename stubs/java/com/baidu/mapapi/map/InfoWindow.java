// Stand-in for the Baidu map SDK's InfoWindow: a view shown at a map point.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private BitmapDescriptor bitmapDescriptor;
	private LatLng position;
	private int yOffset;
	private OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
			OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bitmapDescriptor;
		this.position = position;
		this.yOffset = yOffset;
		this.listener = listener;
	}

	/** The view the window's BitmapDescriptor was made from (null if made from a resource). */
	public View getView() {
		return bitmapDescriptor.getView();
	}

	public BitmapDescriptor getBitmapDescriptor() {
		return bitmapDescriptor;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getYOffset() {
		return yOffset;
	}

	/** A tap on the window: calls its click listener, if any. */
	public void click() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}
