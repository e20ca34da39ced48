/*
 * Runs one screen that either creates a new maintenance record or edits an existing one, depending
 * on the "from" extra. init fills the fields from a serialized Model_maintenance_record in edit
 * mode, or with today's date and the routine type in add mode. Row taps open number dialogs, a
 * type list, a date picker or the item picker, and picker results come back through
 * onActivityResult. saveMaintenance checks the fields and sends an add or update protocol through
 * Network. The protocol's delegate callbacks post Messages to handler, which shows toasts and, on
 * success, sets RESULT_OK and finishes.
 */
package cn.fenvaza.dudu.common.activity.maintenance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.model.Model_maintenance_record;
import cn.fenvaza.dudu.common.protocol.Protocol_addMaintenanceRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_updateMaintenanceRecord;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.MaxLengthWatcher;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.dialog.InputNumberDialog;
import cn.fenvaza.dudu.tools.dialog.OnInputDialogOk;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * Description: 进入保养记录详细界面提交更改或者进入保养记录添加界面进行提交记录<br>
 * 更改须完整更改记录信息<br>
 */
public class Activity_maintenance_add extends TitleBaseActivity implements
        Protocol_addMaintenanceRecord.Protocol_addMaintenanceRecordDelegate,
        Protocol_updateMaintenanceRecord.Protocol_updateMaintenanceRecordDelegate {

    /**
     * Last index and item name returned by the item picker (request code 100). The index is also
     * stored as tv_item's tag, and saveMaintenance reads that tag back as mitem_id.
     */
    String str_index = "";
    String str_item = "";
    /**
     * The value "detail" selects edit mode in both init and saveMaintenance; any other value means
     * add mode. init calls equals on it directly, so the "from" extra must be present.
     */
    String str_from = "";
    /**
     * Set only in edit mode, from model.id, and passed to the update protocol as the record to
     * change.
     */
    String record_id = "";

    /**
     * Message codes read by handler. They only need to differ from one another.
     */
    static final int msg_updateMaintenanceRecord_success = 10;
    static final int msg_updateMaintenanceRecord_fail = 11;
    static final int msg_addMaintenanceRecord_success = 12;
    static final int msg_addMaintenanceRecord_fail = 13;

    /**
     * Every view field below stays null until ViewUtils.inject runs in setInject, so nothing may
     * touch them before that call.
     */
    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_plan_mileage)
    private TextView tv_plan_mileage;
    @ViewInject(R.id.tv_fact_mileage)
    private TextView tv_fact_mileage;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_item)
    private TextView tv_item;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.et_remark)
    private EditText et_remark;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_add)
    private ImageView iv_add;
    @ViewInject(R.id.tv_save)
    private TextView tv_save;

    /**
     * Request codes that onActivityResult switches on. They must stay distinct from each other and
     * from the literal 100 used for the item picker.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * File name under the external storage root where the camera writes its photo. The file is
     * deleted after the crop result arrives.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照

    /**
     * The delegate callbacks post here so that toasts, setResult and finish run on the thread that
     * owns this handler, the one that built the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msg_addMaintenanceRecord_success:
                    String success_msg = (String) msg.obj;
                    // A null or empty message from the add callback means success: the screen
                    // closes with RESULT_OK. A non-empty message is only shown, and the screen
                    // stays open.
                    if (success_msg == null || success_msg.equals("")) {
                        showToast(R.string.maintenace_tip_100);
                        setResult(RESULT_OK, getIntent());// 成功~~
                        finish();
                    } else {
                        showToast(success_msg);
                    }
                    break;
                case msg_addMaintenanceRecord_fail:
                    String f_msg = (String) msg.obj;
                    // addMaintenanceRecordFailed sets "-2" whenever the protocol reports a
                    // non-empty id. Every other failure text falls through to the generic tip.
                    if (f_msg.equals("-2")) {
                        showToast(R.string.maintenace_tip_101);
                    } else {
                        showToast(R.string.maintenace_tip_102);
                    }
                    break;
                case msg_updateMaintenanceRecord_success:
                    showToast(R.string.maintenace_tip_103);

                    // The updated model goes back in the result intent under the same key init
                    // reads, so the caller can refresh its copy.
                    Model_maintenance_record model = (Model_maintenance_record) msg.obj;
                    Intent intent = getIntent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("ser_key_Model_maintenance_record", model);
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);

                    finish();
                    break;
                case msg_updateMaintenanceRecord_fail:
                    String s_msg = (String) msg.obj;
                    showToast(s_msg);
                    Network.IsLoginOut(s_msg, Activity_maintenance_add.this);
                default:
                    break;
            }
        }
    };

    /**
     * A long press clears the chosen picture from the view and restores the add-picture
     * background, so the user can start over.
     */
    void setListener() {
        iv_add.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                iv_add.setImageBitmap(null);
                iv_add.setBackgroundResource(R.drawable.add_picture_btn);
                return true;
            }
        });
        // Caps typing in the remark at 200 characters. saveMaintenance separately rejects a
        // trimmed remark longer than 100.
        et_remark.addTextChangedListener(new MaxLengthWatcher(200, et_remark));
    }

    /* init */
    void init() {
        setListener();
        // Mode is decided once here from the launching intent. The same str_from is checked again
        // at save time.
        Intent intent = getIntent();
        str_from = intent.getStringExtra("from");
        if (str_from.equals("detail")) { // 从 保养记录 界面 进入 添加界面
            setTitleText(getResources().getString(R.string.maintenace_title_edit));// 编辑保养记录
            // Because this is false, the type branches below never overwrite the remark loaded
            // from the model.
            boolean bRemarkFlag = false; // 备注只支持读取,编辑里面不做显示

            Model_maintenance_record model = (Model_maintenance_record) intent
                    .getSerializableExtra("ser_key_Model_maintenance_record");
            record_id = model.id;
            MyLog.e("record_id", "record_id " + record_id);
            tv_fact_mileage.setText(model.fact_mileage);
            tv_plan_mileage.setText(model.plan_mileage);
            tv_date.setText(model.date);
            tv_money.setText(model.money);
            tv_item.setText(model.item);
            et_remark.setText(model.remark);
            /* set time */
            if (model.date.length() >= 10) {
                mYear = Integer.valueOf(model.date.substring(0, 4));
                mMonth = Integer.valueOf(model.date.substring(5, 7)) - 1;
                mDay = Integer.valueOf(model.date.substring(8, 10));
                updateDateDisplay(mYear, mMonth, mDay);
            }

            // Type codes are "0" first, "1" second and "2" routine, the same mapping
            // saveMaintenance uses in reverse. Any other code leaves tv_type at its layout text.
            if (model.type.equals("0")) { // 首保
                tv_type.setText(getResources().getString(R.string.maintenace_tip_first));
                if (bRemarkFlag)
                    et_remark.setText(getResources().getString(R.string.maintenace_tip_first));
            } else if (model.type.equals("1")) { // 二保
                tv_type.setText(getResources().getString(R.string.maintenace_tip_sencond));
                if (bRemarkFlag)
                    et_remark.setText(getResources().getString(R.string.maintenace_tip_sencond));
            } else if (model.type.equals("2")) {// 日常
                tv_type.setText(getResources().getString(R.string.maintenace_tip_routine));
                if (bRemarkFlag)
                    et_remark.setText(getResources().getString(R.string.maintenace_tip_routine));
            }
        } else { // 从主界面进入添加界面
            // Add mode starts on today's date with the routine type preselected.
            setTitleText(getResources().getString(R.string.maintenace_title_add));// 添加保养记录
            /* set time */
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            updateDateDisplay(mYear, mMonth, mDay);

            tv_type.setText(getResources().getString(R.string.maintenace_tip_routine));
        }
    }

    /* 显示所选择的时间 */
    private void updateDateDisplay(int year, int month, int day) {
        // Adds one back to the zero-based month and pads each part with zeros. For example, month
        // index 0 and day 5 give "-01-05", and the year is padded to four digits. This format is
        // what init parses and what gets sent to the server.
        String date = String.format("%1$04d-%2$02d-%3$02d", year, month + 1,
                day);
        tv_date.setText(date);
    }

    /**
     * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DATE_DIALOG_ID = 1;
    /**
     * The current selection, with a zero-based month. init, the dialog callbacks and the date
     * listener all read and write these fields.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /*
     * 弹出选择日期的对话框
     */
    protected Dialog onCreateDialog(int id) {
        // The managed-dialog mechanism calls this only once per id and then reuses the dialog.
        // That is why onPrepareDialog resets its date every time it opens.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
        }
        return null;
    }

    /*
     * 设置弹出的日期对话框的初始化日期
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Pushes the latest mYear, mMonth and mDay into the reused picker, so it opens on the date
        // shown in tv_date.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }

    /*
     * 日期设置对话框选择的对应监听方法
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            Calendar c = Calendar.getInstance();
            int now_year = c.get(Calendar.YEAR);
            int now_month = c.get(Calendar.MONTH);
            int now_day = c.get(Calendar.DAY_OF_MONTH);
            // flag becomes true when the picked date is after today, comparing year, then month,
            // then day. A future date only shows a toast and keeps the previous selection; today
            // or any earlier day is accepted.
            boolean flag = false;

            if (now_year < year)
                flag = true;
            else if (now_year == year) {
                if (now_month < monthOfYear)
                    flag = true;
                else if (now_month == monthOfYear) {
                    if (now_day < dayOfMonth)
                        flag = true;
                }
            }
            if (flag) {
                showToast(R.string.activity_note_car_tip_1);
            } else {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDateDisplay(mYear, mMonth, mDay);
            }
        }
    };

    /*
     * 弹出对话框,进入相册或者照相
     */
    private void getImage() {
        // Stored in the field so that the button listeners can dismiss the chooser after starting
        // the next activity.
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_photo);
        TextView clearBG = (TextView) dialog.findViewById(R.id.tv_bg_color_show);

        Button fromPhoto = (Button) dialog.findViewById(R.id.btn_from_photo);
        Button takingPhoto = (Button) dialog.findViewById(R.id.btn_taking_photo);

        fromPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A gallery pick of any image type. The result returns as PHOTO_REQUEST_GALLERY
                // and is sent on to crop.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                dialog.dismiss();
            }
        });

        takingPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定调用相机拍照后照片的储存路径
                if (hasSdcard()) {
                    tempFile = new File(Environment
                            .getExternalStorageDirectory(), PHOTO_FILE_NAME);
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private File tempFile;

    /**
     * 检查是否存在SD卡
     */
    private boolean hasSdcard() {
        // Returns true only for the MEDIA_MOUNTED state; any other storage state counts as no
        // card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 裁剪图片方法实现
     */
    private void crop(Uri uri) {
        // Asks for a square crop scaled to 50 by 50 pixels. Because return-data is true, the
        // bitmap comes back inline under the "data" extra that the PHOTO_REQUEST_CUT case reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 50);
        intent.putExtra("outputY", 50);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    private Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, so every field keeps its earlier value.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result of the item picker started with the literal request code 100, carrying the
            // "index" and "item" extras.
            case 100:
                str_index = data.getStringExtra("index");
                str_item = data.getStringExtra("item");

                tv_item.setText(str_item);
                // The tag carries the item id to saveMaintenance; the displayed text alone is
                // never used as the id.
                tv_item.setTag(str_index);
                MyLog.e("tv_item.setTag(str_index)", "str_index : " + str_index);
                break;
            case PHOTO_REQUEST_GALLERY:
                // Gallery result: the picked image's Uri goes straight to the cropper, so the
                // picture arrives only through PHOTO_REQUEST_CUT.
                if (data != null) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    crop(uri);
                }
                break;

            case PHOTO_REQUEST_CUT:
                if (data != null) {
                    // The cropped bitmap is kept, encoded to Base64 into the bitmapToBase64 field,
                    // and shown in iv_add.
                    bitmap = data.getParcelableExtra("data");
                    bitmapToBase64 = bitmapToBase64(bitmap);
                    iv_add.setImageBitmap(bitmap);
                }
                // The temp file is removed whether or not crop data came back. The try/catch also
                // covers a tempFile that was never assigned because the photo came from the
                // gallery.
                try {
                    tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHOTO_REQUEST_CAREMA:
                // Camera result: the photo is expected in tempFile, so cropping goes ahead only if
                // storage is still mounted.
                if (hasSdcard()) {
                    crop(Uri.fromFile(tempFile));
                } else {
                    showToast(R.string.com_tip_103);
                }
                break;
        }
    }

    private String bitmapToBase64;
    private Dialog dialog;

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and encodes the bytes with
     * Base64.DEFAULT, which breaks lines every 76 characters. Returns null for a null bitmap or if
     * an IOException occurs. A second close in finally has no effect on a ByteArrayOutputStream.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Add path: checks connectivity, shows a progress dialog, builds the protocol with this
     * activity as its delegate, and sends it. The result arrives through
     * addMaintenanceRecordSuccess or addMaintenanceRecordFailed.
     */
    void addMaintenanceRecordByNetWork(String type, String plan_mileage,
                                       String fact_mileage, String date, String money, String mitem_id,
                                       String remark, String video_file, String photo_file,
                                       String add_person) {
        if (getConnectNetState()) {
            showProgressDialog("添加保养记录中");

            Protocol_addMaintenanceRecord _protocol = new Protocol_addMaintenanceRecord()
                    .setDelete(this);
            // setDate takes its arguments in a different order from this method's parameters (date
            // first, mitem_id last), so any change must keep the two lists matched by position.
            _protocol.setDate(date, plan_mileage, fact_mileage, money, type, remark,
                    video_file, photo_file, add_person, mitem_id);

            new Network().send(_protocol, 1);
        } else {
            showToast(R.string.tip_1115);
        }
    }

    /**
     * Update path: the same flow as the add path, but it also sends record_id and the item text.
     * Results arrive through the two updateMaintenanceRecord callbacks.
     */
    void updateMaintenanceRecordByNetWork(String record_id, String type, String plan_mileage, String fact_mileage, String date,
                                          String money, String mitem_id, String remark,
                                          String video_file, String photo_file,
                                          String add_person, String item) {
        if (getConnectNetState()) {
            showProgressDialog("更新保养记录中");
            Protocol_updateMaintenanceRecord _protocol = new Protocol_updateMaintenanceRecord().setDelete(this);
            _protocol.setDate(record_id, type, plan_mileage, fact_mileage, date, money,
                    mitem_id, remark, video_file, photo_file,
                    add_person, item);

            new Network().send(_protocol, 1);
        } else {
            showToast(R.string.tip_1115);
        }
    }

    @Override
    public void updateMaintenanceRecordSuccess(
            Model_maintenance_record model) {
        // Each delegate callback first closes the progress dialog opened by the matching send
        // method, then hands its result to handler.
        dissmissProgress();

        Message msg = new Message();
        msg.what = msg_updateMaintenanceRecord_success;
        msg.obj = model;
        handler.sendMessage(msg);
    }

    @Override
    public void updateMaintenanceRecordFailed(String failedMsg) {
        dissmissProgress();

        // Takes the Message from the handler's pool; the handler sees the same thing as a newly
        // built Message.
        Message msg = handler.obtainMessage(msg_updateMaintenanceRecord_fail);
        msg.obj = failedMsg;
        handler.sendMessage(msg);
    }

    @Override
    public void addMaintenanceRecordSuccess(String strMsg) {
        dissmissProgress();

        Message msg = new Message();
        msg.what = msg_addMaintenanceRecord_success;
        msg.obj = strMsg;
        handler.sendMessage(msg);
    }

    @Override
    public void addMaintenanceRecordFailed(String failedMsg, String id) {
        // Keeps the failure text or the "-2" marker for handler, which turns them into toasts.
        dissmissProgress();

        Message msg = new Message();
        msg.what = msg_addMaintenanceRecord_fail;
        // The protocol names the record already on that date only for code -2.
        msg.obj = id.equals("") ? failedMsg : "-2";
        handler.sendMessage(msg);
    }

    @Override
    public int setContentContainer() {
        // Layout the base activity inflates. Its views are what ViewUtils.inject binds in
        // setInject.
        return R.layout.activity_maintenance_add;
    }

    @Override
    public void setInject() {
        // Injection must come first, because init reads and writes the injected views.
        ViewUtils.inject(this);
        init();
    }

    @Override
    public boolean initTitleBar() {
        // Sets the add title. In detail mode, init sets the edit title instead.
        setTitleText(getResources().getString(R.string.maintenace_title_add));

        View.OnClickListener leftButtonOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the screen without setting a result.
                finish();
            }
        };
        setLeftButton(R.drawable.img_title_back, leftButtonOnClick);

        View.OnClickListener rightButtonSecondOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save runs the full validation in saveMaintenance; only data that passes reaches
                // the network.
                saveMaintenance();
            }
        };
        setRightButtonSecond(R.string.title_right_save, rightButtonSecondOnClick);

        return true;
    }

    /**
     * 判断信息填写是否完整
     */
    void saveMaintenance() {
        // Maps the displayed type text back to codes "0", "1" and "2". If the text matches none of
        // them, type stays "", which add mode rejects.
        String type = "";

        String str = tv_type.getText().toString();
        if (str.equals(getResources().getString(R.string.maintenace_tip_first))) {
            type = "0";
        } else if (str.equals(getResources().getString(R.string.maintenace_tip_sencond))) {
            type = "1";
        } else if (str.equals(getResources().getString(R.string.maintenace_tip_routine))) {
            type = "2";
        }

        String plan_mileage = tv_plan_mileage.getText().toString();
        String fact_mileage = tv_fact_mileage.getText().toString();
        String date = tv_date.getText().toString();
        String money = tv_money.getText().toString();
        String item = tv_item.getText().toString();
        String mitem_id = "";

        // The tag is null until an item is picked, which leaves mitem_id empty.
        if (((String) tv_item.getTag()) != null) {
            mitem_id = (String) tv_item.getTag();
        }

        MyLog.e("mitem_id", "mitem_id:  " + mitem_id);

        String remark = et_remark.getText().toString().trim();

        // The photo, video and person fields are sent as empty strings by both the add and the
        // update path.
        String photo_file = "";
        String video_file = "";
        String add_person = "";

        // Edit mode blocks visitor users. It then rejects a cost at or above 10000000 ("10000000"
        // fails, "9999999" passes), an empty item name, and a trimmed remark over 100 characters.
        // Only then does it send the update.
        if (str_from.equals("detail")) {
            if (UserInfo.IsVisiter())
                showToast(getResources().getString(R.string.tip_visiter_register));
            else if (Float.parseFloat(money) > 10000000f || Float.parseFloat(money) == 10000000f) {
                showToast(R.string.maintenace_tip_604);
            } else {
                if (item == null || item.equals("")) {
                    showToast(R.string.maintenace_tip_205);
                } else {
                    if (remark.length() > 100) {
                        showToast(R.string.maintenace_tip_601);
                    } else
                        updateMaintenanceRecordByNetWork(record_id, type, plan_mileage,
                                fact_mileage, date, money,
                                mitem_id, remark, video_file, photo_file,
                                add_person, item);
                }
            }
        } else {
            // Add mode checks, in order: actual mileage, planned mileage, date, money and item id
            // are present, and type is set. It then checks the remark length and finally the cost
            // limit. The first failing check shows its toast and stops.
            if (fact_mileage == null || fact_mileage.equals("")) {
                showToast(R.string.maintenace_tip_201);
            } else if (plan_mileage == null || plan_mileage.equals("")) {
                showToast(R.string.maintenace_tip_202);
            } else if (date == null || date.equals("")) {
                showToast(R.string.maintenace_tip_203);
            } else if (money == null || money.equals("")) {
                showToast(R.string.maintenace_tip_204);
            } else if (mitem_id == null || mitem_id.equals("")) {
                showToast(R.string.maintenace_tip_205);
            } else if (type == null || type.equals("")) {
                showToast(R.string.maintenace_tip_206);
            } else {
                if (remark.length() > 100) {
                    showToast(R.string.maintenace_tip_601);
                } else if (Float.parseFloat(money) > 10000000f
                        || Float.parseFloat(money) == 10000000f) {
                    showToast(R.string.maintenace_tip_604);
                } else {
                    addMaintenanceRecordByNetWork(type, plan_mileage,
                            fact_mileage, date, money,
                            mitem_id, remark, video_file, photo_file,
                            add_person);
                }
            }
        }
    }

    /**
     * xUtils routes clicks on each listed view id to this method. The switch dispatches by R.id
     * constants, and an id with no case does nothing.
     */
    @OnClick({2131231245, 2131231249, 2131231252, 2131231254, 2131231257, 2131231259})
    public void itemOnClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date: // 时间
                showDialog(DATE_DIALOG_ID);
                break;
            case R.id.layout_plan_mileage: // 保养里程
                // An empty entry shows a toast and keeps the dialog open. Eight or more characters
                // show a toast and close the dialog without changing the field. For example,
                // "1234567" (seven characters) is accepted and "12345678" is rejected.
                final InputNumberDialog dialog = new InputNumberDialog(
                        Activity_maintenance_add.this, R.style.MyDialog);
                dialog.show();
                dialog.setOnInputDialogOk(new OnInputDialogOk() {

                    @Override
                    public void setOnInputDialogOk(String mile) {
                        if (mile.equals("")) {
                            showToast("保养里程不能为空");
                        } else {
                            if (mile.length() < 8) {
                                tv_plan_mileage.setText(mile);
                                dialog.dismiss();
                            } else {
                                showToast(R.string.maintenace_tip_603);
                                dialog.dismiss();
                            }

                        }
                    }
                });
                break;
            case R.id.layout_fact_mileage: // 实际里程
                // The same rules as for planned mileage, writing to tv_fact_mileage and using its
                // own too-long tip.
                final InputNumberDialog dialog1 = new InputNumberDialog(
                        Activity_maintenance_add.this, R.style.MyDialog);
                dialog1.show();
                dialog1.setOnInputDialogOk(new OnInputDialogOk() {
                    @Override
                    public void setOnInputDialogOk(String mile) {
                        if (mile.equals("")) {
                            showToast("实际里程不能为空");
                        } else {
                            if (mile.length() < 8) {
                                tv_fact_mileage.setText(mile);
                                dialog1.dismiss();
                            } else {
                                showToast(R.string.maintenace_tip_602);
                                dialog1.dismiss();
                            }

                        }
                    }
                });
                break;
            case R.id.layout_type: // 类型
                clickLayout_type();
                break;
            case R.id.layout_money: // 保养费用
                final InputNumberDialog dialog2 = new InputNumberDialog(
                        Activity_maintenance_add.this, R.style.MyDialog);
                dialog2.show();
                // Here the dialog itself caps input at eight characters, so only empty input is
                // checked. The cost limit is enforced later, in saveMaintenance.
                dialog2.setMaxLength(8);
                dialog2.setOnInputDialogOk(new OnInputDialogOk() {

                    @Override
                    public void setOnInputDialogOk(String mile) {
                        if (mile.equals("")) {
                            showToast("费用不能为空");
                        } else {
                            tv_money.setText(mile);
                            dialog2.dismiss();
                        }
                    }
                });
                break;
            case R.id.layout_item: // 保养项目
                // Opens the item picker with request code 100. onActivityResult fills tv_item and
                // its tag from the result.
                Intent intent = new Intent(Activity_maintenance_add.this, Activity_maintenance_item.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.iv_add:
                // Opens the gallery-or-camera chooser for the record's picture.
                getImage();
            default:
                break;
        }
    }

    /**
     * 保养类型
     */
    void clickLayout_type() {
        // The list order is routine, first, second. The tapped entry's text is written to tv_type,
        // and saveMaintenance maps it back to a code by comparing strings.
        String tip_1 = getResources().getString(R.string.maintenace_tip_routine);
        String tip_2 = getResources().getString(R.string.maintenace_tip_first);
        String tip_3 = getResources().getString(R.string.maintenace_tip_sencond);

        final String[] type = {tip_1, tip_2, tip_3};
        new AlertDialog.Builder(Activity_maintenance_add.this)
                .setTitle(getResources().getString(R.string.com_please_select_type))
                .setItems(
                        type,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_type.setText(type[which]);
                            }
                        }).show();
    }

    /**
     * 实际里程
     */
    void clickFact_mileage() {
        // A plain numeric input dialog. OK writes the trimmed text to tv_fact_mileage with no
        // empty or length check; Cancel closes the dialog.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.com_input))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton(getResources().getString(R.string.com_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String mile = et.getText().toString().trim();
                                MyLog.e("mile+++", mile);
                                tv_fact_mileage.setText(mile);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.com_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 保养里程
     */
    void clickPlan_mileage() {
        // The same dialog as the actual-mileage one, but it writes to tv_plan_mileage without an
        // empty or length check.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.com_input))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton(getResources().getString(R.string.com_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String mile = et.getText().toString().trim();
                                MyLog.e("mile+++", mile);
                                tv_plan_mileage.setText(mile);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.com_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * 保养费用
     */
    void clickMoney() {
        // A numeric input dialog whose OK writes the trimmed text to tv_money with no length
        // check. The cost limit is applied only in saveMaintenance.
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.com_input))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton(getResources().getString(R.string.com_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String cost = et.getText().toString().trim();
                                tv_money.setText(cost);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.com_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
    }

}
