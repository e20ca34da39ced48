// Stand-in for the Baidu Map SDK's WalkingRouteLine: a planned walking route (the straight path).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

public class WalkingRouteLine extends RouteLine {
	WalkingRouteLine(LatLng from, LatLng to) {
		super(from, to);
	}
}
