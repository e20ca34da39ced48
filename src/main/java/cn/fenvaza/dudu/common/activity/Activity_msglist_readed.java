/*
 * Shows a paged list of notifications. The user can load more by pulling the footer, open a row in
 * a detail screen by tapping it, and delete a row from a swipe menu. The same arrays list backs
 * the adapter and is handed to Protocol_getNotificationList along with the current page number.
 * Network callbacks only post messages to _handler, which updates the list, the page counter, the
 * progress dialog and toasts on the main thread. Deleting sends Protocol_deleteNotification with a
 * delegate that carries the row id back, so the matching row can be removed.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.AdaptNotificationList;
import cn.fenvaza.dudu.common.model.ModelNotification;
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

public class Activity_msglist_readed extends Activity implements
		View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener,AdapterView.OnItemClickListener,Protocol_getNotificationList.ProtocolNotificationListDelegate,PullView.OnFooterRefreshListener,Protocol_deleteNotification.ProtocolNotificationDelDelegate {

	private ImageView iv_back;

	private PullView mPullFreshView;

	private SwipeMenuListView mSwipeMsgListView;
	private AdaptNotificationList mAdapt;
    /**
     * Rows shown by mAdapt; the same list goes to the list protocol and is edited in place on
     * delete, followed by notifyDataSetChanged.
     */
    ArrayList<ModelNotification> arrays=new ArrayList<ModelNotification>();
    private ProgressDialog progDialog;
    /**
     * Next page to request, starting at 1; it advances only after a successful load, so a failed
     * page is requested again on the next pull.
     */
    int start_page=1;
	final int page_count=10;
	public static final String ser_key_ModelNotification = "ser_key_ModelNotification";
	public static final int msg_getNotificationList_success = 0;
	public static final int msg_getNotificationList_fail = 1;
	public static final int GET_NOTIFILISTDELETE_SUCCESS = 2;
	public static final int GET_NOTIFILISTDELETE_ERROR = 3;
	public static final int msg_changeNotificationStatus_success = 4;
	public static final int msg_changeNotificationStatus_fail = 5;
	/**
	 * Position of the most recent swipe delete. On success the row matching the id that was sent
	 * is removed.
	 */
	int deleteIndex;
	/**
	 * The page number and page size are sent as strings; 2 is the only type value used in this
	 * file.
	 */
	void searchNotificationList(int type){
		Protocol_getNotificationList _protocol=new Protocol_getNotificationList().setDelete(this);
		_protocol.setData(arrays,start_page+"",page_count+"",type);
		new Network().send(_protocol, 1);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg_list_readed);

		findView();
		setListener();

		initSwipeMenuCreate();
		mAdapt=new AdaptNotificationList();
		mAdapt.setParent(this);
		mAdapt.setArrayParks(arrays);
		mSwipeMsgListView.setAdapter(mAdapt);
		showProgressDialog("读取消息中");
		// The first page is requested as soon as the adapter is attached, behind a spinner.
		searchNotificationList(2);

	}

	private void setListener() {
		mPullFreshView.setOnFooterRefreshListener(this);
		iv_back.setOnClickListener(this);
		mSwipeMsgListView.setOnMenuItemClickListener(this);
		mSwipeMsgListView.setOnItemClickListener(this);
		mPullFreshView.compatSwipeMenuListView(mSwipeMsgListView);
	}

	/**
	 * Converts density-independent pixels to pixels using the screen metrics; for example, at
	 * density 2.0, 70 dp gives 140 px.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	private void initSwipeMenuCreate() {
		// Every row gets one menu item, so onMenuItemClick only handles index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setWidth(dp2px(70));
				deleteItem.setTitle("删除");
				deleteItem.setBackground(R.drawable.itemdelete);
				deleteItem.setTitleColor(getResources().getColor(
						R.color.txtwhite));
				deleteItem.setTitleSize(20);
				menu.addMenuItem(deleteItem);
			}
		};
		mSwipeMsgListView.setMenuCreator(creator);
	}

	private void findView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mPullFreshView=(PullView) findViewById(R.id.msglist_pullfreshview);
		mPullFreshView.setHeaderFresh(false);
		mPullFreshView.setEmptyFootFreshable(true);
		mSwipeMsgListView=(SwipeMenuListView)findViewById(R.id.msglist_swipemenulistview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;
		}
	}
	void searchNotificationDel(final String id){
		// The anonymous delegate captures id, so the success message can name the exact row to
		// remove instead of relying on a position.
		Protocol_deleteNotification _protocol=new Protocol_deleteNotification().setDelete(new Protocol_deleteNotification.ProtocolNotificationDelDelegate() {
			@Override
			public void getNotificationDelSuccess(String successMsg) {
				_handler.sendMessage(_handler.obtainMessage(GET_NOTIFILISTDELETE_SUCCESS, id));
			}

			@Override
			public void getNotificationDelFailed(String failedMsg) {
				// A failure takes the same path as the activity's own failure callback.
				Activity_msglist_readed.this.getNotificationDelFailed(failedMsg);
			}
		});
		_protocol.setNotification_id(id);
		new Network().send(_protocol, 1);

	}
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

		// position indexes arrays directly, which relies on the adapter listing arrays in the same
		// order. Visitors get a toast and no request is made.
		ModelNotification m = arrays.get(position);
		String id = m.id;
		deleteIndex=position;
		switch (index) {
			case 0:
				if (!UserInfo.IsVisiter()) {
					searchNotificationDel(id);
				}else{
					Toast.makeText(this,"您现在是游客状态，无法执行该操作",Toast.LENGTH_SHORT).show();
				}
				break;
		}
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		ModelNotification model=arrays.get(position);
		Intent intent=new Intent(this,ActivityNotificationDetail.class);
		Bundle mBundle = new Bundle();
		// The detail screen receives the whole row as a Serializable under
		// ser_key_ModelNotification.
		mBundle.putSerializable(ser_key_ModelNotification, model);
		intent.putExtras(mBundle);
		startActivity(intent);
	}


	@Override
	public void getNotificationListSuccess(String page, JSONObject jsonObject) {
		// The page and JSON arguments are not read here; the handler's success branch only
		// refreshes the view from arrays.
		_handler.sendEmptyMessage(msg_getNotificationList_success);
	}

	@Override
	public void getNotificationListFailed(String failedMsg) {
		Message m = _handler.obtainMessage(msg_getNotificationList_fail);
		m.obj = failedMsg;
		_handler.sendMessage(m);
	}

	Handler _handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case msg_getNotificationList_success:
					mPullFreshView.onFooterRefreshComplete();
					// The page counter is advanced here, after the response, so overlapping pulls
					// do not skip a page.
					start_page++;
					mSwipeMsgListView.requestLayout();
					mAdapt.notifyDataSetChanged();
					dissmissProgress();
					break;

				case msg_getNotificationList_fail:
					mPullFreshView.onFooterRefreshComplete();
					dissmissProgress();
					Toast.makeText(Activity_msglist_readed.this, msg.obj + "", Toast.LENGTH_SHORT).show();
					// After the toast, the failure text is also passed to Network.IsLoginOut
					// together with this activity.
					Network.IsLoginOut((String) msg.obj,Activity_msglist_readed.this);
					break;
				case GET_NOTIFILISTDELETE_SUCCESS:
					// The loop removes the first row whose id equals msg.obj, and two null ids
					// also count as a match. It stops after one removal, so shifting indexes
					// cannot skip a row.
					for (int i = 0; i < arrays.size(); i++) {
						ModelNotification n = arrays.get(i);
						if (n.id == msg.obj || (n.id != null && n.id.equals(msg.obj))) {
							arrays.remove(i);
							break;
						}
					}
					mAdapt.notifyDataSetChanged();
					break;
				case GET_NOTIFILISTDELETE_ERROR:
					Toast.makeText(Activity_msglist_readed.this,msg.obj+"",Toast.LENGTH_SHORT).show();
					Network.IsLoginOut((String) msg.obj, Activity_msglist_readed.this);
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void getNotificationDelSuccess(String successMsg) {
		_handler.sendEmptyMessage(GET_NOTIFILISTDELETE_SUCCESS);
	}

	@Override
	public void getNotificationDelFailed(String failedMsg) {
		Message msg = _handler.obtainMessage(GET_NOTIFILISTDELETE_ERROR);
		msg.obj = failedMsg;
		_handler.sendMessage(msg);
	}

	void goBack()
	{
		// Leaving this screen always reports RESULT_OK with the launching intent.
		setResult(RESULT_OK, getIntent());
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A single dialog is created once and reused; only its message changes, and show is skipped if
	 * it is already visible.
	 */
	public void showProgressDialog(String content)
	{
		if (progDialog == null)
		{
			progDialog = new ProgressDialog(this);
		}
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage(content);
		if (!progDialog.isShowing())
			progDialog.show();
	}
	public void dissmissProgress()
	{
		if (progDialog != null)
			progDialog.dismiss();
	}
	@Override
	public void onFooterRefresh(PullView view) {
		// The next page is fetched 2000 ms after the footer pull, with the same type, 2, as the
		// first load.
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchNotificationList(2);
			}
		}, 2000);
	}
}
