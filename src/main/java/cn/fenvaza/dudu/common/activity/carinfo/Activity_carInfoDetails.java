/*
 * Shows one car's details from a ModelCarInfo read from the launching intent under
 * "ser_key_ModelCarInfo", and lets a non-visitor open the edit screen with that same model.
 * setInject binds the annotated views and then calls init, which reads the extra and fills them
 * through showUI, so the views must be injected before showUI runs. The edit screen's result
 * replaces the shared model and the views are redrawn. Leaving by the title back button or the
 * back key returns the current model to the caller with RESULT_OK.
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 车辆信息详情
 */
public class Activity_carInfoDetails extends TitleBaseActivity {

	/**
	 * The car being shown. It is replaced by the edit screen's result and handed back to the
	 * caller in goBack.
	 */
	ModelCarInfo model;

	@ViewInject(R.id.tv_vel_brand)
	private TextView tv_vel_brand; // 品牌
	@ViewInject(R.id.tv_vel_model)
	private TextView tv_vel_model; // 型号
	@ViewInject(R.id.tv_vel_type)
	private TextView tv_vel_type; // 车型
	@ViewInject(R.id.tv_purchase_date)
	private TextView tv_purchase_date; // 购买日期
	@ViewInject(R.id.tv_plate_number)
	private TextView tv_plate_number; // 车牌号
	@ViewInject(R.id.tv_vin)
	private TextView tv_vin; // VIN号
	@ViewInject(R.id.tv_imei)
	private TextView tv_imei; // imei号
	@ViewInject(R.id.tv_imsi)
	private TextView tv_imsi; // imsi号

	@ViewInject(R.id.tv_emissions)
	private TextView tv_emissions; // 排量
	@ViewInject(R.id.tv_transmission_type)
	private TextView tv_transmission_type; // 变速箱
	@ViewInject(R.id.tv_fuel_type)
	private TextView tv_fuel_type; // 标号

	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 0 is the one the edit button passes to startActivityForResult. The
			// result carries the updated model under the same key that init reads.
			case 0: // 编辑页返回
				model = (ModelCarInfo) data.getSerializableExtra("ser_key_ModelCarInfo");
				showUI();
				break;
			}
		}
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_car_details;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		// 初始化标题栏
		setTitleText("车辆信息详情");
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		};
		// 设置返回键
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);

		// 编辑按钮
		View.OnClickListener rightButtonSecondOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visitors get a tip toast, and the edit screen is not opened.
				if (UserInfo.getInstance().bVisiter) {
					showToast(AppConstants.visiter_tip);
				} else {
					Intent intent = new Intent(Activity_carInfoDetails.this, Activity_edit_carDetails.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("ser_key_ModelCarInfo", model);
					intent.putExtras(mBundle);
					intent.putExtra("from", "edit");
					// Request code 0 pairs with case 0 in onActivityResult.
					startActivityForResult(intent, 0);
				}
			}
		};
		setRightButtonSecond(R.string.title_right_edit, rightButtonSecondOnClick);
		setRightButtonSecondVisible(true);
		setRightButtonFirstVisible(false);
		return true;
	}

	void init() {
		// This instance is overwritten on the next line. If the extra is absent, model ends up
		// null.
		model = new ModelCarInfo();
		model = (ModelCarInfo) getIntent().getSerializableExtra("ser_key_ModelCarInfo");
		showUI();
	}

	void showUI() {
		tv_vel_brand.setText(model.vehicle_brand);
		tv_vel_model.setText(model.vel_model);
		tv_vel_type.setText(model.vel_type);
		tv_plate_number.setText(model.plate_number);
		tv_vin.setText(model.VIN);
		tv_purchase_date.setText(model.purchase_date);
		// Emissions are divided by 1000 and printed with one decimal, so 1598 becomes "1.6L".
		tv_emissions.setText(String.format("%.1fL", model.emissions / 1000.0f));
		tv_imei.setText(model.imei);
		tv_imsi.setText(model.imsi);

		// Codes "1" to "6" choose a label. Any other code leaves the text as it already is.
		if (model.transmission_type.equals("1")) {
			tv_transmission_type.setText("自动（AT）");
		} else if (model.transmission_type.equals("2")) {
			tv_transmission_type.setText("手动（MT）");
		} else if (model.transmission_type.equals("3")) {
			tv_transmission_type.setText("手自一体");
		} else if (model.transmission_type.equals("4")) {
			tv_transmission_type.setText("无极变速（CVT）");
		} else if (model.transmission_type.equals("5")) {
			tv_transmission_type.setText("双离合变速(DSG)");
		} else if (model.transmission_type.equals("6")) {
			tv_transmission_type.setText("序列变速箱(AMT)");
		}

		// Only codes "1" to "4" set a label. Other codes leave the text unchanged.
		if (model.fuel_type.equals("1")) {
			tv_fuel_type.setText("0#（柴油）");
		} else if (model.fuel_type.equals("2")) {
			tv_fuel_type.setText("90#（京89#）");
		} else if (model.fuel_type.equals("3")) {
			tv_fuel_type.setText("93#（京92#）");
		} else if (model.fuel_type.equals("4")) {
			tv_fuel_type.setText("97#（京95#）");
		}

		// An empty logo string leaves the image view as the layout set it.
		if (!model.brand_logo.equals("")) {
			// Drops the last four characters (e.g. "xxx.png" becomes "xxx") and looks the rest up
			// as a drawable in package cn.fenvaza.ldd.
			int resID = getResources().getIdentifier(model.brand_logo.substring(0, model.brand_logo.length() - 4),
					"drawable", "cn.fenvaza.ldd");
			iv_photo.setImageResource(resID);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed and routed through goBack. Every other key returns false
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			flag = true;
		}
		return flag;
	}

	/**
	 * Reuses the launching intent as the result and puts the current, possibly edited, model into
	 * it. The caller always receives RESULT_OK, even when nothing was edited.
	 */
	void goBack() {
		Intent intent = getIntent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("ser_key_ModelCarInfo", model);
		intent.putExtras(mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}
}
