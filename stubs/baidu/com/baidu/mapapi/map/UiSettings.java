// Stand-in for the Baidu Map SDK's UiSettings: gesture and compass switches; the stand-in MapView honours the scroll switch.
package com.baidu.mapapi.map;

public final class UiSettings {
	boolean scrollGesturesEnabled = true, rotateGesturesEnabled = true, overlookingGesturesEnabled = true,
			compassEnabled;

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlookingGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
