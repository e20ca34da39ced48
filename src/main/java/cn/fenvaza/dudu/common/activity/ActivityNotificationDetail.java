/*
 * Shows one notification's title, time and content, received as a serializable intent extra under
 * "ser_key_ModelNotification". onCreate binds the views and the back listener before init fills
 * them, because init writes into those views. When the notification has a non-empty url, the three
 * text views are centred and an image is downloaded into img_url.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.ModelNotification;
import cn.fenvaza.dudu.tools.ImageDownLoadTask;
import cn.fenvaza.ldd.R;

public class ActivityNotificationDetail extends Activity implements View.OnClickListener {
	ModelNotification model;
	private TextView tv_time, tv_title, tv_content;
	private ImageView iv_back;
	private ImageView img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		// Replaced in init by the object taken from the intent.
		model=new ModelNotification();
		findView();
		setListener();
		init();
	}

	private void setListener() {
		iv_back.setOnClickListener(this);
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		img_url=(ImageView) findViewById(R.id.img_url);
	}

	void init() {
		model=(ModelNotification) getIntent().getSerializableExtra("ser_key_ModelNotification");
		tv_title.setText(model.title);
		// Only times of at least 19 characters are shown, cut to their first 19. A 23-character
		// string keeps its first 19 characters, while an 18-character one hides the time row.
		if(model.time.length()>=19){
			tv_time.setText(model.time.subSequence(0, 19));
			tv_time.setVisibility(View.VISIBLE);
		}else{
			tv_time.setVisibility(View.GONE);
		}
		tv_content.setText(model.content);
		// An empty url keeps the layout's own gravity and loads no image.
		if(!model.url.equalsIgnoreCase("")){
			LinearLayout.LayoutParams params_tv_title = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
			params_tv_title.gravity = Gravity.CENTER;
			tv_title.setLayoutParams(params_tv_title);
			LinearLayout.LayoutParams params_tv_time = (LinearLayout.LayoutParams) tv_time.getLayoutParams();
			params_tv_time.gravity = Gravity.CENTER;
			tv_time.setLayoutParams(params_tv_time);
			LinearLayout.LayoutParams params_tv_content = (LinearLayout.LayoutParams) tv_content.getLayoutParams();
			params_tv_content.gravity = Gravity.CENTER;
			tv_content.setLayoutParams(params_tv_content);
		// The task is given img_url as the view it fills.
		new ImageDownLoadTask(model.url, ActivityNotificationDetail.this,false).execute(img_url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
