/*
 * Shows a paged list of vehicle analysis entries in a pull-to-refresh view. onCreateView builds an
 * adapter over the shared list and requests page one. Pulling down resets the page and clears the
 * list; pulling up asks for the next page. Each request hands start_page and a page size of 10 to
 * the protocol, and the success callback advances start_page. Results reach the UI through
 * _handler, which refreshes the adapter and closes the progress and refresh indicators. Tapping an
 * entry opens a web view with that entry's date range.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.adapter.AdapterVehicleAnalysisList;
import cn.fenvaza.dudu.common.model.Model_vehicleAnalysis;
import cn.fenvaza.dudu.common.protocol.Protocol_vehicleAnalysisList;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class Fragment_vehicleAnalysis extends mYBaseFragment
        implements PullView.OnFooterRefreshListener,
        PullView.OnHeaderRefreshListener, Protocol_vehicleAnalysisList.Protocol_vehicleAnalysisListDelegate,
        AdapterVehicleAnalysisList.AdapterVehicleAnalysisListDelegate {

    PullView mPullview;
    SwipeMenuListView lv_main;
    AdapterVehicleAnalysisList adapter;
    /**
     * The adapter and each protocol request share this one list instance, so the header refresh
     * clears it in place and does not replace it.
     */
    ArrayList<Model_vehicleAnalysis> array_vehicleAnalysis_data = new ArrayList<Model_vehicleAnalysis>();

    static final int msg_vehicleAnalysisList_success = 2;
    static final int msg_vehicleAnalysisList_failed = 3;

    /**
     * The next page to request; it starts at 1 and is raised by one after each successful
     * response.
     */
    int start_page = 1;
    final int page_count = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_analysis, container, false);
        adapter = new AdapterVehicleAnalysisList();
        adapter.setData(array_vehicleAnalysis_data);
        adapter.setParent(getActivity());
        adapter.setDelegate(this);
        findView(view);
        // The first load runs here, after findView has bound the adapter to the list view.
        vehicleAnalysisListByNetWork();
        return view;
    }

    void findView(View view) {
        mPullview = (PullView) view.findViewById(R.id.pullView);
        lv_main = (SwipeMenuListView) view.findViewById(R.id.bookkeeplist);
        mPullview.setOnFooterRefreshListener(this);
        mPullview.setOnHeaderRefreshListener(this);
        mPullview.compatSwipeMenuListView(lv_main);
        lv_main.setAdapter(adapter);
    }

    void vehicleAnalysisListByNetWork() {
        Log.e("dddd", "vehicleAnalysisListByNetWork");
        if (getConnectNetState()) {
            showProgressDialog("获取数据中");
            Protocol_vehicleAnalysisList _protocol = new Protocol_vehicleAnalysisList().setDelegate(this);

            // Each request passes the shared list, the current page and a page size of 10.
            _protocol.setData(array_vehicleAnalysis_data, start_page
                    , 10);
            new Network().send(_protocol, 1);
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFooterRefresh(PullView view) {
        // The next-page request runs after 2000 ms, and the footer indicator is closed right after
        // it is sent, without waiting for the response.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vehicleAnalysisListByNetWork();
                mPullview.onFooterRefreshComplete();
            }
        }, 2000);
    }

    @Override
    public void vehicleAnalysisListSuccess() {
        Log.e("dddd", "vehicleAnalysisListSuccess");
        _handler.sendEmptyMessage(msg_vehicleAnalysisList_success);
        // The page is raised in the callback itself, so a failed request leaves start_page
        // unchanged and the same page is asked for again.
        start_page++;
    }

    @Override
    public void vehicleAnalysisListFailed(String message) {
        Log.e("dddd", "vehicleAnalysisListFailed");
        Message msg = _handler.obtainMessage(msg_vehicleAnalysisList_failed);
        msg.obj = message;
        _handler.sendMessage(msg);
    }

    @Override
    public void onSelectVehicleAnalysis(Model_vehicleAnalysis model) {
        Intent _intent = new Intent(getActivity(), Activity_webview.class);
        _intent.putExtra("begin_date", model.begin_date);
        _intent.putExtra("end_date", model.end_date);
        startActivity(_intent);
    }

    @Override
    public void onHeaderRefresh(PullView view) {
        Log.e("dddd", "onHeaderRefresh");
        // 下拉刷新：从第一页重新加载
        start_page = 1;
        // The list is emptied and the adapter told at once, so the old rows disappear during the
        // 2000 ms delay before page 1 is requested.
        array_vehicleAnalysis_data.clear();
        adapter.notifyDataSetChanged();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vehicleAnalysisListByNetWork();
            }
        }, 2000);
    }

    Handler _handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                // Both outcomes close the header refresh indicator and the progress dialog.
                case msg_vehicleAnalysisList_success:
                    Log.e("dddd", "msg_vehicleAnalysisList_success");
                    adapter.notifyDataSetChanged();
                    mPullview.onHeaderRefreshComplete();
                    dissmissProgressDialog();
                    break;
                case msg_vehicleAnalysisList_failed:
                    mPullview.onHeaderRefreshComplete();
                    dissmissProgressDialog();
                    // The toast and the login check are skipped once the fragment is detached,
                    // since getActivity() is then null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_SHORT).show();
                        Network.IsLoginOut((String) msg.obj, getActivity());// 是否重新登录
                    }
                    break;
            }
        }
    };
}
