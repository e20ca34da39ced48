// Stand-in for the Baidu Map SDK's BitmapDescriptor: the drawable resource a marker shows (the stand-in has no renderer that would decode it).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public boolean isRecycled() {
		return recycled;
	}

	public void recycle() {
		recycled = true;
	}
}
