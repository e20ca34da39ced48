/*
 * Lists the city names from the shared violation-query config and returns the tapped name to the
 * caller. setInject parses the city list only when the shared list is empty, then copies each city
 * record's name into names. The rows follow the order of names, so onItemClick can index it by the
 * row position and finish with RESULT_OK.
 */
package cn.fenvaza.dudu.select_city;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.search.carviolation.Protocol_prase_cityInfo;
import cn.fenvaza.dudu.search.carviolation.model.Model_base;
import cn.fenvaza.dudu.search.carviolation.model.Model_city_info;
import cn.fenvaza.dudu.search.carviolation.model.Model_config;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 选择所在城市（个人资料）：城市名以 "city_name" 返回，RESULT_OK。城市表与违章查询共用。
 */
public class City_select_Activity extends TitleBaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.city_listview)
	private ListView city_listview;
	/**
	 * Row labels in adapter order. onItemClick uses the clicked position as a direct index into
	 * this list.
	 */
	ArrayList<String> names = new ArrayList<String>();

	@Override
	public int setContentContainer() {
		return R.layout.city_list;
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("选择城市");
		setLeftButton(R.drawable.img_title_back, backOnClick);
		return true;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		// Parsing happens only while the shared list is empty, so later visits reuse the cities
		// already loaded.
		if (Model_config.getInstance().array_city.size() == 0) {
			new Protocol_prase_cityInfo(this).parseProtocol();
		}
		for (Model_base model : Model_config.getInstance().array_city) {
			// Entries that are not city records are skipped and get no row, so row positions count
			// only city records.
			if (model instanceof Model_city_info) {
				names.add(((Model_city_info) model).city_name);
			}
		}
		city_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		city_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("city_name", names.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
}
