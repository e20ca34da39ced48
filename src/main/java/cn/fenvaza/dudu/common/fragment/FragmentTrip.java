/*
 * Shows one page of trips for the active car and a date, fetched over the network. A fetch starts
 * from onCreateView when setDate enabled it, from setUserVisibleHint for pages whose postion is
 * 4999 or 5001 (these take their date from the host activity), or from loadDataByNet.
 * Protocol_getMyTrip fills array_data, the same list the adapter holds, and reports through
 * getMyTripSuccess or getMyTripFailed. Both post to _handler, which updates the views and tells
 * the delegate the date. findView must have run before any fetch, because it creates the list and
 * the adapter.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_getMyTrip;
import cn.fenvaza.dudu.common.adapter.Adapter_trip;
import cn.fenvaza.dudu.common.model.Model_my_trip;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyTrip;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class FragmentTrip extends mYBaseFragment implements Protocol_getMyTrip.Protocol_getMyTripDelegate {

	TextView tv_tip;
	ListView lv_trip;
	Adapter_trip adapter;

	/**
	 * 当前时间
	 */
	String cur_date = "";

	/**
	 * 是否需要网络请求数据 true, 加载数据，false，不加载
	 */
	boolean bGetDataFromNet = false;
	

	/**
	 * Compared with 4999 and 5001 in setUserVisibleHint and onCreateView; it stays 0 unless it is
	 * set from outside.
	 */
	public int postion = 0;

	private View mInflate;

	// FragmentTripDelegate 请参照静态接口来了解
	FragmentTripDelegate delegate;
	
	/**
	 * 获取行程列表
	 */
	private ArrayList<Model_my_trip> array_data;
	private ProgressDialog progDialog;

	public void setDelegate(FragmentTripDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Only has an effect on the first load if called before onCreateView; a true flag makes
	 * onCreateView start a fetch.
	 */
	public void setDate(String date, boolean flag) {
		cur_date = date;
		bGetDataFromNet = flag;
	}
	
	/**
	 * 通过网络加载数据
	 */
	public void loadDataByNet() {
		getMyTripByNet();
	}

	/** getMyTripByNet 消息 */
	static final int msg_getMyTrip_success = 0;
	static final int msg_getMyTrip_fail = 1;

	/** 设置 要请求数据 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only becoming visible triggers a fetch, and the host must be an Activity_getMyTrip or
		// the cast fails.
		if (isVisibleToUser) {

			if (postion == 4999) {

				cur_date = ((Activity_getMyTrip) getActivity()).preDateFromWeb;

				getMyTripByNet();

			}
			if (postion == 5001) {
				cur_date = ((Activity_getMyTrip) getActivity()).AfterDateFromWeb;

				getMyTripByNet();
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflate = inflater.inflate(R.layout.fragment_trip, container, false);

		findView();

		if (bGetDataFromNet) {

			if (cur_date.equalsIgnoreCase("")) { // 无字符，则是还没到选择,请点击三个ViewPager滑动事件

				// With no date yet, pages 4999 and 5001 skip the fetch here and wait for
				// setUserVisibleHint to supply a date.
				if (postion != 4999
						&& postion != 5001) {
					// 从网络请求数据
					MyLog.e("onCreateView", "bGetDataFromNet");
					getMyTripByNet();
				}
			} else {
				// 从网络请求数据
				MyLog.e("onCreateView", "bGetDataFromNet");
				getMyTripByNet();
			}
		}

		return mInflate;
	}

	private void findView() {

		tv_tip = (TextView) mInflate.findViewById(R.id.tv_tip);
		lv_trip = (ListView) mInflate.findViewById(R.id.lv_trip);
		progress =(ProgressBar) mInflate.findViewById(R.id.progress);
		
		// The adapter and the protocol share this list by reference, so filling or clearing it
		// changes the list view after notifyDataSetChanged.
		array_data = new ArrayList<Model_my_trip>();
		adapter = new Adapter_trip();
		adapter.setData(array_data);
		adapter.setParent(getActivity());
		lv_trip.setAdapter(adapter);

	}

	@Override
	protected void showProgressDialog(String content) {
		// The dialog is created once and reused; calling again while it is showing only changes
		// the message.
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

	@Override
	protected void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 获取行程信息
	 * */
	void getMyTripByNet() {

		if (getConnectNetState()) {
			Protocol_getMyTrip _protocol = new Protocol_getMyTrip()
					.setDelete(this);
			// Cleared before sending so the list is empty while the request runs; the protocol
			// fills this same list.
			array_data.clear();
			adapter.notifyDataSetChanged();
			String str_car_no=UserInfo.getInstance().active_car_id;

			// An empty date is sent as 9999-12-31; the last argument is "1" in both branches.
			if (cur_date != null&&!cur_date.equals("")) {
				_protocol.setData(array_data, str_car_no, cur_date,
						"1");
			} else {
				_protocol.setData(array_data, str_car_no, "9999-12-31",
						"1");
			}

			Network network = new Network();
			network.send(_protocol, 1);
		} else {
			// Without a connection only a toast appears and the spinner is hidden; no callback
			// follows, so the list keeps its old contents.
			showToast(AppConstants.net_connect_tip);
			progress.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Bound to the thread that built the fragment, so the protocol callbacks change views only
	 * through these messages.
	 */
	Handler _handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case msg_getMyTrip_success:

				/* 刷新当前时间 */
				if (cur_date.equals("")) {
					if (array_data.size() > 0) {
						Model_my_trip model = array_data.get(0);
						String str = "";
						// Takes the first 10 characters, the yyyy-MM-dd part of a value such as
						// yyyy-MM-dd HH:mm:ss; a shorter value sends an empty date, and the
						// delegate must already be set.
						if (model.ignition_time.length() >= 10) {
							str = model.ignition_time.substring(0, 10);
						}

						/**
						 * 刷新服务器当前时间。
						 * */
						delegate.getMyTripCurDate(str);
					}
				}

				/** 有数据进一步操作 */
				if (array_data.size() > 0) {
					// Views are switched only when there is data; an empty success leaves tv_tip
					// and lv_trip as they were.
					tv_tip.setVisibility(View.GONE);
					lv_trip.setVisibility(View.VISIBLE);
				}

				adapter.notifyDataSetChanged();
				break;
			/**
			 * getMyTripByNet出错提示
			 */
			case msg_getMyTrip_fail:
				adapter.notifyDataSetChanged();
				tv_tip.setVisibility(View.VISIBLE);
				lv_trip.setVisibility(View.GONE);
				// On failure the delegate gets an empty date, so setDelegate must be called before
				// any response arrives.
				delegate.getMyTripCurDate("");

				// Skipped when the fragment is detached, because both the toast and the login
				// check need the activity.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), str_getMyTrip,
							Toast.LENGTH_SHORT).show();
					Network.IsLoginOut(str_getMyTrip, getActivity());
					
				}

				break;
			}
		}
	};

	/**
	 * Written by getMyTripFailed before the message is posted, so the handler reads the message
	 * that belongs to this failure.
	 */
	String str_getMyTrip = "";

	@Override
	public void getMyTripFailed(String message) {
		str_getMyTrip = message;

		_handler.sendEmptyMessage(msg_getMyTrip_fail);
	}

	@Override
	public void getMyTripSuccess() {
		_handler.sendEmptyMessage(msg_getMyTrip_success);
	}
	
	
	/**
	 * Assigned in findView; this class only ever hides it, on every response and when there is no
	 * connection.
	 */
	ProgressBar progress;

	/**
	 * 设置当前时间的接口,互相传值
	 */
	public interface FragmentTripDelegate {
		/**
		 * Receives the yyyy-MM-dd date of the first trip when no date was set, or an empty string
		 * on failure.
		 */
		void getMyTripCurDate(String date);
	}

}
