/*
 * Lists car exam reports page by page, with pull-to-refresh and load-more, and opens a detail
 * screen when a report is picked. Each request passes model_carExamReportList (the same list the
 * adapter holds), start_page and page_count to Protocol_getCarExamReportList. The protocol reports
 * back through the success or failure callback, which posts to _handler to refresh the list and
 * close the spinner. Pulling the header clears the list and restarts at page 1; pulling the footer
 * requests start_page after a two-second delay.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_detectionReport;
import cn.fenvaza.dudu.common.adapter.AdapterCarExamReportList;
import cn.fenvaza.dudu.common.model.Model_CarExamReportList;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarExamReportList;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class Fragment_CarExamReport extends mYBaseFragment implements
		PullView.OnFooterRefreshListener, PullView.OnHeaderRefreshListener,
		Protocol_getCarExamReportList.Protocol_getCarExamReportListDelegate,
		AdapterCarExamReportList.AdapterCarExamReportListDelegate {

	PullView mPullview;
	SwipeMenuListView lv_main;

	private ArrayList<Model_CarExamReportList> model_carExamReportList;

	AdapterCarExamReportList adapter;
	/**
	 * 1-based page number. It is advanced after every successful load and reset to 1 by a header
	 * refresh.
	 */
	int start_page = 1;
	/**
	 * Page size sent with every request.
	 */
	final int page_count = 10;

	static final int msg_getCarExamReportList_success = 2;
	static final int msg_getCarExamReportList_failed = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vehicle_analysis,
				container, false);

		// Created before findView, because findView attaches this adapter to the list.
		model_carExamReportList = new ArrayList<Model_CarExamReportList>();
		adapter = new AdapterCarExamReportList();
		adapter.setData(model_carExamReportList);
		adapter.setParent(getActivity());
		adapter.setDelegate(this);

		findView(view);

		// The first page is requested as soon as the view exists.
		getCarExamReportListByNetWork();

		return view;
	}

	void findView(View view) {

		mPullview = (PullView) view.findViewById(R.id.pullView);
		lv_main = (SwipeMenuListView) view.findViewById(R.id.bookkeeplist);
		mPullview.setOnFooterRefreshListener(this);
		mPullview.compatSwipeMenuListView(lv_main);
		mPullview.setOnHeaderRefreshListener(this);
		lv_main.setAdapter(adapter);
	}

	void getCarExamReportListByNetWork() {
		if (getConnectNetState()) {
			// The spinner is shown only when a request is actually sent; the handler closes it on
			// either response.
			showProgressDialog("获取数据中");

			Protocol_getCarExamReportList _protocol = new Protocol_getCarExamReportList()
					.setDelete(this);
			_protocol.setData(model_carExamReportList, start_page, page_count);

			Network network = new Network();
			network.send(_protocol, 1);

		} else {
			Toast.makeText(getActivity(), AppConstants.net_connect_tip,
					Toast.LENGTH_SHORT).show();
		}
	}

	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Both outcomes end the header refresh, even when the request came from the footer.
			switch (msg.what) {
			case msg_getCarExamReportList_success:

				adapter.notifyDataSetChanged();
				mPullview.onHeaderRefreshComplete();
				dissmissProgressDialog();

				break;
			case msg_getCarExamReportList_failed:

				mPullview.onHeaderRefreshComplete();
				dissmissProgressDialog();
				// A null message shows no toast and skips the logout check.
				if (msg.obj != null) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "" + msg.obj,
								Toast.LENGTH_SHORT).show();
					}
					Network.IsLoginOut((String) msg.obj, getActivity());
				}
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullView view) {

		// The reload runs 2000 ms later on the handler's thread, and the footer indicator closes
		// right after sending rather than when the response arrives.
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getCarExamReportListByNetWork();
				mPullview.onFooterRefreshComplete();
			}
		}, 2000);
	}

	@Override
	public void getCarExamReportListSuccess() {
		_handler.sendEmptyMessage(msg_getCarExamReportList_success);

		// Raised only on success. Example: the first load asks for page 1, so the next footer pull
		// asks for page 2.
		start_page++;
	}

	@Override
	public void getCarExamReportListFailed(String message) {

		Message msg = _handler.obtainMessage(msg_getCarExamReportList_failed);
		msg.obj = message;
		_handler.sendMessage(msg);
	}

	@Override
	public void onSelectCarExamReport(Model_CarExamReportList model) {

		// The detail screen reads the report through the extras "date", "carId" and "carNo".
		Intent _intent = new Intent(getActivity(),
				Activity_detectionReport.class);
		_intent.putExtra("date", model.date);
		_intent.putExtra("carId", model.car_id);
		_intent.putExtra("carNo", model.car_card);
		startActivity(_intent);
	}

	@Override
	public void onHeaderRefresh(PullView view) {
		// 下拉刷新：从第一页重新加载
		start_page = 1;
		// Clearing and notifying first empties the screen at once; the next success moves
		// start_page to 2.
		model_carExamReportList.clear();
		adapter.notifyDataSetChanged();
		getCarExamReportListByNetWork();
	}

}
