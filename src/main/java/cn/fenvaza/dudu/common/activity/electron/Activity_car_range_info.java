/*
 * Lets the user create a car fence or edit an existing one: name, enter/exit alerts and which cars
 * it applies to. The "from" extra picks the mode. "bEdit" loads a Model_ranges; any other value
 * takes the centre, radius, fence count and existing names from extras. tv_car_no holds the car
 * choice: its text lists plate cards and its tag holds comma-joined car ids, or "-1" for all cars.
 * Activity_electron_change_car edits that choice. Save sends everything through
 * Protocol_updateCarRangeSetting, whose delegate callbacks post to the handler, which reports the
 * outcome and closes the screen.
 */
package cn.fenvaza.dudu.common.activity.electron;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarRangeSetting;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;
import java.util.Arrays;

public class Activity_car_range_info extends BaseActivity implements View.OnClickListener, Protocol_updateCarRangeSetting.Protocol_updateCarRangeSettingDelegate{
	ImageView iv_back;
	TextView tv_save;

	EditText et_name;
	ImageView iv_out;
	ImageView iv_in;
	View layout_out;
	View layout_in;
	View layout_car;

	TextView tv_car_no;
	/**
	 * Failure text from the protocol callback, stored here so the handler can show it.
	 */
	String str_updateCarRangeSetting="";
	String str_io_config="";

	/**
	 * Base for default names. getDefaultRangeName raises it each time it is called.
	 */
	int n_range_count=0;
	/**
	 * Names of the fences that already exist. This stays null unless the "name" extra was passed,
	 * and then no clash check runs.
	 */
	String[] model_name;

	String lon="0.0";
	String lat="0.0";
	String radius="100";
	
	String str_from="";

