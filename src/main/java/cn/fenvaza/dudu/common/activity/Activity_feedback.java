/*
 * Feedback form where the user types up to 200 characters and sends them, while a live counter
 * shows how many remain. Sending checks connectivity, adds the platform and app version in front
 * of the text and sends it through the feedback protocol. The delegate callbacks post to a
 * Handler, which shows a toast and then either closes the screen or reports the error. When opened
 * with a "suggest" extra, the text is pre-filled and the send button is hidden.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvaza.dudu.common.protocol.Protocol_feedback;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Activity_feedback extends TitleBaseActivity implements
		View.OnClickListener, Protocol_feedback.Protocol_feedbackDelegate {

	static final int msg_feedback_success = 0;
	static final int msg_feedback_fail = 1;

	@ViewInject(R.id.et_suggest)
	private EditText et_suggest;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.btn_ok)
	private Button btn_ok;

	/**
	 * Character limit used by both the counter and the trimming in the text watcher.
	 */
	private int mNum = 200;

	/**
	 * feedbackFailed sets this before it posts the failure message, so the handler can read the
	 * error text.
	 */
	String str_feedback = "";

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case msg_feedback_success:
				showToast(R.string.feedback_tip_1);
				finish();
				break;
			case msg_feedback_fail:
				showToast(str_feedback);
				Network.IsLoginOut(str_feedback,Activity_feedback.this);
				break;

			default:
				break;
			}
		};
	};

	private void feedbackByNetWork(String content) {
		if (getConnectNetState()) {
			try {
				Protocol_feedback _protocol = new Protocol_feedback().setDelegate(this);
				PackageManager manager = this.getPackageManager();
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				String version = info.versionName;
				// The text sent is "#android#", the version name, "#" and then the content, so
				// version name v and content "hi" give "#android#v#hi". The second argument is the
				// fixed "1".
				_protocol.setData("#android#"+ version + "#" + content, "1");
				Network network = new Network();
				network.send(_protocol, 1);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}else {
			showToast(R.string.tip_1115);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Input is trimmed first, so text that is only whitespace counts as empty and is not
			// sent.
			String content = et_suggest.getText().toString().trim();
			if (content.equals("")) {
				showToast(R.string.tv_hint_feedback);
				return;
			}
			feedbackByNetWork(content);
			break;

		}
	}

	@Override
	public void feedbackSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_feedback_success);
	}

	@Override
	public void feedbackFailed(String errorMessage) {
		dissmissProgress();
		str_feedback = errorMessage;
		handler.sendEmptyMessage(msg_feedback_fail);
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_feedback;
	}

	@Override
	public void setInject() {
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText(this.getResources().getString(R.string.title_feedback));

		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
		return true;
	}

	void init() {
		et_suggest = (EditText) findViewById(R.id.et_suggest);
		tv_num = (TextView) findViewById(R.id.tv_num);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// The counter starts at 0/200 before any typing. After each edit it shows the characters
		// remaining.
		tv_num.setText(String.valueOf(0) + "/200");

		et_suggest.addTextChangedListener(new TextWatcher() {
			private CharSequence mTemp;
			private int mSelectionStart;
			private int mSelectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mTemp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Remaining is 200 minus the current length, so 150 typed characters show
				// "50/200".
				int number = mNum - editable.length();
				tv_num.setText(String.valueOf(number) + "/200");// 动态显示剩余字数
				mSelectionStart = et_suggest.getSelectionStart();
				mSelectionEnd = et_suggest.getSelectionEnd();
				// Past the limit, the character before the cursor is removed and the text is set
				// again, so the field drops back to 200 characters.
				if (mTemp.length() > mNum) {
					editable.delete(mSelectionStart - 1, mSelectionEnd); // 删除光标前的一个字符
					int tempSelection = mSelectionEnd;
					et_suggest.setText(editable);
					et_suggest.setSelection(tempSelection);
					et_suggest.setSelection(tempSelection);
				}
			}
		});
		String suggest = getIntent().getStringExtra("suggest");
		// A non-empty suggest extra fills in the field and hides the button, so that text cannot
		// be sent from this screen.
		if(suggest != null && !suggest.equalsIgnoreCase("")){
			btn_ok.setVisibility(View.INVISIBLE);
			et_suggest.setText(suggest);
		}
	}

}
