// Stand-in helper of the Baidu SDK stand-in (Baidu's servers can't be had): the small place list places.txt that search, geocoding, routes, location addresses and offline maps answer from.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Places {
	/** Reverse geocoding and location addresses only take a place within this many metres. */
	public static final double NEAR_METERS = 50000;
	private static final Pattern ADDRESS = Pattern.compile("(.+?[区县])?(.+?(?:大街|大道|胡同|路|街|道|巷))?(.*)");
	private static List<Place> all;

	public static final class Place {
		public final String name, address, city, province, tags, phone, district, street, streetNumber;
		public final LatLng location;

		Place(String[] f) {
			name = f[0];
			address = f[1];
			city = f[2];
			province = f[3];
			location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
			tags = f[6];
			phone = f.length > 7 ? f[7] : "";
			Matcher m = ADDRESS.matcher(address);
			m.matches();
			district = m.group(1) == null ? "" : m.group(1);
			street = m.group(2) == null ? "" : m.group(2);
			streetNumber = m.group(3);
		}

		/** The keyword is found in the name or the tags. */
		public boolean matches(String keyword) {
			return keyword != null && keyword.length() > 0 && (name.contains(keyword) || tags.contains(keyword));
		}

		/** An empty city matches every place; "北京" matches "北京市". */
		public boolean inCity(String c) {
			return c == null || c.length() == 0 || city.startsWith(c) || c.startsWith(city);
		}
	}

	public static synchronized List<Place> all() {
		if (all == null) {
			all = new ArrayList<Place>();
			try {
				InputStream in = Places.class.getResourceAsStream("places.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				for (String line; (line = r.readLine()) != null;) {
					if (line.trim().length() > 0 && !line.startsWith("#"))
						all.add(new Place(line.split("\\|")));
				}
				r.close();
			} catch (Exception e) {
				throw new IllegalStateException("places.txt not on the class path", e);
			}
		}
		return all;
	}

	/** Places of the city (null or empty: all cities) whose name or tags contain the keyword. */
	public static List<Place> find(String keyword, String city) {
		List<Place> out = new ArrayList<Place>();
		for (Place p : all())
			if (p.matches(keyword) && p.inCity(city))
				out.add(p);
		return out;
	}

	/** The nearest place within NEAR_METERS, or null. */
	public static Place nearest(LatLng ll) {
		Place best = null;
		double bestD = NEAR_METERS;
		for (Place p : all()) {
			double d = ll == null ? Double.MAX_VALUE : DistanceUtil.getDistance(ll, p.location);
			if (d <= bestD) {
				best = p;
				bestD = d;
			}
		}
		return best;
	}

	/** A place of the city whose name or address contains the given name, or null. */
	public static Place named(String city, String name) {
		if (name == null || name.length() == 0)
			return null;
		for (Place p : all())
			if (p.inCity(city) && (p.name.contains(name) || p.address.contains(name)))
				return p;
		return null;
	}

	/** Delivers a result the way the SDK does: later, on the main thread. */
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private Places() {
	}
}
