/*
 * Lets the user edit the remark, start place and end place of a driving record received as
 * "driver_record_item", then send them to the server. Submit validates the fields and sends a
 * Protocol_updateRecordDetail through Network. The delegate callbacks dismiss the progress dialog
 * and post the outcome to a Handler, which shows toasts. On success the handler also returns the
 * trimmed fields as the activity result, broadcasts "refresh" and finishes.
 */
package cn.fenvaza.dudu.common.activity.driverrecord;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenvaza.dudu.common.model.Model_driver_record;
import cn.fenvaza.dudu.common.protocol.Protocol_updateRecordDetail;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

public class Activity_driving_record_detail_edit extends BaseActivity implements View.OnClickListener,
		Protocol_updateRecordDetail.Protocol_updateRecordDetailDelegate {
	/**
	 * Holds the record's id, which is passed as the first argument of setData on submit.
	 */
	String car_vid;
	String run_remark;
	String begin_pos;
	String end_pos;

	EditText et_remark;
	EditText et_start;
	EditText et_end;

	ImageView iv_back;
	Button bt_cancel;
	Button bt_sumbit;
	/**
	 * Message codes the delegate callbacks use when posting to the handler.
	 */
	static final int UPDATE_RECORD_SUCCESS = 0;
	static final int UPDATE_RECORD_FAIL = 1;

	Model_driver_record record_model;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_driving_record_detail_edit);

		findView();

		if (getIntent() != null) {

			record_model = (Model_driver_record) getIntent().getSerializableExtra("driver_record_item");

			// Without a record, the fields stay blank and car_vid stays null.
			if (record_model == null) {
				return;
			}
			this.car_vid = record_model.id;
			// The remark is copied into the field only when it is non-empty.
			if (record_model.run_remark != null && !record_model.run_remark.equals("")) {
				this.run_remark = record_model.run_remark;
				et_remark.setText(run_remark);
			}
			// A non-empty begin_pos takes precedence. Otherwise begin_position is shown. The end
			// place follows the same rule below.
			if (record_model.begin_pos != null && !record_model.begin_pos.equals("")) {
				this.begin_pos = record_model.begin_pos;
			} else {
				this.begin_pos = record_model.begin_position;
			}
			if (record_model.end_pos != null && !record_model.end_pos.equals("")) {
				this.end_pos = record_model.end_pos;
			} else {
				this.end_pos = record_model.end_position;
			}
			et_start.setText(begin_pos);
			et_end.setText(end_pos);
		}

	}

	private void findView() {
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_start = (EditText) findViewById(R.id.et_start);
		et_end = (EditText) findViewById(R.id.et_end);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_sumbit = (Button) findViewById(R.id.bt_sumbit);

		iv_back.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_sumbit.setOnClickListener(this);
	}

	/**
	 * Handler() with no arguments is bound to the looper of the thread that creates the activity.
	 * The callbacks post here so the toasts and finish run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_RECORD_SUCCESS:
				int flag = (Integer) msg.obj;
				// The server result 0 means saved and 1 means failed. Any other value is ignored,
				// and the screen stays open.
				switch (flag) {
				case 0:

					showToast("保存成功");
					// 这里的intent是详情页调用的编辑资料
					Intent intent = new Intent(Activity_driving_record_detail_edit.this,
							Activity_driving_record_detail.class);
					// The values are read again from the fields when the reply arrives, trimmed,
					// rather than the ones sent.
					intent.putExtra("edit_remark", et_remark.getText().toString().trim());
					intent.putExtra("edit_begin", et_start.getText().toString().trim());
					intent.putExtra("edit_end", et_end.getText().toString().trim());
					setResult(RESULT_OK, intent);

					// 通知刷新
					Intent intent21 = new Intent("refresh");
					sendBroadcast(intent21);

					finish();
					break;
				case 1:
					showToast("保存失败");
					break;
				default:
					break;
				}
				break;
			case UPDATE_RECORD_FAIL:
				String msgStr = (String) msg.obj;
				showToast(msgStr);
				// The failure text is also passed to Network.IsLoginOut along with this activity.
				Network.IsLoginOut(msgStr, Activity_driving_record_detail_edit.this);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_sumbit:
			updateRecordDetailBynet();
			break;
		}
	}

	/**
	 * 上传行程信息
	 * */
	private void updateRecordDetailBynet() {
		if (getConnectNetState()) {
			// Start and end must both be non-empty after trimming and at most 15 characters. The
			// length limit is counted before trimming, and the remark is not checked.
			if (et_start.getText().toString().trim().length() != 0
					&& et_end.getText().toString().trim().length() != 0) {
				if (et_start.getText().length() <= 15 && et_end.getText().length() <= 15) {

					showProgressDialog(R.string.driverrecord_tip3);
					// setDelete is given this activity, which implements the success and failure
					// callbacks below.
					Protocol_updateRecordDetail _protocol = new Protocol_updateRecordDetail().setDelete(this);
					_protocol.setData(car_vid, et_remark.getText().toString().trim(), et_start.getText().toString()
							.trim(), et_end.getText().toString().trim());
					new Network().send(_protocol, 1);
				} else {
					showToast("输入的字数不能超过15位");
				}
			} else {
				showToast(R.string.driverrecord_tip4);
			}
		} else {
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void updateRecordDetailSuccess(int result) {
		// The dialog is dismissed before posting, so it closes on both outcomes.
		dissmissProgress();
		Message msg = handler.obtainMessage(UPDATE_RECORD_SUCCESS);
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override
	public void updateRecordDetailFailed(String message) {
		dissmissProgress();
		Message msg = handler.obtainMessage(UPDATE_RECORD_FAIL);
		msg.obj = message;
		handler.sendMessage(msg);
	}

}
