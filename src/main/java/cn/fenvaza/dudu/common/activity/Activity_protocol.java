/*
 * Static screen that shows the activity_protocol layout under a privacy-policy title, with a back
 * button that finishes it.
 */
package cn.fenvaza.dudu.common.activity;

import android.view.View;

import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.ldd.R;

public class Activity_protocol extends TitleBaseActivity
{
	@Override
	public int setContentContainer()
	{
		return R.layout.activity_protocol;
	}

	/**
	 * Left empty, since this class keeps no view fields to bind.
	 */
	@Override
	public void setInject()
	{
	}

	@Override
	public boolean initTitleBar() {
		setTitleText("隐私政策");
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
