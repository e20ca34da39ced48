/*
 * Ranking screen with two scope radio buttons and three category radio buttons; onClick acts only
 * on the back image, which closes the activity.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.fenvaza.ldd.R;

/**
 * 排行榜页面
 */
public class ActivityRanking extends Activity implements View.OnClickListener{

	private RadioButton rbAll,rbFriend,rbRoad,rbFuel,rbMileage;
	private ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		findView();
		setListener();
	}
	void findView()
	{
		rbAll = (RadioButton) findViewById(R.id.rabtn_all_ranking);
		rbFriend = (RadioButton) findViewById(R.id.rabtn_friend_ranking);
		rbRoad = (RadioButton) findViewById(R.id.btn_road_sense);
		rbFuel = (RadioButton) findViewById(R.id.btn_fuel);
		rbMileage = (RadioButton) findViewById(R.id.btn_mileage);
		ivBack = (ImageView) findViewById(R.id.iv_ranking_back);
	}
	void setListener()
	{
		// Clicks on rbRoad also reach onClick, but its id matches no case and falls to default;
		// the other radio buttons get no listener here.
		rbRoad.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ranking_back:
			finish();
			break;

		default:
			break;
		}
	}
}
