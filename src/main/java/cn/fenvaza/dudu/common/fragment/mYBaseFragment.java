/*
 * Base fragment that keeps one reusable spinner dialog, offers toast helpers that do nothing while
 * the fragment has no activity, and reports whether the active network is connected.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class mYBaseFragment extends Fragment {
	protected ProgressDialog progDialog;
	protected void showProgressDialog(String content) {
		if (progDialog == null)
			progDialog = new ProgressDialog(getActivity());

		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Unlike the dialog in VideoFragment, this one cannot be cancelled, so callers must
		// dismiss it.
		progDialog.setCancelable(false);
		progDialog.setMessage(content);
		if (!progDialog.isShowing()) {
			progDialog.show();
		}
	}

	// 取消等待框
	protected void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Both String overloads show a short toast.
	 */
	protected void showToast(String content, int duration) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String content) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Looks up the string resource and shows it as a long toast.
	 */
	public void showToast(int content) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), getResources().getString(content),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only when an activity is attached and the active network is available; for
	 * Wi-Fi or mobile that network type must also report CONNECTED. A missing activity, no active
	 * network, or any exception gives false.
	 */
	public boolean getConnectNetState() {

		boolean netState = false;

		FragmentActivity activity = getActivity();
		try {
			if (activity != null) {
				ConnectivityManager connManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						State state = connManager.getNetworkInfo(
								ConnectivityManager.TYPE_WIFI).getState();
						if (State.CONNECTED == state) {
							netState = true;
						}
					} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						State state = connManager.getNetworkInfo(
								ConnectivityManager.TYPE_MOBILE).getState();
						if (State.CONNECTED == state) {
							netState = true;
						}
					} else {
						// other network types count as connected when available
						netState = true;
					}
				}
			}

		} catch (Exception ae) {
			ae.getStackTrace();
		}
		return netState;
	}
}
