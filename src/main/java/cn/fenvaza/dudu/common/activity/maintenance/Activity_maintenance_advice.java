/*
 * Shows maintenance advice for one vehicle: the time and mileage from the launching intent, plus
 * advice items split into two lists, one drawn in a grid and one in a list. distinguishAdvice
 * fills nextAdviceList and extraAdviceList from adviceList. The two inner adapters read those
 * lists directly, so any change must refill them in place and then notify the adapters. Tapping
 * the content area opens the edit-all page for the whole list, and tapping an extra item opens the
 * single-item editor. Their results come back through onActivityResult, which updates the lists
 * and records that the caller should refresh.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_maintenance_advice;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.ldd.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 保养建议
 */
public class Activity_maintenance_advice extends BaseActivity implements View.OnClickListener{
	ImageView iv_back;
	
	TextView tv_mileage, tv_time;
	GridView grid_project;
	ListView list_extraproject;
	RelativeLayout rl_content;

	String strTime, strMile;

	ProjectAdapter adapter;
	ExtraProjectAdapter extraAdapter;
	/**
	 * The full item list from the intent; distinguishAdvice splits it into the two lists below,
	 * which start empty and are cleared before each refill in onActivityResult.
	 */
	List<Model_maintenance_advice> adviceList;
	ArrayList<Model_maintenance_advice> nextAdviceList = new ArrayList<Model_maintenance_advice>();
	ArrayList<Model_maintenance_advice> extraAdviceList = new ArrayList<Model_maintenance_advice>();
	
