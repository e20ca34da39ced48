/*
 * Base activity that gives subclasses one reusable spinner progress dialog, long toasts and a
 * network check. The dialog is created on its first show and kept in a field. Each
 * showProgressDialog overload resets the style, cancelability and message, then shows the dialog
 * only if it is not already showing, so repeated calls update the text of a visible dialog.
 * dissmissProgress() hides it but keeps the instance for the next show.
 */
package cn.fenvaza.dudu.example.parking.basic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public abstract class BaseActivity extends FragmentActivity {


    /**
     * Created by the first showProgressDialog call and reused after that; null until then.
     */
    private ProgressDialog progDialog;//加载进度对话框

    /**
     * 设置进度条
     */
    public void showProgressDialog(String content) {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // With cancelable false, the back key does not close the dialog; only dissmissProgress()
        // does.
        progDialog.setCancelable(false);
        progDialog.setMessage(content);
        if (!progDialog.isShowing()) {
            progDialog.show();
        }

    }

    /**
     * 设置进度条
     */
    public void showProgressDialog(int content) {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        // content is a string resource id resolved here; an unknown id throws
        // Resources.NotFoundException.
        progDialog.setMessage(this.getResources().getString(content));
        if (!progDialog.isShowing()) {
            progDialog.show();
        }

    }

    /**
     * 设置进度条
     */
    public void showProgressDialog(String content, Boolean mFlag) {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // mFlag decides whether the user may cancel the dialog. Because it is a Boolean, a null
        // value throws NullPointerException when it is unboxed.
        progDialog.setCancelable(mFlag);
        progDialog.setMessage(content);
        if (!progDialog.isShowing()) {
            progDialog.show();
        }

    }

    /**
     * 设置进度条
     */
    public void showProgressDialog(int content, Boolean mFlag) {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(mFlag);
        progDialog.setMessage(this.getResources().getString(content));
        if (!progDialog.isShowing()) {
            progDialog.show();
        }

    }

    /**
     * 取消进度条
     */
    public void dissmissProgress() {
        // Does nothing if no dialog was ever created; the instance is kept for reuse.
        if (progDialog != null) {
            progDialog.dismiss();
        }

    }

    /**
     * 弹出long 的toast
     *
     * @param content
     */
    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * Same long toast, with the text read from a string resource id.
     */
    public void showToast(int id) {
        Toast.makeText(this, this.getResources().getString(id), Toast.LENGTH_LONG).show();
    }


    /**
     * 判断是否有网络连接
     *
     * @return
     */
    public boolean getConnectNetState() {
        // Returns true when an active network is available and, for Wi-Fi or mobile, that network
        // type reports CONNECTED. Other network types pass on availability alone. Any exception
        // falls through to false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    // 判断当前网络是否已经连接
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        NetworkInfo.State state = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                        if (NetworkInfo.State.CONNECTED != state) {
                            return false;
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        NetworkInfo.State state = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                        if (NetworkInfo.State.CONNECTED != state) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // getStackTrace() only returns the trace; nothing is logged and the method returns
            // false.
            e.getStackTrace();
        }


        return false;
    }

}
