// Stand-in for the Baidu Map SDK's PoiSearch (Baidu's servers can't be had): answers from the stand-in's place list, filtered by keyword (name or tags), city and real distance, and delivers the result later on the main thread.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** No match in the city but some elsewhere gives AMBIGUOUS_KEYWORD with those cities. */
	public boolean searchInCity(PoiCitySearchOption o) {
		List<Places.Place> found = Places.find(o.keyword, o.city);
		PoiResult r = page(found, o.pageNum, o.pageCapacity);
		if (found.isEmpty()) {
			Map<String, CityInfo> cities = new LinkedHashMap<String, CityInfo>();
			for (Places.Place p : Places.find(o.keyword, null)) {
				CityInfo c = cities.get(p.city);
				if (c == null) {
					cities.put(p.city, c = new CityInfo());
					c.city = p.city;
				}
				c.num++;
			}
			if (!cities.isEmpty()) {
				r.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
				r.suggestCities.addAll(cities.values());
			}
		}
		return deliver(r);
	}

	/** Matches within the radius, nearest first. */
	public boolean searchNearby(final PoiNearbySearchOption o) {
		List<Places.Place> near = new ArrayList<Places.Place>();
		for (Places.Place p : Places.find(o.keyword, null))
			if (DistanceUtil.getDistance(o.location, p.location) <= o.radius)
				near.add(p);
		Collections.sort(near, new Comparator<Places.Place>() {
			public int compare(Places.Place a, Places.Place b) {
				return Double.compare(DistanceUtil.getDistance(o.location, a.location),
						DistanceUtil.getDistance(o.location, b.location));
			}
		});
		return deliver(page(near, o.pageNum, o.pageCapacity));
	}

	private static PoiResult page(List<Places.Place> found, int pageNum, int pageCapacity) {
		PoiResult r = new PoiResult();
		for (int i = pageNum * pageCapacity; i < found.size() && i < (pageNum + 1) * pageCapacity; i++)
			r.pois.add(toPoi(found.get(i)));
		if (r.pois.isEmpty())
			r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		return r;
	}

	private static PoiInfo toPoi(Places.Place p) {
		PoiInfo i = new PoiInfo();
		i.name = p.name;
		i.address = p.address;
		i.city = p.city;
		i.phoneNum = p.phone;
		i.location = p.location;
		return i;
	}

	private boolean deliver(final PoiResult r) {
		Places.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(r);
			}
		});
		return true;
	}

	/** Later results are dropped. */
	public void destroy() {
		listener = null;
	}
}
