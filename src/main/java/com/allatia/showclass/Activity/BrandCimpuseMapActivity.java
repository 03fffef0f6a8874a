/*
 * Shows a brand's campuses as markers on a Baidu map. onCreate reads the Brand from the
 * "com.BrandActivity.ser" extra, copies its campuses, sets zoom 14 and calls initOverlay.
 * initOverlay adds one tracked marker per campus that has coordinates, recentres the map and opens
 * an info window. A marker click is mapped back to its campus index through findMarker, and
 * showInfoWindow then displays that campus's address. The fields mCompuse and isHasCompuse are
 * shared between initOverlay and showInfoWindow, so the window's text depends on whichever of them
 * last set these fields.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Compuse;
import com.allatia.showclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌校区的地图显示类
 */
public class BrandCimpuseMapActivity extends AbActivity {
	public static final String TAG = BrandCimpuseMapActivity.class.getSimpleName();
	private ProgressBar actionbar_progress;
	private TextView actionbar_name_textview;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private InfoWindow mInfoWindow;
	private ImageView backImageView;
	private Brand mBrand;
	private Compuse mCompuse;
	// 图片标注
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_marka);
	/**
	 * myloc is the icon for both the tracked markers and the OverlayManager markers; onDestroy
	 * recycles all three descriptors.
	 */
	BitmapDescriptor myloc= BitmapDescriptorFactory
			.fromResource(R.drawable.myloc);
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	/**
	 * True when mCompuse holds a campus with coordinates that the info window should describe;
	 * initOverlay resets it to false before scanning the campuses.
	 */
	private Boolean isHasCompuse=true;
	/**
	 * Campuses in the order the Brand supplies them; index i here lines up with index i in
	 * mMarkers.
	 */
	List<Compuse> compuses = new ArrayList<Compuse>();
	/**
	 * Parallel to compuses: holds a Marker for a campus with coordinates and null for one without,
	 * so an index from findMarker selects the matching campus.
	 */
	List<Marker> mMarkers = new ArrayList<Marker>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The next line dereferences mBrand, so this extra must be present when the activity
		// starts.
		mBrand = (Brand) getIntent().getSerializableExtra("com.BrandActivity.ser");
		compuses.addAll(mBrand.getCompuses());
		setContentView(R.layout.lesson_location);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("校区地图");
		actionbar_progress=(ProgressBar) findViewById(R.id.actionbar_progress);
		backImageView=(ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.setMapStatus(msu);
		// 添加覆盖物
		initOverlay();
		// Returning true consumes the click. A marker that is not in mMarkers yields -1, and
		// showInfoWindow then reuses the previous mCompuse.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				int position = findMarker(marker);
				LatLng ll = marker.getPosition();
				showInfoWindow(ll,position);
				return true;
			}
		});

	}

	/**
	 * Linear search comparing with equals. Null placeholders never match, and only the first
	 * matching index is returned, or -1 when there is none.
	 */
	private int findMarker(Marker m){
		int result=-1;
		for(int i =0;i<mMarkers.size();i++){
			if (m.equals(mMarkers.get(i))){
				result = i;
				break;
			}
		}
		return result;
	}
	/**
	 * 显示InfoWindow
	 */
	private void showInfoWindow(LatLng llA,int position) {

		if (position!=-1){
			mCompuse = compuses.get(position);
			// Only a campus with coordinates has a tracked marker.
			isHasCompuse=true;
		}
		// Built fresh on every call and turned into a bitmap by fromView, so the window shows a
		// snapshot of this view.
		final TextView location = new TextView(getApplicationContext());
		location.setBackgroundResource(R.drawable.my_tip);
		location.setPadding(30, 20, 30, 50);
		// isHasCompuse is false when the window stands at the current position instead of a campus
		// (the campus has no coordinates, or there is none), and it then shows the current-position text.
		if (!isHasCompuse){
			location.setText("当前位置");

		}else {
			location.setText(mCompuse.getAddress());
		}
		location.setTextColor(getResources().getColor(R.color.gray_dark));
		
		// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		InfoWindow.OnInfoWindowClickListener listener = null;
			// Clicking the window hides it again.
			listener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};
			InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(location), llA, -47, listener);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow); 
	}

	/**
	 * Reads the position saved in the "mechineToken" preferences and returns (0,0) when the
	 * isLocation flag is false or absent; the stored floats are widened to double.
	 */
	private LatLng getLocation(){
		LatLng mLatLng = new LatLng(0.0,0.0);
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"mechineToken", MODE_PRIVATE);
		boolean isLocation = mySharedPreferences.getBoolean("isLocation", false);
		if (isLocation) {
			mLatLng = new LatLng(mySharedPreferences.getFloat("localLatitude", 0), mySharedPreferences.getFloat("localLongitude", 0));

		}
	return mLatLng;
	}

	/**
	 * 在地图上添加覆盖物
	 */
	public void initOverlay() {
		// After the loop this holds the position of the last campus, or the saved location if that
		// campus had none or there is no campus (isHasCompuse false). It anchors the initial
		// centring and the info window.
		LatLng llA = getLocation();
		// With an empty campus list the loop never runs, so the window opens at the saved location
		// with the current-position text. Example: campus A has coordinates and campus B has
		// latitude 0.0; mMarkers ends as [markerA, null], llA is the saved location, and
		// isHasCompuse is false.
		isHasCompuse=false;

		for (int i=0;i<compuses.size();i++){
			mCompuse = compuses.get(i);
			isHasCompuse=true;
			 llA = new LatLng(mCompuse.getLatitude(),mCompuse.getLongitude());
			// A latitude printing as "0.0" marks a campus with no coordinates. Such a campus gets
			// no tracked marker, only a null in mMarkers so that a marker's index is its campus's.
			if ("0.0".equals(mCompuse.getLatitude().toString())){
				// 校区没有坐标时改用当前位置，且不添加标注
				llA = getLocation();
				isHasCompuse=false;
				if (!isHasCompuse){
					mMarkers.add(null);
					continue;
				}
			}
			// Each campus with coordinates requests an animated recentre on its own position at
			// zoom 12.
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(llA)
					.zoom(12)
					.build();
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			mBaiduMap.animateMapStatus(mMapStatusUpdate);
			// These markers are draggable, but the drag listener below only reports the new
			// position in a toast and does not change the campus.
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(myloc)
					.zIndex(9).draggable(true);
			Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
			mMarkers.add(mMarker);
		}
		// Immediate recentre on the final llA, which is the last campus or the saved location.
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(llA);
		mBaiduMap.setMapStatus(u);

		 // Adds a second, untracked marker for every campus with coordinates. Clicks on these are
		 // not found by findMarker.
		 OverlayManager omManager= new OverlayManager(mBaiduMap) {
			 @Override
			 public boolean onPolylineClick(Polyline arg0) {
				 return false;
			 }

			 @Override
			 public boolean onMarkerClick(Marker arg0) {
				 return false;
			 }

			 @Override
			 public List<OverlayOptions> getOverlayOptions() {

				 List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
				 for (int i=0;i<compuses.size();i++){
					 mCompuse = compuses.get(i);
					 // Uses the same "0.0" latitude test as the loop above, so campuses without
					 // coordinates get no marker here either; this loop also reassigns mCompuse,
					 // ending on the last campus.
					 if ("0.0".equals(mCompuse.getLatitude().toString())){
						 continue;
					 }
					 LatLng latLng1 = new LatLng(mCompuse.getLatitude(),mCompuse.getLongitude());
					 OverlayOptions options = new MarkerOptions()
							 .position(latLng1).icon(myloc).title("位置1");
					 overlayOptions.add(options);
				 }
				 return overlayOptions;
			 }
		 };
		 // addToMap places the markers built by getOverlayOptions, then zoomToSpan fits the view
		 // around them.
		 omManager.addToMap();
		 omManager.zoomToSpan();

		// Position -1 leaves mCompuse and isHasCompuse as the loops left them, so the window
		// describes the last campus or the current position.
		showInfoWindow(llA, -1);
		actionbar_progress.setVisibility(View.GONE);
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
			}

			public void onMarkerDragEnd(Marker marker) {
				Toast.makeText(
						BrandCimpuseMapActivity.this,
						"拖拽结束，新位置：" + marker.getPosition().latitude + ", "
								+ marker.getPosition().longitude,
						Toast.LENGTH_LONG).show();
			}

			public void onMarkerDragStart(Marker marker) {
			}
		});

	}

	/**
	 * 清除所有Overlay
	 */
	public void clearOverlay(View view) {
		// Clears the map's overlays and the tracked-marker list together, so the indices line up
		// with compuses again when initOverlay next runs.
		mBaiduMap.clear();
		mMarkers.clear();
	}

	/**
	 * 重新添加Overlay
	 */
	public void resetOverlay(View view) {
		// Removes everything first so initOverlay rebuilds mMarkers from empty and the indices
		// stay aligned.
		clearOverlay(null);
		initOverlay();
	}

	@Override
	protected void onPause() {
		// The MapView has to receive the host's pause, resume and destroy events; these overrides
		// forward them.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		mMapView.onDestroy();
		super.onDestroy();
		// The descriptors are recycled only after the map has been destroyed, because markers
		// still on the map use these icons.
		bdA.recycle();
		bd.recycle();
		myloc.recycle();
	}
}
