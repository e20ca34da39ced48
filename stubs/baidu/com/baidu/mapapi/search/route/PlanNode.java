// Stand-in for the Baidu Map SDK's PlanNode: a route end given by a point or by a place name in a city.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

public class PlanNode {
	private final LatLng location;
	private final String city, name;

	private PlanNode(LatLng location, String city, String name) {
		this.location = location;
		this.city = city;
		this.name = name;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location, null, null);
	}

	public static PlanNode withCityNameAndPlaceName(String city, String name) {
		return new PlanNode(null, city, name);
	}

	/** The point, or the place of the list named so in the city; null when neither is known. */
	LatLng resolve() {
		if (location != null)
			return location;
		Places.Place p = Places.named(city, name);
		return p == null ? null : p.location;
	}
}
