// Part of the stand-in backend (stubs/server): all server state, one JSON object in memory,
// written to a JSON file after each change when the server was given a path.
//
// Top-level keys of data (arrays unless noted; every row's values are strings unless noted):
//  users    id, account (phone or e-mail), password (MD5 hex, lower case), active "0"/"1",
//           code (last SMS/e-mail code), reset_ok "1" after getBackPasswordVertify, visitor "1",
//           nick_name, head_photo (file name under /files/, "" = none), birthday, user_sex,
//           user_mobile, email, conn_person, conn_tel, rest_city, self_sign, qq_no, twitter_no,
//           gold_coin (int), sign_date ("yyyy-MM-dd" of the last check-in), check_code,
//           bd_user_id, bd_channel_id, bd_apply_id
//  cars     id, user_id, dev_no (12-digit box number, "" = none; unique), vel_carno (plate),
//           vel_brand, vel_model, vel_type, transmission, fuel_type, discharge (integer text),
//           first_mileage, buy_date, ncheck_date, ninsure_date, vin_code, brand_logo, vel_mobile
//           (SIM number), imei, imsi, is_default "1"/"0" (one per user), open_flag "0"/"1",
//           reminders (array of {number, name, state}; names as in Accounts.REMINDERS)
//  sessions (object) token -> {user_id, time (ms)}
//  notifications  id, user_id, car_id, title, content, type ("1" 保养, "2" 普通, "3" 故障),
//           type_desp, time, read "0"/"1"
//  sim_usage (written by Box) dev_no, mb, minutes, sms (numbers used since the previous report), time
//  packages, orders, purchases, referrals, withdrawals, feedback, insurance_orders, oil (object),
//           violations, ads: see Accounts.  files (object) name -> base64 bytes.  ids (object) counters.
// Times are "yyyy-MM-dd HH:mm:ss", dates "yyyy-MM-dd".
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	static final long SESSION_MS = 30L * 24 * 3600 * 1000;
	public final JSONObject data;
	public String baseUrl = "http://127.0.0.1:8151";
	private final String path;

	public Store(String path) throws Exception {
		this.path = path;
		File f = path == null ? null : new File(path);
		data = f != null && f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONObject();
	}

	public synchronized JSONArray list(String name) {
		JSONArray a = data.optJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			put(data, name, a);
		}
		return a;
	}

	public synchronized JSONObject obj(String name) {
		JSONObject o = data.optJSONObject(name);
		if (o == null) {
			o = new JSONObject();
			put(data, name, o);
		}
		return o;
	}

	public synchronized String nextId(String kind) {
		JSONObject ids = obj("ids");
		int n = ids.optInt(kind, 0) + 1;
		put(ids, kind, n);
		return String.valueOf(n);
	}

	/** The row of list name whose key has value v, or null. */
	public synchronized JSONObject find(String name, String key, String v) {
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.optString(key).equals(v)) return o;
		}
		return null;
	}

	public synchronized void remove(String name, JSONObject row) {
		JSONArray a = list(name);
		for (int i = 0; i < a.length(); i++) if (a.opt(i) == row) a.remove(i--);
	}

	public synchronized String newToken(String userId) {
		String t = md5(userId + ":" + System.nanoTime() + ":" + Math.random());
		JSONObject s = new JSONObject();
		put(s, "user_id", userId);
		put(s, "time", System.currentTimeMillis());
		put(obj("sessions"), t, s);
		return t;
	}

	public synchronized boolean hasSession(String userId) {
		JSONObject ss = obj("sessions");
		for (Iterator<String> it = ss.keys(); it.hasNext();) {
			JSONObject s = ss.optJSONObject(it.next());
			if (s.optString("user_id").equals(userId) && System.currentTimeMillis() - s.optLong("time") < SESSION_MS) return true;
		}
		return false;
	}

	public synchronized JSONObject user(JSONObject req) throws Fail {
		JSONObject s = obj("sessions").optJSONObject(req.optString("token"));
		JSONObject u = s == null || System.currentTimeMillis() - s.optLong("time") > SESSION_MS ? null : userById(s.optString("user_id"));
		if (u == null) throw new Fail("请重新登录");
		return u;
	}

	public JSONObject userById(String id) {
		return find("users", "id", id);
	}

	public JSONObject car(String carId) {
		return find("cars", "id", carId);
	}

	public synchronized JSONObject carByDev(String devNo) {
		return devNo == null || devNo.isEmpty() ? null : find("cars", "dev_no", devNo);
	}

	public synchronized JSONArray carsOf(String userId) {
		JSONArray r = new JSONArray(), a = list("cars");
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("user_id").equals(userId)) r.put(a.optJSONObject(i));
		return r;
	}

	/** Adds an unread notification, unless the car's reminder switch named like the title is off. */
	public synchronized void notify(String userId, String carId, String title, String content) {
		JSONObject car = car(carId);
		JSONArray rs = car == null ? null : car.optJSONArray("reminders");
		for (int i = 0; rs != null && i < rs.length(); i++) {
			if (rs.optJSONObject(i).optString("name").equals(title) && rs.optJSONObject(i).optString("state").equals("0")) return;
		}
		String type = title.contains("保养") ? "1" : title.contains("故障") ? "3" : "2";
		JSONObject n = new JSONObject();
		put(n, "id", nextId("notification"));
		put(n, "user_id", userId);
		put(n, "car_id", carId == null ? "" : carId);
		put(n, "title", title);
		put(n, "content", content);
		put(n, "type", type);
		put(n, "type_desp", type.equals("1") ? "保养提醒" : type.equals("3") ? "故障诊断" : "普通消息");
		put(n, "time", now());
		put(n, "read", "0");
		list("notifications").put(n);
	}

	public synchronized void putFile(String name, byte[] bytes) {
		put(obj("files"), name, Base64.getEncoder().encodeToString(bytes));
	}

	public synchronized byte[] file(String name) {
		String b = obj("files").optString(name, null);
		return b == null ? null : Base64.getDecoder().decode(b);
	}

	public String fileUrl(String name) {
		return name == null || name.isEmpty() ? "" : baseUrl + "/files/" + name;
	}

	public synchronized void save() {
		if (path == null) return;
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data.toString(1).getBytes("UTF-8"));
		} catch (Exception e) {
			System.out.println("state not saved: " + e);
		}
	}

	/** JSONObject.put without the checked exception (keys are never null here). */
	public static JSONObject put(JSONObject o, String k, Object v) {
		try {
			return o.put(k, v);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return now().substring(0, 10);
	}
}
