/*
 * Shows offline map cities from localMapList in a list, where level-0 rows act as headers that
 * open or close the status -2 rows that follow them. Each row's display button holds a mode string
 * under R.id.tag_offlinemap ("查看", "下载", "+" or "-") and a plain tag that holds either the city ID
 * or, for header rows, the row index, and its click listener branches on that mode. Downloads go
 * through MKOfflineMap.start, and a new one is refused while the public queue is not empty.
 * downPosition keeps the started city ID so that getView can ask Activity_offline_map to refresh
 * its downloaded list once that city reaches 100%. notifyDataSetChanged rebuilds backupMapList
 * from allMapList before each redraw, and opening a header looks up its child rows there.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.ActivityBaseMap;
import cn.fenvaza.dudu.common.activity.Activity_offline_map;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;

import java.util.ArrayList;

public class AllOfflineMapAdapter extends BaseAdapter {

	private Activity activity;
	private MKOfflineMap mOffline;

	/**
	 * allMapList is the source for backupMapList, while localMapList is the list actually
	 * displayed and is changed in place when headers are opened or closed.
	 */
	private ArrayList<MKOLUpdateElement> allMapList;// 全国城市
	private ArrayList<MKOLUpdateElement> localMapList;// 本地&查询符合
	private ArrayList<MKOLUpdateElement> backupMapList;// 备份的全国数据

	/**
	 * These widget fields are reassigned on every bind, so they only point at the row bound most
	 * recently; the click listeners use the captured element and the clicked view instead.
	 */
	private Button display, remove;
	private TextView update, title, ratio;

	private Boolean isStart = false;
	// 当前下载的城市ID
	private int downPosition = 0;
	// 下载队列
	public ArrayList<Integer> queue = new ArrayList<Integer>();

	private Drawable up_arrow;
	private Drawable down_arrows;

	private AbsListView.LayoutParams lpNormal;
	private AbsListView.LayoutParams lpMin;

	public AllOfflineMapAdapter(Activity activity, MKOfflineMap mOffline,
			ArrayList<MKOLUpdateElement> localMapList,
			ArrayList<MKOLUpdateElement> allMapList) {
		this.activity = activity;

		this.mOffline = mOffline;

		this.localMapList = localMapList;
		this.allMapList = allMapList;

		lpNormal = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 90);
		lpMin = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1);

		// setBounds is required because setCompoundDrawables draws using the drawable's own
		// bounds, and a drawable with unset bounds would not appear; this block needs a non-null
		// activity.
		if (activity != null) {
			up_arrow = activity.getResources().getDrawable(
					R.drawable.up_arrows);

			up_arrow.setBounds(0, 0, up_arrow.getIntrinsicWidth(),
					up_arrow.getIntrinsicHeight());

			down_arrows = activity.getResources().getDrawable(
					R.drawable.down_arrows);
			down_arrows.setBounds(0, 0, down_arrows.getIntrinsicWidth(),
					down_arrows.getIntrinsicHeight());

			// 备份全国查询信息
			backupMapList = backLists(allMapList);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		if (backupMapList != null) {
			backupMapList.clear();
		}
		// The backup is rebuilt before the superclass notifies, so header clicks after any change
		// search the current contents of allMapList; this also builds the backup when the
		// constructor skipped it.
		backupMapList = backLists(allMapList);

		super.notifyDataSetChanged();
	}

	// 备份原有的查询数据，主要用于恢复二级列表
	private ArrayList<MKOLUpdateElement> backLists(
			ArrayList<MKOLUpdateElement> localList) {
		// The result keeps the order of localList, so a header is followed by its -2 rows in the
		// result exactly as in the source; an empty input gives an empty list.
		ArrayList<MKOLUpdateElement> backupMapList = new ArrayList<MKOLUpdateElement>();
		for (int i = 0; i < localList.size(); i++) {
			MKOLUpdateElement e = localList.get(i);

			MKOLUpdateElement back = new MKOLUpdateElement();
			back.cityID = e.cityID;
			back.cityName = e.cityName;
			back.geoPt = e.geoPt;
			back.level = e.level;
			back.ratio = e.ratio;
			back.serversize = e.serversize;
			back.size = e.size;
			back.status = e.status;
			back.update = e.update;
			backupMapList.add(e);
		}

		return backupMapList;
	}

	@Override
	public int getCount() {
		// The count changes as headers are opened and closed, because those clicks add and remove
		// rows in localMapList.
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
	 * Uses binary units: 512000 gives "500K" through integer division, 1572864 gives "1.5M", and
	 * anything under 1024 gives "0K".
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
			// A recycled row keeps its old state, so initViewItem has to reset every attribute
			// that any branch changes.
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

		// By default the plain tag is the city ID that the download branch parses; header rows
		// replace it with the row index further down.
		display.setTag(e.cityID);
		ratio.setText(e.ratio + "%");

		// 设置城市名称
		title.setText(e.cityName);

		// The update label only has text once the download is at 100%; otherwise it is cleared
		// with blanks.
		if (e.update && e.ratio == 100) {
			update.setText("可更新");
		} else if (!e.update && e.ratio == 100) {
			update.setText("最新  ");
		} else {
			update.setText("   ");
		}

		// Level-0 header rows hide the percentage and use the header background, and all other
		// rows get a white background.
		if (e.level == 0) {
			ratio.setVisibility(View.INVISIBLE);
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.line_bg_color));
		} else {
			ratio.setVisibility(View.VISIBLE);
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.white));
		}

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// After asking the SDK to remove the city, the element's ratio and geoPt are reset
				// locally so the redraw shows it as not downloaded right away.
				mOffline.remove(e.cityID);
				// 默认0%，减少刷新
				e.ratio = 0;
				// 恢复数据初始化
				e.geoPt = null;
				notifyDataSetChanged();
			}
		});

		// A row is only viewable when it has a point and is fully downloaded; otherwise its button
		// is in download mode.
		if (e.geoPt != null && e.ratio == 100) {
			display.setText("查看");

			display.setTag(R.id.tag_offlinemap, "查看");
			remove.setVisibility(View.INVISIBLE);
		} else {
			// 下载未结束
			display.setText("下载");
			display.setTag(R.id.tag_offlinemap, "下载");
			remove.setVisibility(View.INVISIBLE);
		}

		// This check runs on every bind, so a finished city that this adapter started, and whose
		// status is not 1, triggers a refresh of the downloaded list each time its row is drawn.
		if (e.ratio == 100) {
			ratio.setVisibility(View.INVISIBLE);
			// 当前下载的城市已下载完成，刷新已下载列表
			if (e.cityID == downPosition && e.status != 1) {
				((Activity_offline_map) activity).refreshDownloadOfflineMap();
			}
		}

		// The background and arrow are reset first because a recycled view may previously have
		// shown a header row.
		display.setBackgroundResource(R.drawable.bg_btn_check);
		display.setCompoundDrawables(null, null, null, null);
		// Header rows: status 0 (closed) shows a down arrow and mode "+", status 1 (open) shows an
		// up arrow and mode "-", and both store the row index as the plain tag so the toggle knows
		// where the header is.
		if (e.status == 0 && e.level == 0) {

			display.setText("   ");
			display.setTag(R.id.tag_offlinemap, "+");
			display.setTag(index);
			display.setBackgroundColor(Color.TRANSPARENT);// 透明色
			display.setCompoundDrawables(null, null, down_arrows, null);

		} else if (e.status == 1 && e.level == 0) {

			display.setText("   ");
			display.setTag(R.id.tag_offlinemap, "-");
			display.setTag(index);
			display.setBackgroundColor(Color.TRANSPARENT);// 透明色
			display.setCompoundDrawables(null, null, up_arrow, null);

		}

		display.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button disButton = (Button) v;

				if (disButton.getTag(R.id.tag_offlinemap).toString()
						.equalsIgnoreCase("查看")) {
					Intent intent = new Intent();
					// The map screen receives longitude as "x" and latitude as "y".
					intent.putExtra("x", e.geoPt.longitude);
					intent.putExtra("y", e.geoPt.latitude);

					intent.setClass(activity, ActivityBaseMap.class);
					activity.startActivity(intent);

				} else if (disButton.getTag(R.id.tag_offlinemap).toString()
						.equalsIgnoreCase("下载")) {

					// 获取网络状态
					if (getConnectNetState()) {

						// A non-header row with status 1 is treated as already downloading, so no
						// second start is issued.
						if (e.status == 1) {
							Toast.makeText(activity, "正在下载", Toast.LENGTH_SHORT)
									.show();
						} else {

							// 同一时间只下载一个城市
							if (queue.size() == 0) {
								Toast.makeText(
										activity,
										"准备下载" + e.cityName + "离线地图，请耐心稍等...",
										Toast.LENGTH_SHORT).show();
								// The tag is parsed as a city ID; the same ID becomes downPosition
								// and is queued, which blocks further starts until the queue is
								// emptied.
								mOffline.start(Integer.parseInt(disButton
										.getTag().toString()));
								downPosition = Integer.parseInt(disButton
										.getTag().toString());
								queue.add(downPosition);
							} else {
								Toast.makeText(activity, "待当前下载完成",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(activity, "当前网络连接失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}

				} else if (disButton.getTag(R.id.tag_offlinemap).toString()
						.equalsIgnoreCase("+")) {
					// Opening a header sets its status to 1, finds the header's cityID in
					// backupMapList, then copies each directly following status -2 element and
					// inserts the copy under the header, stopping at the first non -2 element; if
					// the header is not found, only its status changes.
					int position = Integer.parseInt(disButton.getTag()
							.toString());
					localMapList.get(position).status = 1;

					/**
					 * 遍历全部List，找到position位置元素，往后挨个添加-2
					 */
					int pos = -1;
					for (int j = 0; j < backupMapList.size(); j++) {
						if (localMapList.get(position).cityID == backupMapList
								.get(j).cityID) {
							pos = j;
							break;
						}
					}
					if (pos > -1) {
						for (int k = pos + 1; k < backupMapList.size(); k++) {
							if (backupMapList.get(k).status == -2) {
								MKOLUpdateElement backElement = backupMapList
										.get(k);

								MKOLUpdateElement local = new MKOLUpdateElement();
								// 复制备份对象
								local.cityID = backElement.cityID;
								local.cityName = backElement.cityName;
								local.geoPt = backElement.geoPt;
								local.level = backElement.level;
								local.ratio = backElement.ratio;
								local.serversize = backElement.serversize;
								local.size = backElement.size;
								local.status = backElement.status;
								local.update = backElement.update;

								localMapList.add(position + 1, local);
							} else {
								break;
							}
						}
					}

					notifyDataSetChanged();

				} else if (disButton.getTag(R.id.tag_offlinemap).toString()
						.equalsIgnoreCase("-")) {
					int position = Integer.parseInt(disButton.getTag()
							.toString());
					// Closing a header sets its status to 0 and removes the consecutive status -2
					// rows directly below it.
					localMapList.get(position).status = 0;

					/**
					 * 遍历ArrayList，找到position位置元素，往后挨个删除-2
					 */
					for (int j = position + 1; j < localMapList.size(); j++) {
						if (localMapList.get(j).status == -2) {
							localMapList.remove(j);
							// Removing shifts the next element into index j, so j is stepped back
							// to check that element too.
							j--;
						} else {
							break;
						}
					}
					notifyDataSetChanged();
				}

			}
		});

	}

	// 判断当前网络是否已连接
	public boolean getConnectNetState() {
		// Returns true only when there is an active, available network and, if it is Wi-Fi or
		// mobile, that type's state is CONNECTED; other available types count as connected, and
		// any exception leaves the result false.
		boolean connected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkInfo.State state = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					if (NetworkInfo.State.CONNECTED != state) {
						return connected;
					}
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					NetworkInfo.State state = connManager.getNetworkInfo(
							ConnectivityManager.TYPE_MOBILE).getState();
					if (NetworkInfo.State.CONNECTED != state) {
						return connected;
					}
				}
				connected = true;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return connected;
	}

}
