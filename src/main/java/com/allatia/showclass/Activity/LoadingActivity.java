/*
 * Splash screen that, while shown, saves the first location fix into the "mechineToken"
 * preferences, starts and binds MyService to call its startDownload, and listens for SDK key and
 * network error broadcasts. onCreate sets these up and resets stored flags through initStatus,
 * then schedules a timer task that ticks once a second. The task either counts down or, when all
 * three load flags are true, opens MainActivity, and in both cases it posts a what 0 message to
 * the handler, which cancels the timer, opens MainActivity and finishes. onPause and onResume stop
 * and restart location updates, and onDestroy releases the timer, receiver, location client and
 * binding.
 */
package com.allatia.showclass.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ab.activity.AbActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.allatia.showclass.Enitity.City;
import com.allatia.showclass.R;
import com.allatia.showclass.Service.MyService;
import com.allatia.showclass.Util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends AbActivity {

	/**
	 * Registered in onCreate and unregistered both in onBackPressed and in onDestroy.
	 */
	private SDKReceiver mReceiver;
	private List<Map<String, Object>> search_List = new ArrayList<Map<String, Object>>();
	private List<City> CityList = new ArrayList<City>();
	
	LocationClient mLocClient ;
	public MyLocationListenner myListener = new MyLocationListenner() ;
	/**
	 * Lets only the first fix be saved; later fixes, arriving every second, are ignored.
	 */
	boolean isFirstLoc = true ;
	
	/**
	 * The timer task opens MainActivity early only when this and the next flag and isLoadCityOk
	 * are all true.
	 */
	Boolean isLoadHotSearch = false ;
	boolean isLoadHotClassOk = false;
	private MyService.MyBinder myBinder;
	String eUsername;
	String token;
	boolean isLoadCityOk ;
	public static final String TAG = LoadingActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		mLocClient = new LocationClient(this);
	    mLocClient.registerLocationListener(myListener);

		// Fixes come every 1000 ms in bd09ll coordinates, with the full address so the listener
		// can read province, city, district and street.
		LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); //设置打开 GPS 以使用 GPS 定位
        option.setCoorType("bd09ll"); //设置经纬度坐标系为 bd09ll
        option.setScanSpan(1000); //设置每次定位的间隔时间为 1000ms
        option.setAddrType("all"); //设置地址信息，all：包括城市以及城市以上的信息；city：仅包括城市信息
        
        mLocClient.setLocOption(option);
        
        mLocClient.start();
        
        Intent intent1 = new Intent(this, MyService.class);
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy, until it is stopped.
        startService(intent1); // 启动Service

        Intent bindIntent = new Intent(this, MyService.class);
        bindService(bindIntent, connection, BIND_AUTO_CREATE); // 绑定服务
        // Sets isLoadCityOk before the first tick reads it.
        initStatus();
		
		
		//1秒后开始，每秒检查一次，倒计时结束后跳转到主页
		timer.schedule(task, 1000, 1000); 
	} 

	@Override
	public void onBackPressed()
	{
		super.onBackPressed() ;
		if (timer != null) {
			timer.cancel() ;
		}
		// The receiver is already gone after this, which is why onDestroy wraps its own unregister
		// in try.
		this.unregisterReceiver(mReceiver) ;
		if (mLocClient != null) {
			mLocClient.stop() ;
		}
	}
	
	@Override
	protected void onResume() {
		if (!mLocClient.isStarted()) {
			mLocClient.start() ;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (timer != null) {
			timer.cancel() ;
		}
		if (mReceiver != null) {
			// After onBackPressed has unregistered the receiver, this call throws
			// IllegalArgumentException, which the empty catch absorbs.
			try {
				this.unregisterReceiver(mReceiver) ;
			} catch (Exception e) {
			}
		
		}
		if (mLocClient != null) {
			mLocClient.stop() ;
		}
		// Pairs with bindService in onCreate.
		unbindService(connection);
	}

	@Override
	protected void onPause() {
		// Location updates run only while the activity is in the foreground; onResume restarts
		// them.
		if (mLocClient.isStarted()) {
			mLocClient.stop() ;
		}
		super.onPause();
	}

	/** 百度定位的定位回调 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (isFirstLoc) {
				isFirstLoc = false ;
				LatLng mylocal = new LatLng(location.getLatitude(), location.getLongitude()) ; //定位
				System.out.println("当前定位：getLatitude"+location.getLatitude()+"  getLongitude() :"+location.getLongitude()+" 当前城市编码："+location.getCityCode()
					+"  当前地址："+location.getProvince()+location.getCity()+location.getDistrict()+location.getStreet()+"");
				
				SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				
				editor.putBoolean("isLocation",true);
				// Doubles are narrowed to float, so the stored coordinates keep about seven
				// significant digits.
				editor.putFloat("localLatitude", (float) location.getLatitude());
				editor.putFloat("localLongitude", (float) location.getLongitude());
				editor.putString("localCityCode", location.getCityCode());
				editor.putString("localProvince", location.getProvince());
				editor.putString("localCity", location.getCity());
				editor.putString("localDistrict", location.getDistrict());
				editor.putString("localStreet", location.getStreet());
				
				// commit writes synchronously, so the values are on disk when the listener
				// returns.
				editor.commit();
			}
			
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.d(TAG, "action: " + s);
			if (s.equals("permission check error")) {
				
				Util.getTip(getApplicationContext(), "Baidu key 验证出错! ");
			} else if (s.equals("network error")) {
				Util.getTip(getApplicationContext(), "网络出错");
			}
		}
	}
	
	/**
	 * Resets isLocation to false so it turns true only after this run's listener saves a fix.
	 */
	private void initStatus(){
		SharedPreferences mySharedPreferences = getSharedPreferences("mechineToken",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("isLocation", false);
		editor.commit();
		
		SharedPreferences mSharedPreferences = getSharedPreferences("userToken",
				Context.MODE_PRIVATE);
		 eUsername = mSharedPreferences.getString("eUsername","");
		 token  = mSharedPreferences.getString("eToken","");
		
		// Empty strings are the read defaults, so initData runs only when both a username and a
		// token are stored.
		if(!token.equals("")&&!eUsername.equals("")){
			initData();
		}
		
		isLoadCityOk = mySharedPreferences.getBoolean("isLoadCity", false);
		
		if(isLoadCityOk){
			isLoadCityOk = true;
		}
		
	}
	
	/**
	 * Sets the "isload" flag in the userToken preferences to false.
	 */
	private void initData(){
		SharedPreferences mySharedPreferences = getSharedPreferences("userToken",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("isload", false);
		
		editor.commit();
	}
	
	
	
	/**
	 * Built while the activity is constructed on the main thread, so with no Looper argument it
	 * handles messages there; only what 0 is acted on.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				// Cancelling first stops later ticks from posting more messages.
				timer.cancel() ;
				LoadingActivity.this.startActivity(new Intent(LoadingActivity.this,MainActivity.class)) ;
				LoadingActivity.this.finish() ;
			}
			super.handleMessage(msg) ;
		}
	} ;
	
	Timer timer = new Timer() ; 
	TimerTask task = new TimerTask() {
		
		// Worked trace: tick 1 takes i from 3 to 2, tick 2 to 1, tick 3 to 0; tick 4 sees 0 and
		// posts the message, then i becomes -1 so ticks before the cancel post nothing more.
		int i = 3 ; 
		
		@Override
		public void run() {
			if (i == 0)
			{
				Message message = new Message() ;
				message.what = i ;
				handler.sendMessage(message) ;
			}
			i -- ;
			// Checked on each tick, after the decrement.
			if (isLoadHotSearch&&isLoadCityOk&&isLoadHotClassOk) 
			{
				LoadingActivity.this.startActivity(new Intent(LoadingActivity.this,MainActivity.class)) ;
				LoadingActivity.this.finish() ;
				// Posting what 0 lets the handler cancel the timer from the main thread.
				i = 0 ; 
				Message message = new Message() ;
				message.what = i ;
				handler.sendMessage(message) ;
			}
		}
	};
	
	
		private ServiceConnection connection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Safe to cast only because the binding targets MyService by class in onCreate;
				// startDownload is called on each connection.
				myBinder = (MyService.MyBinder) service;
				myBinder.startDownload();
			}

		};
		
}
