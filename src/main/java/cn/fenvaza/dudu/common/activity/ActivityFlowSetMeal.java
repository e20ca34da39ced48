/*
 * Lets the user pick a traffic package, pay for it, and then asks the server to add the bought
 * traffic. init fills the list from Protocol_getPayPackageList, and the list callback selects the
 * first valid package. The buy button builds an order title and asks Protocol_getSign for a signed
 * order, which PayHelper then pays. One second after a successful payment, newSbumit sends
 * Protocol_addFlux with PayHelper.TradeNo, and the server may ask for that request to be repeated.
 * Each protocol callback dismisses the progress dialog, stores any message in a field and posts a
 * code to handler, so toasts and list changes happen in handleMessage.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvaza.dudu.common.adapter.AdapterFlowSetMeal;
import cn.fenvaza.dudu.common.model.Model_bill;
import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.common.protocol.Protocol_addFlux;
import cn.fenvaza.dudu.common.protocol.Protocol_buyNewPhoneCard;
import cn.fenvaza.dudu.common.protocol.Protocol_buyPhoneCard;
import cn.fenvaza.dudu.common.protocol.Protocol_getPayPackageList;
import cn.fenvaza.dudu.common.protocol.Protocol_getPhoneCardList;
import cn.fenvaza.dudu.common.protocol.Protocol_getSign;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.pay.alipay.PayHelper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class ActivityFlowSetMeal extends TitleBaseActivity
	implements Protocol_getPhoneCardList.Protocol_getPhoneCardListDelegate, Protocol_buyPhoneCard.Protocol_buyPhoneCardDelegate,
	PayHelper.PayResultListener, Protocol_buyNewPhoneCard.Protocol_buyNewPhoneCardDelegate,
	Protocol_addFlux.Protocol_addFluxDelegate, Protocol_getSign.Protocol_getSignDelegate
{
	@ViewInject(R.id.lv_flow_recharge)
	private ListView mListView;
	AdapterFlowSetMeal mAdapter;
	/**
	 * Set by handleMessage when the list request succeeds or fails, or directly when there is no
	 * connection. sbumit and startPay go no further unless it is true.
	 */
	private Boolean mHasCardList;
	/**
	 * Replaced by the list callback; the isCheck flags on its items are the selection that sbumit
	 * and startPay read.
	 */
	private ArrayList<Model_phonecard> mPhonecard;
	/**
	 * Filled by Protocol_buyNewPhoneCard in sbumit and read by gotoActivityConfirmOrder when it
	 * builds the intent extras.
	 */
	private Model_bill model_bill = new Model_bill();
	
	static final int msg_getPhoneCardList_success = 0;
	static final int msg_getPhoneCardList_fail = 1;
	static final int msg_buyPhoneCard_success = 2;
	static final int msg_buyPhoneCard_fail = 3;
	static final int msg_getAliSign_success = 4;
	static final int msg_getAliSign_fail = 5;
	static final int msg_addFlux_again = 6;
	String str_getPhoneCardList = "";
	/**
	 * Holds the message from whichever purchase or top-up callback ran last; each callback sets it
	 * before posting, so the handler's toast shows it.
	 */
	String str_buyPhoneCard = "";
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case msg_getPhoneCardList_success:
					mHasCardList = true;
					updateUI();
					break;
				case msg_getPhoneCardList_fail:
					mHasCardList = false;
					showToast(str_getPhoneCardList);
					break;
				case msg_buyPhoneCard_success:
					showToast(str_buyPhoneCard);
					break;
				case msg_buyPhoneCard_fail:
					showToast(str_buyPhoneCard);
					break;
				case msg_getAliSign_success:
					if(msg.getData() != null)
					{
						Bundle data = msg.getData();
						String order = data.getString("order");
						String sign = data.getString("sign");
						mPay.pay(order, sign);
					}
					break;
				case msg_getAliSign_fail:
					showToast(R.string.activityFlow_tip_21);
					break;
				case msg_addFlux_again:
					// The repeat request is started from the handler, after addFluxAgain has
					// dismissed the dialog.
					newSbumit();
					break;
			}
		}
	};
	
	// 更新UI
	private void updateUI()
	{
		// Gives the new list to the adapter, clears every check, then marks the first item whose
		// valid_flag is "1". For flags "0","1","1", only index 1 is checked; if no flag is "1",
		// the loop stops at the list size with nothing checked. The loop runs only for a non-empty
		// list, so get(0) is never called on an empty one.
		mAdapter.setArrayParks(mPhonecard);
		mAdapter.notifyDataSetChanged();
		if (mPhonecard.size() > 0)
		{
			for (Model_phonecard _model_phonecard : mPhonecard)
			{
				_model_phonecard.isCheck = false;
			}
			Boolean setComplete = false;
			int i = 0;
			while (!setComplete)
			{
				if (mPhonecard.get(i).valid_flag.equals("1"))
				{
					mPhonecard.get(i).isCheck = true;
					setComplete = true;
				}
				else
				{
					i++;
					if (i >= mPhonecard.size())
					{
						setComplete = true;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 跳转到 订单页面
	 */
	void gotoActivityConfirmOrder()
	{
		// Copies the six fields of model_bill into extras with matching key names for
		// ActivityConfirmOrder.
		Intent intent = new Intent(ActivityFlowSetMeal.this,ActivityConfirmOrder.class);
		
		intent.putExtra("id",model_bill.id);
		intent.putExtra("generate_time",model_bill.generate_time);
		intent.putExtra("serial_number",model_bill.serial_number);
		intent.putExtra("title",model_bill.title);
		intent.putExtra("count",model_bill.count);
		intent.putExtra("total_cost",model_bill.total_cost);
		
		startActivity(intent);
	}
	
	private void getPhoneCardByNetWork(String token)
	{
		if (getConnectNetState())
		{
			showProgressDialog(R.string.activityFlow_tip_12);
			Protocol_getPayPackageList _protocol = new Protocol_getPayPackageList().setDelete(this);
			new Network().send(_protocol,1);
		}
		else
		{
			showToast(AppConstants.net_connect_tip);
			// With no connection, the list is marked missing at once, so a later buy press shows
			// the no-list toast.
			mHasCardList = false;
		}
	}
	
	//重复提交次数
	int trySbumit = 0;
	
	/**
	 * 提交流量
	 */
	void sbumit()
	{
		// The last checked card wins, and an id of 0 means nothing is checked. With a card chosen
		// and a connection, model_bill and the user's mobile number go to
		// Protocol_buyNewPhoneCard.
		if (mHasCardList)
		{
			int id = 0;
			for (Model_phonecard _model_phonecard : mPhonecard)
			{
				if (_model_phonecard.isCheck) id = _model_phonecard.id;
			}
			
			if (id == 0)
			{
				showToast(R.string.activityFlow_tip_13);
				return;
			}
			
			if (getConnectNetState())
			{
				showProgressDialog(R.string.activityFlow_tip_14);
				Protocol_buyNewPhoneCard _protocol = new Protocol_buyNewPhoneCard().setDelete(this);
				_protocol.setData(model_bill,UserInfo.getInstance().user_mobile,id);
				new Network().send(_protocol,1);
			}
			else
			{
				showToast(AppConstants.net_connect_tip);
			}
		}
		else
		{
			showToast(R.string.activityFlow_tip_18);
		}
	}
	
	/**
	 * 提交流量
	 */
	void newSbumit()
	{
		// Sends the current value of PayHelper.TradeNo to Protocol_addFlux; this runs after a
		// successful payment and again for each repeat posted by addFluxAgain.
		if (getConnectNetState())
		{
			showProgressDialog(R.string.activityFlow_tip_14);
			Protocol_addFlux _protocol = new Protocol_addFlux().setDelete(this);
			_protocol.setData(PayHelper.TradeNo);
			new Network().send(_protocol,1);
		}
		else
		{
			showToast(AppConstants.net_connect_tip);
		}
	}
	
	@Override
	public void getPhoneCardListFailed(String message)
	{
		dissmissProgress();
		str_getPhoneCardList = message;
		handler.sendEmptyMessage(msg_getPhoneCardList_fail);
	}
	
	@Override
	public void getPhoneCardListSuccess(ArrayList<Model_phonecard> mPhoneCard)
	{
		dissmissProgress();
		mPhonecard = mPhoneCard;
		handler.sendEmptyMessage(msg_getPhoneCardList_success);
	}
	
	@Override
	public void buyPhoneCardFailed(String message)
	{
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_fail);
	}
	
	@Override
	public void buyPhoneCardSuccess(String message)
	{
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_success);
	}
	
	@Override
	public int setContentContainer()
	{return R.layout.activity_flow_set_meal;}
	
	@Override
	public void setInject()
	{ViewUtils.inject(this); init();}
	
	@Override
	public boolean initTitleBar()
	{
		setTitleText(getResources().getString(R.string.activityFlow_tip_16));
		View.OnClickListener leftButtonOnClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Going back opens ActivityFlow again, because ActivityFlow finished itself when
				// it opened this screen through recharge.
				Intent intent = new Intent(ActivityFlowSetMeal.this,ActivityFlow.class);
				startActivity(intent);
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back,leftButtonOnClick);
		return true;
	}
	
	void init()
	{
		mAdapter = new AdapterFlowSetMeal().setParent(this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// Clicks on rows whose valid_flag is not "1" are ignored, so only valid packages
				// can be selected and at most one is checked at a time.
				if (mPhonecard.get(position).valid_flag.equals("1"))
				{
					for (Model_phonecard _model_phonecard : mPhonecard)
					{
						_model_phonecard.isCheck = false;
					}
					mPhonecard.get(position).isCheck = true;
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		getPhoneCardByNetWork(UserInfo.getInstance().token);
		mPay = new PayHelper(this);
		mPay.setPayListener(this);
	}
	
	@OnClick(R.id.btn_flowsetmeal_buy)
	public void itemOnClick(View v)
	{
		 startPay();
	}
	
	private PayHelper mPay;
	@Override
	public void PaySuccess(String result)
	{
		// Only this exact result text counts as paid; any other text is shown as a toast and no
		// top-up is requested.
		if (result.equals("支付成功"))
		{
			// The top-up request waits 1000 ms after the payment result before newSbumit runs.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{newSbumit();}}
				,1000);
		}
		else
		{
			Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void PayFailed(String result)
	{Toast.makeText(this,"购买失败",Toast.LENGTH_SHORT).show();}
	
	private void startPay()
	{
		Model_phonecard choseCard = null;
		if (mHasCardList)
		{
			int id = 0;
			for (Model_phonecard _model_phonecard : mPhonecard)
			{
				if (_model_phonecard.isCheck)
				{
					id = _model_phonecard.id;
					choseCard = _model_phonecard;
				}
			}
			
			// An id of 0 means no card is checked; when id is non-zero, choseCard refers to the
			// same card.
			if (id == 0)
			{
				showToast(R.string.activityFlow_tip_13);
				return;
			}
			
			if (getConnectNetState())
			{
				// For a title containing "/", the order title keeps the text before the first "/"
				// plus the text after the last "M", or after the last "G" if there is no "M". For
				// example, "30M/100M" gives "30M" + "" = "30M". With neither letter, index2 stays
				// 0 and the second part starts at the second character.
				if(choseCard.title.contains("/"))
				{
					int index1 = choseCard.title.indexOf("/");
					int index2 = 0;
					if(choseCard.title.contains("M"))
					{
						index2 = choseCard.title.lastIndexOf("M");
					}else if(choseCard.title.contains("G")){
						index2 = choseCard.title.lastIndexOf("G");
					}
					
					String result_title = choseCard.title.subSequence(0,index1).toString()+choseCard.title.subSequence(index2+1,choseCard.title.length()).toString();
					getAliSignByNet(result_title,"嘟嘟全国流量包  有效期："+choseCard.valid_duration,String.valueOf(choseCard.price),PayHelper
						.getOutTradeNo(id));
				}else{
					getAliSignByNet(choseCard.title,"嘟嘟全国流量包  有效期："+choseCard.valid_duration,String.valueOf(choseCard.price),PayHelper
						.getOutTradeNo(id));
				}
				
			}
			else
			{
				showToast(AppConstants.net_connect_tip);
			}
		}
		else
		{
			showToast(R.string.activityFlow_tip_18);
		}
	}
	
	@Override
	public void buyNewPhoneCardSuccess(String message)
	{
		// This callback and buyNewPhoneCardFailed both end in a toast of str_buyPhoneCard, so the
		// code posted changes nothing the user sees.
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_fail);
	}
	
	@Override
	public void buyNewPhoneCardFailed(String message)
	{
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_success);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press of the back key is handled here; repeats from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Intent intent = new Intent(this,ActivityFlow.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public void addFluxSuccess(String message)
	{
		// Top-up success and failure both end in a toast of the server text; the two message codes
		// lead to the same toast.
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_fail);
	}
	
	@Override
	public void addFluxFailed(String message)
	{
		dissmissProgress();
		str_buyPhoneCard = message;
		handler.sendEmptyMessage(msg_buyPhoneCard_success);
	}
	
	@Override
	public void addFluxAgain()
	{
		// trySbumit is a field that starts at 0 and is only increased here. The first two calls
		// resend through the handler, and the third shows the fixed failure text instead.
		trySbumit++;
		if(trySbumit < 3)
		{
			dissmissProgress();
			handler.sendEmptyMessage(msg_addFlux_again);
		}
		else
		{
			dissmissProgress();
			str_buyPhoneCard = "购买失败，请联系客服";
			handler.sendEmptyMessage(msg_buyPhoneCard_fail);
		}
	}
	
	/**
	 * 签名
	 * @param title
	 * @param detail
	 * @param price
	 * @param tradeno
	 */
	private void getAliSignByNet(String title,String detail,String price,String tradeno)
	{
		// Sends the title, detail, price and trade number to Protocol_getSign; the reply comes
		// back in getSignSuccess or getSignFailed.
		if (getConnectNetState())
		{
			showProgressDialog(R.string.activityFlow_tip_20);
			Protocol_getSign _protocol = new Protocol_getSign().setDelete(this);
			_protocol.setData(title,detail,price,tradeno);
			new Network().send(_protocol,1);
		}
		else
		{
			showToast(AppConstants.net_connect_tip);
		}
	}

	@Override
	public void getSignSuccess(String order,String sign)
	{
		dissmissProgress();
		// An empty order or sign is handled the same way as a failed request.
		if(!TextUtils.isEmpty(order)&&!TextUtils.isEmpty(sign))
		{
			Message msg = handler.obtainMessage(msg_getAliSign_success);
			Bundle bundle = new Bundle();
			bundle.putString("order", order);
			bundle.putString("sign", sign);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}else{
			handler.sendEmptyMessage(msg_getAliSign_fail);
		}
	}

	@Override
	public void getSignFailed(String message)
	{
		dissmissProgress();
		// A signing failure shows only the fixed resource string, not the server message.
		handler.sendEmptyMessage(msg_getAliSign_fail);
	}
}
