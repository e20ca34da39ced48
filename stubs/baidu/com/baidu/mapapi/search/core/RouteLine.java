// Stand-in for the Baidu Map SDK's RouteLine: a planned route; in the stand-in the straight path between its ends, with its length in metres.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteLine {
	private final List<LatLng> points;
	private final int distance;

	protected RouteLine(LatLng from, LatLng to) {
		points = new ArrayList<LatLng>(Arrays.asList(from, to));
		distance = (int) Math.round(DistanceUtil.getDistance(from, to));
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public LatLng getStarting() {
		return points.get(0);
	}

	public LatLng getTerminal() {
		return points.get(points.size() - 1);
	}

	public int getDistance() {
		return distance;
	}
}
