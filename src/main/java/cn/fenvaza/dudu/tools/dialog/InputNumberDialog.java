/*
 * Shows a dialog with one text field and OK and Cancel buttons, built from its own layout resource
 * in onCreate. onCreate finds the views, attaches the button listeners, then starts a one-shot
 * Timer that raises the soft keyboard after one second. OK sends the trimmed text to the
 * registered OnInputDialogOk and hides the keyboard but does not dismiss the dialog. Cancel
 * dismisses the dialog and hides the keyboard. Length limiting is handled by a MaxLengthWatcher
 * that setMaxLength attaches.
 */
package cn.fenvaza.dudu.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.fenvaza.dudu.tools.MaxLengthWatcher;
import cn.fenvaza.ldd.R;

import java.util.Timer;
import java.util.TimerTask;

public class InputNumberDialog extends Dialog implements android.view.View.OnClickListener {

    Button btn_ok,
            btn_cancel;
    EditText et_input;
    Context context;

    public InputNumberDialog(Context _context) {
        super(_context);
        context = _context;
    }

    public InputNumberDialog(Context _context, int themeResId) {
        super(_context, themeResId);
        context = _context;
    }

    public static final int number_type = 1;

    int maxLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_view_input_number);
        // setContentView must come first so that findViewById can see the layout, and findView
        // must run before setListener dereferences the buttons.
        findView();
        setListener();
        init();
    }

    void findView() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        et_input = (EditText) findViewById(R.id.et_input);
    }

    void setListener() {
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    void init() {
        // The task cancels its own Timer, so the Timer's thread runs once, and showSoftInput is
        // called from that background thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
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

                // The listener is optional; it receives the field's text with surrounding spaces
                // removed.
                if (onInputDialogOk != null) {
                    onInputDialogOk.setOnInputDialogOk(et_input.getText()
                            .toString().trim());
                }
                // Unlike Cancel, this branch does not call dismiss, so the dialog stays on screen
                // after OK.
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        btn_ok.getWindowToken(), 0); // 隐藏键盘
                break;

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
     * Null until setOnInputDialogOk is called; while it is null, OK only hides the keyboard.
     */
    OnInputDialogOk onInputDialogOk;

    public void setOnInputDialogOk(OnInputDialogOk onInputDialogOk) {
        this.onInputDialogOk = onInputDialogOk;
    }




    /**
     * Needs et_input, so it must be called after onCreate; each call attaches another
     * MaxLengthWatcher instead of replacing the previous one.
     */
    public void setMaxLength(int length) {
        et_input.addTextChangedListener(new MaxLengthWatcher(length, et_input));
    }

}
