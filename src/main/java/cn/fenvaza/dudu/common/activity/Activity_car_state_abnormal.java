/*
 * Lists the abnormal readings for one fault category. It reads the "fault_type" extra and looks up
 * that category's list in the static map ActivityCarStatusIndex.model_data.map_model_data, then
 * hands the list to the adapter. The map must already be filled before this screen starts.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.fenvaza.dudu.common.adapter.Adapter_car_state_abnormal;
import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Activity_car_state_abnormal extends Activity implements View.OnClickListener
{
	ImageView iv_back;
	Adapter_car_state_abnormal adapter;
	ListView lv_main;
	ArrayList<Model_car_condition_index.Model_data> array_data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_state_abnormal);
		findView();
		setListener();
		
		init();
	}

	void findView()
	{
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_main = (ListView) findViewById(R.id.lv_main);
		
		adapter = new Adapter_car_state_abnormal(this);
		lv_main.setAdapter(adapter);
	}

	void setListener()
	{
		iv_back.setOnClickListener(this);
		
	}

	void init()
	{
		String fault_type = getIntent().getStringExtra("fault_type");
		
		MyLog.e("fault_type", fault_type);

		// A category missing from the map gives null, and that null is passed straight to the
		// adapter.
		array_data = ActivityCarStatusIndex.model_data.map_model_data.get(fault_type);
		
		adapter.setData(array_data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_back :
				finish();
				break;

			default :
				break;
		}
	}
}
