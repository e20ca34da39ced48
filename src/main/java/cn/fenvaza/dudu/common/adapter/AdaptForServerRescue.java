/*
 * Shows rescue contacts as rows of name and phone number from the list given to setArrayParks,
 * reusing recycled rows through a CellHolder stored in each row's tag. setParent must be called
 * first, because rows are inflated through the stored activity.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelRescue;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdaptForServerRescue extends AllAdapter {

	private Activity activity;

	private ArrayList<ModelRescue> arrays;

	public void setArrayParks(ArrayList<ModelRescue> arrays) {
		this.arrays = arrays;

	}

	public AdaptForServerRescue setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	public int getCount() {
		// A list that was never set counts as empty instead of failing.
		return arrays == null ? 0 : arrays.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder _cellholder;
		if (convertView == null) {
			_cellholder = new CellHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_forserver_rescue, null);
			_cellholder.name = (TextView) convertView
					.findViewById(R.id.tv_name);
			_cellholder.tel = (TextView) convertView.findViewById(R.id.tv_tel);
			convertView.setTag(_cellholder);
		} else {
			_cellholder = (CellHolder) convertView.getTag();
		}
		MyLog.e("position", "position" + position);

		ModelRescue model = arrays.get(position);

		// Concatenating with "" turns any value into text, and a null name or number shows as the
		// text "null".
		_cellholder.name.setText("" + model.getName());
		_cellholder.tel.setText("" + model.getTel());
		return convertView;
	}

	class CellHolder {
		TextView name;
		TextView tel;
	}
}