	/**
	 * Stays "-1" when adding. Edit mode replaces it with the model's id, and it is sent as the
	 * range id.
	 */
	String str_cur_range_id="-1";
	String elec_config="";//当前电子围栏的全部车辆信息
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_range_info);

		// findView must run first, because setListener and init both use the view fields it fills.
		findView();
		setListener();
		init();
	}

	void findView(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_save=(TextView) findViewById(R.id.tv_save);

		et_name=(EditText) findViewById(R.id.et_name);
		iv_out=(ImageView) findViewById(R.id.iv_out);
		iv_in=(ImageView) findViewById(R.id.iv_in);
		layout_out=findViewById(R.id.layout_out);
		layout_in=findViewById(R.id.layout_in);
		layout_car=findViewById(R.id.layout_car);

		tv_car_no=(TextView) findViewById(R.id.tv_car_no);
	}
	void setListener(){
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		layout_out.setOnClickListener(this);
		layout_in.setOnClickListener(this);
		layout_car.setOnClickListener(this);
	}
	void init(){
		Intent intent=getIntent();
		str_from=intent.getStringExtra("from");
		if(str_from!=null&&str_from.equals("bEdit")){
			Model_ranges model=(Model_ranges) intent.getSerializableExtra("ser_key_Model_ranges");
			if(model!=null){
				et_name.setText(model.name);
				// The model's numeric centre is turned into a string here, because the protocol
				// takes strings.
				lon=new StringBuilder(String.valueOf(model.center_lon)).toString();
				lat=new StringBuilder(String.valueOf(model.center_lat)).toString();
				radius=intent.getStringExtra("radius");
				
				elec_config = model.elec_config;
				String[] elec = elec_config.split(",");
				// A fence listing exactly the user's car ids is shown as all cars. Ids with no
				// matching car add no text to the label but stay in the tag.
				if (!coversAllCars(elec)) {
					String car_no ="";

					// The label follows the order of ids in elec_config, not the car list. For
					// example, "7,5" with car 5 = A and car 7 = B gives "B,A".
					Boolean first = true;
					for (int i = 0; i < elec.length; i++) {
						for(Model_car car:UserInfo.getInstance().array_cars){
							if(car.id.equals(elec[i])){
								if(first) {
									car_no = car_no + car.card;
									first = false;
								}else {
									car_no = car_no + "," + car.card;
								}
							}
						}
					}
					tv_car_no.setText(car_no);
					tv_car_no.setTag(elec_config);
				}else {
					tv_car_no.setText(getResources().getString(R.string.tip_1107));
					tv_car_no.setTag("-1");//-1表示全部车辆
				}


				str_cur_range_id = model.id;


			}
		}else{
			// Add mode: these extras replace the field defaults, even when the extra is missing
			// and gives null.
			n_range_count=intent.getIntExtra("count", 0);
			if(intent.getStringArrayExtra("name")!=null){
				model_name=intent.getStringArrayExtra("name");
			}
			lon=intent.getStringExtra("lon");
			lat=intent.getStringExtra("lat");
			radius=intent.getStringExtra("radius");

			// A new fence starts out covering all cars.
			tv_car_no.setText(getResources().getString(R.string.tip_1107));
			tv_car_no.setTag("-1");//-1表示全部车辆
		}



	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_save:
			//选中的进出状态，比如0表示无；1表示进入；2表示出入；3表示进出
			if(iv_in.getVisibility()==View.VISIBLE&&iv_out.getVisibility()==View.VISIBLE){
				str_io_config="3";
			}else if(iv_in.getVisibility()==View.VISIBLE){
				str_io_config="1";
			}else if(iv_out.getVisibility()==View.VISIBLE){
				str_io_config="2";
			}else{
				str_io_config="0";
			}
			
			String str_car_id="";
			// "-1" is expanded to every current car id. For example, cars with ids 4 and 9 give
			// "4,9", and an empty car list gives "".
			if (tv_car_no.getTag().equals("-1")) {
				for(int i=0;i<UserInfo.getInstance().array_cars.size();i++){
					str_car_id+=UserInfo.getInstance().array_cars.get(i).id;
					if(i<(UserInfo.getInstance().array_cars.size()-1)){
						str_car_id+=",";
					}
				}
			}else {
				str_car_id = (String) tv_car_no.getTag();
			}
			String name=et_name.getText().toString().trim();
			// An empty name becomes the tip_1108 text plus count+1, e.g. suffix 3 with two fences.
			// On a clash the counter moves on, and all names are compared again with the new
			// candidate.
			if(name.equals("")){
				name=getResources().getString(R.string.tip_1108)+(n_range_count+1);
				if(model_name!=null){
					for(int i=0;i<model_name.length;i++){
						if(name.equals(model_name[i])){
							name=getDefaultRangeName();
							// Setting i to -1 makes the next i++ restart the scan at index 0. For
							// example, with count 2 and existing names tip_1108+3 and tip_1108+4,
							// the name goes to suffix 4 and then 5.
							i=-1;
						}
					}
				}
			}
			// This check comes after defaulting, so a generated name longer than 9 characters is
			// also rejected.
			if (name.length()>9) {
				Toast.makeText(this, "电子围栏名称长度不能长于9位", Toast.LENGTH_SHORT).show();
				return;
			}
			//电子围栏状态，0表示无状态，1表示进入，2表示出入，3表示进出
			if (str_io_config.equals("0")) {
				Toast.makeText(this, "电子围栏信息不能全不选", Toast.LENGTH_SHORT).show();
				return;
			}
			updateCarRangeSettingByNet(str_car_id,str_cur_range_id, name, lon, lat, radius, str_io_config);
			break;

		case R.id.layout_out:
			// The visibility of the checkmark is the only record of this choice. Save reads it
			// back.
			if (iv_out.getVisibility()==View.VISIBLE) {
				iv_out.setVisibility(View.INVISIBLE);
			}else {
				iv_out.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.layout_in:
			if (iv_in.getVisibility()==View.VISIBLE) {
				iv_in.setVisibility(View.INVISIBLE);
			}else {
				iv_in.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.layout_car:
			// The current tag and label are passed so the picker can pre-check rows. Request code
			// 0 is matched in onActivityResult.
			Intent intent = new Intent(this, Activity_electron_change_car.class);
			intent.putExtra("from", "range");
			intent.putExtra("id", (String) tv_car_no.getTag());
			intent.putExtra("car_no", tv_car_no.getText());
			startActivityForResult (intent, 0);
			break;

		default:
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker leaves the label and tag unchanged.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 0:
				ArrayList<String>array_id=data.getStringArrayListExtra("id");
				ArrayList<String>array_car_no=data.getStringArrayListExtra("car_no");

				// The lists are joined with commas and no trailing comma. If the picker returned
				// only the all-cars row, this gives "-1", which save expands again. An empty
				// selection gives "".
				String str_id="";
				for(int i=0;i<array_id.size();i++){
					str_id+=array_id.get(i);
					if(i<array_id.size()-1){
						str_id+=",";
					}
				}
				String str_card_no="";
				for(int i=0;i<array_car_no.size();i++){
					str_card_no+=array_car_no.get(i);
					if(i<array_car_no.size()-1){
						str_card_no+=",";
					}
				}
				
				tv_car_no.setText(str_card_no);
				tv_car_no.setTag(str_id);

				break;

			default:
				break;
			}
		}

	}

	/**
	 * Codes posted by the protocol callbacks. They are handled only by the handler below.
	 */
	static final int msg_updateCarRangeSetting_success = 2;
	static final int msg_updateCarRangeSetting_fail = 3;
	/**
	 * The handler is created along with the activity, so toasts, setResult and finish run on that
	 * thread's looper.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case msg_updateCarRangeSetting_success:
				if ((str_from!=null&&str_from.equals("bEdit"))) {
					//修改成功				
					showToast(R.string.tip_1105);
				} else {
					showToast(R.string.tip_1106);
				}

				// The launching intent is passed back with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				finish();
				break;

			case msg_updateCarRangeSetting_fail:
				showToast(str_updateCarRangeSetting);
				// The failure text is also passed to Network.IsLoginOut together with this
				// activity.
				Network.IsLoginOut(str_updateCarRangeSetting, Activity_car_range_info.this);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Nothing is sent while offline; only a toast appears then. The progress text differs between
	 * edit and add, and the dialog is dismissed by whichever callback fires.
	 */
	private void updateCarRangeSettingByNet(String str_car_id, String id, String name,String center_lon, String center_lat, String radius, String io_config){
		if(getConnectNetState()){
			if ((str_from!=null&&str_from.equals("bEdit"))) {
				showProgressDialog(R.string.tip_1103);
			} else {
				showProgressDialog(R.string.tip_1104);
			}
			Protocol_updateCarRangeSetting _protocol=new Protocol_updateCarRangeSetting().setDelegate(this);
			_protocol.setData(str_car_id, id, name, center_lon, center_lat, radius, io_config);
			new Network().send(_protocol, 1);
		}else{
			showToast(AppConstants.net_connect_tip);
		}
	}
	@Override
	public void updateProtocolUpdateCarRangeSettingFailed(String failedMsg) {
		// The message is stored before posting, so the handler reads this request's text.
		str_updateCarRangeSetting=failedMsg;
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateCarRangeSetting_fail);
	}
	@Override
	public void updateProtocolUpdateCarRangeSettingSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_updateCarRangeSetting_success);
	}
	/**
	 * This returns true only when the id count equals the car count and each car id is present.
	 * For example, cars 3 and 8 with ["8","3"] give true, and ["3","3"] gives false. An empty
	 * elec_config splits to [""] and returns false unless the user has exactly one car whose id is
	 * "".
	 */
	private boolean coversAllCars(String[] elec){
		if (elec.length != UserInfo.getInstance().array_cars.size()) {
			return false;
		}
		for(Model_car car:UserInfo.getInstance().array_cars){
			if(!Arrays.asList(elec).contains(car.id)){
				return false;
			}
		}
		return true;
	}
	/**
	 * The counter is raised before the suffix is built. For example, a count of 2 becomes 3 and
	 * returns tip_1108+4.
	 */
	private String getDefaultRangeName(){
		n_range_count+=1;
		String result = getResources().getString(R.string.tip_1108)+(n_range_count+1);
		return result;
	}
}
