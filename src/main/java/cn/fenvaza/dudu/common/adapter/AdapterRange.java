/*
 * Adapter for a list of fence records: setArrayParks gives the list, setParent gives the activity
 * used to inflate rows, and setDelegate gives the receiver of taps. Each row shows one fence name.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 电子围栏列表; each row shows a fence name, and a tap on it hands that fence to the delegate.
 */
public class AdapterRange extends AllAdapter {

	public interface AdapterRangeDelegate {
		void onSelectRange(Model_ranges model);
	}

	private Activity activity;
	private ArrayList<Model_ranges> arrays;
	private AdapterRangeDelegate delegate;

	public void setArrayParks(ArrayList<Model_ranges> arrays) {
		this.arrays = arrays;
	}

	public AdapterRange setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	public void setDelegate(AdapterRangeDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	public int getCount() {
		return arrays == null ? 0 : arrays.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_range, null);
		}
		final Model_ranges model = arrays.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(model.name);
		// The listener is set on every call, because a recycled row must report the fence now at
		// its position, not the one it showed before. delegate is not checked, so it must be set
		// before a row is tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onSelectRange(model);
			}
		});
		return convertView;
	}
}
