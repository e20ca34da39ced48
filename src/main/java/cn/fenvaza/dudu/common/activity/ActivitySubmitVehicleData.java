/*
 * Screen that only shows the activity_submit_vehicl_data layout and sets no listeners or data.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.fenvaza.ldd.R;

public class ActivitySubmitVehicleData extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_submit_vehicl_data);
	}

}
