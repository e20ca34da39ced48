/*
 * Checks the home screen's car totals, the car switch, odometer calibration, the banner and the
 * shortcuts against the per-test server. Each test makes a user whose car is bound to a box
 * through the MainJobsTest helpers, and drive posts trips for the box. A test then reaches the
 * main screen, either through the launcher chain or by starting MainActivity directly, and reads
 * its text views. Otherwise it calls Protocol_getTotalRunRec through totals. Figures on screen and
 * from the protocol come from the same posted reports.
 */
package cn.fenvaza.dudu;

import static cn.fenvaza.dudu.MainJobsTest.addCar;
import static cn.fenvaza.dudu.MainJobsTest.bindBox;
import static cn.fenvaza.dudu.MainJobsTest.login;
import static cn.fenvaza.dudu.MainJobsTest.report;
import static cn.fenvaza.dudu.MainJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.fenvaza.dudu.common.activity.ActivityCarStatusIndex;
import cn.fenvaza.dudu.common.activity.ActivityFlow;
import cn.fenvaza.dudu.common.activity.Activity_Location_seek;
import cn.fenvaza.dudu.common.activity.Activity_adver;
import cn.fenvaza.dudu.common.activity.Activity_coupons;
import cn.fenvaza.dudu.common.activity.Activity_location_share;
import cn.fenvaza.dudu.common.activity.Activity_msglist_unread;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.driverrecord.Activity_driving_record;
import cn.fenvaza.dudu.common.model.Model_totalrunrec;
import cn.fenvaza.dudu.common.protocol.Protocol_getTotalRunRec;
import cn.fenvaza.dudu.common.protocol.Protocol_updateOBDMile;
import cn.fenvaza.dudu.common.views.RollerAdvertising;
import cn.fenvaza.dudu.common.views.gridpassword.GridPasswordView;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The home dashboard: the active car's totals from its box's reports, switching car, odometer calibration, banner, shortcuts. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {
	/**
	 * A new server per test, since JUnit builds a new instance per test method.
	 */
	@Rule
	public ServerRule srv = new ServerRule();

	/** One trip of the box on the given day: km0 → km0+km on the odometer, its fuel counter fuel0 → fuel0+fuel litres. */
	void drive(String devNo, String day, double km0, double km, double fuel0, double fuel, String faults) throws Exception {
		// Three points ten minutes apart: odometer km0, km0 + km/2 and km0 + km, fuel likewise;
		// ignition goes false on the last one. faults is spliced into the array as raw JSON, so
		// codes must come quoted or the string must be empty.
		report(srv, "{\"devNo\":\"" + devNo + "\",\"gps\":["
				+ "{\"time\":\"" + day + " 08:00:00\",\"lon\":118.78,\"lat\":32.04,\"speed\":30,\"mileage\":" + km0 + ",\"fuel\":" + fuel0 + "},"
				+ "{\"time\":\"" + day + " 08:10:00\",\"lon\":118.80,\"lat\":32.05,\"speed\":60,\"mileage\":" + (km0 + km / 2) + ",\"fuel\":" + (fuel0 + fuel / 2) + "},"
				+ "{\"time\":\"" + day + " 08:20:00\",\"lon\":118.82,\"lat\":32.06,\"speed\":0,\"mileage\":" + (km0 + km) + ",\"fuel\":" + (fuel0 + fuel)
				+ ",\"ignition\":false}],\"faults\":[" + faults + "]}");
	}

	/** A user whose car 苏A00070 has box 002010000070 that reported a 20 km trip on 2 l, odometer at 1020 km. */
	String userWithCar(String phone) throws Exception {
		// The first login gives the session that addCar and bindBox use; the second comes after
		// the trip.
		srv.newAccount(phone, "pass70");
		login(srv, phone, "pass70");
		String car = addCar(srv, phone, "大众", "苏A00070");
		bindBox(srv, car, "002010000070");
		// The trip carries one fault code, P0301.
		drive("002010000070", "2015-04-20", 1000, 20, 50, 2, "\"P0301\"");
		login(srv, phone, "pass70");
		return car;
	}

	static String text(Activity a, int id) {
		return App.text(a.getWindow().getDecorView(), id);
	}

	static Model_totalrunrec totals(ServerRule srv, String carId) throws Exception {
		Protocol_getTotalRunRec p = new Protocol_getTotalRunRec(srv.delegate(Protocol_getTotalRunRec.Protocol_GetTotalRunRecDelegate.class));
		p.setCar_id(Long.parseLong(carId));
		// send returns the callback name first and the filled model second.
		Object[] a = srv.send(p);
		assertEquals("getTotalRunRecSuccess", a[0]);
		return (Model_totalrunrec) a[1];
	}

	static PopupWindow popup() {
		// The latest popup any screen of the application showed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void homeShowsTheActiveCarsTotalsBannerAndMessagesAndSwitchesCar() throws Exception {
		userWithCar("13800000070");
		String b = addCar(srv, "13800000070", "丰田", "苏A00071");
		bindBox(srv, b, "002010000071");
		drive("002010000071", "2015-04-21", 5000, 30, 10, 2.4, "");
		// A second box on the same account: 30 km on 2.4 l from odometer 5000.
		login(srv, "13800000070", "pass70"); // saves the account: the launcher logs in with it
		Activity screen = App.start(Activity_start.class);
		while (!(screen instanceof MainActivity)) {
			// The ad screen is skipped with its button; other screens start the next one by
			// themselves.
			if (screen instanceof Activity_adver) App.tap(screen, R.id.bt_skip);
			final Activity from = screen;
			final Intent[] next = new Intent[1];
			App.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		}
		MainActivity main = (MainActivity) screen;
		// 1000 + 20 km driven = 1020.
		App.waitFor(() -> text(main, R.id.tv_total_mileage).equals("1020"));
		assertEquals("苏A00070>>", text(main, R.id.tv_plate));
		assertEquals("100", text(main, R.id.tv_score));
		assertEquals("1", text(main, R.id.tv_drivercount));
		assertEquals("10.0", text(main, R.id.tv_oil)); // 2 l over 20 km
		assertEquals("14.24", text(main, R.id.tv_cost)); // 2 l at 7.12
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_msg_unread).getVisibility()); // the fault reminder

		ViewPager banner = (ViewPager) ((RollerAdvertising) main.findViewById(R.id.roller_adv)).getChildAt(0);
		// The banner's pager is the first child of the RollerAdvertising view.
		assertEquals(2, banner.getAdapter().getCount()); // the server's two banner images (type 2)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Four seconds of main-looper time move the banner on to its second image.
		assertEquals(1, banner.getCurrentItem());

		App.tap(main, R.id.tv_plate);
		ListView cars = (ListView) popup().getContentView().findViewById(R.id.car_no_change_list);
		assertEquals(3, cars.getAdapter().getCount()); // header and two cars
		// Position 2 is the second car, since position 0 is the header.
		cars.getAdapter().getView(2, null, cars).performClick();
		// 5000 + 30 = 5030.
		App.waitFor(() -> text(main, R.id.tv_total_mileage).equals("5030"));
		assertEquals("苏A00071>>", text(main, R.id.tv_plate));
		// 2.4 l over 30 km is 8.0 l per 100 km; 2.4 × 7.12 = 17.088, shown rounded to 17.09.
		assertEquals("8.0", text(main, R.id.tv_oil));
		assertEquals("17.09", text(main, R.id.tv_cost));
	}

	@Test
	public void calibrationBelowTheTotalIsRefusedAndTheNewTotalShows() throws Exception {
		String car = userWithCar("13800000072");
		MainActivity main = App.start(MainActivity.class);
		App.waitFor(() -> text(main, R.id.tv_total_mileage).equals("1020"));
		App.tap(main, R.id.bt_adjust);
		View pop = popup().getContentView();
		((GridPasswordView) pop.findViewById(R.id.gridinput)).setPassword("1019");
		pop.findViewById(R.id.mileage_confirm).performClick();
		// 1019 is below the current 1020, so the app refuses it and the server's total stays
		// 1020.0.
		assertEquals("校准里程不能小于当前的里程", toast());
		assertEquals("1020.0", totals(srv, car).totalMileage);

		((GridPasswordView) pop.findViewById(R.id.gridinput)).setPassword("1500");
		pop.findViewById(R.id.mileage_confirm).performClick();
		App.waitFor(() -> text(main, R.id.tv_total_mileage).equals("1500"));
		assertEquals("里程校准成功", toast());
		assertEquals("1500.0", totals(srv, car).totalMileage);

		// the server refuses a value below its total too; driving on adds to the calibrated figure
		Protocol_updateOBDMile u = new Protocol_updateOBDMile().setDelete(srv.delegate(Protocol_updateOBDMile.Protocol_UpdateOBDMileDelegate.class));
		u.setData("1400");
		assertEquals("updateOBDMileFailed", srv.send(u)[0]);
		// A 15 km trip from odometer 1020: the total becomes the calibrated 1500 plus 15, 1515.0.
		drive("002010000070", "2015-04-22", 1020, 15, 52, 1.5, "");
		assertEquals("1515.0", totals(srv, car).totalMileage);
	}

	@Test
	public void totalsAreComputedFromTheBoxReports() throws Exception {
		String car = userWithCar("13800000073");
		// a second trip with a harsh brake from 90 to 0 km/h in 5 s
		report(srv, "{\"devNo\":\"002010000070\",\"gps\":[{\"time\":\"2015-04-23 09:00:00\",\"lon\":118.78,\"lat\":32.04,\"speed\":30,\"mileage\":1020,\"fuel\":52},"
				+ "{\"time\":\"2015-04-23 09:10:00\",\"lon\":118.80,\"lat\":32.05,\"speed\":90,\"mileage\":1030,\"fuel\":53},"
				+ "{\"time\":\"2015-04-23 09:10:05\",\"lon\":118.8001,\"lat\":32.0501,\"speed\":0,\"mileage\":1030,\"fuel\":53,\"ignition\":false}]}");
		Model_totalrunrec t = totals(srv, car);
		// The first trip's 20 km plus this trip's 10 km (1020 to 1030) on top of the starting
		// 1000.
		assertEquals("1030.0", t.totalMileage);
		assertEquals("30.0", t.runMileage);
		// Each trip ends with ignition false, two trips in all.
		assertEquals("2", t.driveCount);
		assertEquals("10.0", t.perOilConsume); // 3 l over 30 km
		assertEquals("21.36", t.totalCost); // 3 l at 7.12
		assertEquals("98", t.driveScore); // (100 + 96) / 2
		// a car whose box never reported: nothing driven, the odometer is its first mileage
		String idle = addCar(srv, "13800000073", "本田", "苏A00074");
		Model_totalrunrec none = totals(srv, idle);
		assertEquals("0", none.driveCount);
		// The cost keeps two decimals even at zero.
		assertEquals("0.00", none.totalCost);
	}

	@Test
	public void eachShortcutOpensItsScreen() throws Exception {
		userWithCar("13800000075");
		MainActivity main = App.start(MainActivity.class);
		// Each row is a shortcut's view id, the screen it must start and the "url" extra it must
		// carry, or null when no extra is checked; the traffic-fine row puts the user's id from
		// the server's account record into its url.
		Object[][] shortcuts = { { R.id.ll_menu1, Activity_webview.class, "http://h5.edaijia.cn/app/index.html?from=01050147" },
				{ R.id.ll_menu2, ActivityCarStatusIndex.class, null }, { R.id.ll_menu3, Activity_Location_seek.class, null },
				{ R.id.ll_menu4, Activity_webview.class, "http://203.0.113.10:151/NewVehicle/toIllegal.do?userId=" + srv.account("13800000075").optString("id") },
				{ R.id.ll_menu5, Activity_location_share.class, null }, { R.id.ll_menu6, ActivityFlow.class, null },
				{ R.id.ll_menu7, Activity_webview.class, "https://test2-mobilesdk.pingan.com.cn:41851/ebusiness/upingan/welcome.html?WT.mc_id=sc03-app-jiangsu&WT.port_id=02" },
				{ R.id.ll_menu8, Activity_coupons.class, null }, { R.id.rl_obd_content, Activity_driving_record.class, null },
				{ R.id.layout_message, Activity_msglist_unread.class, null } };
		for (Object[] s : shortcuts) {
			App.tap(main, (Integer) s[0]);
			// getNextStartedActivity takes each intent off the queue, so every tap is checked on
			// its own.
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), i.getComponent().getClassName());
			if (s[2] != null) assertEquals(s[2], i.getStringExtra("url"));
		}
		App.tap(main, R.id.iv_title_lf_menu);
		assertTrue(((cn.fenvaza.dudu.common.views.SlidingMenu) main.findViewById(R.id.id_menu)).getIsOpen());
		// Opening the side menu starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
