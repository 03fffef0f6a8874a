// Stand-in for the Baidu location SDK's LocationClient: there is no positioning here, so start()
// reports one fix read from the setting file stubs/location.properties (relative to the working
// directory; the system property "showclass.location" may name another file).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

	public static final String TAG = LocationClient.class.getSimpleName();

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean started = false;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	/**
	 * Starts the client. The fix is posted to the main thread, so the listeners get it after the
	 * caller's current work (e.g. onCreate) is done; a stop() before then cancels it.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readLocation();
				if (location == null) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Reads the fix from the setting file (UTF-8). Returns null, so nothing is reported, when the
	 * file cannot be read.
	 */
	private static BDLocation readLocation() {
		String path = System.getProperty("showclass.location", "stubs/location.properties");
		Properties p = new Properties();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			p.load(reader);
		} catch (IOException e) {
			Log.w(TAG, "no location: cannot read " + path, e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(p.getProperty("latitude", "0"));
		location.longitude = Double.parseDouble(p.getProperty("longitude", "0"));
		location.city = p.getProperty("city");
		location.cityCode = p.getProperty("cityCode");
		location.province = p.getProperty("province");
		location.district = p.getProperty("district");
		location.street = p.getProperty("street");
		return location;
	}
}
