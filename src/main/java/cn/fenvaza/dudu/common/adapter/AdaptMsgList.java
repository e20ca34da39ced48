/*
 * Fills a list with message rows in which the only field set is the row position, shown in the
 * tv_lat text view. setArrayParks keeps nothing and getCount always reports ten rows, so rows 0
 * through 9 appear whatever data is passed.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelMessage;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdaptMsgList extends AllAdapter {

	private Activity activity;

	public void setArrayParks(ArrayList<ModelMessage> arrayParks) {

	}

	public AdaptMsgList setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CellHolder _cellholder;
		if (convertView == null) {
			_cellholder = new CellHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_message, null);
			_cellholder.tvlat = (TextView) convertView.findViewById(R.id.tv_lat);
			convertView.setTag(_cellholder);
		} else {
			_cellholder = (CellHolder) convertView.getTag();
		}

		// A recycled row has its text overwritten here, so a reused view never shows an old
		// position.
		_cellholder.tvlat.setText("" + position);

		return convertView;
	}

	class CellHolder {
		TextView tvlng;
		TextView tvlat;
	}
}
