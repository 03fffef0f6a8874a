// Stand-in for the Baidu map SDK's Marker: a map point with the values its MarkerOptions gave.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private int zIndex;
	private boolean draggable;

	Marker(LatLng position, BitmapDescriptor icon, String title, int zIndex, boolean draggable) {
		this.position = position;
		this.icon = icon;
		this.title = title;
		this.zIndex = zIndex;
		this.draggable = draggable;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public int getZIndex() {
		return zIndex;
	}

	public boolean isDraggable() {
		return draggable;
	}
}
