/*
 * Shows a campus location on a Baidu map. The Compuse object comes from the "compuse" extra.
 * initOverlay centres the map on the campus coordinates with an animation, adds a draggable marker
 * and opens an info window with the address. A latitude whose text is "0.0" counts as missing. In
 * that case the device position saved in the "mechineToken" preferences is used, and the window
 * says it shows the current location. Marker clicks reopen the window, the MapView receives the
 * activity's lifecycle calls, and the marker bitmaps are recycled on destroy.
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
import com.baidu.mapapi.model.LatLng;
import com.allatia.showclass.Enitity.Compuse;
import com.allatia.showclass.R;

import java.util.ArrayList;

public class LessonAddressMapActivity extends AbActivity{
	
	public static final String TAG = LessonAddressMapActivity.class.getSimpleName();
	private MapView mMapView;
	private Marker mMarkerA;
	private Compuse mCompuse;
	private InfoWindow mInfoWindow;
	/**
	 * All three descriptors are built with the activity instance, and onDestroy recycles all of
	 * them. The marker shown uses myloc.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
	BitmapDescriptor myloc = BitmapDescriptorFactory.fromResource(R.drawable.myloc);
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/***地图 */
	private BaiduMap mBaiduMap;
	
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private ProgressBar actionbar_progress;
	/**
	 * Cleared only by initOverlay when the campus has no latitude. showInfoWindow reads it to
	 * choose between the address and the current-location text.
	 */
	private Boolean isHasCompuse = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set. initOverlay and showInfoWindow use its coordinates and
		// address.
		mCompuse = (Compuse) getIntent().getSerializableExtra("compuse");
		setContentView(R.layout.lesson_location);
		actionbar_name_textview = (TextView)findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("校区地图");
		actionbar_progress = (ProgressBar)findViewById(R.id.actionbar_progress);
		backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		// This zoom of 14 is the starting view only. initOverlay then animates to zoom 18 on the
		// target point.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f); 
		mBaiduMap.setMapStatus(msu);
		//构造Marker图标
		initOverlay();
		
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				LatLng ll = marker.getPosition();
				showInfoWindow(ll);
				// Returning true marks the click as handled after the window opens at the marker's
				// position.
				return true;
			}
		});
	}
	
	private void showInfoWindow(LatLng llA){
		// A new TextView is built on each call and turned into a bitmap for the window. Changing
		// the view afterwards would not update a window that is already shown.
		TextView location = new TextView(getApplicationContext());
		location.setBackgroundResource(R.drawable.my_tip);
		location.setPadding(30, 20, 30, 50);
		if(!isHasCompuse){
			location.setText("当前位置");
		}
		else{
			location.setText(mCompuse.getAddress());
		}
		
		location.setTextColor(getResources().getColor(R.color.gray_dark));
		
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
			// Tapping the window hides it, and clicking the marker shows it again.
			mBaiduMap.hideInfoWindow();
			}
	    };
		
	    InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(location), llA, -47, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	private LatLng getLocation(){
		// Falls back to (0, 0) when no location has been saved.
		LatLng mLatLng = new LatLng(0, 0);
		SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", MODE_PRIVATE);
		// The stored coordinates are read only when this flag is true. Each one defaults to 0 if
		// it is missing.
		Boolean isLocation = mySharedPreferences.getBoolean("isLocation", false);  
        if(isLocation){
        	mLatLng = new LatLng(mySharedPreferences.getFloat("localLatitude", 0),
    				mySharedPreferences.getFloat("localLongitude", 0));
        }
		return mLatLng;
	}
	
	
	/**
     * 添加地图覆盖物
     */
    public void initOverlay() {
        // add marker overlay
    	LatLng llA = new LatLng(mCompuse.getLatitude(), mCompuse.getLongitude());
    	// For example, a latitude of 0.0 prints as "0.0", so the saved device location replaces
    	// the campus point. A latitude like 31.2 keeps the campus point.
    	if("0.0".equals(mCompuse.getLatitude().toString())){
    		llA = getLocation();
    		isHasCompuse = false;
    	}
        
    	// Animates the camera to the chosen point at zoom 18.
    	MapStatus mMapStatus = new MapStatus.Builder()
	    	.target(llA)
	    	.zoom(18)
	    	.build();
	    //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
	    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
	    //改变地图状态
	    mBaiduMap.animateMapStatus(mMapStatusUpdate);
	    
        // A draggable marker at z-index 9. The drag listener below only reports where the marker
        // ended up.
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(myloc)
        		.zIndex(9).draggable(true);
        mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
        
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(myloc);
        
        // The window opens straight away, so the address shows without a tap.
        showInfoWindow(llA);
        
        actionbar_progress.setVisibility(View.GONE);
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
			}
			public void onMarkerDragEnd(Marker marker) {
				// Shows the dropped marker's latitude and longitude in a toast. The new position
				// is not stored anywhere else.
				Toast.makeText(LessonAddressMapActivity.this,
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
     * @param view
     */
    public void clearOverlay(View view) {
    	// Removes the markers and overlays added to the map.
    	mBaiduMap.clear();
    }

    /**
     * 重新添加Overlay
     * @param view
     */
    public void resetOverlay(View view) {
        // Clears the map, then runs initOverlay again, which re-adds the marker, reopens the
        // window and registers the drag listener again.
        clearOverlay(null);
        initOverlay();
    }
	
	@Override
	protected void onPause() {
		// The MapView is paused before the activity's own onPause runs.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The MapView is resumed before the activity's own onResume runs.
		mMapView.onResume();
		super.onResume();
	    
	}
	
	@Override
	protected void onDestroy() {
		// The MapView is destroyed first, then the three marker bitmaps are recycled.
		mMapView.onDestroy();
		super.onDestroy();
		bdA.recycle();
		bd.recycle();
		myloc.recycle();
	}
	
}
