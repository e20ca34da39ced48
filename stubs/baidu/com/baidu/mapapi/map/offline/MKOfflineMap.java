// Stand-in for the Baidu Map SDK's MKOfflineMap (Baidu's servers can't be had): offers the cities of the stand-in's place list; a started download advances on a Handler to 100 %, telling the listener at each step.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0, TYPE_NEW_OFFLINE = 1, TYPE_VER_UPDATE = 2;
	/** Package bytes per place of a city, and progress per step. */
	static final int BYTES_PER_PLACE = 2500000, STEP_PERCENT = 10, STEP_MS = 300;
	private MKOfflineMapListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, MKOLSearchRecord> records = new LinkedHashMap<Integer, MKOLSearchRecord>();
	private final Map<Integer, LatLng> centres = new LinkedHashMap<Integer, LatLng>();
	private ArrayList<MKOLSearchRecord> cityList;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	/** No offline packages are left on storage to import in the stand-in. */
	public int importOfflineData() {
		return 0;
	}

	/**
	 * Municipalities (city = province) are records of their own; other cities are the children of
	 * their province's record. IDs are numbered in order of the place list, sizes grow with the
	 * number of places.
	 */
	public synchronized ArrayList<MKOLSearchRecord> getOfflineCityList() {
		if (cityList != null)
			return cityList;
		Map<String, MKOLSearchRecord> byName = new LinkedHashMap<String, MKOLSearchRecord>();
		Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
		for (Places.Place p : Places.all()) {
			MKOLSearchRecord city = record(byName, p.city);
			city.size += BYTES_PER_PLACE;
			double[] s = sums.get(p.city);
			if (s == null)
				sums.put(p.city, s = new double[3]);
			s[0] += p.location.latitude;
			s[1] += p.location.longitude;
			s[2]++;
			if (!p.province.equals(p.city)) {
				MKOLSearchRecord prov = record(byName, p.province);
				if (prov.childCities == null)
					prov.childCities = new ArrayList<MKOLSearchRecord>();
				if (!prov.childCities.contains(city))
					prov.childCities.add(city);
				prov.size += BYTES_PER_PLACE;
			}
		}
		cityList = new ArrayList<MKOLSearchRecord>();
		for (Places.Place p : Places.all()) {
			MKOLSearchRecord top = byName.get(p.province);
			if (!cityList.contains(top))
				cityList.add(top);
		}
		for (Map.Entry<String, double[]> e : sums.entrySet())
			centres.put(byName.get(e.getKey()).cityID, new LatLng(e.getValue()[0] / e.getValue()[2], e.getValue()[1] / e.getValue()[2]));
		return cityList;
	}

	private MKOLSearchRecord record(Map<String, MKOLSearchRecord> byName, String name) {
		MKOLSearchRecord r = byName.get(name);
		if (r == null) {
			r = new MKOLSearchRecord();
			r.cityID = byName.size() + 1;
			r.cityName = name;
			byName.put(name, r);
			records.put(r.cityID, r);
		}
		return r;
	}

	/** Starts or resumes the download of a city. */
	public boolean start(int cityID) {
		getOfflineCityList();
		MKOLSearchRecord r = records.get(cityID);
		if (r == null)
			return false;
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = r.cityName;
			e.size = 0;
			e.serversize = r.size;
			e.level = r.childCities == null ? 1 : 0;
			e.geoPt = centres.get(cityID);
			updates.put(cityID, e);
		}
		if (e.status != MKOLUpdateElement.DOWNLOADING && e.ratio < 100) {
			e.status = MKOLUpdateElement.DOWNLOADING;
			handler.postDelayed(new Step(e), STEP_MS);
		}
		return true;
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null || e.status != MKOLUpdateElement.DOWNLOADING)
			return false;
		e.status = MKOLUpdateElement.SUSPENDED;
		return true;
	}

	public boolean remove(int cityID) {
		MKOLUpdateElement e = updates.remove(cityID);
		if (e != null)
			e.status = 0;
		return e != null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return updates.get(cityID);
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return updates.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(updates.values());
	}

	private class Step implements Runnable {
		private final MKOLUpdateElement e;

		Step(MKOLUpdateElement e) {
			this.e = e;
		}

		public void run() {
			if (e.status != MKOLUpdateElement.DOWNLOADING || updates.get(e.cityID) != e)
				return;
			e.ratio = Math.min(100, e.ratio + STEP_PERCENT);
			e.size = (int) ((long) e.serversize * e.ratio / 100);
			if (e.ratio == 100)
				e.status = MKOLUpdateElement.FINISHED;
			else
				handler.postDelayed(this, STEP_MS);
			if (listener != null)
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
		}
	}
}
