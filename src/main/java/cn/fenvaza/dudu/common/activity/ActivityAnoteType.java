/*
 * Lets the user pick one of eight expense types and hands the choice back to the screen that
 * launched it. Each of the eight row views maps to a fixed type string and to an icon in the same
 * position of the icon list. A tap first resets every icon to its default image and then marks the
 * tapped row's icon as pressed. It then puts the type into the launching intent and returns it
 * with RESULT_OK. The back icon closes the screen without setting a result.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 记帐类型选择
 */
public class ActivityAnoteType extends Activity implements View.OnClickListener {

    // 行
    private View mLyRow1, mLyRow2, mLyRow3, mLyRow4, mLyRow5, mLyRow6, mLyRow7, mLyRow8;
    /**
     * Row icons, one per row view in the same order; each is switched between the default and
     * pressed images.
     */
    private ImageView mImgRow1, mImgRow2, mImgRow3, mImgRow4, mImgRow5, mImgRow6, mImgRow7,
            mImgRow8;
    /**
     * Holds the eight row icons in row order so they can all be reset in one loop; filled once in
     * initView.
     */
    ArrayList<ImageView> imglist = new ArrayList<ImageView>();
    private ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anote_type);
        // initView must run first: initListener calls methods on the fields it assigns, and would
        // throw a NullPointerException if the order were swapped.
        initView();
        initListener();
    }

    private void initListener() {
        mLyRow1.setOnClickListener(this);
        mLyRow2.setOnClickListener(this);
        mLyRow3.setOnClickListener(this);
        mLyRow4.setOnClickListener(this);
        mLyRow5.setOnClickListener(this);
        mLyRow6.setOnClickListener(this);
        mLyRow7.setOnClickListener(this);
        mLyRow8.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initView() {
        iv_back=(ImageView) findViewById(R.id.iv_back);
        mLyRow1 = findViewById(R.id.ly_anote_type_row1);
        mLyRow2 = findViewById(R.id.ly_anote_type_row2);
        mLyRow3 = findViewById(R.id.ly_anote_type_row3);
        mLyRow4 = findViewById(R.id.ly_anote_type_row4);
        mLyRow5 = findViewById(R.id.ly_anote_type_row5);
        mLyRow6 = findViewById(R.id.ly_anote_type_row6);
        mLyRow7 = findViewById(R.id.ly_anote_type_row7);
        mLyRow8 = findViewById(R.id.ly_anote_type_row8);

        mImgRow1 = (ImageView) findViewById(R.id.img_anote_type_row1);
        mImgRow2 = (ImageView) findViewById(R.id.img_anote_type_row2);
        mImgRow3 = (ImageView) findViewById(R.id.img_anote_type_row3);
        mImgRow4 = (ImageView) findViewById(R.id.img_anote_type_row4);
        mImgRow5 = (ImageView) findViewById(R.id.img_anote_type_row5);
        mImgRow6 = (ImageView) findViewById(R.id.img_anote_type_row6);
        mImgRow7 = (ImageView) findViewById(R.id.img_anote_type_row7);
        mImgRow8 = (ImageView) findViewById(R.id.img_anote_type_row8);
        // Added in row order 1 to 8; setBGImg relies only on the list holding every icon, not on
        // its order.
        imglist.add(mImgRow1);
        imglist.add(mImgRow2);
        imglist.add(mImgRow3);
        imglist.add(mImgRow4);
        imglist.add(mImgRow5);
        imglist.add(mImgRow6);
        imglist.add(mImgRow7);
        imglist.add(mImgRow8);
    }

    /**
     * Sets all icons in imglist back to the default image, so at most one row shows as pressed
     * after a tap.
     */
    void setBGImg(){
        for(int i =0;i<imglist.size();i++){
            imglist.get(i).setImageResource(R.drawable.img_anote_type_default);
        }
    }
    public void onClick(View v) {
        // Runs before the switch, so the back icon also clears any pressed state.
        setBGImg();
        // The result reuses the launching intent, so the caller gets back its own extras plus
        // "type".
        Intent data = getIntent();
        switch (v.getId()) {
            case R.id.iv_back:
                // No setResult here, so the caller receives the Activity default of
                // RESULT_CANCELED with no data.
                finish();
                break;
            case R.id.ly_anote_type_row1:
                // Each row case follows the same steps: mark its icon, put that row's fixed type
                // string under the key "type", return RESULT_OK and finish. Row 8 is the catch-all
                // type.
                mImgRow1.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "加油");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row2:
                mImgRow2.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "美容");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row3:
                mImgRow3.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "维修");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row4:
                mImgRow4.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "路桥");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row5:
                mImgRow5.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "保险");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row6:
                mImgRow6.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "罚款");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row7:
                mImgRow7.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "停车");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.ly_anote_type_row8:
                mImgRow8.setImageResource(R.drawable.img_anote_type_press);
                data.putExtra("type", "其他");
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                // Any other view id does nothing beyond the icon reset above.
                break;
        }
    }


}
