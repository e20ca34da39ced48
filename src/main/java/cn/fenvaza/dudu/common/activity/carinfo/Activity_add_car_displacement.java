/*
 * Displacement step of the car-adding flow. It reads the brand, series and year saved by earlier
 * steps from the ADD_CAR_SAVEXML preferences and queries vehicle_model_dict for matching DVN_PL
 * values. It lists those values in litres; a tap stores the choice and opens
 * Activity_add_car_transmission. Both the back button and the back key return to the year step.
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.adapter.AdapterAddCarExtend;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 选择车辆排量页面
 */
public class Activity_add_car_displacement extends Activity {

	private ListView list;
	private AdapterAddCarExtend adapter;
	private ArrayList<String> array_string = new ArrayList<String>();
	private ImageView iv_back;
	String brand;
	String series;
	String year;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the year screen's layout; findView changes only the title.
		setContentView(R.layout.activity_add_car_year);
		findView();
		init();
	}
	
	private void findView() {
		list = (ListView) findViewById(R.id.add_car_year_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("排量");
	}
	private void init() {
		SharedPreferences sp = getSharedPreferences(Activity_add_car.ADD_CAR_SAVEXML,
				Context.MODE_PRIVATE);
		brand = sp.getString(Activity_add_car.ADD_CAR_SAVEXML_BRAND, "");
		series = sp.getString(Activity_add_car.ADD_CAR_SAVEXML_SERIES, "");
		year = sp.getString(Activity_add_car.ADD_CAR_SAVEXML_YEAR, "");
		// The query runs only when all three saved values are non-empty; otherwise the list stays
		// empty.
		if (!brand.equals("") && !series.equals("") && !year.equals("")) {
			getDisplacement(brand, series, year);
		}
		adapter = new AdapterAddCarExtend(array_string, this,true);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Stores the formatted litre string, such as "1.6L", not the raw millilitre value.
				saveStep((String) adapter.getItem(arg2));
				Intent intent = new Intent();
				intent.setClass(Activity_add_car_displacement.this,
						Activity_add_car_transmission.class);
				startActivity(intent);
				finish();
			}

		});
	}
	
	private void saveStep(String displacement) {
		SharedPreferences pref = getSharedPreferences(Activity_add_car.ADD_CAR_SAVEXML,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(Activity_add_car.ADD_CAR_SAVEXML_DISPLACEMENT, displacement);
		editor.commit();
	}
	
	/**
	 * The saved year is passed as the third argument, so it is matched against the DVN_TYPE
	 * column.
	 */
	private void getDisplacement(String brand, String type, String year) {
		DatabaseContext mcontext = new DatabaseContext(this);
		SQLiteDatabase sqliteDB = mcontext.openOrCreateDatabase("vehicle_dict.db",
				Context.MODE_PRIVATE, null);
		String where = " DVN_BRAND = ?"
				+ " and  DVN_SERIES = ?" + " and  DVN_TYPE = ?";
		Cursor cursor = sqliteDB.query(true, "vehicle_model_dict",
				new String[] { "DVN_PL" }, where, new String[] { brand, type, year }, null, null, null, null);
		MyLog
				.e("sqliteDB", "sqliteDB size  " + String.valueOf(cursor.getCount()));

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			boolean firstGet = true;
			do {
				if (firstGet) {
					int type_index = cursor.getColumnIndexOrThrow("DVN_PL");
					String pl = cursor.getString(type_index);
					// The value is parsed as whole millilitres and shown with one decimal in
					// litres; e.g. "1598" gives 1.598, which prints as "1.6L". DISTINCT applies to
					// the raw values, so 1598 and 1599 both appear as "1.6L". A non-numeric value
					// makes parseInt throw.
					Integer plint = Integer.parseInt(pl);
					// 毫升转换为升
					String plbr = String.format("%.1fL", plint / 1000f);
					array_string.add(plbr);
					firstGet = false;
				} else {
					int type_index = cursor.getColumnIndexOrThrow("DVN_PL");
					String plstr = cursor.getString(type_index);
					Integer plint = Integer.parseInt(plstr);
					String plbr = String.format("%.1fL", plint / 1000f);
					array_string.add(plbr);
				} // end else

				cursor.moveToNext();
			} while (!cursor.isAfterLast());
		} // end if

		cursor.close();
		sqliteDB.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, goes to the year step and is consumed;
		// repeats and other keys get the default handling.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			back();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void back() {

		// Starts a new year screen with the flow's enter and exit animations and finishes this
		// one.
		Intent intent = new Intent();
		intent.setClass(this, Activity_add_car_year.class);
		startActivity(intent);
		overridePendingTransition(R.anim.add_car_activityenter,
				R.anim.add_car_activityexit);
		finish();
	}
}
