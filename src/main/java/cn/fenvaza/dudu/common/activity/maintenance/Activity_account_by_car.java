/*
 * Shows one month of car expense records in a swipe-to-delete list, with month paging, a category
 * filter panel and a button for adding a record. onCreate turns the current month count into a
 * start and end date with setAllTime, then searchGetBookKeep sends Protocol_getMyBookKeeping with
 * those dates and array_data. Its callbacks only post to _handler, which refreshes the adapter on
 * the thread that built the activity, so the rows shown come from the list handed over with
 * setData. getTypeData copies matching records into array_type_data, and the Boolean tag on
 * btn_all records which of the two lists the adapter shows. The delete, add and swipe paths read
 * that tag to reuse the same list.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.Activity_a_note;
import cn.fenvaza.dudu.common.adapter.AdapterAccountByCar;
import cn.fenvaza.dudu.common.model.ModelBookKeep;
import cn.fenvaza.dudu.common.protocol.ProtocolDeleteBookKeepingRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyBookKeeping;
import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.StringTools;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.ValuesTools;
import cn.fenvaza.ldd.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Besides being the activity, it receives its own clicks, swipe-menu clicks and the result
 * callbacks of both network protocols.
 */
public class Activity_account_by_car extends BaseActivity implements View.OnClickListener,Protocol_getMyBookKeeping.ProtocolGetMyBookKeepingDelegate,AdapterView.OnItemClickListener, ProtocolDeleteBookKeepingRecord.ProtocolDeleteBookKeepingRecordDelegate,SwipeMenuListView.OnMenuItemClickListener{


    private ImageView mImgAccountType;
    ImageView iv_back,iv_right;
    Button btn_left_date,btn_right_date,btn_all,btn_category;
    TextView tv_cur_date;
    SwipeMenuListView lv_main;
    View layout_bottom;
    private AdapterAccountByCar mAdapt;
    private TextView mMTvTypeAddOther;
    private TextView mMTvTypePCar;
    private TextView mMTvTypeAddPenalty;
    private TextView mMTvTypeAddRepair;
    private TextView mMTvTypeAddLandqiao;
    private TextView mMTvTypeAddinsurance;
    private TextView mMTvTypeBeauty;
    private TextView mTvTypeAddOil;
    private View mTypeView;
    private TextView mTvAccountType;
    /**
     * True after the category panel was told to slide in and false after it was told to slide out;
     * it is set when the animation starts, not when it ends.
     */
    boolean isopenAnimotion;
    /**
     * Last day of the selected month, paired with mSubNetTime as the query range; both are written
     * by setAllTime.
     */
    private String end_date;

    //所选月份的起始日期
    private String mSubNetTime;
    //记录总月数
    private int mMomthSum;

    //构造器
    public Activity_account_by_car(){
        // Building the adapter here means it already exists when initView attaches it and when
        // searchGetBookKeep points it at a list.
        mAdapt = new AdapterAccountByCar();
    }

    /**
     * Every record of the selected month, whatever its category; array_type_data holds the subset
     * of one category built by getTypeData.
     */
    ArrayList<ModelBookKeep> array_data = new ArrayList<ModelBookKeep>();
    ArrayList<ModelBookKeep> array_type_data = new ArrayList<ModelBookKeep>();

    /**
     * Error texts are kept in fields because the failure callbacks post an empty message, and the
     * handler reads the text back from here.
     */
    String str_getMyBookkeeping = "";
    String str_deleteBookkeepingRecord = "";

    //消息
    static final int msg_getMyBookkeeping_success = 0;
    static final int msg_getMyBookkeeping_fail = 1;

    static final int msg_deleteBookkeepingRecord_success = 2;
    static final int msg_deleteBookkeepingRecord_fail = 3;


    //目前选择条目的记录
    String cur_type_index = "";

