// Stand-in for the OverlayManager helper shipped with Baidu's map demos: adds the subclass's
// overlays to a BaiduMap and centres the map on them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {

	private BaiduMap mBaiduMap;
	private List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public abstract boolean onMarkerClick(Marker marker);

	public abstract boolean onPolylineClick(Polyline polyline);

	/** Adds every overlay of getOverlayOptions() to the map. */
	public void addToMap() {
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		for (OverlayOptions option : options) {
			mOverlayList.add(mBaiduMap.addOverlay(option));
		}
	}

	/**
	 * Centres the map on the middle of the span of the added markers. There is no drawn map here,
	 * so the zoom level is left as it is.
	 */
	public void zoomToSpan() {
		boolean any = false;
		double minLat = 0, maxLat = 0, minLng = 0, maxLng = 0;
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				LatLng p = ((Marker) overlay).getPosition();
				if (!any) {
					minLat = maxLat = p.latitude;
					minLng = maxLng = p.longitude;
					any = true;
				} else {
					minLat = Math.min(minLat, p.latitude);
					maxLat = Math.max(maxLat, p.latitude);
					minLng = Math.min(minLng, p.longitude);
					maxLng = Math.max(maxLng, p.longitude);
				}
			}
		}
		if (any) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
					new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
		}
	}
}
