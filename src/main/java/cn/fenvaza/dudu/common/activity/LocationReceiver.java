/*
 * Receives location broadcasts and passes their contents to the Interface_location listener
 * supplied at construction. A position action carries lon, lat, bearing and speed extras, and an
 * address action carries address, province and city. Each becomes a new Model_location that fills
 * only the fields for its action. Any other action is ignored.
 */
package cn.fenvaza.dudu.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.tools.MyLog;

/**
 * 定位广播
 *
 */
public class LocationReceiver extends BroadcastReceiver {
	/**
	 * These are the action names senders must use; each one selects one branch of onReceive.
	 */
	public final static String msg_action_location_position="msg_action_location_position";
	public final static String msg_action_location_address="msg_action_location_address";

    private Interface_location interface_location;
    public interface Interface_location{
    	abstract void refreshLocation_position(Model_location _model_location);
    	abstract void refreshLocation_address(Model_location _model_location);
    }
	
    /**
     * The listener is called on every matching broadcast, so it must be non-null.
     */
    public LocationReceiver(Interface_location _location){
    	interface_location=_location;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d("LocationReceiver", "LocationReceiver.onReceive()...");
		String action=intent.getAction();
		MyLog.d("LocationReceiver", "action="+action);
		
		if(action.equals(msg_action_location_position)){
			// Missing numeric extras default to 0, so a position intent without coordinates
			// reports 0, 0.
			double lon = intent.getDoubleExtra("lon", 0);
			double lat = intent.getDoubleExtra("lat", 0);
			int bearing = intent.getIntExtra("bearing", 0);
			int speed = intent.getIntExtra("speed", 0);
			
			Model_location _model_location=new Model_location();
			_model_location.lon=lon;
			_model_location.lat=lat;
			_model_location.bearing=bearing;
			_model_location.speed=speed;
			interface_location.refreshLocation_position(_model_location);
		}
		else if(action.equals(msg_action_location_address)){
			// Missing string extras leave the matching fields null.
			String address= intent.getStringExtra("address");
			String province=intent.getStringExtra("province");
			String city=intent.getStringExtra("city");
			
			Model_location _model_location=new Model_location();
			_model_location.address=address;
			_model_location.province=province;
			_model_location.city=city;
			interface_location.refreshLocation_address(_model_location);
		}
	}
}
