/*
 * Runs the transmission-type step of an add-car sequence whose choices are shared through the
 * "add_car_save_step" preferences. init reads the brand, series, year and displacement saved by
 * earlier steps. Only when all four are non-empty does it fill the list with six fixed
 * transmission labels from string resources. Tapping a label turns it into a numeric code, saves
 * it under "add_car_save_transmission" and moves on to Activity_add_car_edit. Back, from the icon
 * or the key, returns to Activity_add_car_displacement.
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvaza.dudu.common.adapter.AdapterAddCarExtend;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 选择变速器类型
 */

public class Activity_add_car_transmission extends Activity {
    /**
     * Earlier choices loaded from preferences in init; here they only decide whether the option
     * list gets filled.
     */
    String brand;
    String series;
    String year;
    String displacement;

    private ListView list;
    private ImageView iv_back;
    private TextView tv_title;
    private AdapterAddCarExtend adapter;
    /**
     * Filled in init before it is passed to the adapter; it stays empty when any earlier choice is
     * missing.
     */
    private ArrayList<String> array_string = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_year);
        // findView must run before init, because init sets the adapter and click listener on the
        // list view that findView looks up.
        findView();
        init();
    }

    private void findView() {
        list = (ListView) findViewById(R.id.add_car_year_list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("变速器类型");
    }

    private void init() {
        SharedPreferences sp = getSharedPreferences("add_car_save_step", MODE_PRIVATE);
        brand = sp.getString("add_car_save_brand", "");
        series = sp.getString("add_car_save_series", "");
        year = sp.getString("add_car_save_year", "");
        displacement = sp.getString("add_car_save_displacement", "");

        // An empty string is the default for an unsaved key, so one skipped earlier step leaves
        // the list empty and nothing can be chosen.
        if (!brand.equals("") && !series.equals("") && !year.equals("") && !displacement.equals("")) {
            getTransmission();
        }

        adapter = new AdapterAddCarExtend(array_string, this, true);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The choice is stored first so that the next screen can read it from the shared
                // preferences. finish then removes this step from the task.
                saveStep((String) adapter.getItem(position));
                Intent intent = new Intent();
                intent.setClass(Activity_add_car_transmission.this, Activity_add_car_edit.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Compares the tapped text against the same six resources that getTransmission lists, so the
     * position maps to the code; for example, the car_detail_tip_203 label is stored as "3". Text
     * that matches none of them writes nothing for the key, which keeps any earlier value, and
     * commit still runs.
     */
    private void saveStep(String transmission) {
        SharedPreferences pref = getSharedPreferences("add_car_save_step", MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        if (transmission.equals(getResources().getString(R.string.car_detail_tip_201))) {
            editor.putString("add_car_save_transmission", "1");
        } else if (transmission.equals(getResources().getString(R.string.car_detail_tip_202))) {
            editor.putString("add_car_save_transmission", "2");
        } else if (transmission.equals(getResources().getString(R.string.car_detail_tip_203))) {
            editor.putString("add_car_save_transmission", "3");
        } else if (transmission.equals(getResources().getString(R.string.car_detail_tip_204))) {
            editor.putString("add_car_save_transmission", "4");
        } else if (transmission.equals(getResources().getString(R.string.car_detail_tip_205))) {
            editor.putString("add_car_save_transmission", "5");
        } else if (transmission.equals(getResources().getString(R.string.car_detail_tip_206))) {
            editor.putString("add_car_save_transmission", "6");
        }
        editor.commit();
    }

    /**
     * Opens vehicle_dict.db through DatabaseContext and reads the DVN_GEARBOXES column of the
     * distinct vehicle_brand_dict rows that match brand and series. It appends each value to
     * array_string.
     */
    private void getTransmission(String brand, String series) {
        DatabaseContext mContext = new DatabaseContext(this);
        String path = "vehicle_dict.db";
//      打开数据库并进行查询
        SQLiteDatabase sqliteDB = mContext.openOrCreateDatabase(path, MODE_PRIVATE, null);
//      参数作为查询条件
        String where = " dvn_brand = ? and  dvn_series = ?";
        Cursor cursor = sqliteDB.query(true, "vehicle_brand_dict",//表名
                new String[]{"DVN_GEARBOXES"},//查询的字段名
                where,//查询条件
                new String[]{brand, series},              //查询条件的参数
                null,              //分组
                null,              //过滤
                null, null);
        MyLog.e("sqliteDB", "sqliteDB size  " + cursor.getCount());
        // The count check guards moveToFirst. The do-while reads the current row before it
        // advances, so three rows add three values and the loop ends once the cursor passes the
        // last row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int type_index = cursor.getColumnIndexOrThrow("DVN_GEARBOXES");
            do {
                String transmission = cursor.getString(type_index);
                array_string.add(transmission);
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        // The cursor is closed before the database that produced it.
        cursor.close();
        sqliteDB.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press (repeat count 0) triggers back, so a held key fires
        // once. Returning true stops the system's default back handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);//让系统去处理
    }


    /**
     * Starts the displacement step explicitly instead of relying on the back stack.
     * overridePendingTransition comes right after startActivity so that its animations apply to
     * this switch.
     */
    private void back() {
        Intent intent = new Intent();
        intent.setClass(Activity_add_car_transmission.this, Activity_add_car_displacement.class);
        startActivity(intent);
        overridePendingTransition(R.anim.add_car_activityenter, R.anim.add_car_activityexit);
        finish();
    }

    /**
     * The order sets the codes that saveStep stores: car_detail_tip_201 through car_detail_tip_206
     * correspond to "1" through "6".
     */
    void getTransmission() {
        array_string.add(getResources().getString(R.string.car_detail_tip_201));
        array_string.add(getResources().getString(R.string.car_detail_tip_202));
        array_string.add(getResources().getString(R.string.car_detail_tip_203));
        array_string.add(getResources().getString(R.string.car_detail_tip_204));
        array_string.add(getResources().getString(R.string.car_detail_tip_205));
        array_string.add(getResources().getString(R.string.car_detail_tip_206));
    }


}
