// Stand-in for the Baidu Map SDK's Circle: a circle on the map keeping its centre, radius, fill and stroke.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
	private final LatLng center;
	private final int radius, fillColor;
	private final Stroke stroke;

	Circle(CircleOptions o) {
		center = o.center;
		radius = o.radius;
		fillColor = o.fillColor;
		stroke = o.stroke;
	}

	public LatLng getCenter() {
		return center;
	}

	public int getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public Stroke getStroke() {
		return stroke;
	}
}
