/*
 * Lists the violation-query cities from Model_config, filling that list from the asset file first
 * if it is empty. The tapped city is returned to the caller under ser_key_ModelCarInfo with
 * RESULT_OK.
 */
package cn.fenvaza.dudu.search.carviolation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.search.carviolation.model.Model_base;
import cn.fenvaza.dudu.search.carviolation.model.Model_city_info;
import cn.fenvaza.dudu.search.carviolation.model.Model_config;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 违章查询城市选择：选中的城市（Model_city_info）以 "ser_key_ModelCarInfo" 返回，RESULT_OK。
 */
public class BrowseCity extends TitleBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Extra key of the chosen city in the result intent.
	 */
	public static final String ser_key_ModelCarInfo = "ser_key_ModelCarInfo";
	@ViewInject(R.id.city_listview)
	private ListView city_listview;
	/**
	 * Kept in step with the adapter's names, so a list position is also an index here.
	 */
	ArrayList<Model_city_info> cities = new ArrayList<Model_city_info>();

	@Override
	public int setContentContainer() {
		return R.layout.city_list;
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("选择查询城市");
		setLeftButton(R.drawable.img_title_back, backOnClick);
		return true;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		// The city list is parsed only when empty, so later openings reuse the loaded data.
		if (Model_config.getInstance().array_city.size() == 0) {
			new Protocol_prase_cityInfo(this).parseProtocol();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (Model_base model : Model_config.getInstance().array_city) {
			// Only Model_city_info entries are shown; adding them to both lists together keeps
			// their indexes equal.
			if (model instanceof Model_city_info) {
				cities.add((Model_city_info) model);
				names.add(((Model_city_info) model).city_name);
			}
		}
		city_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		city_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra(ser_key_ModelCarInfo, cities.get(position));
		// The result is set before finish so the caller receives it.
		setResult(RESULT_OK, intent);
		finish();
	}
}
