package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.AdaptNotificationList;
import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.common.protocol.Protocol_changeNotificationStatus;
import cn.fenvaza.dudu.common.protocol.Protocol_deleteNotification;
import cn.fenvaza.dudu.common.protocol.Protocol_getNotificationList;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 未读消息列表（type 1），分页 10 条，上拉加载。点击一条：打开详情并标记为已读；滑动删除。
 * 右上角进入已读消息列表 Activity_msglist_readed。
 */
public class Activity_msglist_unread extends Activity implements View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener,
		Protocol_getNotificationList.ProtocolNotificationListDelegate, PullView.OnFooterRefreshListener,
		Protocol_deleteNotification.ProtocolNotificationDelDelegate,
		Protocol_changeNotificationStatus.ProtocolNotificationChangeStatusDelegate {

	private PullView mPullFreshView;
	private SwipeMenuListView mSwipeMsgListView;
	private AdaptNotificationList mAdapt;
	ArrayList<ModelNotification> arrays = new ArrayList<ModelNotification>();
	/** 协议在网络线程里填充这一页，成功后在主线程并入 arrays */
	ArrayList<ModelNotification> page = new ArrayList<ModelNotification>();
	private ProgressDialog progDialog;
	int start_page = 1;
	final int page_count = 10;
	static final int msg_getNotificationList_success = 0;
	static final int msg_getNotificationList_fail = 1;
	static final int msg_delete_success = 2;
	static final int msg_delete_fail = 3;
	static final int msg_changeStatus_success = 4;
	static final int msg_changeStatus_fail = 5;
	/** 正在删除 / 标记已读的那一条 */
	ModelNotification readModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list_unread);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_readed_msg).setOnClickListener(this);
		mPullFreshView = (PullView) findViewById(R.id.msglist_pullfreshview);
		mPullFreshView.setHeaderFresh(false);
		mPullFreshView.setEmptyFootFreshable(true);
		mPullFreshView.setOnFooterRefreshListener(this);
		mSwipeMsgListView = (SwipeMenuListView) findViewById(R.id.msglist_swipemenulistview);
		mSwipeMsgListView.setOnMenuItemClickListener(this);
		mSwipeMsgListView.setOnItemClickListener(this);
		mPullFreshView.compatSwipeMenuListView(mSwipeMsgListView);
		mSwipeMsgListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
						getResources().getDisplayMetrics()));
				deleteItem.setTitle("删除");
				deleteItem.setBackground(R.drawable.itemdelete);
				deleteItem.setTitleColor(getResources().getColor(R.color.txtwhite));
				deleteItem.setTitleSize(20);
				menu.addMenuItem(deleteItem);
			}
		});
		mAdapt = new AdaptNotificationList();
		mAdapt.setParent(this);
		mAdapt.setArrayParks(arrays);
		mSwipeMsgListView.setAdapter(mAdapt);
		showProgressDialog("读取消息中");
		searchNotificationList();
	}

	void searchNotificationList() {
		Protocol_getNotificationList _protocol = new Protocol_getNotificationList().setDelete(this);
		_protocol.setData(page, start_page + "", page_count + "", 1);
		new Network().send(_protocol, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.iv_readed_msg:
			startActivity(new Intent(this, Activity_msglist_readed.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		readModel = arrays.get(position);
		Intent intent = new Intent(this, ActivityNotificationDetail.class);
		intent.putExtra(Activity_msglist_readed.ser_key_ModelNotification, readModel);
		startActivity(intent);
		// 打开即标记为已读，成功后从未读列表移除
		if (!UserInfo.IsVisiter()) {
			Protocol_changeNotificationStatus _protocol = new Protocol_changeNotificationStatus().setDelete(this);
			_protocol.setNotification_id(new String[] { readModel.id });
			new Network().send(_protocol, 1);
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		if (UserInfo.IsVisiter()) {
			Toast.makeText(this, "您现在是游客状态，无法执行该操作", Toast.LENGTH_SHORT).show();
			return false;
		}
		final ModelNotification deleteModel = arrays.get(position);
		Protocol_deleteNotification _protocol = new Protocol_deleteNotification().setDelete(new Protocol_deleteNotification.ProtocolNotificationDelDelegate() {
			@Override
			public void getNotificationDelSuccess(String successMsg) {
				_handler.sendMessage(_handler.obtainMessage(msg_delete_success, deleteModel));
			}

			@Override
			public void getNotificationDelFailed(String failedMsg) {
				Activity_msglist_unread.this.getNotificationDelFailed(failedMsg);
			}
		});
		_protocol.setNotification_id(deleteModel.id);
		new Network().send(_protocol, 1);
		return false;
	}

	Handler _handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_getNotificationList_success:
				mPullFreshView.onFooterRefreshComplete();
				start_page++;
				arrays.addAll(page);
				page.clear();
				mAdapt.notifyDataSetChanged();
				dissmissProgress();
				break;
			case msg_getNotificationList_fail:
				page.clear();
				mPullFreshView.onFooterRefreshComplete();
				dissmissProgress();
			case msg_delete_fail:
			case msg_changeStatus_fail:
				Toast.makeText(Activity_msglist_unread.this, msg.obj + "", Toast.LENGTH_SHORT).show();
				Network.IsLoginOut((String) msg.obj, Activity_msglist_unread.this);
				break;
			case msg_delete_success:
				arrays.remove(msg.obj);
				mAdapt.notifyDataSetChanged();
				break;
			case msg_changeStatus_success:
				arrays.remove(readModel);
				mAdapt.notifyDataSetChanged();
				break;
			}
		};
	};

	void sendResult(int what, String obj) {
		Message m = _handler.obtainMessage(what);
		m.obj = obj;
		_handler.sendMessage(m);
	}

	@Override
	public void getNotificationListSuccess(String page, JSONObject jsonObject) {
		sendResult(msg_getNotificationList_success, null);
	}

	@Override
	public void getNotificationListFailed(String failedMsg) {
		sendResult(msg_getNotificationList_fail, failedMsg);
	}

	@Override
	public void getNotificationDelSuccess(String successMsg) {
		sendResult(msg_delete_success, successMsg);
	}

	@Override
	public void getNotificationDelFailed(String failedMsg) {
		sendResult(msg_delete_fail, failedMsg);
	}

	@Override
	public void getNotificationChangeStatusSuccess() {
		sendResult(msg_changeStatus_success, null);
	}

	@Override
	public void getNotificationChangeStatusFailed(String error) {
		sendResult(msg_changeStatus_fail, error);
	}

	@Override
	public void onFooterRefresh(PullView view) {
		searchNotificationList();
	}

	public void showProgressDialog(String content) {
		if (progDialog == null) {
			progDialog = new ProgressDialog(this);
		}
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing())
			progDialog.show();
	}

	public void dissmissProgress() {
		if (progDialog != null)
			progDialog.dismiss();
	}
}
