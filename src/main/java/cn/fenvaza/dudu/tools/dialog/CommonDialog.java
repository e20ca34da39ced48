package cn.fenvaza.dudu.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.fenvaza.ldd.R;

/**
 * Confirm dialog with a title, a message and OK/Cancel buttons. OK calls the listener with an
 * empty string, then closes the dialog; Cancel only closes it.
 */
public class CommonDialog extends Dialog implements android.view.View.OnClickListener {

    TextView tv_title, tv_message;
    Button btn_ok, btn_cancel;
    OnInputDialogOk onInputDialogOk;

    public CommonDialog(Context _context, int themeResId) {
        super(_context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_view_common);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * The views are only bound in onCreate, so call this after show().
     */
    public void setTitle(String str) {
        tv_title.setText(str);
    }

    /**
     * Like setTitle, only after show().
     */
    public void setMessage(String str) {
        tv_message.setText(str);
    }

    public void setOnInputDialogOk(OnInputDialogOk onInputDialogOk) {
        this.onInputDialogOk = onInputDialogOk;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok && onInputDialogOk != null) {
            onInputDialogOk.setOnInputDialogOk("");
        }
        dismiss();
    }
}
