// Part of the stand-in backend (stubs/server): the OBD box's uploads and every figure computed from them
// (trips, track, position, totals, scores, condition, faults, weekly reports), plus maintenance, expense book,
// fences, favourites, road events and the commands queued for the box.
//
// Device endpoint  POST /device/report  (JSON body; every part but devNo is optional):
//   {"devNo":"002010000001",                       the box's number, bound to a car with bindCar / getVehicleID
//    "time":"yyyy-MM-dd HH:mm:ss",                  when the fault scan below was read (default: last fix, else now)
//    "gps":[{"time":"yyyy-MM-dd HH:mm:ss","lon":118.78,"lat":32.04,
//            "speed":42.5,                          km/h
//            "mileage":12345.6,                     the car's odometer in km (optional; without it distance is
//                                                   measured along the fixes from the car's first_mileage)
//            "fuel":830.25,                         the box's fuel counter: litres used in total, cumulative
//                                                   (a trip's fuel = increase of the counter; optional)
//            "ignition":true,                       optional, default true; false = engine off, ends the trip
//            "altitude":12, "direction":90}],       optional (metres; degrees from north, else the bearing)
//    "faults":["P0301","C0035"],                    one diagnosis scan: the active fault codes ([] = none)
//    "sim":{"mb":1.5,"minutes":0,"sms":0},          SIM usage since the previous report
//    "photo":"<base64 jpeg>"}                       an in-car photo (answer to a take-picture command)
//   Answer: {"code":0,"gps":<fixes stored>,"commands":[{"id","cmd","args","time"}]} = the commands queued for
//   the box since its last report (pick_me_up, destination, take_picture, video_monitor, phone_monitor,
//   clear_codes, file), handed out once. Fixes must come in time order; a fix not newer than the car's last
//   one is ignored. A trip starts at a fix with ignition on and ends at a fix with ignition off or when the
//   next fix comes more than 10 minutes later.
//   curl -d '{"devNo":"002010000001","gps":[{"time":"2015-04-20 08:00:00","lon":118.78,"lat":32.04,"speed":0,"mileage":1000,"fuel":50}]}' http://127.0.0.1:8151/device/report
//
// Lists it keeps in Store.data (numbers stay numbers):
//  reports   one GPS fix: car_id, dev_no, trip_id ("" = parked), time, lon, lat, speed, ignition "1"/"0",
//            and mileage, fuel, altitude, direction when the box sent them
//  trips     id, car_id, ignition_time, flameout_time, begin_position, end_position, begin_pos, end_pos,
//            run_remark, open "1" while the trip can still grow, upd_person (after an edit)
//  faults    one scan: car_id, dev_no, time, codes (array), cleared "1" after keyClearParameterSetting
//  sim_usage dev_no, mb, minutes, sms, time       photos  car_id, dev_no, time, file (Store file name)
//  commands  id, car_id, dev_no, cmd, args, time, state "0" queued / "1" handed to the box
//  maint_records id, car_id, date, plan_mileage, fact_mileage, money, type, remark, video_file, photo_file,
//            add_person, mitem_id (CSV of item ids)     maint_remind  car_id, mitem_id, next_mileage, next_time
//  bookkeeping id, car_id, type, title, cost, remarks, date, mile, oil
//  fences    id, user_id, name, center_lon, center_lat, radius, io_config, elec_config (CSV of car ids)
//  favorites id, user_id, name, address, lon, lat    road_events user_id, car_id, time, traffic_type, speed,
//            direction, lon, lat, address, geohash, data_source      hicar_log car_id, user_id, file_count, time
//  box_cars  (object) car id -> {cal_mile, cal_base (odometer calibration), due_notified}
package server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

public class Box {
	static final long GAP_MS = 10 * 60000L, OFFLINE_MS = 10 * 60000L, OBD_LOST_MS = 24 * 3600000L, ROAD_MS = 2 * 3600000L,
			IDLE_MS = 3 * 60000L;
	/** Harsh events: acceleration / braking in m/s², heading change in degrees above a speed, over speed in km/h. */
	static final double ACCEL = 2.8, BRAKE = -3.4, TURN_DEG = 60, TURN_SPEED = 20, OVER_SPEED = 120;
	static final double NEAR_KM = 5; // road events: within this distance of the asker's geohash
	static final String[] FAULT_TYPES = {"动力总成系统", "变速箱", "排放系统", "刹车系统", "底盘系统", "安全气囊", "网络通讯系统", "其它"};
	/** SAE groups of P0x codes by the third character, Chinese and English. */
	static final String[] P_CN = {"燃油和空气计量及辅助排放控制", "燃油和空气计量", "燃油和空气计量（喷油器电路）", "点火系统或发动机失火", "辅助排放控制",
			"车速、怠速控制及辅助输入", "控制单元及输出电路", "变速器", "变速器", "变速器"};
	static final String[] P_EN = {"Fuel and air metering and auxiliary emission controls", "Fuel and air metering",
			"Fuel and air metering (injector circuit)", "Ignition system or misfire", "Auxiliary emission controls",
			"Vehicle speed, idle control and auxiliary inputs", "Computer and output circuit", "Transmission", "Transmission", "Transmission"};
	static final String[] BOOK_TITLES = {"加油", "美容", "维修", "路桥", "保险", "罚款", "停车", "其他"};
	/** Maintenance catalogue (reference data): id, name, photo_id, interval km, interval months, type (1 更换, 2 检查). */
	static final String[][] ITEMS = {{"1", "机油", "3", "5000", "6", "1"}, {"2", "机油滤清器", "9", "5000", "6", "1"},
			{"3", "空气滤清器", "10", "10000", "12", "1"}, {"4", "空调滤清器", "11", "10000", "12", "1"},
			{"5", "燃油滤清器", "14", "20000", "24", "1"}, {"6", "火花塞", "8", "30000", "24", "1"},
			{"7", "刹车油", "19", "40000", "24", "1"}, {"8", "冷却液", "4", "40000", "24", "1"}, {"9", "刹车片", "2", "30000", "24", "2"},
			{"10", "轮胎", "12", "50000", "48", "2"}, {"11", "自动变速箱油", "20", "60000", "48", "1"},
			{"12", "手动变速箱油", "15", "60000", "48", "1"}, {"13", "助力转向油", "5", "40000", "24", "1"},
			{"14", "多楔带", "17", "60000", "48", "2"}, {"15", "正时皮带", "18", "80000", "60", "1"},
			{"16", "后桥油", "7", "60000", "48", "1"}, {"17", "分动器油", "1", "60000", "48", "1"}};
	static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final Store store;

	public Box(Store store) {
		this.store = store;
	}

	// ------------------------------------------------------------------ device endpoint

	public JSONObject report(JSONObject req) throws Exception {
		String dev = req.optString("devNo", req.optString("dev_no"));
		JSONObject car = store.carByDev(dev);
		if (car == null) throw new Fail("设备未绑定车辆: " + dev);
		String carId = car.optString("id");
		JSONArray g = req.optJSONArray("gps");
		int added = 0;
		String lastTime = "";
		if (g != null) {
			List<JSONObject> in = new ArrayList<>();
			for (int i = 0; i < g.length(); i++) {
				JSONObject x = g.getJSONObject(i);
				if (ms(x.optString("time")) < 0 || !x.has("lon") || !x.has("lat")) throw new Fail("gps 每点需要 time (yyyy-MM-dd HH:mm:ss)、lon、lat");
				in.add(x);
			}
			in.sort(Comparator.comparing(x -> x.optString("time")));
			JSONObject last = lastFix(carId), trip = last(rows("trips", "car_id", carId));
			for (JSONObject x : in) {
				String t = x.optString("time");
				if (last != null && t.compareTo(last.optString("time")) <= 0) continue;
				boolean ign = x.optBoolean("ignition", true);
				boolean open = trip != null && trip.optString("open").equals("1") && ms(t) - ms(trip.optString("flameout_time")) <= GAP_MS;
				if (trip != null && !open) Store.put(trip, "open", "0");
				double lat = x.getDouble("lat"), lon = x.getDouble("lon");
				JSONObject row = o("car_id", carId, "dev_no", dev, "trip_id", "", "time", t, "lon", lon, "lat", lat, "speed", x.optDouble("speed", 0),
						"ignition", ign ? "1" : "0");
				for (String k : new String[] {"mileage", "fuel", "altitude", "direction"}) if (x.has(k)) Store.put(row, k, x.optDouble(k, 0));
				if (!open && ign) {
					trip = o("id", store.nextId("trip"), "car_id", carId, "ignition_time", t, "begin_position", pos(lat, lon, 5), "begin_pos",
							pos(lat, lon, 3), "run_remark", "", "open", "1");
					store.list("trips").put(trip);
					open = true;
				}
				if (open) {
					Store.put(trip, "flameout_time", t);
					if (!trip.has("upd_person")) o(trip, "end_position", pos(lat, lon, 5), "end_pos", pos(lat, lon, 3));
					Store.put(row, "trip_id", trip.optString("id"));
					if (!ign) Store.put(trip, "open", "0");
				}
				if (last != null) fenceCheck(car, last, row);
				store.list("reports").put(row);
				last = row;
				lastTime = t;
				added++;
			}
			if (added > 0) dueCheck(car);
		}
		if (req.has("faults")) scan(car, dev, req.optString("time", lastTime.isEmpty() ? Store.now() : lastTime), req.getJSONArray("faults"));
		JSONObject sim = req.optJSONObject("sim");
		if (sim != null) store.list("sim_usage").put(o("dev_no", dev, "mb", sim.optDouble("mb", 0), "minutes", sim.optDouble("minutes", 0),
				"sms", sim.optDouble("sms", 0), "time", Store.now()));
		if (!req.optString("photo").isEmpty()) {
			String name = "car" + carId + "_" + Store.now().replaceAll("[^0-9]", "") + ".jpg";
			store.putFile(name, Base64.getMimeDecoder().decode(req.optString("photo")));
			store.list("photos").put(o("car_id", carId, "dev_no", dev, "time", Store.now(), "file", name));
		}
		JSONArray cmds = new JSONArray();
		for (JSONObject c : rows("commands", "car_id", carId)) {
			if (!c.optString("state").equals("0")) continue;
			cmds.put(o("id", c.optString("id"), "cmd", c.optString("cmd"), "args", c.optJSONObject("args"), "time", c.optString("time")));
			Store.put(c, "state", "1");
		}
		return o("gps", added, "commands", cmds);
	}

