/*
 * Shows a referral screen whose content depends on a page number passed in the fragment arguments:
 * current referral rewards with a list of referred users, a page showing the user's referral code,
 * or the referral history. onCreateView binds the views first and then fills them from the
 * arguments, keeping the money model for a later withdrawal request. Tapping the withdrawal button
 * asks for an account in a dialog and sends a protocol request. Its delegate callbacks post the
 * result through a Handler, which shows a toast and tells the registered listener to refresh on
 * success. setMoney_model lets the host push new totals into the already bound text views.
 */
package cn.fenvaza.dudu.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_register;
import cn.fenvaza.dudu.common.model.Model_recommendMoneyInfo;
import cn.fenvaza.dudu.common.model.Model_recommendUserInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_upCustomerWidthdrawsCashRecAdd;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.dudu.tools.dialog.InputDialog;
import cn.fenvaza.dudu.tools.dialog.OnInputDialogOk;
import cn.fenvaza.ldd.R;

import java.util.ArrayList;

/**
 * 推荐
 */
public class Fragment_recommend extends mYBaseFragment implements View.OnClickListener,
        Protocol_upCustomerWidthdrawsCashRecAdd.ProtocolupCustomerWidthdrawsCashRecAddDelegate {

    /**
     * Message what codes used to route withdrawal results from the protocol callbacks to handler.
     */
    static final int msg_upCustomerWidthdrawsCashRecAdd_Success = 0;
    static final int msg_upCustomerWidthdrawsCashRecAdd_fail = 1;

    LayoutInflater mInflater;
    View rootView;
    ViewFlipper viewFlipper;
    RelativeLayout rl_hasRecommend;
    LinearLayout layout_content;
    TextView tv_total_cash, tv_advice, tv_surplus_money;
    Button bt_surplus, bt_copy;
    TextView tv_hasnorecommend, tv_Recognition;
    ImageButton bt_dudu, bt_jd;
    /**
     * Highlight colour for the number inside each message; it is loaded in getDataFromActivity,
     * before the arguments check, so setMoney_model can use it even when no arguments were given.
     */
    int textColor;
    /**
     * Amounts from the arguments or from setMoney_model; the withdrawal request reads its surplus
     * fields, so it must be set before the user taps bt_surplus.
     */
    Model_recommendMoneyInfo money_model;
    RelativeLayout rl_surplus;
    Button bt_login, bt_register;
    ScrollView recommend_scroll;
    /**
     * Notified only after a withdrawal reply with flag 0; it may stay null.
     */
    onRefreshFragMentListener mListener;

    public void setOnRefreshFragMentListener(onRefreshFragMentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // With a null parent, the root element's XML layout parameters are not applied; the view
        // is attached by the fragment machinery after return.
        rootView = inflater.inflate(R.layout.fragment_reccommend, null);
        findView();
        // Must follow findView, because getDataFromActivity writes into the fields findView
        // assigns.
        getDataFromActivity();
        return rootView;
    }

    void findView() {
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        rl_hasRecommend = (RelativeLayout) rootView.findViewById(R.id.rl_hasRecommend);
        layout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);
        tv_total_cash = (TextView) rootView.findViewById(R.id.tv_total_cash);
        tv_advice = (TextView) rootView.findViewById(R.id.tv_advice);
        rl_surplus = (RelativeLayout) rootView.findViewById(R.id.rl_surplus);
        tv_surplus_money = (TextView) rootView.findViewById(R.id.tv_surplus_money);
        bt_surplus = (Button) rootView.findViewById(R.id.bt_surplus);
        tv_hasnorecommend = (TextView) rootView.findViewById(R.id.tv_hasnorecommend);
        tv_Recognition = (TextView) rootView.findViewById(R.id.tv_Recognition);
        bt_dudu = (ImageButton) rootView.findViewById(R.id.bt_dudu);
        bt_jd = (ImageButton) rootView.findViewById(R.id.bt_jd);
        bt_login = (Button) rootView.findViewById(R.id.bt_login);
        bt_register = (Button) rootView.findViewById(R.id.bt_register);
        bt_copy = (Button) rootView.findViewById(R.id.bt_copy);
        bt_surplus.setOnClickListener(this);
        bt_dudu.setOnClickListener(this);
        bt_jd.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        bt_copy.setOnClickListener(this);
        recommend_scroll = (ScrollView) rootView.findViewById(R.id.recommend_scroll);
    }

    /**
     * Fills the screen from the arguments bundle; with no bundle the inflated layout is left as it
     * is.
     */
    void getDataFromActivity() {
        textColor = getResources().getColor(R.color.homepage_mileage);
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        int page = bundle.getInt("recommend_viewflipper_page");

        // Java matches case labels regardless of their order, so page 2 reaches case 2 and only
        // values other than 0 and 2 fall into default.
        switch (page) {
            case 0: {
                Log.e("cccc", "onCreateView  " + String.valueOf(page));
                ArrayList<Model_recommendUserInfo> userinfo_list = (ArrayList<Model_recommendUserInfo>) bundle.getSerializable("recommend_userinfo");
                money_model = (Model_recommendMoneyInfo) bundle.getSerializable("recommend_moneyinfo");
                // No referred users: the list area is hidden, the empty text is shown and only the
                // withdrawable amount is filled. Withdrawal is disabled, and the method returns
                // before the tier logic runs.
                if (userinfo_list == null || userinfo_list.size() <= 0) {
                    rl_hasRecommend.setVisibility(View.GONE);
                    tv_hasnorecommend.setVisibility(View.VISIBLE);
                    String tip1 = "可提现金额：" + money_model.surplus_cash;
                    Spannable money_span = new SpannableString(tip1);
                    // The prefix "可提现金额：" is 6 characters, so the span 6..6+length colours exactly
                    // the amount, e.g. "30" is coloured over 6..8.
                    money_span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.surplus_cash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_surplus_money.setText(money_span);
                    bt_surplus.setSelected(true);
                    bt_surplus.setEnabled(false);
                    return;
                }

                // Integer.parseInt throws NumberFormatException if surplus_count is null or not a
                // plain integer.
                int surplus_count = Integer.parseInt(money_model.surplus_count);
                // The tiers are below 3, 3 to 4, 5 to 9, and 10 or more; only the first tier
                // disables the withdrawal button.
                if (surplus_count < 3) {
                    // Example: surplus_count 1 gives lack_num "2", so the text reads
                    // "您再推荐2位好友就可以提现了！" and the span 4..5 colours the "2" after the 4-character
                    // prefix.
                    String lack_num = String.valueOf(3 - surplus_count);
                    String tip = new StringBuilder("您再推荐").append(lack_num).append("位好友就可以提现了！").toString();
                    Spannable span = new SpannableString(tip);
                    span.setSpan(new ForegroundColorSpan(textColor), 4, 4 + lack_num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_advice.setText(span);
                    String tip1 = "可提现金额：" + money_model.surplus_cash;
                    Spannable money_span = new SpannableString(tip1);
                    money_span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.surplus_cash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_surplus_money.setText(money_span);
                    bt_surplus.setSelected(true);
                    bt_surplus.setEnabled(false);
                } else if (surplus_count >= 3 && surplus_count < 5) {
                    // Example: surplus_count 3 gives "2" still needed to reach the next threshold
                    // of 5.
                    String lack_num = String.valueOf(5 - surplus_count);
                    String tip = new StringBuilder("您再推荐").append(lack_num).append("位好友就可以享受第二阶提现了！").toString();
                    Spannable span = new SpannableString(tip);
                    span.setSpan(new ForegroundColorSpan(textColor), 4, 4 + lack_num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_advice.setText(span);
                } else if (surplus_count >= 5 && surplus_count < 10) {
                    // Example: surplus_count 7 gives "3" still needed to reach 10.
                    String lack_num = String.valueOf(10 - surplus_count);
                    String tip = new StringBuilder("您再推荐").append(lack_num).append("位好友就可以享受第三阶提现了！").toString();
                    Spannable span = new SpannableString(tip);
                    span.setSpan(new ForegroundColorSpan(textColor), 4, 4 + lack_num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_advice.setText(span);
                } else {
                    tv_advice.setText("您已享受最高阶的提现！");
                }
                // Clears earlier rows so that repeated calls do not duplicate the list.
                layout_content.removeAllViews();
                for (int i = 0; i < userinfo_list.size(); i++) {
                    addItem(userinfo_list.get(i));
                }
                // The prefix "有效累计金额：" is 7 characters, hence the offset 7 here instead of 6.
                String tip1 = "有效累计金额：" + money_model.surplus_money;
                Spannable cash_span = new SpannableString(tip1);
                cash_span.setSpan(new ForegroundColorSpan(textColor), 7, 7 + money_model.surplus_money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_total_cash.setText(cash_span);
                String tip2 = "可提现金额：" + money_model.surplus_cash;
                Spannable money_span = new SpannableString(tip2);
                money_span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.surplus_cash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_surplus_money.setText(money_span);
            }
            break;
            default: {
                Log.e("cccc", "onCreateView  " + String.valueOf(page));
                // Switches the flipper to its second child, the referral-code page that bt_copy
                // copies from.
                viewFlipper.setDisplayedChild(1);
                String recommend_code = bundle.getString("recommend_code");
                // getString returns null for a missing key, so this branch needs "recommend_code"
                // to be present; an empty code leaves the layout's own text.
                if (!recommend_code.equals("")) {
                    tv_Recognition.setText(recommend_code);
                }
            }
            break;
            case 2: {
                Log.e("cccc", "onCreateView  " + String.valueOf(page));
                // History view: the withdrawal area is hidden and the scroll view is stretched to
                // fill the parent in its place.
                rl_surplus.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                recommend_scroll.setLayoutParams(params);
                ArrayList<Model_recommendUserInfo> userinfo_list = (ArrayList<Model_recommendUserInfo>) bundle.getSerializable("recommend_userinfo");
                money_model = (Model_recommendMoneyInfo) bundle.getSerializable("recommend_moneyinfo");
                // Unlike page 0, there is no null check here, so "recommend_userinfo" must hold a
                // list.
                if (userinfo_list.size() > 0) {
                    for (int i = 0; i < userinfo_list.size(); i++) {
                        addItem(userinfo_list.get(i));
                    }
                    String tip1 = "您历史推荐了" + money_model.take_count + "位好友了，总额" + money_model.take_money + "元";
                    Spannable span = new SpannableString(tip1);
                    span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.take_count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int dot = tip1.lastIndexOf("，");
                    // dot is the index of "，"; "，总额" takes 3 characters, so dot+3 is where
                    // take_money starts. Example: take_count "2" puts "，" at 8, and the amount is
                    // coloured from 11.
                    span.setSpan(new ForegroundColorSpan(textColor), dot + 3, dot + 3 + money_model.take_money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_total_cash.setText(span);

                    String tip2 = "共提现金额：" + money_model.withdraws_cash + "元";
                    Spannable advice_span = new SpannableString(tip2);
                    advice_span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.withdraws_cash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_advice.setText(advice_span);
                } else {
                    rl_hasRecommend.setVisibility(View.GONE);
                    tv_hasnorecommend.setVisibility(View.VISIBLE);
                    rl_surplus.setVisibility(View.GONE);
                }
            }
            break;
        }

    }

    /**
     * Inflates one row per referred user and appends it to layout_content, using the inflater
     * saved in onCreateView.
     */
    void addItem(Model_recommendUserInfo model) {
        View item = mInflater.inflate(R.layout.item_recommend, null);
        TextView tv_customer_name = (TextView) item.findViewById(R.id.tv_customer_name);
        TextView tv_c_mobile = (TextView) item.findViewById(R.id.tv_c_mobile);
        TextView tv_discount_price = (TextView) item.findViewById(R.id.tv_discount_price);
        TextView tv_purchase_state = (TextView) item.findViewById(R.id.tv_purchase_state);
        tv_customer_name.setText("推荐用户；" + model.customer_name);
        tv_c_mobile.setText("手机：" + model.c_mobile);
        tv_discount_price.setText("购买金额：" + model.discount_price + "元");
        // purchase_state 1 is shown as "正常"; every other value is shown as "已退货".
        if (model.purchase_state == 1) {
            tv_purchase_state.setText("正常");
        } else {
            tv_purchase_state.setText("已退货");
        }
        layout_content.addView(item);
    }

    /**
     * One listener serves all six buttons wired in findView; it dispatches on the view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_surplus: {
                InputDialog dialog = new InputDialog(getActivity(), R.style.MyDialog);
                dialog.show();
                // The length limit and title are set after show(); each confirmed value starts a
                // withdrawal request.
                dialog.setMaxLength(30);
                dialog.setTitle("请输入支付宝账号");
                dialog.setOnInputDialogOk(new OnInputDialogOk() {

                    @Override
                    public void setOnInputDialogOk(String value) {
                        upCustomerWidthdrawsCashRecAdd(value);
                    }
                });
            }
            break;
            case R.id.bt_copy: {
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Copies the referral code shown on the code page, which is set from the
                // "recommend_code" argument.
                clip.setText(tv_Recognition.getText()); // 复制
                Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.bt_dudu:
                openWeb("http://shop.example/productlist.aspx");
                break;
            case R.id.bt_jd:
                openWeb("http://mall.jd.com/index-157090.html");
                break;
            case R.id.bt_login:
                // A visitor goes to the login screen and the host activity is finished; a
                // logged-in user only gets a toast.
                if (UserInfo.IsVisiter()) {
                    Intent intent = new Intent(getActivity(), Activity_login.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "您已经登录，可以马上参加活动", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_register:
                if (UserInfo.IsVisiter()) {
                    Intent intent = new Intent(getActivity(), Activity_register.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "您已经登录，可以马上参加活动", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hands the address to whatever activity handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    void openWeb(String uri) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(uri);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Without a connection it only shows a toast; otherwise it opens a progress dialog, which
     * either callback closes.
     */
    void upCustomerWidthdrawsCashRecAdd(String pay_account) {
        if (getConnectNetState()) {
            showProgressDialog("提现中");
            Protocol_upCustomerWidthdrawsCashRecAdd _protocol = new Protocol_upCustomerWidthdrawsCashRecAdd().setDelete(this);
            // The cash amount is sent scaled by 100 as a float string. For example, surplus_cash
            // "12.5" becomes 1250.0 and is sent as "1250.0"; a non-numeric value makes parseFloat
            // throw.
            _protocol.setData(money_model.surplus_money, money_model.surplus_count, String.valueOf((Float.parseFloat(money_model.surplus_cash)) * 100), pay_account);
            new Network().send(_protocol, 1);
        } else {
            showToast(AppConstants.net_connect_tip);
        }
    }

    @Override
    public void upCustomerWidthdrawsCashRecAddSuccess(int flag) {
        dissmissProgressDialog();
        Message msg = handler.obtainMessage(msg_upCustomerWidthdrawsCashRecAdd_Success);
        msg.obj = flag;
        handler.sendMessage(msg);

    }

    @Override
    public void upCustomerWidthdrawsCashRecAddFailed(String errorMessage) {
        dissmissProgressDialog();
        Message msg = handler.obtainMessage(msg_upCustomerWidthdrawsCashRecAdd_fail);
        msg.obj = errorMessage;
        handler.sendMessage(msg);

    }

    /**
     * Created when the fragment is constructed and bound to that thread's Looper; it turns
     * protocol results into toasts.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case msg_upCustomerWidthdrawsCashRecAdd_Success:
                    int flag = (Integer) msg.obj;
                    // Only flag 0 counts as success and triggers the listener; any other flag
                    // shows the failure toast.
                    if (flag == 0) {
                        showToast("提现成功");
                        if (mListener != null)
                            mListener.onRefresh();
                    } else {
                        showToast("提现失败");
                    }
                    break;
                case msg_upCustomerWidthdrawsCashRecAdd_fail:
                    String error = (String) msg.obj;
                    showToast(error);
                    // The error text is also passed to Network.IsLoginOut along with the host
                    // activity.
                    Network.IsLoginOut(error, getActivity());
                    break;
            }
        }

    };

    /**
     * Rewrites the total, withdrawn and withdrawable texts with the same span offsets used in
     * getDataFromActivity. The text views are assigned in findView, so this must not run before
     * onCreateView.
     */
    public void setMoney_model(Model_recommendMoneyInfo money) {
        this.money_model = money;
        String tip1 = "您历史推荐了" + money_model.take_count + "位好友了，总额" + money_model.take_money + "元";
        Spannable span = new SpannableString(tip1);
        span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.take_count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int dot = tip1.lastIndexOf("，");
        span.setSpan(new ForegroundColorSpan(textColor), dot + 3, dot + 3 + money_model.take_money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_total_cash.setText(span);

        String tip2 = "共提现金额：" + money_model.withdraws_cash + "元";
        Spannable advice_span = new SpannableString(tip2);
        advice_span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.withdraws_cash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_advice.setText(advice_span);
        
        String tip3 = "可提现金额：" + money_model.surplus_cash;
        Spannable money_span = new SpannableString(tip3);
        money_span.setSpan(new ForegroundColorSpan(textColor), 6, 6 + money_model.surplus_cash.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_surplus_money.setText(money_span);
    }
    
    /**
     * Implemented by the host to reload data after a successful withdrawal.
     */
    public interface onRefreshFragMentListener {
        void onRefresh();
    }

}
