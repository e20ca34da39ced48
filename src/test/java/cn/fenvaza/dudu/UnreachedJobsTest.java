/*
 * Opens screens directly, through App.start or by hosting a fragment in the main screen, with the
 * extras their callers would pass. Each test first builds its data on the test server. It uses the
 * app's own protocols for accounts, cars and box bindings, and reports from the box for trips. The
 * phone's location comes from a simulated GPS fix. Screens are then driven by taps and typing, and
 * the test waits on text, toasts, started intents or server store contents. Screens that return a
 * result are built from the started intent, and their result is handed back with back().
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;

import cn.fenvaza.dudu.common.activity.*;
import cn.fenvaza.dudu.common.activity.server.ActivityDrive;
import cn.fenvaza.dudu.common.activity.server.ActivityFroServerRescue;
import cn.fenvaza.dudu.common.fragment.Fragment_homePage;
import cn.fenvaza.dudu.common.fragment.OtherFragment;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.protocol.*;
import cn.fenvaza.dudu.common.views.CircleProgressBar;
import cn.fenvaza.dudu.search.carviolation.BrowseCity;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The app's screens that nothing starts, started by their host with the extras their callers pass. */
@RunWith(AppTestRunner.class)
public class UnreachedJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();
	/**
	 * Shared by the protocols, the location and permission shadows and fix(), so all of them act
	 * on the same Robolectric application.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	/** A user (password pw1234) with a car of this plate and brand bound to box dev, made through the app's protocols. */
	void carWithBox(String phone, String plate, String brand, String dev) throws Exception {
		srv.newAccount(phone, "pw1234");
		// The delegate comes from the rule, and srv.send runs the request against the test server,
		// so the login happens before car() sends its requests.
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(app, phone, "pw1234", 0, "dev");
		srv.send(p);
		car(plate, brand, dev);
	}

	/** One more car of the user logged in, with this plate and brand, bound to box dev. */
	void car(String plate, String brand, String dev) throws Exception {
		ModelCarInfo c = new ModelCarInfo();
		c.plate_number = plate;
		c.vehicle_brand = brand;
		c.initial_mileage = "1000";
		Protocol_addCarDetail a = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		a.setData(c);
		srv.send(a);
		// The new car's id is taken from the last entry of the server's "cars" list. This relies
		// on the add just sent being appended at the end.
		JSONArray cars = srv.server.store.list("cars");
		Protocol_bindCar b = new Protocol_bindCar().setDelete(srv.delegate(Protocol_bindCar.Protocol_bindCarDelegate.class));
		b.setData(app, cars.getJSONObject(cars.length() - 1).getString("id"), dev);
		srv.send(b);
	}

	/** The box reports a 20-minute trip days ago near 西单: parked 10 min, then 60 km/h, km driven on litres of fuel. */
	void trip(String dev, int daysAgo, double mileage, double km, double fuel, double litres) throws Exception {
		JSONArray g = new JSONArray();
		// Days are turned into milliseconds with a long literal, so large daysAgo values do not
		// overflow int arithmetic.
		long t0 = System.currentTimeMillis() - daysAgo * 86400000L;
		// Three points 10 minutes apart (i = 0, 1, 2), with speed 60 only at i = 1 and ignition
		// off only at i = 2. For mileage 1000, km 12, fuel 10 and litres 2.4 the points read
		// mileage 1000, 1006, 1012 and fuel 10, 11.2, 12.4.
		for (int i = 0; i <= 2; i++)
			g.put(new JSONObject().put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t0 + i * 600000L)))
					.put("lon", 116.375).put("lat", 39.911).put("speed", i == 1 ? 60 : 0).put("mileage", mileage + km * i / 2)
					.put("fuel", fuel + litres * i / 2).put("ignition", i < 2));
		ServiceJobsTest.report(srv, new JSONObject().put("devNo", dev).put("gps", g).toString());
	}

	/** The phone's GPS fix (near 王府井, Beijing). */
	void fix() {
		// The fine-location permission is granted before the fix is simulated, so the app's
		// location code is given a fix under a granted permission.
		shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9150);
		l.setLongitude(116.4100);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Puts the fragment into the main screen's content slot, where the old home page lived. */
	static <T extends Fragment> T host(FragmentActivity main, T f) {
		main.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, f).commit();
		// Runs the replace at once instead of later on the looper, so the caller can read the
		// fragment's getView() right after host returns.
		main.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** Hands the result of a screen started for a result back to its caller, as Android does when it finishes. */
	static void back(Activity caller, Intent started, Activity callee) {
		// The callee must already have finished; otherwise its result code and intent would not
		// yet be the ones it meant to return.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/**
	 * Reads a private field by reflection. getDeclaredField only looks at the object's own runtime
	 * class, so a field declared in a superclass throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static String text(Activity a, int id) {
		return App.text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void oldHomeShowsScoreAndOilPricesThenTheScoreBreakdownAndObd() throws Exception {
		carWithBox("13800003101", "苏A12345", "大众", "002010003101");
		// Two trips: 1000 to 1012 km on 2.4 l forty days ago, then 1012 to 1032 km on 2 l three
		// days ago. The recent one gives the 10.0 figure: 2 l over 20 km is 10 l per 100 km.
		trip("002010003101", 40, 1000, 12, 10, 2.4);
		trip("002010003101", 3, 1012, 20, 12.4, 2);
		fix();
		MainActivity main = ServiceJobsTest.login("13800003101");
		Fragment_homePage home = host(main, new Fragment_homePage());
		fix(); // the next fix's address broadcast gives the province
		View v = home.getView();
		// Both the price text and the visible fuel-use layout are waited for, since the two can
		// arrive at different times.
		App.waitFor(() -> "7.15".equals(App.text(v, R.id.tv_home_type1_money)) && v.findViewById(R.id.layout_oil_wear).getVisibility() == View.VISIBLE);
		assertEquals("95#汽油", App.text(v, R.id.tv_home_oil_type2));
		assertEquals("10.0", App.text(v, R.id.tv_home_hundred_oil_wear));
		assertEquals(98, ((CircleProgressBar) v.findViewById(R.id.circleProgressbar)).getCurProgress());
		home.gotoCarRunAllIndex(); // what a touch on the ring's score calls
		ActivityCarRunAllIndex run = App.next(main, ActivityCarRunAllIndex.class);
		assertEquals("1次", text(run, R.id.tv_idling_count));
		assertEquals("0次", text(run, R.id.tv_acceleration_count));
		assertEquals("98分", text(run, R.id.tv_history));
		assertEquals("中", text(run, R.id.tv_illegal_score)); // 苏A12345 has 6 points in the server's violations
		App.tap(run, R.id.tv_obd);
		Activity_obd obd = App.next(run, Activity_obd.class);
		App.waitFor(() -> !text(obd, R.id.tv_obd_mile).isEmpty());
		// 1032.0 is the last mileage the box reported, the end of the 3-day-old trip.
		assertEquals("1032.0 KM", text(obd, R.id.tv_obd_mile));
		assertEquals("002010003101", text(obd, R.id.tv_obd_devno));
	}

	@Test
	public void pickMeUpSendsThePhonesPlaceToTheCar() throws Exception {
		carWithBox("13800003102", "苏A12346", "大众", "002010003102");
		fix();
		MainActivity main = ServiceJobsTest.login("13800003102");
		// Waits until the app has stored the fix's latitude before the pick-me-up is tapped.
		App.waitFor(() -> AppConstants.lat != 0);
		host(main, new OtherFragment());
		App.tap(main, R.id.layout_pickme);
		App.waitFor(() -> String.valueOf(ServiceJobsTest.toast()).startsWith("来接我的指令已经提交"));
		// The command is read back as the box would get it: a report from this device returns its
		// pending commands, and the first one must be the pick-up.
		JSONObject cmd = ServiceJobsTest.report(srv, "{\"devNo\":\"002010003102\"}").getJSONArray("commands").getJSONObject(0);
		assertEquals("pick_me_up", cmd.getString("cmd"));
		App.tap(main, R.id.layout_seek);
		App.next(main, Activity_Location_seek.class);
	}

	/** Picks a city in BrowseCity as the user does and returns the search screen. */
	static void city(ActivityViolationSearch s, String name) throws Exception {
		App.tap(s, R.id.ll_city);
		Intent started = shadowOf(s).getNextStartedActivity();
		BrowseCity b = Robolectric.buildActivity(BrowseCity.class, started).setup().get();
		ListView lv = (ListView) b.findViewById(R.id.city_listview);
		// Walks the adapter until the item equals the name. A name not in the list runs past the
		// end and fails there.
		int i = 0;
		while (!lv.getAdapter().getItem(i).equals(name)) i++;
		lv.performItemClick(null, i, i);
		// BrowseCity finishes after the item click, and its result is handed back so the search
		// screen shows the picked city.
		back(s, started, b);
	}

	static void search(ActivityViolationSearch s) {
		App.tap(s, R.id.title_right_button_second);
	}

	@Test
	public void violationSearchShowsTheCarsViolationsAndSaysWhenThereAreNone() throws Exception {
		carWithBox("13800003103", "苏A12345", "大众", "002010003103");
		ServiceJobsTest.login("13800003103");
		ActivityViolationSearch s = App.start(ActivityViolationSearch.class);
		city(s, "南京"); // no frame or certificate number, the engine number's last 6
		assertEquals(View.GONE, s.findViewById(R.id.ll_classno).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.ll_registno).getVisibility());
		assertEquals("请输入发动机号后面6位", ((android.widget.TextView) s.findViewById(R.id.cx_engine_number)).getHint().toString());
		assertEquals("苏A12345", text(s, R.id.et_car_no));
		App.type(s, R.id.cx_engine_number, "654321");
		search(s);
		ActivityViolationSearchResult r = App.next(s, ActivityViolationSearchResult.class);
		ListView lv = (ListView) r.findViewById(R.id.lv_main);
		// Three adapter items are the header plus two violation rows.
		App.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3); // the header and two rows
		assertEquals("共 2 条违章", text(r, R.id.tv_ill_conut));
		assertEquals("总罚款 350", text(r, R.id.tv_count));
		assertEquals("总扣分 6", text(r, R.id.tv_count_numbber));
		App.type(s, R.id.et_car_no, "苏A99999");
		search(s);
		App.next(s, ActivityViolationSearchResult.class);
		App.waitFor(() -> "恭喜，您没有任何违章记录".equals(ServiceJobsTest.toast()));
		// Emptying the server's sessions makes the next search fail for the logged-in user.
		srv.server.store.obj("sessions").keySet().clear(); // the session ended: a failure says so, not "no violations"
		App.type(s, R.id.et_car_no, "苏A12345");
		search(s);
		App.next(s, ActivityViolationSearchResult.class);
		App.waitFor(() -> "请重新登录".equals(ServiceJobsTest.toast()));
	}

	@Test
	public void violationFormChecksThePlateAndTheLengthsEachCityRequires() throws Exception {
		// The car has an empty plate, so the plate field starts empty and each step types its own.
		carWithBox("13800003104", "", "大众", "002010003104");
		ServiceJobsTest.login("13800003104");
		ActivityViolationSearch s = App.start(ActivityViolationSearch.class);
		city(s, "海口"); // full frame and engine numbers
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_classno).getVisibility());
		// Each row is plate, frame number, engine number and the toast expected. After each row
		// the loop checks that no result screen was started.
		String[][] steps = { { "苏A1234", "", "", "请输入正确的车牌号" }, { "AA12345", "", "", "请输入正确的车牌号" }, { "苏112345", "", "", "请输入正确的车牌号" },
				{ "琼A12345", "LSVAB2BR0EN12345", "", "请输入车架号" }, { "琼A12345", "LSVAB2BR0EN123456", "E1234567", "请输入发动机号" } };
		for (String[] st : steps) {
			App.type(s, R.id.et_car_no, st[0]);
			App.type(s, R.id.cx_classno, st[1]);
			App.type(s, R.id.cx_engine_number, st[2]);
			search(s);
			assertEquals(st[3], ServiceJobsTest.toast());
			assertEquals(null, shadowOf(s).getNextStartedActivity());
		}
		// After the last row the plate and the 17-character frame number are still in place. Only
		// the engine number changes, from 8 to 9 characters, and the search then goes through.
		App.type(s, R.id.cx_engine_number, "E12345678");
		search(s);
		Intent in = shadowOf(s).getNextStartedActivity();
		assertEquals("28", in.getStringExtra("city_id"));
		assertEquals("LSVAB2BR0EN123456", in.getStringExtra("classno"));
		city(s, "重庆"); // the frame number's last 6
		// After switching city, a 5-character frame number is refused with the last-6 hint, even
		// though the engine number has six characters.
		App.type(s, R.id.cx_classno, "12345");
		App.type(s, R.id.cx_engine_number, "123456");
		search(s);
		assertEquals("请输入车架号后面6位", ServiceJobsTest.toast());
	}

	@Test
	public void feeShowsTheLastTripsCostAndOpensTheFiveMonthStatistics() throws Exception {
		carWithBox("13800003105", "苏A12347", "大众", "002010003105");
		// The same two trips as in the home test: 12 km on 2.4 l, then 20 km on 2 l.
		trip("002010003105", 40, 1000, 12, 10, 2.4);
		trip("002010003105", 3, 1012, 20, 12.4, 2);
		ServiceJobsTest.login("13800003105");
		Activity_fee fee = App.start(Activity_fee.class);
		Object bar = fee.findViewById(R.id.feebar);
		App.waitFor(() -> "14.24".equals(field(bar, "ShowNum"))); // 2 l at 7.12 元
		// Per km the older trip burns 2.4 / 12 = 0.2 l and the newer 2 / 20 = 0.1 l, so the last
		// trip beats one of the two, 50 percent.
		assertEquals(50f, (Float) field(bar, "BeatMuch"), 0.01); // cheaper per km than one of the two trips
		App.tap(fee, R.id.layout_trip_statistics);
		Activity_totalTripStatistics st = App.next(fee, Activity_totalTripStatistics.class);
		ViewGroup rows = (ViewGroup) st.findViewById(R.id.layout_main);
		App.waitFor(() -> rows.getChildCount() == 6);
		// 32.0 is 12 + 20 km over the two trips.
		assertEquals("32.0", text(st, R.id.tv_distance));
		assertEquals("2", text(st, R.id.tv_drive_count));
		View month = null;
		for (int i = 0; i < rows.getChildCount(); i++)
			if (App.text(rows.getChildAt(i), R.id.tv_distance).equals("20.0")) month = rows.getChildAt(i);
		// 14.24 yuan over 20 km is 0.712, shown as 0.71.
		assertEquals("0.71", App.text(month, R.id.tv_per_mile_cost)); // 每公里成本
		assertEquals("10", App.text(month, R.id.tv_average_oil_cost)); // 百公里油耗
		App.tap(fee, R.id.layout_calc_insurance);
		App.next(fee, Activity_calc_insurance.class);
	}

	@Test
	public void feeCarNumberOpensTheCarPickerAndShowsTheCarPicked() throws Exception {
		carWithBox("13800003110", "苏A12350", "大众", "002010003110");
		car("苏A12351", "丰田", "002010003111");
		ServiceJobsTest.login("13800003110");
		Activity_fee fee = App.start(Activity_fee.class);
		assertEquals("苏A12350", text(fee, R.id.tv_car_no));
		App.tap(fee, R.id.tv_car_no);
		Activity_change_car pick = App.next(fee, Activity_change_car.class);
		// The picker is started with the id of the car now shown, looked up on the server by its
		// plate.
		assertEquals(srv.server.store.find("cars", "vel_carno", "苏A12350").getString("id"), pick.getIntent().getStringExtra("id"));
		ConditionJobsTest.tapText(pick.findViewById(R.id.layout_main), "苏A12351");
		back(fee, pick.getIntent(), pick);
		assertEquals("苏A12351", text(fee, R.id.tv_car_no));
	}

	static void pick(int item) {
		// Picks an item in the latest list dialog, the way the seat and limit selectors show their
		// choices.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void insuranceTotalsFollowSeatsPriceCoversAndLimits() throws Exception {
		Activity_calc_insurance c = App.start(Activity_calc_insurance.class);
		// Tapped before any price is calculated, to check that toggling a cover does not need a
		// total yet.
		App.tap(c, R.id.ibtn_damageInsurance_left); // a cover toggled before any calc: nothing to total yet
		App.type(c, R.id.et_car_price, "100000");
		App.tap(c, R.id.btn_calc);
		assertEquals(c.getString(R.string.activity_calc_insurance_tip_101), ServiceJobsTest.toast()); // no seat class yet
		App.tap(c, R.id.layout_seats);
		pick(0); // under 6 seats
		App.type(c, R.id.et_PassengerInsurance, "5");
		App.tap(c, R.id.btn_calc);
		assertEquals("950", text(c, R.id.tv_strong_insurance));
		// third 516 + damage 1547 + theft 552 + glass 150 + fire 150 + no-deductible 412 + no-liability 103 + passengers 250 + scratch 400
		assertEquals("4080", text(c, R.id.tv_business_insurance));
		assertEquals("5030", text(c, R.id.tv_total_insurance));
		App.type(c, R.id.et_car_price, ""); // the covers keep the price of the last calc
		App.tap(c, R.id.ibtn_damageInsurance_left);
		App.tap(c, R.id.ibtn_PassengerInsurance_left);
		// 4080 minus damage 1547 and passengers 250 gives 2283.
		assertEquals("2283", text(c, R.id.tv_business_insurance));
		App.tap(c, R.id.ibtn_thirdInsurance_right);
		// Item 4 of the third-party limit list is the 100万 limit, whose premium is 1630.
		pick(4); // 100万
		assertEquals("1630", text(c, R.id.tv_thirdInsurance_price));
		// 3843 is 1560 above 2283; 1114 of that is the third-party premium rising from 516 to
		// 1630.
		assertEquals("3843", text(c, R.id.tv_business_insurance)); // with no-deductible and no-liability on the new third-party premium
		App.tap(c, R.id.layout_seats);
		pick(1); // 6 seats and more: every cover back on, the limits back to their first values
		App.type(c, R.id.et_car_price, "100000");
		App.tap(c, R.id.btn_calc);
		assertEquals("1100", text(c, R.id.tv_strong_insurance));
		assertEquals("478", text(c, R.id.tv_thirdInsurance_price));
		assertEquals("1638", text(c, R.id.tv_damageInsurance_price));
	}

	/** Referral rows of the user, as the referral programme keeps them (no app request makes them). */
	void referrals(String phone, int n) throws Exception {
		// Each row is worth discount_price 100 and is marked bought, so n rows count as n
		// referrals worth 100 each.
		for (int i = 0; i < n; i++)
			srv.server.store.list("referrals").put(new JSONObject().put("user_id", srv.account(phone).getString("id")).put("customer_name", "好友" + i)
					.put("c_mobile", "1391111000" + i).put("discount_price", "100").put("purchase_state", 1));
	}

	static View page(Activity_recommend r, int i) {
		// Finds a pager page by the tag the support library's FragmentPagerAdapter gives its
		// fragments: "android:switcher:" plus the pager id plus the position.
		return r.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.recomend_pager + ":" + i).getView();
	}

	@Test
	public void referralCashIsWithdrawnToTheAlipayAccountTyped() throws Exception {
		srv.newAccount("13800003106", "pw1234");
		referrals("13800003106", 4);
		ServiceJobsTest.login("13800003106");
		Activity_recommend r = App.start(Activity_recommend.class);
		// Waits until the pager has made its first page before reading views from it.
		App.waitFor(() -> r.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.recomend_pager + ":0") != null);
		View cur = page(r, 0);
		assertEquals(4, ((ViewGroup) cur.findViewById(R.id.layout_content)).getChildCount());
		assertEquals("您再推荐1位好友就可以享受第二阶提现了！", App.text(cur, R.id.tv_advice));
		// Four referrals at 100 each give 400.
		assertEquals("可提现金额：200", App.text(cur, R.id.tv_surplus_money)); // half of 400 at the first tier
		cur.findViewById(R.id.bt_surplus).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((android.widget.TextView) d.findViewById(R.id.et_input)).setText("pay@example.com");
		d.findViewById(R.id.btn_ok).performClick();
		App.waitFor(() -> "提现成功".equals(ServiceJobsTest.toast()));
		JSONObject w = srv.server.store.list("withdrawals").getJSONObject(0);
		assertEquals("pay@example.com", w.getString("pay_account"));
		assertEquals(200, w.getDouble("withdraws_cash"), 0.001);
		// After the withdrawal the pager is expected to move to position 2.
		App.waitFor(() -> ((android.support.v4.view.ViewPager) r.findViewById(R.id.recomend_pager)).getCurrentItem() == 2);
		View his = page(r, 1);
		assertEquals(4, ((ViewGroup) his.findViewById(R.id.layout_content)).getChildCount());
		assertEquals("您历史推荐了4位好友了，总额400元", App.text(his, R.id.tv_total_cash));
		assertEquals(srv.account("13800003106").getString("recommend_code"), App.text(page(r, 2), R.id.tv_Recognition));
	}

	@Test
	public void withdrawalNeedsThreeReferralsAndTheTopTierPaysAll() throws Exception {
		srv.newAccount("13800003107", "pw1234");
		referrals("13800003107", 2);
		ServiceJobsTest.login("13800003107");
		Activity_recommend r = App.start(Activity_recommend.class);
		App.waitFor(() -> r.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.recomend_pager + ":0") != null);
		assertEquals("您再推荐1位好友就可以提现了！", App.text(page(r, 0), R.id.tv_advice));
		// With two referrals the withdraw button is disabled, so the request is sent directly to
		// check the server as well.
		assertFalse(page(r, 0).findViewById(R.id.bt_surplus).isEnabled());
		Protocol_upCustomerWidthdrawsCashRecAdd p = new Protocol_upCustomerWidthdrawsCashRecAdd()
				.setDelete(srv.delegate(Protocol_upCustomerWidthdrawsCashRecAdd.ProtocolupCustomerWidthdrawsCashRecAddDelegate.class));
		p.setData("200", "2", "10000.0", "pay@example.com");
		assertEquals(1, srv.send(p)[1]); // refused by the server too
		assertEquals(0, srv.server.store.list("withdrawals").length());
		// Eight more rows make ten referrals. A fresh screen is started to read them, and the top
		// tier pays the full 1000.
		referrals("13800003107", 8);
		Activity_recommend r2 = App.start(Activity_recommend.class);
		App.waitFor(() -> r2.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.recomend_pager + ":0") != null);
		assertEquals("您已享受最高阶的提现！", App.text(page(r2, 0), R.id.tv_advice));
		assertEquals("可提现金额：1000", App.text(page(r2, 0), R.id.tv_surplus_money));
	}

	@Test
	public void driverAndRescueNumbersDialAndTheSmallScreensOpen() throws Exception {
		carWithBox("13800003108", "苏A12348", "大众", "002010003108");
		fix();
		ServiceJobsTest.login("13800003108");
		// The driver list is read only after the app has resolved the fix to 北京市.
		App.waitFor(() -> "北京市".equals(AppConstants.city));
		ActivityDrive d = App.start(ActivityDrive.class);
		ListView dl = (ListView) d.findViewById(R.id.lv_main);
		App.waitFor(() -> dl.getAdapter() != null && dl.getAdapter().getCount() == 2); // the 代驾 places of Beijing
		dl.getAdapter().getView(0, null, dl).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The looper is idled so that a call started after the dialog button click is recorded
		// before the intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65281234", call.getDataString());
		ActivityFroServerRescue r = App.start(ActivityFroServerRescue.class);
		ListView rl = (ListView) r.findViewById(R.id.lv_main);
		assertEquals("大众道路救援", App.text(rl.getAdapter().getView(0, null, rl), R.id.tv_name)); // the car's brand first
		rl.performItemClick(null, 0, 0);
		// The rescue numbers appear in a popup window, not a dialog, so the list is taken from the
		// latest popup's content view.
		ListView numbers = (ListView) shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertEquals(2, numbers.getAdapter().getCount());
		numbers.getAdapter().getView(1, null, numbers).findViewById(R.id.item_rescue).performClick();
		assertEquals("tel:400-800-1015", shadowOf(r).getNextStartedActivity().getDataString());
		// Row 1 dials at once, without a popup.
		rl.performItemClick(null, 1, 1);
		assertEquals("tel:400-800-1001", shadowOf(r).getNextStartedActivity().getDataString());
		ActivityNewFriends f = App.start(ActivityNewFriends.class);
		assertEquals(2, ((ListView) f.findViewById(R.id.lv_new_friends)).getAdapter().getCount());
		ActivityRanking k = App.start(ActivityRanking.class);
		App.tap(k, R.id.iv_ranking_back);
		assertTrue(k.isFinishing());
		assertFalse(App.start(ActivitySubmitVehicleData.class).isFinishing());
	}

	@Test
	public void seekCarDrawsTheCarAndADrivingRouteToIt() throws Exception {
		carWithBox("13800003109", "苏A12349", "大众", "002010003109");
		// One day ago, 5 km on 0.5 l, ending parked at the trip's fixed point 39.911, 116.375.
		trip("002010003109", 1, 1000, 5, 10, 0.5); // the car parked near 西单
		ServiceJobsTest.login("13800003109");
		// The fix comes after login here, just before the seek screen starts.
		fix();
		ActivitySeekCar s = App.start(ActivitySeekCar.class);
		com.baidu.mapapi.map.BaiduMap map = ((MapView) s.findViewById(R.id.seek_bmapView)).getMap();
		App.waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof Polyline)); // getOverlays() is a copy: read it anew
		java.util.List<Overlay> os = map.getOverlays();
		// The car's marker is expected to be the first overlay added to the map.
		Marker car = (Marker) os.get(0);
		assertEquals(39.911, car.getPosition().latitude, 1e-6);
		assertEquals(116.375, car.getPosition().longitude, 1e-6);
		Polyline route = (Polyline) os.stream().filter(o -> o instanceof Polyline).findFirst().get();
		assertEquals(39.9163, route.getPoints().get(0).latitude, 1e-6); // from the phone's street (王府井大街)
		assertEquals(39.9110, route.getPoints().get(route.getPoints().size() - 1).latitude, 1e-6); // to the car's (西单北大街)
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "正在更新车辆位置" is closed
	}
}
