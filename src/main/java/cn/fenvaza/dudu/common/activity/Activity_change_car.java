/*
 * Lists every car in the shared UserInfo car list as a tappable row and lets the user pick one.
 * The caller passes the current car's id in the "id" extra, and that car's row gets its check mark
 * shown. Tapping a row returns that row's id and card in the "id" and "car_no" extras with
 * RESULT_OK, then closes the screen.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Activity_change_car extends TitleBaseActivity{
	
	String str_bindCar = "";
	String intent_car_id = "";
	String intent_car_no = "";
	String str_from = "";

	
	@ViewInject(R.id.layout_main)
	private LinearLayout layout_main;

	void init(){
		intent_car_id = getIntent().getStringExtra("id");
		intent_car_no = getIntent().getStringExtra("car_no");
		str_from = getIntent().getStringExtra("from");
	
		layout_main.removeAllViews();
		int car_count = UserInfo.getInstance().array_cars.size();
		for (int i = 0; i < car_count; i++) {
			Model_car model = UserInfo.getInstance().array_cars.get(i);
			View view = getLayoutInflater().inflate(R.layout.item_change_car,null);
			
			TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
			
			tv_name.setText(model.card);
			// The row's model is stored as its tag so that the shared click logic below can read
			// back which car was tapped.
			view.setTag(model);

			// A null or unmatched incoming id makes equals false for every car, so no row is
			// marked. INVISIBLE keeps the icon's space so the rows stay the same width.
			if (model.id.equals(intent_car_id)) {
				view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Model_car modelClick = (Model_car) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("id", modelClick.id);
					intent.putExtra("car_no", modelClick.card);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			});
			layout_main.addView(view);
		}
	}
	
	@Override
	public int setContentContainer() {
		return R.layout.activity_change_car;
	}
	@Override
	public void setInject() {
		ViewUtils.inject(this);
		// inject must run before init, since init uses layout_main, which ViewUtils.inject fills
		// in.
		init();
	}
	
	@Override
	public boolean initTitleBar() {
		setTitleText(getResources().getString(R.string.title_101));
		
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}
	
}
