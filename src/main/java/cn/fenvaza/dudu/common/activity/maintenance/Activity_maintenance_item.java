/*
 * Shows the maintenance items as a tick list and returns the ticked ones to the caller. Items come
 * from the list cached in UserInfo or, when that is empty, from Protocol_getMaintenanceItemList,
 * whose callbacks post to handler before refreshView builds one row per item. Each row's label
 * carries its item model and its tick icon carries a Boolean selection flag. OK reads these flags,
 * writes comma-joined ids and names into the activity's own intent, and goBack returns that
 * intent.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_maintenance_item;
import cn.fenvaza.dudu.common.protocol.Protocol_getMaintenanceItemList;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Activity_maintenance_item extends BaseActivity implements
		View.OnClickListener, Protocol_getMaintenanceItemList.Protocol_getMaintenanceItemListDelegate {

	static final int msg_getMaintenanceItemList_success = 10;
	static final int msg_getMaintenanceItemList_fail = 11;

	ImageView iv_back;
	LinearLayout layout_type;
	String title = "", key_type;

	TextView tv_ok;
	int nType = -1;
	/**
	 * Error text from a failed fetch, shown by handler.
	 */
	String strgetCourseTypeList = "";
	/**
	 * str_index and str_item collect ids and names while selectType runs.
	 */
	String str_index = "";
	String str_item = "";
	ArrayList<Model_maintenance_item> itemList = new ArrayList<Model_maintenance_item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_item);
		findView();
		setListener();
		init();
	}

	/**
	 * Handles network results on the handler's thread: success builds the rows, and failure shows
	 * the stored error.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case msg_getMaintenanceItemList_success:
					refreshView();
					break;
				case msg_getMaintenanceItemList_fail:
					showToast(strgetCourseTypeList);
					break;
			}
		};
	};

	void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		layout_type = (LinearLayout) findViewById(R.id.layout_type);
	}

	void setListener() {
		iv_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	void init() {
		// Clears both the list and the rows first, so rows are not doubled.
		itemList.clear();
		layout_type.removeAllViews();
		// A non-empty cached list is used as is; only an empty one triggers a network fetch.
		if (UserInfo.getInstance().array_model_maintenance_item.size() > 0) {
			itemList.addAll(UserInfo.getInstance().array_model_maintenance_item);
			refreshView();

		} else {
			getMaintenanceItemListFromNet();
		}

	}

	void getMaintenanceItemListFromNet() {
		if (getConnectNetState()) {
			showProgressDialog("正在获得保养项列表");
			Protocol_getMaintenanceItemList protocol = new Protocol_getMaintenanceItemList()
					.setDelegate(this);
			new Network().send(protocol, 1);

		} else {
			showToast(R.string.tip_1115);
		}
	}

	void refreshView() {

		for (int i = 0; i < itemList.size(); i++) {

			final Model_maintenance_item model = itemList.get(i);

			View view = getLayoutInflater().inflate(R.layout.cell_select, null);
			// The row id is its list index; the label's tag holds the model, and the icon's tag is
			// the Boolean flag that selectType reads.
			view.setId(i);
			((TextView) view.findViewById(R.id.tv_left)).setText(model.name);
			((TextView) view.findViewById(R.id.tv_left)).setTag(model);
			((ImageView) view.findViewById(R.id.iv_right)).setTag(false);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageView iv = (ImageView) v.findViewById(R.id.iv_right);
					// A click flips the flag and shows or hides the tick icon to match.
					if ((Boolean) iv.getTag()) {
						iv.setVisibility(View.INVISIBLE);
						iv.setTag(false);
					} else {
						iv.setVisibility(View.VISIBLE);
						iv.setTag(true);
					}
				}
			});
			layout_type.addView(view);
		}

	}

	void selectType() {
		int count = layout_type.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = layout_type.getChildAt(i);
			TextView tv = (TextView) view.findViewById(R.id.tv_left);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_right);
			// Each ticked row appends its id and name plus a comma, so ids 2 and 5 give "2,5,",
			// and the trailing comma is then cut to leave "2,5".
			if ((Boolean) iv.getTag()) {
				str_index += ((Model_maintenance_item) tv.getTag()).id;
				str_item += ((Model_maintenance_item) tv.getTag()).name;
				str_index += ",";
				str_item += ",";
			}
		}
		// With nothing ticked, both extras are still set, to empty strings, so goBack reports
		// RESULT_OK.
		if(str_index.length()>0)
			getIntent().putExtra("index", str_index.substring(0, str_index.length() - 1));
		else
			getIntent().putExtra("index", "");
		if(str_item.length()>0)
			getIntent().putExtra("item", str_item.substring(0, str_item.length() - 1));
		else
			getIntent().putExtra("item", "");
		MyLog.e("str_index.length()","index :" + str_index);
		MyLog.e("str_item.length()","index :" + str_item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				goBack();
				break;
			case R.id.tv_ok:
				selectType();
				goBack();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key, like the back icon, returns RESULT_CANCELED unless OK already set the
		// extras.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	void goBack() {
		// The activity's own intent is returned, so the extras written by selectType reach the
		// caller. Back without OK has no extras and cancels, keeping the caller's choice.
		setResult(getIntent().hasExtra("index") ? RESULT_OK : RESULT_CANCELED, getIntent());
		finish();
	}

	@Override
	public void getMaintenanceItemListSuccess(
			ArrayList<Model_maintenance_item> array_item) {
		dissmissProgress();
		// Appends to itemList, which init cleared, then posts so refreshView runs through handler.
		this.itemList.addAll(array_item);
        handler.sendEmptyMessage(msg_getMaintenanceItemList_success);
	}

	@Override
	public void getMaintenanceItemListFailed(String errorMessage) {
		// The message is saved before posting, since the handler reads the field, not the Message.
		strgetCourseTypeList = errorMessage;
		dissmissProgress();
		 handler.sendEmptyMessage(msg_getMaintenanceItemList_fail);
	}

}
