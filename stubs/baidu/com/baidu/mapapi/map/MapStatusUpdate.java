// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of centre, zoom or visible bounds, applied to the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	static final float MIN_ZOOM = 3, MAX_ZOOM = 21;
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** The status after this change, for a map view of w x h pixels. */
	MapStatus applyTo(MapStatus cur, int w, int h) {
		if (bounds != null) {
			LatLng c = bounds.getCenter();
			double lonSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
			double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6)
					/ Math.cos(Math.toRadians(c.latitude));
			double z = Math.min(log2(360.0 * w / (256 * lonSpan)), log2(360.0 * h / (256 * latSpan)));
			return new MapStatus(c, clamp((float) z));
		}
		return new MapStatus(target != null ? target : cur.target, Float.isNaN(zoom) ? cur.zoom : clamp(zoom));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	private static float clamp(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}
}
