// Stand-in for the Baidu map SDK's MKSearch (the map search service). Reverse geocoding answers
// from a small table of places around the Weigang campus in Nanjing: the address of the nearest
// place within 10 km, or no result (error 100) when none is that close. Answers come on the main
// thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final double MAX_DISTANCE = 10000;// metres
	private static final int ERROR_NOT_FOUND = 100;

	// name, address, latitude, longitude
	private static final Object[][] PLACES = {
		{ "南京农业大学", "江苏省南京市玄武区卫岗1号", 32.0259, 118.8462 },
		{ "南京农业大学图书馆", "江苏省南京市玄武区卫岗1号南京农业大学内", 32.0272, 118.8477 },
		{ "卫岗菜场", "江苏省南京市玄武区卫岗路12号", 32.0301, 118.8428 },
		{ "钟灵街", "江苏省南京市玄武区钟灵街", 32.0228, 118.8441 },
		{ "南京理工大学", "江苏省南京市玄武区孝陵卫街200号", 32.0268, 118.8553 },
		{ "南京体育学院", "江苏省南京市玄武区灵谷寺路8号", 32.0475, 118.8531 },
		{ "中山门", "江苏省南京市玄武区中山门大街", 32.0386, 118.8237 },
		{ "中山陵", "江苏省南京市玄武区石象路7号", 32.0637, 118.8482 },
	};

	private MKSearchListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		final MKSearchListener listener = mListener;
		mHandler.post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				Object[] place = nearest(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
				if (place == null) {
					listener.onGetAddrResult(null, ERROR_NOT_FOUND);
				} else {
					MKAddrInfo info = new MKAddrInfo();
					info.strAddr = (String) place[1];
					listener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}

	private static Object[] nearest(double lat, double lon) {
		Object[] best = null;
		double bestDistance = MAX_DISTANCE;
		for (Object[] place : PLACES) {
			double d = distance(lat, lon, (Double) place[2], (Double) place[3]);
			if (d <= bestDistance) {
				best = place;
				bestDistance = d;
			}
		}
		return best;
	}

	// Metres between two points; a flat approximation, good at city scale.
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dy = (lat2 - lat1) * 111320;
		double dx = (lon2 - lon1) * 111320 * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return Math.sqrt(dx * dx + dy * dy);
	}
}
