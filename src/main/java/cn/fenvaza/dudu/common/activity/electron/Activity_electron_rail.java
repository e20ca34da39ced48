/*
 * Shows a list of circular ranges, each with a center, radius, id and name, on a Baidu map and
 * lets the user select, add, edit and delete them. Loading works in three steps: getCarRangeByNet
 * empties array_range and hands it to Protocol_getcarRange to fill, the delegate callbacks post a
 * message code to the Handler, and the Handler redraws the map and notifies the adapter. Add and
 * edit are a mode entered through addRange, previewed by drawCircle and confirmed by tv_ok. tv_ok
 * opens Activity_car_range_info, and onActivityResult reloads the list. A LocationReceiver,
 * registered only between onResume and onPause, feeds the device position to the map.
 */
package cn.fenvaza.dudu.common.activity.electron;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.fenvaza.dudu.common.activity.LocationReceiver;
import cn.fenvaza.dudu.common.adapter.AdapterRange;
import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.common.protocol.Protocol_deleteCarRange;
import cn.fenvaza.dudu.common.protocol.Protocol_getcarRange;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class Activity_electron_rail extends BaseActivity implements View.OnClickListener
        , Protocol_getcarRange.Protocol_getcarRangeDelegate
        , Protocol_deleteCarRange.Protocol_deleteCarRangeDelegate
        , AdapterRange.AdapterRangeDelegate
        , LocationReceiver.Interface_location
        , BaiduMap.OnMapLoadedCallback
        , BaiduMap.OnMarkerClickListener
        , BaiduMap.OnMapStatusChangeListener
        , BaiduMap.OnMapClickListener
        , BaiduMap.OnMapDoubleClickListener {

    ImageView iv_back, iv_add;
    AdapterRange adapterRange;

    /**
     * bd_marker marks unselected ranges in refreshMapView and bd_cur_marker marks the selected one
     * in changeCurRangeMaker; onDestroy recycles all three descriptors.
     */
    BitmapDescriptor bd_left, bd_marker, bd_cur_marker;
    /**
     * The failure callbacks store the server message here before posting the fail code, so the
     * Handler reads the text that belongs to that failure.
     */
    String str_getCarRange = "";
    String str_deleteCarRange = "";

    View layout_bottom, layout_left;
    TextView tv_name, tv_range_name;
    TextView tv_ok;
    ImageButton ibtn_edit, ibtn_delete;
    /**
     * array_range is the same list the adapter displays, and the get-range protocol fills it.
     * array_marker is rebuilt in refreshMapView in the same order, so index i of each list refers
     * to the same range.
     */
    ArrayList<Model_ranges> array_range;
    ArrayList<Marker> array_marker;
    ListView lv_main;

    private BaiduMap mBaiduMap = null;
    private MapView mMapView = null;

    BitmapDescriptor mCurrentMarker;
    private UiSettings mUiSettings;
    LinearLayout ll_range_down_up;
    /**
     * Id of the range picked from the list in onSelectRange; the delete dialog sends it, and the
     * delete-success branch uses it to find the entry to remove.
     */
    String cur_range_id = "";
    /**
     * Radius passed to CircleOptions for the circle being added or edited. The down and up buttons
     * move it by step_radius, with min_radius applied after a step reaches zero or below and
     * max_radius as the upper cap.
     */
    int radius = 100;
    int step_radius = 100;
    int min_radius = 100;
    int max_radius = 10000;

    LocationReceiver locationReceiver;
    Model_location model_location_position;

    /**
     * Makes the map center on the device position only once; onMapLoaded clears it early when a
     * stored position exists, so later fixes never move the camera.
     */
    boolean bFirstLoc = true;
    Model_ranges cur_model;
    /**
     * Chooses between the add and edit branches in drawCircle, in the tv_ok handler and in
     * onMapDoubleClick.
     */
    boolean bEdit = false;
    /**
     * Center of the circle being added: the map center taken in addRange, or the point of a double
     * tap while in add mode.
     */
    LatLng new_llCircle;
    /**
     * bdA is the marker icon drawCircle uses for its preview markers.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.ico_range_marker);
    BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
    /**
     * Extra key under which the selected range is serialized when it is sent to the edit screen.
     */
    public static final String ser_key_Model_ranges = "ser_key_Model_ranges";
    static final int msg_getCarRange_success = 0;
    static final int msg_getCarRange_fail = 1;
    static final int msg_deleteCarRange_success = 4;
    static final int msg_deleteCarRange_fail = 5;

    static final int MARK_SUCCESS = 0;
    static final int MARK_FAIL = 1;
    /**
     * The Handler is created in a field initializer, so it is bound to the thread that constructs
     * the activity, and all view updates after a network call run there. On load success the
     * protocol has already filled array_range, so only the redraw and the adapter refresh are left
     * to do.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case msg_getCarRange_success:
                    tv_range_name.setText("");
                    refreshMapView();
                    adapterRange.notifyDataSetChanged();
                    break;
                case msg_deleteCarRange_success:
                    // The loop breaks right after remove, so the for-each iterator is never
                    // advanced over the changed list and cannot throw
                    // ConcurrentModificationException.
                    for (Model_ranges model : array_range) {
                        if (model.id.equals(cur_range_id)) {
                            array_range.remove(model);
                            break;
                        }
                    }
                    refreshMapView();
                    adapterRange.notifyDataSetChanged();
                    tv_range_name.setText("");
                    // The removed range was the selected one, so its edit/delete panel is hidden.
                    layout_bottom.setVisibility(View.GONE);
                    break;
                case msg_getCarRange_fail:
                    showToast(str_getCarRange);
                    Network.IsLoginOut(str_getCarRange, Activity_electron_rail.this);
                    break;
                case msg_deleteCarRange_fail:
                    showToast(str_deleteCarRange);
                    Network.IsLoginOut(str_deleteCarRange, Activity_electron_rail.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter must exist before findView attaches it to the list, init must run before
        // initMapView because initMapView uses mMapView, and the load request runs last, after the
        // adapter and the map are ready.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electron_rail);
        array_range = new ArrayList<Model_ranges>();
        adapterRange = new AdapterRange();
        adapterRange.setDelegate(this);
        adapterRange.setArrayParks(array_range);
        adapterRange.setParent(this);

        bd_left = BitmapDescriptorFactory.fromResource(R.drawable.ico_range_left);
        bd_marker = BitmapDescriptorFactory.fromResource(R.drawable.ico_range_marker);
        bd_cur_marker = BitmapDescriptorFactory.fromResource(R.drawable.ico_range_cur_marker);

        array_marker = new ArrayList<Marker>();


        // The receiver is given this activity as its Interface_location callback; it is registered
        // on resume and unregistered on pause.
        locationReceiver = new LocationReceiver(this);


        findView();
        setListener();
        init();
        initMapView();
        getCarRangeByNet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBaiduMap.setMyLocationEnabled(true);
        registerMessageReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBaiduMap.setMyLocationEnabled(false);
        unregisterMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps behind the marker descriptors created in onCreate.
        bd_left.recycle();
        bd_marker.recycle();
        bd_cur_marker.recycle();
    }

    /**
     * Besides looking up views, this wires the radius buttons. The down button subtracts 100 and
     * the up button adds 100.
     */
    void findView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        layout_bottom = findViewById(R.id.layout_bottom);
        tv_name = (TextView) findViewById(R.id.tv_name);

        ibtn_edit = (ImageButton) findViewById(R.id.ibtn_edit);
        ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);

        tv_ok = (TextView) findViewById(R.id.tv_ok);
        layout_left = findViewById(R.id.layout_left);
        tv_range_name = (TextView) findViewById(R.id.tv_range_name);
        lv_main = (ListView) findViewById(R.id.lv_main);
        lv_main.setAdapter(adapterRange);

        ll_range_down_up = (LinearLayout) findViewById(R.id.ll_range_down_up);
        ll_range_down_up.setVisibility(View.GONE);
        LinearLayout ll_down = (LinearLayout) findViewById(R.id.ll_down);
        ll_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A step that reaches zero or below becomes min_radius, so 100 goes to 0 and then
                // back to 100. An edited radius of 150 drops to 50 and stays there, because only
                // values at or below zero are reset.
                radius -= step_radius;

                if (radius <= 0) {
                    radius = min_radius;
                }
                drawCircle();
            }
        });
        LinearLayout ll_up = (LinearLayout) findViewById(R.id.ll_up);
        ll_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The cap keeps the circle at max_radius: 9950 plus 100 gives 10050, which is
                // stored as 10000.
                radius += step_radius;
                if (radius > max_radius) {
                    radius = max_radius;
                }

                drawCircle();
            }
        });
    }


    void setListener() {
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        ibtn_edit.setOnClickListener(this);
        ibtn_delete.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        layout_left.setOnClickListener(this);
    }

    /**
     * Gets the MapView from the map fragment and registers this activity for marker, load,
     * status-change, click and double-click events. Rotation and tilt gestures are switched off,
     * and the zoom starts at level 14.
     */
    private void init() {
        // 初始化地图


        mMapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapView();
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMapDoubleClickListener(this);


        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setOverlookingGesturesEnabled(false);
        mUiSettings.setCompassEnabled(true);
        //设置地图缩放比例，这里设置的是14
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);

    }

    /**
     * Both loops look for a ZoomControls child, so both find the same view, and it is hidden. The
     * method requires such a child to exist; otherwise zoom stays null and setVisibility throws.
     * removeViewAt(1) removes whichever child sits at position 1, so it depends on the MapView's
     * child order.
     */
    void initMapView() {
        View child3;
        int count = mMapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < count; i++) {
            child3 = mMapView.getChildAt(i);
            if (child3 instanceof ZoomControls) {
                zoom = child3;
                break;
            }
        }
        zoom.setVisibility(View.GONE);

        int count2 = mMapView.getChildCount();
        View scale = null;
        for (int i = 0; i < count2; i++) {
            child3 = mMapView.getChildAt(i);
            if (child3 instanceof ZoomControls) {
                scale = child3;
                break;
            }
        }
        scale.setVisibility(View.GONE);
        mMapView.showScaleControl(false);
        mMapView.removeViewAt(1);
    }

    @Override
    public void onClick(View v) {
        // While tv_ok is visible, the back button leaves add/edit mode, restores the toolbar and
        // redraws the saved ranges; otherwise it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                if (tv_ok.getVisibility() == View.VISIBLE) {
                    tv_ok.setVisibility(View.INVISIBLE);
                    iv_add.setVisibility(View.VISIBLE);
                    layout_left.setVisibility(View.VISIBLE);
                    mUiSettings.setScrollGesturesEnabled(true);
                    ll_range_down_up.setVisibility(View.GONE);
                    refreshMapView();
                } else {
                    finish();
                }
                break;
            case R.id.iv_add:
                // Add mode keeps the radius from the last edit or step, because nothing resets it
                // here; addRange takes the map center first, so drawCircle has a center to draw.
                bEdit = false;
                addRange();
                drawCircle();
                break;
            case R.id.tv_ok:
                // The add branch sends new_llCircle, the drawn circle's center. Both the add
                // and edit branches restore the normal toolbar and redraw the saved ranges before
                // the result comes back.
                LatLng center_map = mBaiduMap.getMapStatus().target;
                // center_map is used only as a guard: with no map target, the confirm tap does
                // nothing.
                if (center_map != null) {
                    if (bEdit) {
                        //修改
                        Intent intent = new Intent(this, Activity_car_range_info.class);
                        // The edit screen gets the current radius as a string and the whole
                        // selected range serialized under ser_key_Model_ranges. Request code 1
                        // tells onActivityResult this was an edit.
                        intent.putExtra("from", "bEdit");
                        intent.putExtra("radius", "" + radius);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable(ser_key_Model_ranges, cur_model);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 1);
                        tv_ok.setVisibility(View.INVISIBLE);
                        iv_add.setVisibility(View.VISIBLE);
                        layout_bottom.setVisibility(View.INVISIBLE);
                        layout_left.setVisibility(View.VISIBLE);
                        ll_range_down_up.setVisibility(View.GONE);
                        refreshMapView();
                    } else {
                        //  添加


                        Intent intent = new Intent(this, Activity_car_range_info.class);
                        // The add screen gets the number of existing ranges, the center and radius
                        // as strings, and an array of the existing names, built in list order.
                        // Request code 0 marks an add.
                        intent.putExtra("count", array_range.size());
                        intent.putExtra("lon", "" + new_llCircle.longitude);
                        intent.putExtra("lat", "" + new_llCircle.latitude);
                        intent.putExtra("radius", "" + radius);

                        String[] model_name = new String[array_range.size()];

                        for (int i = 0; i < array_range.size(); i++) {
                            model_name[i] = array_range.get(i).name;
                        }
                        intent.putExtra("name", model_name);
                        startActivityForResult(intent, 0);

                        tv_ok.setVisibility(View.INVISIBLE);
                        iv_add.setVisibility(View.VISIBLE);
                        layout_bottom.setVisibility(View.INVISIBLE);
                        layout_left.setVisibility(View.VISIBLE);
                        ll_range_down_up.setVisibility(View.GONE);
                        refreshMapView();
                    }
                }

                break;
            case R.id.layout_left:
                // The list opens only when there is at least one range; an empty list shows a tip
                // instead.
                if (array_range.size() > 0) {
                    lv_main.setVisibility(View.VISIBLE);
                } else {
                    showToast(R.string.tip_1110);
                }
                break;
            case R.id.ibtn_edit:
                // Edit loads the selected range's radius. ibtn_edit sits in layout_bottom, which
                // is shown only after onSelectRange sets cur_model. No drawCircle call follows, so
                // the edit circle first appears on the next radius step.
                bEdit = true;
                radius = cur_model.radius;
                addRange();
                break;
            case R.id.ibtn_delete:
                // Confirming calls deleteCarRangeByNet with cur_range_id; cancel only closes the
                // dialog.
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.tip_1111))
                        .setPositiveButton(getResources().getString(R.string.com_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        deleteCarRangeByNet(cur_range_id);
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.com_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                alert.show();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the whole list after a RESULT_OK; any other result leaves the
        // list and the map as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    getCarRangeByNet();
                    break;
                case 1:
                    getCarRangeByNet();
                    break;

            }
        }
    }

    /**
     * Switches the toolbar to confirm mode and shows the radius buttons. Only in add mode is the
     * current map center taken as the new circle's center; edit mode keeps cur_model's center.
     */
    void addRange() {
        tv_ok.setVisibility(View.VISIBLE);
        iv_add.setVisibility(View.INVISIBLE);
        layout_bottom.setVisibility(View.INVISIBLE);
        layout_left.setVisibility(View.INVISIBLE);


        mUiSettings.setScrollGesturesEnabled(true);
        ll_range_down_up.setVisibility(View.VISIBLE);

        if (!bEdit) {
            new_llCircle = null;
            new_llCircle = mBaiduMap.getMapStatus().target;
        }

    }

    void drawCircle() {
        // clear removes every overlay, including the range markers still held in array_marker, so
        // those Marker objects are no longer on the map until refreshMapView runs again.
        mBaiduMap.clear();

        if (!bEdit) {
            if (new_llCircle != null) {
                OverlayOptions ooA = new MarkerOptions().position(new_llCircle).icon(bdA).zIndex(9).draggable(true);
                mBaiduMap.addOverlay(ooA);
            }

        } else {
            // In edit mode a bdA marker is drawn at every saved range's center, and the circle
            // below is drawn only around cur_model's center, using the working radius.
            for (int i = 0; i < array_range.size(); i++) {
                LatLng cur_lat = new LatLng(array_range.get(i).center_lat, array_range.get(i).center_lon);
                if (cur_lat != null) {
                    OverlayOptions ooA = new MarkerOptions().position(cur_lat).icon(bdA).zIndex(9).draggable(true);
                    mBaiduMap.addOverlay(ooA);
                }
            }
        }

        if (!bEdit) {
            if (new_llCircle != null) {
                // Fill 0x3f0000ff is ARGB translucent blue and the stroke is 5 pixels of
                // semi-opaque gray, the same style used for every range circle here.
                OverlayOptions ooCircle = new CircleOptions().fillColor(0x3f0000ff)
                        .center(new_llCircle).stroke(new Stroke(5, 0xaa333333)).radius(radius);
                mBaiduMap.addOverlay(ooCircle);
            }
        } else {
            LatLng edit_llCircle = new LatLng(cur_model.center_lat, cur_model.center_lon);
            OverlayOptions ooCircle = new CircleOptions().fillColor(0x3f0000ff)
                    .center(edit_llCircle).stroke(new Stroke(5, 0xaa333333)).radius(radius);
            mBaiduMap.addOverlay(ooCircle);
        }

    }

    /**
     * Redraws every saved range as a marker plus a circle with its own radius. Each marker's title
     * is its index as a string, for example "0" for the first range, and onMarkerClick logs that
     * title.
     */
    void refreshMapView() {
        //清除地图覆盖物
        mBaiduMap.clear();
        array_marker.clear();
        int n = 0;
        for (Model_ranges model : array_range) {
            LatLng llA = new LatLng(model.center_lat, model.center_lon);
            OverlayOptions ooA = new MarkerOptions().position(llA).icon(bd_marker).zIndex(9);
            Marker marker = (Marker) (mBaiduMap.addOverlay(ooA));
            marker.setTitle("" + n);
            array_marker.add(marker);
            n++;

            OverlayOptions ooCircle = new CircleOptions().fillColor(0x3f0000ff)
                    .center(llA).stroke(new Stroke(5, 0xaa333333)).radius(model.radius);
            mBaiduMap.addOverlay(ooCircle);
        }
    }

    /**
     * Relies on refreshMapView having just rebuilt array_marker in array_range order. After
     * swapping the selected marker's icon, a second circle is drawn over the selected range, and
     * the camera is animated to its center.
     */
    void changeCurRangeMaker(Model_ranges model) {
        refreshMapView();
        for (int i = 0; i < array_range.size(); i++) {
            Model_ranges model_old = array_range.get(i);
            Marker marker = array_marker.get(i);
            if (model_old.id == model.id) {
                marker.setIcon(bd_cur_marker);
            } else {
                marker.setIcon(bd_marker);
            }
        }

        LatLng llCircle = new LatLng(model.center_lat, model.center_lon);
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x3f0000ff)
                .center(llCircle).stroke(new Stroke(5, 0xaa333333)).radius(model.radius);
        mBaiduMap.addOverlay(ooCircle);


        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLng(llCircle);
        mBaiduMap.animateMapStatus(u);

    }


