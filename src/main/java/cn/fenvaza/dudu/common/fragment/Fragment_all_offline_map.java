/*
 * Builds the offline map city list on a background task and shows it through AllOfflineMapAdapter.
 * InitData reads the supported cities and the download state from the shared
 * Activity_offline_map.mOffline and fills two lists. localMapList gets a national entry and every
 * record that has child cities. allMapList gets the same entries, plus each such record's children
 * sorted with PinyinComparator, plus records without children placed right after the national
 * entry. LoadDataTask shows a spinner, runs InitData off the main thread, and then builds the
 * adapter on the main thread.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.fenvaza.dudu.common.activity.Activity_offline_map;
import cn.fenvaza.dudu.common.adapter.AllOfflineMapAdapter;
import cn.fenvaza.dudu.tools.PinyinComparator;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fragment_all_offline_map extends Fragment  {
	private ListView list_city;
	public AllOfflineMapAdapter lAdapter;
	/**
	 * Both lists are replaced in initView, refilled by InitData and passed to the adapter as they
	 * are.
	 */
	public ArrayList<MKOLUpdateElement> localMapList;
	public ArrayList<MKOLUpdateElement> allMapList = null;
	private ProgressDialog progDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_all_offline_map, null);
		initView(layout);
		return layout;
	}

	
	private void initView(View view) {

		localMapList = new ArrayList<MKOLUpdateElement>();
		allMapList=new ArrayList<MKOLUpdateElement>();
		list_city = (ListView) view.findViewById(R.id.list_city);
		// Started from onCreateView, so each new view reloads the whole list.
		new LoadDataTask().execute();
	}

	/**
	 * 根据离线地图城市记录创建列表条目
	 */
	private MKOLUpdateElement newItem(MKOLSearchRecord r) {
		// Example: a record named X of size n becomes "X(" + formatDataSize(n) + ")" with level 1
		// and status 0; callers then change level, status and update where needed.
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = r.cityID;
		e.cityName = r.cityName + "("
				+ AllOfflineMapAdapter.formatDataSize(r.size) + ")";
		e.size = r.size;
		e.level = 1;
		e.status = 0;
		return e;
	}

	/**
	 * 将获取的所支持离线地图的城市信息，添加到本地数据表
	 */
	public void InitData() {
		// removeAll with the list itself as the argument empties the list.
		localMapList.removeAll(localMapList);
		allMapList.removeAll(allMapList);
		ArrayList<MKOLSearchRecord> records = Activity_offline_map.mOffline.getOfflineCityList();
		// If the city list is null, both lists stay empty and the adapter is built on empty data.
		if (records != null) {
			// 已下载城市中加全国直属
			MKOLUpdateElement elementA = new MKOLUpdateElement();
			elementA.cityID = -1;
			elementA.cityName = "全国直属";
			elementA.size = 0;
			elementA.level = 0;
			elementA.status = 0;
			localMapList.add(elementA);
			
			//所有城市中加全国直属
			MKOLUpdateElement elementB = new MKOLUpdateElement();
			elementB.cityID = -1;
			elementB.cityName = "全国直属";
			elementB.size = 0;
			elementB.level = 0;
			elementB.status = 0;
			// Each list gets its own object, so state written to one entry does not show up in the
			// other.
			allMapList.add(elementB);
			
			// 添加支持离线地图的城市
			for (MKOLSearchRecord r : records) {
					// Two separate objects for the same record, one for each list.
					MKOLUpdateElement e = newItem(r);
					MKOLUpdateElement eLocal = newItem(r);
					if (r.childCities != null) {
						localMapList.add(eLocal);
						allMapList.add(e);
						eLocal.level = 0;
						eLocal.update = false;
						e.level = 0;
						e.update = false;
						// Copied before sorting, so the record's own child list keeps its order.
						List<MKOLSearchRecord> children = new ArrayList<MKOLSearchRecord>(r.childCities);
						PinyinComparator comparator = new PinyinComparator();
						// 根据a-z进行排序源数据
						Collections.sort(children, comparator);
						for (int i = 0; i < children.size(); i++) {
							MKOLSearchRecord childRecord = children.get(i);
							MKOLUpdateElement eleChild = new MKOLUpdateElement();

							eleChild.cityID = childRecord.cityID;
							eleChild.cityName = childRecord.cityName + "("
									+ AllOfflineMapAdapter.formatDataSize(childRecord.size)
									+ ")";
							eleChild.size = childRecord.size;
							eleChild.level = 2;
							eleChild.status = -2;
							allMapList.add(eleChild);
						}
					} else {
						e.level = 2;
						e.status = -2;
						// Inserted at index 1, so later records go ahead of earlier ones. Records
						// A then B end up as national, B, A, followed by the other entries.
						allMapList.add(1, e);
					}
			}

			ArrayList<MKOLUpdateElement> DownloadMapList = Activity_offline_map.mOffline.getAllUpdateInfo();
			if (DownloadMapList != null) {
				// Download state is matched into both lists by cityID; the national entry has
				// cityID -1 and matches only if the download info has that ID.
				for (MKOLUpdateElement r : DownloadMapList) {
					for (MKOLUpdateElement d : localMapList) {
						if (d.cityID == r.cityID) {
							d.geoPt = r.geoPt;
							d.update = r.update;
							d.ratio = r.ratio;
						}
					}
				}
				for (MKOLUpdateElement r : DownloadMapList) {
					for (MKOLUpdateElement d : allMapList) {
						if (d.cityID == r.cityID) {
							d.geoPt = r.geoPt;
							d.update = r.update;
							d.ratio = r.ratio;
						}
					}
				}
			}
			
		}
	}

	public class LoadDataTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("正在加载离线地图列表，请稍等...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs on a worker thread and fills both lists before onPostExecute creates the
			// adapter that reads them.
			InitData();
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			dissmissProgressDialog();
			// doInBackground always returns 1, so this branch always builds the adapter.
			if (result == 1) {
				lAdapter =new AllOfflineMapAdapter(getActivity(),Activity_offline_map.mOffline,localMapList, allMapList);
				list_city.setAdapter(lAdapter);
			}
		}

	}

	/**
	 * The dialog is created once and reused; calling again while it is showing only changes the
	 * message.
	 */
	protected void showProgressDialog(String content) {
		if (progDialog == null)
			progDialog = new ProgressDialog(getActivity());
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing()) {
			progDialog.show();
		}
	}

	protected void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
}
