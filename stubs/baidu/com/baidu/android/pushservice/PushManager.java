// Stand-in for the Baidu Push SDK's PushManager (Baidu's push servers can't be had): a plain stand-in; no push channel is opened, so no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void stopWork(Context context) {
	}
}
