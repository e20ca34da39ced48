/*
 * Shows a dialog with a title, one text field and OK and Cancel buttons, built from a layout
 * resource in onCreate. onCreate finds the views, then attaches the button listeners, then starts
 * a one-shot Timer that raises the soft keyboard a second later. A TextWatcher on the field
 * removes the character before the cursor when the text grows past mMaxLenth. OK passes the
 * trimmed text to the registered OnInputDialogOk, if there is one, then dismisses the dialog and
 * hides the keyboard. Cancel only dismisses and hides the keyboard.
 */
package cn.fenvaza.dudu.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

import java.util.Timer;
import java.util.TimerTask;

public class InputDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * These view references stay null until findView runs inside onCreate, so any method that
     * touches them needs onCreate to have run.
     */
    TextView tv_title;
    Button btn_ok,
            btn_cancel;
    EditText et_input;
    /**
     * Used in onClick to get the input method service for hiding the keyboard.
     */
    Context context;

    public InputDialog(Context _context) {
        super(_context);
        context = _context;
    }

    public InputDialog(Context _context, int themeResId) {
        super(_context, themeResId);
        context = _context;
    }

    public static final int number_type = 1;

    /**
     * The watcher compares against this on every edit. Until setMaxLength is called there is no
     * limit.
     */
    private int mMaxLenth = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_view_input);
        // Order matters: findViewById only searches the content set just above, and setListener
        // dereferences the buttons that findView assigns.
        findView();
        setListener();
        init();
    }

    void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        et_input = (EditText) findViewById(R.id.et_input);

        et_input.addTextChangedListener(new TextWatcher() {
            // Set by onTextChanged on every edit, so afterTextChanged always reads the text of the
            // edit that just happened.
            private CharSequence mTemp;
            private int mSelectionStart;
            private int mSelectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTemp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = mMaxLenth - s.length();

                mSelectionStart = et_input.getSelectionStart();
                mSelectionEnd = et_input.getSelectionEnd();
                // 超出最大长度时删除刚输入的字符
                if (mTemp.length() > mMaxLenth) {
                    // Removes the one character before the cursor. Example: limit 3, "abc" with
                    // the cursor at the end, and 'd' typed gives length 4 > 3, selection start and
                    // end 4, delete(3, 4), which leaves "abc".
                    s.delete(mSelectionStart - 1, mSelectionEnd);
                    int tempSelection = mSelectionEnd;
                    // setText replaces the field's content and moves the cursor; the offset saved
                    // just above is then applied with setSelection.
                    et_input.setText(s);
                    et_input.setSelection(tempSelection);
                    et_input.setSelection(tempSelection);
                }
            }
        });
    }

    void setListener() {
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * Works only after onCreate has run, because tv_title is assigned in findView.
     */
    public void setTitle(String str) {
        this.tv_title.setText(str);
    }

    void init() {
        // The task cancels its own Timer, so the Timer's thread ends after this single run, one
        // second after onCreate.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                // Runs on the Timer's background thread, not on the thread that created the
                // dialog.
                InputMethodManager inputManager = (InputMethodManager) et_input
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_input, 0);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:

                // The listener is optional, and surrounding spaces are stripped before it sees the
                // text.
                if (onInputDialogOk != null) {
                    onInputDialogOk.setOnInputDialogOk(et_input.getText()
                            .toString().trim());
                }
                    // The callback runs before dismiss, so the dialog is still showing while the
                    // callback executes.
                    dismiss();
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The OK button's window token identifies this dialog's window to the input
                    // method service.
                    imm.hideSoftInputFromWindow(
                            btn_ok.getWindowToken(), 0); // 隐藏键盘
                break;

            // Cancel closes the dialog without calling the listener, so the typed text is
            // discarded.
            case R.id.btn_cancel:
                dismiss();
                InputMethodManager imm2 = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(
                        btn_cancel.getWindowToken(), 0); // 隐藏键盘
                break;
        }

    }

    /**
     * Null until setOnInputDialogOk is called; while it is null, OK only closes the dialog.
     */
    OnInputDialogOk onInputDialogOk;

    public void setOnInputDialogOk(OnInputDialogOk onInputDialogOk) {
        this.onInputDialogOk = onInputDialogOk;
    }


    /**
     * Takes effect on the next edit, because the watcher reads this field each time; text already
     * longer than the new limit is not shortened until it is edited.
     */
    public void setMaxLength(int length) {
        mMaxLenth = length;
    }

}
