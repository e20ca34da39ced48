/*
 * Receiving side: registers with the existing ShareWrapper instance, starts receiving, and accepts
 * each remote user who comes online pending approval. Remote user events update a set of accepted
 * ids, and the handler switches between the waiting layout and the records layout, showing records
 * while an accepted user is online. Lifecycle callbacks forward resume and pause to the SDK, and
 * onDestroy undoes the registrations made in onCreate.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import cn.fenvaza.ldd.R;

import com.lenovo.channel.IUserListener;
import com.lenovo.channel.UserInfo;
import com.lenovo.discovery.AbstractServerListener;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.HashSet;
import java.util.Set;

public class ReceiveActivity extends FragmentActivity {

    private static final String TAG = "ReceiveActivity";

    private static final int MSG_SHOW_WAITING_VIEW = 1;
    private static final int MSG_SHOW_RECORDS_VIEW = 2;

    private FrameLayout mLayoutWaiting;//待机
    private FrameLayout mLayoutReceive;//准备接收

    // store user ids that can receive
    private Set<String> mAcceptUsers;//接收许可

    private boolean mReceiveByAP;//来自Intent,收到来自ap
    private ToggleButton mSoundSwitch;//声纳连接的按钮
    private ShareWrapper sdk;

    /**
     * Listener callbacks post here instead of touching views, so layout changes run on the thread
     * that created the activity, the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_WAITING_VIEW:
                    showRecords(false);
                    break;
                case MSG_SHOW_RECORDS_VIEW:
                    showRecords(true);
                    break;
                default:
                    break;
            }
        }
    };

    private INetworkStatusListener mApHostListener = new AbstractServerListener() {
        @Override
        public void onServerStatusChanged(boolean enabled) {
            Log.d(TAG, "state = " + enabled);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);
        mLayoutWaiting = (FrameLayout) findViewById(R.id.waiting_view);
        mLayoutReceive = (FrameLayout) findViewById(R.id.records);
        mSoundSwitch = (ToggleButton) findViewById(R.id.sound_switch);
        mReceiveByAP = getIntent().getBooleanExtra("received_ap", false);

        mAcceptUsers = new HashSet<String>();

        // The SDK instance must exist before this activity is created, as every call below uses it
        // directly.
        sdk = ShareWrapper.getInstance();
        sdk.addNetworkStatusListener(mApHostListener);
        // The tone switch is shown and checked only when AP mode is supported; toggling it turns
        // the tone sender on or off.
        if (sdk.isSupportAP()) {
            mSoundSwitch.setVisibility(View.VISIBLE);
            mSoundSwitch.setChecked(true);
            mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sdk.enableToneSender(isChecked);
                }
            });
        } else {
            mSoundSwitch.setVisibility(View.INVISIBLE);
        }

        boolean lan = false;
        // Starts receiving with the lan flag false; stopReceive in onDestroy ends it.
        sdk.startReceive(lan, true);

        sdk.addUserListener(mUserListener);
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: removes both listeners and stops receiving.
        sdk.removeNetworkStatusListener(mApHostListener);
        sdk.stopReceive();
        sdk.removeUserListener(mUserListener);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both resume calls are forwarded, and onPause forwards both pause calls.
        sdk.resume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.pause();
        sdk.onPause();
    }
    private void showRecords(boolean show) {
        if (show) {
            mLayoutReceive.setVisibility(View.VISIBLE);
            mLayoutWaiting.setVisibility(View.GONE);
        } else {
            mLayoutReceive.setVisibility(View.GONE);
            mLayoutWaiting.setVisibility(View.VISIBLE);
        }
    }
    private IUserListener mUserListener = new IUserListener() {

        @Override
        public void onLocalUserChanged(UserEventType type, UserInfo info) {
        }

        @Override
        public void onRemoteUserChanged(UserEventType type, UserInfo info) {
            Log.d(TAG, "on remote user change -> " + info);
            // Any event for an offline user removes the id whatever its type; removing an id never
            // accepted changes nothing. When the last accepted user leaves, the waiting view
            // returns.
            if (!info.online) {
                mAcceptUsers.remove(info.id);

                if (mAcceptUsers.isEmpty()) {
                    Message msg = mHandler.obtainMessage(MSG_SHOW_WAITING_VIEW);
                    mHandler.sendMessage(msg);

                }
            } else if (type == UserEventType.ONLINE) {
                // new user ==> must need to set accept flag.
                if (info.pending) {
                    // Accepts each pending id once; a repeat ONLINE event for an accepted id skips
                    // acceptUser but still shows the records view.
                    if (!mAcceptUsers.contains(info.id)) {
                        sdk.acceptUser(info.id, true);// 表示有sender可以连接，改为true表示可以连接
                        mAcceptUsers.add(info.id);
                    }

                    Message msg = mHandler.obtainMessage(MSG_SHOW_RECORDS_VIEW);
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

}
