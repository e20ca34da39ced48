/*
 * Shows vehicle maintenance records in a list, one recycled row per record, with its views cached
 * in a ViewHolder stored as the row's tag. setArrayParks supplies the records and setParent
 * supplies the Activity used to inflate rows, and both are needed before drawing. Each row shows
 * the item, type, cost, planned and actual mileage, and the record date.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdapterMaintainRecord extends BaseAdapter {
	private ArrayList<Model_maintenance_record> mMyRecord;
	Activity activity;

	/**
	 * Holds the six text views of one row so a recycled row is refilled without looking its
	 * children up again.
	 */
	class ViewHolder {
		TextView tvTypeNames;
		TextView tvType;
		TextView tvCost;
		TextView tvChangeNext;
		TextView tvKm;
		TextView tvDate;
	}

	/**
	 * Stores the caller's list itself, and a null list gives a count of zero.
	 */
	public void setArrayParks(ArrayList<Model_maintenance_record> mMyRecord) {
		this.mMyRecord = mMyRecord;
	}

	public AdapterMaintainRecord setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public int getCount() {
		return mMyRecord == null ? 0 : mMyRecord.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyRecord.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in; a reused row brings its
		// holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.view_maintenance_record_item, null);
			holder.tvTypeNames = (TextView) convertView.findViewById(R.id.tv_record_item_type_names);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_record_item_types);
			holder.tvCost = (TextView) convertView.findViewById(R.id.tv_record_item_cost);
			holder.tvChangeNext = (TextView) convertView.findViewById(R.id.tv_record_item_change_next);
			holder.tvKm = (TextView) convertView.findViewById(R.id.tv_record_item_km);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_record_item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The record's text fields are passed to setText as they are, so they are shown exactly as
		// stored.
		Model_maintenance_record  info = mMyRecord.get(position);
		holder.tvTypeNames.setText(info.item);
		holder.tvType.setText(info.type);
		holder.tvCost.setText(info.money);
		holder.tvChangeNext.setText(info.plan_mileage);
		holder.tvKm.setText(info.fact_mileage);
		String changeDate = info.getDate();
		// Keeps the first 10 characters, the yyyy-MM-dd part of a longer timestamp. A null or
		// shorter date clears the view.
		if (changeDate != null && changeDate.length() >= 10) {
			holder.tvDate.setText(changeDate.substring(0, 10));
		} else {
			holder.tvDate.setText("");
		}
		
		return convertView;
	}
}
