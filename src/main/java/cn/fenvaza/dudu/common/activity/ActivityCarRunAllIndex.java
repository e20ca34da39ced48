/*
 * Shows a car's driving summary: score ring, last trip date, best score, event counts and grades,
 * all read from a Model_carStatus passed in the launching intent. Tapping the plate opens
 * Activity_change_car with request code 0; when a car comes back, its id and plate replace the
 * label and its tag, and the status is fetched again with Protocol_getCarStatus. That fetch clears
 * the shared model_carStatus and gives the same object to the protocol; the delegate callbacks
 * only post messages to _handler, which redraws with showUI from that object. Other taps open the
 * trip, OBD or status screens.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_carStatus;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarStatus;
import cn.fenvaza.dudu.common.views.CarRunAllIndexProgressBar;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

public class ActivityCarRunAllIndex extends Activity implements View.OnClickListener,
        Protocol_getCarStatus.Protocol_getCarStatusDelegate {
    private CarRunAllIndexProgressBar mProgress;
    private TextView tv_last_date, tv_detail, tv_car_no;
    /**
     * Clickable container around the plate text; opens the car picker.
     */
    LinearLayout ll_car_no;
    TextView tv_history, tv_idling_count, tv_acceleration_count, tv_deceleration_count,
            tv_sharp_turn_count;
    TextView tv_state_score, tv_obd, tv_scan, tv_illegal_score, tv_illegal_count;
    /**
     * Holds the data shown by showUI. It is read from the intent in init and later cleared and
     * handed to the protocol on each refetch.
     */
    Model_carStatus model_carStatus;
    ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_run_all_index);
        findView();
        setListener();
        // init must follow findView, since showUI writes into the views that findView looks up.
        init();
    }

    private void setListener() {
        tv_detail.setOnClickListener(this);
        tv_obd.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
        ll_car_no.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void findView() {
        iv_back = (ImageView)findViewById(R.id.iv_back);
        mProgress = (CarRunAllIndexProgressBar) findViewById(R.id.carRunAllIndexProgressBar1);
        tv_last_date = (TextView) findViewById(R.id.tv_last_date);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_car_no = (TextView) findViewById(R.id.tv_car_no);
        ll_car_no = (LinearLayout) findViewById(R.id.ll_car_no);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_idling_count = (TextView) findViewById(R.id.tv_idling_count);
        tv_acceleration_count = (TextView) findViewById(R.id.tv_acceleration_count);
        tv_deceleration_count = (TextView) findViewById(R.id.tv_deceleration_count);
        tv_sharp_turn_count = (TextView) findViewById(R.id.tv_sharp_turn_count);
        tv_state_score = (TextView) findViewById(R.id.tv_state_score);
        tv_obd = (TextView) findViewById(R.id.tv_obd);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        tv_illegal_score = (TextView) findViewById(R.id.tv_illegal_score);
        tv_illegal_count = (TextView) findViewById(R.id.tv_illegal_count);

    }

    void init() {
        // The launching intent must carry this extra; without it model_carStatus stays null and
        // showUI throws.
        model_carStatus = (Model_carStatus) getIntent().getSerializableExtra("ser_key_Model_carStatus");
        tv_car_no.setText(UserInfo.getInstance().active_car_card);
        // The tag keeps the current car id next to the plate text; onClick casts it back to String
        // for the picker and status screens.
        tv_car_no.setTag(UserInfo.getInstance().active_car_id);
        showUI();
    }

    void showUI() {
        tv_last_date.setText(model_carStatus.last_run_date);
        // An empty score draws as 0; otherwise the text is parsed, e.g. "85" gives 85. Text that
        // is not a number throws NumberFormatException.
        int circle_score = model_carStatus.safe_score.equals("") ? 0 : Integer
                .valueOf(model_carStatus.safe_score);
        // Called before setStart with the parsed score each time the screen is drawn.
        mProgress.setCurProgress();
        mProgress.setStart(circle_score);

        // Each value gets a unit suffix appended; the fields are concatenated as they are, with no
        // null check.
        tv_history.setText(model_carStatus.max_score + "分");
        tv_idling_count.setText(model_carStatus.over_idle_count + "次");
        tv_acceleration_count.setText(model_carStatus.speed_up_count + "次");
        tv_deceleration_count.setText(model_carStatus.speed_down_count + "次");
        tv_sharp_turn_count.setText(model_carStatus.turn_count + "次");
        tv_state_score.setText(model_carStatus.vel_condi_grade);
        tv_illegal_score.setText(model_carStatus.pecc_grade);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_car_no:
                intent.setClass(this, Activity_change_car.class);
                intent.putExtra("id", (String) tv_car_no.getTag());
                intent.putExtra("car_no", tv_car_no.getText());
                // Request code 0 is the only case handled in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_detail:
                intent.setClass(this, Activity_getMyTrip.class);
                // Opens the trip screen for the date of the last run.
                intent.putExtra("date", model_carStatus.last_run_date);
                startActivity(intent);
                break;
            case R.id.tv_obd:
                intent.setClass(this, Activity_obd.class);
                startActivity(intent);
                break;
            case R.id.tv_scan:
                intent.setClass(this, ActivityCarStatusIndex.class);
                intent.putExtra("car_id", (String) tv_car_no.getTag());
                intent.putExtra("car_no", tv_car_no.getText());
                startActivity(intent);
                // Finishes after starting the status screen, so this screen is removed from the
                // back stack.
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing; only RESULT_OK updates the car.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    String id = data.getStringExtra("id");
                    String card = data.getStringExtra("car_no");
                    MyLog.e("onActivityResult", id + "_" + card);
                    tv_car_no.setText(card);
                    // The label and tag are updated before the fetch, so later taps use the new
                    // car even if the fetch fails.
                    tv_car_no.setTag(id);
                    // The ring is cleared first; it is redrawn only when the success message
                    // reaches showUI.
                    mProgress.setClear();
                    getCarStatusByNet(id);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message codes the protocol callbacks post to _handler.
     */
    static final int msg_getCarStatus_success = 0;
    static final int msg_getCarStatus_fail = 1;
    /**
     * Created when the Activity is built on the main thread, so handleMessage and showUI run on
     * the UI thread whatever thread the callbacks use.
     */
    Handler _handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The fail message has no case and is dropped, so after a failed fetch the cleared
                // ring stays as it is.
                case msg_getCarStatus_success:
                    showUI();
                    break;
            }
        };
    };

    void getCarStatusByNet(String car_id) {
        // setDelete registers this Activity for the getCarStatus callbacks.
        Protocol_getCarStatus _protocol = new Protocol_getCarStatus().setDelete(this);
        // Cleared before the protocol gets the model, so no values from the previous car are left
        // behind.
        model_carStatus.clear();
        _protocol.setDate(this, model_carStatus, car_id);
        Network network = new Network();
        network.send(_protocol, 1);
    }

    @Override
    public void getCarStatusFailed(String response, String failedMsg) {
        // The response and message are not used; only the message code is posted.
        _handler.sendEmptyMessage(msg_getCarStatus_fail);
    }

    @Override
    public void getCarStatusSuccess(String response) {
        // The response string is not read here; showUI uses model_carStatus, the object handed to
        // the protocol in getCarStatusByNet.
        _handler.sendEmptyMessage(msg_getCarStatus_success);
    }


}
