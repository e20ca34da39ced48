// Stand-in for the Baidu Map samples' overlayutil OverlayManager: adds the overlays its subclass describes to a BaiduMap, removes them, and zooms the map to show them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap baiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null)
			for (OverlayOptions o : options)
				overlays.add(baiduMap.addOverlay(o));
	}

	public final void removeFromMap() {
		for (Overlay o : overlays)
			o.remove();
		overlays.clear();
	}

	/** Fits the map to the markers and line points of this overlay. */
	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		boolean any = false;
		for (Overlay o : overlays) {
			if (o instanceof Marker) {
				b.include(((Marker) o).getPosition());
				any = true;
			} else if (o instanceof Polyline) {
				for (LatLng p : ((Polyline) o).getPoints())
					b.include(p);
				any = true;
			}
		}
		if (any)
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
	}

	/** The marker's place among this overlay's overlays, or -1. */
	final int indexOf(Marker marker) {
		return overlays.indexOf(marker);
	}

	/** A route drawn as its line plus start and terminal markers (a null icon gives the default one). */
	static List<OverlayOptions> routeOptions(RouteLine line, BitmapDescriptor start, BitmapDescriptor terminal, int color) {
		List<OverlayOptions> out = new ArrayList<OverlayOptions>();
		if (line == null)
			return out;
		out.add(new PolylineOptions().width(10).color(color).points(line.getPoints()));
		out.add(new MarkerOptions().position(line.getStarting())
				.icon(start != null ? start : BitmapDescriptorFactory.defaultMarker()).zIndex(10));
		out.add(new MarkerOptions().position(line.getTerminal())
				.icon(terminal != null ? terminal : BitmapDescriptorFactory.defaultMarker()).zIndex(10));
		return out;
	}
}
