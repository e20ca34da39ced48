/*
 * Lists downloaded offline maps from localMapList, each with a button to view or download.
 * Deleting goes through a CommonDialog confirmation, then removes the city from the SDK and from
 * the list, and asks Activity_offline_map to refresh its all-cities list. Unlike
 * AllOfflineMapAdapter, this class reads the button's mode from its text, and the plain tag always
 * holds the city ID.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.ActivityBaseMap;
import cn.fenvaza.dudu.common.activity.Activity_offline_map;
import cn.fenvaza.dudu.tools.dialog.CommonDialog;
import cn.fenvaza.dudu.tools.dialog.OnInputDialogOk;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.ArrayList;

public class DownloadOfflineMapAdapter extends BaseAdapter {

	private Activity activity;
	private MKOfflineMap mOffline;
	private ArrayList<MKOLUpdateElement> localMapList; // 本地&查询符合
	/**
	 * These widget fields are overwritten on every bind and only refer to the row bound last.
	 */
	private Button display, remove;
	private TextView update, title, ratio;
	private AbsListView.LayoutParams lpNormal;

	public DownloadOfflineMapAdapter(Activity activity, MKOfflineMap mOffline,
			ArrayList<MKOLUpdateElement> localMapList) {
		this.activity = activity;

		this.mOffline = mOffline;
		this.localMapList = localMapList;

		lpNormal = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 90);
	}

	@Override
	public int getCount() {
		return localMapList.size();
	}

	@Override
	public Object getItem(int index) {
		return localMapList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Same rule as AllOfflineMapAdapter: 1572864 gives "1.5M" and 512000 gives "500K".
	 */
	public static String formatDataSize(int size) {
		String ret = "";
		if (size < (1024 * 1024)) {
			ret = String.format("%dK", size / 1024);
		} else {
			ret = String.format("%.1fM", size / (1024 * 1024.0));
		}
		return ret;
	}

	@Override
	public View getView(int index, View view, final ViewGroup parent) {
		final MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);

		if (view == null) {
			view = View.inflate(activity, R.layout.item_offline_map, null);
		}

		initViewItem(index, view, e);
		return view;
	}

	void initViewItem(int index, View view, final MKOLUpdateElement e) {

		display = (Button) view.findViewById(R.id.display);
		remove = (Button) view.findViewById(R.id.remove);
		title = (TextView) view.findViewById(R.id.title);
		update = (TextView) view.findViewById(R.id.update);
		ratio = (TextView) view.findViewById(R.id.ratio);

		update.setVisibility(View.VISIBLE);

		// The download branch below parses this city ID back out of the tag.
		display.setTag(e.cityID);
		ratio.setText(e.ratio + "%");

		// 设置城市名称
		title.setText(e.cityName);

		if (e.update && e.ratio == 100) {
			update.setText("可更新");
		} else if (!e.update && e.ratio == 100) {
			update.setText("最新  ");
		} else {
			update.setText("   ");
		}

		// Level-0 rows get the selected background colour and all other rows get white.
		if (e.level == 0) {
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.color_bg_selected));
		} else {
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.white));
		}

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is shown before its title and message are set, and the string passed
				// to the OK callback is ignored.
				CommonDialog cdialog = new CommonDialog(activity,
						R.style.MyDialog);
				cdialog.show();
				cdialog.setTitle("离线地图");
				cdialog.setMessage("确定删除城市“" + e.cityName + "”的离线地图包？");
				cdialog.setOnInputDialogOk(new OnInputDialogOk() {
					@Override
					public void setOnInputDialogOk(String mile) {
						// The order is: SDK removal, a local reset of the element, removal from
						// this list, a refresh of the all-cities list, and then a redraw of this
						// one.
						mOffline.remove(e.cityID);
						// 默认0%，减少刷新
						e.ratio = 0;
						// 恢复数据初始化
						e.geoPt = null;

						localMapList.remove(e);
						// 刷新全国管理信息
						((Activity_offline_map) activity).refreshAllOfflineMap();
						notifyDataSetChanged();
					}
				});

			}
		});

		// Only rows with a point show "查看" and the delete button; rows without one offer download
		// only.
		if (e.geoPt != null) {
			display.setText("查看");

			remove.setVisibility(View.VISIBLE);
		} else {
			display.setText("下载");
			remove.setVisibility(View.INVISIBLE);
		}

		display.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button disButton = (Button) v;
				// Any button text other than "查看" falls through to starting a download for the
				// city ID in the tag.
				if (disButton.getText().toString().equalsIgnoreCase("查看")) {
					Intent intent = new Intent();
					intent.putExtra("x", e.geoPt.longitude);
					intent.putExtra("y", e.geoPt.latitude);

					intent.setClass(activity, ActivityBaseMap.class);
					activity.startActivity(intent);

				} else {
					mOffline.start(Integer.parseInt(disButton.getTag()
							.toString()));

				}

			}
		});

	}

}
