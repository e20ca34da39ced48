/*
 * Shows a single selection list whose content is chosen by the integer "from" extra. Brands,
 * series for a brand, and models for a brand and series are read from the vehicle_model_dict table
 * in vehicle_dict.db. Transmission and fuel types come from fixed string resources. onCreate binds
 * the views, attaches the back listener, then calls init(), which hands a fresh list to the shared
 * Adapter_list and fills it. A tapped row comes back through a delegate callback, which writes
 * extras onto the launching intent, and goBack returns that intent with RESULT_OK.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.adapter.Adapter_list;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_brand;
import cn.fenvaza.dudu.common.model.Model_name;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 
 * @类描述：选项选择列表类
 *
 */
public class Activity_list  extends Activity implements View.OnClickListener, Adapter_list.Adapter_listDelegate{

	ImageView iv_back;
	TextView tv_title;
	
	ListView lv_main;
	Adapter_list adapter_list;
	
	/**
	 * Only the list matching the "from" value is created on each launch; the others stay null.
	 */
	ArrayList<String> array_string;
	ArrayList<Model_brand> array_brand;
	ArrayList<ModelCarInfo> array_ModelCarInfo;
	ArrayList<Model_name> array_Model_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_list);
		
		// The order matters because init uses tv_title and adapter_list, and findView must assign
		// them first.
		findView();
		setListener();
		init();
	}
	
	void findView(){
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		lv_main = (ListView)findViewById(R.id.lv_main);
		adapter_list = new Adapter_list(this);
		// With the activity as delegate, a tapped row arrives in onSelect, onSelectModel,
		// onSelectModel_name or onSelectModel_brand.
		adapter_list.setDelegate(this);
		lv_main.setAdapter(adapter_list);
	}
	
	void setListener(){
		
		iv_back.setOnClickListener(this);
	}
	
	void init(){
		
		// The default is -1 when the extra is missing; that value, like anything outside 1 to 5,
		// matches no case and leaves the title and list empty.
		int from = getIntent().getIntExtra("from", -1);
		switch(from){
		case 1:
			/**
			 * 选择品牌
			 * */
			tv_title.setText("品牌");
			array_brand = new ArrayList<Model_brand>();
			// The list is given to the adapter before it is filled, so the loader adds to the same
			// list the adapter shows and then only has to call notifyDataSetChanged.
			adapter_list.setModel_brandData(array_brand);
			getBrand();
			
			break;
		case 2:
			/**
			 * 选择车型
			 * */
			tv_title.setText("车型");
			array_string = new ArrayList<String>();
			adapter_list.setStringData(array_string);
			
			String brand = getIntent().getStringExtra("brand");
			
			adapter_list.setPreString(brand);
			
			getType(brand);
			break;
		case 3:
			/**
			 * 选择车款
			 * */
			tv_title.setText("车款");
			array_ModelCarInfo = new ArrayList<ModelCarInfo>();
			adapter_list.setCarModelData(array_ModelCarInfo);
			
			String brand_ = getIntent().getStringExtra("brand");
			String type = getIntent().getStringExtra("type");
			getStyle(brand_, type);
			
			break;
		case 4:
			/**
			 * 
			 * 变速器类型
			 */
			tv_title.setText("变速器类型");
			array_Model_name = new ArrayList<Model_name>();
			adapter_list.setModel_nameData(array_Model_name);
			getTransmission();
			break;
		case 5:
			/**
			 * 
			 * 燃油型号
			 */
			tv_title.setText("燃油型号");
			array_Model_name = new ArrayList<Model_name>();
			adapter_list.setModel_nameData(array_Model_name);
			
			getFuelType();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back:

			goBack();
			break;
		}
	}
	
	void goBack(){
		// The launching intent itself is returned, so extras added by the select callbacks travel
		// back as the result; the back button returns it with RESULT_OK but without selection
		// extras.
		this.setResult(RESULT_OK, this.getIntent());
		this.finish();
	}
	
	void getBrand(){
		
		SQLiteDatabase sqliteDB = null;
		
		DatabaseContext dbContext = new DatabaseContext(this); 
	       
		sqliteDB = dbContext.openOrCreateDatabase("vehicle_dict.db", Context.MODE_PRIVATE, null); 
		
		// The distinct flag keeps one row per brand-and-logo pair. The single column string holds
		// both names separated by a comma, so the select list reads two columns.
		Cursor cursor = sqliteDB.query(true, "vehicle_model_dict", new String[]{"DVN_BRAND,DVN_BRAND_LOGO"}, null, null, null, null, null, null);
		MyLog.e("sqliteDB", "sqliteDB size  "+cursor.getCount());
		// The do/while would read a row before checking for one, so an empty result skips the loop
		// and the adapter is refreshed with an empty list.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int brand_index = cursor.getColumnIndexOrThrow("DVN_BRAND");
			int logo_index = cursor.getColumnIndexOrThrow("DVN_BRAND_LOGO");
			do {
				Model_brand model = new Model_brand();
				model.brand = cursor.getString(brand_index);
				
				if(cursor.getString(logo_index) != null){
					// Only the file name taken from the logo URL is kept; a null logo leaves
					// model.logo unset.
					model.logo = Tools.getFileNameFromUrl(cursor.getString(logo_index));
				}
				
				array_brand.add(model);
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		cursor.close();
		sqliteDB.close();
		
		adapter_list.notifyDataSetChanged();
	}

	void getType(String brand){
		
		SQLiteDatabase sqliteDB = null;
		
		DatabaseContext dbContext = new DatabaseContext(this); 

		sqliteDB = dbContext.openOrCreateDatabase("vehicle_dict.db", Context.MODE_PRIVATE, null); 
		
		String where = " DVN_BRAND = ?";
		// String.valueOf turns a null brand into the text "null", so the query then matches only
		// rows holding that literal text.
		Cursor cursor = sqliteDB.query(true, "vehicle_model_dict", new String[]{"DVN_SERIES"}, where, new String[]{String.valueOf(brand)}, null, null, null, null);
		MyLog.e("sqliteDB", "sqliteDB size  "+cursor.getCount());
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int type_index = cursor.getColumnIndexOrThrow("DVN_SERIES");
			int m=0;
			do {
				String type = cursor.getString(type_index);
				array_string.add(type);
				cursor.moveToNext();
				m++;
			} while (!cursor.isAfterLast());
		}
		cursor.close();
		sqliteDB.close();
		
		adapter_list.notifyDataSetChanged();
	}
	
	void getStyle(String brand, String type){
		
		SQLiteDatabase sqliteDB = null;
		
		DatabaseContext dbContext = new DatabaseContext(this); 

		sqliteDB = dbContext.openOrCreateDatabase("vehicle_dict.db", Context.MODE_PRIVATE, null); 
					
		String where = " DVN_BRAND = ? and  DVN_SERIES = ?";
		// Passing null as the column list selects every column, and distinct then merges only rows
		// that are identical in all of them.
		Cursor cursor = sqliteDB.query(true, "vehicle_model_dict", null, where, new String[]{String.valueOf(brand), String.valueOf(type)}, null, null, null, null);
		MyLog.e("sqliteDB", "sqliteDB size  "+cursor.getCount());
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// getColumnIndexOrThrow throws IllegalArgumentException if any of these four columns
			// is missing from the table.
			int type_index = cursor.getColumnIndexOrThrow("DVN_TYPE");
			int gas_index = cursor.getColumnIndexOrThrow("DVN_GAS");
			int gearBoxs_type_index = cursor.getColumnIndexOrThrow("DVN_GEARBOXES_TYPE");
			int pl_index = cursor.getColumnIndexOrThrow("DVN_PL");
			
			do {
				ModelCarInfo model = new ModelCarInfo();
				
				model.vel_type = cursor.getString(type_index);
				model.fuel_type = cursor.getString(gas_index);
				model.transmission_type = cursor.getString(gearBoxs_type_index);
				model.emissions = cursor.getInt(pl_index);
				
				array_ModelCarInfo.add(model);
				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		}
		cursor.close();
		sqliteDB.close();
		
		adapter_list.notifyDataSetChanged();
	}
	
	/**
	 * 变速器类型
	 * */
	void getTransmission(){
		
		// The codes 1 to 6 follow the list order, and onSelectModel returns the same codes as
		// transmission_type_index, so the two must stay aligned.
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_201),1));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_202),2));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_203),3));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_204),4));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_205),5));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_206),6));
		
		adapter_list.notifyDataSetChanged();
	}
	
	/**
	 * 燃油型号
	 * */
	void getFuelType(){
		
		// The codes 1 to 4 match the fuel_type_index values that onSelectModel derives from a
		// model's fuel text.
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_211),1));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_212),2));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_213),3));
		array_Model_name.add(new Model_name(getResources().getString(R.string.car_detail_tip_214),4));
		
		adapter_list.notifyDataSetChanged();
	}
	
	@Override
	public void onSelect(String name) {
		
		// A plain string pick is returned under "name" only.
		getIntent().putExtra("name", name);
		goBack();
	}

	@Override
	public void onSelectModel(ModelCarInfo model) {
		
		getIntent().putExtra("name", model.vel_type);
		getIntent().putExtra("emissions", model.emissions);
		
		// The fuel text is tested by substring in this order, and the first match wins. For
		// example, "0号柴油" fails the "90", "93" and "97" tests and matches "柴油", giving code 1.
		// Null or unmatched text falls back to code 3, the same as "93".
		if(model.fuel_type == null){
			getIntent().putExtra("fuel_type", getResources().getString(R.string.car_detail_tip_213));
			getIntent().putExtra("fuel_type_index", 3);
		}else if(model.fuel_type.contains("90")){
			getIntent().putExtra("fuel_type", getResources().getString(R.string.car_detail_tip_212));
			getIntent().putExtra("fuel_type_index", 2);
		}else if(model.fuel_type.contains("93")){
			getIntent().putExtra("fuel_type", getResources().getString(R.string.car_detail_tip_213));
			getIntent().putExtra("fuel_type_index", 3);
		}else if(model.fuel_type.contains("97")){
			getIntent().putExtra("fuel_type", getResources().getString(R.string.car_detail_tip_214));
			getIntent().putExtra("fuel_type_index", 4);
		}else if(model.fuel_type.contains("柴油")){
			getIntent().putExtra("fuel_type", getResources().getString(R.string.car_detail_tip_211));
			getIntent().putExtra("fuel_type_index", 1);
		}else{
			getIntent().putExtra("fuel_type", getResources().getString(R.string.car_detail_tip_213));
			getIntent().putExtra("fuel_type_index", 3);
		}
		
		// The gearbox text is matched in the same first-hit order. For example, "6挡手动" fails "自动"
		// and matches "手动", giving index 2. Null or unmatched text returns empty text and index 0,
		// which lies outside the 1 to 6 codes used by getTransmission.
		if(model.transmission_type == null){
			getIntent().putExtra("transmission_type","");
			getIntent().putExtra("transmission_type_index", 0);
		}else if(model.transmission_type.contains("自动")){
			getIntent().putExtra("transmission_type", getResources().getString(R.string.car_detail_tip_201));
			getIntent().putExtra("transmission_type_index", 1);
		}else if(model.transmission_type.contains("手动")){
			getIntent().putExtra("transmission_type", getResources().getString(R.string.car_detail_tip_202));
			getIntent().putExtra("transmission_type_index", 2);
		}else if(model.transmission_type.contains("手自一体")){
			getIntent().putExtra("transmission_type", getResources().getString(R.string.car_detail_tip_203));
			getIntent().putExtra("transmission_type_index", 3);
		}else if(model.transmission_type.contains("无级变速")){
			getIntent().putExtra("transmission_type", getResources().getString(R.string.car_detail_tip_204));
			getIntent().putExtra("transmission_type_index", 4);
		}else if(model.transmission_type.contains("双离合")){
			getIntent().putExtra("transmission_type", getResources().getString(R.string.car_detail_tip_205));
			getIntent().putExtra("transmission_type_index", 5);
		}else if(model.transmission_type.contains("变速箱")){
			getIntent().putExtra("transmission_type", getResources().getString(R.string.car_detail_tip_206));
			getIntent().putExtra("transmission_type_index", 6);
		}else{
			getIntent().putExtra("transmission_type","");
			getIntent().putExtra("transmission_type_index", 0);
		}
		
		goBack();
	}

	@Override
	public void onSelectModel_name(Model_name model) {
		
		getIntent().putExtra("name", model.name);
		// The type is the code set in getTransmission or getFuelType, so the caller gets both the
		// label and its number.
		getIntent().putExtra("type", model.type);
		goBack();
	}

	@Override
	public void onSelectModel_brand(Model_brand model) {
		
		getIntent().putExtra("name", model.brand);
		// The logo is the file name stored by getBrand and may be null when the row had no logo.
		getIntent().putExtra("logo", model.logo);
		goBack();
	}
}
