// Stand-in for the Baidu Map SDK's Polyline: a line on the map keeping its points, width and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> points;
	private final int width, color;

	Polyline(PolylineOptions o) {
		points = o.points;
		width = o.width;
		color = o.color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
