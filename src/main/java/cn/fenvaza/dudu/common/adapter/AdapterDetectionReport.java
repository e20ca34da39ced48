/*
 * Shows the items of a car exam report as rows of project name, measured value, result, reference
 * value and unit, from the list passed to setArrayParks. Rows are recycled by keeping a ViewHolder
 * in each view's tag. Each bound field is rewritten on every call, so a reused row shows only the
 * current item. setParent must be called before the first row is drawn.
 */
package cn.fenvaza.dudu.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_carExamReport;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

public class AdapterDetectionReport extends BaseAdapter {

	Activity activity;
	private ArrayList<Model_carExamReport> mCarExamReport;

	public void setArrayParks(ArrayList<Model_carExamReport> Model_carExamReport) {
		this.mCarExamReport = Model_carExamReport;
	}

	public AdapterDetectionReport setParent(Activity activity) {
		this.activity = activity;
		return this;
	}

	public int getCount() {
		// A list that was never set counts as empty.
		return mCarExamReport == null ? 0 : mCarExamReport.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null check here, so getItem must only be called for positions below getCount
		// after setArrayParks has run.
		return mCarExamReport.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView tvSerial;
		TextView tvProject;
		TextView tvValue;
		TextView tvResult;
		TextView tvReference_value;
		TextView tvUnit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = activity
					.getLayoutInflater()
					.inflate(R.layout.item_activity_detection_report, null);
			vh = new ViewHolder();
			// The serial-number view is found and held, but nothing below fills it, so it keeps
			// the layout's text.
			vh.tvSerial = (TextView) convertView
					.findViewById(R.id.tv_data_serial_number);
			vh.tvProject = (TextView) convertView
					.findViewById(R.id.tv_detection_project);
			vh.tvValue = (TextView) convertView
					.findViewById(R.id.tv_detection_value);
			vh.tvResult = (TextView) convertView
					.findViewById(R.id.tv_detection_result);
			vh.tvReference_value = (TextView) convertView
					.findViewById(R.id.tv_reference_value);
			vh.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Model_carExamReport _model = mCarExamReport.get(position);
		vh.tvProject.setText(_model.name);
		// Logs each project name under an empty tag every time a row is drawn.
		MyLog.e("", "" + _model.name);
		vh.tvValue.setText(_model.value_exam);
		vh.tvResult.setText(_model.result);
		vh.tvReference_value.setText(_model.value_reference);
		vh.tvUnit.setText(_model.unit);

		return convertView;
	}

}
