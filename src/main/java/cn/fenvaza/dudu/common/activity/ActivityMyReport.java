/*
 * Hosts two report fragments in the realtabcontent container and switches between them with two
 * top buttons, while the back image closes the screen. onCreate binds views and listeners, then
 * initView attaches the vehicle-analysis fragment under tag "1". A button click restyles both
 * buttons as a pressed/default pair, hides the other fragment and shows its own, creating and
 * adding it under tag "1" or "2" the first time. onClick uses the two fragment fields to decide
 * whether to add or show.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.fenvaza.dudu.common.fragment.Fragment_CarExamReport;
import cn.fenvaza.dudu.common.fragment.Fragment_vehicleAnalysis;
import cn.fenvaza.ldd.R;

public class ActivityMyReport extends FragmentActivity implements View.OnClickListener{

	private Button btnAnalyze,btnDetection;
	private ImageView ivBack;
	/**
	 * Shown by default; null until initView looks it up or creates it.
	 */
	Fragment_vehicleAnalysis fragment_vehicleAnalysis;
	/**
	 * Stays null until the exam-report button is first pressed, unless the fragment manager
	 * already holds a fragment tagged "2".
	 */
	Fragment_CarExamReport fragment_CarExamReport;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_report);
		findView();
		initView();
	}
	void findView()
	{
		btnAnalyze = (Button) findViewById(R.id.btn_vehicleAnalysis_list);
		btnDetection = (Button) findViewById(R.id.btn_carExamReport_count);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		
		btnAnalyze.setOnClickListener(this);
		btnDetection.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}
	void initView()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Looking up by tag reuses fragments the manager already holds, for example after the
		// activity is recreated, so a second copy is not stacked on top.
		fragment_vehicleAnalysis = (Fragment_vehicleAnalysis) fm.findFragmentByTag("1");
		fragment_CarExamReport = (Fragment_CarExamReport) fm.findFragmentByTag("2");
		if (fragment_vehicleAnalysis == null) {
			fragment_vehicleAnalysis = new Fragment_vehicleAnalysis();	
			
		} 
		// Adds only when not yet attached, so a restored fragment is kept as it is.
		if (!fragment_vehicleAnalysis.isAdded()) {
			ft.add(R.id.realtabcontent, fragment_vehicleAnalysis,"1");
		}
		ft.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.btn_vehicleAnalysis_list:
			btnAnalyze.setBackgroundResource(R.drawable.img_account_by_car_leftbtn_press);
			btnDetection.setBackgroundResource(R.drawable.img_account_by_car_rightbtn_default);
			btnAnalyze.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
			btnDetection.setTextColor(getResources().getColor(R.color.account_by_car_blue));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Skips the hide when the exam report has never been opened.
			if (fragment_CarExamReport != null) {
				ft.hide(fragment_CarExamReport);
			}
			// Tag "1" must match the one used in initView so that later lookups find this
			// instance.
			if (fragment_vehicleAnalysis == null) {
				fragment_vehicleAnalysis = new Fragment_vehicleAnalysis();
				ft.add(R.id.realtabcontent, fragment_vehicleAnalysis,"1");
			} else {
				ft.show(fragment_vehicleAnalysis);
			}
			ft.commit();
			break;
			
		case R.id.btn_carExamReport_count:
			btnDetection.setBackgroundResource(R.drawable.img_account_by_car_rightbtn_press);
			btnAnalyze.setBackgroundResource(R.drawable.img_account_by_car_leftbtn_default);
			btnDetection.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
			btnAnalyze.setTextColor(getResources().getColor(R.color.account_by_car_blue));
			FragmentManager tm = getSupportFragmentManager();
			FragmentTransaction at = tm.beginTransaction();
			if (fragment_vehicleAnalysis != null) {
				at.hide(fragment_vehicleAnalysis);
			}
			// The first press creates and adds the report under tag "2"; later presses only show
			// the existing one.
			if (fragment_CarExamReport == null) {
				fragment_CarExamReport = new Fragment_CarExamReport();
				at.add(R.id.realtabcontent, fragment_CarExamReport,"2");
			} else {
				at.show(fragment_CarExamReport);
			}
			at.commit();
			break;

		default:
			break;
		}
	}
}
