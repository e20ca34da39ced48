/*
 * Queries traffic violations for one car and summarizes them into a ModelViolationSearch the
 * caller supplies. packageProtocol posts the car and city ids, sends the plate under hphm, and
 * adds a fixed car_type. parseProtocol turns each data entry into a ModelViolationSearchDetail and
 * sums the penalty points and fines. It then stores the list, count, totals and a query timestamp
 * on the model before calling the delegate. A missing field or a non-numeric point or fine value
 * is reported as failure.
 */
package cn.fenvaza.dudu.common.protocol;

import cn.fenvaza.dudu.common.model.ModelViolationSearch;
import cn.fenvaza.dudu.common.model.ModelViolationSearchDetail;
import cn.fenvaza.dudu.tools.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Protocol_getParameters extends ProtocolBase {

	static final String CMD = "getParameters";

	String car_id;
	String city_id;
	String car_no;
	String classno;
	String engineno;
	String registno;
	/**
	 * Filled in place by parseProtocol, so setData must supply it before parsing.
	 */
	ModelViolationSearch modelViolationSearch;
	Protocol_getParametersDelegate delegate;

	public Protocol_getParameters setDelete(
			Protocol_getParametersDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

	public void setData(ModelViolationSearch modelViolationSearch,
			String car_id, String city_id, String car_no, String classno,
			String engineno, String registno) {
		this.modelViolationSearch = modelViolationSearch;
		this.car_id = car_id;
		this.city_id = city_id;
		this.car_no = car_no;
		this.classno = classno;
		this.engineno = engineno;
		this.registno = registno;

	}

	@Override
	public String getUrl() {
		return "http://app.vehicle-api.example:151/NewVehicle/" + CMD;
	}

	@Override
	public String packageProtocol() {
		// 组包在此处填写

		JSONObject _joRequest = new JSONObject();
		try {

			_joRequest.put("token", UserInfo.getInstance().token);
			_joRequest.put("car_id", car_id);
			_joRequest.put("city_id", city_id);
			_joRequest.put("hphm", car_no);
			_joRequest.put("classno", classno);
			_joRequest.put("engineno", engineno);
			_joRequest.put("registno", registno);
			// Sent with the same fixed value on every request, whatever setData received.
			_joRequest.put("car_type", "02");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return _joRequest.toString();

	}

	@Override
	public boolean parseProtocol(String strResponse) {
		// 解包在此处完成

		if (strResponse != null) {
			try {
				JSONObject _joData = new JSONObject(strResponse);

				int _code = _joData.getInt("code");
				if (_code == 0) {
					// Running totals over all entries. For example, with entries (fen "3", money
					// "200") and (fen "", money ""), the totals end as 3 points and 200.
					int total_score = 0;
					int total_money = 0;
					List<ModelViolationSearchDetail> details = new ArrayList<ModelViolationSearchDetail>();

					JSONArray array_cars = _joData.getJSONArray("data");

					for (int i = 0; i < array_cars.length(); i++) {

						JSONObject _jocar = array_cars.getJSONObject(i);

						ModelViolationSearchDetail _car = new ModelViolationSearchDetail();
						_car.setOccur_date(_jocar.getString("occur_date"));
						_car.setOccur_area(_jocar.getString("occur_area"));
						_car.setInfo(_jocar.getString("info"));
						_car.setMoney(_jocar.getString("money"));
						// An empty fen counts as zero points. Any other value goes through
						// Integer.valueOf, which throws NumberFormatException on non-digits; that
						// exception is caught below.
						if (_jocar.getString("fen").equals("")) {
							_car.setFen(0);
						} else {
							_car.setFen(Integer.valueOf(_jocar.getString("fen")));
						}
						details.add(_car);

						total_score = total_score + _car.getFen();
						// Empty money is skipped. The detail keeps the raw money text, but the
						// total accepts only integers, so a value like "50.5" fails the whole
						// parse.
						if (!_jocar.getString("money").equals("")) {
							total_money = total_money
									+ Integer.valueOf(_jocar
											.getString("money"));
						}

					}
					modelViolationSearch.setDetails(details);
					// The count is the length of the data array; it matches the number of details
					// because any bad entry aborts before this point.
					modelViolationSearch.setCount(array_cars.length());
					modelViolationSearch.setTotal_score(total_score);
					// The fine total is stored as text, for example "200", and status records when
					// this reply was parsed.
					modelViolationSearch.setTotal_money(total_money + "");
					modelViolationSearch.setStatus(getNowtimeTwo());
					delegate.getParametersSuccess();
				} else {

					String _error = _joData.getString("msg");
					delegate.getParametersFailed(_error);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.getParametersFailed("网络请求失败！");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				delegate.getParametersFailed("网络请求失败！");
			}

		} else {
			delegate.getParametersFailed("网络请求失败！");
		}
		return false;
	}

	/***
	 * 格式化当前时间，格式为 yyyy年MM月dd日 HH:mm:ss
	 */
	public String getNowtimeTwo() {
		Calendar rightNow = Calendar.getInstance();
		// Formats in the default time zone and locale, and builds a new formatter on each call so
		// no SimpleDateFormat instance is shared.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String sysDatetime = fmt.format(rightNow.getTime()); // 当期日期
		return sysDatetime;
	}

	public interface Protocol_getParametersDelegate {

		public void getParametersSuccess();

		public void getParametersFailed(String nsError);

	}
}
