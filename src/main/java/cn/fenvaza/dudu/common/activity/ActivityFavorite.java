/*
 * Lists the user's saved places, opens one on the map screen on tap, and deletes one after a long
 * press and a confirmation. The list is fetched once in setInject: the fetch protocol fills
 * loaded. Its delegate callbacks, like those of the delete protocol, only store a message in
 * str_msg and post a code to handler. The handler then changes arrays, which the adapter reads,
 * and shows the empty hint or an error.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_favorite;
import cn.fenvaza.dudu.common.protocol.Protocol_delFavorite;
import cn.fenvaza.dudu.common.protocol.Protocol_getFavorite;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 常用地点：列出收藏的地点，点击在地图上查看（ActivityBaseMap），长按删除。
 */
public class ActivityFavorite extends TitleBaseActivity implements Protocol_getFavorite.Protocol_getFavoriteDelegate,
		Protocol_delFavorite.Protocol_delFavoriteDelegate {
	@ViewInject(R.id.activity_favorite_listview)
	private ListView mListView;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;

	ArrayList<Model_favorite> arrays = new ArrayList<Model_favorite>();
	/** 协议在网络线程里填充，成功后在主线程换入 arrays */
	ArrayList<Model_favorite> loaded = new ArrayList<Model_favorite>();
	/**
	 * The place being deleted, stored before the request so the success message knows what to
	 * remove; a second delete sent before the first answers replaces it.
	 */
	Model_favorite delModel;
	String str_msg = "";
	static final int msg_getFavorite_success = 0;
	static final int msg_getFavorite_fail = 1;
	static final int msg_delFavorite_success = 2;
	static final int msg_delFavorite_fail = 3;

	/**
	 * Each message ends a request, so the progress dialog is closed before the code is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			switch (msg.what) {
			case msg_delFavorite_success:
				// No break: delete success removes the item and then shares the refresh below with
				// fetch success.
				arrays.remove(delModel);
			case msg_getFavorite_success:
				// Only a fetch copies loaded into arrays; after a delete, loaded still holds the
				// removed place and would bring it back.
				if (msg.what == msg_getFavorite_success) {
					arrays.clear();
					arrays.addAll(loaded);
				}
				mAdapter.notifyDataSetChanged();
				tv_empty.setVisibility(arrays.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case msg_getFavorite_fail:
			case msg_delFavorite_fail:
				showToast(str_msg);
				// Both failures pass the server message on to Network.IsLoginOut as well as
				// showing it.
				Network.IsLoginOut(str_msg, ActivityFavorite.this);
				break;
			}
		}
	};

	BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return arrays.size();
		}

		@Override
		public Object getItem(int position) {
			return arrays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and each call rewrites both text lines from the current
			// item.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(arrays.get(position).name);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(arrays.get(position).address);
			return convertView;
		}
	};

	@Override
	public int setContentContainer() {
		return R.layout.activity_favorite;
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("常用地点");
		setLeftButton(R.drawable.img_title_back, backOnClick);
		return true;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Model_favorite model = arrays.get(position);
				Intent intent = new Intent(ActivityFavorite.this, ActivityBaseMap.class);
				// lon goes in "x" and lat in "y", the keys ActivityBaseMap reads as longitude and
				// latitude.
				intent.putExtra("x", model.lon);
				intent.putExtra("y", model.lat);
				intent.putExtra("name", model.name);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Model_favorite model = arrays.get(position);
				new AlertDialog.Builder(ActivityFavorite.this).setMessage("删除常用地点“" + model.name + "”？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delFavoriteByNet(model);
							}
						}).setNegativeButton("取消", null).show();
				// Returning true consumes the long press so it does not also fire the item click.
				return true;
			}
		});
		if (getConnectNetState()) {
			showProgressDialog("正在获取常用地点");
			Protocol_getFavorite _protocol = new Protocol_getFavorite().setDelegate(this);
			// The protocol writes into loaded, not arrays, so the visible list only changes on the
			// handler's thread.
			_protocol.setData(loaded);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	void delFavoriteByNet(Model_favorite model) {
		if (getConnectNetState()) {
			delModel = model;
			showProgressDialog("正在删除");
			Protocol_delFavorite _protocol = new Protocol_delFavorite().setDelegate(this);
			_protocol.setData(model.id);
			new Network().send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	/**
	 * str_msg is written before the empty message is posted, so the handler reads the text that
	 * goes with this code.
	 */
	void sendMsg(int what, String message) {
		str_msg = message;
		handler.sendEmptyMessage(what);
	}

	@Override
	public void getFavoriteSuccess() {
		sendMsg(msg_getFavorite_success, "");
	}

	@Override
	public void getFavoriteFailed(String msg) {
		sendMsg(msg_getFavorite_fail, msg);
	}

	@Override
	public void delFavoriteSuccess() {
		sendMsg(msg_delFavorite_success, "");
	}

	@Override
	public void delFavoriteFailed(String error) {
		sendMsg(msg_delFavorite_fail, error);
	}
}
