/*
 * Stand-in for Baidu's location client, i.e. for the device's location service
 * (the SDK is not served by the registries here). start() hands every registered
 * listener one fix on the main thread, read from system properties:
 * location.city (default 深圳市), location.address (default 深圳市南山区科技园),
 * location.lat (default 22.5431), location.lon (default 113.9430).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored in this stub, whereas Baidu's client applies it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * This stub gives one fix per call, whereas Baidu's client locates the device.
	 */
	public void start() {
		started = true;
		final BDLocation fix = new BDLocation(System.getProperty("location.city", "深圳市"),
				System.getProperty("location.address", "深圳市南山区科技园"),
				Double.parseDouble(System.getProperty("location.lat", "22.5431")),
				Double.parseDouble(System.getProperty("location.lon", "113.9430")));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
