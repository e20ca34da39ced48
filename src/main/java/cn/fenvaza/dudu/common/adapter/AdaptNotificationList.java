/*
 * Shows notifications as rows of reminder type, time and content, each text given a bracketed
 * label, from the list passed to setArrayParks. Rows are recycled through a CellHolder kept in the
 * view tag, and setParent must run before the first row is drawn.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdaptNotificationList extends AllAdapter {
	private Activity activity;

	private ArrayList<ModelNotification> arrays;

	public void setArrayParks(ArrayList<ModelNotification> arrays) {
		this.arrays = arrays;

	}

	public AdaptNotificationList setParent(Activity activity) {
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
		if (convertView == null) {
			_cellholder = new CellHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_notification, null);
			_cellholder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			_cellholder.time = (TextView) convertView.findViewById(R.id.tv_time);
			_cellholder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(_cellholder);
		} else {
			_cellholder = (CellHolder) convertView.getTag();
		}

		final ModelNotification model = arrays.get(position);
		_cellholder.title.setText("【 提醒 】" + model.type_desp);
		// Only the first 19 characters of the time are shown, and a time shorter than that hides
		// the time line completely.
		if(model.time.length() >= 19) {
			_cellholder.time.setText("【 时间 】" + model.time.substring(0, 19));
			// Visibility is set on both branches because a recycled row may have hidden the time
			// line for an earlier item.
			_cellholder.time.setVisibility(View.VISIBLE);
		} else
			_cellholder.time.setVisibility(View.GONE);
		_cellholder.content.setText("【 内容 】" + model.content);

		return convertView;
	}

	class CellHolder {
		TextView title;
		TextView time;
		TextView content;
	}
}
