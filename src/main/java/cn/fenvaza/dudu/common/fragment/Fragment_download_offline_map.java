/*
 * Lists offline map cities whose download is complete. initView and refresh each start
 * LoadDataTask, which rebuilds localMapList off the UI thread in initData from the shared offline
 * map object in Activity_offline_map. Back on the UI thread, the task wraps the list in a new
 * DownloadOfflineMapAdapter. initData flattens the city tree, merges in download progress by city
 * id, and keeps only finished entries.
 */
package cn.fenvaza.dudu.common.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.fenvaza.dudu.common.activity.Activity_offline_map;
import cn.fenvaza.dudu.common.adapter.AllOfflineMapAdapter;
import cn.fenvaza.dudu.common.adapter.DownloadOfflineMapAdapter;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import java.util.ArrayList;

/***
 * 下载成功的离线地图fragment
 * 
 */
public class Fragment_download_offline_map extends Fragment {
	/**
	 * Flat list in which a city with children gets level 0 and is followed by its children at
	 * level 2, while a city without children keeps level 1.
	 */
	public ArrayList<MKOLUpdateElement> localMapList;
	private ListView list_city;
	public DownloadOfflineMapAdapter lAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_download_offline_map,
				null);
		initView(layout);
		return layout;
	}

	private void initView(View view) {
		localMapList = new ArrayList<MKOLUpdateElement>();
		list_city = (ListView) view.findViewById(R.id.list_download);
		new LoadDataTask().execute();
	}

	public void initData() {
		// Empties the list in place, since removeAll with itself removes every element.
		localMapList.removeAll(localMapList);

		ArrayList<MKOLSearchRecord> records = Activity_offline_map.mOffline
				.getOfflineCityList();
		// With no city list nothing is added, and the final filter has nothing to remove.
		if (records != null) {
			for (MKOLSearchRecord r : records) {
				MKOLUpdateElement elementMain = new MKOLUpdateElement();

				elementMain.cityID = r.cityID;
				// The display name carries the formatted size in parentheses.
				elementMain.cityName = r.cityName
						+ "("
						+ AllOfflineMapAdapter.formatDataSize(r.size)
						+ ")";
				elementMain.size = r.size;
				elementMain.level = 1;
				localMapList.add(elementMain);
				if (r.childCities == null) {
					continue;
				}
				elementMain.level = 0;
				elementMain.status = 0;
				for (int i = 0; i < r.childCities.size(); i++) {
					MKOLSearchRecord rChild = r.childCities.get(i);
					MKOLUpdateElement element = new MKOLUpdateElement();
					element.cityID = rChild.cityID;
					element.cityName = rChild.cityName
							+ "("
							+ AllOfflineMapAdapter
									.formatDataSize(rChild.size)
							+ ")";
					element.size = rChild.size;
					element.level = 2;
					// ratio is read before the merge below, so this sees the newly constructed
					// element's value, not the download's.
					if (element.ratio < 100)
						elementMain.status = 1;
					localMapList.add(element);
				}
			}
			ArrayList<MKOLUpdateElement> DownloadMapList = Activity_offline_map.mOffline
					.getAllUpdateInfo();
			if (DownloadMapList != null) {
				for (MKOLUpdateElement r : DownloadMapList) {
					// Matches by cityID, so every entry with that id gets the download's geoPt,
					// update and ratio; entries with no matching download stay as built.
					for (MKOLUpdateElement d : localMapList) {
						if (d.cityID == r.cityID) {
							d.geoPt = r.geoPt;
							d.update = r.update;
							d.ratio = r.ratio;
						}
					}
				}
			}
		}
		// Walks backwards so that removing index i does not shift entries not yet checked. For
		// example, ratios [100, 50, 100] with positions set keep indices 2 and 0, leaving two
		// entries. Parent entries are removed too, unless they have a finished download of their
		// own.
		for (int i = localMapList.size() - 1; i >= 0; i--) {
			if (localMapList.get(i).geoPt == null
					|| localMapList.get(i).ratio < 100)
				localMapList.remove(i);
		}
	}
	public void refresh() {
		// A new list for the background rebuild, so the shown adapter's list is not touched.
		localMapList = new ArrayList<MKOLUpdateElement>();
		new LoadDataTask().execute();
	}

	public class LoadDataTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread and always returns 1, so onPostExecute always sets a new
			// adapter.
			initData();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// Runs on the UI thread, where a new adapter around the rebuilt list replaces the
				// old one instead of notifying it.
				lAdapter =new DownloadOfflineMapAdapter(getActivity(),Activity_offline_map.mOffline,localMapList);
				list_city.setAdapter(lAdapter);
			}
		}
	}

}
