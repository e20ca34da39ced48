/*
 * Shows one trip record passed in the starting intent and lets the user edit its remark and place
 * names on a second screen. onCreate fills every field once. showPlaces fills the three editable
 * lines and is called again when the edit screen returns its values, which are written into
 * record_model itself.
 */
package cn.fenvaza.dudu.common.activity.driverrecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.ldd.R;

/**
 * 行程详情：显示 Activity_driving_record 传来的一条行程（driver_record_item），
 * 编辑按钮打开 Activity_driving_record_detail_edit，保存后显示返回的备注、起点、终点。
 */
public class Activity_driving_record_detail extends BaseActivity implements View.OnClickListener {
	static final int REQUEST_EDIT = 1;
	Model_driver_record record_model;
	TextView driver_record_time, driver_record_begin, driver_record_end, driver_record_remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_record_detail);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_edit).setOnClickListener(this);
		driver_record_time = (TextView) findViewById(R.id.driver_record_time);
		driver_record_begin = (TextView) findViewById(R.id.driver_record_begin);
		driver_record_end = (TextView) findViewById(R.id.driver_record_end);
		driver_record_remark = (TextView) findViewById(R.id.driver_record_remark);

		record_model = (Model_driver_record) getIntent().getSerializableExtra(Activity_driving_record.DRIVER_RECORD_ITEM);
		// Without a record the screen stays blank and the edit button does nothing, as onClick
		// checks the same field.
		if (record_model == null) {
			return;
		}
		driver_record_time.setText(record_model.ignition_time + " — " + record_model.flameout_time);
		((TextView) findViewById(R.id.driver_record_score)).setText(record_model.drive_score);
		((TextView) findViewById(R.id.driver_record_mileage)).setText(record_model.run_mileage + "  KM");
		((TextView) findViewById(R.id.driver_record_duration)).setText(duration(record_model.run_duration));
		((TextView) findViewById(R.id.driver_record_cost)).setText(record_model.total_cost + "  元");
		((TextView) findViewById(R.id.driver_record_oil)).setText(record_model.per_oil_consume + "  L/100KM");
		showPlaces();
	}

	/** 起点、终点优先显示用户编辑过的名称（begin_pos/end_pos），否则显示定位地址 */
	void showPlaces() {
		driver_record_begin.setText(isEmpty(record_model.begin_pos) ? record_model.begin_position : record_model.begin_pos);
		driver_record_end.setText(isEmpty(record_model.end_pos) ? record_model.end_position : record_model.end_pos);
		driver_record_remark.setText(record_model.run_remark);
	}

	static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	/** 秒数转成 "h小时m分钟" */
	static String duration(String second) {
		try {
			int s = Integer.parseInt(second);
			// Hours appear only when there is at least one full hour, and minutes are what remains
			// of the hour; for example 3725 gives 1小时2分钟, 600 gives 10分钟 and 45 gives 不足一分钟.
			return s < 60 ? "不足一分钟" : (s / 3600 > 0 ? s / 3600 + "小时" : "") + s / 60 % 60 + "分钟";
		} catch (NumberFormatException e) {
			// A null or non-numeric value also lands here, as Integer.parseInt throws
			// NumberFormatException for both, and the duration line stays empty.
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_edit:
			if (record_model != null) {
				Intent intent = new Intent(this, Activity_driving_record_detail_edit.class);
				intent.putExtra(Activity_driving_record.DRIVER_RECORD_ITEM, record_model);
				startActivityForResult(intent, REQUEST_EDIT);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed edit with data changes the record; a cancel leaves the screen as it
		// was. A missing extra becomes null, so an empty begin or end name falls back to the
		// located address in showPlaces.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
			record_model.run_remark = data.getStringExtra("edit_remark");
			record_model.begin_pos = data.getStringExtra("edit_begin");
			record_model.end_pos = data.getStringExtra("edit_end");
			showPlaces();
		}
	}
}
