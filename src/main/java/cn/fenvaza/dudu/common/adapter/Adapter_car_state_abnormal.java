/*
 * Shows vehicle fault codes as expandable rows, each with a fault code header and a hidden detail
 * area holding Chinese and English definitions, category and information. The Activity given to
 * the constructor inflates a new row for every call, and the data list comes from setData. Tapping
 * a row's arrow button toggles its detail area.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class Adapter_car_state_abnormal extends BaseAdapter {
	ArrayList<Model_car_condition_index.Model_data> array_data;
	Activity activity;
	/**
	 * The Activity is required at construction because getView inflates every row with its layout
	 * inflater.
	 */
	public Adapter_car_state_abnormal(Activity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<Model_car_condition_index.Model_data> array_string) {
		this.array_data = array_string;
	}

	@Override
	public int getCount() {
		return array_data == null ? 0 : array_data.size();
	}

	@Override
	public Object getItem(int position) {
		return array_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on each call and convertView is never reused, so each row
		// starts from the layout's own visibility state.
		View view = activity.getLayoutInflater().inflate(R.layout.item_car_state_abnormal, null);
		final TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
		final ImageButton ibtn_rihgt = (ImageButton) view.findViewById(R.id.ibtn_rihgt);
		final TextView tv_fault_definition_cn = (TextView) view.findViewById(R.id.tv_fault_definition_cn);
		final TextView tv_fault_definition_en = (TextView) view.findViewById(R.id.tv_fault_definition_en);
		final TextView tv_category = (TextView) view.findViewById(R.id.tv_category);
		final TextView tv_fault_information = (TextView) view.findViewById(R.id.tv_fault_information);
		final View layout_bottom = view.findViewById(R.id.layout_bottom);
		final View div_bottom = view.findViewById(R.id.div_bottom);
		
		Model_car_condition_index.Model_data model = array_data.get(position);
		tv_error.setText("故障码 ：" + model.fault_code);
		tv_fault_definition_cn.setText(model.fault_definition_cn);
		tv_fault_definition_en.setText(model.fault_definition_en);
		tv_category.setText(model.category);
		tv_fault_information.setText(model.fault_information);

		// The expanded state lives only in the view's visibility, so it is not written back to the
		// model and is lost when the row is rebuilt.
		ibtn_rihgt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expanding shows the detail area and its divider, switches to the up arrow and
				// recolours the code text; collapsing undoes all four steps.
				if (layout_bottom.getVisibility() == View.GONE) {
					layout_bottom.setVisibility(View.VISIBLE);
					div_bottom.setVisibility(View.VISIBLE);
					ibtn_rihgt.setImageResource(R.drawable.up_arrows);
					tv_error.setTextColor(0xff678cc3);
				} else {
					layout_bottom.setVisibility(View.GONE);
					div_bottom.setVisibility(View.GONE);
					ibtn_rihgt.setImageResource(R.drawable.img_item_down);
					tv_error.setTextColor(0xff333333);
				}
			}
		});

		return view;
	}
}