	void scan(JSONObject car, String dev, String time, JSONArray codes) throws Exception {
		JSONArray before = currentCodes(car.optString("id"));
		List<String> fresh = new ArrayList<>();
		JSONArray cs = new JSONArray();
		for (int i = 0; i < codes.length(); i++) {
			String c = codes.getString(i).trim().toUpperCase();
			if (c.isEmpty()) continue;
			cs.put(c);
			if (!csv(before).contains(c)) fresh.add(c + "(" + ftype(c) + ")");
		}
		store.list("faults").put(o("car_id", car.optString("id"), "dev_no", dev, "time", time, "codes", cs));
		if (!fresh.isEmpty()) store.notify(car.optString("user_id"), car.optString("id"), "故障提醒",
				plate(car) + " 于 " + time + " 检测到故障码：" + String.join("，", fresh));
	}

	void fenceCheck(JSONObject car, JSONObject p, JSONObject a) {
		for (JSONObject f : rows("fences", "user_id", car.optString("user_id"))) {
			if (!Arrays.asList(f.optString("elec_config").split(",")).contains(car.optString("id"))) continue;
			boolean was = inside(f, p), is = inside(f, a);
			String io = f.optString("io_config");
			if (was != is && (is ? !io.equals("2") : !io.equals("1")))
				store.notify(car.optString("user_id"), car.optString("id"), "电子围栏提醒",
						plate(car) + (is ? " 驶入" : " 驶出") + "电子围栏「" + f.optString("name") + "」，时间 " + a.optString("time"));
		}
	}

	static boolean inside(JSONObject f, JSONObject x) {
		return dist(f.optDouble("center_lat"), f.optDouble("center_lon"), x.optDouble("lat"), x.optDouble("lon")) * 1000 <= f.optDouble("radius", 0);
	}

	void dueCheck(JSONObject car) {
		double odo = odo(car);
		List<JSONObject> adv = advice(car, odo);
		long due = Long.parseLong(adv.get(0).optString("next_mileage"));
		JSONObject st = state(car.optString("id"));
		if (odo < due || st.optLong("due_notified", -1) == due) return;
		List<String> names = new ArrayList<>();
		for (JSONObject a : adv) if (!a.optString("over_flag").equals("255")) names.add(a.optString("mitem_name"));
		store.notify(car.optString("user_id"), car.optString("id"), "保养提醒", plate(car) + " 已行驶 " + (long) odo + " 公里，已到 "
				+ due + " 公里的保养里程，建议保养：" + String.join("、", names));
		Store.put(st, "due_notified", due);
	}

	// ------------------------------------------------------------------ helpers

	static JSONObject o(Object... kv) { return o(new JSONObject(), kv); }

