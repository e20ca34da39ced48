// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: marker icons from drawable resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	/** The icon used when none is given (a stock Android drawable). */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(android.R.drawable.ic_dialog_map);
	}
}
