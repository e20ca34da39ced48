/*
 * Shows a checklist of the user's cars and returns the checked rows to the caller. Each row's tag
 * is a Boolean checked flag, and its iv_right tag is the Model_car whose id and card are returned.
 * When "from" is "range", an extra first row stands for all cars with id "-1". Checking it clears
 * the car rows, and checking a car clears it. The confirm button gathers the checked rows into
 * parallel "id" and "car_no" lists and finishes with RESULT_OK.
 */
package cn.fenvaza.dudu.common.activity.electron;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class Activity_electron_change_car extends TitleBaseActivity {
	@ViewInject(R.id.layout_main)
	private LinearLayout layout_main;

	String str_bindCar = "";

	String intent_car_id="";
	String intent_car_no="";

	String str_from="";

	@Override
	public int setContentContainer() {
		return R.layout.activity_change_car;
	}

	/**
	 * Injection fills layout_main, so it must come before init.
	 */
	@Override
	public void setInject() {
		ViewUtils.inject(this);
		init();
	}

	void init() {
		intent_car_id=getIntent().getStringExtra("id");
		intent_car_no=getIntent().getStringExtra("car_no");
		str_from=getIntent().getStringExtra("from");

		MyLog.e("intent_car_id",intent_car_id);
		// Car ids that arrive checked, for example "5,7", or "-1" for all cars.
		String[] array_id = intent_car_id.split(",");
		// Clearing first keeps the all-cars row at index 0. The click handlers rely on that
		// position.
		layout_main.removeAllViews();

		if (str_from!=null&&str_from.equals("range")) {
			View view=getLayoutInflater().inflate(R.layout.item_change_car, null);
			((TextView)view.findViewById(R.id.tv_name)).setText(getResources().getString(R.string.tip_1107));
			// Its id of "-1" lets confirm return "-1", which the range screen treats as all cars.
			Model_car model=new Model_car();
			model.id="-1";
			model.card=getResources().getString(R.string.tip_1107);
			view.findViewById(R.id.iv_right).setTag(model);

			// The loop stops at the first "-1" with the row checked. If there is no match, the
			// last pass leaves the row unchecked.
			for(int k=0;k<array_id.length;k++) {
				String str_id=array_id[k];
				if(str_id.equals("-1")){
					view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
					view.setTag(true);
					MyLog.e("Activity_electron_change_car", str_id);
					break;
				}else{
					view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
					view.setTag(false);
				}
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null tag counts as unchecked.
					if(view.getTag()!=null&&(Boolean)view.getTag()){
						view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
						view.setTag(false);
					}else{
						view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
						view.setTag(true);
					}
					// Starts at 1 to skip the all-cars row itself, then unchecks every car row.
					for(int k=1;k<layout_main.getChildCount();k++){
						View child_view=layout_main.getChildAt(k);
						child_view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
						child_view.setTag(false);
					}
				}
			});
			layout_main.addView(view);
		}

		int car_count = UserInfo.getInstance().array_cars.size();
		for (int i = 0; i < car_count; i++) {
			Model_car model = UserInfo.getInstance().array_cars.get(i);
			View view = getLayoutInflater().inflate(R.layout.item_change_car, null);
			((TextView) view.findViewById(R.id.tv_name)).setText(model.card);
			view.findViewById(R.id.iv_right).setTag(model);


			// Same matching as above. A row is checked if any passed id equals this car's id.
			for(int k=0;k<array_id.length;k++){
				String str_id=array_id[k];
				if(str_id.equals(model.id)){
					view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
					view.setTag(true);
					break;
				}else{
					view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
					view.setTag(false);
				}
			}




			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(view.getTag()!=null&&(Boolean)view.getTag()){
						view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
						view.setTag(false);
					}else{
						view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
						view.setTag(true);
					}
					// Row 0 is unchecked only when its label is the all-cars text. In range mode
					// that is the added row.
					if (layout_main.getChildCount()>0) {
						View child_view=layout_main.getChildAt(0);
						if(((TextView)child_view.findViewById(R.id.tv_name)).getText().toString().equals(getResources().getString(R.string.tip_1107))){
							child_view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
							child_view.setTag(false);
						}
					}
				}
			});

			layout_main.addView(view);
		}
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	public boolean initTitleBar() {
		setTitleText(getResources().getString(R.string.tip_1109));

		View.OnClickListener leftButtonOnClick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);

		View.OnClickListener rightButtonSecondOnClick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two lists are filled together, so index i in each refers to the same row, in
				// screen order.
				ArrayList<String> array_id=new ArrayList<>();
				ArrayList<String> array_car_no=new ArrayList<>();

				for(int i=0;i<layout_main.getChildCount();i++){
					View child_view=layout_main.getChildAt(i);
					if(child_view.getTag()!=null&&(Boolean)child_view.getTag()){
						Model_car model=(Model_car) child_view.findViewById(R.id.iv_right).getTag();
						array_id.add(model.id);
						array_car_no.add(model.card);
					}
				}

				// The lists go on the launching intent, which is returned as the result.
				getIntent().putStringArrayListExtra("id", array_id);
				getIntent().putStringArrayListExtra("car_no", array_car_no);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		};
		setRightButtonSecond(R.string.electron_title_right_ok, rightButtonSecondOnClick);
		setRightButtonSecondVisible(true);

		// Only the second right button, the confirm button, is shown.
		setRightButtonFirstVisible(false);

		return true;
	}
}
