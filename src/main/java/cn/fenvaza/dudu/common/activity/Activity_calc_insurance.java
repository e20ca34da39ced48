/*
 * Computes car insurance premiums on an Android screen: a compulsory traffic fee set by seat
 * class, and a commercial total summed from per-item premiums that depend on car price, seat class
 * and chosen limits. onCreate looks up the views, routes clicks to onClick and sets default state.
 * A calculate click checks the seat choice and price, stores the price, resets all toggles and
 * limits, then fills every price field and both totals. Later toggle and picker clicks change view
 * tags and recompute the commercial total. All selection state lives in view tags plus
 * calc_car_price, and the premium methods read them, so a successful calculation must come first.
 */
package cn.fenvaza.dudu.common.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvaza.dudu.example.parking.basic.activity.BaseActivity;
import cn.fenvaza.ldd.R;

import java.util.Calendar;

/**
 * 车险计算器
 */
public class Activity_calc_insurance extends BaseActivity implements View.OnClickListener {

    ImageView iv_back;
    TextView tv_strong_insurance;       //交强险价格
    TextView tv_business_insurance;     //商业险总价格
    TextView tv_total_insurance;    //合计保费
    Button btn_calc;    //开始计算
    View layout_seats;  //客车座位选择整行布局
    /**
     * Its tag holds the seat class as an Integer: 0 for the first dialog entry, which prices as
     * under six seats, and 6 for the second, which prices as six or more. It stays null until a
     * seat is picked.
     */
    TextView tv_seat;   //座位选择

    EditText et_car_price;          //车价
    /**
     * Its tag holds the chosen liability limit as an Integer, starting at 50000. getThirdInsurance
     * matches it against fixed limit values.
     */
    TextView tv_thirdInsurance;     //第三责任险赔偿限额
    TextView tv_thirdInsurance_price;   //第三责任险保费

    /**
     * Each left ImageButton keeps a Boolean tag telling whether its item counts toward the
     * commercial total. Its drawable shows the same on/off state.
     */
    ImageButton ibtn_damageInsurance_left;      //车损险
    TextView tv_damageInsurance_price;  //车损险保费

    ImageButton ibtn_stolenInsurance_left;      //盗抢险
    TextView tv_stolenInsurance_price;  //盗抢险保费

    /**
     * Its tag holds an Integer glass type, starting at 0. getGlassInsurance gives only the value 1
     * the higher rate.
     */
    TextView tv_glassInsurance;     //玻璃险赔偿限额
    TextView tv_glassInsurance_price;   //玻璃险保费

    ImageButton ibtn_combustInsurance_left;      //自燃险
    TextView tv_combustInsurance_price;  //自燃险保费

    ImageButton ibtn_noDeductibleInsurance_left;      //不计免赔险
    TextView tv_noDeductibleInsurance_price;  //不计免赔险保费

    ImageButton ibtn_NoLiabilityInsurance_left;      //无赔偿免赔险
    TextView tv_NoLiabilityInsurance_price;  //无赔偿免赔险保费

    ImageButton ibtn_PassengerInsurance_left;      //车上人员责任险
    /**
     * Holds the passenger count. getPassengerInsurance parses it as an int and multiplies by 50.
     */
    EditText et_PassengerInsurance;  //车上人员规格
    TextView tv_PassengerInsurance_price;  //车上人员责任险保费

