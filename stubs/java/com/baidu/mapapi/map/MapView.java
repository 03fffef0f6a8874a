// Stand-in for the Baidu map SDK's MapView: no map is drawn; a plain FrameLayout holding one BaiduMap
// that keeps what the code adds to it (the shown info window's view is placed in this layout).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private BaiduMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
