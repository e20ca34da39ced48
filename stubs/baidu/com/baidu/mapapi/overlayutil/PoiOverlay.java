// Stand-in for the Baidu Map samples' overlayutil PoiOverlay: a marker for each place of a PoiResult (up to 10); a tap on one calls onPoiClick with the place's index.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
	private static final int MAX_POI = 10;
	private PoiResult poiResult;
	/** For each marker, the index of its place in the result. */
	private final List<Integer> markerPoi = new ArrayList<Integer>();

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> out = new ArrayList<OverlayOptions>();
		markerPoi.clear();
		if (poiResult == null)
			return out;
		List<PoiInfo> all = poiResult.getAllPoi();
		for (int i = 0; i < all.size() && out.size() < MAX_POI; i++) {
			if (all.get(i).location == null)
				continue;
			markerPoi.add(i);
			out.add(new MarkerOptions().position(all.get(i).location).icon(BitmapDescriptorFactory.defaultMarker()));
		}
		return out;
	}

	/** Called with the index of the tapped place; true when handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int k = indexOf(marker);
		return k >= 0 && onPoiClick(markerPoi.get(k));
	}
}
