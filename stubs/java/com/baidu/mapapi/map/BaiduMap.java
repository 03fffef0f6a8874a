// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, info window, map status and
// listeners the code sets, so they can be read back; clickMarker() is the path of a tap on a marker.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private MapView mMapView;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private InfoWindow mInfoWindow;
	private MapStatus mMapStatus = new MapStatus(null, 12);
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMarkerDragListener mOnMarkerDragListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.applyTo(mMapStatus);
	}

	/** There is no animation here: the new status is set at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** The markers among the overlays, in the order they were added. */
	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : mOverlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		return markers;
	}

	/** Shows the window (replacing the one shown), its view placed in the MapView. */
	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		if (infoWindow.getView() != null) {
			mMapView.addView(infoWindow.getView());
		}
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null && mInfoWindow.getView() != null) {
			mMapView.removeView(mInfoWindow.getView());
		}
		mInfoWindow = null;
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return mInfoWindow;
	}

	/** Removes all overlays and the info window. */
	public void clear() {
		mOverlays.clear();
		hideInfoWindow();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return mOnMarkerClickListener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	public OnMarkerDragListener getOnMarkerDragListener() {
		return mOnMarkerDragListener;
	}

	/** A tap on the marker: calls the marker click listener, if any, and returns its answer. */
	public boolean clickMarker(Marker marker) {
		if (mOnMarkerClickListener == null) {
			return false;
		}
		return mOnMarkerClickListener.onMarkerClick(marker);
	}
}
