/*
 * Lists the user's traffic packages fetched from the network. onCreate attaches an adapter backed
 * by package_list and sends the request. The protocol reports back through the two delegate
 * methods, which fill package_list or carry the error and then post a message to handler. The
 * handler either refreshes the list or shows the error. The adapter reads package_list directly,
 * so new data appears only after the success message triggers notifyDataSetChanged.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_TrafficLdd;
import cn.fenvaza.dudu.common.protocol.Protocol_getTrafficInfoLdd;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Activity_pay_lddpackage extends BaseActivity
		implements Protocol_getTrafficInfoLdd.Protocol_getTrafficInfoLddDelegate {

	ImageView iv_back;
	ListView list_package;
	LddPackageAdapter mAdapter;
	/**
	 * Message codes that the delegate callbacks post to handler.
	 */
	static final int get_lddpackage_success = 0;
	static final int get_lddpachage_fail = 1;

	/**
	 * Sole data source for the adapter; its contents are replaced wholesale on each successful
	 * response.
	 */
	ArrayList<Model_TrafficLdd> package_list = new ArrayList<Model_TrafficLdd>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_package);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list_package = (ListView) findViewById(R.id.list_package);

		mAdapter = new LddPackageAdapter();
		list_package.setAdapter(mAdapter);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getPayPackageRecBynet();
	}

	// 请求列表数据
	private void getPayPackageRecBynet() {
		// Without a connection no request is sent and only a toast is shown, so the list stays
		// empty.
		if (getConnectNetState()) {
			showProgressDialog(R.string.activityFlow_tip_19);
			// setDelete hands this activity to the protocol as its delegate, so the result comes
			// back through one of the two callbacks below.
			Protocol_getTrafficInfoLdd _protocol = new Protocol_getTrafficInfoLdd()
					.setDelete(this);
			Network _sendProtocol = new Network();
			_sendProtocol.send(_protocol, 1);
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void getTrafficInfoLddSuccess(ArrayList<Model_TrafficLdd> resuly_list) {
		// Clearing before adding means a repeated success replaces the list rather than appending
		// to it.
		package_list.clear();
		package_list.addAll(resuly_list);

		dissmissProgress();
		handler.sendEmptyMessage(get_lddpackage_success);
	}

	@Override
	public void getTrafficInfoLddFailed(String message) {
		dissmissProgress();
		Message msg = handler.obtainMessage(get_lddpachage_fail);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; the
	 * adapter refresh and toasts happen there, whichever thread delivers the delegate callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case get_lddpackage_success:
				mAdapter.notifyDataSetChanged();
				break;
			case get_lddpachage_fail:
				String error = (String) msg.obj;
				Activity_pay_lddpackage.this.showToast(error);
				// Besides the toast, the error text is handed to Network.IsLoginOut along with
				// this activity.
				Network.IsLoginOut(error, Activity_pay_lddpackage.this);
				break;
			}
		}
	};

	class LddPackageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return package_list.size();
		}

		@Override
		public Object getItem(int position) {
			return package_list.get(position);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
			// tag only when convertView is null.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_lddtraffic, null);
				viewHolder = new ViewHolder();

				viewHolder.lddpack_name = (TextView) convertView
						.findViewById(R.id.lddpack_name);
				viewHolder.lddpack_use = (TextView) convertView
						.findViewById(R.id.lddpack_use);
				viewHolder.lddpack_time = (TextView) convertView
						.findViewById(R.id.lddpack_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Model_TrafficLdd model = package_list.get(position);
			viewHolder.lddpack_name.setText(model.OFFER_NAME);
			// Total and remaining amounts each carry the unit name; for example, total 100, left
			// 40 and unit "M" give "共:100M,剩40M".
			viewHolder.lddpack_use.setText("共:" + model.CUMULATION_TOTAL
					+ (model.UNIT_NAME) + ",剩" + model.CUMULATION_LEFT
					+ (model.UNIT_NAME));
			viewHolder.lddpack_time.setText("有限期至" + model.END_TIME);
			return convertView;
		}

	}

	class ViewHolder {
		TextView lddpack_name, lddpack_use, lddpack_time;

	}

}
