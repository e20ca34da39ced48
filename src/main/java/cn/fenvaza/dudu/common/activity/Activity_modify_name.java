/*
 * Edits one short text value and returns it as an activity result. The caller passes a "from"
 * kind, a hint in "tip" and an optional starting "text". A valid entry comes back trimmed under
 * "name" with RESULT_OK, while the back icon or Back key returns RESULT_CANCELED. Length rules
 * depend on the kind: plate_number must be exactly 7 characters, VIN at most 17, and
 * initial_mileage 1 to 7 digits. A text watcher also caps typing at mNum characters.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.ldd.R;

public class Activity_modify_name extends Activity implements View.OnClickListener
{
	ImageView iv_back;
	EditText et_name;
	TextView tv_ok;
	String str_from = "";
	String str_tip = "";
	/**
	 * Maximum field length enforced by the watcher; it equals the VIN limit checked in onClick.
	 */
	int mNum = 17;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		findView();
		setListener();
		init();
	}

	void findView()
	{
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_ok = (TextView) findViewById(R.id.tv_ok);

		et_name.addTextChangedListener(new TextWatcher()
		{
			private CharSequence mTemp;
			private int mSelectionStart;
			private int mSelectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				mTemp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				int i = mNum - editable.length();
				mSelectionStart = et_name.getSelectionStart();
				mSelectionEnd = et_name.getSelectionEnd();
				// When an edit pushes the text past mNum, the character just before the cursor is
				// removed. For example, typing an 18th character at the end leaves the cursor at
				// 18, so delete(17, 18) drops it.
				if (mTemp.length() > mNum)
				{
					editable.delete(mSelectionStart - 1, mSelectionEnd);
					int tempSelection = mSelectionEnd;
					et_name.setText(editable);
					et_name.setSelection(tempSelection);
					et_name.setSelection(tempSelection);
				}
			}
		});

	}

	void setListener()
	{
		iv_back.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
	}

	void init()
	{
		// Callers must supply "from", because it is compared with equals without a null check,
		// here and in onClick.
		Intent getIntent = getIntent();
		str_from = getIntent.getStringExtra("from");
		str_tip = getIntent.getStringExtra("tip");
		if (getIntent.getStringExtra("text") != null && !getIntent.getStringExtra("text").equals(""))
		{
			et_name.setText(getIntent.getStringExtra("text"));
		}
		// Mileage is the only kind that switches the keyboard to digits.
		if (str_from.equals("initial_mileage"))
		{
			et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		et_name.setHint(str_tip);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_back:
			goBack();
			break;
		case R.id.tv_ok:
			String str = et_name.getText().toString().trim();
			// For any "from" value other than the three handled here, OK does nothing, and only
			// back closes the screen.
			if (str_from.equals("plate_number"))
			{
				if (str.length() > 7)
				{
					Toast.makeText(this, "车牌号码不能大于7位", Toast.LENGTH_SHORT).show();
				} else if (str.length() < 7)
				{
					Toast.makeText(this, "车牌号码不能小于7位", Toast.LENGTH_SHORT).show();
				} else
				{
					// The result is carried on the activity's own launching intent under "name".
					getIntent().putExtra("name", str);
					setResult(RESULT_OK, getIntent());
					finish();
				}
			} else if (str_from.equals("VIN"))
			{
				if (str.length() > 17)
				{
					Toast.makeText(this, "车架号长度不能超过17位", Toast.LENGTH_SHORT).show();
				} else
				{
					getIntent().putExtra("name", str);
					setResult(RESULT_OK, getIntent());
					finish();
				}

			} else if (str_from.equals("initial_mileage"))
			{
				// The empty check exists only for mileage; an empty plate fails the 7-character
				// rule, but an empty VIN is accepted.
				if (str.length() == 0)
				{
					Toast.makeText(this, "请输入初始里程", Toast.LENGTH_SHORT).show();
				} else if (str.length() > 7)
				{
					Toast.makeText(this, "初始里程长度不能超过7位", Toast.LENGTH_SHORT).show();
				} else
				{
					getIntent().putExtra("name", str);
					setResult(RESULT_OK, getIntent());
					finish();
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void goBack()
	{
		// Both the back icon and the Back key end here with a cancel result.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}
}
