/*
 * Tests the main screen against a local server reached through ServerRule. Accounts are made on
 * the server, set-up goes through the app's own protocol classes, and the screens are then driven
 * with App helpers or Robolectric controllers. Each test checks the views and also the server's
 * stored data, such as the account's coins. The static helpers at the top are package-visible so
 * that another test class can reuse them. A helper that logs in must run before any screen that
 * needs a session is started.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.fenvaza.dudu.common.activity.Activity_binding_car;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.activity.LocationReceiver;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_edit_carDetails;
import cn.fenvaza.dudu.common.fragment.Fragment_homePage_New;
import cn.fenvaza.dudu.common.fragment.Fragment_location;
import cn.fenvaza.dudu.common.fragment.maintenance.Fragment_maintenance;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_location;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_bindCar;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_signin;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The main screen: tabs, side menu with the car card, daily sign-in, update check, official site, location fixes. */
@RunWith(AppTestRunner.class)
public class MainJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();

	// ---- set-up through the app's protocols and the box's endpoint (also used by HomeJobsTest)

	static void login(ServerRule srv, String phone, String password) throws Exception {
		// The protocol reports through a delegate built by the rule. The assertion expects element
		// 0 of send's answer to name the success callback, so a failed login stops the test here.
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(RuntimeEnvironment.getApplication(), phone, password, 0, "");
		assertEquals("getLoginSuccess", srv.send(p)[0]);
	}

	/** Adds a car for the logged-in user and returns its id. */
	static String addCar(ServerRule srv, String phone, String brand, String plate) throws Exception {
		ModelCarInfo m = new ModelCarInfo();
		m.vehicle_brand = brand;
		m.plate_number = plate;
		Protocol_addCarDetail p = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		p.setData(m);
		assertEquals("addCarDetailSuccess", srv.send(p)[0]);
		// The answer to the add is not read. The new car's id is looked up by its plate in the
		// server's "cars" table, and optString gives an empty string if the row has no id.
		return srv.server.store.find("cars", "vel_carno", plate).optString("id");
	}

	static void bindBox(ServerRule srv, String carId, String devNo) throws Exception {
		Protocol_bindCar p = new Protocol_bindCar().setDelete(srv.delegate(Protocol_bindCar.Protocol_bindCarDelegate.class));
		p.setData(RuntimeEnvironment.getApplication(), carId, devNo);
		assertEquals("bindCarSuccess", srv.send(p)[0]);
	}

	/** POSTs to the box's endpoint as the box does; returns the answer. */
	static JSONObject report(ServerRule srv, String json) throws Exception {
		// Posts straight to the server's /device/report path on the loopback address, so the app's
		// own code takes no part in the request.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + srv.server.port() + "/device/report").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes("UTF-8"));
		}
		// The \A delimiter makes the scanner return the whole response body as one token.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Fragment tabShown(MainActivity main) {
		// The fragment currently in the main container is the tab on screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
	}

	// ---- the job

	@Test
	public void mainScreenWithoutCarSignInUpdateCheckAndOfficialSite() throws Exception {
		srv.newAccount("13800000061", "pass61");
		// Clearing the stored user info makes the start screen route to the login screen instead
		// of skipping it.
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, "13800000061");
		App.type(login, R.id.et_password, "pass61");
		App.tap(login, R.id.btn_login);
		MainActivity main = App.next(login, MainActivity.class);
		((SlidingMenu) main.findViewById(R.id.id_menu)).toggle();
		// The menu slides open after toggle, so the test waits until the no-car panel is visible.
		// With no car, the bind and add entries show, the car content does not, and the coin count
		// starts at 0.
		App.waitFor(() -> shown(main, R.id.rl_content_bind));
		assertTrue(shown(main, R.id.layout_bind_car) && shown(main, R.id.layout_add_car));
		assertFalse(shown(main, R.id.rl_content));
		assertEquals("0", App.text(main.getWindow().getDecorView(), R.id.tv_gold_coin));

		for (int tab : new int[] { R.id.ib_tab_3, R.id.ib_tab_4 }) {
			// Without a car, tabs 3 and 4 only raise a toast, and the home page stays in the
			// container.
			App.tap(main, tab);
			assertEquals("请先添加车辆", toast());
			assertTrue(tabShown(main) instanceof Fragment_homePage_New);
		}

		App.tap(main, R.id.ibtn_sign);
		// The button is disabled once the sign-in answer arrives. A first sign-in gives 5 coins,
		// which is checked both on the screen and in the server's account.
		App.waitFor(() -> !main.findViewById(R.id.ibtn_sign).isEnabled());
		assertEquals("5", App.text(main.getWindow().getDecorView(), R.id.tv_gold_coin));
		assertEquals(5, srv.account("13800000061").optInt("gold_coin"));

		App.tap(main, R.id.layout_check_update);
		assertEquals("当前已是最新版本", toast());

		App.tap(main, R.id.ll_buy_dudu);
		// The site link starts the in-app web view screen and passes the address in its "url"
		// extra.
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_webview.class.getName(), site.getComponent().getClassName());
		assertEquals("http://www.vendor-site.example", site.getStringExtra("url"));
	}

	// ---- the rules it rests on

	@Test
	public void carCardFollowsTheCarListAndTabsThreeAndFourNeedACar() throws Exception {
		srv.newAccount("13800000062", "pass62");
		login(srv, "13800000062", "pass62");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		App.waitFor(() -> shown(main, R.id.layout_add_car));
		// a car without a box: back on the main screen the card offers to bind a box to it
		String car = addCar(srv, "13800000062", "大众", "苏A00062");
		// Pausing and resuming the controller makes the already-created screen reload its card
		// after the car was added behind its back.
		c.pause().resume();
		App.waitFor(() -> shown(main, R.id.layout_bind_car_info));
		assertFalse(shown(main, R.id.layout_add_car) || shown(main, R.id.layout_car_info) || shown(main, R.id.layout_complete_car_info));
		// The card text is the brand, two spaces, then the plate.
		assertEquals("大众  苏A00062", App.text(main.getWindow().getDecorView(), R.id.tv_bind_car));
		App.tap(main, R.id.layout_bind_car_info);
		Intent bind = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_binding_car.class.getName(), bind.getComponent().getClassName());
		assertEquals(car, bind.getStringExtra("car_id"));

		// with the box bound the card is the car itself, and tabs 3 and 4 open
		bindBox(srv, car, "002010000062");
		// The test logs in again after binding and then starts a new main screen. That screen
		// shows the card for a car with a box, and tabs 3 and 4 open their own fragments.
		login(srv, "13800000062", "pass62");
		MainActivity bound = App.start(MainActivity.class);
		App.waitFor(() -> shown(bound, R.id.layout_car_info));
		assertFalse(shown(bound, R.id.layout_bind_car_info) || shown(bound, R.id.layout_complete_car_info) || shown(bound, R.id.rl_content_bind));
		App.tap(bound, R.id.ib_tab_3);
		assertTrue(tabShown(bound) instanceof Fragment_maintenance);
		App.tap(bound, R.id.ib_tab_4);
		assertTrue(tabShown(bound) instanceof Fragment_location);

		// a box bound by its number alone gives a placeholder car: the card asks to complete its details
		srv.newAccount("13800000063", "pass63");
		login(srv, "13800000063", "pass63");
		// Binding by device number alone gives the second account a car with no details.
		Protocol_bindcar_new p = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		p.setData(RuntimeEnvironment.getApplication(), "002010000063");
		assertEquals("bindNewCarSuccess", srv.send(p)[0]);
		login(srv, "13800000063", "pass63");
		MainActivity placeholder = App.start(MainActivity.class);
		App.waitFor(() -> shown(placeholder, R.id.layout_complete_car_info));
		assertFalse(shown(placeholder, R.id.layout_bind_car_info) || shown(placeholder, R.id.layout_car_info));
		App.tap(placeholder, R.id.layout_complete_car_info);
		Intent edit = shadowOf(placeholder).getNextStartedActivity();
		assertEquals(Activity_edit_carDetails.class.getName(), edit.getComponent().getClassName());
		// The card sends the user to the car editor with "from" set to "edit".
		assertEquals("edit", edit.getStringExtra("from"));
	}

	@Test
	public void signInIsRefusedASecondTimeThatDay() throws Exception {
		srv.newAccount("13800000064", "pass64");
		login(srv, "13800000064", "pass64");
		MainActivity main = App.start(MainActivity.class);
		assertTrue(main.findViewById(R.id.ibtn_sign).isEnabled());
		// signed in meanwhile on another phone: the server refuses this one and the coins stay
		Protocol_signin s = new Protocol_signin().setDelete(srv.delegate(Protocol_signin.Protocol_signinDelegate.class));
		s.setData("");
		// This sign-in goes round the screen, so the server already holds 5 coins while the
		// screen's button is still enabled. The tap that follows must get the refusal and leave 5
		// coins rather than 10.
		assertEquals("signinSuccess", srv.send(s)[0]);
		App.tap(main, R.id.ibtn_sign);
		App.waitFor(() -> "今天已经签到过了".equals(toast()));
		assertEquals(5, srv.account("13800000064").optInt("gold_coin"));
		// the next login says it is done for today
		login(srv, "13800000064", "pass64");
		MainActivity again = App.start(MainActivity.class);
		assertFalse(again.findViewById(R.id.ibtn_sign).isEnabled());
		assertEquals("5", App.text(again.getWindow().getDecorView(), R.id.tv_gold_coin));
	}

	@Test
	public void locationFixIsBroadcastWithItsBearingAndSpeed() throws Exception {
		srv.newAccount("13800000065", "pass65");
		login(srv, "13800000065", "pass65");
		// Fine location is granted before the screen starts, so the location request the screen
		// makes is not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity main = App.start(MainActivity.class);
		// A one-element array lets the anonymous receiver hand the model back to the test.
		final Model_location[] got = new Model_location[1];
		main.registerReceiver(new LocationReceiver(new LocationReceiver.Interface_location() {
			public void refreshLocation_position(Model_location m) {
				got[0] = m;
			}

			public void refreshLocation_address(Model_location m) {
			}
		}), new IntentFilter(LocationReceiver.msg_action_location_position));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.04);
		fix.setLongitude(118.78);
		fix.setBearing(135);
		fix.setSpeed(10);
		fix.setTime(System.currentTimeMillis());
		// The shadow location manager hands the fix to the listeners registered with it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		App.waitFor(() -> got[0] != null);
		assertEquals(135, got[0].bearing);
		// Location speed is given in metres per second, and 10 m/s arrives as 36, that is 10 × 3.6
		// km/h. Bearing and latitude pass through unchanged.
		assertEquals(36, got[0].speed);
		assertEquals(32.04, got[0].lat, 1e-9);
	}

	@Test
	public void recreatedMainScreenKeepsOneHomePage() throws Exception {
		srv.newAccount("13800000066", "pass66");
		login(srv, "13800000066", "pass66");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.recreate();
		App.waitFor(() -> true);
		// After recreate the main container must hold exactly one child. A restored home page plus
		// a newly added one would give two.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.frag_main)).getChildCount());
	}
}
