/*
 * Requests the GPS trace of one car between a begin and an end time, and splits the JSON reply
 * into one summary model plus a list of per-point detail models. setData fills the four request
 * values, and packageProtocol sends them with the shared token. parseProtocol first appends the
 * command name to a text log on external storage. A code of zero then maps data.trace_summary and
 * data.traces_detail and passes both to the delegate. Any other code forwards msg, and a null
 * reply or JSON error forwards a fixed message. parseProtocol returns false on every path.
 */
package cn.fenvaza.dudu.common.protocol;

import android.os.Environment;

import cn.fenvaza.dudu.common.model.Model_trace_detail;
import cn.fenvaza.dudu.common.model.Model_trace_summary;
import cn.fenvaza.dudu.tools.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getDriverRecord_detail extends ProtocolBase {
	
	static final String CMD = "getGPSDataMap";

	public interface Protocol_getDriverRecordDetailDelegate
	{
		public void getDriverRecordDetailSuccess(Model_trace_summary trace_summary,ArrayList<Model_trace_detail> trace_detail);
		public void getDriverRecordDetailFailed(String msg);
	}

	/**
	 * parseProtocol calls this without a null check, so setDelete has to be called first.
	 */
	Protocol_getDriverRecordDetailDelegate delegate;

	public Protocol_getDriverRecord_detail setDelete(Protocol_getDriverRecordDetailDelegate delegate){ //设置delegate 
		this.delegate = delegate;
		return this;
	}
	
	/**
	 * Set only by setData; if setData never runs they stay null, and org.json's put drops a key
	 * whose value is null, so those keys are left out of the request.
	 */
	String car_vid,map_flag,begin_time,end_time;
	
	public void setData(String carid,String mapflag,String begintime,String endtime){
		this.car_vid = carid;
		this.map_flag = mapflag;
		this.begin_time = begintime;
		this.end_time = endtime;
		
	}


	@Override
	public String getUrl()
	{
		return "http://api.example:151/NewVehicle/getGPSDataMap";
	}


	@Override
	public String packageProtocol()
	{
		JSONObject _joRequest = new JSONObject();
		try {
			_joRequest.put("car_vid", car_vid);
			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("map_flag", map_flag);
			_joRequest.put("begin_time",begin_time);
			_joRequest.put("end_time", end_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return _joRequest.toString();
	}


	@Override
	public boolean parseProtocol(String strResponse)
	{
		JSONObject _joData;
		// Runs before the null check, so the command name is logged even when no reply arrived.
		writeLog(CMD);
		if (strResponse != null) {
			try {
				_joData = new JSONObject(strResponse);
				int _code = _joData.getInt("code");
				if (_code == 0) {
					
					// Both trace_summary and traces_detail must exist under data; if either is
					// missing, getJSONObject or getJSONArray throws, and only the failure callback
					// fires.
					JSONObject _joResult = _joData.getJSONObject("data");
					
					JSONObject _joTrace_Summary = _joResult.getJSONObject("trace_summary");
					// All fourteen summary values are copied as strings with getString, so numeric
					// formatting is left to whoever displays them.
					Model_trace_summary model_summary = new Model_trace_summary();
					
					model_summary.turn_count = _joTrace_Summary.getString("turn_count");
					model_summary.max_speed = _joTrace_Summary.getString("max_speed");
					model_summary.over_speed_count = _joTrace_Summary.getString("over_speed_count");
					model_summary.max_enginerev = _joTrace_Summary.getString("max_enginerev");
					model_summary.speed_down_count = _joTrace_Summary.getString("speed_down_count");
					model_summary.run_mileage = _joTrace_Summary.getString("run_mileage");
					model_summary.speed_up_count = _joTrace_Summary.getString("speed_up_count");
					model_summary.run_oil_consume = _joTrace_Summary.getString("run_oil_consume");
					model_summary.hot_duration = _joTrace_Summary.getString("hot_duration");
					model_summary.idle_oil_consume = _joTrace_Summary.getString("idle_oil_consume");
					model_summary.per_oil_consume = _joTrace_Summary.getString("per_oil_consume");
					model_summary.avg_speed = _joTrace_Summary.getString("avg_speed");
					model_summary.over_idle_duration = _joTrace_Summary.getString("over_idle_duration");
					model_summary.oil_cost = _joTrace_Summary.getString("oil_cost");
					
					
					
					
					JSONArray _joTrace_Detail = _joResult.getJSONArray("traces_detail");
					// Built fresh on each parse. An empty traces_detail array still reaches the
					// success callback with an empty list, and three items give three models in
					// server order.
					ArrayList<Model_trace_detail> trace_detail_list = new ArrayList<Model_trace_detail>();
					if (_joTrace_Detail!=null) 
					{
						for(int i=0;i<_joTrace_Detail.length();i++){
							Model_trace_detail model_detail = new Model_trace_detail();
							JSONObject _joTrace_Detail_Item = _joTrace_Detail.getJSONObject(i);
							
							model_detail.vel_id = _joTrace_Detail_Item.getString("vel_id");
							model_detail.gps_speed = _joTrace_Detail_Item.getString("gps_speed");
							model_detail.fact_lat = _joTrace_Detail_Item.getString("fact_lat");
							model_detail.ignition_time = _joTrace_Detail_Item.getString("ignition_time");
							model_detail.altitude = _joTrace_Detail_Item.getString("altitude");
							model_detail.direction = _joTrace_Detail_Item.getString("direction");
							model_detail.gps_mileage = _joTrace_Detail_Item.getString("gps_mileage");
							model_detail.gps_attribute = _joTrace_Detail_Item.getString("gps_attribute");
							model_detail.longitude = _joTrace_Detail_Item.getString("longitude");
							model_detail.latitude = _joTrace_Detail_Item.getString("latitude");
							model_detail.speed_color = _joTrace_Detail_Item.getString("speed_color");
							model_detail.fact_lon = _joTrace_Detail_Item.getString("fact_lon");
							
							trace_detail_list.add(model_detail);
							
						}
					}
					// Reached only after the summary and every detail item parsed without error,
					// so the delegate never sees a partly filled trace.
					delegate.getDriverRecordDetailSuccess(model_summary,trace_detail_list);
					
				} else {
					//解析基本错误
					String _error = _joData.getString("msg");	
					delegate.getDriverRecordDetailFailed(_error);	
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getDriverRecordDetailFailed("网络请求失败！");	
			}
		} else {
			delegate.getDriverRecordDetailFailed("网络请求失败！");
		}
		return false;
	}

	// 写到sdcard上的一个log文件里
	void writeLog(String message) {
		// The log sits at the root of external storage under a fixed name. Every call appends to
		// that one file rather than replacing it.
		String LogPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "dudu_driver.txt";
		
		File LogFile = new File(LogPath);

		// A failed createNewFile is only printed; opening the stream below then fails as well, and
		// that is printed too, so logging never breaks parsing.
		if (!LogFile.exists()) {
			try {
				LogFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(LogFile, true);
			// Text is encoded as gb2312. Closing the writer also closes out, and the finally block
			// closes out again so it is released even if creating the writer or writing throws.
			OutputStreamWriter writer = new OutputStreamWriter(out, "gb2312");
			Date date = new Date();
			writer.write(message + "\n");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
