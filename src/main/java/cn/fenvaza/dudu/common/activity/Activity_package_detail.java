/*
 * Shows the details of one package passed in the intent under the key "package": its data amount
 * in megabytes or gigabytes, its name, its validity span and its description.
 */
package cn.fenvaza.dudu.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_Package_rec;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.ldd.R;

import java.math.BigDecimal;

public class Activity_package_detail extends BaseActivity{
	
	TextView tv_fluxAmount,tv_packagename,tv_vailtdy,tv_packagedesp;
	ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_detail);
		tv_fluxAmount = (TextView) findViewById(R.id.tv_fluxAmount);
		tv_packagename = (TextView) findViewById(R.id.tv_packagename);
		tv_vailtdy = (TextView) findViewById(R.id.tv_vailtdy);
		tv_packagedesp = (TextView) findViewById(R.id.tv_packagedesp);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		
		iv_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The extra must be a Model_Package_rec whose fluxAmount contains a dot; only the digits
		// before that dot are used.
		if(getIntent()!=null){
			Model_Package_rec model = (Model_Package_rec) getIntent().getSerializableExtra("package");	
			
			int dot = model.fluxAmount.indexOf(".");
			String strFlux = model.fluxAmount.substring(0, dot);
			// Below 1024 the integer shows as megabytes, e.g. "500.00" gives "500M". From 1024 up
			// it is divided by 1024, e.g. "1536.00" gives 1.5 and so "1.5G".
			if(Integer.parseInt(strFlux) < 1024){
				tv_fluxAmount.setText(strFlux+"M");
			}else{
				float flux = Float.parseFloat(strFlux)/1024.0f;
				String fluxstr = String.valueOf(flux);
				int d  = fluxstr.indexOf(".");
				if(d > 0){
					// Rounded half up to one decimal, so "2048.00" becomes "2.0G" and 1100 gives
					// 1.07421875, shown as "1.1G".
					BigDecimal mflux = new BigDecimal(fluxstr).setScale(1, BigDecimal.ROUND_HALF_UP);
					tv_fluxAmount.setText(mflux+"G");
				}else{
					tv_fluxAmount.setText(fluxstr+"G");
				}
			}
			tv_packagename.setText("套餐名称  "+model.name);
			tv_vailtdy.setText("有效日期  "+model.beginDate+"--"+model.endDate);
			tv_packagedesp.setText("套餐描述  "+model.packageDesp);
		}
		
	}
}
