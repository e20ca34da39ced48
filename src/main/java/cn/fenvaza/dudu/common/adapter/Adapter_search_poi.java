package cn.fenvaza.dudu.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.Activity_seek_poi;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地点搜索结果; each row shows a place's name and address, and a tap on it hands the place to the
 * delegate, which is the activity that made the adapter.
 */
public class Adapter_search_poi extends AllAdapter {

	public interface Adapter_search_poiDelegate {
		void onSelect(PoiInfo model);
	}

	private Activity_seek_poi activity;
	private Adapter_search_poiDelegate delegate;
	private List<PoiInfo> data;

	public Adapter_search_poi(Activity_seek_poi activity) {
		this.activity = activity;
		this.delegate = activity;
	}

	public void setData(List<PoiInfo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_poi, null);
		}
		final PoiInfo model = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(model.name);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(model.address);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.onSelect(model);
			}
		});
		return convertView;
	}
}
