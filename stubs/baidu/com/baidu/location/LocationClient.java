// Stand-in for the Baidu Location SDK's LocationClient (the device's positioning stands in for Baidu's): reports the GPS provider's fixes of Android's LocationManager (the last known one at start, then updates every scan span on the main looper) to its listeners as BDLocations.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.Places;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final LocationListener gps = new LocationListener() {
		public void onLocationChanged(Location fix) {
			report(fix);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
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

	/** Without the location permission or a GPS provider no fix comes, as with the real client. */
	public void start() {
		if (started)
			return;
		started = true;
		try {
			final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null)
				Places.post(new Runnable() {
					public void run() {
						if (started)
							report(last);
					}
				});
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(option.scanSpan, 0), 0, gps,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w("LocationClient", "no location permission", e);
		} catch (IllegalArgumentException e) {
			Log.w("LocationClient", "no GPS provider", e);
		}
	}

	public void stop() {
		if (!started)
			return;
		started = false;
		manager.removeUpdates(gps);
	}

	private void report(Location fix) {
		BDLocation location = new BDLocation(fix, option.needAddress);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(location);
	}
}
