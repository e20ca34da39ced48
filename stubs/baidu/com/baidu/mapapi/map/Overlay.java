// Stand-in for the Baidu Map SDK's Overlay: something added to a BaiduMap (Marker, Polyline, Circle); remove() takes it off the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;
	int zIndex;

	public void remove() {
		if (map != null)
			map.removeOverlay(this);
		map = null;
	}
}