    /**
     * Created without a looper, so it runs on the thread that constructed the activity; all
     * protocol callbacks go through it before touching views or the adapter.
     */
    Handler _handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                case msg_getMyBookkeeping_success:
                    mAdapt.notifyDataSetChanged();
                    break;
                case msg_getMyBookkeeping_fail:
                    showToast(str_getMyBookkeeping);
                    Network.IsLoginOut(str_getMyBookkeeping, Activity_account_by_car.this);
                    break;
                case msg_deleteBookkeepingRecord_success:
                    showToast(R.string.account_by_car_tip_1);
                    String str_id = (String) msg.obj;
                    // Only the first record with a matching id is removed, and the loop must break
                    // right away: continuing a for-each over an ArrayList after remove would throw
                    // on the next step.
                    for(ModelBookKeep model:array_data){
                        if(model.id.equals(str_id)){
                            array_data.remove(model);
                            break;
                        }
                    }
                    // Re-applies the current view so the filtered copy loses the deleted row too;
                    // getTypeData rebuilds array_type_data from the now-shorter array_data.
                    if((Boolean)btn_all.getTag()){
                        getAllData();
                    }else{
                        getTypeData(cur_type_index);
                    }
                    break;
                case msg_deleteBookkeepingRecord_fail:
                    showToast(str_deleteBookkeepingRecord);
                    Network.IsLoginOut(str_deleteBookkeepingRecord, Activity_account_by_car.this);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_by_car);

        initView();
        setListener();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // The month count encodes year*12+month and is also the upper limit for paging forward in
        // setAllTime.
        mMomthSum = ValuesTools.getMonthCount();

        setAllTime(mMomthSum);

        //进来时默认显示的是全部记录
        searchGetBookKeep("-1");
        initSwipeMenuCreate();
    }

    /**
     * 查询历史记录
     */
    void searchGetBookKeep(String str_type) {
        // The adapter is pointed back at the full list before both lists are emptied, so stale
        // rows vanish while the request is pending. Without a connection a toast is shown and the
        // list stays empty.
        mAdapt.setArrayParks(array_data);
        array_data.clear();
        array_type_data.clear();
        mAdapt.notifyDataSetChanged();
        if(getConnectNetState()){
            showProgressDialog(getResources().getString(R.string.account_by_car_tip_2));

            // The protocol carries its own dates, so setAllTime must have run first or the stale
            // mSubNetTime and end_date are sent.
            Protocol_getMyBookKeeping _protocol = new Protocol_getMyBookKeeping().setDelete(this);
            _protocol.setStart_date(mSubNetTime);
            _protocol.setEnd_date(end_date);
            _protocol.setType(str_type);
            _protocol.setData(array_data);
            new Network().send(_protocol, 1);
        }else{
            showToast(AppConstants.net_connect_tip);
        }
    }

    /**
     * Only starts the request; the row is removed from the list later, in the handler, once the
     * success callback returns the id.
     */
    void  deleteBookkeepingRecord(String record_id){
        if(getConnectNetState()){
            showProgressDialog(getResources().getString(R.string.account_by_car_tip_3));
            ProtocolDeleteBookKeepingRecord _protocol = new ProtocolDeleteBookKeepingRecord().setDelete(this);
            _protocol.setRecord_id(record_id);
            new Network().send(_protocol, 1);
        }else{
            showToast(AppConstants.net_connect_tip);
        }
    }

    /**
     * Splits the month count into year and month, for example 25 gives month 1 of year 2, while 24
     * gives remainder 0, which is fixed to month 12 of year 1.
     */
    public void setAllTime(int count) {

        int momtn = count % 12;
        int year = count/12;

        if(momtn==0){
            momtn=12;
            year--;
        }
        StringBuilder mYearAndMomth = new StringBuilder().append(year).append(getResources().getString(R.string.com_year))
                .append(momtn).append(getResources().getString(R.string.com_month));
        // The range always starts on day 01; the end day depends on the month length chosen below.
        mSubNetTime = year+"-"+ StringTools.getString(momtn) +"-01";
        switch (momtn) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                end_date = year+"-"+ StringTools.getString(momtn)+ "-31";
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                end_date = year+"-"+ StringTools.getString(momtn) + "-30";
                break;
            case 2:
                //闰年二月有29天
                boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                end_date = year + "-" + StringTools.getString(momtn) + (isLeapYear ? "-29" : "-28");
                break;
        }
        tv_cur_date.setText(mYearAndMomth.toString());

        // Neighbour month labels wrap around: after 12 comes 13 % 12 = 1, and before 1 comes 12.
        int next_momth = momtn + 1;
        if(next_momth > 12){
            next_momth = next_momth % 12;
        }
        int last_momth = momtn - 1;
        if(last_momth == 0){
            last_momth = 12;
        }
        btn_left_date.setText(new StringBuilder("")
                .append(StringTools.getString(last_momth)).append(getResources().getString(R.string.com_month)).toString());
        MyLog.e("monthSum","monthSum"+count);
        MyLog.e("ValuesTools.getMonthCount()","ValuesTools.getMonthCount()"+ ValuesTools.getMonthCount());
        // Paging forward stops at the count returned by getMonthCount, so the right button is
        // hidden once the selected month reaches it.
        if(count >= ValuesTools.getMonthCount()){
            btn_right_date.setVisibility(View.INVISIBLE);
        }else{
            btn_right_date.setVisibility(View.VISIBLE);
            btn_right_date.setText(new StringBuilder("")
                    .append(StringTools.getString(next_momth)).append(getResources().getString(R.string.com_month)).toString());
        }
    }




    void initView(){
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        btn_left_date = (Button) findViewById(R.id.btn_left_date);
        btn_right_date = (Button) findViewById(R.id.btn_right_date);
        btn_all = (Button) findViewById(R.id.btn_all);
        // The tag must be set before any click, since other methods cast it to Boolean and a null
        // tag would fail when unboxed.
        btn_all.setTag(true);
        btn_category = (Button) findViewById(R.id.btn_category);
        tv_cur_date = (TextView) findViewById(R.id.tv_cur_date);
        mTvAccountType = (TextView) findViewById(R.id.tv_account_type);
        mImgAccountType = (ImageView) findViewById(R.id.iv_account_type);
        lv_main = (SwipeMenuListView) findViewById(R.id.bookkeeplist);
        layout_bottom = findViewById(R.id.layout_bottom);
        //分类信息的view
        mTypeView = findViewById(R.id.ly_account_typerows);
        // The category panel starts hidden and is only made visible by the category button.
        mTypeView.setVisibility(View.INVISIBLE);
        mTvTypeAddOil = (TextView) mTypeView.findViewById(R.id.tv_item_row_addoil);
        //美容
        mMTvTypeBeauty = (TextView) mTypeView.findViewById(R.id.tv_item_row_beauty);
        //保险
        mMTvTypeAddinsurance = (TextView) mTypeView.findViewById(R.id.tv_item_row_insurance);
        //过路，过桥
        mMTvTypeAddLandqiao = (TextView) mTypeView.findViewById(R.id.tv_item_row_landqiao);
        //维修
        mMTvTypeAddRepair = (TextView) mTypeView.findViewById(R.id.tv_item_row_repair);
        //罚款
        mMTvTypeAddPenalty = (TextView) mTypeView.findViewById(R.id.tv_item_row_penalty);
        //泊车
        mMTvTypePCar = (TextView) mTypeView.findViewById(R.id.tv_item_row_p_car);
        //其它
        mMTvTypeAddOther = (TextView) mTypeView.findViewById(R.id.tv_item_row_other);
        mAdapt.setParent(this);
        mAdapt.setArrayParks(array_data);
        lv_main.setAdapter(mAdapt);
    }
    void setListener(){

        iv_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        btn_left_date.setOnClickListener(this);
        btn_right_date.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_category.setOnClickListener(this);
        layout_bottom.setOnClickListener(this);
        lv_main.setOnMenuItemClickListener(this);
        //分类条目类
        mTvTypeAddOil.setOnClickListener(this);
        //美容
        mMTvTypeBeauty.setOnClickListener(this);
        //保险
        mMTvTypeAddinsurance.setOnClickListener(this);
        //过路，过桥
        mMTvTypeAddLandqiao.setOnClickListener(this);
        //维修
        mMTvTypeAddRepair.setOnClickListener(this);
        //罚款
        mMTvTypeAddPenalty.setOnClickListener(this);
        //泊车
        mMTvTypePCar.setOnClickListener(this);
        //其它
        mMTvTypeAddOther.setOnClickListener(this);
    }

    /**
     * Pads to two digits, for example 5 gives "05" while 12 stays "12".
     */
    String GetString(int month){
        StringBuffer sb = new StringBuffer();
        if(month < 10){
            sb.append("0");
        }
        return sb.append(month+"").toString();
    }


    /**
     * boolean isAllState 表示点击的是全部 还是分类
     */
    public void changeStatus(boolean isAllState){
        if(isAllState){
            btn_all.setTag(true);
            btn_all.setBackgroundResource(R.drawable.img_account_by_car_leftbtn_press);
            btn_category.setBackgroundResource(R.drawable.img_account_by_car_rightbtn_default);
            mTvAccountType.setTextColor(getResources().getColor(R.color.account_by_car_blue));
            btn_all.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
            btn_category.setTextColor(getResources().getColor(R.color.account_by_car_blue));
            mImgAccountType.setBackgroundResource(R.drawable.img_account_type_default);
        }else{
            btn_all.setTag(false);
            btn_all.setBackgroundResource(R.drawable.img_account_by_car_leftbtn_default);
            btn_category.setBackgroundResource(R.drawable.img_account_by_car_rightbtn_press);
            btn_category.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
            btn_all.setTextColor(getResources().getColor(R.color.account_by_car_blue));
            mTvAccountType.setTextColor(getResources().getColor(R.color.accoutn_by_car_white));
            mImgAccountType.setBackgroundResource(R.drawable.img_account_type_press);
        }
    }

    void openAnimotin(View myView){

        int myViewH = myView.getHeight();
        // Slides the view from one full height above its place down to its place over 500 ms; it
        // relies on the view already having a measured height.
        ObjectAnimator animat=ObjectAnimator.ofFloat(myView, "translationY", -myViewH,0.0f);
        animat.setDuration(500);
        animat.start();
        isopenAnimotion = true;


    }
    void closeAnimotion(View myView){

        int myViewH = myView.getHeight();

        // The view stays VISIBLE but is moved up by its own height, so the panel is hidden by
        // translation rather than visibility.
        ObjectAnimator animat=ObjectAnimator.ofFloat(myView, "translationY", 0.0f,-myViewH);
        animat.setDuration(500);

        animat.start();

        isopenAnimotion =false;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right://显示图

                startActivity(new Intent(this,Activity_fee_statistics.class));

                break;
            case R.id.btn_left_date:
                // Changing month reloads the full list and resets the screen to the all-records
                // state, closing the panel if it was open.
                mMomthSum--;
                setAllTime(mMomthSum);
                searchGetBookKeep("-1");
                changeStatus(true);
                if(isopenAnimotion){
                    closeAnimotion(mTypeView);
                }
                break;
            case R.id.btn_right_date:
                mMomthSum++;
                setAllTime(mMomthSum);
                searchGetBookKeep("-1");
                changeStatus(true);
                if(isopenAnimotion){
                    closeAnimotion(mTypeView);
                }
                break;
            // Only redisplays records already loaded; no new query is sent.
            case R.id.btn_all://全部
                getAllData();
                changeStatus(true);
                if(isopenAnimotion){
                    closeAnimotion(mTypeView);
                }
                break;
            case R.id.btn_category://分类
                mTypeView.setVisibility(View.VISIBLE);
                if(isopenAnimotion){
                    closeAnimotion(mTypeView);
                }else{
                    openAnimotin(mTypeView);
                }
                // The buttons are restyled for the category state, but the tag is put back so
                // delete and add keep using the list actually shown until a category is picked.
                boolean showingAll = (Boolean) btn_all.getTag();
                changeStatus(false);
                btn_all.setTag(showingAll);
                break;
            case R.id.layout_bottom:
                // Visitors cannot add records; the note screen is opened with request code 0,
                // which onActivityResult checks for.
                if(UserInfo.IsVisiter()){
                    showToast(getResources().getString(R.string.tip_visiter_register));
                    return;
                }
                Intent intent = new Intent(this, Activity_a_note.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_item_row_addoil://加油
                closeAnimotion(mTypeView);
                // The chosen code is stored so later refreshes after a delete or add re-apply the
                // same filter. The panel items use codes "0" to "7" in the order of these cases.
                cur_type_index = "0";
                getTypeData("0");
                break;
            case R.id.tv_item_row_beauty://美容
                closeAnimotion(mTypeView);
                cur_type_index = "1";
                getTypeData("1");
                break;
            case R.id.tv_item_row_repair://维修
                closeAnimotion(mTypeView);
                cur_type_index = "2";
                getTypeData("2");
                break;
            case R.id.tv_item_row_landqiao://过路，过桥
                closeAnimotion(mTypeView);
                cur_type_index = "3";
                getTypeData("3");
                break;
            case R.id.tv_item_row_insurance://保险
                closeAnimotion(mTypeView);
                cur_type_index = "4";
                getTypeData("4");
                break;
            case R.id.tv_item_row_penalty://罚款
                closeAnimotion(mTypeView);
                cur_type_index = "5";
                getTypeData("5");
                break;
            case R.id.tv_item_row_p_car://泊车
                closeAnimotion(mTypeView);
                cur_type_index = "6";
                getTypeData("6");
                break;
            case R.id.tv_item_row_other://其它
                closeAnimotion(mTypeView);
                cur_type_index = "7";
                getTypeData("7");
                break;
        }
    }

    /**
     * 根据分类获取数据
     */
    void getTypeData(String str_type){

        // Filtering runs locally over array_data; no request is sent for a category.
        btn_all.setTag(false);
        // The adapter is switched to the filtered list and emptied first, so a category with no
        // records shows an empty list even though the second notify is skipped.
        mAdapt.setArrayParks(array_type_data);
        array_type_data.clear();
        mAdapt.notifyDataSetChanged();
        for(ModelBookKeep model:array_data){
            // Compared as strings against the code chosen in onClick, for example "0" selects the
            // refuel records.
            if(model.type.equals(str_type)){
                array_type_data.add(model);
            }
        }

        if(array_type_data.size() > 0){
            mAdapt.notifyDataSetChanged();
        }
    }

    /**
     * 获取所有的
     */
    void getAllData(){
        // Points the adapter at the full list; the filtered copy is dropped and is rebuilt on the
        // next category pick.
        mAdapt.setArrayParks(array_data);
        array_type_data.clear();
        mAdapt.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            if(requestCode == 0){
                // The record returned by the note screen is put at the top of the full list and
                // then shown through whichever view is active.
                ModelBookKeep model = (ModelBookKeep) data.getSerializableExtra("ser_key_ModelBookKeep");
                array_data.add(0,model);
                if((Boolean)btn_all.getTag()){
                    getAllData();
                }else{
                    getTypeData(cur_type_index);
                }
            }
        }
    }

    @Override
    public void GetMyBookKeepingSuccess() {
        dissmissProgress();
        // Only the adapter is refreshed, so whatever the protocol left in the list handed over
        // with setData is what appears.
        _handler.sendEmptyMessage(msg_getMyBookkeeping_success);
    }

    @Override
    public void GetMyBookKeepingError(String str) {
        // Stored before posting, since the empty message has no room for the text the handler
        // shows.
        str_getMyBookkeeping = str;
        dissmissProgress();
        _handler.sendEmptyMessage(msg_getMyBookkeeping_fail);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void getDeleteBookKeepingRecordSuccess(String record_id) {
        dissmissProgress();
        Message msg = new Message();
        msg.what = msg_deleteBookkeepingRecord_success;
        // The record id travels in obj so the handler knows which row to remove.
        msg.obj = record_id;
        _handler.sendMessage(msg);
    }

    @Override
    public void getDeleteBookKeepingRecordFailed(String str) {
        str_deleteBookkeepingRecord = str;
        dissmissProgress();
        _handler.sendEmptyMessage(msg_deleteBookkeepingRecord_fail);
    }

    public int dp2px(int dp) {
        // Scales by the screen density, for example 70 dp at density 2.0 gives 140 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void initSwipeMenuCreate() {
        // Each row gets exactly one menu item, a 70 dp delete button, so the index passed to
        // onMenuItemClick is not checked.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item


                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle(getResources().getString(R.string.com_delete));
                //删除图片背景
                deleteItem.setBackground(R.drawable.itemdelete);
                //字体颜色
                deleteItem.setTitleColor(getResources().getColor(R.color.txtwhite));
                //字体大小
                deleteItem.setTitleSize(20);


                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        // set creator
        lv_main.setMenuCreator(creator);
    }

    /**
     * 侧滑菜单点击事件：删除对应记录
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

        if(UserInfo.IsVisiter()){
            showToast(getResources().getString(R.string.tip_visiter_register));

        }else{
            //删除记录
            ModelBookKeep model = null;
            // Position counts rows of the list the adapter currently shows, so the tag picks the
            // same list; using the other one would delete the wrong record.
            if((Boolean)btn_all.getTag()){
                model = array_data.get(position);
            }else{
                model = array_type_data.get(position);
            }
            deleteBookkeepingRecord(model.id);
        }
        return false;
    }
}
