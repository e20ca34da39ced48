/*
 * Runs the year step of the add-car sequence. It reads the brand and series saved in
 * "add_car_save_step" and lists the matching DVN_TYPE values from the local vehicle_dict.db. A tap
 * stores the chosen text as "add_car_save_year" and opens Activity_add_car_displacement. Back
 * returns to Activity_add_car.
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

import cn.fenvaza.dudu.common.adapter.AdapterAddCarExtend;
import cn.fenvaza.dudu.tools.DatabaseContext;
import cn.fenvaza.dudu.tools.MyLog;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 选择车的年系
 */

public class Activity_add_car_year extends Activity {
    private ListView list;
    private ImageView iv_back;
    private AdapterAddCarExtend adapter;
    String brand;
    String series;
    /**
     * Filled by getStyle before the adapter is created; it stays empty if brand or series was
     * never saved.
     */
    private ArrayList<String> array_string = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_year);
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
    }

    private void init() {
        SharedPreferences sp = getSharedPreferences("add_car_save_step", MODE_PRIVATE);
        brand = sp.getString("add_car_save_brand", "");
        series = sp.getString("add_car_save_series", "");
        // Empty strings are the defaults for unsaved keys, so the database is queried only after
        // both earlier steps have a value.
        if (!brand.equals("") && !series.equals("")) {
            getStyle(brand, series);
        }
        adapter = new AdapterAddCarExtend(array_string, this, false);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list text is saved unchanged, with no code mapping. The displacement step is
                // then started and this screen finished.
                saveStep((String) adapter.getItem(position));
                Intent intent = new Intent();
                intent.setClass(Activity_add_car_year.this, Activity_add_car_displacement.class);
                startActivity(intent);
                finish();

            }
        });


    }

    /**
     * The second parameter is used as the series value in the query. Because no columns are named,
     * DISTINCT compares whole rows, so the same DVN_TYPE text can appear more than once when
     * matching rows differ in other columns.
     */
    void getStyle(String brand, String type) {
        DatabaseContext mContext = new DatabaseContext(this);
        String path = "vehicle_dict.db";
//      打开数据库并进行查询
        SQLiteDatabase sqliteDB = mContext.openOrCreateDatabase(path, MODE_PRIVATE, null);
//      参数作为查询条件
        String where = " DVN_BRAND = ? and  DVN_SERIES = ?";
        Cursor cursor = sqliteDB.query(true, "vehicle_model_dict",//表名
                null,//查询的字段名
                where,//查询条件
                new String[]{brand, type},              //查询条件的参数
                null,              //分组
                null,              //过滤
                null, null);
        MyLog.e("sqliteDB", "sqliteDB size  " + cursor.getCount());
        // Without this check, moveToFirst on an empty result would leave the do-while reading a
        // row that does not exist.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // getColumnIndexOrThrow throws if the table has no DVN_TYPE column, instead of
            // returning -1.
            int type_index = cursor.getColumnIndexOrThrow("DVN_TYPE");
            do {
                String year = cursor.getString(type_index);
                array_string.add(year);
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        // Both handles are closed after the values have been copied into array_string.
        cursor.close();
        sqliteDB.close();
    }

    private void saveStep(String year) {
        SharedPreferences pref = getSharedPreferences("add_car_save_step", MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("add_car_save_year", year);
        editor.commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press calls back; returning true keeps the system from
        // finishing the activity a second time.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);//让系统去处理
    }


    /**
     * Goes explicitly to Activity_add_car with the sequence's enter and exit animations, then
     * finishes this screen.
     */
    private void back() {
        Intent intent = new Intent();
        intent.setClass(Activity_add_car_year.this, Activity_add_car.class);
        startActivity(intent);
        overridePendingTransition(R.anim.add_car_activityenter, R.anim.add_car_activityexit);
        finish();
    }


}
