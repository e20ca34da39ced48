/*
 * Loads the user's circular areas, each with a name, id, center and radius in meters, and draws
 * them as filled circles on a Baidu map. A top-right menu lets the user add, edit, delete or show
 * all areas, and tapping the title lets them pick one area to show. Adding and editing turn on a
 * circle overlay whose on-screen radius is turned into meters through a meters-per-pixel ratio.
 * That ratio is recomputed whenever the map loads or stops moving. Network callbacks store their
 * message, then post a code to a Handler; the Handler updates the list, the map and the title.
 */
package cn.fenvaza.dudu.common.activity.electron;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.common.protocol.Protocol_deleteCarRange;
import cn.fenvaza.dudu.common.protocol.Protocol_getElecAreaInfoByUIDMap;
import cn.fenvaza.dudu.common.protocol.Protocol_getcarRange;
import cn.fenvaza.dudu.common.views.DrawMyCircle;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.ScreenUtils;
import cn.fenvaza.ldd.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

/**
 * Registers itself as the listener for clicks, for the three network protocols and for map load
 * and map status changes, so each result comes back into this class.
 */
public class Activity_electron_rail_new extends BaseActivity implements View.OnClickListener, Protocol_getcarRange.Protocol_getcarRangeDelegate, Protocol_deleteCarRange.Protocol_deleteCarRangeDelegate, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, Protocol_getElecAreaInfoByUIDMap.Protocol_getElecAreaInfoByUIDMapDelegate {
    static final String tag = Activity_electron_rail_new.class.getSimpleName();
    /**
     * Message codes posted by the protocol callbacks and switched on in the Handler; the get codes
     * are shared by both fetch protocols.
     */
    static final int msg_getCarRange_success = 0;
    static final int msg_getCarRange_fail = 1;
    static final int msg_deleteCarRange_success = 4;
    static final int msg_deleteCarRange_fail = 5;

    BaiduMap mBaiduMap;

    UiSettings mBaiduMapSetting;
    TextView tv_rail_name, tv_save;
    ImageView iv_back, iv_manage;
    LinearLayout ll_rail_title;
    /**
     * Fences currently known to the screen; refilled by each fetch and trimmed locally after a
     * delete.
     */
    ArrayList<Model_ranges> array_range;
    ArrayList<Marker> array_marker;
    MapView mapView;
    String cur_range_model_id = "";
    /**
     * Meters per screen pixel across the top edge of the map; it stays 0.0 until the map first
     * loads.
     */
    Double map_point_distance = 0.0;
    /**
     * Adjustable circle overlay shown only while adding or editing; its radius is in pixels, not
     * meters.
     */
    DrawMyCircle rail_circle_range;
    boolean bFirstLoc = true;
    PopupWindow pop_manage;
    PopupWindow pop_range;
    /**
     * Fence last drawn by refreshMapView; editing and deleting act on this one, not on whatever
     * showAllRange drew.
     */
    Model_ranges cur_range_model;
    public static final String ser_key_Model_ranges = "ser_key_Model_ranges";
    /**
     * Scale values in meters, in descending order, searched by scaleForZoomLevel; an index plus 3
     * becomes a zoom level.
     */
    String[] zoom = {"2000000", "1000000", "500000", "200000", "100000", "50000",
            "25000", "20000", "10000", "5000", "2000", "1000", "500",//0-12
            "200", "100", "50", "20", "10"};

    /**
     * Failure texts kept by the callbacks so the Handler can toast them and pass them to the
     * logout check.
     */
    String str_getCarRange = "", str_deleteCarRange = "";


