/*
 * Stand-in for the Baidu location SDK: LocationClient. There is no locating service here: the
 * position is a setting, the System properties goddess.lat and goddess.lng (degrees, in the
 * option's coordinate type) and goddess.addr (the address as "province|city|district|street|
 * number", parts may be left off at the end), or what a test sets with setFixForTest. With no
 * position set, each request reports a failed fix (locType 62, no address), as the real client
 * does when it cannot locate. Fixes reach the listeners on the main thread, after the request.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private static boolean testFixSet = false;
	private static double testLat;
	private static double testLng;
	private static String testAddr;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one fix; only a started client locates. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = makeFix();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation makeFix() {
		String lat;
		String lng;
		String addr;
		if (testFixSet) {
			lat = String.valueOf(testLat);
			lng = String.valueOf(testLng);
			addr = testAddr;
		} else {
			lat = System.getProperty("goddess.lat");
			lng = System.getProperty("goddess.lng");
			addr = System.getProperty("goddess.addr");
		}
		BDLocation location = new BDLocation();
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		location.setCoorType(option.coorType);
		if (lat == null || lng == null) {
			location.setLocType(BDLocation.TypeCriteriaException);
			return location;
		}
		location.setLocType(BDLocation.TypeNetWorkLocation);
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(lng));
		if (option.needAddress && addr != null && addr.length() > 0) {
			String[] parts = addr.split("\\|");
			String[] fields = new String[] { "", "", "", "", "" };
			for (int i = 0; i < parts.length && i < fields.length; i++) {
				fields[i] = parts[i];
			}
			location.setAddress(fields[0], fields[1], fields[2], fields[3], fields[4]);
		}
		return location;
	}

	/**
	 * Test hook: locate at lat, lng (degrees) with the address addr ("province|city|district|
	 * street|number", null for none), instead of the goddess.* properties.
	 */
	public static void setFixForTest(double lat, double lng, String addr) {
		testFixSet = true;
		testLat = lat;
		testLng = lng;
		testAddr = addr;
	}

	/** Test hook: back to the goddess.* properties. */
	public static void resetForTest() {
		testFixSet = false;
		testAddr = null;
	}
}
