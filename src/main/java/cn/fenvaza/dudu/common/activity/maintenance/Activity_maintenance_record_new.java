/*
 * A newer maintenance-record screen in which a summary header and the records are shown in one
 * swipe-menu list. The adapter wraps model_maintenance.array_model_record directly, so when the
 * fetch protocol fills that list, notifyDataSetChanged alone is enough to update the rows. Records
 * are fetched in onCreate and again after any child activity returns RESULT_OK. Swiping a row
 * offers a delete item that sends a delete protocol, and its row index is kept in deleteIndex
 * until the success message removes that entry. Both protocols report back through delegate
 * callbacks, which post handler messages carrying any failure text in msg.obj.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_maintenance_list;
import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.dudu.common.protocol.Protocol_delMaintainItem;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyNewMaintenanceRecord;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class Activity_maintenance_record_new extends BaseActivity implements AbsListView.OnScrollListener,
        Protocol_getMyNewMaintenanceRecord.Protocol_getMyMaintenanceRecordDelegate,
        SwipeMenuListView.OnMenuItemClickListener, Protocol_delMaintainItem.Protocol_delMaintainItemDelegate {

    /**
     * Created at field initialisation so findView can hand its record list to the adapter before
     * the first fetch fills it.
     */
    Model_maintenance_list model_maintenance = new Model_maintenance_list();
    recordAdapter adapter;
    ImageView iv_back;
    SwipeMenuListView list_record;

    TextView tv_date, tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8;


    static final int msg_getrecord_success = 0;
    static final int msg_getrecord_fail = 1;
    static final int msg_delrecord_success = 2;
    static final int msg_delrecord_fail = 3;
    public static final String RECORD_KEY = "record_key";

    /**
     * Resolved once in findView so onScroll can recolour dates without looking up resources on
     * every scroll event.
     */
    int blueTextColor, blackTextColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_record_new);
        // Views and the adapter must exist before the fetch, because the handler's success branch
        // uses both.
        findView();
        getMyMaintenanceRecordByNet();
    }

    void findView() {
        blueTextColor = getResources().getColor(R.color.blue);
        blackTextColor = getResources().getColor(android.R.color.black);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list_record = (SwipeMenuListView) findViewById(R.id.list_record);
        // The adapter keeps a reference to this list, not a copy, so additions by the protocol and
        // removals in the handler show up after notifyDataSetChanged.
        adapter = new recordAdapter(model_maintenance.array_model_record);
        list_record.setOnScrollListener(this);
        initSwipeMenuCreate();
        // The header is added before setAdapter, which older ListView versions require, and is
        // made clickable.
        View headView = getLayoutInflater().inflate(R.layout.layout_maintenancerecord_head, null);
        headView.setClickable(true);
        list_record.addHeaderView(headView);
        list_record.setAdapter(adapter);
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so the record index is position minus one; for
                // example, tapping position 3 opens record 2.
                if (position != 0) {
                    Intent intent = new Intent(Activity_maintenance_record_new.this,
                            Activity_maintenance_add_new.class);
                    intent.putExtra("from", "edit");
                    intent.putExtra("data", model_maintenance.array_model_record.get(position - 1));
                    startActivityForResult(intent, 0);

                }
            }
        });
        list_record.setOnMenuItemClickListener(this);
        tv_date = (TextView) headView.findViewById(R.id.tv_date);
        tv_date.setText(model_maintenance.date);
        tv_1 = (TextView) headView.findViewById(R.id.tv_1);
        tv_2 = (TextView) headView.findViewById(R.id.tv_2);
        tv_3 = (TextView) headView.findViewById(R.id.tv_3);
        tv_4 = (TextView) headView.findViewById(R.id.tv_4);
        tv_5 = (TextView) headView.findViewById(R.id.tv_5);
        tv_6 = (TextView) headView.findViewById(R.id.tv_6);
        tv_7 = (TextView) headView.findViewById(R.id.tv_7);
        tv_8 = (TextView) headView.findViewById(R.id.tv_8);
    }


    /**
     * Rows are inflated only when there is no recycled view, and all four texts are set on every
     * call, so a reused row never keeps a previous record's values. Mileage gets a " km" suffix,
     * commas in item become slashes ("a,b" becomes "a/b"), and type is shown as raw text.
     */
    class recordAdapter extends BaseAdapter {

        List<Model_maintenance_record> data;

        public recordAdapter(List<Model_maintenance_record> list) {
            data = list;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_maintenance_detail_new, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_date)).setText(data.get(position).date);
            ((TextView) convertView.findViewById(R.id.tv_mile)).setText(data.get(position).fact_mileage + " km");
            ((TextView) convertView.findViewById(R.id.tv_type)).setText(data.get(position).type);
            ((TextView) convertView.findViewById(R.id.tv_project))
                    .setText(data.get(position).item.replace(",", "/"));
            return convertView;
        }
    }


    /**
     * Unlike the older screen, this does not clear the list first; the protocol fills
     * model_maintenance, and the rows are refreshed only once the handler receives the success
     * message.
     */
    public void getMyMaintenanceRecordByNet() {
        if (getConnectNetState()) {
            showProgressDialog("获取保养记录中");
            Protocol_getMyNewMaintenanceRecord _protocol = new Protocol_getMyNewMaintenanceRecord()
                    .setDelete(this);
            _protocol.setData(model_maintenance);
            Network network = new Network();
            network.send(_protocol, 1);
        } else {
            Toast.makeText(Activity_maintenance_record_new.this, AppConstants.net_connect_tip,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the totals from model_maintenance and maps each type label to one of the eight header
     * counters. Counters with no matching total keep their previous text, because nothing blanks
     * them.
     */
    void refreshHeadView(ArrayList<Model_maintenance_list.Model_total> array_model_total) {
        tv_date.setText(model_maintenance.date);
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
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_306))) {
                    tv_5.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_305))) {
                    tv_6.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_307))) {
                    tv_7.setText(model.count);
                } else if (model.type.equals(getResources().getString(R.string.maintenace_tip_308))) {
                    tv_8.setText(model.count);
                }
            }
        }

    }

    /**
     * 获取scrollY
     */
    public int getScrollY() {
        // The pixel offset is estimated by treating every row as being as tall as the first
        // visible child. For example, first visible position 2, row height 100 and top -30 give 30
        // + 200 = 230.
        View c = list_record.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = list_record.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight() ;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the second visible child (index 1) gets the blue icon and blue date; every other
        // child is reset to the plain icon and black text. Children without both views, such as a
        // header lacking the icon, are skipped.
        for (int i = 0; i < visibleItemCount; i++) {
            View child = view.getChildAt(i);
            ImageView iv_staute = (ImageView) child.findViewById(R.id.iv_staute);
            TextView tv_date = (TextView) child.findViewById(R.id.tv_date);
            if (iv_staute != null && tv_date != null) {
                if (i == 1) {
                    iv_staute.setImageResource(R.drawable.ico_blue2);
                    tv_date.setTextColor(blueTextColor);
                } else {
                    iv_staute.setImageResource(R.drawable.ico_blue);
                    tv_date.setTextColor(blackTextColor);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void getMyMaintenanceRecordSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_getrecord_success);
    }

    @Override
    public void getMyMaintenanceRecordFailed(String failedMsg) {
        dissmissProgress();
        // The failure text travels in msg.obj, so each message carries its own text instead of
        // sharing a field.
        Message msg = handler.obtainMessage(msg_getrecord_fail);
        msg.obj = failedMsg;
        handler.sendMessage(msg);
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msg_getrecord_success: {
                    // The adapter and the header are refreshed together, so the list and the
                    // counts come from the same fetch.
                    adapter.notifyDataSetChanged();
                    refreshHeadView(model_maintenance.array_model_total);
                }
                break;
                case msg_getrecord_fail: {
                    String request = (String) msg.obj;
                    showToast(request);
                    Network.IsLoginOut(request, Activity_maintenance_record_new.this);
                }
                break;
                case msg_delrecord_success: {
                    // Removes the entry whose index was stored when the swipe menu was clicked;
                    // the adapter shares this list, so the notify call drops the row.
                    model_maintenance.array_model_record.remove(deleteIndex);
                    adapter.notifyDataSetChanged();
                }
                break;
                case msg_delrecord_fail: {
                    String request = (String) msg.obj;
                    showToast(request);
                    Network.IsLoginOut(request, Activity_maintenance_record_new.this);
                }
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK triggers a full refetch, whatever the request code.
        if (resultCode == RESULT_OK) {
            getMyMaintenanceRecordByNet();
        }
    }

    private void initSwipeMenuCreate() {

        // Each row's menu holds a single delete item 70 dp wide, which is index 0 in
        // onMenuItemClick.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item width
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("删除");
                deleteItem.setBackground(R.drawable.itemdelete);
                deleteItem.setTitleColor(getResources().getColor(R.color.txtwhite));
                deleteItem.setTitleSize(20);
                menu.addMenuItem(deleteItem);
            }
        };

        list_record.setMenuCreator(creator);

    }

    /**
     * Converts density-independent pixels to pixels for the current screen; at density 2.0, 70 dp
     * becomes 140 px.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    int deleteIndex = 0;

    @Override
    public boolean onMenuItemClick(int position, final SwipeMenu menu, int index) {
        // The index is stored before the request is sent, because the success callback carries no
        // id or position.
        deleteIndex = position;
        switch (index) {
            case 0:
                delMaintenanceRecordByNet(model_maintenance.array_model_record.get(position).id);
                break;
        }
        // Returning false lets the list close the swiped menu after the click.
        return false;
    }

    /**
     * 删除保养记录
     */
    public void delMaintenanceRecordByNet(String id) {
        // With no connection only a toast is shown and the list stays unchanged; otherwise the
        // record's id is sent, and removal waits for delMaintainItemSuccess.
        if (getConnectNetState()) {
            showProgressDialog("删除保养记录中");
            Protocol_delMaintainItem _protocol = new Protocol_delMaintainItem().setDelete(this);
            _protocol.setData(id);
            Network network = new Network();
            network.send(_protocol, 1);
        } else {
            Toast.makeText(Activity_maintenance_record_new.this, AppConstants.net_connect_tip,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void delMaintainItemSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_delrecord_success);
    }

    @Override
    public void delMaintainItemFailed(String failedMsg) {
        dissmissProgress();
        Message msg = handler.obtainMessage(msg_delrecord_fail);
        msg.obj = failedMsg;
        handler.sendMessage(msg);
    }
}
