/*
 * Runs the violation lookup for the query passed in the intent and shows the result. init adds a
 * summary header to the list, reads the extras, and getViolationSearchByNet hands
 * modelViolationSearch to a Protocol_getParameters request sent through Network. The protocol
 * reports back through the delegate methods, which dismiss the progress dialog and post message 0
 * (success) or 1 (failure) to handler. On message 0 the handler binds an adapter and fills the
 * header from the same model instance the request filled.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.AdaptViolationSearch;
import cn.fenvaza.dudu.common.model.ModelViolationSearch;
import cn.fenvaza.dudu.common.model.ModelViolationSearchDetail;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_getParameters;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.sina.sso.UMShare;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActivityViolationSearchResult extends TitleBaseActivity implements Protocol_getParameters.Protocol_getParametersDelegate{
	
	@ViewInject(R.id.lv_main)
    private ListView lv_main;
 
	private TextView tv_city, tv_ill_conut, tv_count, tv_count_numbber,tv_updata_time;
	/**
	 * These defaults are overwritten in init from the intent extras before any request is made.
	 */
	private String car_no = "闽D56U20";
	private String classno = "207833";
	private String engineno = "0";
	private String registno = "0";
	private String city_id = "96";
	
	
	private final String car_type = "02";
	private final String app_id = "YOUR_APP_ID";
	private final String app_key = "YOUR_APP_KEY";
	
	/**
	 * One instance is shared: the protocol fills it and the handler's adapter and header read it,
	 * so replacing it would show empty results.
	 */
	private ModelViolationSearch modelViolationSearch = new ModelViolationSearch();
	
    /**
     * UI updates from the protocol callbacks are funneled through this handler so they run on the
     * thread that created it.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				AdaptViolationSearch adapt = new AdaptViolationSearch();
				adapt.setParent(ActivityViolationSearchResult.this);
	    		adapt.setModelViolationSearch(modelViolationSearch);
	    		lv_main.setAdapter(adapt);
	    		// The header is filled only when at least one detail exists, taking the city from
	    		// the first detail; otherwise it keeps its layout text.
	    		if(modelViolationSearch.getDetails()!=null && modelViolationSearch.getDetails().size()>0){
	    			
	    			tv_city.setText(modelViolationSearch.getDetails().get(0).getCity_name());
	    			tv_ill_conut.setText("共 "+modelViolationSearch.getCount()+" 条违章");
	    			tv_count.setText("总罚款 "+modelViolationSearch.getTotal_money());
	    			tv_count_numbber.setText("总扣分 "+modelViolationSearch.getTotal_score());
	    			tv_updata_time.setText("数据更新于 "+modelViolationSearch.getStatus());
	    		}
				break;
			// Sent only by getParametersFailed, with the failure text in msg.obj.
			case 1:
				Toast.makeText(ActivityViolationSearchResult.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
    	};
    };
	
	
	
	public void getViolationSearchByNet() {
		
		// Without a connection only a toast is shown, and no request or progress dialog starts.
		if(getConnectNetState()){
			showProgressDialog("正在查询车辆违章，请稍候");
			
			Protocol_getParameters protocol = new Protocol_getParameters().setDelete(this);
			// Stays "-1" when the plate is not among the user's cars; otherwise it is the id of
			// the first car with that plate.
			String car_id = "-1";
			for (Model_car model : UserInfo.getInstance().array_cars) {
				if (model.card.equals(car_no)) {
					car_id = model.id;
					break;
				}
			}
			
		    protocol.setData(modelViolationSearch, car_id, city_id, car_no, classno, engineno,registno);
			new Network().send(protocol, 1);
		}else{
			Toast.makeText(this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	} 
	
	/**
	 * 
	 * UI
	 */
@Override
public int setContentContainer() {
	return R.layout.activity_violation_search_result;
}
@Override
public void setInject() {
	ViewUtils.inject(this);
	init();
}
@Override
public boolean initTitleBar() {
	setTitleText("违章查询结果");
	android.view.View.OnClickListener leftButtonOnClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
	android.view.View.OnClickListener RightButtonOnClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UMShare.takeScrToShare(ActivityViolationSearchResult.this, "乐嘟嘟","乐嘟嘟分享");
		}
	};
	setRightButton(R.drawable.img_fee_titlebar_right, RightButtonOnClick);
	return true;
}

void init(){
	// The header is added here, before the handler calls setAdapter, which older platform versions
	// of ListView require.
	View inflate = getLayoutInflater().inflate(R.layout.item_violationsearch_head, null);
	tv_city = (TextView) inflate.findViewById(R.id.tv_city);
	tv_ill_conut = (TextView) inflate.findViewById(R.id.tv_ill_conut);
	tv_count = (TextView) inflate.findViewById(R.id.tv_count);
	tv_count_numbber = (TextView)inflate.findViewById(R.id.tv_count_numbber);
	tv_updata_time = (TextView) inflate.findViewById(R.id.tv_updata_time);
	lv_main.addHeaderView(inflate);
	
	// The extras come from ActivityViolationSearch.searchViolation; an extra that is absent yields
	// null.
	car_no = getIntent().getStringExtra("car_no");
	classno = getIntent().getStringExtra("classno");
	engineno = getIntent().getStringExtra("engineno");
	registno = getIntent().getStringExtra("registno");
	city_id = getIntent().getStringExtra("city_id");
	getViolationSearchByNet();
 
}
@Override
public void getParametersSuccess() {
	dissmissProgress();
	handler.sendEmptyMessage(0);
}
@Override
public void getParametersFailed(String message) {
	dissmissProgress();
	// Message 1 carries the failure text in obj for the handler's toast.
	Message msgMessage = new Message();
	msgMessage.what = 1;
	msgMessage.obj = message;
	handler.sendMessage(msgMessage);
}




 
}
