/*
 * Collects the inputs for a traffic-violation lookup (city, plate and up to three vehicle codes),
 * validates them, and opens ActivityViolationSearchResult with them as string extras. init loads
 * the shared city list when it is empty, preselects the current city and the active plate, and
 * passes the matching city record to showView. showView sets each code field's hint and visibility
 * from that city's rules and stores the rule value as the field's tag, which checkQueryItem later
 * reads to check lengths. Tapping the city row starts BrowseCity with request code 0, and
 * onActivityResult sends the returned city back through showView. The chosen city id travels as a
 * String tag on tv_city.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.search.carviolation.BrowseCity;
import cn.fenvaza.dudu.search.carviolation.Protocol_prase_cityInfo;
import cn.fenvaza.dudu.search.carviolation.model.Model_base;
import cn.fenvaza.dudu.search.carviolation.model.Model_city_info;
import cn.fenvaza.dudu.search.carviolation.model.Model_config;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ActivityViolationSearch extends TitleBaseActivity{
	/**
	 * xml
	 */
	@ViewInject(R.id.ll_city)
	private LinearLayout ll_city;
	@ViewInject(R.id.ll_classno)
	private LinearLayout ll_classno;
	@ViewInject(R.id.ll_engine)
	private LinearLayout ll_engine;
	@ViewInject(R.id.ll_registno)
	private LinearLayout ll_registno;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.et_car_no)
	private EditText et_car_no;
	@ViewInject(R.id.cx_classno)
	private EditText cx_classno;
	@ViewInject(R.id.cx_engine_number)
	private EditText cx_engine_number;
	@ViewInject(R.id.cx_registno)
	private EditText cx_registno;
 

	
	private View popXSZ;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return for request code 0, the one itemOnClick uses, is handled; the
		// chosen city arrives as a serialized Model_city_info.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				Model_city_info model = (Model_city_info) data.getSerializableExtra("ser_key_ModelCarInfo");
				showView(model);
				break;

			default:
				break;
			}
		}
	}

	ArrayList<String> arrays = new ArrayList<String>();
 
	
	/**
	 *继承关系
	 */
	@Override
	public int setContentContainer() {
		return R.layout.activity_violation_search;
	}
	@Override
	public void setInject() {
		// Injection has to run before init, because init reads the injected views and they are
		// null until then.
		ViewUtils.inject(this);
		init();
		
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("违章查询");
		android.view.View.OnClickListener leftButtonOnClick = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
	    android.view.View.OnClickListener rightButtonSecondOnClick = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title's search button is the only path to the result screen: validate first,
				// then launch.
				searchViolation();

			}
		};
		setRightButtonSecond(R.string.title_right_searh, rightButtonSecondOnClick);
		setRightButtonSecondVisible(true);
		setRightButtonFirstVisible(false);
		return true;
	}
 
	
 
	
	void init(){
		// The city list is parsed only while the shared list is empty, so later visits reuse the
		// already-filled list.
		if(Model_config.getInstance().array_city.size()==0){
		     Protocol_prase_cityInfo protocol = new Protocol_prase_cityInfo(this);
		     protocol.parseProtocol();
		}
		// When the name contains 市, its last character is dropped before display, and that trimmed
		// text is what getCityInfo looks up next.
		if(AppConstants.city!=null && AppConstants.city.contains("市")){
			tv_city.setText(AppConstants.city.subSequence(0, AppConstants.city.length()-1));
		}else{
			tv_city.setText(AppConstants.city);
		}
		
		// The lookup can return null; showView then changes nothing, tv_city keeps no tag, and
		// checkQueryItem retries the lookup by the shown name.
		Model_city_info model = getCityInfo(tv_city.getText().toString());
		showView(model);
		if(!UserInfo.getInstance().active_car_card.equals("")){
			et_car_no.setText(UserInfo.getInstance().active_car_card);
		}
 
	}
	
	/**
	 * For each of classno, engineno and registno, -1 asks for the full number, 0 hides the field,
	 * and a positive n asks for the last n characters; the value is kept as the field's Integer
	 * tag for checkQueryItem.
	 */
	void showView(Model_city_info model){
		if(model != null){
			tv_city.setText(model.city_name);
			tv_city.setTag(""+model.city_id);
			ll_classno.setVisibility(View.VISIBLE);
			if (model.classno!=-1) {
				if (model.classno!=0) {
					cx_classno.setHint("请输入车架号后面"+model.classno+"位");
					String presentcard = UserInfo.getInstance().active_car_card;
					for (Model_car car : UserInfo.getInstance().array_cars) {
						// Prefills from the active car's stored number when it is long enough,
						// e.g. n = 6 and a 17-character value gives substring(11, 17), its last
						// six characters.
						if (car.card.equals(presentcard)&&car.velMobile!=null&&car.velMobile.length()>=model.classno) {
							cx_classno.setText(car.velMobile.substring(car.velMobile.length()-model.classno, car.velMobile.length()));
							break;
						}
					}
				}else {
					ll_classno.setVisibility(View.GONE);
				}
			}else {
				cx_classno.setHint("请输入车架号");
			}
			cx_classno.setTag(model.classno);
			ll_engine.setVisibility(View.VISIBLE);
			if (model.engineno!=-1) {
				if (model.engineno!=0) {
					cx_engine_number.setHint("请输入发动机号后面"+model.engineno+"位");
				}else {
					ll_engine.setVisibility(View.GONE);
				}
			}else {
				cx_engine_number.setHint("请输入发动机号");
			}
			cx_engine_number.setTag(model.engineno);
			ll_registno.setVisibility(View.VISIBLE);
			if (model.registno!=-1) {
				if (model.registno!=0) {
					cx_registno.setHint("请输入证书编号后面"+model.registno+"位");
				}else {
					ll_registno.setVisibility(View.GONE);
				}
			}else {
				cx_registno.setHint("请输入证书编号");
			}
			cx_registno.setTag(model.registno);
		}
	}
	/**
	 * 
	 * id classno engineno registno
	 * 
	 */
	Model_city_info getCityInfo(String cityname){
		Model_city_info city_info = null;
		// Linear scan in list order that returns the first entry whose class is exactly
		// Model_city_info and whose name matches exactly, or null when none does.
		for (Model_base model : Model_config.getInstance().array_city) {
			if (model.getClass().equals(Model_city_info.class)) {
				if(((Model_city_info)model).city_name.equals(cityname)){
					city_info = (Model_city_info)model;
					break;
				}
			}
		}
		return city_info;
	}
	
	
	
	@OnClick(R.id.ll_city)
	public void itemOnClick(View v) {
		
		Intent intent = new Intent(this, BrowseCity.class);
		startActivityForResult(intent, 0);
	}
	/**
	 * 关键函数
	 */
	private boolean checkQueryItem(){
		
		// Each rule shows a toast and returns false at the first failure, so the user sees one
		// message at a time, in this order.
		boolean result = false;
		if(tv_city.getText().toString().equals("")){
			Toast.makeText(this, "请选择查询地", Toast.LENGTH_SHORT).show();
			return result;
		}
		// The tag is missing when init found no match; resolving the typed name here ensures
		// searchViolation has an id to send.
		if(tv_city.getTag()==null ){
			Model_city_info model = getCityInfo(tv_city.getText().toString());
			if(model == null){
				Toast.makeText(this, "请选择查询地", Toast.LENGTH_SHORT).show();
				return result;
			}
			tv_city.setTag(""+model.city_id);
		}
		
		// A plate must be exactly 7 characters with no spaces, a CJK ideograph first and a Latin
		// letter second.
		if(et_car_no.getText().toString().length()!=7 || et_car_no.getText().toString().contains(" ")){
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
			return result;
		}
		
		char[] cc = et_car_no.getText().toString().toCharArray();
		if(!isChinese(cc[0])){
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
			return result;
		}
		
		// The regex would also accept an empty string, but substring(1,2) is always one character
		// here, so it demands one letter.
		if(!et_car_no.getText().toString().substring(1,2).matches("^[a-zA-Z]*"))
		{
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
			return result;
		}
		String ll = cx_classno.getText().toString();
		// A null or 0 tag skips the check; -1 requires exactly 17 characters; any other n requires
		// exactly n, e.g. tag 6 rejects a 5-character entry.
		if(cx_classno.getTag()!=null&&(Integer)cx_classno.getTag()!=0){
			if((Integer)cx_classno.getTag()==-1){
				if (ll.length()!=17) {
					Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
					return result;
				}
			}else {
				if (ll.length()!=(Integer)cx_classno.getTag()) {
					Toast.makeText(this, "请输入车架号后面"+(Integer)cx_classno.getTag()+"位", Toast.LENGTH_SHORT).show();
					return result;
				}
			}
		
		}
		ll = cx_engine_number.getText().toString();
		if(cx_engine_number.getTag()!=null&&(Integer)cx_engine_number.getTag()!=0){
			if((Integer)cx_engine_number.getTag()==-1){
				// For the engine number, -1 requires exactly 9 characters.
				if (ll.length()!=9) {
					Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
					return result;
				}
			}else {
				if (ll.length()!=(Integer)cx_engine_number.getTag()) {
					Toast.makeText(this, "请输入发动机号后面"+(Integer)cx_engine_number.getTag()+"位", Toast.LENGTH_SHORT).show();
					return result;
				}
			}
		
		}
		ll = cx_registno.getText().toString();
		if(cx_registno.getTag()!=null&&(Integer)cx_registno.getTag()!=0){
			if((Integer)cx_registno.getTag()==-1){
				// For the registration number, -1 only requires a non-empty entry.
				if (ll.length()==0) {
					Toast.makeText(this, "请输入证书编号", Toast.LENGTH_SHORT).show();
					return result;
				}
			}else {
				if (ll.length()!=(Integer)cx_registno.getTag()) {
					Toast.makeText(this, "请输入证书编号后面"+(Integer)cx_registno.getTag()+"位", Toast.LENGTH_SHORT).show();
					return result;
				}
			}
		
		}
		result = true;
		return result;
	}
	
	void searchViolation(){
		boolean result = checkQueryItem();
		if(result){
			Intent intent = new Intent(this, ActivityViolationSearchResult.class);
			// The tag is always set as a String, by showView or checkQueryItem, before this cast
			// runs.
			String city_id = (String) tv_city.getTag();
			intent.putExtra("city_id", city_id);
			intent.putExtra("car_no", et_car_no.getText().toString());
			intent.putExtra("classno", cx_classno.getText().toString());
			intent.putExtra("engineno", cx_engine_number.getText().toString());
			intent.putExtra("registno", cx_registno.getText().toString());
			startActivity(intent);	
		}
		
	}
	/**
	 * Accepts the CJK Unified Ideographs, U+4E00 to U+9FFF.
	 */
	public boolean isChinese(char c) {  
        // Plain range test on the UTF-16 unit.
        int v = (int)c;  
        return (v >=19968 && v <= 40959);  
}  
}
