/*
 * Lists the packages the user has paid for, fetched from the network, and opens the detail screen
 * for a tapped row. The request is sent at creation. The protocol calls back through the delegate
 * methods, which fill package_list or carry the error text, then post to handler; the handler
 * refreshes the adapter or shows the error. Each row splits the payment time into a year part and
 * the text that follows. A tap passes the selected model to Activity_package_detail under the
 * "package" key that screen reads.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_Package_rec;
import cn.fenvaza.dudu.common.protocol.Protocol_getPayPackageRec;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Activity_pay_package extends BaseActivity implements Protocol_getPayPackageRec.Protocol_getPayPackageRecDelegate{
	
	ImageView iv_back;
	ListView list_package;
	PackageAdapter mAdapter;
	static final int get_package_success = 0;
	static final int get_pachage_fail = 1;
	LinearLayout layout_content;
	
	/**
	 * Backing list for both the adapter and the click handler, so a row's position in the list
	 * view is its index here.
	 */
	ArrayList<Model_Package_rec> package_list = new ArrayList<Model_Package_rec>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_package);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list_package = (ListView) findViewById(R.id.list_package);
		
		mAdapter = new PackageAdapter();
		list_package.setAdapter(mAdapter);
		
		list_package.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The model travels as a Serializable extra, which is how Activity_package_detail
				// reads it back with getSerializableExtra.
				Intent intent = new Intent(Activity_pay_package.this,Activity_package_detail.class);
				Model_Package_rec rec = package_list.get(position);
				intent.putExtra("package", rec);
				startActivity(intent);	
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getPayPackageRecBynet();
	}
	
	//请求列表数据
	private void getPayPackageRecBynet() {
		// Offline, no request is sent and only a toast appears; the request is made only from
		// onCreate, so the list stays empty for this screen.
		if(getConnectNetState()){
			showProgressDialog(R.string.activityFlow_tip_19);
			Protocol_getPayPackageRec _protocol = new Protocol_getPayPackageRec().setDelete(this);
			Network _sendProtocol = new Network();
			_sendProtocol.send(_protocol, 1);
		}else{
			showToast(AppConstants.net_connect_tip);
		}
	}
	
	@Override
	public void getPayPackageRecSuccess(
			ArrayList<Model_Package_rec> resuly_list) {
		
		// Clear, then add, so package_list holds just the latest response.
		package_list.clear();
		package_list.addAll(resuly_list);
		
		dissmissProgress();
		handler.sendEmptyMessage(get_package_success);
	}


	@Override
	public void getPayPackageRecFailed(String message) {
		dissmissProgress();
		Message msg = handler.obtainMessage(get_pachage_fail);
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Bound to the thread that creates the activity, so list refreshes and error toasts run there
	 * regardless of which thread delivers the callback; a failure also passes the message to
	 * Network.IsLoginOut.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case get_package_success:
				mAdapter.notifyDataSetChanged();	
				break;
				
			case get_pachage_fail:
				String error = (String) msg.obj;
				Activity_pay_package.this.showToast(error);
				Network.IsLoginOut(error, Activity_pay_package.this);
				break;
			}
		}
	};
	

	class PackageAdapter extends BaseAdapter{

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
			// Rows are recycled: a new row is inflated and its four views are cached in a
			// ViewHolder tag only when convertView is null.
			ViewHolder viewHolder = null;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_package, null);
				viewHolder = new ViewHolder();
				
				viewHolder.tv_buyyear = (TextView) convertView.findViewById(R.id.tv_buyyear);
				viewHolder.tv_buymonth = (TextView) convertView.findViewById(R.id.tv_buymonth);
				viewHolder.tv_packagename = (TextView) convertView.findViewById(R.id.tv_packagename);
				viewHolder.tv_validity = (TextView) convertView.findViewById(R.id.tv_validity);				
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			Model_Package_rec model = package_list.get(position);
			
			// payTime must contain a dash followed later by a space. The year is the text before
			// the first dash, and the month field takes everything between that dash and the first
			// space, so a value shaped "YYYY-MM-DD hh:mm" shows "YYYY" and "MM-DD".
			int index = model.payTime.indexOf("-");
			String strBuyYear = model.payTime.substring(0,index);
			
			int index2 = model.payTime.indexOf(" ");
			String strBuyMonth = model.payTime.substring(index+1,index2);
			
			viewHolder.tv_buyyear.setText(strBuyYear);//支付时间-年
			viewHolder.tv_buymonth.setText(strBuyMonth);//支付时间-月
			viewHolder.tv_packagename.setText(model.name);//套餐名称
			// Begin and end dates are joined by a double dash into one validity span.
			viewHolder.tv_validity.setText(model.beginDate + "--" + model.endDate);//有效期		
			return convertView;
		}
	}
	
	class ViewHolder{
		
		TextView tv_buyyear,tv_buymonth,tv_packagename,tv_validity;
	}
}
