// Stand-in for the Baidu Map SDK's RoutePlanSearch (Baidu's servers can't be had): plans the straight path between the two ends (named ends are looked up in the stand-in's place list; an end without a location gives RESULT_NOT_FOUND) and delivers it later on the main thread.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption o) {
		final WalkingRouteResult r = new WalkingRouteResult();
		LatLng from = o.from.resolve(), to = o.to.resolve();
		if (from == null || to == null)
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else
			r.lines.add(new WalkingRouteLine(from, to));
		Places.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetWalkingRouteResult(r);
			}
		});
		return true;
	}

	public boolean drivingSearch(DrivingRoutePlanOption o) {
		final DrivingRouteResult r = new DrivingRouteResult();
		LatLng from = o.from.resolve(), to = o.to.resolve();
		if (from == null || to == null)
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else
			r.lines.add(new DrivingRouteLine(from, to));
		Places.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(r);
			}
		});
		return true;
	}

	/** Later results are dropped. */
	public void destroy() {
		listener = null;
	}
}