    ImageButton ibtn_CarBodyInsurance_left;              //车身划痕险
    /**
     * Its tag holds the chosen scratch cover amount, starting at 2000. getCarBodyInsurance expects
     * 2000, 5000, 10000 or 20000.
     */
    TextView tv_CarBodyInsurance;   //车身划痕险赔偿额度
    TextView tv_CarBodyInsurance_price;   //车身划痕险保费
    ImageButton ibtn_CarBodyInsurance_right;              //车身划痕险
    ImageButton ibtn_glassInsurance_left;              //玻璃险
    ImageButton ibtn_glassInsurance_right;              //玻璃险
    ImageButton ibtn_thirdInsurance_left;              //第三责任险
    ImageButton ibtn_thirdInsurance_right;              //第三责任险
    EditText et_date;       //投保日期
    /**
     * Stays 0 until a calculation succeeds. The calculate path rejects a zero price, so a non-zero
     * value also means a seat tag has been set. carInsurance uses it as that flag.
     */
    float calc_car_price;   //计算时的车价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_insurance);
        // initView must run first because initListener and initCalView dereference the fields it
        // fills from findViewById.
        initView();
        initListener();
        initCalView();
    }

    private void initView()
    {

        //edittext 日期
        et_date = (EditText) findViewById(R.id.et_date);
        et_PassengerInsurance = (EditText) findViewById(R.id.et_PassengerInsurance);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so one is added. January comes out as month 01, padded
        // to two digits like the day.
        String currentDate =  String.format("%1$04d年%2$02d月%3$02d日",
                calendar.get(Calendar.YEAR),(calendar.get(Calendar.MONTH)+1),
                calendar.get(Calendar.DAY_OF_MONTH));
        et_date.setText(currentDate);

        /**
         * 布局
         */
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_calc = (Button) findViewById(R.id.btn_calc);
        layout_seats = findViewById(R.id.layout_seats);

        tv_seat = (TextView) findViewById(R.id.tv_seat);

        et_car_price = (EditText) findViewById(R.id.et_car_price);
        tv_thirdInsurance = (TextView) findViewById(R.id.tv_thirdInsurance);
        ibtn_thirdInsurance_left = (ImageButton) findViewById(R.id.ibtn_thirdInsurance_left);
        ibtn_thirdInsurance_right = (ImageButton) findViewById(R.id.ibtn_thirdInsurance_right);
        tv_thirdInsurance_price = (TextView) findViewById(R.id.tv_thirdInsurance_price);

        ibtn_damageInsurance_left = (ImageButton) findViewById(R.id.ibtn_damageInsurance_left);
        tv_damageInsurance_price = (TextView) findViewById(R.id.tv_damageInsurance_price);

        ibtn_stolenInsurance_left = (ImageButton) findViewById(R.id.ibtn_stolenInsurance_left);
        tv_stolenInsurance_price = (TextView) findViewById(R.id.tv_stolenInsurance_price);

        tv_glassInsurance = (TextView) findViewById(R.id.tv_glassInsurance);
        ibtn_glassInsurance_left = (ImageButton) findViewById(R.id.ibtn_glassInsurance_left);
        ibtn_glassInsurance_right = (ImageButton) findViewById(R.id.ibtn_glassInsurance_right);
        tv_glassInsurance_price = (TextView) findViewById(R.id.tv_glassInsurance_price);

        ibtn_combustInsurance_left = (ImageButton) findViewById(R.id.ibtn_combustInsurance_left);
        tv_combustInsurance_price = (TextView) findViewById(R.id.tv_combustInsurance_price);

        ibtn_noDeductibleInsurance_left = (ImageButton) findViewById(R.id.ibtn_noDeductibleInsurance_left);
        tv_noDeductibleInsurance_price = (TextView) findViewById(R.id.tv_noDeductibleInsurance_price);

        ibtn_NoLiabilityInsurance_left = (ImageButton) findViewById(R.id.ibtn_NoLiabilityInsurance_left);
        tv_NoLiabilityInsurance_price = (TextView) findViewById(R.id.tv_NoLiabilityInsurance_price);

        ibtn_PassengerInsurance_left = (ImageButton) findViewById(R.id.ibtn_PassengerInsurance_left);
        tv_PassengerInsurance_price = (TextView) findViewById(R.id.tv_PassengerInsurance_price);

        tv_CarBodyInsurance = (TextView) findViewById(R.id.tv_CarBodyInsurance);
        ibtn_CarBodyInsurance_left = (ImageButton) findViewById(R.id.ibtn_CarBodyInsurance_left);
        ibtn_CarBodyInsurance_right = (ImageButton) findViewById(R.id.ibtn_CarBodyInsurance_right);
        tv_CarBodyInsurance_price = (TextView) findViewById(R.id.tv_CarBodyInsurance_price);


        tv_strong_insurance = (TextView) findViewById(R.id.tv_strong_insurance);
        tv_total_insurance = (TextView) findViewById(R.id.tv_total_insurance);
        tv_business_insurance = (TextView) findViewById(R.id.tv_business_insurance);


        et_PassengerInsurance.addTextChangedListener(new TextWatcher() {
            private CharSequence mTemp;
            private int mSelectionStart;
            private int mSelectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mTemp = s;
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void initListener()
    {
        //返回
        iv_back.setOnClickListener(this);
        // Every registered view sends its click to this activity's onClick, which switches on the
        // view id. The date field and the passenger field get no click handler here.
        btn_calc.setOnClickListener(this);
        layout_seats.setOnClickListener(this);

        ibtn_thirdInsurance_left.setOnClickListener(this);
        ibtn_thirdInsurance_right.setOnClickListener(this);

        ibtn_damageInsurance_left.setOnClickListener(this);
        ibtn_stolenInsurance_left.setOnClickListener(this);
        ibtn_glassInsurance_left.setOnClickListener(this);
        ibtn_glassInsurance_right.setOnClickListener(this);
        ibtn_noDeductibleInsurance_left.setOnClickListener(this);
        ibtn_NoLiabilityInsurance_left.setOnClickListener(this);
        ibtn_PassengerInsurance_left.setOnClickListener(this);
        ibtn_CarBodyInsurance_left.setOnClickListener(this);
        ibtn_CarBodyInsurance_right.setOnClickListener(this);
        ibtn_combustInsurance_left.setOnClickListener(this);

    }

    /**
     * 计算效果布局
     */
    void initCalView()
    {
        // All nine items start included. This method also runs on every successful calculation, so
        // each new calculation turns every item back on.
        ibtn_thirdInsurance_left.setTag(true);
        ibtn_damageInsurance_left.setTag(true);
        ibtn_stolenInsurance_left.setTag(true);
        ibtn_glassInsurance_left.setTag(true);
        ibtn_noDeductibleInsurance_left.setTag(true);
        ibtn_NoLiabilityInsurance_left.setTag(true);
        ibtn_PassengerInsurance_left.setTag(true);
        ibtn_CarBodyInsurance_left.setTag(true);
        ibtn_combustInsurance_left.setTag(true);

        ibtn_thirdInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_damageInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_stolenInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_glassInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_noDeductibleInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_NoLiabilityInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_PassengerInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_CarBodyInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
        ibtn_combustInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);

        // These defaults pick the cheaper glass rate, the 50000 liability row (516 under six
        // seats, 478 otherwise) and the 2000 scratch row of the premium tables.
        tv_glassInsurance.setTag(0);   //初始值
        tv_thirdInsurance.setTag(50000);  //初始值
        tv_CarBodyInsurance.setTag(2000);    //初始值

        //赔偿额度气泡提示
        tv_glassInsurance.setText(getResources().getString(R.string.activity_calc_insurance_tip_201));
        tv_thirdInsurance.setText(getResources().getString(R.string.activity_calc_insurance_tip_202));
        tv_CarBodyInsurance.setText(getResources().getString(R.string.activity_calc_insurance_tip_203));
    }

    @Override
    public void onClick(View v) {
        // Cases cover back, seat choice, calculate, the nine inclusion toggles and the three limit
        // pickers. Any other id falls through with no effect.
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;

            //客车座位类型
            case R.id.layout_seats:
                // The dialog lists the entries of the seats_list array. The tapped index decides
                // both the label shown and the numeric tag.
                final String[] array_seats = getResources().getStringArray(R.array.seats_list);
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.com_please_select_type))
                        .setItems(array_seats, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tv_seat.setText(array_seats[which]);

                                // Only indices 0 and 1 set a tag. Any other index would change the
                                // label but keep the previous tag, or null if none was set yet.
                                switch (which) {
                                    case 0:
                                        tv_seat.setTag(0);
                                        break;
                                    case 1:
                                        tv_seat.setTag(6);
                                        break;
                                }

                            }



                        }).show();

                break;

            //开始计算
            case R.id.btn_calc:
                // A null tag means no seat was chosen. It must be caught before the Integer cast
                // below, because unboxing null would throw.
                if(tv_seat.getTag() == null)
                {
                    showToast(R.string.activity_calc_insurance_tip_101);
                    break;
                }

                int seat_count = (Integer) tv_seat.getTag();
                // The text is trimmed before parsing. An empty or non-numeric field throws
                // NumberFormatException in Float.valueOf, and the catch turns that into the price
                // toast.
                String priceText = et_car_price.getText().toString().trim();
                float car_price = 0;

                try
                {
                    car_price = Float.valueOf(priceText);
                }
                catch (NumberFormatException e)
                {
                    showToast(R.string.activity_calc_insurance_tip_102);
                    break;
                }
                // No path shown here stores -1, but this check rejects such a tag with the seat
                // toast before any pricing.
                if(seat_count == -1)
                {
                    showToast(R.string.activity_calc_insurance_tip_101);
                    break;
                }
                // A parsed zero is refused here. That keeps calc_car_price non-zero only after a
                // full pass of these checks, which carInsurance relies on.
                if(car_price == 0)
                {
                    showToast(R.string.activity_calc_insurance_tip_102);
                    break;
                }

                // The price is stored before the reset and refresh because every premium method
                // reads this field rather than the text box. initCalView must run before refreshUI
                // so that the prices are computed from the default limits and with all items
                // switched on.
                calc_car_price = car_price;
                //初始化气泡提示布局
                initCalView();
                //刷新UI
                refreshUI();

                //收起软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through btn_calc's window token, with flags 0, after the
                // results are shown.
                imm.hideSoftInputFromWindow(btn_calc.getWindowToken(),0);

                break;

            //第三责任险
            case R.id.ibtn_thirdInsurance_left:
                // Each left button flips its Boolean tag and swaps its drawable between pressed
                // and unpressed. The item's own price text is not touched; only carInsurance's
                // totals change.
                if((Boolean) ibtn_thirdInsurance_left.getTag())
                {
                    ibtn_thirdInsurance_left.setTag(false);
                    ibtn_thirdInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_thirdInsurance_left.setTag(true);
                    ibtn_thirdInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_thirdInsurance_right:
                // An empty price field means no calculation has run yet. Opening the picker then
                // would price with no car price or seat set, so it is refused with a toast.
                if(tv_thirdInsurance_price.getText().toString().equals(""))
                {
                    showToast(R.string.activity_calc_insurance_tip_100);
                    break;
                }

                // The label array and the integer array are read side by side by the same index.
                // The integer list must have at least as many entries as the labels, or a tap past
                // its end throws.
                final String[] array_thirdInsurance = getResources().getStringArray(R.array.thirdInsurance_list);
                //赔偿限额
                final int[] array_thirdInsurance_integer = getResources().getIntArray(R.array.thirdInsurance_Integer_list);

                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.com_please_select))
                        .setItems(array_thirdInsurance, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tv_thirdInsurance.setText(array_thirdInsurance[which]);

                                // The stored limit must equal one of the case values in
                                // getThirdInsurance; any other number falls to that method's
                                // default row.
                                int carbody_price = array_thirdInsurance_integer[which];

                                tv_thirdInsurance.setTag(carbody_price);
                                // The item price is recomputed with isCheck true, so it shows even
                                // while this item is toggled off. carInsurance then folds in the
                                // toggle state.
                                tv_thirdInsurance_price.setText(getThirdInsurance(true) + "");

                                //商业险保费计算
                                carInsurance();
                            }


                        }).show();

                break;

            case R.id.ibtn_damageInsurance_left:
                if((Boolean) ibtn_damageInsurance_left.getTag())
                {
                    ibtn_damageInsurance_left.setTag(false);
                    ibtn_damageInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_damageInsurance_left.setTag(true);
                    ibtn_damageInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_stolenInsurance_left:
                if((Boolean) ibtn_stolenInsurance_left.getTag())
                {
                    ibtn_stolenInsurance_left.setTag(false);
                    ibtn_stolenInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_stolenInsurance_left.setTag(true);
                    ibtn_stolenInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_glassInsurance_left:
                if((Boolean) ibtn_glassInsurance_left.getTag())
                {
                    ibtn_glassInsurance_left.setTag(false);
                    ibtn_glassInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_glassInsurance_left.setTag(true);
                    ibtn_glassInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_glassInsurance_right:
                // Same guard as the liability picker: the glass picker opens only after a
                // calculation has filled the price field.
                if(tv_glassInsurance_price.getText().toString().equals(""))
                {
                    showToast(R.string.activity_calc_insurance_tip_100);
                    break;
                }

                final String[] array_glassInsurance = getResources().getStringArray(R.array.glassInsurance_list);
                //玻璃类型
                final int[] array_glassInsurance_integer = getResources().getIntArray(R.array.glassInsurance_Integer_list);

                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.com_please_select))
                        .setItems(array_glassInsurance, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tv_glassInsurance.setText(array_glassInsurance[which]);

                                // Whatever integer the resource holds is stored as the glass type.
                                // Only 1 gets the 0.25% rate; every other value gets 0.15%.
                                int carbody_price = array_glassInsurance_integer[which];

                                tv_glassInsurance.setTag(carbody_price);
                                tv_glassInsurance_price.setText(getGlassInsurance(true) + "");

                                //商业险保费计算
                                carInsurance();

                            }
                        }).show();

                break;

            case R.id.ibtn_combustInsurance_left:
                if((Boolean) ibtn_combustInsurance_left.getTag())
                {
                    ibtn_combustInsurance_left.setTag(false);
                    ibtn_combustInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_combustInsurance_left.setTag(true);
                    ibtn_combustInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_noDeductibleInsurance_left:
                // Turning damage or third-party cover off does not lower this item.
                // getNoDeductibleInsurance always prices those two as if included.
                if((Boolean) ibtn_noDeductibleInsurance_left.getTag())
                {
                    ibtn_noDeductibleInsurance_left.setTag(false);
                    ibtn_noDeductibleInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_noDeductibleInsurance_left.setTag(true);
                    ibtn_noDeductibleInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_NoLiabilityInsurance_left:
                if((Boolean) ibtn_NoLiabilityInsurance_left.getTag())
                {
                    ibtn_NoLiabilityInsurance_left.setTag(false);
                    ibtn_NoLiabilityInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_NoLiabilityInsurance_left.setTag(true);
                    ibtn_NoLiabilityInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_PassengerInsurance_left:
                // The passenger toggle's tag is passed straight to getPassengerInsurance in
                // carInsurance, rather than through an if/else like the other items.
                if((Boolean) ibtn_PassengerInsurance_left.getTag())
                {
                    ibtn_PassengerInsurance_left.setTag(false);
                    ibtn_PassengerInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_PassengerInsurance_left.setTag(true);
                    ibtn_PassengerInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_CarBodyInsurance_left:
                if((Boolean) ibtn_CarBodyInsurance_left.getTag())
                {
                    ibtn_CarBodyInsurance_left.setTag(false);
                    ibtn_CarBodyInsurance_left.setImageResource(R.drawable.img_cals_insurance_row_unpressed);
                }
                else
                {
                    ibtn_CarBodyInsurance_left.setTag(true);
                    ibtn_CarBodyInsurance_left.setImageResource(R.drawable.img_cals_insurance_row);
                }
                //商业险保费计算
                carInsurance();
                break;

            case R.id.ibtn_CarBodyInsurance_right:
                if(tv_CarBodyInsurance_price.getText().toString().equals(""))
                {
                    showToast(R.string.activity_calc_insurance_tip_100);
                    break;
                }

                final String[] array_CarBody = getResources().getStringArray(R.array.CarBodyInsurance_list);
                //赔偿额度
                final int[] array_CarBody_integer = getResources().getIntArray(R.array.CarBodyInsurance_Integer_list);

                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.com_please_select))
                        .setItems(array_CarBody, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tv_CarBodyInsurance.setText(array_CarBody[which]);

                                // This value becomes the scratch cover tag. Only 2000, 5000, 10000
                                // and 20000 map to a premium; any other value prices at 0.
                                int carbody_price = array_CarBody_integer[which];

                                tv_CarBodyInsurance.setTag(carbody_price);
                                tv_CarBodyInsurance_price.setText(getCarBodyInsurance(true) + "");

                                //商业险保费计算
                                carInsurance();
                            }
                        }).show();
                break;
        }
    }

    /**
     * 刷新各险种保费
     */
    void refreshUI()
    {
        // Every item is priced with isCheck true, so each row shows its full premium regardless of
        // its toggle. The toggles only affect the totals set by carInsurance.
        tv_thirdInsurance_price.setText(getThirdInsurance(true) + "");
        tv_damageInsurance_price.setText(getDamageInsurance(true) + "");
        tv_stolenInsurance_price.setText(getStolenInsurance(true) + "");
        tv_glassInsurance_price.setText(getGlassInsurance(true) + "");
        tv_combustInsurance_price.setText(getCombustInsurance(true) + "");
        tv_noDeductibleInsurance_price.setText(getNoDeductibleInsurance(true) + "");
        tv_NoLiabilityInsurance_price.setText(getNoLiabilityInsurance(true) + "");
        tv_PassengerInsurance_price.setText(getPassengerInsurance(true) + "");
        tv_CarBodyInsurance_price.setText(getCarBodyInsurance(true) + "");

        //交强险
        tv_strong_insurance.setText(getTrafficInsurance() + "");

        //商业险保费计算
        carInsurance();
    }

    /**
     * 商业险保费计算
     */
    void carInsurance()
    {

        // Toggles can be clicked before any calculation. Returning here skips getTrafficInsurance,
        // which would unbox a null seat tag.
        if(calc_car_price == 0)
        {
            return;
        }
        int business_insurance = 0;             //商业险总价
        // Each item adds its premium when its tag is true and adds the isCheck false result
        // otherwise. Every premium method returns 0 for false, so an excluded item adds nothing.
        if((Boolean)ibtn_thirdInsurance_left.getTag())
        {
            business_insurance += (Integer)getThirdInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getThirdInsurance(false);
        }

        if((Boolean)ibtn_damageInsurance_left.getTag())
        {
            business_insurance += (Integer)getDamageInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getDamageInsurance(false);
        }

        if((Boolean)ibtn_stolenInsurance_left.getTag())
        {
            business_insurance += (Integer)getStolenInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getStolenInsurance(false);
        }

        if((Boolean)ibtn_glassInsurance_left.getTag())
        {
            business_insurance +=(Integer) getGlassInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getGlassInsurance(false);
        }

        if((Boolean)ibtn_combustInsurance_left.getTag())
        {
            business_insurance += (Integer)getCombustInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getCombustInsurance(false);
        }

        if((Boolean)ibtn_noDeductibleInsurance_left.getTag())
        {
            business_insurance += (Integer)getNoDeductibleInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getNoDeductibleInsurance(false);
        }

        if((Boolean)ibtn_NoLiabilityInsurance_left.getTag())
        {
            business_insurance += (Integer)getNoLiabilityInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getNoLiabilityInsurance(false);
        }

        if((Boolean)ibtn_CarBodyInsurance_left.getTag())
        {
            business_insurance += (Integer)getCarBodyInsurance(true);
        }
        else
        {
            business_insurance += (Integer)getCarBodyInsurance(false);
        }
        // Passenger cover follows the same rule, but its Boolean tag is passed straight in as
        // isCheck.
        business_insurance += getPassengerInsurance((Boolean) ibtn_PassengerInsurance_left.getTag());


        // In the total expression the two ints are added before the string is appended, because
        // evaluation goes left to right. For example, 950 and 5000 give the text 5950, not
        // 9505000.
        tv_business_insurance.setText(business_insurance + "");

        //商业险 + 交强险
        tv_total_insurance.setText(getTrafficInsurance() + business_insurance + "");
    }

    /**
     * 交强险,交强险均为一年交额价格
     * @return
     */
    int getTrafficInsurance()
    {
        int result;

        // The seat tag is unboxed without a null check. Every caller reaches here only after a
        // calculation has set it.
        int seat_number = (Integer) tv_seat.getTag();
        // Seat tag 0 gives 950 and seat tag 6 gives 1100. The fee does not depend on car price.
        if(seat_number < 6)           //6座以下
        {
            result = 950;
        }
        else        //6座（含）以上
        {
            result = 1100;
        }

        return result;
    }

    /**
     * 配置项第三责任险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getThirdInsurance(boolean isCheck)
    {
        // With isCheck false no table lookup is done and 0 is returned.
        int premium = 0;       //保费


        if(isCheck)
        {
            int seat_number = (Integer) tv_seat.getTag();
            int thirdinsurance_index;

            // A missing tag becomes 0. That matches no case and falls to the default row, which
            // charges the same as the 100000 limit.
            if (tv_thirdInsurance.getTag() == null) {
                thirdinsurance_index = 0;
            } else {
                thirdinsurance_index = (Integer) tv_thirdInsurance.getTag();
            }

            if (seat_number < 6)           //6座以下
            {
                // The limit picks a fixed premium from this table; for example, 200000 under six
                // seats costs 924. Six or more seats use the lower table below.
                switch (thirdinsurance_index) {
                    case 50000:
                        premium = 516;
                        break;
                    case 100000:
                        premium = 746;
                        break;
                    case 200000:
                        premium = 924;
                        break;
                    case 500000:
                        premium = 1252;
                        break;
                    case 1000000:
                        premium = 1630;
                        break;
                    default:
                        premium = 746;
                        break;
                }
            } else        //6座（含）以上
            {
                switch (thirdinsurance_index) {
                    case 50000:
                        premium = 478;
                        break;
                    case 100000:
                        premium = 674;
                        break;
                    case 200000:
                        premium = 821;
                        break;
                    case 500000:
                        premium = 1094;
                        break;
                    case 1000000:
                        premium = 1425;
                        break;
                    default:
                        premium = 674;
                        break;
                }
            }

        }


        return premium;
    }


    /**
     * 车辆损失险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getDamageInsurance(boolean isCheck)
    {
        int premium = 0;
        if(isCheck)
        {
            // The price is the one stored by the last calc, so edits made afterwards do not change
            // the result. A float holds
            // whole numbers exactly only up to 16777216. Example: 100000 under six seats gives 459
            // + 1088 = 1547, and six or more gives 1638.
            float car_price = calc_car_price;
            int car_seat_count = (Integer) tv_seat.getTag();

            // The (int) cast drops the fraction instead of rounding. The float price is widened to
            // double before it is multiplied by the rate.
            if(car_seat_count < 6)
            {
                premium = (int)(459 + car_price * 0.01088);
            }
            else
            {
                premium = (int)(550 + car_price * 0.01088);
            }
        }

        return premium;
    }

    /**
     * 盗抢险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getStolenInsurance(boolean isCheck)
    {
        int premium = 0;       //保费
        if(isCheck)
        {
            float car_price = calc_car_price;
            int car_seat_count = (Integer) tv_seat.getTag();

            if(car_seat_count < 6)
            {
                // Example: a price of 100000 gives 102 + 450.5 = 552.5, truncated to 552.
                premium = (int)(102 + car_price * 0.004505);
            }
            else
            {
                // Example: a price of 110000 gives 119 + 411.4 = 530.4, truncated to 530.
                premium = (int)(119 + car_price * 0.00374);
            }
        }

        return premium;
    }

    /**
     * 玻璃险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getGlassInsurance(boolean isCheck)
    {
        int premium = 0;

        if(isCheck)
        {
            int glassInsurance_index;
            float car_price = calc_car_price;

            // The tag is unboxed without a null check. initCalView sets it to 0 before any
            // calculation can reach here.
            glassInsurance_index = (Integer) tv_glassInsurance.getTag();

            // Example: a price of 123456 gives 308 at the higher rate (308.64 truncated) and 185
            // at the lower rate (185.184 truncated).
            if (glassInsurance_index == 1) {
                premium = (int) (car_price * 0.0025);
            } else {
                premium = (int) (car_price * 0.0015);
            }
        }


        return premium;
    }

    /**
     * 自燃险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getCombustInsurance(boolean isCheck)
    {
        int premium = 0;
        if(isCheck)
        {
            float car_price = calc_car_price;

            // A flat 0.15% of the stored price, truncated; a price of 123456 gives 185.
            premium = (int)(car_price * 0.0015);       //保费
        }

        return premium;
    }

    /**
     * 不计免赔率特约险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getNoDeductibleInsurance(boolean isCheck)
    {
        int premium = 0;       //保费
        if(isCheck)
        {
            // Both parts are priced as if included, whatever their toggles say. Example: damage
            // 1547 plus third party 746 is 2293, times 0.2 is 458.6, truncated to 458.
            int damageInsurance = getDamageInsurance(true);
            int thirdInsurance = getThirdInsurance(true);

            if( damageInsurance == 0 ||  thirdInsurance == 0)
            {
                premium = 0;
            }
            else
            {
                premium = (int)((damageInsurance + thirdInsurance) * 0.2);
            }
        }

        return premium;
    }

    /**
     * 无赔偿免赔险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getNoLiabilityInsurance(boolean isCheck)
    {
        int premium = 0;       //保费
        if(isCheck)
        {
            // Third party is priced as if included, whatever its toggle. Example: 746 times 0.2 is
            // 149.2, truncated to 149.
            int thirdInsurance = getThirdInsurance(true);
            if(thirdInsurance == 0)
            {
                premium = 0;
            }
            else
            {
                premium = (int)(thirdInsurance * 0.2);
            }
        }

        return premium;
    }

    /**
     * 车上人员责任险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getPassengerInsurance(boolean isCheck)
    {
        int premium = 0;       //保费
        if(isCheck)
        {
            // An empty field gives 0. Non-numeric text makes Integer.valueOf throw
            // NumberFormatException, which is not caught in this method.
            if(!(et_PassengerInsurance.getText().toString().equals("")))
            {
                int count = Integer.valueOf(et_PassengerInsurance.getText().toString());
                // Example: a count of 4 gives 200.
                premium = count * 50;   //每人50
            }
        }

        return premium;
    }

    /**
     * 车身划痕险,是否核定商业险、保费
     * @param isCheck 是否被核实
     * @return
     */
    int getCarBodyInsurance(boolean isCheck)
    {
        int premium = 0;       //保费
        if(isCheck)
        {
            float car_price = calc_car_price;
            // Unboxed without a null check; initCalView sets 2000 before any calculation. A value
            // matching none of the four branches leaves the premium at 0.
            int carbodyinsurance_index = (Integer) tv_CarBodyInsurance.getTag();

            if (carbodyinsurance_index == 2000) {

                // The price bands are (0, 300000], (300000, 500000] and above 500000; a price of 0
                // or less gives 0. Example: 350000 with 5000 cover gives 900.
                if (car_price > 0 && car_price <= 300000) {
                    premium = 400;
                } else if (car_price > 300000 && car_price <= 500000) {
                    premium = 585;
                } else if (car_price > 500000) {
                    premium = 850;
                }else {
                    premium = 0;
                }
            }
            else if (carbodyinsurance_index == 5000) {

                if (car_price > 0 && car_price <= 300000) {
                    premium = 570;
                } else if (car_price > 300000 && car_price <= 500000) {
                    premium = 900;
                } else if (car_price > 500000) {
                    premium = 1100;
                }else {
                    premium = 0;
                }
            }
            else if (carbodyinsurance_index == 10000) {

                if (car_price > 0 && car_price <= 300000) {
                    premium = 760;
                } else if (car_price > 300000 && car_price <= 500000) {
                    premium = 1170;
                } else if (car_price > 500000) {
                    premium = 1500;
                }else {
                    premium = 0;
                }
            }
            else if (carbodyinsurance_index == 20000) {

                if (car_price > 0 && car_price <= 300000) {
                    premium = 1140;
                } else if (car_price > 300000 && car_price <= 500000) {
                    premium = 1780;
                } else if (car_price > 500000) {
                    premium = 2250;
                }else{
                    premium = 0;
                }
            }

        }
        return premium;
    }
}
