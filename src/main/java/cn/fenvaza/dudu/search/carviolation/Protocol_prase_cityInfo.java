/*
 * Reads the asset violation_city.json as UTF-8 and fills Model_config's array_city with one
 * Model_city_info per entry of its "cities" array. It returns true when the whole file parsed, and
 * false after an IO or JSON error.
 */
package cn.fenvaza.dudu.search.carviolation;

import android.content.Context;

import cn.fenvaza.dudu.search.carviolation.model.Model_city_info;
import cn.fenvaza.dudu.search.carviolation.model.Model_config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析违章查询城市配置（assets/violation_city.json）到 Model_config.array_city：
 * 每个城市的 city_id、city_name 及车架号/发动机号/证书编号的长度要求。
 */
public class Protocol_prase_cityInfo {
	static final String CITY_FILE = "violation_city.json";
	Context context;

	public Protocol_prase_cityInfo(Context context) {
		this.context = context;
	}

	public boolean parseProtocol() {
		try {
			InputStream in = context.getAssets().open(CITY_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the stream in 4 KB chunks until read returns -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray cities = new JSONObject(out.toString("UTF-8")).getJSONArray("cities");
			// Cleared before filling so repeated calls do not duplicate cities; a JSON error
			// partway leaves only the cities read before it.
			Model_config.getInstance().array_city.clear();
			for (int i = 0; i < cities.length(); i++) {
				JSONObject jo = cities.getJSONObject(i);
				Model_city_info model = new Model_city_info();
				// getInt and getString throw JSONException when a key is missing, which ends the
				// parse and returns false.
				model.city_id = jo.getInt("city_id");
				model.city_name = jo.getString("city_name");
				model.classno = jo.getInt("classno");
				model.engineno = jo.getInt("engineno");
				model.registno = jo.getInt("registno");
				Model_config.getInstance().array_city.add(model);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the error is printed, not rethrown.
		return false;
	}
}
