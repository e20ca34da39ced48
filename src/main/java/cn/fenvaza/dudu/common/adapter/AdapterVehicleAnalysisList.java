/*
 * Lists vehicle analysis reports, one recycled row each, showing the date range, plate number and
 * a brand logo. Rows are built with the Activity passed to setParent, and a tap on a row passes
 * that row's model to the delegate given to setDelegate. The data list comes from setData and is
 * kept by reference.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_vehicleAnalysis;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdapterVehicleAnalysisList extends BaseAdapter {
	private ArrayList<Model_vehicleAnalysis> array_data;
	Activity activity;
	AdapterVehicleAnalysisListDelegate delegate;
	/**
	 * Caches the date, plate and logo views of a row, and it is stored as the row's tag.
	 */
	class ViewHolder {
		TextView tvDate;
		TextView tvCarNum;
		ImageView ivCarLogo;
	}
	
	public void setData(ArrayList<Model_vehicleAnalysis> array_string) {
		this.array_data = array_string;
	}
	
	public AdapterVehicleAnalysisList setParent(Activity activity){
		this.activity = activity;
		return this;
	}
	
	public void setDelegate(AdapterVehicleAnalysisListDelegate delegate){
		this.delegate = delegate;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.item_car_exam_report_list, null);
			holder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			holder.tvCarNum = (TextView)convertView.findViewById(R.id.tv_car_no);
			holder.ivCarLogo = (ImageView)convertView.findViewById(R.id.iv_car_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Model_vehicleAnalysis model = array_data.get(position);
		// The range is the begin and end dates joined by "--".
		holder.tvDate.setText(model.begin_date+"--"+model.end_date);
		holder.tvCarNum.setText(model.vel_carno);
		// An empty brand_logo shows the default car icon instead of looking up a drawable.
		if (!model.brand_logo.equals("")) {
			// Drops the last four characters, a file extension such as ".png", and looks up the
			// rest as a drawable in package cn.fenvaza.ldd. An unknown name yields id 0.
			int resID = activity.getResources().getIdentifier(model.brand_logo.substring(0,model.brand_logo.length()-4), "drawable", "cn.fenvaza.ldd");
			holder.ivCarLogo.setImageResource(resID);
		} else {
			holder.ivCarLogo.setImageResource(R.drawable.ico_car_default);
		}
		// The listener is replaced on each bind so that a recycled row reports the model now shown
		// in it, not the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.onSelectVehicleAnalysis(model);
			}
		});
		return convertView;
	}
	
	/**
	 * Callback through which the hosting screen learns which report the user tapped.
	 */
	public interface AdapterVehicleAnalysisListDelegate{
		public void onSelectVehicleAnalysis(Model_vehicleAnalysis data);
	}

}