	static JSONObject o(JSONObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) Store.put(r, (String) kv[i], kv[i + 1]);
		return r;
	}

	static String plate(JSONObject car) { return car.optString("vel_carno").isEmpty() ? "您的车辆" : car.optString("vel_carno"); }
	static String f1(double d) { return String.format(Locale.US, "%.1f", d); }
	static String f2(double d) { return String.format(Locale.US, "%.2f", d); }

	static double num(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String pos(double lat, double lon, int digits) { return String.format(Locale.US, "%." + digits + "f,%." + digits + "f", lat, lon); }

	static long ms(String t) {
		try {
			return LocalDateTime.parse(t, TF).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (Exception e) {
			return -1;
		}
	}

	static String ts(long ms) { return TF.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault())); }
	static boolean isDate(String d) { return ms(d + " 00:00:00") >= 0; }

	static double dist(double lat1, double lon1, double lat2, double lon2) {
		double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1), dp = r2 - r1;
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(r1) * Math.cos(r2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static double bearing(JSONObject a, JSONObject b) {
		double p1 = Math.toRadians(a.optDouble("lat")), p2 = Math.toRadians(b.optDouble("lat")), dl = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
		return (Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2), Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl))) + 360) % 360;
	}

	static double km(JSONObject a, JSONObject b) { return dist(a.optDouble("lat"), a.optDouble("lon"), b.optDouble("lat"), b.optDouble("lon")); }

	/** Distance between two fixes: the odometer difference when both carry one, else along the ground. */
	static double step(JSONObject a, JSONObject b) {
		double d = b.optDouble("mileage", 0) - a.optDouble("mileage", 0);
		return a.has("mileage") && b.has("mileage") && d >= 0 ? d : km(a, b);
	}

	static List<String> csv(Object s) {
		List<String> r = new ArrayList<>();
		if (s instanceof JSONArray) for (int i = 0; i < ((JSONArray) s).length(); i++) r.add(((JSONArray) s).optString(i));
		else for (String x : String.valueOf(s).split(",")) if (!x.trim().isEmpty()) r.add(x.trim());
		return r;
	}

	static <X> X last(List<X> l) { return l.isEmpty() ? null : l.get(l.size() - 1); }

	List<JSONObject> rows(String list, String key, String val) {
		List<JSONObject> r = new ArrayList<>();
		JSONArray a = store.list(list);
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString(key).equals(val)) r.add(a.optJSONObject(i));
		return r;
	}

	void removeWhere(String list, Predicate<JSONObject> p) {
		JSONArray a = store.list(list);
		for (int i = a.length() - 1; i >= 0; i--) if (p.test(a.optJSONObject(i))) a.remove(i);
	}

	/** The user's own car named by req[key]. */
	JSONObject myCar(JSONObject req, String key) throws Fail {
		JSONObject u = store.user(req), c = store.car(req.optString(key));
		if (c == null || !c.optString("user_id").equals(u.optString("id"))) throw new Fail("车辆不存在");
		return c;
	}

	/** The user's default car, else one with a box, else any. */
	JSONObject defaultCar(JSONObject u) throws Fail {
		JSONArray cs = store.carsOf(u.optString("id"));
		JSONObject best = null;
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.optJSONObject(i);
			if (c.optString("is_default").equals("1")) return c;
			if (best == null || best.optString("dev_no").isEmpty()) best = c;
		}
		if (best == null) throw new Fail("请先添加车辆");
		return best;
	}

	JSONObject state(String carId) {
		JSONObject all = store.obj("box_cars"), s = all.optJSONObject(carId);
		if (s == null) Store.put(all, carId, s = new JSONObject());
		return s;
	}

	JSONObject lastFix(String carId) {
		JSONArray a = store.list("reports");
		for (int i = a.length() - 1; i >= 0; i--) if (a.optJSONObject(i).optString("car_id").equals(carId)) return a.optJSONObject(i);
		return null;
	}

	double fuelPrice() {
		JSONArray a = store.obj("oil").optJSONArray("全国");
		return a == null ? 7.0 : num(a.optJSONObject(0).optString("price"), 7.0);
	}

	/** What the box's own count says: its odometer, else first_mileage plus the distance along all trips. */
	double boxOdo(JSONObject car) {
		double odo = -1, along = 0;
		JSONObject p = null;
		for (JSONObject f : rows("reports", "car_id", car.optString("id"))) {
			if (f.has("mileage") && f.optDouble("mileage", 0) > 0) odo = f.optDouble("mileage");
			if (p != null && !f.optString("trip_id").isEmpty() && f.optString("trip_id").equals(p.optString("trip_id"))) along += km(p, f);
			p = f;
		}
		return odo > 0 ? odo : num(car.optString("first_mileage"), 0) + along;
	}

	/** The dashboard mileage: the box's count moved by the user's last calibration. */
	double odo(JSONObject car) {
		JSONObject s = state(car.optString("id"));
		double b = boxOdo(car);
		return Math.round((s.has("cal_mile") ? s.optDouble("cal_mile") + b - s.optDouble("cal_base") : b) * 1000) / 1000.0;
	}

	// ------------------------------------------------------------------ trips

	/** One trip (or a time window) and the figures worked out from its fixes. */
	class T {
		JSONObject row;
		List<JSONObject> fx = new ArrayList<>();
		double km, fuel, idleFuel, max;
		int up, down, turn, over, idle;
		long idleMs, begin, end;
		JSONArray ev = new JSONArray();

		T calc() {
			if (row != null) {
				begin = ms(row.optString("ignition_time"));
				end = ms(row.optString("flameout_time"));
			}
			long idleFrom = -1;
			boolean overNow = false;
			JSONObject p = null, pp = null;
			for (JSONObject a : fx) {
				long t = ms(a.optString("time"));
				double v = a.optDouble("speed", 0), pv = p == null ? 0 : p.optDouble("speed", 0);
				if (p == null && row == null) begin = t;
				if (row == null) end = t;
				max = Math.max(max, v);
				if (v > OVER_SPEED && !overNow) over++;
				overNow = v > OVER_SPEED;
				boolean on = !a.optString("ignition").equals("0");
				if (idleFrom >= 0 && (!on || t - ms(p.optString("time")) > GAP_MS)) {
					idleEnd(ms(p.optString("time")) - idleFrom);
					idleFrom = -1;
				}
				if (on && v < 1 && idleFrom < 0) idleFrom = t;
				if (v >= 1 && idleFrom >= 0) {
					idleEnd(t - idleFrom);
					idleFrom = -1;
				}
				if (p != null) {
					double dt = (t - ms(p.optString("time"))) / 1000.0, df = a.has("fuel") && p.has("fuel") ? Math.max(0, a.optDouble("fuel") - p.optDouble("fuel")) : 0;
					km += step(p, a);
					fuel += df;
					if (v < 1 && pv < 1) idleFuel += df;
					if (dt > 0 && dt <= 10) {
						double acc = (v - pv) / 3.6 / dt;
						if (acc >= ACCEL) event("1", a, f1(acc), dt);
						else if (acc <= BRAKE) event("2", a, f1(-acc), dt);
						if (pp != null && v > TURN_SPEED && km(pp, p) > 0.005 && km(p, a) > 0.005) {
							double d = Math.abs(bearing(pp, p) - bearing(p, a));
							d = Math.min(d, 360 - d);
							if (d >= TURN_DEG) event("3", a, String.valueOf(Math.round(d)), dt);
						}
					}
				}
				pp = p;
				p = a;
			}
			if (idleFrom >= 0) idleEnd(end - idleFrom);
			return this;
		}

		void idleEnd(long d) {
			if (d >= IDLE_MS) {
				idle++;
				idleMs += d;
			}
		}

		void event(String type, JSONObject a, String value, double dt) {
			if (type.equals("1")) up++;
			else if (type.equals("2")) down++;
			else turn++;
			JSONObject l = ev.length() == 0 ? null : ev.optJSONObject(ev.length() - 1);
			if (l == null || !l.optString("gps_time").equals(a.optString("time")))
				ev.put(o("bad_type", type, "bad_value", value, "bad_duration", String.valueOf(Math.round(dt)), "gps_time", a.optString("time"),
						"longitude", String.valueOf(a.optDouble("lon")), "latitude", String.valueOf(a.optDouble("lat"))));
		}

		int score() { return clamp(100 - 4 * (up + down + turn) - 5 * over - 2 * idle); }
		int safe() { return clamp(100 - 6 * (down + turn) - 3 * up - 8 * over); }
		double cost() { return fuel * fuelPrice(); }
		long sec() { return Math.max(0, end - begin) / 1000; }
		String day() { return row.optString("ignition_time").substring(0, 10); }

		JSONObject out() {
			JSONObject r = o("run_mileage", f1(km), "run_duration", String.valueOf(sec()), "oil_consume", f2(fuel), "per_oil_consume",
					f1(km > 0 ? fuel / km * 100 : 0), "total_cost", f2(cost()), "per_cost", f2(km > 0 ? cost() / km : 0), "avg_speed",
					f1(sec() > 0 ? km / (sec() / 3600.0) : 0), "max_speed", f1(max), "drive_score", String.valueOf(score()), "safe_score",
					String.valueOf(safe()), "speed_up_count", String.valueOf(up), "speed_down_count", String.valueOf(down), "turn_count",
					String.valueOf(turn), "over_speed_count", String.valueOf(over), "over_idle_count", String.valueOf(idle), "over_idle_duration",
					String.valueOf(idleMs / 1000), "gold_amount", String.valueOf((int) (km / 10)));
			if (row != null) {
				for (String k : new String[] {"id", "ignition_time", "flameout_time", "begin_position", "end_position", "begin_pos", "end_pos", "run_remark"})
					Store.put(r, k, row.optString(k));
				Store.put(r, "vel_id", row.optString("car_id"));
			}
			return r;
		}
	}

	static int clamp(int s) { return Math.max(0, Math.min(100, s)); }

	/** The car's trips, oldest first, with their figures. */
	List<T> trips(String carId) {
		Map<String, T> m = new LinkedHashMap<>();
		for (JSONObject r : rows("trips", "car_id", carId)) {
			T t = new T();
			t.row = r;
			m.put(r.optString("id"), t);
		}
		for (JSONObject f : rows("reports", "car_id", carId)) {
			T t = m.get(f.optString("trip_id"));
			if (t != null) t.fx.add(f);
		}
		List<T> l = new ArrayList<>();
		for (T t : m.values()) l.add(t.calc());
		l.sort(Comparator.comparing(t -> t.row.optString("ignition_time")));
		return l;
	}

	/** The car's fixes in [from, to]; "9999-…" as from means the window of the latest trip. */
	T window(String carId, String from, String to) {
		if (from.startsWith("9999")) {
			T lt = last(trips(carId));
			if (lt == null) return new T();
			from = lt.row.optString("ignition_time");
			to = lt.row.optString("flameout_time");
		}
		T t = new T();
		for (JSONObject f : rows("reports", "car_id", carId)) {
			String x = f.optString("time");
			if (x.compareTo(from) >= 0 && x.compareTo(to) <= 0) t.fx.add(f);
		}
		return t.calc();
	}

	/** Sums over trips. */
	class S {
		double km, fuel, cost;
		long sec;
		int n, scores, safes, best, up, down, turn, over, idle;

		S(List<T> ts) {
			for (T t : ts) {
				km += t.km;
				fuel += t.fuel;
				cost += t.cost();
				sec += t.sec();
				n++;
				scores += t.score();
				safes += t.safe();
				best = Math.max(best, t.score());
				up += t.up;
				down += t.down;
				turn += t.turn;
				over += t.over;
				idle += t.idle;
			}
		}

		int score() { return n == 0 ? 0 : Math.round((float) scores / n); }

		JSONObject out() {
			return o("run_mileage", f1(km), "run_duration", String.valueOf(sec), "oil_consume", f2(fuel), "per_oil_consume", f1(km > 0 ? fuel / km * 100 : 0),
					"total_cost", f2(cost), "per_cost", f2(km > 0 ? cost / km : 0), "average_speed", f1(sec > 0 ? km / (sec / 3600.0) : 0),
					"drive_count", String.valueOf(n), "driving_grade", n == 0 ? "" : grade(score()));
		}
	}

	static String grade(int s) { return s >= 90 ? "优" : s >= 75 ? "良" : s >= 60 ? "中" : "差"; }
	static String grade4(int s) { return s >= 90 ? "1" : s >= 75 ? "2" : s >= 60 ? "3" : "4"; }

	static List<T> between(List<T> ts, String fromDay, String toDay) {
		List<T> r = new ArrayList<>();
		for (T t : ts) if (t.day().compareTo(fromDay) >= 0 && t.day().compareTo(toDay) <= 0) r.add(t);
		return r;
	}

	static LocalDate monday(String day) {
		LocalDate d = LocalDate.parse(day);
		return d.minusDays(d.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
	}

	public JSONObject getDriveRecordByMonth(JSONObject req) throws Exception {
		List<T> ts = trips(myCar(req, "car_vid").optString("id"));
		String ym = req.optString("year_month");
		LocalDate m;
		if (ym.matches("\\d{4}-\\d{1,2}")) m = LocalDate.of(Integer.parseInt(ym.split("-")[0]), Integer.parseInt(ym.split("-")[1]), 1);
		else m = ts.isEmpty() ? LocalDate.now().withDayOfMonth(1) : LocalDate.parse(last(ts).day()).withDayOfMonth(1);
		List<T> in = between(ts, m.toString(), m.plusMonths(1).minusDays(1).toString());
		JSONArray recs = new JSONArray();
		for (int i = in.size() - 1; i >= 0; i--) recs.put(in.get(i).out());
		JSONObject sum = new S(in).out();
		o(sum, "the_month", String.valueOf(m.getMonthValue()), "the_year", String.valueOf(m.getYear()));
		return o("data", o("driveRecordsAllCost", sum, "driveRecords", recs));
	}

	public JSONObject getRunRecordByFlag(JSONObject req) throws Exception {
		List<T> ts = trips(myCar(req, "car_vid").optString("id"));
		boolean week = req.optString("stat_flag").equals("2");
		Map<String, List<T>> groups = new LinkedHashMap<>();
		for (int i = ts.size() - 1; i >= 0; i--) {
			String d = ts.get(i).day(), k = week ? monday(d).toString() : d.substring(0, 7);
			if (!groups.containsKey(k)) groups.put(k, new ArrayList<T>());
			groups.get(k).add(ts.get(i));
		}
		JSONArray a = new JSONArray();
		for (Map.Entry<String, List<T>> e : groups.entrySet()) {
			LocalDate s = LocalDate.parse(week ? e.getKey() : e.getKey() + "-01"), en = s.plusDays(6);
			String label = week ? s.getYear() + "." + s.getMonthValue() + "." + s.getDayOfMonth() + "-" + en.getMonthValue() + "." + en.getDayOfMonth()
					: s.getYear() + "年" + s.getMonthValue() + "月";
			a.put(o(new S(e.getValue()).out(), "the_date", label));
		}
		return o("data", o("run_rec_byflag", a));
	}

	/** Condition figures at a time, from the latest fault scan before it. */
	JSONObject condition(String carId, String time) {
		JSONObject sc = scanAt(carId, time);
		List<String> codes = sc == null || sc.optString("cleared").equals("1") ? new ArrayList<String>() : csv(sc.optJSONArray("codes"));
		int score = clamp(100 - 10 * codes.size());
		Map<String, Integer> per = perType(codes);
		return o("vel_condi_score", String.valueOf(score), "vel_condi_grade", grade4(score), "brake_system", sysText(per, "刹车系统"), "gear_system",
				sysText(per, "变速箱"), "engine_system", sysText(per, "动力总成系统"));
	}

	/** The client reads a system's figure as "0" = no fault code (any other value shows the warning icon): the count. */
	static String sysText(Map<String, Integer> per, String type) { return String.valueOf(per.get(type)); }

	public JSONObject getMyTrip(JSONObject req) throws Exception {
		String carId = myCar(req, "vel_id").optString("id"), day = req.optString("the_date");
		List<T> ts = trips(carId);
		if (day.startsWith("9999") && !ts.isEmpty()) day = last(ts).day();
		List<T> in = between(ts, day, day);
		if (in.isEmpty()) throw new Fail("暂无行程"); // the client shows its "no trip" tip (and today, when there is no trip at all) on failure
		if (req.optString("query_flag").equals("3") && !in.isEmpty()) in = in.subList(in.size() - 1, in.size());
		List<Double> costs = new ArrayList<>();
		JSONArray cs = store.list("cars");
		for (int i = 0; i < cs.length(); i++) for (T t : trips(cs.optJSONObject(i).optString("id"))) if (t.km > 0) costs.add(t.cost() / t.km);
		JSONArray a = new JSONArray();
		for (T t : in) {
			JSONObject r = t.out(), cond = condition(carId, t.row.optString("flameout_time"));
			for (java.util.Iterator<String> it = cond.keys(); it.hasNext();) {
				String k = it.next();
				Store.put(r, k, cond.opt(k));
			}
			int beat = 0;
			for (double c : costs) if (t.km > 0 && c > t.cost() / t.km) beat++;
			double avg = t.sec() > 0 ? t.km / (t.sec() / 3600.0) : 0;
			o(r, "win_percent", t.km > 0 && !costs.isEmpty() ? f1(100.0 * beat / costs.size()) : "", "road_condition",
					avg < 20 ? "拥堵" : avg < 40 ? "缓行" : "畅通", "synthetical_analyse", "本次行程" + f1(t.km) + "公里，急加速" + t.up + "次，急减速" + t.down
							+ "次，急转弯" + t.turn + "次，超速" + t.over + "次，长怠速" + t.idle + "次，驾驶评分" + t.score() + "分");
			a.put(r);
		}
		return o("data", a);
	}

	public JSONObject gpsTrack(JSONObject req) throws Exception {
		T t = window(myCar(req, "car_id").optString("id"), req.optString("start_time"), req.optString("end_time"));
		if (t.fx.isEmpty()) throw new Fail("暂无轨迹数据");
		JSONArray a = new JSONArray();
		for (JSONObject f : t.fx)
			a.put(o("gps_speed", f.optDouble("speed", 0), "fact_lat", f.optDouble("lat"), "fact_lon", f.optDouble("lon"), "gps_time", f.optString("time")));
		return o("data", a, "data_1", t.out());
	}

	public JSONObject getVelRunInfo(JSONObject req) throws Exception {
		return o("data", window(myCar(req, "car_id").optString("id"), req.optString("start_time"), req.optString("end_time")).ev);
	}

	public JSONObject getGPSDataMap(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_vid");
		T t = window(car.optString("id"), req.optString("begin_time"), req.optString("end_time"));
		JSONObject s = t.out();
		JSONObject sum = o("turn_count", s.optString("turn_count"), "max_speed", s.optString("max_speed"), "over_speed_count", s.optString("over_speed_count"),
				"max_enginerev", "", "speed_down_count", s.optString("speed_down_count"), "run_mileage", s.optString("run_mileage"), "speed_up_count",
				s.optString("speed_up_count"), "run_oil_consume", s.optString("oil_consume"), "hot_duration", "", "idle_oil_consume", f2(t.idleFuel),
				"per_oil_consume", s.optString("per_oil_consume"), "avg_speed", s.optString("avg_speed"), "over_idle_duration",
				s.optString("over_idle_duration"), "oil_cost", s.optString("total_cost"));
		JSONArray d = new JSONArray();
		JSONObject p = null;
		for (JSONObject f : t.fx) {
			double v = f.optDouble("speed", 0);
			d.put(o("vel_id", car.optString("id"), "gps_speed", f1(v), "fact_lat", String.valueOf(f.optDouble("lat")), "fact_lon",
					String.valueOf(f.optDouble("lon")), "longitude", String.valueOf(f.optDouble("lon")), "latitude", String.valueOf(f.optDouble("lat")),
					"ignition_time", t.fx.get(0).optString("time"), "altitude", f1(f.optDouble("altitude", 0)), "direction", dir(p, f), "gps_mileage",
					f1(f.optDouble("mileage", 0)), "gps_attribute", f.optString("ignition"), "speed_color", v < 40 ? "#00B050" : v < 80 ? "#FFC000" : "#FF0000"));
			p = f;
		}
		return o("data", o("trace_summary", sum, "traces_detail", d));
	}

	static String dir(JSONObject p, JSONObject f) {
		return String.valueOf(f.has("direction") ? (int) f.optDouble("direction") : p == null || km(p, f) == 0 ? 0 : (int) Math.round(bearing(p, f)) % 360);
	}

	JSONObject ownTrip(JSONObject req, String key) throws Fail {
		JSONObject u = store.user(req), t = store.find("trips", "id", req.optString(key)), c = t == null ? null : store.car(t.optString("car_id"));
		return c != null && c.optString("user_id").equals(u.optString("id")) ? t : null;
	}

	public JSONObject delRunRecord(JSONObject req) throws Exception {
		final JSONObject t = ownTrip(req, "p_id");
		if (t == null) return o("data", o("result", "1"));
		store.remove("trips", t);
		removeWhere("reports", f -> f.optString("trip_id").equals(t.optString("id")));
		return o("data", o("result", "0"));
	}

	public JSONObject upVehicleRunInfoAdd(JSONObject req) throws Exception {
		JSONObject t = ownTrip(req, "id");
		if (t == null) return o("data", o("result", 1));
		o(t, "run_remark", req.optString("run_remark"), "begin_position", req.optString("begin_position"), "begin_pos", req.optString("begin_position"),
				"end_position", req.optString("end_position"), "end_pos", req.optString("end_position"), "upd_person", req.optString("upd_person"));
		return o("data", o("result", 0));
	}

	public JSONObject getTotalRunRec(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_vid");
		S s = new S(trips(car.optString("id")));
		return o("data", o("totalMileage", f1(odo(car)), "runMileage", f1(s.km), "driveCount", String.valueOf(s.n), "perOilConsume",
				f1(s.km > 0 ? s.fuel / s.km * 100 : 0), "totalCost", f2(s.cost), "driveScore", String.valueOf(s.score()), "modifyFlag",
				state(car.optString("id")).has("cal_mile") ? "1" : "0"));
	}

	public JSONObject updateOBDMile(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		double m = num(req.optString("total_mile"), -1), cur = Math.floor(odo(car));
		if (m < 0) throw new Fail("请输入正确的里程");
		if (m < cur) throw new Fail("里程不能小于当前里程" + (long) cur + "公里");
		o(state(car.optString("id")), "cal_mile", m, "cal_base", boxOdo(car));
		return new JSONObject();
	}

	public JSONObject getOBDMile(JSONObject req) throws Exception { return o("total_mile", Math.round(odo(myCar(req, "car_id")) * 10) / 10.0); }

	public JSONObject getTotalTripStatistics(JSONObject req) throws Exception {
		List<T> ts = trips(myCar(req, "car_id").optString("id"));
		String start = req.optString("start_date");
		LocalDate m = isDate(start) ? LocalDate.parse(start).withDayOfMonth(1) : LocalDate.now().withDayOfMonth(1).minusMonths(5);
		JSONArray months = new JSONArray();
		for (LocalDate d = LocalDate.now().withDayOfMonth(1); !d.isBefore(m); d = d.minusMonths(1)) {
			List<T> in = between(ts, d.toString(), d.plusMonths(1).minusDays(1).toString());
			months.put(o(new S(in).out(), "date", in.isEmpty() ? d.toString() : last(in).day()));
		}
		return o("data", o("total", new S(between(ts, m.toString(), "9999-12-31")).out(), "months", months));
	}

	public JSONObject vehicleAnalysisList(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		List<T> ts = trips(car.optString("id"));
		List<String> weeks = new ArrayList<>();
		for (int i = ts.size() - 1; i >= 0; i--) {
			String w = monday(ts.get(i).day()).toString();
			if (!weeks.contains(w)) weeks.add(w);
		}
		int size = Math.max(1, req.optInt("page_size", 10)), from = (Math.max(1, req.optInt("page_start", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(weeks.size(), from + size); i++) {
			LocalDate b = LocalDate.parse(weeks.get(i)), e = b.plusDays(6);
			S s = new S(between(ts, b.toString(), e.toString()));
			a.put(o("vel_id", car.optString("id"), "vel_carno", car.optString("vel_carno"), "brand_logo", car.optString("brand_logo"), "the_week",
					b.getYear() + "年第" + b.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周", "begin_date", b.toString(), "end_date",
					e.toString(), "run_mileage", f1(s.km), "oil_consume", f2(s.fuel), "total_cost", f2(s.cost)));
		}
		return o("data", a);
	}

	public JSONObject vehicleRunAnalysisReport(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		String b = req.optString("begin_date"), e = req.optString("end_date");
		if (!isDate(b) || !isDate(e)) throw new Fail("日期格式错误");
		return o("url", store.baseUrl + "/report/week?car_id=" + car.optString("id") + "&begin_date=" + b + "&end_date=" + e);
	}

	/** GET pages: /report/week?car_id&begin_date&end_date (weekly analysis), /report/connect (how to plug in the box). */
	public String page(String path, Map<String, String> q) {
		if (path.endsWith("/report/connect"))
			return html("连接教程", "<ol><li>在方向盘下方找到车辆的 OBD 诊断口（16 针梯形插座）。</li><li>熄火后将嘟嘟盒子插入诊断口，指示灯亮起。</li>"
					+ "<li>在应用中绑定盒子背面的 12 位设备号。</li><li>点火行驶几分钟，盒子上传数据后即可查看车况。</li></ol>");
		JSONObject car = store.car(String.valueOf(q.get("car_id")));
		String b = String.valueOf(q.get("begin_date")), e = String.valueOf(q.get("end_date"));
		if (!path.endsWith("/report/week") || car == null || !isDate(b) || !isDate(e)) return null;
		List<T> in = between(trips(car.optString("id")), b, e);
		S s = new S(in);
		StringBuilder rowsHtml = new StringBuilder();
		for (T t : in)
			rowsHtml.append("<tr><td>").append(t.row.optString("ignition_time").substring(5, 16)).append("</td><td>").append(f1(t.km)).append("</td><td>")
					.append(t.sec() / 60).append("</td><td>").append(f2(t.fuel)).append("</td><td>").append(t.score()).append("</td></tr>");
		String body = "<p>" + esc(car.optString("vel_carno")) + "　" + b + " 至 " + e + "</p><table>"
				+ tr("行程次数", s.n + " 次") + tr("行驶里程", f1(s.km) + " 公里") + tr("行驶时间", s.sec / 3600 + " 小时 " + s.sec / 60 % 60 + " 分")
				+ tr("油耗", f2(s.fuel) + " 升（" + f1(s.km > 0 ? s.fuel / s.km * 100 : 0) + " 升/百公里）") + tr("油费", f2(s.cost) + " 元")
				+ tr("驾驶评分", s.n == 0 ? "—" : s.score() + " 分（" + grade(s.score()) + "）") + tr("急加速 / 急减速 / 急转弯", s.up + " / " + s.down + " / " + s.turn)
				+ tr("超速 / 长怠速", s.over + " / " + s.idle) + "</table><h3>行程明细</h3><table><tr><th>点火时间</th><th>公里</th><th>分钟</th><th>升</th><th>评分</th></tr>"
				+ rowsHtml + "</table>";
		return html("用车周报", body);
	}

	static String tr(String k, String v) { return "<tr><th>" + k + "</th><td>" + v + "</td></tr>"; }
	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}th,td{border-bottom:1px solid #ddd;"
				+ "padding:6px;text-align:left}</style></head><body><h2>" + title + "</h2>" + body + "</body></html>";
	}

	// ------------------------------------------------------------------ position and status

	public JSONObject updateCarLocation(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id"), f = lastFix(car.optString("id"));
		if (f == null) throw new Fail("暂无车辆位置，请确认盒子已接入");
		JSONArray all = store.list("reports");
		JSONObject p = null;
		for (int i = all.length() - 1; i >= 0 && p == null; i--) {
			JSONObject x = all.optJSONObject(i);
			if (x != f && x.optString("car_id").equals(car.optString("id"))) p = x;
		}
		String lon = String.valueOf(f.optDouble("lon")), lat = String.valueOf(f.optDouble("lat"));
		return o("data", o("gps_time", f.optString("time"), "gps_speed", f1(f.optDouble("speed", 0)), "gps_mileage", f1(odo(car)), "lon", lon, "lat", lat,
				"fact_lon", lon, "fact_lat", lat, "altitude", f1(f.optDouble("altitude", 0)), "direction", Integer.parseInt(dir(p, f)), "on_off_flag",
				System.currentTimeMillis() - ms(f.optString("time")) > OFFLINE_MS ? "0" : "1"));
	}

	public JSONObject getCarStatus(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		String id = car.optString("id");
		List<T> all = trips(id);
		JSONObject c = condition(id, "9999"), r = o("vel_condi_score", c.optString("vel_condi_score"), "vel_condi_grade",
				grade(Integer.parseInt(c.optString("vel_condi_score"))), "pecc_grade", pecc(car));
		if (all.isEmpty()) return o("data", o(r, "last_run_date", ""));
		String lastDay = last(all).day();
		List<T> in = between(all, LocalDate.parse(lastDay).minusDays(29).toString(), lastDay);
		S s = new S(in);
		return o("data", o(r, "last_run_date", lastDay, "per_oil_consume", f1(s.km > 0 ? s.fuel / s.km * 100 : 0), "over_idle_count", String.valueOf(s.idle),
				"speed_up_count", String.valueOf(s.up), "speed_down_count", String.valueOf(s.down), "turn_count", String.valueOf(s.turn), "safe_score",
				String.valueOf(Math.round((float) s.safes / s.n)), "drive_score", String.valueOf(s.score()), "max_score",
				String.valueOf(new S(all).best), "drive_grade", grade(s.score())));
	}

	/** Traffic-violation grade of the car's plate from the stored violations (penalty points). */
	String pecc(JSONObject car) {
		int fen = 0;
		JSONArray v = store.list("violations");
		for (int i = 0; i < v.length(); i++)
			if (!car.optString("vel_carno").isEmpty() && v.optJSONObject(i).optString("hphm").equalsIgnoreCase(car.optString("vel_carno").trim()))
				fen += (int) num(v.optJSONObject(i).optString("fen"), 0);
		return fen == 0 ? "优" : fen <= 3 ? "良" : fen <= 6 ? "中" : "差";
	}

	// ------------------------------------------------------------------ faults and exam reports

	List<JSONObject> scans(String carId) {
		List<JSONObject> l = rows("faults", "car_id", carId);
		l.sort(Comparator.comparing(x -> x.optString("time")));
		return l;
	}

	JSONObject scanAt(String carId, String time) {
		JSONObject r = null;
		for (JSONObject s : scans(carId)) if (s.optString("time").compareTo(time) <= 0) r = s;
		return r;
	}

	JSONArray currentCodes(String carId) {
		JSONObject s = last(scans(carId));
		return s == null || s.optString("cleared").equals("1") ? new JSONArray() : s.optJSONArray("codes");
	}

	static String ftype(String c) {
		String d = c.length() >= 3 ? c.substring(1, 3) : "";
		switch (c.isEmpty() ? ' ' : c.charAt(0)) {
		case 'P':
			return d.compareTo("07") >= 0 && d.compareTo("09") <= 0 ? "变速箱" : d.equals("04") ? "排放系统" : "动力总成系统";
		case 'C':
			return d.compareTo("00") >= 0 && d.compareTo("02") <= 0 ? "刹车系统" : "底盘系统";
		case 'B':
			return d.equals("00") ? "安全气囊" : "其它";
		case 'U':
			return "网络通讯系统";
		default:
			return "其它";
		}
	}

	static Map<String, Integer> perType(List<String> codes) {
		Map<String, Integer> m = new LinkedHashMap<>();
		for (String t : FAULT_TYPES) m.put(t, 0);
		for (String c : codes) m.put(ftype(c), m.get(ftype(c)) + 1);
		return m;
	}

	public JSONObject getCarConditionIndex(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		String id = car.optString("id");
		JSONObject sc = last(scans(id)), f = lastFix(id);
		List<String> codes = csv(currentCodes(id));
		JSONArray total = new JSONArray(), data = new JSONArray();
		for (Map.Entry<String, Integer> e : perType(codes).entrySet()) total.put(o("fault_count", String.valueOf(e.getValue()), "fault_type", e.getKey()));
		for (String c : codes) {
			char s = c.charAt(0);
			int g = c.length() >= 3 && c.charAt(1) == '0' && Character.isDigit(c.charAt(2)) ? c.charAt(2) - '0' : -1;
			String cn = s == 'P' ? (g >= 0 ? P_CN[g] : "厂家自定义动力系统") : s == 'B' ? "车身系统" : s == 'C' ? "底盘系统" : s == 'U' ? "网络通讯" : "其它";
			String en = s == 'P' ? (g >= 0 ? P_EN[g] : "Manufacturer specific powertrain") : s == 'B' ? "Body" : s == 'C' ? "Chassis" : s == 'U' ? "Network" : "Other";
			data.put(o("fault_type", ftype(c), "gps_time", sc.optString("time"), "fault_code", c, "fault_definition_cn", cn + "故障", "fault_definition_en",
					en + " fault", "category", s == 'P' ? "动力系统" : s == 'B' ? "车身" : s == 'C' ? "底盘" : s == 'U' ? "网络" : "其它", "fault_information",
					"故障码 " + c + " 由车载诊断盒于 " + sc.optString("time") + " 读取，建议尽快到维修站检查"));
		}
		String lastTime = f == null ? "" : f.optString("time");
		if (sc != null && sc.optString("time").compareTo(lastTime) > 0) lastTime = sc.optString("time");
		return o("data_total", total, "data", data, "data2", o("vel_condi_score", String.valueOf(clamp(100 - 10 * codes.size())), "vel_brand",
				car.optString("vel_brand"), "vel_model", car.optString("vel_model"), "vel_carno", car.optString("vel_carno"), "last_gps_time", lastTime,
				"link_url", store.baseUrl + "/report/connect", "obd_state",
				lastTime.isEmpty() || System.currentTimeMillis() - ms(lastTime) > OBD_LOST_MS ? "OBD异常" : "正常"));
	}

	public JSONObject getCarExamReportList(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		List<JSONObject> l = scans(car.optString("id"));
		int size = Math.max(1, req.optInt("page_count", 10)), from = (Math.max(1, req.optInt("start_page", 1)) - 1) * size;
		JSONArray a = new JSONArray();
		for (int i = l.size() - 1 - from; i >= 0 && i > l.size() - 1 - from - size; i--)
			a.put(o("type", l.get(i).optJSONArray("codes").length() > 0 ? "1" : "0", "date", l.get(i).optString("time"), "car_card",
					car.optString("vel_carno"), "car_id", car.optString("id"), "brand_logo", car.optString("brand_logo")));
		return o("data", a);
	}

	public JSONObject getCarExamReport(JSONObject req) throws Exception {
		JSONObject sc = scanAt(myCar(req, "car_id").optString("id"), req.optString("gps_date"));
		if (sc == null) throw new Fail("暂无体检报告");
		List<String> codes = csv(sc.optJSONArray("codes"));
		int score = clamp(100 - 10 * codes.size());
		JSONArray a = new JSONArray().put(o("name", "车况指数", "value_exam", String.valueOf(score), "result", score >= 80 ? "N" : "L", "value_reference",
				"80~100", "unit", "分"));
		for (Map.Entry<String, Integer> e : perType(codes).entrySet())
			a.put(o("name", e.getKey(), "value_exam", String.valueOf(e.getValue()), "result", e.getValue() == 0 ? "N" : "E", "value_reference", "0", "unit", "个"));
		return o("data", a);
	}

	// ------------------------------------------------------------------ commands for the box

	JSONObject command(JSONObject car, String cmd, Object... args) throws Fail {
		if (car.optString("dev_no").isEmpty()) throw new Fail("车辆未绑定设备");
		store.list("commands").put(o("id", store.nextId("command"), "car_id", car.optString("id"), "dev_no", car.optString("dev_no"), "cmd", cmd, "args",
				o(args), "time", Store.now(), "state", "0"));
		return new JSONObject();
	}

	public JSONObject keyClearParameterSetting(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id"), sc = last(scans(car.optString("id")));
		command(car, "clear_codes", "param_id", req.optString("param_id"), "param_value", req.optString("param_value"));
		if (sc != null) Store.put(sc, "cleared", "1");
		return new JSONObject();
	}

	public JSONObject postTakePictures(JSONObject req) throws Exception { return command(myCar(req, "car_id"), "take_picture"); }
	public JSONObject takePhotoCar(JSONObject req) throws Exception { return command(myCar(req, "car_id"), "take_picture"); }
	public JSONObject postVideoMonitor(JSONObject req) throws Exception { return command(myCar(req, "car_id"), "video_monitor"); }

	public JSONObject postPhoneMonitor(JSONObject req) throws Exception {
		return command(myCar(req, "car_id"), "phone_monitor", "phone_num", req.optString("phone_num"));
	}

	public JSONObject dialogueCar(JSONObject req) throws Exception {
		return command(myCar(req, "car_id"), "file", "data", req.optString("data"), "file_name", req.optString("file_name"));
	}

	public JSONObject hicarRec(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		store.list("hicar_log").put(o("car_id", car.optString("id"), "user_id", car.optString("user_id"), "file_count", req.optString("file_count"), "time",
				Store.now()));
		return new JSONObject();
	}

	public JSONObject reportMyLocation(JSONObject req) throws Exception {
		JSONObject u = store.user(req), car = defaultCar(u);
		String addr = req.optString("address").replace("&-&", " ");
		command(car, "pick_me_up", "lon", req.optDouble("me_lon", 0), "lat", req.optDouble("me_lat", 0), "address", addr);
		store.notify(u.optString("id"), car.optString("id"), "来接我提醒", "已将您的位置发送到 " + plate(car) + "：" + addr);
		return new JSONObject();
	}

	public JSONObject sharePersonLocation(JSONObject req) throws Exception {
		JSONObject car = defaultCar(store.user(req));
		return command(car, "destination", "lon", num(req.optString("longitude"), 0), "lat", num(req.optString("latitude"), 0), "position",
				req.optString("position"), "data_source", req.optString("data_source"));
	}

	// ------------------------------------------------------------------ road events, fences, favourites

	public JSONObject postTrafficInfo(JSONObject req) throws Exception {
		JSONObject u = store.user(req);
		String gh = req.optString("geohash");
		if (gh.isEmpty()) gh = geohash(req.optDouble("lat", 0), req.optDouble("lon", 0), 8);
		String t = ms(req.optString("time")) >= 0 ? req.optString("time") : Store.now();
		store.list("road_events").put(o("user_id", u.optString("id"), "car_id", req.optString("car_id"), "time", t, "traffic_type", req.optString("traffic_type"),
				"speed", req.optDouble("speed", 0), "direction", req.optDouble("direction", 0), "lon", req.optDouble("lon", 0), "lat", req.optDouble("lat", 0),
				"address", req.optString("address"), "geohash", gh, "data_source", req.optString("data_source")));
		return new JSONObject();
	}

	public JSONObject queryRoadInfo(JSONObject req) throws Exception {
		store.user(req);
		double[] at = decode(req.optString("p_geohash"));
		String since = ts(System.currentTimeMillis() - ROAD_MS);
		JSONArray all = store.list("road_events"), a = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject e = all.optJSONObject(i);
			if (dist(at[0], at[1], e.optDouble("lat"), e.optDouble("lon")) > NEAR_KM || e.optString("time").compareTo(since) < 0) continue;
			a.put(o("report_time", e.optString("time"), "roadc_type", e.optString("traffic_type"), "position", e.optString("address"), "longitude",
					e.optDouble("lon"), "latitude", e.optDouble("lat")));
		}
		return o("data", a);
	}

	static final String B32 = "0123456789bcdefghjkmnpqrstuvwxyz";

	/** The centre {lat, lon} of a geohash's cell (bits alternate longitude, latitude). */
	static double[] decode(String gh) {
		double[] la = {-90, 90}, lo = {-180, 180};
		int n = 0;
		for (char c : gh.toCharArray())
			for (int b = 4, v = B32.indexOf(c); b >= 0; b--, n++) {
				double[] r = n % 2 == 0 ? lo : la;
				r[(v >> b & 1) == 1 ? 0 : 1] = (r[0] + r[1]) / 2;
			}
		return new double[] {(la[0] + la[1]) / 2, (lo[0] + lo[1]) / 2};
	}

	static String geohash(double lat, double lon, int len) {
		String b32 = B32;
		double[] la = {-90, 90}, lo = {-180, 180};
		StringBuilder s = new StringBuilder();
		for (int bit = 0, ch = 0, n = 0; s.length() < len; n++) {
			double[] r = n % 2 == 0 ? lo : la;
			double v = n % 2 == 0 ? lon : lat, mid = (r[0] + r[1]) / 2;
			ch = ch << 1 | (v >= mid ? 1 : 0);
			r[v >= mid ? 0 : 1] = mid;
			if (++bit == 5) {
				s.append(b32.charAt(ch));
				bit = ch = 0;
			}
		}
		return s.toString();
	}

	public JSONObject getCarRange(JSONObject req) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject f : rows("fences", "user_id", store.user(req).optString("id")))
			a.put(o("id", f.optString("id"), "name", f.optString("name"), "center_lon", f.optDouble("center_lon"), "center_lat", f.optDouble("center_lat"),
					"radius", f.optInt("radius"), "elec_config", f.optString("elec_config")));
		return o("ranges", a);
	}

	public JSONObject getElecAreaInfoByUIDMap(JSONObject req) throws Exception { return getCarRange(req); }

	public JSONObject updateCarRangeSetting(JSONObject req) throws Exception {
		JSONObject u = store.user(req), r = req.optJSONObject("range");
		if (r == null) throw new Fail("缺少围栏信息");
		List<String> cars = csv(req.optString("car_id"));
		for (String c : cars) {
			JSONObject car = store.car(c);
			if (car == null || !car.optString("user_id").equals(u.optString("id"))) throw new Fail("车辆不存在");
		}
		double lon = num(r.optString("center_lon"), Double.NaN), lat = num(r.optString("center_lat"), Double.NaN);
		if (Double.isNaN(lon) || Double.isNaN(lat)) throw new Fail("围栏中心坐标错误");
		JSONObject f;
		if (r.optString("id").equals("-1") || r.optString("id").isEmpty()) {
			f = o("id", store.nextId("fence"), "user_id", u.optString("id"));
			store.list("fences").put(f);
		} else {
			f = store.find("fences", "id", r.optString("id"));
			if (f == null || !f.optString("user_id").equals(u.optString("id"))) throw new Fail("围栏不存在");
		}
		o(f, "name", r.optString("name"), "center_lon", lon, "center_lat", lat, "radius", (int) num(r.optString("radius"), 100), "io_config",
				r.optString("io_config"), "elec_config", String.join(",", cars));
		return new JSONObject();
	}

	public JSONObject deleteCarRange(JSONObject req) throws Exception {
		JSONObject u = store.user(req), f = store.find("fences", "id", req.optString("range_id"));
		if (f == null || !f.optString("user_id").equals(u.optString("id"))) throw new Fail("围栏不存在");
		store.remove("fences", f);
		return new JSONObject();
	}

	public JSONObject addFavorite(JSONObject req) throws Exception {
		JSONObject u = store.user(req);
		double lon = num(req.optString("lon"), Double.NaN), lat = num(req.optString("lat"), Double.NaN);
		if (Double.isNaN(lon) || Double.isNaN(lat)) throw new Fail("坐标错误");
		store.list("favorites").put(o("id", store.nextId("favorite"), "user_id", u.optString("id"), "name", req.optString("name"), "address",
				req.optString("address"), "lon", String.valueOf(lon), "lat", String.valueOf(lat)));
		return new JSONObject();
	}

	public JSONObject getFavorite(JSONObject req) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject f : rows("favorites", "user_id", store.user(req).optString("id")))
			a.put(o("id", f.optString("id"), "name", f.optString("name"), "address", f.optString("address"), "lon", f.optString("lon"), "lat", f.optString("lat")));
		return o("data", a);
	}

	public JSONObject delFavorite(JSONObject req) throws Exception {
		JSONObject u = store.user(req), f = store.find("favorites", "id", req.optString("favorite_id"));
		if (f == null || !f.optString("user_id").equals(u.optString("id"))) throw new Fail("收藏不存在");
		store.remove("favorites", f);
		return new JSONObject();
	}

	// ------------------------------------------------------------------ maintenance

	static String[] item(String id) {
		for (String[] it : ITEMS) if (it[0].equals(id)) return it;
		return null;
	}

	static String names(String ids) {
		List<String> r = new ArrayList<>();
		for (String id : csv(ids)) if (item(id) != null) r.add(item(id)[1]);
		return String.join(",", r);
	}

	/** The car's maintenance records, newest first. */
	List<JSONObject> records(String carId) {
		List<JSONObject> l = rows("maint_records", "car_id", carId);
		l.sort((a, b) -> a.optString("date").equals(b.optString("date")) ? Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id"))
				: b.optString("date").compareTo(a.optString("date")));
		return l;
	}

	/**
	 * Next service per catalogue item, soonest first: the last record holding the item (else the car's purchase date or
	 * first report, and first_mileage) plus the item's intervals, unless the user set it (maint_remind). over_flag "1" =
	 * overdue at mile / today, "0" = due with the next service (within 1000 km / 30 days of the soonest), "255" = later.
	 */
	List<JSONObject> advice(JSONObject car, double mile) {
		String carId = car.optString("id"), start = isDate(car.optString("buy_date")) ? car.optString("buy_date") : "";
		if (start.isEmpty()) {
			List<JSONObject> f = rows("reports", "car_id", carId);
			if (!f.isEmpty()) start = f.get(0).optString("time").substring(0, 10);
		}
		List<JSONObject> recs = records(carId), r = new ArrayList<>();
		for (String[] it : ITEMS) {
			double bm = num(car.optString("first_mileage"), 0);
			String bd = start;
			for (JSONObject rec : recs)
				if (csv(rec.optString("mitem_id")).contains(it[0])) {
					bm = num(rec.optString("fact_mileage"), bm);
					bd = rec.optString("date");
					break;
				}
			long nm = Math.round(bm) + Long.parseLong(it[3]);
			String nt = isDate(bd) ? LocalDate.parse(bd).plusMonths(Integer.parseInt(it[4])).toString() : "null";
			for (JSONObject ov : rows("maint_remind", "car_id", carId))
				if (ov.optString("mitem_id").equals(it[0])) {
					nm = (long) num(ov.optString("next_mileage"), nm);
					nt = isDate(ov.optString("next_time")) ? ov.optString("next_time") : nt;
				}
			r.add(o("mitem_id", it[0], "mitem_name", it[1], "next_mileage", String.valueOf(nm), "next_time", nt, "mitem_type", it[5], "interval_mileage",
					it[3], "interval_time", it[4], "photo_id", Integer.parseInt(it[2])));
		}
		r.sort(Comparator.comparingLong(x -> Long.parseLong(x.optString("next_mileage"))));
		long min = Long.parseLong(r.get(0).optString("next_mileage"));
		String minT = "9999-12-31", today = Store.today();
		for (JSONObject x : r) if (!x.optString("next_time").equals("null") && x.optString("next_time").compareTo(minT) < 0) minT = x.optString("next_time");
		String soonT = minT.startsWith("9999") ? minT : LocalDate.parse(minT).plusDays(30).toString();
		for (JSONObject x : r) {
			long nm = Long.parseLong(x.optString("next_mileage"));
			String nt = x.optString("next_time");
			boolean dated = !nt.equals("null");
			Store.put(x, "over_flag", mile >= nm || dated && nt.compareTo(today) <= 0 ? "1" : nm <= min + 1000 || dated && nt.compareTo(soonT) <= 0 ? "0" : "255");
		}
		return r;
	}

	public JSONObject getMaintainItem(JSONObject req) throws Exception {
		store.user(req);
		JSONArray a = new JSONArray();
		for (String[] it : ITEMS) a.put(o("mitem_id", it[0], "mitem_name", it[1]));
		return o("data", a);
	}

	public JSONObject getMaintenanceItemList(JSONObject req) throws Exception {
		store.user(req);
		JSONArray a = new JSONArray();
		for (String[] it : ITEMS) a.put(o("id", it[0], "name", it[1], "type", it[5]));
		return o("data", a);
	}

	JSONObject fillRecord(JSONObject r, JSONObject req) throws Fail {
		if (!isDate(req.optString("date"))) throw new Fail("日期格式错误");
		for (String k : new String[] {"date", "plan_mileage", "fact_mileage", "money", "type", "remark", "video_file", "photo_file", "add_person", "mitem_id"})
			Store.put(r, k, req.optString(k));
		return r;
	}

	/** A new record's items start from it: the user's own next-service dates for them are dropped. */
	void dropReminds(final JSONObject r) {
		removeWhere("maint_remind", x -> x.optString("car_id").equals(r.optString("car_id")) && csv(r.optString("mitem_id")).contains(x.optString("mitem_id")));
	}

	public JSONObject addMaintenanceRecord(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		for (JSONObject r : rows("maint_records", "car_id", car.optString("id")))
			if (r.optString("date").equals(req.optString("date"))) return o("code", -2, "msg", "已存在同一日期的保养记录", "maintain_id", r.optString("id"));
		JSONObject r = fillRecord(o("id", store.nextId("maint_record"), "car_id", car.optString("id")), req);
		store.list("maint_records").put(r);
		dropReminds(r);
		return new JSONObject();
	}

	public JSONObject updateMaintenanceRecord(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id"), r = store.find("maint_records", "id", req.optString("record_id"));
		if (r == null || !r.optString("car_id").equals(car.optString("id"))) throw new Fail("保养记录不存在");
		String items = r.optString("mitem_id");
		fillRecord(r, req);
		// the edit screen sends no ids when the items were not picked again: they stay as they were
		if (r.optString("mitem_id").isEmpty()) Store.put(r, "mitem_id", items);
		dropReminds(r);
		return new JSONObject();
	}

	public JSONObject delMaintainItem(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "vel_id"), r = store.find("maint_records", "id", req.optString("maintain_id"));
		if (r == null || !r.optString("car_id").equals(car.optString("id"))) throw new Fail("保养记录不存在");
		store.remove("maint_records", r);
		return new JSONObject();
	}

	public JSONObject getMyNewMaintenanceRecord(JSONObject req) throws Exception {
		List<JSONObject> recs = records(myCar(req, "car_id").optString("id"));
		JSONArray total = new JSONArray(), detail = new JSONArray();
		for (String[] it : ITEMS) {
			int n = 0;
			for (JSONObject r : recs) if (csv(r.optString("mitem_id")).contains(it[0])) n++;
			total.put(o("type", it[1], "count", String.valueOf(n)));
		}
		for (JSONObject r : recs)
			detail.put(o("id", r.optString("id"), "fact_mileage", r.optString("fact_mileage"), "item", names(r.optString("mitem_id")), "money",
					r.optString("money"), "plan_mileage", r.optString("plan_mileage"), "date", r.optString("date"), "type", r.optString("type"), "remark",
					r.optString("remark")));
		return o("data", o("total", total, "detail", detail));
	}

	public JSONObject getMyMaintenanceRecord(JSONObject req) throws Exception { return getMyNewMaintenanceRecord(req); }

	public JSONObject getMaintenanceInfo(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		double odo = odo(car);
		JSONObject res = o("car_mile", String.valueOf((long) odo));
		List<JSONObject> recs = records(car.optString("id"));
		JSONObject lr = recs.isEmpty() ? null : recs.get(0);
		if (lr != null) {
			String fact = lr.optString("fact_mileage"), plan = lr.optString("plan_mileage");
			Store.put(res, "last_record", o("mile_title", num(plan, 0) > 0 ? plan : fact, "date", lr.optString("date"), "mile", fact, "cost",
					lr.optString("money"), "items_str", names(lr.optString("mitem_id"))));
		}
		List<JSONObject> adv = advice(car, odo);
		List<String> items = new ArrayList<>();
		boolean over = false;
		String nm = adv.get(0).optString("next_mileage"), nt = "null"; // the soonest mileage and the soonest date of the items due
		for (JSONObject a : adv)
			if (!a.optString("over_flag").equals("255")) {
				items.add(a.optString("mitem_name"));
				over |= a.optString("over_flag").equals("1");
				String t = a.optString("next_time");
				if (!t.equals("null") && (nt.equals("null") || t.compareTo(nt) < 0)) nt = t;
			}
		Store.put(res, "next_record", o("mile_title", nm, "mile", nm, "items_str", String.join(",", items), "suggest", (over ? "已到保养时间，" : "")
				+ "建议在行驶至 " + nm + " 公里" + (nt.equals("null") ? "" : "或 " + nt + " 前") + "进行保养：" + String.join("、", items)));
		return res;
	}

	public JSONObject getMaintainSuggestNext(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "vel_id");
		return o("data", new JSONArray(advice(car, num(req.optString("mileage_total"), odo(car)))));
	}

	void remind(JSONObject car, String item, String mile, String time) throws Fail {
		if (item(item) == null) throw new Fail("保养项目不存在");
		if (!isDate(time) || time.compareTo(Store.today()) <= 0) throw new Fail("下次保养日期需晚于今天");
		if (num(mile, -1) < 0) throw new Fail("请输入正确的里程");
		final String carId = car.optString("id");
		removeWhere("maint_remind", x -> x.optString("car_id").equals(carId) && x.optString("mitem_id").equals(item));
		store.list("maint_remind").put(o("car_id", carId, "mitem_id", item, "next_mileage", mile, "next_time", time));
	}

	public JSONObject updMaintainRemindInfo(JSONObject req) throws Exception {
		remind(myCar(req, "vel_id"), req.optString("mitem_id"), req.optString("next_mileage"), req.optString("next_time"));
		return new JSONObject();
	}

	public JSONObject updMaintainRemindInfoNext(JSONObject req) throws Exception {
		final JSONObject car = myCar(req, "vel_id");
		List<String> ids = csv(req.optString("mitem_ids"));
		if (ids.isEmpty()) removeWhere("maint_remind", x -> x.optString("car_id").equals(car.optString("id")));
		for (String id : ids) remind(car, id, req.optString("next_mileage"), req.optString("next_time"));
		return new JSONObject();
	}

	// ------------------------------------------------------------------ expense book

	public JSONObject addBookkeepingRecord(JSONObject req) throws Exception {
		JSONObject car = myCar(req, "car_id");
		int type = (int) num(req.optString("type"), -1);
		if (type < 0 || type >= BOOK_TITLES.length) throw new Fail("请选择类别");
		if (num(req.optString("cost"), -1) <= 0) throw new Fail("请输入金额");
		if (!isDate(req.optString("date"))) throw new Fail("日期格式错误");
		String id = store.nextId("bookkeeping");
		store.list("bookkeeping").put(o("id", id, "car_id", car.optString("id"), "type", String.valueOf(type), "title", BOOK_TITLES[type], "cost",
				req.optString("cost"), "remarks", req.optString("remarks", req.optString("remark")), "date", req.optString("date"), "mile",
				req.optString("mile"), "oil", req.optString("oil")));
		return o("data", o("id", id));
	}

	public JSONObject deleteBookkeepingRecord(JSONObject req) throws Exception {
		JSONObject u = store.user(req), r = store.find("bookkeeping", "id", req.optString("record_id")), car = r == null ? null : store.car(r.optString("car_id"));
		if (car == null || !car.optString("user_id").equals(u.optString("id"))) throw new Fail("记录不存在");
		store.remove("bookkeeping", r);
		return o("record_id", r.optString("id"));
	}

	List<JSONObject> book(JSONObject req) throws Fail {
		String from = req.optString("start_date"), to = req.optString("end_date"), type = req.optString("type", "-1");
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject b : rows("bookkeeping", "car_id", myCar(req, "car_id").optString("id")))
			if (b.optString("date").compareTo(from) >= 0 && (to.isEmpty() || b.optString("date").compareTo(to) <= 0)
					&& (type.equals("-1") || type.isEmpty() || type.equals(b.optString("type")))) r.add(b);
		r.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return r;
	}

	public JSONObject getMyBookkeeping(JSONObject req) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject b : book(req))
			a.put(o("cost", b.optString("cost"), "id", b.optString("id"), "type", b.optString("type"), "title", b.optString("title"), "remarks",
					b.optString("remarks"), "date", b.optString("date")));
		if (a.length() == 0) throw new Fail("暂无记录");
		return o("record", a);
	}

	public JSONObject getCostSummary(JSONObject req) throws Exception {
		JSONObject r = o("type", "-1");
		for (String k : new String[] {"token", "car_id", "start_date", "end_date"}) Store.put(r, k, req.optString(k));
		double[] per = new double[BOOK_TITLES.length];
		double total = 0;
		for (JSONObject b : book(r)) {
			double c = num(b.optString("cost"), 0);
			per[(int) num(b.optString("type"), 7)] += c;
			total += c;
		}
		JSONArray d = new JSONArray();
		for (int i = 0; i < per.length; i++) if (per[i] > 0) d.put(o("title", BOOK_TITLES[i], "value", amount(per[i])));
		return o("total_cost", amount(total), "cost_detail", d);
	}

	static String amount(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : f2(d); }
}
