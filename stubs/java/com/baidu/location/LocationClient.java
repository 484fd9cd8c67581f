// Stand-in for the Baidu location SDK's LocationClient (the positioning device). After start() it
// reports, once and on the main thread, the position set by the strings "stub_latitude" and
// "stub_longitude" in res/values/config.xml.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context mContext;
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	private Runnable mReport = new Runnable() {
		public void run() {
			BDLocation location = readFix();
			// No configured position means no fix, so the listeners hear nothing.
			if (location == null) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	private BDLocation readFix() {
		if (!mStarted) {
			return null;
		}
		try {
			double lat = Double.parseDouble(readString("stub_latitude"));
			double lon = Double.parseDouble(readString("stub_longitude"));
			return new BDLocation(lat, lon);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String readString(String name) {
		int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
		return mContext.getString(id).trim();
	}
}
