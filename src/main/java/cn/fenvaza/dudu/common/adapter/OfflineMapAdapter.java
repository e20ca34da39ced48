/*
 * Shows the Baidu offline map cities held in the supplied list, one row per MKOLUpdateElement.
 * getView inflates a row once, and initViewItem rebinds it with the city name, download ratio,
 * update status, a level-dependent background and two buttons. The display button either opens
 * ActivityBaseMap with the city's longitude and latitude as extras x and y, or starts downloading
 * the city through MKOfflineMap, depending on whether the element has a point. The remove button
 * deletes the city's data and resets the element so the next rebind shows it as not downloaded.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.ActivityBaseMap;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.ArrayList;

public class OfflineMapAdapter extends BaseAdapter {

	private ArrayList<MKOLUpdateElement> localMapList = null;
	private Activity activity = null;
	private MKOfflineMap mOffline = null;
	/**
	 * These widget fields are overwritten on each bind and used only inside initViewItem. The
	 * click listeners capture the element, not these fields.
	 */
	private Button display;
	private Button remove;
	private TextView title;
	private TextView update;
	private TextView ratio;

	public OfflineMapAdapter(Activity activity, MKOfflineMap mOffline,
							 ArrayList<MKOLUpdateElement> localMapList) {
		this.activity = activity;
		this.mOffline = mOffline;
		this.localMapList = localMapList;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null.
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
	 * Below 1 MiB, shows whole kilobytes with the remainder dropped: 500000 gives 488K. Otherwise
	 * shows megabytes to one decimal: 3145728 gives 3.0M.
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
	public View getView(int index, View view, ViewGroup arg2) {
		MKOLUpdateElement e = (MKOLUpdateElement) this.getItem(index);
		if (view == null) {
			view = View.inflate(activity, R.layout.item_offline_map, null);
		}
		initViewItem(index, view, e);
		return view;
	}
	void initViewItem(int index, View view, final MKOLUpdateElement element) {
		display = (Button) view.findViewById(R.id.display);
		remove = (Button) view.findViewById(R.id.remove);
		title = (TextView) view.findViewById(R.id.title);
		update = (TextView) view.findViewById(R.id.update);
		ratio = (TextView) view.findViewById(R.id.ratio);

		// The tag carries the city ID to the display button's download branch, which parses it
		// back from its string form.
		display.setTag(element.cityID);
		ratio.setText(element.ratio + "%");
		title.setText(element.cityName);
		// The status label is filled only for a fully downloaded city (ratio 100). Otherwise
		// spaces leave the field blank, whatever the update flag says.
		if (element.update) {
			if (element.ratio != 100) {
				update.setText("   ");
			} else {
				update.setText("可更新");
			}
		} else {
			if (element.ratio != 100) {
				update.setText("   ");
			} else {
				update.setText("最新  ");
			}
		}

		// Level 0 rows hide the percentage and use the selected background; every other level
		// shows the percentage on white.
		if (element.level == 0) {
			ratio.setVisibility(View.INVISIBLE);
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.color_bg_selected));
		} else {
			ratio.setVisibility(View.VISIBLE);
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.white));
		}

		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOffline.remove(element.cityID);
				// Clearing ratio and geoPt in the shared element means the rebind triggered by
				// notifyDataSetChanged shows the download label and hides the remove button.
				element.ratio = 0;
				element.geoPt = null;
				notifyDataSetChanged();

			}
		});

		if (element.geoPt != null) {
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
				// Branches on the button text, which was set above from geoPt, so the first branch
				// runs only for elements that have a point.
				if (disButton.getText().toString().equalsIgnoreCase("查看")) {
					Intent intent = new Intent();
					intent.putExtra("x", element.geoPt.longitude);
					intent.putExtra("y", element.geoPt.latitude);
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