	/**
	 * Set once either editor returns RESULT_OK, so the back button then hands RESULT_OK to
	 * whatever started this screen.
	 */
	Boolean isBackRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_advice);
		findView();
	}
	
	void findView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		grid_project = (GridView) findViewById(R.id.grid_project);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		tv_mileage = (TextView) findViewById(R.id.tv_mileage);				
		tv_time = (TextView) findViewById(R.id.tv_time);
		list_extraproject = (ListView) findViewById(R.id.list_extraproject);	
		
		iv_back.setOnClickListener(this);
		rl_content.setOnClickListener(this);
		
		// Mileage is shown with a km suffix; the item list is read under the key "ietm", and the
		// adapters and item click listener are set up only when that list is present.
		if(getIntent() != null){
			strTime = getIntent().getStringExtra("time");
			strMile = getIntent().getStringExtra("mile");
			
			tv_mileage.setText(strMile + "km");
			tv_time.setText(strTime);
			
			adviceList = (List<Model_maintenance_advice>) getIntent().getSerializableExtra("ietm");
			if(adviceList != null){		
				distinguishAdvice();							
				adapter = new ProjectAdapter();
				grid_project.setAdapter(adapter);	
				
				extraAdapter = new ExtraProjectAdapter();
				list_extraproject.setAdapter(extraAdapter);
				list_extraproject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(Activity_maintenance_advice.this,
								Activity_maintenance_adviceedit.class);
						// Position indexes extraAdviceList, the same list ExtraProjectAdapter
						// draws from, so the row tapped is the item sent; request code 1 routes
						// the edited item back to the matching branch of onActivityResult.
						intent.putExtra("item", extraAdviceList.get(position));
						startActivityForResult(intent, 1);
					}
				});
			}
		}
	}
	
	/**
	 * 区分是否为额外的保养项目
	 */
	void distinguishAdvice(){
		// Items whose over_flag is the string "255" go to the extra list and every other item to
		// the next list, keeping adviceList order within each. The lists are only appended to, so
		// they must be cleared before this runs again.
		for(int i=0; i<adviceList.size(); ++i){
			Model_maintenance_advice model = adviceList.get(i);
			if(model.over_flag.equals("255")){
				extraAdviceList.add(model);						
			}else{
				nextAdviceList.add(model);
			}
		}	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if(isBackRefresh){
				setResult(RESULT_OK);
				finish();
			}else{
				finish();
			}			
			break;
		case R.id.rl_content:
			// Request code 0 sends the current time, mileage and whole list; the edit-all page's
			// result is read back under the same three keys.
			Intent intent = new Intent(this, Activity_maintenance_adviceeditall.class);
			intent.putExtra("time", strTime);
			intent.putExtra("mile", strMile);
			intent.putExtra("advice", (Serializable)adviceList);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 0){				
				// Both derived lists are cleared and rebuilt from the returned list, then both
				// adapters are notified so the grid and the list redraw from the new contents.
				adviceList.clear();
				nextAdviceList.clear();
				extraAdviceList.clear();
				adviceList = (List<Model_maintenance_advice>) data.getSerializableExtra("advice");
				strTime = data.getStringExtra("time");
				strMile = data.getStringExtra("mile");
				tv_mileage.setText(strMile + "km");
				tv_time.setText(strTime);				
				distinguishAdvice();
				adapter.notifyDataSetChanged();
				extraAdapter.notifyDataSetChanged();
				isBackRefresh = true;
			}else if(requestCode == 1){
				isBackRefresh = true;
				// Only the first extra item with the same mitem_id gets the returned next_mileage
				// and next_time; if none matches, the list is only redrawn.
				Model_maintenance_advice model = (Model_maintenance_advice) data.getSerializableExtra("item");
				for(Model_maintenance_advice advice : extraAdviceList){
					if(advice.mitem_id.equals(model.mitem_id)){
						advice.next_mileage = model.next_mileage;
						advice.next_time = model.next_time;
						break;
					}
				}
				extraAdapter.notifyDataSetChanged();
			}
		}	
	}
	
	/**
	 * Maps the picture id on each item to a drawable; ids 1 to 20 have their own icons, and any
	 * other value falls back to the same icon as 13.
	 */
	private int getIconResIdById(int pictureId){
		int resId;
		switch (pictureId) {
		case 1:
			resId = R.drawable.ico_item_haldex;
			break;
		case 2:
			resId = R.drawable.ico_item_brake;
			break;
		case 3:
			resId = R.drawable.ico_item_oil;
			break;
		case 4:
			resId = R.drawable.ico_item_coolant;
			break;
		case 5:
			resId = R.drawable.ico_item_actuoil;
			break;		
		case 6:
			resId = R.drawable.ico_item_notchedbelt;
			break;
		case 7:
			resId = R.drawable.ico_item_rearoil;
			break;
		case 8:
			resId = R.drawable.ico_item_sparkplug;
			break;
		case 9:
			resId = R.drawable.ico_item_oilfilter;
			break;
		case 10:
			resId = R.drawable.ico_item_airfilter;
			break;
		case 11:
			resId = R.drawable.ico_item_airconditioningfilter;
			break;	
		case 12:
			resId = R.drawable.ico_item_tire;
			break;
		case 13:
			resId = R.drawable.ico_item_other;
			break;
		case 14:
			resId = R.drawable.ico_item_fuelfilter;
			break;
		case 15:
			resId = R.drawable.ico_item_manualtransmissionoil;
			break;
		case 16:
			resId = R.drawable.ico_item_carwash;
			break;
		case 17:
			resId = R.drawable.ico_item_multiwedgebelt;
			break;	
		case 18:
			resId = R.drawable.ico_item_timingbelt;
			break;
		case 19:
			resId = R.drawable.ico_item_brakefluid;
			break;	
		case 20:
			resId = R.drawable.ico_item_automatictransmissionfluid;
			break;	
		default:
			resId = R.drawable.ico_item_other;
			break;
		}
		return resId;
	}
	
	/**
	 * 给“额外的保养项目赋值”
	 */
	class ExtraProjectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return extraAdviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return extraAdviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_advice_extra, null);
			}
			Model_maintenance_advice model = extraAdviceList.get(position);
			
			((ImageView) convertView.findViewById(R.id.iv)).setImageResource(getIconResIdById(model.photo_id));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(model.mitem_name);
			
			// A next time or next mileage held as the text "null" is shown as "--", so a row with
			// no time and a mileage of 12000 reads "--/12000km".
			String strTime = model.next_time;
			String strMile = model.next_mileage;
			if(strTime.equals("null")){
				strTime = "--";
			}
			if(strMile.equals("null")){
				strMile = "--";
			}
			((TextView) convertView.findViewById(R.id.tv_detail)).setText(strTime + "/" + strMile + "km");
			return convertView;
		}	
	}
	
	
	class ProjectAdapter extends BaseAdapter{

		@Override
		public int getCount() {			
			return nextAdviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return nextAdviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_advice_project, null);
			}
			String strProject = nextAdviceList.get(position).mitem_name;
			int pictureid = nextAdviceList.get(position).photo_id;
			
			// The name is cut before its first "(" only when that is not the first character, then
			// a name longer than eight characters keeps eight and gains "...": "Engine oil(5W-30)"
			// becomes "Engine oil" and then "Engine o...".
			int dot = strProject.indexOf("(");
			if(dot > 0 && strProject.length() > dot){
				strProject = strProject.substring(0, dot);
			}
			if(strProject.length() > 8){
				strProject = strProject.substring(0, 8) + "...";
			}
			((TextView) convertView.findViewById(R.id.tv)).setText(strProject);					
			((ImageView) convertView.findViewById(R.id.iv)).setImageResource(getIconResIdById(pictureid));
			
			return convertView;
		}	
	}
	
}
