// Stand-in for the QR/bar-code scanner: the camera is a device, so this plain screen scans nothing and
// always returns RESULT_CANCELED (no "result" extra); the caller's box number is typed by hand instead.
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.fenvaza.ldd.R;

/**
 * 扫描二维码（替身）：没有摄像头，返回 RESULT_CANCELED，设备号由用户手动输入。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zbar_capture);
		setResult(RESULT_CANCELED);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
