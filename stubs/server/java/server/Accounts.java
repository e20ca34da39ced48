// Part of the stand-in backend (stubs/server): accounts, profile, cars and device binding,
// notifications and per-car settings, SIM data packages and orders, referral, coupons and
// reference data (fuel prices, violations, ads, insurance quotes). Every public method
// "JSONObject cmd(JSONObject req)" answers POST /NewVehicle/cmd from the state in Store.
// SMS/e-mail codes cannot be sent: they are printed on the console and kept on the user row.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Random;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class Accounts {
	static final String VISITOR = "test_32e22fa4f6bd";
	static final String[] PROFILE = {"nick_name", "birthday", "user_sex", "user_mobile", "email", "conn_person", "conn_tel",
			"rest_city", "self_sign", "qq_no", "twitter_no"};
	static final String[] CAR = {"vel_carno", "vel_brand", "vel_model", "vel_type", "transmission", "fuel_type", "discharge",
			"first_mileage", "buy_date", "ncheck_date", "ninsure_date", "vin_code", "brand_logo"};
	/** Per-car reminder switches; Store.notify skips a notification whose title names a switch that is off. */
	static final String[] REMINDERS = {"保养提醒", "故障提醒", "电子围栏提醒", "年检提醒", "保险到期提醒", "车辆碰撞", "电瓶低电压",
			"设备断电或离线", "来接我提醒", "温馨提醒", "活动资讯提醒"};
	final Store st;
	final Random random = new Random();

	public Accounts(Store st) throws Exception {
		this.st = st;
		seed();
	}

	// ---------------------------------------------------------------- account and profile

	public JSONObject register(JSONObject req) throws Fail {
		String account = account(req.optString("user"));
		if (account.isEmpty()) throw new Fail("用户名不能为空");
		if (st.find("users", "account", account) != null) throw new Fail("用户名已存在");
		JSONObject u = o("id", st.nextId("user"), "account", account, "password", req.optString("password").toLowerCase(),
				"active", "0", "head_photo", "", "gold_coin", 0, "sign_date", "");
		for (String k : PROFILE) Store.put(u, k, "");
		Store.put(u, "nick_name", account);
		Store.put(u, account.contains("@") ? "email" : "user_mobile", account);
		st.list("users").put(u);
		return o("type", sendCode(u, "注册"));
	}

	public JSONObject postVertify(JSONObject req) throws Fail {
		JSONObject u = byAccount(account(req.optString("user")));
		checkCode(u, req);
		String pw = req.optString("password");
		if (!pw.isEmpty() && !pw.equalsIgnoreCase(u.optString("password"))) throw new Fail("密码错误");
		Store.put(u, "active", "1");
		return session(u);
	}

	public JSONObject login(JSONObject req) throws Fail {
		boolean visitor = req.optInt("type") == 1;
		JSONObject u = st.find("users", "account", visitor ? VISITOR : req.optString("phone"));
		if (u == null) throw new Fail("用户不存在");
		if (!visitor && !u.optString("password").equalsIgnoreCase(req.optString("password"))) throw new Fail("密码错误");
		if (!u.optString("active").equals("1")) return o("code", 2, "type", sendCode(u, "激活"), "msg", "账号未激活，验证码已发送");
		return session(u);
	}

	public JSONObject forgetPassword(JSONObject req) throws Fail {
		JSONObject u = byAccount(req.optString("user"));
		return o("type", Integer.parseInt(sendCode(u, "找回密码")), "user_id", u.optString("id"));
	}

	public JSONObject getBackPasswordVertify(JSONObject req) throws Fail {
		JSONObject u = byAccount(req.optString("user"));
		checkCode(u, req);
		Store.put(u, "reset_ok", "1");
		return new JSONObject();
	}

	/** Allowed after getBackPasswordVertify or while the user has a live session (changing the password when logged in). */
	public JSONObject resetPassword(JSONObject req) throws Fail {
		JSONObject u = st.userById(req.optString("user_id"));
		if (u == null) throw new Fail("用户不存在");
		if (!u.optString("reset_ok").equals("1") && !st.hasSession(u.optString("id"))) throw new Fail("请先验证手机号");
		if (req.optString("password").isEmpty()) throw new Fail("密码不能为空");
		Store.put(u, "password", req.optString("password").toLowerCase());
		Store.put(u, "reset_ok", "");
		return new JSONObject();
	}

	public JSONObject signin(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		if (u.optString("sign_date").equals(Store.today())) throw new Fail("今天已经签到过了");
		Store.put(u, "sign_date", Store.today());
		Store.put(u, "gold_coin", u.optInt("gold_coin") + 5);
		return o("icon_count", String.valueOf(u.optInt("gold_coin")));
	}

	public JSONObject getUserInfo(JSONObject req) throws Fail {
		JSONObject u = st.user(req), d = o("user_id", u.optString("id"), "head_photo", st.fileUrl(u.optString("head_photo")));
		for (String k : PROFILE) Store.put(d, k, u.optString(k));
		return o("data", d);
	}

	public JSONObject updateUserInfo(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		for (String k : PROFILE) Store.put(u, k, req.optString(k));
		return new JSONObject();
	}

	public JSONObject updateHeadImg(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		byte[] img = Base64.getMimeDecoder().decode(req.optString("img"));
		if (img.length == 0) throw new Fail("图片为空");
		String name = "head_" + u.optString("id") + "_" + System.currentTimeMillis() + ".jpg";
		st.obj("files").remove(u.optString("head_photo"));
		st.putFile(name, img);
		Store.put(u, "head_photo", name);
		return o("imgUrl", st.fileUrl(name));
	}

	public JSONObject baiduPushUserId(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		for (String k : new String[] {"bd_user_id", "bd_channel_id", "bd_apply_id"}) Store.put(u, k, req.optString(k));
		return new JSONObject();
	}

	/** code 0: the app is the latest version; code 1 names the newer one. */
	public JSONObject chkAppVersionInfo(JSONObject req) throws Fail {
		JSONObject v = st.obj("app_version");
		if (req.optInt("version_code") < v.optInt("version_code")) throw new Fail("有新版本" + v.optString("version_no"));
		return new JSONObject();
	}

	public JSONObject feedback(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		st.list("feedback").put(o("id", st.nextId("feedback"), "user_id", u.optString("id"), "msg", req.optString("msg"),
				"type", req.optString("type"), "time", Store.now()));
		return new JSONObject();
	}

	/** Start-screen ad (file_type 1) and banners (2) no bigger than file_size MB. */
	public JSONObject getFileUploadRec(JSONObject req) {
		JSONArray ads = st.list("ads"), r = new JSONArray();
		double max = req.optDouble("file_size", 5) * 1024 * 1024;
		for (int i = 0; i < ads.length(); i++) {
			JSONObject a = ads.optJSONObject(i);
			byte[] f = st.file(a.optString("file"));
			if (f != null && f.length <= max)
				r.put(o("file_type", a.optString("file_type"), "file_path", st.fileUrl(a.optString("file")), "link_url", st.fileUrl(a.optString("link"))));
		}
		return o("flag", r.length(), "data", r);
	}

	// ---------------------------------------------------------------- cars and devices

	public JSONObject getMyCarList(JSONObject req) throws Fail {
		JSONArray cars = st.carsOf(st.user(req).optString("id")), r = new JSONArray();
		for (int i = 0; i < cars.length(); i++) {
			JSONObject c = cars.optJSONObject(i), x = o("vel_id", c.optString("id"), "vhicle_type", c.optString("vel_type"),
					"is_bind", c.optString("is_default"), "dev_no", c.optString("dev_no"), "imei", c.optString("imei"),
					"imsi", c.optString("imsi"), "vel_mobile", c.optString("vel_mobile"));
			for (String k : CAR) if (!k.equals("vel_type")) Store.put(x, k, c.optString(k));
			r.put(x);
		}
		return o("cars", r);
	}

	public JSONObject addCarDetail(JSONObject req) throws Fail {
		JSONObject c = newCar(st.user(req));
		setCar(c, req);
		st.list("cars").put(c);
		return new JSONObject();
	}

	public JSONObject updateCarDetail(JSONObject req) throws Fail {
		setCar(ownCar(st.user(req), req.optString("car_id")), req);
		return new JSONObject();
	}

	public JSONObject deleteMyCar(JSONObject req) throws Fail {
		JSONObject u = st.user(req), c = ownCar(u, req.optString("car_id"));
		if (!c.optString("dev_no").isEmpty()) throw new Fail("请先解绑设备");
		st.remove("cars", c);
		JSONArray rest = st.carsOf(u.optString("id"));
		if (c.optString("is_default").equals("1") && rest.length() > 0) makeDefault(u, rest.optJSONObject(0));
		return new JSONObject();
	}

	public JSONObject changeDefaultCar(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		makeDefault(u, ownCar(u, req.optString("car_id")));
		return new JSONObject();
	}

	public JSONObject bindCar(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		attach(u, ownCar(u, req.optString("car_id")), req.optString("obd"));
		return new JSONObject();
	}

	/** Binding from a user without a car: the car record for this box (created with the placeholder brand). */
	public JSONObject getVehicleID(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		String dev = device(req.optString("p_dev_no"));
		JSONObject c = st.carByDev(dev);
		if (c != null && !c.optString("user_id").equals(u.optString("id"))) throw new Fail("该设备已被其他车辆绑定");
		if (c == null) {
			c = newCar(u);
			Store.put(c, "vel_brand", "嘟嘟品牌");
			Store.put(c, "dev_no", dev);
			st.list("cars").put(c);
		}
		makeDefault(u, c);
		return o("data", o("velID", c.optString("id")));
	}

	public JSONObject bindMyCar(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		attach(u, ownCar(u, req.optString("vel_id")), req.optString("dev_no"));
		return new JSONObject();
	}

	public JSONObject unbindCar(JSONObject req) throws Fail {
		JSONObject c = ownCar(st.user(req), req.optString("car_id"));
		String obd = req.optString("obd");
		if (!obd.isEmpty() && !obd.equals(c.optString("dev_no"))) throw new Fail("设备号不符");
		Store.put(c, "dev_no", "");
		return new JSONObject();
	}

	// ---------------------------------------------------------------- notifications and settings

	public JSONObject getNotificationList(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		String read = req.optInt("type", 1) == 2 ? "1" : "0";
		int size = Math.max(1, req.optInt("pageSize", 10)), skip = (Math.max(1, req.optInt("pageStart", 1)) - 1) * size;
		JSONArray all = st.list("notifications"), r = new JSONArray();
		for (int i = all.length() - 1; i >= 0 && r.length() < size; i--) {
			JSONObject n = all.optJSONObject(i);
			if (!n.optString("user_id").equals(u.optString("id")) || !n.optString("read").equals(read) || skip-- > 0) continue;
			r.put(o("id", n.optString("id"), "title", n.optString("title"), "content", n.optString("content"), "type", n.optString("type"),
					"time", n.optString("time"), "type_desp", n.optString("type_desp")));
		}
		return o("data", r);
	}

	public JSONObject changeNotificationStatus(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		for (String id : req.optString("notification_id").split(",")) {
			JSONObject n = st.find("notifications", "id", id.trim());
			if (n != null && n.optString("user_id").equals(u.optString("id"))) Store.put(n, "read", "1");
		}
		return o("unread_count", unread(u));
	}

	public JSONObject deleteNotification(JSONObject req) throws Fail {
		JSONObject u = st.user(req), n = st.find("notifications", "id", req.optString("notification_id"));
		if (n == null || !n.optString("user_id").equals(u.optString("id"))) throw new Fail("消息不存在");
		st.remove("notifications", n);
		return new JSONObject();
	}

	public JSONObject getRemindingSetting(JSONObject req) throws Fail {
		return o("data", ownCar(st.user(req), req.optString("car_id")).optJSONArray("reminders"));
	}

	/** state is "<number>,<state>". */
	public JSONObject postRemindingSetting(JSONObject req) throws Fail {
		JSONArray rs = ownCar(st.user(req), req.optString("car_id")).optJSONArray("reminders");
		String[] p = req.optString("state").split(",");
		for (int i = 0; p.length == 2 && i < rs.length(); i++) {
			if (rs.optJSONObject(i).optString("number").equals(p[0].trim())) {
				Store.put(rs.optJSONObject(i), "state", p[1].trim());
				return new JSONObject();
			}
		}
		throw new Fail("设置项不存在");
	}

	public JSONObject getPrivacySetting(JSONObject req) throws Fail {
		return o("state", ownCar(st.user(req), req.optString("car_id")).optString("open_flag", "0"));
	}

	public JSONObject privacySetting(JSONObject req) throws Fail {
		Store.put(ownCar(st.user(req), req.optString("car_id")), "open_flag", req.optString("open_flag"));
		return new JSONObject();
	}

	// ---------------------------------------------------------------- SIM data packages

	public JSONObject getPayPackageList(JSONObject req) throws Fail {
		st.user(req);
		return o("card", st.list("packages"));
	}

	public JSONObject getPhoneCardList(JSONObject req) throws Fail {
		return getPayPackageList(req);
	}

	/** A pending order for the package whose title (shortened or whole) and price the app sends; the sign is an MD5 over the order text. */
	public JSONObject getSign(JSONObject req) throws Fail {
		JSONObject u = st.user(req), p = null, car = defaultCar(u);
		JSONArray ps = st.list("packages");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject x = ps.optJSONObject(i);
			String t = x.optString("title"), sub = req.optString("subject");
			if ((shortTitle(t).equals(sub) || t.equals(sub)) && Math.abs(x.optDouble("price") - req.optDouble("price", -1)) < 0.005) p = x;
		}
		String no = req.optString("outTradeNo");
		if (p == null) throw new Fail("套餐不存在");
		JSONObject old = st.find("orders", "id", no); // an unpaid order of this user may be signed again (paying once more)
		if (no.isEmpty() || old != null && (!old.optString("user_id").equals(u.optString("id")) || old.optString("state").equals("1"))) throw new Fail("订单号无效");
		if (old != null) st.remove("orders", old);
		st.list("orders").put(o("id", no, "user_id", u.optString("id"), "car_id", car == null ? "" : car.optString("id"),
				"package_id", p.optString("id"), "state", "0", "time", Store.now()));
		String info = "out_trade_no=\"" + no + "\"&subject=\"" + req.optString("subject") + "\"&body=\"" + req.optString("body")
				+ "\"&total_fee=\"" + req.optString("price") + "\"";
		return o("data", o("orderInfo", info, "sign", Store.md5(info + "&key=dudu-stand-in")));
	}

	/** Confirms order outTradeNo and credits its package to the car's SIM; error text goes in "data". */
	public JSONObject addFlux(JSONObject req) throws Fail {
		JSONObject u = st.user(req), ord = st.find("orders", "id", req.optString("outTradeNo"));
		if (ord == null) return o("code", 2, "msg", "订单不存在", "data", "订单不存在");
		if (ord.optString("state").equals("1")) return o("code", 3);
		JSONObject car = st.car(ord.optString("car_id"));
		if (!ord.optString("user_id").equals(u.optString("id")) || car == null) return o("code", 1, "msg", "订单无效", "data", "订单无效");
		credit(u, car, st.find("packages", "id", ord.optString("package_id")));
		Store.put(ord, "state", "1");
		return new JSONObject();
	}

	public JSONObject buyNewPhoneCard(JSONObject req) throws Fail {
		JSONObject u = st.user(req), p = st.find("packages", "id", req.optString("id"));
		if (p == null) throw new Fail("套餐不存在");
		credit(u, ownCar(u, req.optString("car_id")), p);
		return new JSONObject();
	}

	public JSONObject buyPhoneCard(JSONObject req) throws Fail {
		return buyNewPhoneCard(req);
	}

	public JSONObject getPayPackageRec(JSONObject req) throws Fail {
		JSONObject c = ownCar(st.user(req), req.optString("car_id"));
		JSONArray all = st.list("purchases"), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optString("car_id").equals(c.optString("id"))) r.put(all.optJSONObject(i));
		return o("data", r);
	}

	/** SIM balance in KB: packages still valid, less the data the box reported since the oldest of them began. */
	public JSONObject getTrafficTotalLdd(JSONObject req) throws Fail {
		JSONObject c = ownCar(st.user(req), req.optString("vel_id"));
		JSONArray act = active(c);
		double mb = 0, sms = 0;
		for (int i = 0; i < act.length(); i++) {
			mb += act.optJSONObject(i).optDouble("mb");
			sms += act.optJSONObject(i).optDouble("sms");
		}
		String since = act.length() > 0 ? act.optJSONObject(0).optString("beginDate") : Store.today();
		return o("info", o("fluxTotal", mb * 1024, "fluxRemain", Math.max(0, mb - used(c, since, "mb")) * 1024,
				"smsRemain", num(Math.max(0, sms - used(c, since, "sms")))));
	}

	/** One row per valid package; the reported use is charged to the oldest package first. */
	public JSONObject getTrafficInfoLdd(JSONObject req) throws Fail {
		JSONObject c = ownCar(st.user(req), req.optString("vel_id"));
		JSONArray act = active(c), r = new JSONArray();
		double left = act.length() > 0 ? used(c, act.optJSONObject(0).optString("beginDate"), "mb") : 0;
		for (int i = 0; i < act.length(); i++) {
			JSONObject p = act.optJSONObject(i);
			double total = p.optDouble("mb"), done = Math.min(total, left);
			left -= done;
			r.put(o("OFFER_NAME", p.optString("name"), "ACCU_NAME", "国内通用流量", "START_TIME", p.optString("beginDate"),
					"END_TIME", p.optString("endDate"), "UNIT_NAME", "M", "CUMULATION_TOTAL", num(total), "CUMULATION_ALREADY", num(done),
					"CUMULATION_LEFT", num(total - done), "OFFER_TYPE", "1"));
		}
		return o("info", o("cumulRspList", r));
	}

	// ---------------------------------------------------------------- referral, coupons, reference data

	/** Referral rows (data "referrals": user_id, customer_name, c_mobile, discount_price, purchase_state, taken) of the user. */
	public JSONObject getCustomerRecommendInfo(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		JSONArray cur = new JSONArray(), his = new JSONArray(), all = st.list("referrals"), w = st.list("withdrawals");
		double total = 0, surplus = 0, taken = 0, cash = 0;
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.optJSONObject(i);
			if (!r.optString("user_id").equals(u.optString("id"))) continue;
			boolean ok = r.optInt("purchase_state") == 1, t = r.optString("taken").equals("1");
			double m = ok ? r.optDouble("discount_price", 0) : 0;
			total += m;
			if (t) taken += m; else surplus += m;
			if (!t && ok) n++;
			(t ? his : cur).put(o("customer_name", r.optString("customer_name"), "c_mobile", r.optString("c_mobile"),
					"discount_price", r.optString("discount_price"), "purchase_state", r.optInt("purchase_state")));
		}
		for (int i = 0; i < w.length(); i++) if (w.optJSONObject(i).optString("user_id").equals(u.optString("id"))) cash += w.optJSONObject(i).optDouble("withdraws_cash");
		JSONObject money = o("total_money", num(total), "take_money", num(taken), "surplus_money", num(surplus),
				"surplus_cash", num(surplus * ratio(n)), "withdraws_cash", num(cash), "take_count", String.valueOf(his.length()),
				"total_count", String.valueOf(cur.length() + his.length()), "surplus_count", String.valueOf(n));
		return o("data", o("userinfo", cur, "history_rec", his, "moneyinfo", money, "recommend_code", code(u, "recommend_code", "R")));
	}

	/** Withdraws the share of the current referrals' money (from 3 valid referrals on); result 0 = accepted. */
	public JSONObject upCustomerWidthdrawsCashRecAdd(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		if (req.optString("pay_account").isEmpty()) throw new Fail("请输入支付宝账号");
		JSONArray all = st.list("referrals"), mine = new JSONArray();
		double money = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.optJSONObject(i);
			if (r.optString("user_id").equals(u.optString("id")) && !r.optString("taken").equals("1") && r.optInt("purchase_state") == 1) {
				mine.put(r);
				money += r.optDouble("discount_price", 0);
			}
		}
		if (mine.length() < 3) return o("data", o("result", 1));
		for (int i = 0; i < mine.length(); i++) Store.put(mine.optJSONObject(i), "taken", "1");
		st.list("withdrawals").put(o("id", st.nextId("withdrawal"), "user_id", u.optString("id"), "take_money", num(money),
				"take_count", mine.length(), "withdraws_cash", money * ratio(mine.length()), "pay_account", req.optString("pay_account"), "time", Store.now()));
		return o("data", o("result", 0));
	}

	/** The user's coupon code for the car vel_id ("0" = no car), made once and kept on the user row. */
	public JSONObject callFenvazaCheckCode(JSONObject req) throws Fail {
		String car = req.optString("vel_id", "0");
		return o("fenvazaCheckCode", code(st.user(req), car.equals("0") || car.isEmpty() ? "check_code" : "check_code_" + car, "FV"));
	}

	public JSONObject getOilInfo(JSONObject req) {
		JSONObject oil = st.obj("oil");
		String addr = req.optString("address"), key = "全国";
		for (java.util.Iterator<String> it = oil.keys(); it.hasNext();) {
			String k = it.next();
			if (addr.startsWith(k)) key = k;
		}
		return o("data", oil.optJSONArray(key));
	}

	public JSONObject getParameters(JSONObject req) throws Fail {
		st.user(req);
		JSONArray v = violations(req.optString("hphm"));
		if (v.length() == 0) throw new Fail("恭喜，您没有任何违章记录"); // the client shows an empty list for code 0, so "none" is this failure
		return o("data", v);
	}

	/** Premiums for car_price and seat_count by the same rates as the app's own calculator. */
	public JSONObject calcInsurance(JSONObject req) throws Fail {
		st.user(req);
		double price = req.optDouble("car_price", 0);
		if (price <= 0) throw new Fail("请输入车价");
		boolean small = req.optInt("seat_count", 5) < 6;
		int strong = small ? 950 : 1100, third = small ? 746 : 674, damage = (int) ((small ? 459 : 550) + price * 0.01088);
		int stolen = (int) (small ? 102 + price * 0.004505 : 119 + price * 0.00374), glass = (int) (price * 0.0015);
		int combust = (int) (price * 0.0015), nodeduct = (int) ((third + damage) * 0.2), business = third + damage + stolen + glass + combust + nodeduct;
		return o("base", prices(strong, third, damage), "extra1", prices(stolen, glass, combust), "extra2", prices(nodeduct),
				"extra_stop", o("stop_coverage", 0, "stop_days", 0), "business_total", business, "insurance_total", business + strong);
	}

	public JSONObject byInsurance(JSONObject req) throws Fail {
		JSONObject u = st.user(req);
		req.remove("token");
		st.list("insurance_orders").put(Store.put(Store.put(req, "user_id", u.optString("id")), "time", Store.now()));
		return new JSONObject();
	}

	public JSONObject getAutoAfterSale(JSONObject req) {
		return new JSONObject();
	}

	/** GET /NewVehicle/toIllegal.do?userId=..: the violations of the user's cars. */
	public String illegalPage(String userId) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>违章查询</title></head><body><h3>违章查询</h3>");
		JSONArray cars = st.carsOf(userId == null ? "" : userId);
		if (cars.length() == 0) b.append("<p>没有车辆</p>");
		for (int i = 0; i < cars.length(); i++) {
			String plate = cars.optJSONObject(i).optString("vel_carno");
			JSONArray v = violations(plate);
			b.append("<h4>").append(plate.isEmpty() ? "未填车牌" : plate).append("</h4>").append(v.length() == 0 ? "<p>暂无违章记录</p>" : "<table border=\"1\">");
			for (int j = 0; j < v.length(); j++) {
				JSONObject x = v.optJSONObject(j);
				b.append("<tr><td>").append(x.optString("occur_date")).append("</td><td>").append(x.optString("occur_area")).append("</td><td>")
						.append(x.optString("info")).append("</td><td>罚款").append(x.optString("money")).append("元 扣").append(x.optString("fen")).append("分</td></tr>");
			}
			if (v.length() > 0) b.append("</table>");
		}
		return b.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject o(Object... kv) {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) Store.put(r, (String) kv[i], kv[i + 1]);
		return r;
	}

	static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	static String account(String user) {
		return user.endsWith("&lj") ? user.substring(0, user.length() - 3) : user;
	}

	/** The title as the app shortens it for an order: from the first "/" through the last "M" (or "G") dropped. */
	static String shortTitle(String t) {
		int a = t.indexOf("/"), b = t.contains("M") ? t.lastIndexOf("M") : t.contains("G") ? t.lastIndexOf("G") : 0;
		return a < 0 ? t : t.substring(0, a) + t.substring(b + 1);
	}

	static double ratio(int n) {
		return n >= 10 ? 1 : n >= 5 ? 0.8 : n >= 3 ? 0.5 : 0;
	}

	static JSONArray prices(int... p) {
		JSONArray a = new JSONArray();
		for (int x : p) a.put(o("has", true, "price", x));
		return a;
	}

	JSONObject byAccount(String account) throws Fail {
		JSONObject u = st.find("users", "account", account);
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** "Sends" a fresh 6-digit code (printed on the console); returns "1" for SMS, "2" for e-mail. */
	String sendCode(JSONObject u, String why) {
		String code = String.format("%06d", random.nextInt(1000000)), type = u.optString("account").contains("@") ? "2" : "1";
		Store.put(u, "code", code);
		System.out.println("[" + (type.equals("1") ? "SMS" : "E-mail") + " to " + u.optString("account") + "] " + why + "验证码: " + code);
		return type;
	}

	void checkCode(JSONObject u, JSONObject req) throws Fail {
		if (u.optString("code").isEmpty() || !u.optString("code").equals(req.optString("vertify").trim())) throw new Fail("验证码错误");
		Store.put(u, "code", "");
	}

	JSONObject session(JSONObject u) {
		JSONObject def = defaultCar(u);
		JSONArray cars = st.carsOf(u.optString("id")), r = new JSONArray();
		for (int i = 0; i < cars.length(); i++) {
			JSONObject c = cars.optJSONObject(i);
			if (!c.optString("dev_no").isEmpty()) r.put(o("devNo", c.optString("dev_no"), "velCarNo", c.optString("vel_carno"),
					"isBand", c.optString("is_default").equals("1") ? 1 : 0, "velId", c.optString("id"),
					"velMobile", c.optString("vel_mobile"), "vel_brand", c.optString("vel_brand")));
		}
		return o("token", st.newToken(u.optString("id")), "name", u.optString("nick_name"), "avatar_url", st.fileUrl(u.optString("head_photo")),
				"new_message_count", unread(u), "gold_coin", String.valueOf(u.optInt("gold_coin")),
				"active_car_id", def == null || def.optString("dev_no").isEmpty() ? "" : def.optString("id"),
				"isSign", u.optString("sign_date").equals(Store.today()) ? "1" : "0", "user_id", u.optString("id"),
				"user_mobile", u.optString("user_mobile"), "cars", r);
	}

	int unread(JSONObject u) {
		JSONArray a = st.list("notifications");
		int n = 0;
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("user_id").equals(u.optString("id")) && a.optJSONObject(i).optString("read").equals("0")) n++;
		return n;
	}

	/** A code kept on the user row, made once from the user id. */
	String code(JSONObject u, String key, String prefix) {
		if (u.optString(key).isEmpty()) Store.put(u, key, prefix + String.format("%08d", Long.parseLong(Store.md5(key + u.optString("id")).substring(0, 8), 16) % 100000000));
		return u.optString(key);
	}

	JSONObject ownCar(JSONObject u, String id) throws Fail {
		JSONObject c = st.car(id);
		if (c == null || !c.optString("user_id").equals(u.optString("id"))) throw new Fail("车辆不存在");
		return c;
	}

	JSONObject defaultCar(JSONObject u) {
		JSONArray cars = st.carsOf(u.optString("id"));
		for (int i = 0; i < cars.length(); i++) if (cars.optJSONObject(i).optString("is_default").equals("1")) return cars.optJSONObject(i);
		return null;
	}

	void makeDefault(JSONObject u, JSONObject car) {
		JSONArray cars = st.carsOf(u.optString("id"));
		for (int i = 0; i < cars.length(); i++) Store.put(cars.optJSONObject(i), "is_default", cars.optJSONObject(i) == car ? "1" : "0");
	}

	JSONObject newCar(JSONObject u) {
		JSONObject c = o("id", st.nextId("car"), "user_id", u.optString("id"), "dev_no", "", "vel_mobile", "", "imei", "", "imsi", "",
				"is_default", defaultCar(u) == null ? "1" : "0", "open_flag", "0");
		for (String k : CAR) Store.put(c, k, "");
		Store.put(c, "discharge", "0");
		JSONArray rs = new JSONArray();
		for (int i = 0; i < REMINDERS.length; i++) rs.put(o("number", String.valueOf(i + 1), "name", REMINDERS[i], "state", "1"));
		return Store.put(c, "reminders", rs);
	}

	void setCar(JSONObject c, JSONObject req) {
		for (String k : CAR) Store.put(c, k, req.optString(k));
		Store.put(c, "discharge", req.optString("discharge").matches("\\d+") ? req.optString("discharge") : "0");
	}

	static String device(String dev) throws Fail {
		if (!dev.matches("\\d{12}")) throw new Fail("设备号错误，应为12位数字");
		return dev;
	}

	void attach(JSONObject u, JSONObject car, String dev) throws Fail {
		JSONObject other = st.carByDev(device(dev));
		if (other != null && other != car) throw new Fail("该设备已被其他车辆绑定");
		Store.put(car, "dev_no", dev);
		if (defaultCar(u) == null) makeDefault(u, car);
	}

	void credit(JSONObject u, JSONObject car, JSONObject p) {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, p.optInt("valid_duration"));
		st.list("purchases").put(o("id", st.nextId("purchase"), "user_id", u.optString("id"), "car_id", car.optString("id"),
				"name", p.optString("title"), "originalPrice", num(p.optDouble("original_price")), "discountPrice", num(p.optDouble("price")),
				"callAmount", p.optString("call_amount"), "fluxAmount", String.format("%.2f", p.optDouble("traffic")),
				"smsAmount", p.optString("sms_amount"), "validDays", p.optString("valid_duration"), "packageDesp", p.optString("description"),
				"beginDate", Store.today(), "endDate", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), "payTime", Store.now(),
				"mb", p.optDouble("traffic"), "sms", p.optDouble("sms_amount", 0)));
	}

	JSONArray active(JSONObject car) {
		JSONArray all = st.list("purchases"), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.optJSONObject(i);
			if (p.optString("car_id").equals(car.optString("id")) && p.optString("endDate").compareTo(Store.today()) >= 0) r.put(p);
		}
		return r;
	}

	/** Sum of key over the box's SIM usage reports since the date. */
	double used(JSONObject car, String since, String key) {
		JSONArray a = st.list("sim_usage");
		double s = 0;
		for (int i = 0; i < a.length(); i++) {
			JSONObject x = a.optJSONObject(i);
			if (x.optString("dev_no").equals(car.optString("dev_no")) && !car.optString("dev_no").isEmpty() && x.optString("time").compareTo(since) >= 0) s += x.optDouble(key, 0);
		}
		return s;
	}

	JSONArray violations(String plate) {
		JSONArray all = st.list("violations"), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject v = all.optJSONObject(i);
			if (!plate.isEmpty() && v.optString("hphm").equalsIgnoreCase(plate.trim()))
				r.put(o("occur_date", v.optString("occur_date"), "occur_area", v.optString("occur_area"), "info", v.optString("info"),
						"money", v.optString("money"), "fen", v.optString("fen")));
		}
		return r;
	}

	// ---------------------------------------------------------------- reference data

	void seed() throws Exception {
		if (st.find("users", "account", VISITOR) == null) {
			JSONObject v = o("id", st.nextId("user"), "account", VISITOR, "password", Store.md5("123456"), "active", "1", "visitor", "1",
					"head_photo", "", "gold_coin", 0, "sign_date", "");
			for (String k : PROFILE) Store.put(v, k, "");
			st.list("users").put(Store.put(v, "nick_name", "游客"));
		}
		if (!st.data.has("app_version")) Store.put(st.data, "app_version", o("version_code", 1, "version_no", "1.0"));
		if (!st.data.has("packages")) {
			Object[][] ps = {{"月包/500M", 500, 30, 25, 30, "50"}, {"季包/2G", 2048, 90, 72, 90, "150"}, {"年包/6G", 6144, 300, 240, 365, "600"}};
			for (int i = 0; i < ps.length; i++)
				st.list("packages").put(o("id", i + 1, "title", ps[i][0], "traffic", ps[i][1], "original_price", ps[i][2], "price", ps[i][3],
						"valid_duration", ps[i][4], "call_amount", "0", "sms_amount", ps[i][5], "description", "全国通用流量，有效期" + ps[i][4] + "天", "valid_flag", "1"));
		}
		if (!st.data.has("oil")) {
			for (String row : "全国:7.12,7.62;北京:7.15,7.61;上海:7.11,7.57;天津:7.14,7.55;广东:7.17,7.77;江苏:7.12,7.58;浙江:7.12,7.58;山东:7.11,7.67;四川:7.27,7.77;湖北:7.15,7.66".split(";")) {
				String[] kv = row.split(":"), p = kv[1].split(",");
				Store.put(st.obj("oil"), kv[0], new JSONArray().put(o("title", "92#汽油", "price", p[0])).put(o("title", "95#汽油", "price", p[1])));
			}
		}
		if (!st.data.has("violations")) {
			String[][] vs = {{"苏A12345", "2015-03-02 08:31:00", "南京市中山路与珠江路交叉口", "机动车不按交通信号灯规定通行", "200", "6"},
					{"苏A12345", "2015-04-18 17:05:00", "南京市汉中路", "机动车违反规定停放", "150", "0"},
					{"京N8B888", "2015-05-09 10:12:00", "北京市三环路", "驾驶机动车超过规定时速50%以下", "200", "3"}};
			for (String[] v : vs) st.list("violations").put(o("hphm", v[0], "occur_date", v[1], "occur_area", v[2], "info", v[3], "money", v[4], "fen", v[5]));
		}
		if (!st.data.has("ads")) {
			st.list("ads").put(o("file_type", "1", "file", "ad_start.png", "link", "ad_start.html"))
					.put(o("file_type", "2", "file", "ad_banner1.png", "link", "ad_banner1.html"))
					.put(o("file_type", "2", "file", "ad_banner2.png", "link", "ad_banner2.html"));
		}
		st.putFile("ad_start.png", png(360, 640, 0x1e88e5, 0x26c6da));
		st.putFile("ad_banner1.png", png(640, 200, 0xfb8c00, 0xffd54f));
		st.putFile("ad_banner2.png", png(640, 200, 0x43a047, 0xc0ca33));
		for (String n : new String[] {"ad_start", "ad_banner1", "ad_banner2"})
			st.putFile(n + ".html", ("<html><head><meta charset=\"utf-8\"></head><body><img src=\"" + n + ".png\" width=\"100%\"><p>嘟嘟活动</p></body></html>").getBytes("UTF-8"));
	}

	/** A plain vertical gradient picture (no text: headless, no fonts needed). */
	static byte[] png(int w, int h, int top, int bottom) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			int rgb = 0;
			for (int s = 0; s < 24; s += 8) rgb |= (((top >> s & 255) * (h - y) + (bottom >> s & 255) * y) / h) << s;
			for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
