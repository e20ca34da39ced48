/*
 * Shows a vehicle's maintenance summary (eight per-category counts and a date) above a list of
 * individual records, all loaded from the network into one shared model object.
 * getMyMaintenanceRecordByNet clears the screen and sends a protocol that fills model_maintenance
 * in place. The protocol's success or failure callback posts a message to the handler, which then
 * either re-renders through refreshView or shows the error. Tapping a record, or the title bar's
 * add button, opens Activity_maintenance_add. What that activity returns decides whether this
 * screen reloads everything or patches a single record, and pressing back reports through bChange
 * whether anything changed.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_maintenance_list;
import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyNewMaintenanceRecord;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class Activity_maintenance_record extends TitleBaseActivity implements
        Protocol_getMyNewMaintenanceRecord.Protocol_getMyMaintenanceRecordDelegate {
    /**
     * Message codes the handler switches on; the two values must stay distinct.
     */
    static final int msg_getMyMaintenanceRecord_success = 0;
    static final int msg_getMyMaintenanceRecord_fail = 1;
    /**
     * Holds the failure text between getMyMaintenanceRecordFailed and the handler, which reads it
     * when showing the toast.
     */
    String str_getMyMaintenanceRecord = "";
    /**
     * Set to true once an opened activity returns RESULT_OK for request code 0; gotoBack passes it
     * to the caller as the "bChange" extra.
     */
    boolean bChange = false;

    /**
     * The protocol receives this same instance through setData and fills it, so refreshView reads
     * whatever the last fetch stored here.
     */
    Model_maintenance_list model_maintenance;

    @ViewInject(R.id.layout_main)
    private LinearLayout layout_main;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.tv_3)
    private TextView tv_3;
    @ViewInject(R.id.tv_4)
    private TextView tv_4;
    @ViewInject(R.id.tv_5)
    private TextView tv_5;
    @ViewInject(R.id.tv_6)
    private TextView tv_6;
    @ViewInject(R.id.tv_7)
    private TextView tv_7;
    @ViewInject(R.id.tv_8)
    private TextView tv_8;

    /**
     * Bundle key under which a single record is passed to Activity_maintenance_add and read back
     * in onActivityResult.
     */
    public static final String ser_key_Model_maintenance_record = "ser_key_Model_maintenance_record";

    void findView() {
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_8 = (TextView) findViewById(R.id.tv_8);
        layout_main = (LinearLayout) findViewById(R.id.layout_main);
    }

    /**
     * Must run after the views are bound, because the fetch calls clearView, which writes to every
     * text view.
     */
    void init() {
        model_maintenance = new Model_maintenance_list();
        getMyMaintenanceRecordByNet();
    }

    void refreshView() {
        tv_date.setText(model_maintenance.date);
        // Each total's type string is compared with the eight label resources to pick its counter;
        // totals whose type is null, empty or matches no label are skipped, so that counter keeps
        // the blank left by clearView.
        for (int i = 0; i < model_maintenance.array_model_total.size(); i++) {
            Model_maintenance_list.Model_total model = model_maintenance.array_model_total.get(i);
            if (model.type != null && !model.type.equals("")) {
                if (model.type.equals(getResources().getString(R.string.maintenace_tip_301))) {
                    tv_1.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_302))) {
                    tv_2.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_303))) {
                    tv_3.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_304))) {
                    tv_4.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_305))) {
                    tv_5.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_306))) {
                    tv_6.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_307))) {
                    tv_7.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_308))) {
                    tv_8.setText(model.count);
                }
            }
        }
        // Removing the old rows first lets refreshView run again on the same data, as
        // onActivityResult does for request code 1, without duplicating rows.
        layout_main.removeAllViews();
        for (int i = 0; i < model_maintenance.array_model_record.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.item_maintenance_detail, null);
            View layout_detail = v.findViewById(R.id.layout_detail);
            // This local tv_date belongs to the inflated row and hides the header's tv_date field
            // inside the loop.
            TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
            TextView tv_mile = (TextView) v.findViewById(R.id.tv_mile);
            TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
            TextView tv_item = (TextView) v.findViewById(R.id.tv_item);

            final Model_maintenance_record model = model_maintenance.array_model_record.get(i);
            tv_date.setText(model.date);
            tv_mile.setText(model.fact_mileage);
            tv_item.setText(model.item);
            // Type codes "0", "1" and "2" select the first, second and routine labels; any other
            // code leaves the label as inflated.
            if (model.type.equals("0")) {
                tv_type.setText(getResources().getString(R.string.maintenace_tip_first));
            } else if (model.type.equals("1")) {
                tv_type.setText(getResources().getString(R.string.maintenace_tip_sencond));
            } else if (model.type.equals("2")) {
                tv_type.setText(getResources().getString(R.string.maintenace_tip_routine));
            }
            // The final local model is captured per row, so each click sends its own record;
            // request code 0 makes a RESULT_OK return trigger a full reload.
            layout_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_maintenance_record.this, Activity_maintenance_add.class);
                    intent.putExtra("from", "detail");
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable(ser_key_Model_maintenance_record, model);
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 0);
                }
            });
            layout_main.addView(v);
        }


    }

    /**
     * Empties the model as well as the views, so the next fetch fills an empty model.
     */
    void clearView() {
        model_maintenance.clear();
        tv_date.setText("");
        tv_1.setText("");
        tv_2.setText("");
        tv_3.setText("");
        tv_4.setText("");
        tv_5.setText("");
        tv_6.setText("");
        tv_7.setText("");
        tv_8.setText("");
        layout_main.removeAllViews();
    }

    /**
     * With no connection only a toast is shown and the current content stays; otherwise the screen
     * is cleared before sending, so old data is not shown while the request runs.
     */
    public void getMyMaintenanceRecordByNet() {
        if (getConnectNetState()) {
            clearView();
            showProgressDialog("获取保养记录中");
            Protocol_getMyNewMaintenanceRecord _protocol = new Protocol_getMyNewMaintenanceRecord()
                    .setDelete(this);
            _protocol.setData(model_maintenance);
            Network network = new Network();
            network.send(_protocol, 1);
        } else {
            Toast.makeText(Activity_maintenance_record.this, AppConstants.net_connect_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The callback does not touch views itself; it hands off to the handler, which was created
     * with the activity and runs refreshView on that thread's looper.
     */
    @Override
    public void getMyMaintenanceRecordSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_getMyMaintenanceRecord_success);
    }

    @Override
    public void getMyMaintenanceRecordFailed(String errorMessage) {
        // The message is stored before the handler message is sent, so the handler never reads an
        // older text.
        str_getMyMaintenanceRecord = errorMessage;
        dissmissProgress();
        handler.sendEmptyMessage(msg_getMyMaintenanceRecord_fail);
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msg_getMyMaintenanceRecord_success: {
                    refreshView();
                }
                break;
                case msg_getMyMaintenanceRecord_fail: {
                    showToast(str_getMyMaintenanceRecord);
                }
                break;
            }
        }
    };

    @Override
    public int setContentContainer() {
        return R.layout.activity_maintenance_record;
    }

    /**
     * ViewUtils.inject binds the annotated views before init starts the first fetch that uses
     * them.
     */
    @Override
    public void setInject() {
        ViewUtils.inject(this);
        init();
    }

    @Override
    public boolean initTitleBar() {
        // The left button returns through gotoBack, so bChange reaches the caller.
        setTitleText(getResources().getString(R.string.maintenace_note));
        // 左边
        View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBack();
            }
        };
        setLeftButton(R.drawable.img_title_back, leftButtonOnClick);
        // 中间右边
        View.OnClickListener rightButtonSecondOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors get a registration prompt instead of the add screen.
                if (UserInfo.IsVisiter()) {
                    showToast(getResources().getString(R.string.tip_visiter_register));
                } else {
                    Intent intent = new Intent(Activity_maintenance_record.this, Activity_maintenance_add.class);
                    intent.putExtra("from", "new");
                    startActivityForResult(intent, 0);
                }
            }
        };
        setRightButtonSecond(R.string.title_right_add, rightButtonSecondOnClick);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 reloads the whole list from the network. Request 1 copies each field of the
        // returned record into the local record with the same id, stopping at the first match,
        // then redraws without a network call. For example, a returned id "7" with a new date
        // updates only the stored record "7".
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 0: {
                        bChange = true;
                        getMyMaintenanceRecordByNet();
                    }
                    break;
                    case 1: {
                        Model_maintenance_record model = (Model_maintenance_record) data
                                .getSerializableExtra(ser_key_Model_maintenance_record);
                        for (int i = 0; i < model_maintenance.array_model_record.size(); i++) {
                            Model_maintenance_record model_old = model_maintenance.array_model_record.get(i);
                            if (model_old.id.equals(model.id)) {
                                model_old.id = model.id;
                                model_old.plan_mileage = model.plan_mileage;
                                model_old.fact_mileage = model.fact_mileage;
                                model_old.date = model.date;
                                model_old.money = model.money;
                                model_old.type = model.type;
                                model_old.remark = model.remark;
                                model_old.video_file = model.video_file;
                                model_old.photo_file = model.photo_file;
                                model_old.add_person = model.add_person;
                                model_old.mitem_id = model.mitem_id;
                                model_old.item = model.item;
                                break;
                            }
                        }
                        refreshView();
                    }
                    break;
                }
            }
            break;
            // A cancelled child leaves both the data and bChange untouched.
            case Activity.RESULT_CANCELED:
                break;
        }

    }

    /**
     * Reuses the launching intent as the result and always reports RESULT_OK, so the caller
     * decides from "bChange" whether to refresh.
     */
    void gotoBack() {
        Intent intent = getIntent();
        intent.putExtra("bChange", bChange);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key presses go through gotoBack so the change flag is returned; returning true
        // stops the default finish, which would return without it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            gotoBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
