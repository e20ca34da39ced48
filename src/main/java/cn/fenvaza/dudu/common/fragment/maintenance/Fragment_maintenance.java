/*
 * Shows a car's maintenance summary and lets the user correct its odometer reading.
 * getMaintenanceInfoByNetWork sends Protocol_getMaintenanceInfo, and that protocol fills the
 * shared model_maintenanceInfo. The delegate callbacks at the end of the class store any result
 * text in fields and post a message code to the handler. handleMessage then calls updateUI, which
 * fills the six odometer digit cells, the last and next maintenance summaries, and two grids of
 * items. A calibration sends Protocol_updateOBDMile; on success the fragment broadcasts
 * "refresh_car_id" and reloads the summary.
 */
package cn.fenvaza.dudu.common.fragment.maintenance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.maintenance.Activity_account_by_car;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_add;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_record;
import cn.fenvaza.dudu.common.fragment.mYBaseFragment;
import cn.fenvaza.dudu.common.model.Model_maintenanceInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_getMaintenanceInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_updateOBDMile;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.dialog.InputNumberDialog;
import cn.fenvaza.dudu.tools.dialog.OnInputDialogOk;
import cn.fenvaza.ldd.R;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_maintenance extends mYBaseFragment implements
		View.OnClickListener,Protocol_updateOBDMile.Protocol_UpdateOBDMileDelegate,Protocol_getMaintenanceInfo.Protocol_getMaintenanceInfoDelegate {
	/**
	 * Codes 1 and 2 are posted by the maintenance-info callbacks and dispatched in handleMessage.
	 */
	static final int msg_getMaintenanceInfo_success = 1;
	static final int msg_getMaintenanceInfo_fail = 2;

	/**
	 * Codes 3 and 4 are posted by the odometer-update callbacks.
	 */
	static final int msg_updateOBDMile_success = 3;
	static final int msg_updateOBDMile_fail = 4;

	private TextView tv_calibration;
	private TextView tv_record;
	private ImageView iv_add;
	/**
	 * tv_1 to tv_6 are the six odometer digit cells, filled left to right by setOBDMile.
	 */
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private TextView tv_6;
	private TextView tv_date;
	private TextView tv_money;
	private TextView tv_next_maintenace;
	private TextView tv_next_mile;
	private TextView tv_last_maintenance_mile;
	private TextView tv_last_mile;
	private TextView tv_next_suggest_content;
	LinearLayout layout_last_maintenace_item;
	LinearLayout layout_next_maintenace_item;
	private ImageButton ibtn_right;

	/**
	 * Each request clears this model and the protocol fills it; updateUI reads it once the success
	 * message arrives.
	 */
	Model_maintenanceInfo model_maintenanceInfo;
	/**
	 * Holds the failure text so the handler can show it and pass it to Network.IsLoginOut.
	 */
	String str_getMaintenanceInfo = "";
	String str_updateOBDMile = "";
	/**
	 * Set from the model in updateUI, or from the confirmed value in updateOBDMileSuccess, and
	 * then rendered by setOBDMile.
	 */
	String cur_mile = "";

	/**
	 * Right-aligns the string into six cells and pads the left with "0". For example, "1234" gives
	 * 0,0,1,2,3,4. With seven or more characters only the first six are shown, so "1234567" shows
	 * 123456. An empty string leaves the cells unchanged.
	 */
	void setOBDMile(String cur_mile) {
		int count = cur_mile.length();
		if (count >= 6) {
			tv_1.setText(cur_mile.subSequence(0, 1));
			tv_2.setText(cur_mile.subSequence(1, 2));
			tv_3.setText(cur_mile.subSequence(2, 3));
			tv_4.setText(cur_mile.subSequence(3, 4));
			tv_5.setText(cur_mile.subSequence(4, 5));
			tv_6.setText(cur_mile.subSequence(5, 6));
		} else if (count == 5) {
			tv_1.setText("0");
			tv_2.setText(cur_mile.subSequence(0, 1));
			tv_3.setText(cur_mile.subSequence(1, 2));
			tv_4.setText(cur_mile.subSequence(2, 3));
			tv_5.setText(cur_mile.subSequence(3, 4));
			tv_6.setText(cur_mile.subSequence(4, 5));
		} else if (count == 4) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText(cur_mile.subSequence(0, 1));
			tv_4.setText(cur_mile.subSequence(1, 2));
			tv_5.setText(cur_mile.subSequence(2, 3));
			tv_6.setText(cur_mile.subSequence(3, 4));
		} else if (count == 3) {

			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText(cur_mile.subSequence(0, 1));
			tv_5.setText(cur_mile.subSequence(1, 2));
			tv_6.setText(cur_mile.subSequence(2, 3));
		} else if (count == 2) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText("0");
			tv_5.setText(cur_mile.subSequence(0, 1));
			tv_6.setText(cur_mile.subSequence(1, 2));
		} else if (count == 1) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText("0");
			tv_5.setText("0");
			tv_6.setText(cur_mile.subSequence(0, 1));
		}
	}

	/**
	 * Needs findView to have run and the model to be filled; it is called only from the success
	 * branch of the handler, after an isAdded check.
	 */
	private void updateUI() {
		cur_mile = model_maintenanceInfo.car_mile;
		setOBDMile(cur_mile);
		// When the title equals one of the three named tip strings, it is shown as is in
		// full-width parentheses. Any other title gets the kilometre unit appended, for example
		// "5000" becomes "（5000" + km + "）".
		if (model_maintenanceInfo.last_mile_title
				.equals(getResources().getString(
						R.string.maintenace_tip_routine))
				|| model_maintenanceInfo.last_mile_title.equals(getResources()
						.getString(R.string.maintenace_tip_first))
				|| model_maintenanceInfo.last_mile_title.equals(getResources()
						.getString(R.string.maintenace_tip_sencond))) {
			tv_last_maintenance_mile.setText(getResources().getString(
					R.string.maintenace_tip_207)
					+ "（" + model_maintenanceInfo.last_mile_title + "）");
		} else {
			tv_last_maintenance_mile.setText(getResources().getString(
					R.string.maintenace_tip_207)
					+ "（"
					+ model_maintenanceInfo.last_mile_title
					+ getResources().getString(R.string.com_km) + "）");
		}
		tv_last_mile.setText(model_maintenanceInfo.last_mile
				+ getResources().getString(R.string.com_km));
		// Only the first ten characters of the date are shown. A shorter date leaves the previous
		// text in tv_date.
		if (model_maintenanceInfo.last_date.length() >= 10) {
			tv_date.setText(model_maintenanceInfo.last_date.subSequence(0, 10));
		}
		tv_money.setText(model_maintenanceInfo.last_cost
				+ getResources().getString(R.string.com_unit_yuan));

		if (model_maintenanceInfo.next_mile_title
				.equals(getResources().getString(
						R.string.maintenace_tip_routine))
				|| model_maintenanceInfo.next_mile_title.equals(getResources()
						.getString(R.string.maintenace_tip_first))
				|| model_maintenanceInfo.next_mile_title.equals(getResources()
						.getString(R.string.maintenace_tip_sencond))) {
			tv_next_maintenace.setText(getResources().getString(
					R.string.maintenace_tip_208)
					+ "（" + model_maintenanceInfo.next_mile_title + "）");
		} else {
			tv_next_maintenace.setText(getResources().getString(
					R.string.maintenace_tip_208)
					+ "（"
					+ model_maintenanceInfo.next_mile_title
					+ getResources().getString(R.string.com_km) + "）");
		}

		tv_next_mile.setText(model_maintenanceInfo.next_mile
				+ getResources().getString(R.string.com_km));
		tv_next_suggest_content.setText(model_maintenanceInfo.next_suggest);

		// This one row variable is reused across iterations. A new horizontal row starts on each
		// even index, so each row holds two cells; five items give rows at i=0, 2 and 4 holding 2,
		// 2 and 1 cells.
		LinearLayout layout = null;
		layout_last_maintenace_item.removeAllViews();
		for (int i = 0; i < model_maintenanceInfo.array_last_items_str.size(); i++) {
			// Once the fragment is detached, the whole method returns, so the next-items grid is
			// not rebuilt either.
			if (this.getActivity() == null) {
				return;
			}
			if (i % 2 == 0) {
				layout = new LinearLayout(getActivity());
				// The row id equals the index of its first item. The lookup below therefore adds
				// the row to the container on the first cell only; the second cell finds it
				// already present.
				layout.setId(i);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(lp);

			}
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.item_maintenance, null);
			((TextView) view.findViewById(R.id.tv_name))
					.setText(model_maintenanceInfo.array_last_items_str.get(i));
			// The last item hides its tv_div divider, so no separator trails the final cell.
			if (i == model_maintenanceInfo.array_last_items_str.size() - 1) {
				view.findViewById(R.id.tv_div).setVisibility(View.GONE);
			}

			// Each cell has a fixed size of 110 × 50 dp, converted to pixels for the current
			// screen.
			layout.addView(view, new LinearLayout.LayoutParams(
					dip2px(getActivity(), 110), dip2px(getActivity(), 50)));

			if (layout_last_maintenace_item.findViewById(layout.getId()) == null) {
				layout_last_maintenace_item.addView(layout);
			}
		}

		// This mirrors the last-items grid, but the rows use WRAP_CONTENT width instead of
		// MATCH_PARENT.
		layout_next_maintenace_item.removeAllViews();
		for (int i = 0; i < model_maintenanceInfo.array_next_items_str.size(); i++) {
			if (this.getActivity() == null) {
				break;
			}
			if (i % 2 == 0) {
				layout = new LinearLayout(getActivity());
				layout.setId(i);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(lp);

			}
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.item_maintenance, null);
			((TextView) view.findViewById(R.id.tv_name))
					.setText(model_maintenanceInfo.array_next_items_str.get(i));
			if (i == model_maintenanceInfo.array_next_items_str.size() - 1) {
				view.findViewById(R.id.tv_div).setVisibility(View.GONE);
			}

			layout.addView(view, new LinearLayout.LayoutParams(
					dip2px(getActivity(), 110), dip2px(getActivity(), 50)));
			if (layout_next_maintenace_item.findViewById(layout.getId()) == null) {
				layout_next_maintenace_item.addView(layout);
			}
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.75, 110 dp
		// gives 302.5 + 0.5 = 303 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Runs UI work on the handler's looper. The success branches check isAdded before touching
	 * views; the failure branches show the stored text and let Network.IsLoginOut inspect it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case msg_getMaintenanceInfo_success:
				if (isAdded()) {
					updateUI();
				}
				break;
			case msg_getMaintenanceInfo_fail:
				showToast(str_getMaintenanceInfo);
				Network.IsLoginOut(str_getMaintenanceInfo, getActivity());
				break;

			// Renders the newly confirmed digits at once and then reloads the summary. That reload
			// overwrites cur_mile with the server's car_mile in updateUI.
			case msg_updateOBDMile_success:
				if (isAdded()) {
					showToast(R.string.maintenace_tip_105);
					setOBDMile(cur_mile);
					Intent intent = new Intent("refresh_car_id");
					getActivity().sendBroadcast(intent);
					getMaintenanceInfoByNetWork();
				}
				break;

			case msg_updateOBDMile_fail:
				showToast(R.string.maintenace_tip_106);
				Network.IsLoginOut(str_updateOBDMile, getActivity());
				break;

			}
		};
	};
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_maintenace, null);
		// A fresh model is created before findView and the first load, so the network call always
		// has a target to fill.
		model_maintenanceInfo = new Model_maintenanceInfo();

		findView();
		getMaintenanceInfoByNetWork();
		return view;
	}

	void findView() {
		tv_calibration = (TextView)view. findViewById(R.id.tv_calibration);
		// Underlines the calibration link text.
		tv_calibration.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		tv_record = (TextView)view. findViewById(R.id.tv_record);
		iv_add = (ImageView)view. findViewById(R.id.iv_add);
		tv_1 = (TextView)view. findViewById(R.id.tv_1);
		tv_2 = (TextView)view. findViewById(R.id.tv_2);
		tv_3 = (TextView)view. findViewById(R.id.tv_3);
		tv_4 = (TextView)view. findViewById(R.id.tv_4);
		tv_5 = (TextView)view. findViewById(R.id.tv_5);
		tv_6 = (TextView)view. findViewById(R.id.tv_6);
		tv_last_maintenance_mile = (TextView)view.findViewById(R.id.tv_last_maintenance_mile);
		tv_date =(TextView) view.findViewById(R.id.tv_date);
		tv_last_mile = (TextView)view. findViewById(R.id.tv_last_mile);
		tv_money = (TextView)view. findViewById(R.id.tv_money);
		tv_next_maintenace = (TextView)view.findViewById(R.id.tv_next_maintenace);
		tv_next_mile = (TextView)view. findViewById(R.id.tv_next_mile);
		tv_next_suggest_content =(TextView) view
				.findViewById(R.id.tv_next_suggest_content);
		layout_last_maintenace_item = (LinearLayout) view
				.findViewById(R.id.layout_last_maintenace_item);
		layout_next_maintenace_item = (LinearLayout)view
				.findViewById(R.id.layout_next_maintenace_item);
		ibtn_right = (ImageButton) view.findViewById(R.id.ibtn_right);
		tv_record.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		tv_calibration.setOnClickListener(this);
		ibtn_right.setOnClickListener(this);
	}

	/**
	 * The progress dialog stays up until one of the get-info callbacks dismisses it. Clearing the
	 * model first keeps stale values from mixing with the new response.
	 */
	private void getMaintenanceInfoByNetWork() {
		if(getConnectNetState()){
			showProgressDialog(getResources().getString(
					R.string.maintenace_tip_107));
			model_maintenanceInfo.clear();
			Protocol_getMaintenanceInfo _protocol = new Protocol_getMaintenanceInfo()
					.setDelete(this);
			_protocol.setData(model_maintenanceInfo);
			new Network().send(_protocol, 1);
		}
		else{
			Toast.makeText(getActivity(), AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The entered text is sent as is. The result comes back through updateOBDMileSuccess or
	 * updateOBDMileFailed.
	 */
	private void updateOBDByNetWork(String mile) {
		if(getConnectNetState()){
			showProgressDialog(getResources().getString(
					R.string.maintenace_tip_108));
			Protocol_updateOBDMile _protocol = new Protocol_updateOBDMile()
					.setDelete(this);
			_protocol.setData(mile);
			new Network().send(_protocol, 1);
		}
		else{
			showToast(AppConstants.net_connect_tip);
		}
	}

	/**
	 * Builds a number-only text field inside an alert dialog. OK sends the trimmed text and hides
	 * the keyboard; Cancel closes the dialog and hides the keyboard.
	 */
	void updateOBD() {
		final EditText et = new EditText(getActivity());
		et.setInputType(InputType.TYPE_CLASS_NUMBER);

		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.com_input))
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton(getResources().getString(R.string.com_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 按下确定键后的事件
								String mile = et.getText().toString().trim();

								MyLog.e("mile", mile);
								updateOBDByNetWork(mile);

								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.com_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 按下取消按钮之后的事件
								dialog.cancel();
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
							}
						}).show();

		// Asks for the soft keyboard one second later, after the dialog has had time to show the
		// field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
			}
		}, 1000);
	}

	/**
	 * Visitors get a register prompt instead of the add or calibrate actions. Request code 1 (add)
	 * and request code 0 (record) are matched in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			if (UserInfo.IsVisiter()) {
				showToast(getResources().getString(
						R.string.tip_visiter_register));
			} else {
				Intent _intent = new Intent(getActivity(),
						Activity_maintenance_add.class);
				_intent.putExtra("from", "new");
				startActivityForResult(_intent, 1);
			}
			break;

		case R.id.ibtn_right:
			startActivity(new Intent(getActivity(),
					Activity_account_by_car.class));
			break;
		case R.id.tv_calibration:
			if (UserInfo.IsVisiter()) {
				showToast(getResources().getString(
						R.string.tip_visiter_register));
			} else {
				final InputNumberDialog dialog = new InputNumberDialog(
						getActivity(), R.style.MyDialog);
				dialog.show();

				// Limits input to six characters, matching the six odometer digit cells.
				dialog.setMaxLength(6);
				dialog.setOnInputDialogOk(new OnInputDialogOk() {

					@Override
					public void setOnInputDialogOk(String mile) {
						// An empty entry shows a toast ("mileage cannot be empty") and keeps the
						// dialog open. Only a non-empty entry is sent, and then the dialog is
						// dismissed.
						if (!mile.equals("")) {
							updateOBDByNetWork(mile);
							dialog.dismiss();
						} else {
							showToast("里程不能为空");
						}
					}
				});

			}
			break;
		case R.id.tv_record:
			Intent _intent = new Intent(getActivity(),
					Activity_maintenance_record.class);
			startActivityForResult(_intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results matter. The record screen (0) triggers a reload only when it
		// returns "bChange" set to true, while the add screen (1) always triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				boolean bChange = data.getBooleanExtra("bChange", false);
				if (bChange) {
					getMaintenanceInfoByNetWork();
				}
				break;
			case 1:
				getMaintenanceInfoByNetWork();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * cur_mile is stored before the message is posted, so the handler renders the value that was
	 * just accepted.
	 */
	@Override
	public void updateOBDMileSuccess(String mile) {
		cur_mile = mile;
		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_updateOBDMile_success);
	}

	@Override
	public void updateOBDMileFailed(String failedMsg) {
		this.str_updateOBDMile = failedMsg;

		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_updateOBDMile_fail);
	}

	@Override
	public void getMaintenanceInfoSuccess() {
		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_getMaintenanceInfo_success);
	}

	/**
	 * The message text is saved before posting, because the handler reads it from the field rather
	 * than from the Message.
	 */
	@Override
	public void getMaintenanceInfoFailed(String message) {
		str_getMaintenanceInfo = message;
		dissmissProgressDialog();
		handler.sendEmptyMessage(msg_getMaintenanceInfo_fail);

	}
}
