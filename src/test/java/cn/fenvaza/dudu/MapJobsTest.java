/*
 * Robolectric tests that drive the app's map tab, trip list and playback, and fence screens, and
 * check what the map draws against what a local server recorded. mainWithCar is the usual entry:
 * it creates an account, binds a box to a new car (storing the id in carId), uploads the box's
 * fixes through box(), fixes the phone's GPS and logs in through the screens. Tests then tap views
 * and read overlays, toasts and the server store's lists ("commands", "fences", "notifications").
 * Some tests skip the screens and run protocol objects through srv.send, whose result array holds
 * the callback name at [0].
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;

import cn.fenvaza.dudu.common.activity.Activity_getMyTrip;
import cn.fenvaza.dudu.common.activity.electron.Activity_car_range_info;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_change_car;
import cn.fenvaza.dudu.common.activity.electron.Activity_electron_rail_new;
import cn.fenvaza.dudu.common.views.DrawMyCircle;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_track_playback;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.fragment.Fragment_location;
import cn.fenvaza.dudu.common.model.Model_my_trip;
import cn.fenvaza.dudu.common.model.Model_ranges;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.common.protocol.Protocol_getElecAreaInfoByUIDMap;
import cn.fenvaza.dudu.common.protocol.Protocol_getMyTrip;
import cn.fenvaza.dudu.common.protocol.Protocol_updateCarRangeSetting;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The car on the map, trips and track playback, electronic fences: from tab 4 of the main screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapJobsTest {
	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own rule and
	 * the server state it holds.
	 */
	@Rule
	public ServerRule srv = new ServerRule();
	/**
	 * Car id returned when mainWithCar binds the box. It stays null in tests that bind cars
	 * themselves; the fence tests compare the server's elec_config with it.
	 */
	String carId;

	/** A new account whose box (devNo) is bound to a car, the phone's GPS fix, and the box's fixes {time, lon, lat, speed}. */
	MainActivity mainWithCar(String phone, String dev, Object[]... fixes) throws Exception {
		// The password must match the one typed on the login screen below.
		srv.newAccount(phone, "secret");
		Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		b.setData(RuntimeEnvironment.getApplication(), dev);
		// Element [1] of the send result is the bound car's id; element [0] is the callback name,
		// which other tests assert.
		carId = (String) srv.send(b)[1];
		// The fixes are uploaded before login, so they are already on the server when the map tab
		// is opened.
		box(dev, fixes);
		// Phone position 32.05, 118.79: the distance and walking-route assertions expect their
		// polylines to start at latitude 32.05.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(32.05);
		l.setLongitude(118.79);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		// Clears the stored user so that the start screen leads to Activity_login, which the next
		// call expects.
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, phone);
		App.type(login, R.id.et_password, "secret");
		App.tap(login, R.id.btn_login);
		return App.next(login, MainActivity.class);
	}

	/** The box's upload of GPS fixes {time, lon, lat, speed[, ignition[, fuel counter]]}, as POST /device/report. */
	JSONObject box(String dev, Object[]... fixes) throws Exception {
		// Each fix needs at least four entries. Ignition is sent only from five entries and fuel
		// only from six, so shorter arrays leave those keys out.
		JSONArray gps = new JSONArray();
		for (Object[] f : fixes) {
			JSONObject x = new JSONObject().put("time", f[0]).put("lon", f[1]).put("lat", f[2]).put("speed", f[3]);
			if (f.length > 4) x.put("ignition", f[4]);
			if (f.length > 5) x.put("fuel", f[5]);
			gps.put(x);
		}
		// setDoOutput(true) makes HttpURLConnection send a POST when no method is set.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + srv.server.port() + "/device/report").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(new JSONObject().put("devNo", dev).put("gps", gps).toString().getBytes("UTF-8"));
		}
		// The "\\A" delimiter matches only at the start of input, so next() returns the whole
		// body. The reply carries the commands queued for the box, which is why box(dev) with no
		// fixes is used as a poll.
		return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/**
	 * Local wall-clock time ms before now, in the server's date format. ago(0) is now;
	 * ago(3600000) is one hour earlier.
	 */
	static String ago(long ms) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - ms));
	}

	/**
	 * The overlays currently on the Baidu map inside the MapView with this id.
	 */
	static List<Overlay> overlays(Activity a, int mapId) {
		return ((MapView) a.findViewById(mapId)).getMap().getOverlays();
	}

	/**
	 * Keeps only the overlays of the given type, in map order, so get(0) is the first one of that
	 * kind added.
	 */
	static <T> List<T> of(List<Overlay> os, Class<T> type) {
		List<T> r = new ArrayList<T>();
		for (Overlay o : os)
			if (type.isInstance(o)) r.add(type.cast(o));
		return r;
	}

	/**
	 * Compares with the latest toast only, so an earlier toast with the same text does not count.
	 */
	static void waitToast(String text) throws Exception {
		App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void carOnMapDistanceWalkToItPhotoAndShare() throws Exception {
		// Two fixes on latitude 32.04: one 60 s old at 118.77 moving at 30, and a current one at
		// 118.78 standing. The marker must sit at the latest one.
		MainActivity main = mainWithCar("13800000031", "002010000031", new Object[] { ago(60000), 118.77, 32.04, 30 }, new Object[] { ago(0), 118.78, 32.04, 0 });
		App.tap(main, R.id.ib_tab_4);
		App.waitFor(() -> of(overlays(main, R.id.bmapView), Marker.class).size() == 1);
		Marker car = of(overlays(main, R.id.bmapView), Marker.class).get(0);
		assertEquals(32.04, car.getPosition().latitude, 1e-9);
		// A current fix gives the normal car icon; the offline test expects the dark one for a fix
		// an hour old.
		assertEquals(R.drawable.location_car, car.getIcon().getResourceId());

		App.tap(main, R.id.bt_distance);
		Polyline line = of(overlays(main, R.id.bmapView), Polyline.class).get(0);
		assertEquals(32.05, line.getPoints().get(0).latitude, 1e-9);
		// The same library distance the app is expected to use, phone (32.05, 118.79) to car
		// (32.04, 118.78), in km with one decimal under Locale.US.
		double km = DistanceUtil.getDistance(new LatLng(32.05, 118.79), new LatLng(32.04, 118.78)) / 1000;
		assertEquals("人与车的距离为：" + String.format(Locale.US, "%.1f公里", km), ShadowToast.getTextOfLatestToast());

		App.tap(main, R.id.bt_findcar);
		// Walking to the car adds one route polyline and brings the marker count to three.
		App.waitFor(() -> of(overlays(main, R.id.bmapView), Polyline.class).size() == 1 && of(overlays(main, R.id.bmapView), Marker.class).size() == 3);
		List<LatLng> walk = of(overlays(main, R.id.bmapView), Polyline.class).get(0).getPoints();
		// East follows from the two fixes: same latitude, and longitude growing from 118.77 to
		// 118.78, which is a bearing of 90°.
		assertEquals(90, of(overlays(main, R.id.bmapView), Marker.class).get(0).getRotate(), 0.5); // the car heads east
		assertEquals(32.05, walk.get(0).latitude, 1e-9);
		assertEquals(32.04, walk.get(walk.size() - 1).latitude, 1e-9);

		App.tap(main, R.id.layout_take_picture);
		waitToast("成功发送车内拍照指令");
		// The tap stores the command on the server. The next box poll must hand the same command
		// to the box.
		JSONObject cmd = srv.server.store.list("commands").getJSONObject(0);
		assertEquals("take_picture", cmd.getString("cmd"));
		assertEquals("take_picture", box("002010000031").getJSONArray("commands").getJSONObject(0).getString("cmd"));

		App.tap(main, R.id.iv_share);
		App.waitFor(() -> {
			// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
			// can still take it.
			Intent i = shadowOf(main).peekNextStartedActivity();
			return i != null && Intent.ACTION_CHOOSER.equals(i.getAction());
		});
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Three trips, each ended by a fix with ignition false. On the 20th: 08:00–08:10 out and
	 * 18:00–18:10 back along the same points. On the 22nd: 09:00–09:02, five fixes eastward along
	 * 32.04, from 118.780 to 118.795.
	 */
	static final Object[][] TRIPS = { { "2015-04-20 08:00:00", 118.70, 32.00, 0 }, { "2015-04-20 08:05:00", 118.71, 32.01, 50 },
			{ "2015-04-20 08:10:00", 118.72, 32.02, 0, false }, { "2015-04-20 18:00:00", 118.72, 32.02, 0 }, { "2015-04-20 18:05:00", 118.71, 32.01, 50 },
			{ "2015-04-20 18:10:00", 118.70, 32.00, 0, false }, { "2015-04-22 09:00:00", 118.780, 32.04, 0 }, { "2015-04-22 09:00:30", 118.785, 32.04, 40 },
			{ "2015-04-22 09:01:00", 118.790, 32.04, 60 }, { "2015-04-22 09:01:04", 118.7905, 32.04, 0 }, { "2015-04-22 09:02:00", 118.795, 32.04, 0, false } };

	/**
	 * The Baidu map of the SupportMapFragment with id R.id.map, as used on the playback and old
	 * fence screens.
	 */
	static BaiduMap map(Activity a) {
		return ((com.baidu.mapapi.map.SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMapView().getMap();
	}

	static android.widget.ListView page(Activity_getMyTrip a) {
		// Asks the pager's adapter for the fragment at the current position, then takes its trip
		// list.
		android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) a.vp_trip.getAdapter().instantiateItem(a.vp_trip, a.vp_trip.getCurrentItem());
		return (android.widget.ListView) f.getView().findViewById(R.id.lv_trip);
	}

	@Test
	public void latestTripPlaysBackThenTripsDayByDay() throws Exception {
		MainActivity main = mainWithCar("13800000032", "002010000032", TRIPS);
		App.tap(main, R.id.ib_tab_4);
		App.tap(main, R.id.layout_record);
		Activity_track_playback play = App.next(main, Activity_track_playback.class);
		App.waitFor(() -> "1".equals(App.text(play.getWindow().getDecorView(), R.id.tv_down_count)));
		// 0.015° of longitude at 32.04° N is 0.015 × 111.32 km × cos 32.04° ≈ 1.41 km, shown as
		// "1.4". The duration is 09:00:00 to 09:02:00, or 120 s.
		assertEquals("1.4", App.text(play.getWindow().getDecorView(), R.id.tv_distance));
		assertEquals("120", App.text(play.getWindow().getDecorView(), R.id.tv_run_duration));
		assertEquals(5, of(map(play).getOverlays(), Polyline.class).get(0).getPoints().size());
		App.tap(play, R.id.ibtn_refresh);
		// The third marker must be at the last fix, longitude 118.795; the strict bound allows for
		// rounding.
		App.waitFor(() -> of(map(play).getOverlays(), Marker.class).size() == 3
				&& of(map(play).getOverlays(), Marker.class).get(2).getPosition().longitude > 118.7949);

		App.tap(play, R.id.title_right_button_first);
		Activity_getMyTrip trips = App.next(play, Activity_getMyTrip.class);
		// The list opens on the latest trip day, the 22nd, which has one trip.
		App.waitFor(() -> page(trips).getCount() == 1);
		assertEquals("2015年04月22日", App.text(trips.getWindow().getDecorView(), R.id.tv_center));
		App.tap(trips, R.id.btn_left);
		// The 21st has no fixes, so stepping back shows the empty toast and still moves the title
		// to that day.
		App.waitFor(() -> "暂无行程".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2015年04月21日", App.text(trips.getWindow().getDecorView(), R.id.tv_center));
		App.tap(trips, R.id.btn_left);
		App.waitFor(() -> page(trips).getCount() == 2);
		android.widget.ListView lv = page(trips);
		assertEquals("2015年04月20日", App.text(trips.getWindow().getDecorView(), R.id.tv_center));
		// Row 1 starts at 18:00, so the day's trips are listed morning first.
		assertEquals("18:00", App.text(lv.getChildAt(1), R.id.tv_start_time));
		lv.getChildAt(0).findViewById(R.id.layout_map).performClick();
		Activity_track_playback first = App.next(trips, Activity_track_playback.class);
		App.waitFor(() -> of(map(first).getOverlays(), Polyline.class).size() == 1);
		assertEquals(32.0, of(map(first).getOverlays(), Polyline.class).get(0).getPoints().get(0).latitude, 1e-6);
		// The morning trip runs from 08:00 to 08:10, or 600 s, and starts at latitude 32.00.
		assertEquals("600", App.text(first.getWindow().getDecorView(), R.id.tv_run_duration));
	}

	@Test
	public void tripsOpenedOnADayKeepItWhenTheDaysAroundHaveNone() throws Exception {
		mainWithCar("13800000039", "002010000039", TRIPS);
		// Opening the list with a "date" extra skips the step through main and playback, and
		// starts on that day.
		Intent day = new Intent(RuntimeEnvironment.getApplication(), Activity_getMyTrip.class).putExtra("date", "2015-04-20");
		Activity_getMyTrip trips = org.robolectric.Robolectric.buildActivity(Activity_getMyTrip.class, day).setup().get();
		App.waitFor(() -> page(trips).getCount() == 2);
		// After all answers are in, including the empty ones for the neighbouring days, the title
		// must still show the opened day.
		ServerRule.settle(); // the 19th and the 21st answer too: no trips
		assertEquals("2015年04月20日", App.text(trips.getWindow().getDecorView(), R.id.tv_center));
	}

	/** A frame drawn, then the user drags the fence circle's right handle by dx pixels. */
	static void dragCircle(Activity a, int dx) throws Exception {
		DrawMyCircle c = (DrawMyCircle) a.findViewById(R.id.rail_circle_range);
		App.waitFor(() -> c.getWidth() > 0);
		View root = a.getWindow().getDecorView();
		// One full draw pass onto a bitmap the size of the window before any touch.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		// The right handle sits at the centre plus the radius, on the horizontal middle line. For
		// example, a 400-px wide view with radius 100 puts it at x = 300.
		float x = c.getWidth() / 2 + c.getRadius(), y = c.getHeight() / 2;
		// Down on the handle, move dx to the right, then up at the same place. Every event is sent
		// at time 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dx }, { MotionEvent.ACTION_UP, dx } })
			c.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x + e[1], y, 0));
	}

	static void menu(int item) {
		// Popup menus are not part of the activity's views, so the item is looked up in the latest
		// popup window's content.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** The screen finished with its result, which goes back to the screen that started it. */
	static void back(Activity done, Activity to) throws Exception {
		App.waitFor(done::isFinishing);
		// Robolectric does not pass results back by itself. This hands the finished screen's
		// result code and intent to the screen that started it, keyed by the finished screen's
		// intent.
		shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void fenceDrawnNamedSavedEditedDeleted() throws Exception {
		// No fixes are uploaded, so the fence centre can only come from the phone position at
		// 32.05, as asserted below.
		MainActivity main = mainWithCar("13800000033", "002010000033");
		App.tap(main, R.id.ib_tab_4);
		App.tap(main, R.id.bt_electron);
		Activity_electron_rail_new rail = App.next(main, Activity_electron_rail_new.class);
		App.waitFor(() -> "暂无围栏".equals(App.text(rail.getWindow().getDecorView(), R.id.tv_rail_name)));
		App.tap(rail, R.id.iv_edit);
		menu(R.id.ll_add_range);
		dragCircle(rail, 50);
		App.tap(rail, R.id.tv_save);
		Activity_car_range_info info = App.next(rail, Activity_car_range_info.class);
		App.type(info, R.id.et_name, "公司");
		App.tap(info, R.id.layout_in);
		App.tap(info, R.id.layout_car);
		Activity_electron_change_car cars = App.next(info, Activity_electron_change_car.class);
		((ViewGroup) cars.findViewById(R.id.layout_main)).getChildAt(1).performClick();
		App.tap(cars, R.id.title_right_button_second);
		back(cars, info);
		App.tap(info, R.id.tv_save);
		back(info, rail);
		App.waitFor(() -> "公司".equals(App.text(rail.getWindow().getDecorView(), R.id.tv_rail_name)));
		JSONObject f = srv.server.store.list("fences").getJSONObject(0);
		// io_config "2" is the value stored after tapping layout_in.
		assertEquals("2", f.getString("io_config"));
		assertEquals(carId, f.getString("elec_config"));
		assertEquals(32.05, f.getDouble("center_lat"), 1e-9);
		Circle drawn = of(overlays(rail, R.id.rail_map), Circle.class).get(0);
		assertEquals(f.getInt("radius"), drawn.getRadius());
		// Web Mercator scale: 156543.03 m per pixel at zoom 0 on the equator, times cos(latitude),
		// halved at each zoom level. At 32.05° and zoom 13 that is about 132686 / 8192 ≈ 16.2 m
		// per pixel.
		double mPerPx = 156543.03 * Math.cos(Math.toRadians(32.05)) / Math.pow(2, 13); // the map's scale at zoom 13
		// 150 px is about 2430 m. The tolerance of 2 px, about 32 m, absorbs the pixel rounding of
		// the drag.
		assertEquals(150 * mPerPx, f.getInt("radius"), 2 * mPerPx);

		App.tap(rail, R.id.iv_edit);
		menu(R.id.ll_edit_range);
		App.tap(rail, R.id.tv_save);
		Activity_car_range_info edit = App.next(rail, Activity_car_range_info.class);
		assertEquals("公司", App.text(edit.getWindow().getDecorView(), R.id.et_name));
		App.type(edit, R.id.et_name, "新公司");
		App.tap(edit, R.id.tv_save);
		back(edit, rail);
		App.waitFor(() -> "新公司".equals(App.text(rail.getWindow().getDecorView(), R.id.tv_rail_name)));
		// Editing updates the stored fence in place; it must not add a second one.
		assertEquals(1, srv.server.store.list("fences").length());
		// The radius may move by at most one pixel's worth of metres when the fence is only
		// renamed.
		assertEquals(f.getInt("radius"), srv.server.store.list("fences").getJSONObject(0).getInt("radius"), mPerPx);

		// all cars ticked off: the fence is for no car, and stays so when saved again unchanged
		for (String name : new String[] { "无车", null }) {
			App.tap(rail, R.id.iv_edit);
			menu(R.id.ll_edit_range);
			App.tap(rail, R.id.tv_save);
			Activity_car_range_info again = App.next(rail, Activity_car_range_info.class);
			if (name != null) {
				App.type(again, R.id.et_name, name);
				App.tap(again, R.id.layout_car);
				Activity_electron_change_car none = App.next(again, Activity_electron_change_car.class);
				((ViewGroup) none.findViewById(R.id.layout_main)).getChildAt(0).performClick();
				App.tap(none, R.id.title_right_button_second);
				back(none, again);
			}
			App.tap(again, R.id.tv_save);
			back(again, rail);
			// Both passes wait for "无车" because the second pass keeps the name given in the first.
			App.waitFor(() -> "无车".equals(App.text(rail.getWindow().getDecorView(), R.id.tv_rail_name)));
			assertEquals("", srv.server.store.list("fences").getJSONObject(0).getString("elec_config"));
		}

		App.tap(rail, R.id.iv_edit);
		menu(R.id.ll_delete_range);
		// Deleting asks for confirmation; only the positive button removes the fence on the
		// server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("删除成功");
		assertEquals("暂无围栏", App.text(rail.getWindow().getDecorView(), R.id.tv_rail_name));
		assertEquals(0, srv.server.store.list("fences").length());
	}

	@Test
	public void offlineBoxShowsDarkCarAndNoWalkingRouteIsTold() throws Exception {
		// A single fix an hour old: the box counts as offline.
		MainActivity main = mainWithCar("13800000034", "002010000034", new Object[] { ago(3600000), 118.78, 32.04, 0 });
		App.tap(main, R.id.ib_tab_4);
		App.waitFor(() -> of(overlays(main, R.id.bmapView), Marker.class).size() == 1);
		assertEquals(R.drawable.location_car_dark, of(overlays(main, R.id.bmapView), Marker.class).get(0).getIcon().getResourceId());
		Fragment_location tab = (Fragment_location) main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
		// The route results are fed straight into the fragment's callback. No search runs.
		WalkingRouteResult none = new WalkingRouteResult();
		none.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (WalkingRouteResult r : new WalkingRouteResult[] { none, null }) {
			// Resetting before each call makes each assertion read the toast raised by that call
			// alone.
			ShadowToast.reset();
			tab.onGetWalkingRouteResult(r);
			assertEquals("抱歉，距离较远，无法做步行导航规划", ShadowToast.getTextOfLatestToast());
		}
		// Neither the not-found result nor the null result may draw a route.
		assertEquals(0, of(overlays(main, R.id.bmapView), Polyline.class).size());
	}

	@Test
	public void tripsAreSplitFromTheBoxReports() throws Exception {
		srv.newAccount("13800000035", "secret");
		Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		b.setData(RuntimeEnvironment.getApplication(), "002010000035");
		String car = (String) srv.send(b)[1];
		// The first trip runs from 08:00 and breaks at the 25-minute gap after 08:05. The second
		// runs 08:30–08:35 and ends with ignition off. Its fuel counter goes from 10.5 to 11.25.
		box("002010000035", new Object[] { "2015-05-01 08:00:00", 118.70, 32.0, 0, true, 10.0 }, new Object[] { "2015-05-01 08:05:00", 118.71, 32.0, 40, true, 10.5 },
				new Object[] { "2015-05-01 08:30:00", 118.71, 32.0, 0, true, 10.5 }, new Object[] { "2015-05-01 08:35:00", 118.72, 32.0, 0, false, 11.25 });
		// A second upload adds the 08:34 fix out of order, far off at 118.90, plus a 09:00
		// ignition-off fix.
		box("002010000035", new Object[] { "2015-05-01 08:34:00", 118.90, 32.0, 0 }, new Object[] { "2015-05-01 09:00:00", 118.72, 32.0, 0, false });
		ArrayList<Model_my_trip> trips = new ArrayList<Model_my_trip>();
		Protocol_getMyTrip p = new Protocol_getMyTrip().setDelete(srv.delegate(Protocol_getMyTrip.Protocol_getMyTripDelegate.class));
		p.setData(trips, car, "9999-12-31", "1");
		assertEquals("getMyTripSuccess", srv.send(p)[0]);
		assertEquals(2, trips.size());
		assertEquals("2015-05-01 08:05:00", trips.get(0).flameout_time); // a 25-minute gap ends a trip
		assertEquals("2015-05-01 08:30:00", trips.get(1).ignition_time);
		assertEquals("2015-05-01 08:35:00", trips.get(1).flameout_time); // ignition off ends it; the late fix is dropped
		// 0.01° of longitude at 32.0° N is 0.01 × 111.32 km × cos 32° ≈ 0.94 km, shown as "0.9".
		// The far 08:34 fix adds nothing to this.
		assertEquals("0.9", trips.get(1).run_mileage);
		// Fuel used is the counter difference 11.25 − 10.5. Duration is 08:30 to 08:35, or 300 s.
		assertEquals("0.75", trips.get(1).oil_consume);
		assertEquals("300", trips.get(1).run_duration);
		assertEquals("0", trips.get(1).engine_system);
	}

	@Test
	public void fenceAlertsFollowRadiusDirectionAndCars() throws Exception {
		srv.newAccount("13800000036", "secret");
		String[] cars = new String[2];
		for (int i = 0; i < 2; i++) {
			Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
			b.setData(RuntimeEnvironment.getApplication(), "00201000003" + (6 + i));
			cars[i] = (String) srv.send(b)[1];
		}
		Protocol_updateCarRangeSetting f = new Protocol_updateCarRangeSetting()
				.setDelegate(srv.delegate(Protocol_updateCarRangeSetting.Protocol_updateCarRangeSettingDelegate.class));
		// A fence named 家 for the first car only, centred at 118.78, 32.04, with radius 500 m and
		// io_config "2".
		f.setData(cars[0], "-1", "家", "118.78", "32.04", "500", "2");
		assertEquals("updateProtocolUpdateCarRangeSettingSuccess", srv.send(f)[0]);
		ArrayList<Model_ranges> read = new ArrayList<Model_ranges>();
		Protocol_getElecAreaInfoByUIDMap g = new Protocol_getElecAreaInfoByUIDMap();
		g.setDelegate(srv.delegate(Protocol_getElecAreaInfoByUIDMap.Protocol_getElecAreaInfoByUIDMapDelegate.class));
		g.setData(read);
		srv.send(g);
		assertEquals(500, read.get(0).radius);
		assertEquals(cars[0], read.get(0).elec_config);
		// 0.004° of latitude is 445 m (inside), 0.006° is 667 m (outside)
		for (String dev : new String[] { "002010000036", "002010000037" })
			box(dev, new Object[] { "2015-05-02 08:00:00", 118.78, 32.044, 10 }, new Object[] { "2015-05-02 08:01:00", 118.78, 32.046, 10 },
					new Object[] { "2015-05-02 08:02:00", 118.78, 32.044, 10 });
		JSONArray n = srv.server.store.list("notifications");
		// Both boxes go inside, then outside, then back inside. Only one notification exists: for
		// the fence's own car, on leaving. The second car is not in elec_config and the return
		// inside adds none.
		assertEquals(1, n.length());
		assertEquals(cars[0], n.getJSONObject(0).getString("car_id"));
		assertTrue(n.getJSONObject(0).getString("content").contains("驶出电子围栏「家」"));
	}

	@Test
	public void oldFenceScreenAddsAndDefaultNamesSkipTakenOnes() throws Exception {
		MainActivity main = mainWithCar("13800000038", "002010000038");
		Protocol_updateCarRangeSetting f = new Protocol_updateCarRangeSetting()
				.setDelegate(srv.delegate(Protocol_updateCarRangeSetting.Protocol_updateCarRangeSettingDelegate.class));
		// "围栏2" is already taken before either screen proposes a default name.
		f.setData(carId, "-1", "围栏2", "118.78", "32.04", "500", "3");
		srv.send(f);
		Activity_electron_rail old = App.start(Activity_electron_rail.class);
		App.waitFor(() -> ((android.widget.ListView) old.findViewById(R.id.lv_main)).getCount() == 1);
		App.tap(old, R.id.iv_add);
		App.tap(old, R.id.ll_up);
		// ll_up makes the new circle 200 m.
		assertEquals(200, of(map(old).getOverlays(), Circle.class).get(0).getRadius());
		App.tap(old, R.id.tv_ok);
		Activity_car_range_info info = App.next(old, Activity_car_range_info.class);
		App.tap(info, R.id.tv_save);
		back(info, old);
		App.waitFor(() -> of(map(old).getOverlays(), Circle.class).size() == 2);
		// The old screen saves the second fence as "围栏3", passing over the taken "围栏2".
		assertEquals("围栏3", srv.server.store.list("fences").getJSONObject(1).getString("name"));
		assertEquals(200, srv.server.store.list("fences").getJSONObject(1).getInt("radius"));

		Activity_electron_rail_new rail = App.start(Activity_electron_rail_new.class);
		App.waitFor(() -> "围栏2".equals(App.text(rail.getWindow().getDecorView(), R.id.tv_rail_name)));
		App.tap(rail, R.id.iv_edit);
		menu(R.id.ll_add_range);
		App.tap(rail, R.id.tv_save);
		Activity_car_range_info info2 = App.next(rail, Activity_car_range_info.class);
		App.tap(info2, R.id.tv_save);
		// Only the server record is checked, so the result is not handed back to the rail screen.
		App.waitFor(info2::isFinishing);
		// With 2 and 3 taken, the new screen's default becomes "围栏4".
		assertEquals("围栏4", srv.server.store.list("fences").getJSONObject(2).getString("name"));
	}
}
