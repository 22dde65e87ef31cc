/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any
 * registry). It takes the newest last-known location from Android's LocationManager and hands it
 * to the listeners on the main thread as a BDLocation, once per start() or every scanSpan ms,
 * converted from WGS84 to the option's coordinate type (gcj02 or bd09ll, by the published
 * formulas); when the device has none (or no location permission), nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			// Only a cached last-known fix is read, and no new fix is ever requested, so a device
			// that has not located recently gets no callback at all. Baidu's client runs its own
			// positioning and calls onReceiveLocation even when it fails, with an error code in
			// the BDLocation.
			Location last = lastKnown();
			if (last != null) {
				BDLocation location = convert(last);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private Location lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
				continue;
			}
			Location location;
			try {
				location = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				return null;
			}
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	private BDLocation convert(Location fix) {
		double lat = fix.getLatitude();
		double lng = fix.getLongitude();
		double alt = fix.hasAltitude() ? fix.getAltitude() : 0.0;
		boolean gcj = "gcj02".equals(option.coorType);
		boolean bd = "bd09ll".equals(option.coorType);
		boolean inChina = lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271;
		if ((gcj || bd) && inChina) {
			// WGS84 -> GCJ-02
			double a = 6378245.0;
			double ee = 0.00669342162296594323;
			double dLat = offsetLat(lng - 105.0, lat - 35.0);
			double dLng = offsetLng(lng - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * Math.PI;
			double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
			double sqrtMagic = Math.sqrt(magic);
			lat += (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
			lng += (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		}
		if (bd) {
			// GCJ-02 -> BD-09
			double xPi = Math.PI * 3000.0 / 180.0;
			double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
			double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
			lng = z * Math.cos(theta) + 0.0065;
			lat = z * Math.sin(theta) + 0.006;
		}
		return new BDLocation(lat, lng, alt);
	}

	private static double offsetLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double offsetLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
