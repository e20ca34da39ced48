/*
 * Robolectric tests for road events, nearby places, place search, favourites and offline maps, run
 * through the screens against a local server. The @Before method resets the app's static position
 * to zero and simulates a GPS fix at 39.915, 116.41. main() logs in through the screens and waits
 * for that position to arrive. login, bindBox and report set up server state through the app's
 * protocol classes. The tests then tap views and check map markers, toasts and the server store's
 * lists ("road_events", "favorites", "commands"). Helpers turn screen positions into touch events,
 * so taps reach whatever view is drawn there.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;

import cn.fenvaza.dudu.common.activity.ActivityBaseMap;
import cn.fenvaza.dudu.common.activity.ActivityFavorite;
import cn.fenvaza.dudu.common.activity.Activity_Location_seek;
import cn.fenvaza.dudu.common.activity.Activity_location_share;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_offline_map;
import cn.fenvaza.dudu.common.activity.Activity_seek_poi;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_traffic_info;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_postTrafficInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_queryRoadInfo;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.dudu.tools.Geohash;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/**
 * Road events, nearby places, place search and favourites, offline maps: from the app's start through
 * the screens, against the server and Baidu stand-ins (the phone's GPS fix is at 王府井, Beijing). Native graphics:
 * sharing saves the picture through MediaStore, which needs a real image decoder.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlacesJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();
	/**
	 * The Robolectric application that every helper uses for system services, permissions and
	 * broadcasts.
	 */
	final Application app = RuntimeEnvironment.getApplication();
	/** The phone's GPS fix: 王府井, Beijing. */
	@Before
	public void gps() {
		// AppConstants.lat and lon are static and outlive a test. Zeroing them lets main() wait
		// for this test's fix rather than the last test's.
		AppConstants.lat = AppConstants.lon = 0;
		// The permission is granted so that location requests made by the app can receive the
		// simulated fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9150);
		l.setLongitude(116.4100);
		// The fix is stamped with the current time, so it reads as fresh.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Logs in on the login screen from the app's start and waits for the main screen's first GPS fix. */
	MainActivity main(String phone) throws Exception {
		AccessUserInfoKeeper.clearUserInfo(app);
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, phone);
		App.type(login, R.id.et_password, "pw");
		App.tap(login, R.id.btn_login);
		MainActivity main = App.next(login, MainActivity.class);
		App.waitFor(() -> AppConstants.lat != 0);
		return main;
	}

	/** Logs in through the protocol, as the app's login does (type 1: visitor). */
	void login(String phone, int type) throws Exception {
		// The password "pw" matches the one every test gives newAccount.
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(app, phone, "pw", type, "");
		assertEquals("getLoginSuccess", srv.send(p)[0]);
	}

	/** Logs in through the protocol (as the app does) and binds a box to a new car (Protocol_bindcar_new). */
	void bindBox(String phone, String devNo) throws Exception {
		login(phone, 0);
		Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		b.setData(app, devNo);
		assertEquals("bindNewCarSuccess", srv.send(b)[0]);
	}

	/** The logged-in user reports a road event through the protocol, as his app would, minutes ago. */
	void report(String type, double lat, double lon, int minutesAgo) throws Exception {
		Protocol_postTrafficInfo t = new Protocol_postTrafficInfo().setDelete(srv.delegate(Protocol_postTrafficInfo.ProtocolPostTrafficInfoDelegate.class));
		t.setLat(lat);
		t.setLon(lon);
		t.setTraffic_type(type);
		t.setAddress("路上");
		// The minutes are turned into milliseconds as a long. 180 minutes gives a report dated
		// three hours back.
		t.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
		// The report carries its point's geohash; queries pass the geohash of the phone's
		// position.
		t.setGeohash(new Geohash().encode(lat, lon));
		assertEquals("ProtocolPostTrafficInfoSuccess", srv.send(t)[0]);
	}

	static MapView mapView(FragmentActivity a, int id) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapView();
	}

	static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker) out.add((Marker) o);
		return out;
	}

	/** A finger tap on the map where the marker is. */
	static void tapMarker(MapView view, Marker m) {
		// The map projection turns the marker's position into screen pixels, so the tap goes
		// through the map's own touch handling.
		Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Idling 500 ms lets click handlers the map posts with a delay run before the test checks
		// the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The icon above the label. */
	static View labelled(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view whose text matches and returns its parent's first child, so the
		// label must be the first match on screen.
		return ((ViewGroup) found.get(0).getParent()).getChildAt(0);
	}

	/** The row of the list showing the text, as the list lays it out on the screen. */
	static View row(ListView l, String text) {
		// Idles so the list lays out its rows; findItemContainingText searches only rows that are
		// shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(l).findItemContainingText(text);
	}

	/** A finger tap on the screen where the view is shown (it reaches whatever is drawn on top there). */
	static void touch(Activity a, View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The view's centre in window coordinates. Sending the events to the decor view lets the
		// view hierarchy decide who gets them.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's Wi-Fi comes or goes (Android tells the app by the connectivity broadcast). */
	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// On: a connected Wi-Fi network. Off: no active network at all.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast to the app's receivers before the test checks toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The commands of this kind queued for the box (server state). */
	List<JSONObject> commands(String cmd) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		// Reads the store list afresh for each index. optJSONObject and optString give empty
		// values instead of throwing on a missing entry or field.
		for (int i = 0; i < srv.server.store.list("commands").length(); i++)
			if (srv.server.store.list("commands").optJSONObject(i).optString("cmd").equals(cmd)) out.add(srv.server.store.list("commands").optJSONObject(i));
		return out;
	}

	@Test
	public void roadEventsNearMeShownReportedAndShared() throws Exception {
		srv.newAccount("13800001801", "pw");
		srv.newAccount("13800001802", "pw");
		login("13800001802", 0);
		// Another account logs in and files this report, so the map must show events that other
		// users reported.
		report("1", 39.9160, 116.4120, 5); // another user's report, 200 m away
		MainActivity main = main("13800001801");
		App.tap(main, R.id.ll_menu5);
		Activity_location_share share = App.next(main, Activity_location_share.class);
		BaiduMap map = mapView(share, R.id.bmapView).getMap();
		App.waitFor(() -> markers(map).size() == 1);
		Marker m = markers(map).get(0);
		// The report was of type "1"; the marker's icon must match that type.
		assertEquals(R.drawable.ico_map_enforce, m.getIcon().getResourceId());
		assertEquals(39.9160, m.getPosition().latitude, 1e-4);

		touch(share, labelled(share, "堵车"));
		App.waitFor(() -> markers(map).stream().anyMatch(k -> k.getIcon().getResourceId() == R.drawable.ico_map_choking));
		// Index 1: the other user's report at index 0 is first in the list. The new event is filed
		// at the phone's position, 39.915.
		JSONObject e = srv.server.store.list("road_events").getJSONObject(1);
		// Tapping "堵车" reports type "3" and adds a marker with the matching icon.
		assertEquals("3", e.getString("traffic_type"));
		assertEquals(39.9150, e.getDouble("lat"), 1e-6);

		App.tap(share, R.id.iv_traffic);
		assertTrue(map.isTrafficEnabled());
		App.tap(share, R.id.iv_traffic);
		assertFalse(map.isTrafficEnabled());

		App.tap(share, R.id.iv_share);
		App.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
	}

	@Test
	public void roadEventsListedOnlyWhenRecentAndWithin5Km() throws Exception {
		srv.newAccount("13800001811", "pw");
		login("13800001811", 0);
		report("1", 39.9160, 116.4120, 5); // 200 m away, in the next geohash cell
		report("2", 39.9500, 116.4100, 5); // 3.9 km north
		report("3", 40.0500, 116.4100, 5); // 15 km north
		report("4", 31.2310, 121.4745, 5); // 上海
		report("4", 39.9150, 116.4100, 180); // here, three hours ago
		ArrayList<Model_traffic_info> got = new ArrayList<Model_traffic_info>();
		Protocol_queryRoadInfo q = new Protocol_queryRoadInfo().setDelete(srv.delegate(Protocol_queryRoadInfo.Protocol_queryRoadInfoDelegate.class));
		q.setData(got, new Geohash().encode(39.9150, 116.4100));
		assertEquals("queryRoadInfoSuccess", srv.send(q)[0]);
		// Only the 3.9 km and 200 m reports remain. The ones 15 km away, in Shanghai, and three
		// hours old are left out. The asserted order puts the farther one first.
		assertEquals(2, got.size());
		assertEquals("2", got.get(0).roadc_type);
		assertEquals("1", got.get(1).roadc_type);
	}

	@Test
	public void nearbyPlacesMarkerActionsAndFavourites() throws Exception {
		srv.newAccount("13800001901", "pw");
		// Binding a box gives the account a car, which the send-to-car and pick-me-up actions
		// need.
		bindBox("13800001901", "002010001901");
		MainActivity main = main("13800001901");
		App.tap(main, R.id.ll_menu3);
		Activity_Location_seek seek = App.next(main, Activity_Location_seek.class);
		MapView view = mapView(seek, R.id.map);
		App.waitFor(() -> markers(view.getMap()).size() == 1); // 王府井地下停车场 (西单 is farther than 3 km)

		App.tap(seek, R.id.layout_gas_station);
		// Switching to gas stations replaces the markers with the single station at longitude
		// 116.4180.
		App.waitFor(() -> markers(view.getMap()).size() == 1 && markers(view.getMap()).get(0).getPosition().longitude == 116.4180);
		tapMarker(view, markers(view.getMap()).get(0));
		View root = seek.getWindow().getDecorView();
		assertEquals("中国石化加油站(东单站)", App.text(root, R.id.tv_name));

		App.tap(seek, R.id.layout_bottom_favorite);
		App.waitFor(() -> srv.server.store.list("favorites").length() == 1);
		App.tap(seek, R.id.layout_car_engine);
		App.waitFor(() -> commands("destination").size() == 1);
		// The destination command joins the address and the place name with "&-&".
		assertEquals("东城区东单北大街58号&-&中国石化加油站(东单站)", commands("destination").get(0).getJSONObject("args").getString("position"));
		App.tap(seek, R.id.iv_pick_me);
		// the screen's answer, not only the server's record: the reply's toast must not come after the next tap's
		App.waitFor(() -> app.getString(R.string.tip_1123).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, commands("pick_me_up").size());
		// Pick-me-up sends the phone's position, 39.915.
		assertEquals(39.9150, commands("pick_me_up").get(0).getJSONObject("args").getDouble("lat"), 1e-6);
		App.tap(seek, R.id.iv_pick_me); // within the 60 s cool-down: refused, nothing sent
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不能发送太频繁"));
		// Gives any late request time to reach the server before the command count is checked
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, commands("pick_me_up").size());

		App.tap(seek, R.id.layout_navi); // no map app: the install prompt leads to the market
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the install prompt opens the market page of the Baidu map app.
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(seek).getNextStartedActivity().getDataString());

		App.tap(seek, R.id.iv_share);
		// In this screen iv_share leads to the favourites list.
		ActivityFavorite fav = App.next(seek, ActivityFavorite.class);
		ListView list = (ListView) fav.findViewById(R.id.activity_favorite_listview);
		App.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		ActivityBaseMap shown = App.next(fav, ActivityBaseMap.class);
		MapView bm = (MapView) shown.findViewById(R.id.bmapView);
		// Opening the favourite centres a map on the station, longitude 116.4180, with a single
		// marker.
		assertEquals(116.4180, bm.getMap().getMapStatus().target.longitude, 1e-6);
		assertEquals(1, markers(bm.getMap()).size());
		shadowOf(Looper.getMainLooper()).idle();
		// The long-click listener is called directly, with null for the row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> list.getAdapter().getCount() == 0);
		// Confirming the deletion removes the favourite both from the list and from the server.
		assertEquals(0, srv.server.store.list("favorites").length());
	}

	@Test
	public void searchBoxFindsPlaceInCityAndReturnsIt() throws Exception {
		srv.newAccount("13800001902", "pw");
		MainActivity main = main("13800001902");
		App.tap(main, R.id.ll_menu3);
		Activity_Location_seek seek = App.next(main, Activity_Location_seek.class);
		MapView view = mapView(seek, R.id.map);
		App.waitFor(() -> markers(view.getMap()).size() == 1);
		App.tap(seek, R.id.layout_search);
		// peekNextStartedActivity leaves the intent queued for App.next, while keeping it for
		// handing back the result below.
		Intent asked = shadowOf(seek).peekNextStartedActivity();
		// The search screen is given the city of the phone's fix.
		assertEquals("北京市", asked.getStringExtra("cur_city"));
		Activity_seek_poi search = App.next(seek, Activity_seek_poi.class);
		App.type(search, R.id.et_search_context, "洗车");
		ListView list = (ListView) search.findViewById(R.id.lv_main);
		App.waitFor(() -> list.getAdapter().getCount() == 1); // 前门洗车美容行 only: the 上海 one is in another city
		touch(search, row(list, "前门洗车美容行"));
		assertTrue(search.isFinishing());
		// The result is handed to the seek screen by hand, keyed by the intent that started the
		// search.
		shadowOf(seek).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		View root = seek.getWindow().getDecorView();
		assertEquals("前门洗车美容行", App.text(root, R.id.tv_name));
		// The place marker moves to the chosen result, latitude 39.8995.
		assertEquals(39.8995, markers(view.getMap()).get(0).getPosition().latitude, 1e-6);
	}

	@Test
	public void pickMeUpFavouriteAndSendToCarGates() throws Exception {
		srv.newAccount("13800001911", "pw");
		login("13800001911", 0); // no car
		// An account with no car may not ask to be picked up.
		App.tap(App.start(Activity_Location_seek.class), R.id.iv_pick_me);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Protocol_addCarDetail car = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		car.setData(new ModelCarInfo());
		assertEquals("addCarDetailSuccess", srv.send(car)[0]);
		login("13800001911", 0); // a car without a box
		// A car with no box gets the same refusal as no car.
		App.tap(App.start(Activity_Location_seek.class), R.id.iv_pick_me);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// A visitor login (type 1) with an empty phone number.
		login("", 1);
		Activity_Location_seek seek = App.start(Activity_Location_seek.class);
		App.tap(seek, R.id.iv_pick_me);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		MapView view = mapView(seek, R.id.map);
		App.waitFor(() -> markers(view.getMap()).size() == 1);
		tapMarker(view, markers(view.getMap()).get(0));
		App.tap(seek, R.id.layout_bottom_favorite);
		assertEquals("游客不能使用此功能，请先注册", ShadowToast.getTextOfLatestToast());
		App.tap(seek, R.id.layout_car_engine);
		assertEquals(AppConstants.visiter_tip, ShadowToast.getTextOfLatestToast());
		// Waits for any request the refused taps might have sent, then checks that the server
		// stored nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, srv.server.store.list("favorites").length());
		assertEquals(0, srv.server.store.list("commands").length());
	}

	@Test
	public void offlineMapDownloadPauseViewAndDelete() throws Exception {
		srv.newAccount("13800002001", "pw");
		MainActivity main = main("13800002001");
		App.tap(main, R.id.rl_offline_map);
		Activity_offline_map off = App.next(main, Activity_offline_map.class);
		ListView all = (ListView) off.findViewById(R.id.list_city);
		App.waitFor(() -> all.getAdapter() != null);
		// Tapping the group's display button opens its cities; Beijing is listed inside it.
		touch(off, row(all, "全国直属").findViewById(R.id.display)); // opens the municipalities
		touch(off, row(all, "北京市").findViewById(R.id.display));
		assertEquals("准备下载北京市(28.6M)离线地图，请耐心稍等...", ShadowToast.getTextOfLatestToast());
		// The download runs for a second before the network goes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		network(false); // the download pauses
		assertEquals("已断网，停止下载", ShadowToast.getTextOfLatestToast());
		// Two seconds without a network: progress must stay at 30%.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("30%", App.text(row(all, "北京市"), R.id.ratio));
		network(true);
		// With Wi-Fi back, the download resumes and finishes within 3 s. The button then reads
		// "查看".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("查看", App.text(row(all, "北京市"), R.id.display));

		App.tap(off, R.id.btn_download);
		ListView done = (ListView) off.findViewById(R.id.list_download);
		// The downloaded-maps list shows the finished city.
		assertEquals(1, done.getAdapter().getCount());
		touch(off, row(done, "北京市").findViewById(R.id.display));
		ActivityBaseMap shown = App.next(off, ActivityBaseMap.class);
		// The map opens centred on Beijing, within 0.02° of 39.91.
		assertEquals(39.91, ((MapView) shown.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude, 0.02);
		touch(off, row(done, "北京市").findViewById(R.id.remove));
		// The remove dialog uses its own layout, so its OK button is found by id.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(0, done.getAdapter().getCount());
		App.tap(off, R.id.btn_all);
		touch(off, row(all, "全国直属").findViewById(R.id.display)); // the all-city list was reloaded, closed
		// After the delete, Beijing offers "下载" again in the reloaded full list.
		assertEquals("下载", App.text(row(all, "北京市"), R.id.display));
	}
}
