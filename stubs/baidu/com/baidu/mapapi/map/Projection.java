// Stand-in for the Baidu Map SDK's Projection: a simple linear mapping between LatLng and screen points around the map status centre, scaled by the zoom (256 px world tiles).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final MapStatus status;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double lonPerPixel() {
		return 360.0 / (256 * Math.pow(2, status.zoom));
	}

	private double latPerPixel() {
		return lonPerPixel() * Math.cos(Math.toRadians(status.target.latitude));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(status.target.latitude - (p.y - height / 2.0) * latPerPixel(),
				status.target.longitude + (p.x - width / 2.0) * lonPerPixel());
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(width / 2.0 + (ll.longitude - status.target.longitude) / lonPerPixel()),
				(int) Math.round(height / 2.0 - (ll.latitude - status.target.latitude) / latPerPixel()));
	}
}
