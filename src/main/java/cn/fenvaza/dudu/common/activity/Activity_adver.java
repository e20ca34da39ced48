/*
 * Shows an advertising image for three seconds, then opens MainActivity. The Model_adver arrives
 * in the "loadimage" extra and supplies both the image path and the link. Tapping the image opens
 * Activity_webview on the link and sets isClick. Skipping opens MainActivity at once and sets
 * mStop. Either flag turns the delayed task into a no-op.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.fenvaza.dudu.common.model.Model_adver;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class Activity_adver extends BaseActivity implements View.OnClickListener {
	ImageView image_adv;
	Button bt_skip;
	Handler handler = new Handler();
	Model_adver adver;

	/**
	 * Set only by the skip button.
	 */
	Boolean mStop = false;
	Boolean isClick = false;	//点击广告图片时标记一下，不跳到主界面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adver);

		image_adv = (ImageView) findViewById(R.id.image_adv);
		bt_skip = (Button) findViewById(R.id.bt_skip);
		image_adv.setOnClickListener(this);
		bt_skip.setOnClickListener(this);
		
		if(getIntent()!=null){
			adver= (Model_adver) getIntent().getSerializableExtra("loadimage");
			// An empty file path leaves the image view at its layout default.
			if (!adver.filepath.equals("")) {//设置图片
				ImageLoader.getInstance().displayImage(adver.filepath, image_adv);	
			}
		}
		
		// The runnable is removed on destroy; mStop and isClick also keep it from opening
		// MainActivity a second time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mStop && !isClick) {
					startActivity(new Intent(Activity_adver.this, MainActivity.class));
					finish();
				}
			}
		}, 3 * 1000);

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_adv:
			isClick = true;
			Intent intent = new Intent();
			intent.setClass(this, Activity_webview.class);
			intent.putExtra("url", getAdverPage(adver.linkurl));
			intent.putExtra("name", "官网活动");
	        intent.putExtra("from", "Activity_adver");

			startActivity(intent);
			finish();
			break;
		case R.id.bt_skip:
			mStop = true;
			startActivity(new Intent(Activity_adver.this, MainActivity.class));
			finish();
			break;

		}
	}
	
	/**
	 * Appends the user's mobile number as a query parameter, using & when the link already has a
	 * ?: "a?x=1" becomes "a?x=1&mobile=" plus the number. With no user mobile, an empty link, or a
	 * link equal to the fixed site address, that fixed address is returned.
	 */
	private String getAdverPage(String url) {
		if (UserInfo.getInstance() != null && !TextUtils.isEmpty(UserInfo.getInstance().user_mobile) && !TextUtils.isEmpty(url)
				&& !url.equals("http://www.carnote.example"))
			return url + (url.contains("?") ? "&" : "?") + "mobile=" + UserInfo.getInstance().user_mobile;
		else {
			return "http://www.carnote.example";
		}
	}

}
