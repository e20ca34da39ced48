// Stand-in for the Baidu Location SDK's BDLocation: a fix from Android's LocationManager, with the address of the nearest place of the stand-in's place list when one was asked for.
package com.baidu.location;

import android.location.Location;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius, direction, speed;
	private String city, street, addrStr;

	BDLocation(Location fix, boolean needAddress) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		direction = fix.getBearing();
		speed = fix.getSpeed();
		Places.Place p = needAddress ? Places.nearest(new LatLng(latitude, longitude)) : null;
		if (p != null) {
			city = p.city;
			street = p.street;
			addrStr = (p.province.equals(p.city) ? "" : p.province) + p.city + p.address;
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Heading in degrees clockwise from north. */
	public float getDirection() {
		return direction;
	}

	/** Speed in metres per second. */
	public float getSpeed() {
		return speed;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
