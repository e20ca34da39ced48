/*
 * A TextWatcher for one EditText that trims the text to maxLen; only afterTextChanged acts.
 */
package cn.fenvaza.dudu.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入超过最大长度时截掉多出的部分
 */
public class MaxLengthWatcher implements TextWatcher {
	private final int maxLen;
	private final EditText editText;

	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLen) {
			// The delete fires afterTextChanged again. That second call sees length == maxLen and
			// stops.
			s.delete(maxLen, s.length());
			// Puts the cursor at the end of the kept text.
			editText.setSelection(s.length());
		}
	}
}
