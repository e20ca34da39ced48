/*
 * Lists car exam reports as rows of date, plate number and brand logo, and hands a tapped report
 * to a delegate. Data comes from setData and the activity from setParent. The delegate from
 * setDelegate is called on every row tap, so it must be set before the user can tap. Rows are
 * recycled through a ViewHolder, and each getView call replaces the click listener, so a reused
 * row reports its current report.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_CarExamReportList;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdapterCarExamReportList extends BaseAdapter {
	Activity activity;
	private ArrayList<Model_CarExamReportList> mCarExamReportList;
	AdapterCarExamReportListDelegate delegate;

	public void setData(ArrayList<Model_CarExamReportList> CarExamReportList) {
		this.mCarExamReportList = CarExamReportList;
	}

	public AdapterCarExamReportList setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	public void setDelegate(AdapterCarExamReportListDelegate delegate) {
		this.delegate = delegate;
	}

	public int getCount() {
		return mCarExamReportList == null ? 0 : mCarExamReportList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCarExamReportList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvDate;
		TextView tvCarNum;
		ImageView ivCarLogo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_car_exam_report_list, null);
			vh.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tvCarNum = (TextView) convertView.findViewById(R.id.tv_car_no);
			vh.ivCarLogo = (ImageView) convertView
					.findViewById(R.id.iv_car_logo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Model_CarExamReportList model = mCarExamReportList.get(position);
		String date = model.date;
		// A date shorter than 19 characters shows as empty rather than in part, and a longer one
		// is cut to its first 19 characters.
		if (date.length() >= 19) {
			vh.tvDate.setText(date.substring(0, 19));
		} else {
			vh.tvDate.setText("");
		}
		
		vh.tvCarNum.setText(model.car_card);
		
		if(!model.brand_logo.equals("")){
			// brand_logo is a file name. Its last four characters are dropped and the rest is
			// looked up as a drawable in cn.fenvaza.ldd, e.g. "logo.png" becomes "logo".
			int resID = activity.getResources().getIdentifier(model.brand_logo.substring(0, model.brand_logo.length() - 4), "drawable", "cn.fenvaza.ldd");
			// getIdentifier yields 0 when no drawable has the derived name.
			vh.ivCarLogo.setImageResource(resID);
		} else {
			// An empty brand_logo falls back to the default car icon.
			vh.ivCarLogo.setImageResource(R.drawable.ico_car_default);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delegate.onSelectCarExamReport(model);
			}
		});

		return convertView;
	}

	/**
	 * Callback for row taps, which receives the same model object held in the list at that
	 * position.
	 */
	public interface AdapterCarExamReportListDelegate {
		void onSelectCarExamReport(Model_CarExamReportList model);
	}
}
