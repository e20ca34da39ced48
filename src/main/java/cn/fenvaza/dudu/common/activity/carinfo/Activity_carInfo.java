/*
 * Shows the signed-in user's cars as rows in layout_main and lets the user make a car the default,
 * bind or unbind its device, edit its details and delete it. Each server call goes through a
 * protocol object whose delegate callback stores its result in a field and posts a message to
 * handler, and handleMessage then updates array_modelCarInfo and the shared UserInfo.array_cars
 * and redraws. Results from the bind, unbind and detail screens return through onActivityResult,
 * keyed by request code, and patch the same two lists. The broadcast
 * "mainactivity_carlist_refresh" reloads the list, and a successful default change sends
 * "refresh_car_id".
 */
package cn.fenvaza.dudu.common.activity.carinfo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvaza.dudu.common.activity.Activity_binding_car;
import cn.fenvaza.dudu.common.activity.Activity_unbind_car;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.protocol.Protocol_changeDefaultCar;
import cn.fenvaza.dudu.common.protocol.Protocol_deleteMyCar;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyCarList;
import cn.fenvaza.dudu.example.parking.basic.activity.TitleBaseActivity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the three protocol delegate interfaces so that this activity receives the success and
 * failure callbacks of every request it sends.
 */
public class Activity_carInfo extends TitleBaseActivity 
		implements  
		Protocol_getMyCarList.Protocol_getMyCarListDelegate, Protocol_deleteMyCar.Protocol_deleteMyCarDelegate,
	        Protocol_changeDefaultCar.Protocol_changeDefaultCarDelegate {
	
	/**
	 * Message codes for handler: each protocol callback posts one of these six values, and
	 * handleMessage switches on it, so the values must stay distinct.
	 */
	static final int msg_getMyCarList_success = 0;
	 static final int msg_getMyCarList_fail = 1;
	 static final int msg_deleteMyCar_success = 2;
	 static final int msg_deleteMyCar_fail = 3;
	 static final int msg_changeDefaultCar_success = 4;
	 static final int msg_changeDefaultCar_fail = 5;
	
	 /**
	  * Bundle key used both when the ModelCarInfo is sent to the details screen and when the
	  * edited model is read back in onActivityResult case 10.
	  */
	 public static final String ser_key_ModelCarInfo = "ser_key_ModelCarInfo";
	 
	@ViewInject(R.id.layout_main) private LinearLayout layout_main;
	
	/**
	 * Cars shown on screen; created in init and cleared by getMyCarListByNet before each reload,
	 * so init must run before any request or redraw touches it.
	 */
	ArrayList<ModelCarInfo> array_modelCarInfo;
	
	/**
	 * Written by a delegate callback just before it posts its message and read in handleMessage,
	 * which hands data between the callback and the handler.
	 */
	String str_getMyCarList = "";
	String str_deleteMyCar = "";
	String delete_car_id = "";
	String str_changeDefaultCar = "";
	String default_car_id = "";
	
	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper,
	 * and every list change and redraw after a network result happens here.
	 */
	Handler handler = new Handler()
	  {
	      @Override
	      public void handleMessage(Message msg)
	      {
	          switch (msg.what)
	          {
	          // Rebuilds the rows from array_modelCarInfo as the list stands when this message is
	          // handled.
	          case msg_getMyCarList_success:
	        	  updateUIOfNewLayout();
	              break;
	          case msg_getMyCarList_fail:
	        	  showToast(str_getMyCarList);
	        	  Network.IsLoginOut(str_getMyCarList, Activity_carInfo.this);
	              break;
	          case msg_deleteMyCar_success:
	        	  showToast(R.string.car_info_tip_1);
	        	  {
	        		  // Removes only the first row whose id matches; the loop breaks right after
	        		  // remove, so the shifted indices are never visited.
	        		  for(int i = 0; i < array_modelCarInfo.size(); i++)
	        		  {
	        			  if(array_modelCarInfo.get(i).id.equals(delete_car_id))
	        			  {
	        				  array_modelCarInfo.remove(i);
	        				  break;
	        			  }
	        		  }
	        		  
	        		  //remove here (when delete car, update ui in default car)
	  	        	for(Iterator<Model_car> iterator = UserInfo.getInstance().array_cars.iterator(); iterator.hasNext();)
	  	      		{
	  	        		Model_car model_car = iterator.next();
	  	        		// Unlike the loop above, this one removes every matching entry and uses
	  	        		// the iterator's remove, so removing while iterating does not throw.
	  	        		if(model_car.id.equals(delete_car_id))
	  	        		{
	  	        			iterator.remove();
	  	        		}
	  	      		}
	        		  
	        	  	// Redraws from the already trimmed list; no reload is requested after a
	        	  	// delete.
	        	  	updateUIOfNewLayout();
	        	  }
	              break;
	          case msg_deleteMyCar_fail:
	        	  showToast(str_deleteMyCar);
	        	  Network.IsLoginOut(str_deleteMyCar, Activity_carInfo.this);
	              break;
	          case msg_changeDefaultCar_success:
	        	  
	        	  // Makes exactly the matching row the default: the car with default_car_id gets
	        	  // is_bind "1" and every other row "0", so only one default checkmark is drawn.
	        	  ModelCarInfo default_model = null;
	        	  for(ModelCarInfo model : array_modelCarInfo)
	        	  {
	        		  if(model.id.equals(default_car_id))
	        		  {
	        			  model.is_bind = "1";
	        			  default_model = model;
	        		  }
	        		  else {
						model.is_bind = "0";
		        	  }

	        	  }
	        	  
	        	  // Mirrors the change in the shared UserInfo.array_cars via isBand, and also sets
	        	  // the active car id and plate when a match is found; flag records whether any
	        	  // entry matched.
	        	  boolean flag = false;
	        	  for(Model_car model_car : UserInfo.getInstance().array_cars)
	        	  {
		        		  if(model_car.id.equals(default_car_id)){
		        			  model_car.isBand = "1";
		        			  flag = true;
		        			  UserInfo.getInstance().active_car_id = model_car.id;
		        			  UserInfo.getInstance().active_car_card = model_car.card;
		        		  }
		        		  else{
		        			  model_car.isBand = "0";
		        		  }
	        	  }
	        	  
	        	  // If the new default exists on screen but not in the shared list, a Model_car is
	        	  // built from the row and added, so UserInfo still ends up with an active car.
	        	  if(!flag && default_model != null){
	        		  Model_car model_car = new Model_car();
            		  model_car.id = default_model.id;
            		  model_car.devNo = default_model.dev_no;
            		  model_car.card = default_model.plate_number;
            		  model_car.isBand = "1";
            		  model_car.velMobile = "";
            		  
            		  UserInfo.getInstance().array_cars.add(model_car);
            		  
            		  UserInfo.getInstance().active_car_id = model_car.id;
        			  UserInfo.getInstance().active_car_card = model_car.card;
            	  }
	        	  
	        	  // Tells other screens the active car changed, after UserInfo has been updated.
	        	  Intent intent = new Intent("refresh_car_id");
	              sendBroadcast(intent);
	        	  
	        	  updateUIOfNewLayout();
	              break;
	          case msg_changeDefaultCar_fail:
	        	  showToast(str_changeDefaultCar);
	        	  Network.IsLoginOut(str_changeDefaultCar, Activity_carInfo.this);
	              break; 
	          }
	      }
	  };
	  
	  /**
	   * Registered in init and unregistered in onDestroy; a "mainactivity_carlist_refresh"
	   * broadcast triggers a full reload from the server.
	   */
	  BroadcastReceiver mReceiver = new BroadcastReceiver()
	  {	
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	        	if(intent.getAction().equals("mainactivity_carlist_refresh"))
	        	{
	        		getMyCarListByNet();
	        	}
	        }
	  };		
	  	
	/**
	 * Older row builder using item_activity_car_info: a default car (is_bind "1") starts with its
	 * info panel expanded and an up arrow, and the others start collapsed.
	 */
	void updateUI()
	{
		layout_main.removeAllViews();

        for(int i = 0; i < array_modelCarInfo.size(); i++){
        	View view = getLayoutInflater().inflate(R.layout.item_activity_car_info , null);
        	
        	TextView tv_vehicle_brand_type = (TextView)view.findViewById(R.id.tv_vehicle_brand_type);
        	TextView tv_vehicle_style = (TextView)view.findViewById(R.id.tv_vehicle_style);
        	
        	ImageView iv_photo = (ImageView)view.findViewById(R.id.iv_photo);
        	ImageView iv_arrow = (ImageView)view.findViewById(R.id.iv_arrow);
        	ImageView iv_default = (ImageView)view.findViewById(R.id.iv_default);
        	
        	View layout_left = view.findViewById(R.id.layout_left);
        	final View layout_info = view.findViewById(R.id.layout_info);
        	View layout_right = view.findViewById(R.id.layout_right);
        	View layout_engine = view.findViewById(R.id.layout_engine);
        	View layout_default = view.findViewById(R.id.layout_default);
        	View layout_detail = view.findViewById(R.id.layout_detail);
        	View layout_delete = view.findViewById(R.id.layout_delete);
        	
        	ImageView iv_engine = (ImageView)view.findViewById(R.id.iv_engine);
        	
        	TextView tv_car_no = (TextView)view.findViewById(R.id.tv_car_no);
        	
        	final ModelCarInfo model = array_modelCarInfo.get(i);
        	
        	
        	tv_car_no.setText(model.plate_number);
        	
        	
        	// Maps the logo file name to a drawable by dropping its last four characters, the same
        	// way as in updateUIOfNewLayout.
        	if(!model.brand_logo.equals("")){
        		int resID=getResources().getIdentifier(model.brand_logo.substring(0, model.brand_logo.length() - 4),
   	                 "drawable", "cn.fenvaza.ldd");
        		iv_photo.setImageResource(resID);
        	}
        	
        	if(model.is_bind.equals("1"))
        	{
        		iv_default.setVisibility(View.VISIBLE);
        		iv_arrow.setImageResource(R.drawable.up_arrows);
        		layout_info.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		iv_default.setVisibility(View.INVISIBLE);
        		iv_arrow.setImageResource(R.drawable.down_arrows);
        		layout_info.setVisibility(View.GONE);
        	}
        	
        	tv_vehicle_brand_type.setText(model.vehicle_brand + " " + model.vel_model);
        	tv_vehicle_style.setText(model.vel_type);
        	
        	// An empty dev_no means no device is bound, which selects the unbound icon here and
        	// decides the bind or unbind path in the engine click below.
        	if(model.dev_no.equals("")){
        		iv_engine.setImageResource(R.drawable.ico_car_unbind);
        	}else{
        		iv_engine.setImageResource(R.drawable.iv_car_icon);
        	}
        	
        	// Only toggles the info panel between VISIBLE and GONE; nothing is sent or saved.
        	layout_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(layout_info.getVisibility() == View.GONE)
					{
						layout_info.setVisibility(View.VISIBLE);
					}
					else
					{
						layout_info.setVisibility(View.GONE);
					}
				}
			});
        	
        	layout_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The current default is the first car in UserInfo.array_cars with isBand "1";
					// if none has it, the id stays empty and no row matches it.
					if(!UserInfo.getInstance().bVisiter){
						String cur_default_car_id = "";
						for(Model_car model_car : UserInfo.getInstance().array_cars){
							if(model_car.isBand.equals("1")){
								cur_default_car_id = model_car.id;
								break;
							}
						}
        					if(cur_default_car_id.equals(model.id)){
        						showToast(R.string.car_info_tip_2);
        					}
        					else if(model.dev_no.equals(""))
        					{
        						showToast(R.string.car_info_tip_3);//未绑定设备不能设 默认车辆.
        					}
        					else{
        						changeDefaultCarByNet(model.id, model.plate_number);
        					}
        				}
	            		else{
	            			showToast(AppConstants.visiter_tip);
	            		}
				}
			});

        	// Cars without a device open the binding screen with request code 2; cars with a
        	// device open the unbind screen with request code 0, passing the device number as
        	// "obd".
        	layout_engine.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UserInfo.getInstance().bVisiter)
					{
						showToast(AppConstants.visiter_tip);
					}
					else
					{
						if(model.dev_no.equals("")){
	            			Intent intent = new Intent(Activity_carInfo.this , Activity_binding_car.class);
	            			intent.putExtra("from", "carinfo");
	            			intent.putExtra("car_id", model.id);
	            			startActivityForResult(intent , 2);
	            		}
	            		else{
	            			Intent intent = new Intent(Activity_carInfo.this , Activity_unbind_car.class);
	            			intent.putExtra("car_id", model.id);
	            			intent.putExtra("obd", model.dev_no);
	            			startActivityForResult(intent , 0);
	            		}
					}
				}
			});
        	
        	layout_default.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
        	
        	layout_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetail(model);
				}
			});
        	
        	// Deleting is allowed only when no device is bound; a car with a device gets
        	// car_info_tip_4 instead, and the request is sent only after the dialog is confirmed.
        	layout_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UserInfo.getInstance().bVisiter)
					{
						showToast(AppConstants.visiter_tip);
					}
					else if(model.dev_no.equals("")){//delete car
            			new AlertDialog.Builder(Activity_carInfo.this).setMessage(getResources().getString(R.string.car_info_tip_5))
            			  .setPositiveButton(getResources().getString(R.string.com_ok), new DialogInterface.OnClickListener() {
            			   @Override
            			   public void onClick(DialogInterface dialog, int which) {
            				   deleteMyCarByNet(model.id);
            			   }
            			  }).setNegativeButton(getResources().getString(R.string.com_cancel), 
            			    new DialogInterface.OnClickListener() {
            			   @Override
            			   public void onClick(DialogInterface dialog, int which) {
            			   }
            		  }).create().show();
            	}
            	else{
            		showToast(R.string.car_info_tip_4);
            	}
				}
			});
 
        	layout_main.addView(view);
        }
	}
	
	/**
	 * Row builder in use: clears layout_main and inflates one item_activity_car_info_new per car,
	 * so calling it repeatedly never duplicates rows.
	 */
	void updateUIOfNewLayout(){
		layout_main.removeAllViews();
		
		 for(int i = 0; i < array_modelCarInfo.size(); i++){
       	View view = getLayoutInflater().inflate(R.layout.item_activity_car_info_new , null);

			final ModelCarInfo model = array_modelCarInfo.get(i);
			//车辆图片
			ImageView iv_photo = (ImageView)view.findViewById(R.id.iv_photo);
			//车牌号
			TextView tv_plate = (TextView)view.findViewById(R.id.tv_plate);
			//品牌
			TextView tv_brand = (TextView)view.findViewById(R.id.tv_brand);
			//品牌详情
			TextView tv_detail = (TextView)view.findViewById(R.id.tv_detail);
			//是否绑定OBD的选择
			final ImageView iv_isBind = (ImageView)view.findViewById(R.id.iv_isBind);
			//是否默认的选择
			final ImageView iv_isDefault = (ImageView)view.findViewById(R.id.iv_isDefault);
        		
        		//编辑按钮
        		ImageButton bt_edit = (ImageButton)view.findViewById(R.id.bt_edit);
        		//删除按钮
        		ImageButton bt_delete = (ImageButton)view.findViewById(R.id.bt_delete);
        		
			//布局
			LinearLayout ll_Bind = (LinearLayout)view.findViewById(R.id.ll_Bind);
			LinearLayout ll_default = (LinearLayout)view.findViewById(R.id.ll_default);
        	
       		tv_plate.setText(model.plate_number);
			tv_brand.setText(model.vehicle_brand + " " + model.vel_model);
			tv_detail.setText(model.vel_type);
			// The last four characters are cut off as the file extension, e.g. "audi.png" gives
			// "audi", which is looked up as a drawable in package cn.fenvaza.ldd.
			if(!model.brand_logo.equals("")){
        		int resID=getResources().getIdentifier(model.brand_logo.substring(0, model.brand_logo.length() - 4),
   	                 "drawable", "cn.fenvaza.ldd");
        		iv_photo.setImageResource(resID);
        	}
			// Two separate checkmarks: the bind box follows dev_no being non-empty, while the
			// default box follows is_bind being "1".
			if(!model.dev_no.equals("")){
				iv_isBind.setImageResource(R.drawable.icon_checked);		
			}else{
				iv_isBind.setImageResource(R.drawable.icon_unchecked);	
			}
			if(model.is_bind.equals("1")){
				iv_isDefault.setImageResource(R.drawable.icon_checked);	
			}else{
				iv_isDefault.setImageResource(R.drawable.icon_unchecked);	
			}
			
			// Same bind or unbind routing as in updateUI, but the binding screen also receives the
			// plate under "car_plate".
			ll_Bind.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UserInfo.getInstance().bVisiter)
					{
						showToast(AppConstants.visiter_tip);
					}
					else
					{
						if(model.dev_no.equals("")){
	            			Intent intent = new Intent(Activity_carInfo.this , Activity_binding_car.class);
	            			intent.putExtra("from", "carinfo");
	            			intent.putExtra("car_id", model.id);
	            			intent.putExtra("car_plate", model.plate_number);
	            			startActivityForResult(intent , 2);
	            		}
	            		else{
	            			Intent intent = new Intent(Activity_carInfo.this , Activity_unbind_car.class);
	            			intent.putExtra("car_id", model.id);
	            			intent.putExtra("obd", model.dev_no);
	            			startActivityForResult(intent , 0);
	            		}
					}
				}
			});
        	
			// Setting a default is refused for visitors, for the car that is already default and
			// for cars without a device; only otherwise is the change sent to the server.
			ll_default.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!UserInfo.getInstance().bVisiter){
						String cur_default_car_id = "";
						for(Model_car model_car : UserInfo.getInstance().array_cars){
							if(model_car.isBand.equals("1")){
								cur_default_car_id = model_car.id;
								break;
							}
						}
        					// Example: if array_cars holds car "7" with isBand "1" and this row is
        					// car "7", the user only gets car_info_tip_2 and no request is sent.
        					if(cur_default_car_id.equals(model.id)){
        						showToast(R.string.car_info_tip_2);
        					}
        					else if(model.dev_no.equals(""))
        					{
        						showToast(R.string.car_info_tip_3);//未绑定设备不能设 默认车辆.
        					}
        					else{
        						changeDefaultCarByNet(model.id, model.plate_number);
        					}
        				}
	            		else{
	            			showToast(AppConstants.visiter_tip);
	            		}
				}
			});
			
			// Edit opens the details screen via gotoDetail, and the edited model comes back in
			// onActivityResult case 10.
			bt_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDetail(model);
				}
			});
			
			// Same rule as the delete handler in updateUI: only cars with an empty dev_no can be
			// deleted, and only after confirmation.
			bt_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(UserInfo.getInstance().bVisiter)
					{
						showToast(AppConstants.visiter_tip);
					}
					else if(model.dev_no.equals("")){//delete car
            			new AlertDialog.Builder(Activity_carInfo.this).setMessage(getResources().getString(R.string.car_info_tip_5))
            			  .setPositiveButton(getResources().getString(R.string.com_ok), new DialogInterface.OnClickListener() {
            			   @Override
            			   public void onClick(DialogInterface dialog, int which) {
            				   deleteMyCarByNet(model.id);
            			   }
            			  }).setNegativeButton(getResources().getString(R.string.com_cancel), 
            			    new DialogInterface.OnClickListener() {
            			   @Override
            			   public void onClick(DialogInterface dialog, int which) {
            			   }
            		  }).create().show();
            	}
            	else{
            		showToast(R.string.car_info_tip_4);
            	}
				}
			});
        	
			layout_main.addView(view);
        }
	}

	/**
	 * Passes the whole model as a Serializable extra and waits for a result under request code 10.
	 */
	void gotoDetail(ModelCarInfo model){
		Intent intent = new Intent(Activity_carInfo.this , Activity_carInfoDetails.class);
		
		Bundle mBundle = new Bundle();
	    mBundle.putSerializable(ser_key_ModelCarInfo, model);  
	    intent.putExtras(mBundle); 
	    
	    startActivityForResult(intent, 10);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied; a cancelled screen leaves both lists and the rows
		// unchanged.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) {
			// Return from the unbind screen: clears dev_no on the matching row and drops that car
			// from UserInfo.array_cars before reloading.
			case 0:
				String car_id = data.getStringExtra("car_id");
				for(ModelCarInfo model : array_modelCarInfo)
				{
					if(model.id.equals(car_id))
					{
						model.dev_no = "";
						break;
					}
				}
				
				for (Iterator<Model_car> iterator = UserInfo.getInstance().array_cars.iterator(); iterator.hasNext();) {
					Model_car model_car = iterator.next();
					if(model_car.id.equals(car_id))
		        	{
						iterator.remove();
		      		}
				}
				
				// When online, getMyCarListByNet clears array_modelCarInfo first, so the redraw
				// that follows shows the list as it stands after that call.
				getMyCarListByNet();
				updateUIOfNewLayout();
				break;
			// Request code 1 only triggers a reload from the server.
			case 1:
				getMyCarListByNet();
				break;
			// Return from the binding screen: stores the new device number on the matching row,
			// the first match only.
			case 2:
				String car_id_bind = data.getStringExtra("car_id");
				String dev_no_bind = data.getStringExtra("dev_no");
				
				ModelCarInfo carInfo_model = null;
				
				for(ModelCarInfo model : array_modelCarInfo)
				{
					if(model.id.equals(car_id_bind))
					{
						model.dev_no = dev_no_bind;
						carInfo_model = model;
						break;
					}
				}
				
				// Copies the device number into the shared list as well; if that car is missing
				// there, it is added with isBand "0", so binding never changes the default car.
				boolean flag = false;
				for(Model_car model_car : UserInfo.getInstance().array_cars)
	        	{
					if(model_car.id.equals(car_id_bind))
		        	{
						flag = true;
						model_car.devNo = dev_no_bind;
						break;
		      		}
				}
				
				if(!flag && carInfo_model != null){
        		  Model_car model_car = new Model_car();
        		  model_car.id = carInfo_model.id;
        		  model_car.devNo = carInfo_model.dev_no;
        		  model_car.card = carInfo_model.plate_number;
        		  model_car.isBand = "0";
        		  model_car.velMobile = "";
        		  
        		  UserInfo.getInstance().array_cars.add(model_car);
        	  }
				updateUIOfNewLayout();
				break;
			// Return from the details screen: copies every edited field, including dev_no and
			// is_bind, onto the row with the same id, then redraws.
			case 10:
				ModelCarInfo result_model = (ModelCarInfo)data.getSerializableExtra(ser_key_ModelCarInfo);
				
				for(ModelCarInfo model : array_modelCarInfo){
					if(result_model.id.equals(model.id)){
						model.vehicle_brand = result_model.vehicle_brand;
						model.vel_model = result_model.vel_model;
						model.vel_type = result_model.vel_type;
						model.emissions = result_model.emissions;
						model.transmission_type = result_model.transmission_type;
						model.plate_number = result_model.plate_number;
						model.VIN = result_model.VIN;
						model.fuel_type = result_model.fuel_type;
						model.purchase_date = result_model.purchase_date;
						model.initial_mileage = result_model.initial_mileage;
						model.inspection_date = result_model.inspection_date;
						model.insurance_date = result_model.insurance_date;
						model.brand_logo = result_model.brand_logo;
						model.dev_no = result_model.dev_no;
						model.is_bind = result_model.is_bind;
						break;
					}
				}
				
				updateUIOfNewLayout();
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * Without a connection only a toast is shown and the current list stays as it is.
     */
    public void getMyCarListByNet(){

    	if(getConnectNetState()){
			showProgressDialog(R.string.car_info_tip_6);
			
			// Cleared before sending and handed to the protocol as the same list object; the
			// success handler then draws whatever this list holds.
			array_modelCarInfo.clear();
			Protocol_getMyCarList _protocol = new Protocol_getMyCarList().setDelete(this);
			_protocol.setData(array_modelCarInfo);
			new Network().send(_protocol, 1);
		}else{
			showToast(AppConstants.net_connect_tip);
		}
    }
    
	/**
	 * Sends the delete request for car_id; the row is removed only when deleteMyCarSuccess reports
	 * back.
	 */
	public void deleteMyCarByNet(String car_id){

    	if(getConnectNetState()){

			Protocol_deleteMyCar _protocol = new Protocol_deleteMyCar().setDelete(this);
			_protocol.setData(car_id);
			new Network().send(_protocol, 1);
		}else{
			showToast(AppConstants.net_connect_tip);
		}
    }
	
	/**
	 * The plate number is sent along with the id; local state changes only in the success
	 * callback.
	 */
	public void changeDefaultCarByNet(String car_id, String car_no){

    	if(getConnectNetState()){

			Protocol_changeDefaultCar _protocol = new Protocol_changeDefaultCar().setDelete(this);
			_protocol.setData(car_id, car_no);
			new Network().send(_protocol, 1);
		}else{
			showToast(AppConstants.net_connect_tip);
		}
    }
	
	/**
	 * Closes the progress dialog and posts the message; the list itself is drawn in handleMessage.
	 */
	@Override
	public void getMyCarListSuccess() {
		dissmissProgress();
		handler.sendEmptyMessage(msg_getMyCarList_success);
	}

	@Override
	public void getMyCarListFailed(String message) {
		str_getMyCarList = message;
		dissmissProgress();
		handler.sendEmptyMessage(msg_getMyCarList_fail);
	}

	@Override
	public void deleteMyCarSuccess(String car_id) {
		dissmissProgress();
		// The id from the server reply, not the one clicked, decides which row handleMessage
		// removes.
		delete_car_id = car_id;
		handler.sendEmptyMessage(msg_deleteMyCar_success);
	}

	@Override
	public void deleteMyCarFailed(String message) {
		dissmissProgress();
		str_deleteMyCar = message;
		handler.sendEmptyMessage(msg_deleteMyCar_fail);
	}

	@Override
	public void changeDefaultCarSuccess(String car_id) {
		dissmissProgress();
		// The active car id is set here already, and handleMessage sets it again along with the
		// plate once it finds the car.
		default_car_id = car_id;
		UserInfo.getInstance().active_car_id = default_car_id;
		
		handler.sendEmptyMessage(msg_changeDefaultCar_success);
	}
	
	@Override
	public void changeDefaultCarFailed(String errorMessage) {
		dissmissProgress();
		str_changeDefaultCar = errorMessage;
		handler.sendEmptyMessage(msg_changeDefaultCar_fail);
	}

	@Override
	public int setContentContainer() {
		return R.layout.activity_car_info;
	}

	@Override
	public void setInject() {
		// Views must be injected before init runs, because init starts a request whose success
		// path draws into layout_main.
		ViewUtils.inject(this);
		init();
	}

	@Override
	public boolean initTitleBar() {
		setTitleText(getResources().getString(R.string.title_car_info));
		
		View.OnClickListener leftButtonOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		setLeftButton(R.drawable.img_title_back, leftButtonOnClick); 
		
		
		//add car
		View.OnClickListener rightButtonSecondOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserInfo.getInstance().bVisiter){
            		showToast(AppConstants.visiter_tip);
            	}
                else{
                	// Records that the add-car flow was started from this screen; commit writes
                	// the value before the add screen is launched.
                	SharedPreferences pref = getSharedPreferences("add_car_save_step", Context.MODE_APPEND);
                	SharedPreferences.Editor editor = pref.edit();  
                    editor.putString("add_car_save_from", "carinfo");
                    editor.commit();
                    
                    Intent intent = new Intent(Activity_carInfo.this, Activity_add_car.class);
    				startActivity(intent);
                }
			}
		};
		setRightButtonSecond(R.string.title_right_add, rightButtonSecondOnClick); 
		
		
		return true;
	}
	
	/**
	 * Creates the list, registers the refresh receiver and starts the first load, in that order,
	 * so the list exists before any callback or broadcast uses it.
	 */
	void init()
	{
		array_modelCarInfo = new ArrayList<ModelCarInfo>();
		
		//for refresh car info
		IntentFilter refresh_filter = new IntentFilter("mainactivity_carlist_refresh");
		registerReceiver(mReceiver,refresh_filter);
		
		getMyCarListByNet();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init so that the receiver does not outlive the
		// activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
