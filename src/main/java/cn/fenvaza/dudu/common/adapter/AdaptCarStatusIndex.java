/*
 * Lists car condition categories, each with an icon, a title and a normal or abnormal status, and
 * opens a detail screen for abnormal ones. Rows come from the list given to setArrayParks, and
 * getView picks the icon by matching the category text in getDrawableByType. A tap on an abnormal
 * row reads the shared static ActivityCarStatusIndex.model_data, keyed by the same fault_type
 * text. Only the category name is passed on to Activity_car_state_abnormal.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.ActivityCarStatusIndex;
import cn.fenvaza.dudu.common.activity.Activity_car_state_abnormal;
import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdaptCarStatusIndex extends AllAdapter {
	private Activity activity;

	private ArrayList<Model_car_condition_index.Model_total> array_model_total;

	public void setArrayParks(
			ArrayList<Model_car_condition_index.Model_total> arrays) {
		this.array_model_total = arrays;
	}

	public AdaptCarStatusIndex setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	@Override
	public int getCount() {
		return array_model_total == null ? 0 : array_model_total.size();
	}

	/**
	 * Compares the category name, ignoring case, against eight fixed labels. An unmatched name
	 * leaves sourceId at -1 and returns null, so the title gets no icon.
	 */
	private Drawable getDrawableByType(String fault_type) {
		int sourceId = -1;
		if (fault_type.equalsIgnoreCase("安全气囊"))
			sourceId = R.drawable.safe;
		if (fault_type.equalsIgnoreCase("变速箱"))
			sourceId = R.drawable.varspeed;
		if (fault_type.equalsIgnoreCase("底盘系统"))
			sourceId = R.drawable.carbottom;
		if (fault_type.equalsIgnoreCase("动力总成系统"))
			sourceId = R.drawable.power;
		if (fault_type.equalsIgnoreCase("排放系统"))
			sourceId = R.drawable.wind;
		if (fault_type.equalsIgnoreCase("其它"))
			sourceId = R.drawable.car_other;
		if (fault_type.equalsIgnoreCase("刹车系统"))
			sourceId = R.drawable.stopcar;
		if (fault_type.equalsIgnoreCase("网络通讯系统"))
			sourceId = R.drawable.network;
		if (sourceId > -1) {
			Drawable drawable = activity.getResources().getDrawable(sourceId);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its intrinsic size here.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		} else {
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so a click listener
		// set on an abnormal row is never carried into a normal row.
		convertView = activity.getLayoutInflater().inflate(
				R.layout.item_carstatusindex, null);

		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_status = (TextView) convertView
				.findViewById(R.id.tv_status);

		final Model_car_condition_index.Model_total model = array_model_total
				.get(position);
		// The leading space separates the title text from the left-hand icon.
		tv_title.setText(" " + model.fault_type);
		tv_title.setCompoundDrawables(getDrawableByType(model.fault_type), null,
				null, null);

		// fault_count is compared as text, and only exactly "0" counts as normal. Any other value,
		// including "00" or an empty string, shows the abnormal state and makes the row tappable.
		if (model.fault_count.equals("0")) {
			tv_status.setText("正常");
			tv_status.setTextColor(-13713337);
		} else {
			tv_status.setTextColor(-307091);
			tv_status.setText("异常");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each level of the static model is checked for null. If model_data or its map
					// is missing, the tap does nothing; if only this category has no entry, a
					// toast says there is no detailed error information.
					if (ActivityCarStatusIndex.model_data != null) {
						if (ActivityCarStatusIndex.model_data.map_model_data != null) {
							if (ActivityCarStatusIndex.model_data.map_model_data.get(model.fault_type) != null) {
								MyLog.e(
										"model.fault_type",
										""
												+ ActivityCarStatusIndex.model_data.map_model_data
														.get(model.fault_type)
														.size());
								Intent intent = new Intent(activity,
										Activity_car_state_abnormal.class);
								// Only the category name is handed over, under the extra key
								// "fault_type".
								intent.putExtra("fault_type", model.fault_type);
								activity.startActivity(intent);
							} else {
								Toast.makeText(activity, "没有详细错误信息", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}

		return convertView;
	}

	class CellHolder {
		TextView title;
		TextView status;
	}
}
