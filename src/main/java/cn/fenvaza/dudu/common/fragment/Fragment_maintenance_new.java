/*
 * Shows the active car's maintenance screen: the car's name, type and logo, a six-cell odometer
 * fed from a stored mileage, and a list of next-service suggestions fetched over the network.
 * onViewCreated binds views, reads the mileage and starts the fetch, whose delegate callbacks hand
 * results to a Handler that rebuilds the suggestion list. onResume refreshes the car header and
 * odometer each time the screen returns. Clicks open related activities, and a RESULT_OK from any
 * activity started for a result clears the shown suggestions and fetches them again.
 */
package cn.fenvaza.dudu.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.activity.Activity_Location_seek;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_carInfo;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_account_by_car;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_add_new;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_advice;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_record_new;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_maintenance_advice;
import cn.fenvaza.dudu.common.model.Model_maintenance_list;
import cn.fenvaza.dudu.common.protocol.Protocol_getMaintainSuggestNext;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Fragment_maintenance_new extends mYBaseFragment implements
		View.OnClickListener,
		Protocol_getMaintainSuggestNext.Protocol_getMaintainSuggestNextDelegate {

	TextView tv_carno;
	ImageView iv_caricon;
	TextView tv_cartype;
	LayoutInflater mInflater;
	/**
	 * Replaced wholesale by the list the protocol returns, so it may become null;
	 * refreshAdviceView and onActivityResult check for that.
	 */
	List<Model_maintenance_advice> adviceList = new ArrayList<Model_maintenance_advice>();
	Model_maintenance_list model_maintenance;
	TextView tv_time;
	TextView tv_mileage;
	TextView tv_warn;
	Boolean mFirst = true;
	String mile;
	ImageButton ibtn_right;
	LinearLayout ll_carinfo;
	LinearLayout ll_advice, ll_carmileage, ll_find, ll_buy;
	Button bt_add;
	TextView tv_queryall;
	TextView tv_editadvice;
	/**
	 * Copied from the first shown suggestion and passed on to the advice editor; they stay empty
	 * until a suggestion has been rendered.
	 */
	String nextMileage = "";
	String nextTime = "";
	/**
	 * Gets every rendered item name appended on each refresh.
	 */
	ArrayList<String> itemList = new ArrayList<String>();

	/**
	 * 里程表
	 */
	TextView tv_1, tv_2, tv_3, tv_4, tv_5, tv_6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Keeps the inflater because refreshAdviceView inflates one row per suggestion with it.
		return inflater.inflate(R.layout.fragment_maintenance_new, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findView(view);
		model_maintenance = new Model_maintenance_list();
		// Reads the mileage before the fetch because the request is built from mile.
		getMile();
		getMaintainSuggestNextByNet();

	}

	@Override
	public void onResume() {
		super.onResume();
		getCar();

	}

	private void findView(View view) {
		ibtn_right = (ImageButton) view.findViewById(R.id.ibtn_right);
		ll_carinfo = (LinearLayout) view.findViewById(R.id.ll_carinfo);
		iv_caricon = (ImageView) view.findViewById(R.id.iv_caricon);
		tv_carno = (TextView) view.findViewById(R.id.tv_carno);
		tv_cartype = (TextView) view.findViewById(R.id.tv_cartype);
		ll_carmileage = (LinearLayout) view.findViewById(R.id.ll_carmileage);
		tv_1 = (TextView) view.findViewById(R.id.tv_1);
		tv_2 = (TextView) view.findViewById(R.id.tv_2);
		tv_3 = (TextView) view.findViewById(R.id.tv_3);
		tv_4 = (TextView) view.findViewById(R.id.tv_4);
		tv_5 = (TextView) view.findViewById(R.id.tv_5);
		tv_6 = (TextView) view.findViewById(R.id.tv_6);
		bt_add = (Button) view.findViewById(R.id.bt_add);
		tv_queryall = (TextView) view.findViewById(R.id.tv_queryall);
		tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
		tv_time = (TextView) view.findViewById(R.id.tv_time);

		tv_warn = (TextView) view.findViewById(R.id.tv_warn);
		tv_editadvice = (TextView) view.findViewById(R.id.tv_editadvice);
		ll_advice = (LinearLayout) view.findViewById(R.id.ll_advice);
		ll_find = (LinearLayout) view.findViewById(R.id.ll_find);
		ll_buy = (LinearLayout) view.findViewById(R.id.ll_buy);
		ibtn_right.setOnClickListener(this);
		ll_carinfo.setOnClickListener(this);
		ll_carmileage.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		tv_queryall.setOnClickListener(this);
		tv_editadvice.setOnClickListener(this);
		ll_find.setOnClickListener(this);
		ll_buy.setOnClickListener(this);

		// The Html string below uses an int resource id as the image source, which the ImageGetter
		// parses back with Integer.parseInt; a non-numeric src would throw NumberFormatException.
		getActivity().getResources().getString(R.string.maintenace_tip_701);
		String strHtml = "<img src=\"2130838171\"/><font color=\"#8c8c8c\">"
				+ " 表示根据用户输入的保养记录，结合保养手册给出的建议.</font>";
		Html.ImageGetter imagegetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				int rId = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(rId);
				// Html.fromHtml draws nothing for a drawable with empty bounds, so bounds are set
				// to its natural size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		tv_warn.setText(Html.fromHtml(strHtml, imagegetter, null));
	}

	/**
	 * Looks up the car whose id equals UserInfo's active_car_id and fills the header; if none
	 * matches, the header keeps its earlier text.
	 */
	private void getCar() {
		if (UserInfo.getInstance() != null) {
			UserInfo userinfo = UserInfo.getInstance();
			String active_id = userinfo.active_car_id;
			for (ModelCarInfo model : userinfo.array_cardetails) {
				if (model.id.equals(active_id)) {
					tv_carno.setText(model.vehicle_brand + " "
							+ model.vel_model);
					tv_cartype.setText(model.vel_type);
					// Drops the last four characters of the logo file name to get a drawable name,
					// e.g. "logo.png" gives "logo", which getIdentifier resolves in the app
					// package.
					String imgname = model.brand_logo.substring(0,
							model.brand_logo.length() - 4);

					int resID = getResources()
							.getIdentifier(imgname, "drawable", "cn.fenvaza.ldd");
					iv_caricon.setImageResource(resID);
					break;
				}
			}
		}

		// Re-reads the stored mileage on every resume so the odometer reflects values saved while
		// other screens were open.
		getMile();
		setOBDMile(mile);
	}

	/**
	 * Stores the mileage as text; a missing preference reads as 0, giving "0".
	 */
	void getMile() {
		mile = String.valueOf(SharedPreferencesUtil.getInstance().getInt(
				"preference_mileage_key", 0));
	}

	/**
	 * Right-aligns the digits in the six cells and pads the left with "0", e.g. "1234" gives
	 * 0,0,1,2,3,4. With more than six characters only the first six are shown, so "1234567"
	 * displays 123456; an empty string leaves the cells untouched.
	 */
	void setOBDMile(String cur_mile) {
		int count = cur_mile.length();
		if (count >= 6) {
			tv_1.setText(cur_mile.subSequence(0, 1));
			tv_2.setText(cur_mile.subSequence(1, 2));
			tv_3.setText(cur_mile.subSequence(2, 3));
			tv_4.setText(cur_mile.subSequence(3, 4));
			tv_5.setText(cur_mile.subSequence(4, 5));
			tv_6.setText(cur_mile.subSequence(5, 6));
		} else if (count == 5) {
			tv_1.setText("0");
			tv_2.setText(cur_mile.subSequence(0, 1));
			tv_3.setText(cur_mile.subSequence(1, 2));
			tv_4.setText(cur_mile.subSequence(2, 3));
			tv_5.setText(cur_mile.subSequence(3, 4));
			tv_6.setText(cur_mile.subSequence(4, 5));
		} else if (count == 4) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText(cur_mile.subSequence(0, 1));
			tv_4.setText(cur_mile.subSequence(1, 2));
			tv_5.setText(cur_mile.subSequence(2, 3));
			tv_6.setText(cur_mile.subSequence(3, 4));
		} else if (count == 3) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText(cur_mile.subSequence(0, 1));
			tv_5.setText(cur_mile.subSequence(1, 2));
			tv_6.setText(cur_mile.subSequence(2, 3));
		} else if (count == 2) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText("0");
			tv_5.setText(cur_mile.subSequence(0, 1));
			tv_6.setText(cur_mile.subSequence(1, 2));
		} else if (count == 1) {
			tv_1.setText("0");
			tv_2.setText("0");
			tv_3.setText("0");
			tv_4.setText("0");
			tv_5.setText("0");
			tv_6.setText(cur_mile.subSequence(0, 1));
		}
	}

	/**
	 * Without a connection only a toast is shown and the suggestion list is not refreshed;
	 * otherwise a progress dialog stays up until a delegate callback dismisses it.
	 */
	public void getMaintainSuggestNextByNet() {
		if (getConnectNetState()) {
			showProgressDialog("获取保养信息中");

			Protocol_getMaintainSuggestNext _protocol = new Protocol_getMaintainSuggestNext();
			_protocol.setDelegate(this);
			_protocol.setData(mile);

			new Network().send(_protocol, 1);
		} else
			Toast.makeText(getActivity(), AppConstants.net_connect_tip,
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_carinfo:
			intent = new Intent(getActivity(), Activity_carInfo.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ibtn_right:
			startActivity(new Intent(getActivity(),
					Activity_account_by_car.class));
			break;

		// Request code 1 here and 0 for the advice editor; onActivityResult ignores the code and
		// reacts to RESULT_OK from either.
		case R.id.bt_add:
			startActivityForResult(new Intent(getActivity(),
					Activity_maintenance_add_new.class), 1);
			break;

		case R.id.tv_queryall:
			intent = new Intent(getActivity(),
					Activity_maintenance_record_new.class);
			intent.putExtra("record_key", model_maintenance);
			getActivity().startActivity(intent);
			break;

		case R.id.tv_editadvice:
			intent = new Intent(getActivity(),
					Activity_maintenance_advice.class);
			intent.putExtra("mile", nextMileage);
			intent.putExtra("time", nextTime);
			// The list is put into the extra with the key spelled "ietm", which the receiving
			// activity has to read under the same spelling.
			intent.putExtra("ietm", (Serializable) adviceList);
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_find:
			intent = new Intent(getActivity(), Activity_Location_seek.class);
			intent.putExtra("find", "maintenance");
			startActivity(intent);
			break;

		// Opens a fixed web address in whatever app handles ACTION_VIEW.
		case R.id.ll_buy:
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://car.m.jd.com");
			intent.setData(content_url);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Rebuilds the suggestion rows from scratch, skipping entries whose over_flag is "255".
	 */
	void refreshAdviceView() {
		if (adviceList == null) {

		} else {
			ll_advice.removeAllViews();
			for (int i = 0; i < adviceList.size(); i++) {
				Model_maintenance_advice advice = adviceList.get(i);
				if (advice.over_flag.equals("255"))
					continue;
				View adviceView = mInflater.inflate(
						R.layout.item_maintenance_advice, null);
				// The header mileage and time come only from index 0; if that entry is skipped as
				// "255", the header keeps its earlier values.
				if (i == 0) {
					tv_mileage.setText(advice.next_mileage + " KM");
					tv_time.setText(advice.next_time);
					nextMileage = advice.next_mileage;
					nextTime = advice.next_time;
				}
				TextView item = (TextView) adviceView.findViewById(R.id.tv_item);
				item.setText(advice.mitem_name);

				// Flag "1" marks a suggestion with a visible star.
				if (advice.over_flag.equals("1")) {
					adviceView.findViewById(R.id.iv_star).setVisibility(
							View.VISIBLE);
				}
				itemList.add(advice.mitem_name);
				ll_advice.addView(adviceView);
			}
		}
	}

	/**
	 * 获取维护建议
	 */
	static final int msg_getsuggest_success = 0;
	static final int msg_getsuggest_fail = 1;

	/**
	 * Delegate callbacks post here so that view changes run on the thread that created this
	 * Handler.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_getsuggest_success:
				refreshAdviceView();
				break;

			case msg_getsuggest_fail: {
				String suggest_error = (String) msg.obj;
				showToast(suggest_error);
				// Passes the error text to Network.IsLoginOut as well as showing it, so a server
				// message can trigger that logout handling.
				Network.IsLoginOut(suggest_error, getActivity());
			}
				break;
			}
		}

	};

	@Override
	public void getMaintainSuggestNextSuccess(
			List<Model_maintenance_advice> result) {
		dissmissProgressDialog();

		// The reference is swapped before the message is sent, so refreshAdviceView sees the new
		// list.
		adviceList = result;

		handler.sendEmptyMessage(msg_getsuggest_success);
	}

	@Override
	public void getMaintainSuggestNextFailed(String message) {
		dissmissProgressDialog();

		Message msg;
		// The failure text travels in msg.obj and is cast back to String in handleMessage.
		msg = handler.obtainMessage(msg_getsuggest_fail);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// Any RESULT_OK, whatever the request code, clears the old rows and list and re-fetches
		// with the current mile value; other results change nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (adviceList != null)
				adviceList.clear();
			ll_advice.removeAllViews();
			getMaintainSuggestNextByNet();
			break;
		}
	}

}
