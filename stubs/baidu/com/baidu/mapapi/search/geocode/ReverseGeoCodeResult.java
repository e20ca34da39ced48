// Stand-in for the Baidu Map SDK's ReverseGeoCodeResult: the address of a point, split into its parts.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province, city, district, street, streetNumber;
	}

	final AddressComponent addressDetail = new AddressComponent();
	String businessCircle;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public String getBusinessCircle() {
		return businessCircle;
	}
}