// ********************************** 所有网络请求 *******************************//


    /***
     * 删除车辆范围
     */
    private void deleteCarRangeByNet(String id) {

        // The progress dialog opened here is dismissed in both delete callbacks; with no
        // connection only a toast is shown.
        if (getConnectNetState()) {
            showProgressDialog(R.string.tip_1112);

            Protocol_deleteCarRange _protocol = new Protocol_deleteCarRange().setDelegate(this);
            _protocol.setData(id);
            new Network().send(_protocol, 1);

        } else {
            showToast(AppConstants.net_connect_tip);
        }
    }

    /**
     * 获取车辆范围列表
     */
    private void getCarRangeByNet() {

        if (getConnectNetState()) {
            showProgressDialog(R.string.tip_1113);
            // The list is emptied before the request because the protocol fills this same list.
            // The adapter is not notified until the success message arrives; with no connection
            // the list is left untouched.
            array_range.clear();
            Protocol_getcarRange _protocol = new Protocol_getcarRange().setDelegate(this);
            _protocol.setData(array_range);
            new Network().send(_protocol, 1);

        } else {
            showToast(AppConstants.net_connect_tip);
        }
    }

// ********************************** 所有网络请求回调 *******************************//

    @Override
    public void getCarRangeFailed(String msg) {
        // The message is stored before the progress dialog is dismissed and before the code is
        // posted, so the Handler finds it already set.
        str_getCarRange = msg;
        dissmissProgress();
        handler.sendEmptyMessage(Activity_electron_rail.msg_getCarRange_fail);
    }

    @Override
    public void getCarRangeSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(Activity_electron_rail.msg_getCarRange_success);
    }

    @Override
    public void deleteCarRangeFailed(String failedMsg) {
        str_deleteCarRange = failedMsg;
        dissmissProgress();
        handler.sendEmptyMessage(Activity_electron_rail.msg_deleteCarRange_fail);
    }

    @Override
    public void deleteCarRangeSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_deleteCarRange_success);
    }

    /**
     * 选择列表中的对应行 Range
     */
    @Override
    public void onSelectRange(Model_ranges model) {
        // Records the picked range for the edit and delete buttons, hides the list, shows the
        // bottom panel with its name and highlights it on the map.
        cur_model = model;
        lv_main.setVisibility(View.GONE);
        layout_bottom.setVisibility(View.VISIBLE);
        tv_name.setText(model.name);
        tv_range_name.setText(model.name);
        cur_range_id = model.id;
        changeCurRangeMaker(model);
    }


    // ************************************** 广播接收器 **************************************//

    // 注册广播接收器
    private void registerMessageReceiver() {
        // The filter accepts only the location-position action, so this receiver gets only those
        // broadcasts, and only while the activity is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg_action_location_position");
        registerReceiver(locationReceiver, filter);
    }

    // 注消广播接收器
    private void unregisterMessageReceiver() {
        unregisterReceiver(locationReceiver);
    }

    @Override
    public void refreshLocation_address(Model_location model) {
    }

    @Override
    public void refreshLocation_position(Model_location model) {


        // Skips updates that arrive without a model or before the MapView has been looked up.
        if (model == null || mMapView == null) {
            return;
        }

        MyLog.e("sssss", "refreshLocation_position");

        // The accuracy field receives model.bearing and the direction is fixed at 100; latitude
        // and longitude come straight from the model.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(model.bearing)
                .direction(100).latitude(model.lat)//纬度
                .longitude(model.lon)//lng
                .build();

        mBaiduMap.setMyLocationData(locData);

        // Only the first fix moves the camera, so later position updates do not pull the map away
        // from where the user has panned.
        if (bFirstLoc) {
            bFirstLoc = false;

            LatLng ptCenter = new LatLng(model.lat, model.lon);

            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(ptCenter);
            mBaiduMap.animateMapStatus(u);


        }
    }

    @Override
    public void onMapLoaded() {
        // A stored position is used only when both coordinates are nonzero; in that case the
        // camera goes there and bFirstLoc is cleared, so later fixes do not recenter.
        if (AppConstants.lon != 0 && AppConstants.lat != 0) {
            bFirstLoc = false;

            LatLng ptCenter = new LatLng(AppConstants.lat, AppConstants.lon);

            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(ptCenter);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only logs the marker title, which is the range index set in refreshMapView.
        MyLog.e("onMarkerClick", marker.getTitle());
        return false;
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {
        // Any finished pan or zoom hides the range list.
        lv_main.setVisibility(View.GONE);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {

    }

    @Override
    public void onMapClick(LatLng arg0) {
        // A tap on the map hides the range list.
        lv_main.setVisibility(View.GONE);

    }

    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
        // A tap on a point of interest also hides the list.
        lv_main.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {
        // Works only in add mode while the confirm button is shown. It moves the new circle's
        // center to the tapped point, resets the radius to min_radius (100) and redraws the
        // preview.
        if (latLng != null) {
            if (tv_ok.getVisibility() == View.VISIBLE) {
                if (!bEdit) {
                    new_llCircle = latLng;
                    radius = min_radius;
                    drawCircle();
                }
            }
        }

    }
}