    Boolean isEdit = false;//正在编辑
    /**
     * 0 means the save goes to the add flow, 1 to the edit flow; after an edit it also tells the
     * Handler to reselect the edited fence.
     */
    int editMode = 0;//编辑模式  新增，编辑
    /**
     * Id of the fence last shown by refreshMapView, matched by the Handler after a reload that
     * follows an edit.
     */
    String NowRangeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electron_rail_new);
        findView();
        initMapView();

        // Both lists must exist before the fetch, because getCarRangeByNet clears array_range and
        // hands that same list to the protocol.
        array_range = new ArrayList<Model_ranges>();
        array_marker = new ArrayList<Marker>();
        getCarRangeByNet();

    }

    private void findView() {
        tv_rail_name = (TextView) findViewById(R.id.tv_rail_name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        iv_manage = (ImageView) findViewById(R.id.iv_edit);
        mapView = (MapView) findViewById(R.id.rail_map);
        rail_circle_range = (DrawMyCircle) findViewById(R.id.rail_circle_range);
        ll_rail_title = (LinearLayout) findViewById(R.id.ll_rail_title);

        ll_rail_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        iv_manage.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回键，隐藏圈层编辑圈
                // Outside edit mode, back closes the screen; in edit mode it only leaves editing
                // and restores the normal view.
                if (isEdit == false) {
                    finish();
                } else {
                    quitEdit();

                    // Redraws the first fence, or shows the empty title and a blank map when no
                    // fences remain.
                    if (array_range.size() > 0) {
                        refreshMapView(0);
                    } else {
                        mBaiduMap.clear();
                        tv_rail_name.setText("暂无围栏");
                    }


                }

                break;
            case R.id.tv_save:
                saveRangeInfo();
                break;
            case R.id.iv_edit://管理
                showPop();
                break;
            case R.id.ll_rail_title:
                // The picker is only offered when there is at least one fence to choose from.
                if (array_range.size() > 0) {
                    showRangeNoPop();
                }
                break;

            default:
                break;
        }

    }

    private void initMapView() {

        mapView.showZoomControls(false);

        mBaiduMap = mapView.getMap();

        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMapSetting = mBaiduMap.getUiSettings();


        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // Starts at zoom 13 centered on the stored app location, until a fence is fetched and
        // drawn.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);

        LatLng location = new LatLng(AppConstants.lat, AppConstants.lon);
        MapStatusUpdate center = MapStatusUpdateFactory
                .newLatLng(location);
        mBaiduMap.setMapStatus(center);


    }


    private void getCarRangeByNet() {
        if (getConnectNetState()) {
            //net
            showProgressDialog(R.string.tip_1113);

            // Clearing first drops stale entries, so the success path shows only what this fetch
            // returned.
            array_range.clear();

            Protocol_getElecAreaInfoByUIDMap _protocol = new Protocol_getElecAreaInfoByUIDMap();
            _protocol.setDelegate(this);
            // The success message reads array_range afterwards, so this list is what gets drawn
            // after the fetch.
            _protocol.setData(array_range);
            new Network().send(_protocol, 1);


        } else {
            showToast(AppConstants.net_connect_tip);
        }


    }

    private void deleteCarRangeByNet(String id) {

        if (getConnectNetState()) {
            //net
            showProgressDialog(R.string.tip_1112);
            Protocol_deleteCarRange _protocol = new Protocol_deleteCarRange();
            _protocol.setDelegate(this);
            // The id deleted comes from cur_range_model_id, which is the fence refreshMapView drew
            // last.
            _protocol.setData(id);
            new Network().send(_protocol, 1);

        } else {
            showToast(AppConstants.net_connect_tip);
        }


    }

    /**
     * Converts the on-screen circle to meters and opens the detail screen for add or edit. For
     * example, if the screen is 1080 px wide and spans 2160 m, the ratio is 2 m/px, so a circle of
     * 150 px saves as 300 m. Adding sends the map center as the fence center. Editing sends only
     * the new radius along with the current model.
     */
    private void saveRangeInfo() {

        //level
        float zoom = mBaiduMap.getMapStatus().zoom;

        //范围（mRadius to meter）屏幕宽度点数
        int radius = (int) (rail_circle_range.getRadius() * map_point_distance);

        //范围圆心
        LatLng map_center = mBaiduMap.getMapStatus().target;
        Intent intent;
        switch (editMode) {
            case 0://新增直接展示
                intent = new Intent(Activity_electron_rail_new.this, Activity_car_range_info.class);
                // The count and the existing names go to the add screen along with the center and
                // radius.
                intent.putExtra("count", array_range.size());
                intent.putExtra("lon", map_center.longitude + "");
                intent.putExtra("lat", map_center.latitude + "");
                intent.putExtra("radius", radius + "");
                String[] names = new String[array_range.size()];
                for (int i = 0; i < names.length; i++) names[i] = array_range.get(i).name;
                intent.putExtra("name", names);
                startActivityForResult(intent, 0);
                break;
            case 1://编辑
                intent = new Intent(Activity_electron_rail_new.this, Activity_car_range_info.class);
                // Edit mode sends the whole current model as a Serializable under
                // ser_key_Model_ranges, plus the newly measured radius.
                intent.putExtra("from", "bEdit");
                intent.putExtra("radius", radius + "");
                Bundle mBundle = new Bundle();
                mBundle.putSerializable(ser_key_Model_ranges, cur_range_model);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 1);
                break;
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is add and 1 is edit; both leave edit mode and refetch, so the map shows
        // what the server now holds.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://新增成功
                    quitEdit();
                    getCarRangeByNet();

                    break;
                case 1://编辑后，返回成功
                    quitEdit();
                    getCarRangeByNet();

                    break;
            }

        }


    }


    private void showPop() {

        View view = LayoutInflater.from(this).inflate(R.layout.layout_range_manage, null);
        pop_manage = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is needed so that outside touches can dismiss the popup.
        pop_manage.setBackgroundDrawable(new BitmapDrawable());
        pop_manage.setOutsideTouchable(true);
        pop_manage.setTouchable(true);
        pop_manage.setFocusable(true);
        pop_manage.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dropping the reference on dismiss makes a new popup get built on every menu
                // open.
                if (pop_manage != null) {
                    pop_manage = null;
                }
            }
        });
        LinearLayout ll_add_range = (LinearLayout) view.findViewById(R.id.ll_add_range);
        ll_add_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_manage.dismiss();
                //增加围栏
                addRange();

            }
        });


        LinearLayout ll_edit_range = (LinearLayout) view.findViewById(R.id.ll_edit_range);
        ll_edit_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_manage.dismiss();
                //编辑围栏
                if (cur_range_model != null) {
                    editRange();
                } else {
                    Toast.makeText(Activity_electron_rail_new.this, "暂无围栏，请新增围栏", Toast.LENGTH_SHORT).show();
                }

            }
        });

        LinearLayout ll_delete_range = (LinearLayout) view.findViewById(R.id.ll_delete_range);
        ll_delete_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_manage.dismiss();
                //删除围栏
                if (array_range.size() > 0) {
                    new AlertDialog.Builder(Activity_electron_rail_new.this).setMessage(getResources().getString(R.string.tip_1111)).setPositiveButton(getResources().getString(R.string.com_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            deleteCarRangeByNet(cur_range_model_id);
                        }
                    }).setNegativeButton(getResources().getString(R.string.com_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create()
                            .show();
                } else {
                    Toast.makeText(Activity_electron_rail_new.this, "暂无围栏", Toast.LENGTH_SHORT).show();
                }

            }
        });

        LinearLayout ll_query_all = (LinearLayout) view.findViewById(R.id.ll_query_all);
        ll_query_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_manage.dismiss();
                //查询

                showAllRange();


            }
        });
        // The menu drops down below the manage icon with no offset.
        pop_manage.showAsDropDown(iv_manage, 0, 0);


    }


    private void showRangeNoPop() {

        View rangePopView = LayoutInflater.from(this).inflate(R.layout.layout_car_no_change, null);
        // Full-screen popup centered over the parent layout, listing fence names from array_range.
        pop_range = new PopupWindow(rangePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop_range.setBackgroundDrawable(new BitmapDrawable());
        pop_range.setOutsideTouchable(true);
        pop_range.setAnimationStyle(android.R.style.Animation_Dialog);
        pop_range.update();

        pop_range.setTouchable(true);
        pop_range.setFocusable(true);
        pop_range.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pop_range != null) {
                    pop_range = null;
                }
            }
        });


        // The popup is shown before its list adapter is attached, so the rows fill in once the
        // adapter is set.
        pop_range.showAtLocation((View) findViewById(R.id.rl_range_parent), Gravity.CENTER, 0, 0);
        ListView list = (ListView) rangePopView.findViewById(R.id.car_no_change_list);
        RangeAdapter adapter = new RangeAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                pop_range.dismiss();
                // The row position equals the index into array_range, because the adapter reads
                // that list in order.
                refreshMapView(position);
            }
        });
        Button cancel = (Button) rangePopView.findViewById(R.id.car_no_change_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop_range != null) {
                    pop_range.dismiss();
                }

            }
        });

    }


    /**
     * Both fetch protocols report through the same two message codes, so the Handler needs no way
     * to tell which one ran.
     */
    @Override
    public void getCarRangeFailed(String msg) {
        str_getCarRange = msg;
        dissmissProgress();
        handler.sendEmptyMessage(msg_getCarRange_fail);

    }


    @Override
    public void getCarRangeSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_getCarRange_success);
    }


    /**
     * Draws one fence and makes it current. The map is centered on it, then zoom is picked from
     * its radius. For example, radius 1000 m gives 1000*6/2 = 3000, then 3000/6 = 500;
     * scaleForZoomLevel(500) returns 16. Integer division truncates each step, and the index must
     * be in range for array_range.
     */
    void refreshMapView(int index) {

        mBaiduMap.clear();
        Model_ranges model = array_range.get(index);
        if (model != null) {
            cur_range_model = model;
            cur_range_model_id = model.id;
            tv_rail_name.setText(model.name);
            LatLng llA = new LatLng(model.center_lat, model.center_lon);
            OverlayOptions ooCircle = new CircleOptions()
                    /* colour (ARGB) */
                    .fillColor(0x7fe93e02)
                    .center(llA).radius(model.radius);
            mBaiduMap.addOverlay(ooCircle);

            MapStatusUpdate range_position = MapStatusUpdateFactory.newLatLng(llA);
            mBaiduMap.setMapStatus(range_position);

            NowRangeId = model.id;
            // Together these two lines come to about half the radius; that value is the scale used
            // to pick the zoom.
            int ScreenMeter = model.radius * 6 / 2;
            int scaleMeter = ScreenMeter / 6;
            float zoomLevel = scaleForZoomLevel(scaleMeter);
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(msu);


        } else {
            tv_rail_name.setText("暂无围栏");
        }


    }

    /**
     * Draws every fence at once without changing cur_range_model, and pans only to the first
     * fence.
     */
    void showAllRange() {
        mBaiduMap.clear();

        tv_rail_name.setText("全部围栏");
        for (int i = 0; i < array_range.size(); i++) {
            Model_ranges model = array_range.get(i);
            LatLng llA = new LatLng(model.center_lat, model.center_lon);
            OverlayOptions ooCircle = new CircleOptions()
                    /* colour (ARGB) */
                    .fillColor(0x7fe93e02)
                    .center(llA).radius(model.radius);
            mBaiduMap.addOverlay(ooCircle);
            // Only the first fence sets the map position; the others are just drawn.
            if (i == 0) {
                MapStatusUpdate range_position = MapStatusUpdateFactory.newLatLng(llA);
                mBaiduMap.animateMapStatus(range_position);
            }

        }


    }

    /**
     * Switches to add mode with a reset circle; the title shows the mode, and the save and manage
     * buttons swap.
     */
    void addRange() {
        editMode = 0;
        tv_rail_name.setText("新增围栏");

        isEdit = true;

        mBaiduMap.clear();
        rail_circle_range.setVisibility(View.VISIBLE);
        // Unlike editRange, this resets the overlay radius, so a new fence does not inherit the
        // previous size.
        rail_circle_range.clearRadius();
        tv_save.setVisibility(View.VISIBLE);
        iv_manage.setVisibility(View.GONE);

        //don't set radius


    }

    /**
     * Enters edit mode centered on cur_range_model. The caller checks that it is not null.
     */
    void editRange() {
        editMode = 1;
        tv_rail_name.setText("编辑围栏");
        isEdit = true;
        mBaiduMap.clear();
        rail_circle_range.setVisibility(View.VISIBLE);
        tv_save.setVisibility(View.VISIBLE);
        iv_manage.setVisibility(View.GONE);

        //show cur_range_model
        LatLng rail_center = new LatLng(cur_range_model.center_lat, cur_range_model.center_lon);
        MapStatusUpdate rail_position = MapStatusUpdateFactory.newLatLng(rail_center);
        mBaiduMap.animateMapStatus(rail_position);
        //set radius
        int radius = (int) (cur_range_model.radius / map_point_distance);//Radius to PointsCount
        Log.e("zzzz", "edit range radius" + radius);
        rail_circle_range.setRadius(radius);


    }

    /**
     * Restores the normal view; it does not redraw fences, so callers redraw or refetch
     * afterwards.
     */
    void quitEdit() {

        isEdit = false;

        rail_circle_range.setVisibility(View.GONE);
        tv_save.setVisibility(View.GONE);
        iv_manage.setVisibility(View.VISIBLE);
        // Turns scroll gestures back on in case anything turned them off while editing.
        mBaiduMapSetting.setScrollGesturesEnabled(true);


    }


    @Override
    public void deleteCarRangeFailed(String failedMsg) {
        str_deleteCarRange = failedMsg;
        dissmissProgress();
        handler.sendEmptyMessage(msg_deleteCarRange_fail);
    }


    @Override
    public void deleteCarRangeSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_deleteCarRange_success);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    //计算位移的距离 和mapView 缩放level*******************************/
    @Override
    public void onMapLoaded() {
        // Measures the ground distance across the top screen row and divides it by the screen
        // width in pixels. For example, 2160 m over 1080 px gives 2.0 m/px.
        Projection projiect = mBaiduMap.getProjection();
        LatLng startLatLng = projiect.fromScreenLocation(new Point(0, 0));
        LatLng endLatLng = projiect.fromScreenLocation(new Point(ScreenUtils.getScreenWidth(this), 0));

        Double distance = DistanceUtil.getDistance(startLatLng, endLatLng);
        map_point_distance = distance / (double) ScreenUtils.getScreenWidth(this);


    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

        // Same measurement as onMapLoaded, repeated after every pan or zoom so the pixel-to-meter
        // ratio matches the current zoom.
        Projection projiect = mBaiduMap.getProjection();
        LatLng startLatLng = projiect.fromScreenLocation(new Point(0, 0));
        LatLng endLatLng = projiect.fromScreenLocation(new Point(ScreenUtils.getScreenWidth(this), 0));

        Double distance = DistanceUtil.getDistance(startLatLng, endLatLng);
        map_point_distance = distance / (double) ScreenUtils.getScreenWidth(this);
        Log.e("dddd", "zoom " + mBaiduMap.getMapStatus().zoom);

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }


    /**
     * Maps a scale in meters onto a map zoom level. The zoom table runs in descending order. The
     * result is the index of the first entry strictly below scalemeter, plus 3, so it falls
     * between 3 and 20. Example: 500 is not greater than "500", so the loop stops at "200", index
     * 13, and returns 16. A value of 10 or less matches no entry, leaves the index at the last
     * entry and returns 20, the closest zoom.
     */
    int scaleForZoomLevel(int scalemeter) {
        int positon = zoom.length - 1;

        for (int i = 0; i < zoom.length; i++) {
            if (scalemeter > Integer.parseInt(zoom[i])) {
                positon = i;
                break;
            }
        }

        return positon + 3;

    }

    @Override
    public void getElecAreaInfoByUIDMapFailed(String msg) {
        str_getCarRange = msg;
        dissmissProgress();
        handler.sendEmptyMessage(msg_getCarRange_fail);
    }

    @Override
    public void getElecAreaInfoByUIDMapSuccess() {
        dissmissProgress();
        handler.sendEmptyMessage(msg_getCarRange_success);
    }


    /**
     * Adapter over array_range that shows one name per row.
     */
    private class RangeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array_range.size();
        }

        @Override
        public Object getItem(int index) {
            return array_range.get(index);
        }

        @Override
        public long getItemId(int id) {
            // The row position doubles as the item id.
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view is not reused.
            view = LayoutInflater.from(Activity_electron_rail_new.this).inflate(R.layout.carnotextview, null);
            TextView tv_car_no = (TextView) view.findViewById(R.id.tv_car_no);
            tv_car_no.setText(array_range.get(position).name);
            return view;
        }
    }


    /**
     * Created with the no-argument Handler on the thread that builds the activity, so
     * handleMessage runs there whichever thread the protocol callbacks arrive on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_getCarRange_success:

                    if (array_range.size() > 0) {

                        // After an add, or on the first load, the first fence is shown; after an
                        // edit, the list is searched for NowRangeId.
                        if (editMode == 0) {
                            refreshMapView(0);
                        } else {
                            // editMode goes back to 0 only when the edited id is found; otherwise
                            // it stays 1 and the map is not redrawn.
                            for (int i = 0; i < array_range.size(); i++) {
                                if (array_range.get(i).id.equals(NowRangeId)) {
                                    refreshMapView(i);
                                    editMode = 0;
                                    break;
                                }
                            }
                        }

                    } else {

                        tv_rail_name.setText("暂无围栏");
                    }

                    break;
                case msg_getCarRange_fail:
                    showToast(str_getCarRange);
                    tv_rail_name.setText("暂无围栏");
                    //jump to login
                    Network.IsLoginOut(str_getCarRange, Activity_electron_rail_new.this);

                    break;
                case msg_deleteCarRange_success:
                    showToast("删除成功");
                    // Removes the deleted fence from the local list instead of refetching; the
                    // break right after remove avoids touching the iterator again.
                    for (Model_ranges model : array_range) {
                        if (model.id.equals(cur_range_model_id)) {
                            array_range.remove(model);
                            break;
                        }
                    }


                    if (array_range.size() > 0) {
                        refreshMapView(0);
                    } else {

                        // With no fences left, the current model is cleared so that edit shows its
                        // "no fence" toast instead of working on a deleted fence.
                        cur_range_model = null;
                        mBaiduMap.clear();
                        tv_rail_name.setText("暂无围栏");
                    }
                    break;
                case msg_deleteCarRange_fail:
                    showToast(str_deleteCarRange);
                    // The failure text is also passed to the logout check, the same as for a
                    // failed fetch.
                    Network.IsLoginOut(str_deleteCarRange, Activity_electron_rail_new.this);
                    break;

            }
        }
    };
}
