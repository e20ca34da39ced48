/*
 * Adapter for a list of bookkeeping records that reads the list handed to setArrayParks and
 * inflates rows through the activity given to setParent. setParent must be called before rows are
 * drawn. Until setArrayParks is called, the list counts as empty.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelBookKeep;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 记账列表; each row shows the expense type, date, cost and remarks of one record.
 */
public class AdapterAccountByCar extends AllAdapter {
	private Activity activity;

	private ArrayList<ModelBookKeep> arrays;

	/**
	 * Keeps the caller's list itself, so changes to it show after notifyDataSetChanged.
	 */
	public void setArrayParks(ArrayList<ModelBookKeep> arrays) {
		this.arrays = arrays;
	}

	public AdapterAccountByCar setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public int getCount() {
		return arrays == null ? 0 : arrays.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder _cellholder;
		// New rows keep their four text views in a CellHolder tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			_cellholder = new CellHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_bookkeep, null);
			_cellholder.title = (TextView) convertView.findViewById(R.id.tv_title);
			_cellholder.date = (TextView) convertView.findViewById(R.id.tv_date);
			_cellholder.cost = (TextView) convertView.findViewById(R.id.tv_cost);
			_cellholder.remarks = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(_cellholder);
		} else {
			_cellholder = (CellHolder) convertView.getTag();
		}

		ModelBookKeep model = arrays.get(position);
		_cellholder.title.setText(model.title);
		_cellholder.date.setText(model.date);
		// Cost is shown after a yuan sign; for example, a cost of 35 appears as ￥35.
		_cellholder.cost.setText("￥" + model.cost);
		_cellholder.remarks.setText(model.remarks);
		return convertView;
	}

	class CellHolder {
		TextView title;
		TextView date;
		TextView cost;
		TextView remarks;
	}
}
