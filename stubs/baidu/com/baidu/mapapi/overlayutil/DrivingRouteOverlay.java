// Stand-in for the Baidu Map samples' overlayutil DrivingRouteOverlay: draws a driving route as its line with start and terminal markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
	private DrivingRouteLine route;

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return routeOptions(route, getStartMarker(), getTerminalMarker(), 0xFF3A6CD4);
	}

	/** The start icon; null gives the default one. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The terminal icon; null gives the default one. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** A straight route has no step nodes to tap: not handled. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
