package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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
import cn.fenvaza.dudu.common.activity.Activity_offline_map;
import cn.fenvaza.dudu.common.activity.Activity_seek_poi;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_postTrafficInfo;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** J18 road events, J19 places and favourites, J20 offline maps: through the screens from the app's start. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PlacesJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void gps() {
		AppConstants.lat = AppConstants.lon = 0;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		fix(39.9150, 116.4100); // 王府井
	}

	void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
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

	/** Another user reports a road event at a place through the protocol (as his app would). */
	void otherReports(String phone, String type, double lat, double lon) throws Exception {
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(app, phone, "pw", 0, "");
		srv.send(p);
		Protocol_postTrafficInfo t = new Protocol_postTrafficInfo().setDelete(srv.delegate(Protocol_postTrafficInfo.ProtocolPostTrafficInfoDelegate.class));
		t.setLat(lat);
		t.setLon(lon);
		t.setTraffic_type(type);
		t.setAddress("路上");
		t.setDate(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		t.setGeohash(new cn.fenvaza.dudu.tools.Geohash().encode(lat, lon));
		assertEquals("ProtocolPostTrafficInfoSuccess", srv.send(t)[0]);
	}

	static BaiduMap map(FragmentActivity a, int id) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id)).getMapView().getMap();
	}

	static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker) out.add((Marker) o);
		return out;
	}

	@Test
	public void roadEventsNearMeShownReportedAndShared() throws Exception {
		srv.newAccount("13800001801", "pw");
		srv.newAccount("13800001802", "pw");
		otherReports("13800001802", "1", 39.9160, 116.4120);
		otherReports("13800001802", "4", 31.2310, 121.4745); // 上海: not near me
		MainActivity main = main("13800001801");
		App.tap(main, R.id.ll_menu5);
		Activity_location_share share = App.next(main, Activity_location_share.class);
		BaiduMap map = map(share, R.id.bmapView);
		App.waitFor(() -> markers(map).size() == 1);
		Marker m = markers(map).get(0);
		assertEquals(R.drawable.ico_map_enforce, m.getIcon().getResourceId());
		assertEquals(39.9160, m.getPosition().latitude, 1e-4);

		App.tap(share, R.id.iv_3); // 堵车
		App.waitFor(() -> markers(map).stream().anyMatch(k -> k.getIcon().getResourceId() == R.drawable.ico_map_choking));
		JSONObject e = srv.server.store.list("road_events").getJSONObject(2);
		assertEquals("3", e.getString("traffic_type"));
		assertEquals(39.9150, e.getDouble("lat"), 1e-6);

		App.tap(share, R.id.iv_traffic);
		assertTrue(map.isTrafficEnabled());

		App.tap(share, R.id.iv_share);
		App.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
	}

	/** Logs in through the protocol (as the app does) and binds a box to a new car (Protocol_bindcar_new). */
	void bindBox(String phone, String devNo) throws Exception {
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(app, phone, "pw", 0, "");
		srv.send(p);
		Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		b.setData(app, devNo);
		assertEquals("bindNewCarSuccess", srv.send(b)[0]);
	}

	/** A finger tap on the map where the marker is. */
	static void tapMarker(MapView view, Marker m) {
		Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	JSONObject command(String cmd) throws Exception {
		JSONObject found = null;
		for (int i = 0; i < srv.server.store.list("commands").length(); i++)
			if (srv.server.store.list("commands").getJSONObject(i).getString("cmd").equals(cmd)) found = srv.server.store.list("commands").getJSONObject(i);
		return found;
	}

	@Test
	public void nearbyPlacesMarkerActionsAndFavourites() throws Exception {
		srv.newAccount("13800001901", "pw");
		bindBox("13800001901", "002010001901");
		MainActivity main = main("13800001901");
		App.tap(main, R.id.ll_menu3);
		Activity_Location_seek seek = App.next(main, Activity_Location_seek.class);
		MapView view = ((SupportMapFragment) seek.getSupportFragmentManager().findFragmentById(R.id.map)).getMapView();
		App.waitFor(() -> markers(view.getMap()).size() == 1); // 王府井地下停车场 (西单 is farther than 3 km)

		App.tap(seek, R.id.layout_gas_station);
		App.waitFor(() -> markers(view.getMap()).size() == 1 && markers(view.getMap()).get(0).getPosition().longitude == 116.4180);
		tapMarker(view, markers(view.getMap()).get(0));
		View root = seek.getWindow().getDecorView();
		assertEquals("中国石化加油站(东单站)", App.text(root, R.id.tv_name));

		App.tap(seek, R.id.layout_bottom_favorite);
		App.waitFor(() -> srv.server.store.list("favorites").length() == 1);
		App.tap(seek, R.id.layout_car_engine);
		App.waitFor(() -> command("destination") != null);
		assertEquals("东城区东单北大街58号&-&中国石化加油站(东单站)", command("destination").getJSONObject("args").getString("position"));
		App.tap(seek, R.id.iv_pick_me);
		App.waitFor(() -> command("pick_me_up") != null);
		assertEquals(39.9150, command("pick_me_up").getJSONObject("args").getDouble("lat"), 1e-6);

		App.tap(seek, R.id.layout_navi); // no map app: the install prompt leads to the market
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.baidu.BaiduMap", shadowOf(seek).getNextStartedActivity().getDataString());

		App.tap(seek, R.id.iv_share);
		ActivityFavorite fav = App.next(seek, ActivityFavorite.class);
		ListView list = (ListView) fav.findViewById(R.id.activity_favorite_listview);
		App.waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		ActivityBaseMap shown = App.next(fav, ActivityBaseMap.class);
		MapView bm = (MapView) shown.findViewById(R.id.bmapView);
		assertEquals(116.4180, bm.getMap().getMapStatus().target.longitude, 1e-6);
		assertEquals(1, markers(bm.getMap()).size());
		shadowOf(Looper.getMainLooper()).idle();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, srv.server.store.list("favorites").length());
	}

	@Test
	public void searchBoxFindsPlaceInCityAndReturnsIt() throws Exception {
		srv.newAccount("13800001902", "pw");
		MainActivity main = main("13800001902");
		App.tap(main, R.id.ll_menu3);
		Activity_Location_seek seek = App.next(main, Activity_Location_seek.class);
		MapView view = ((SupportMapFragment) seek.getSupportFragmentManager().findFragmentById(R.id.map)).getMapView();
		App.waitFor(() -> markers(view.getMap()).size() == 1);
		App.tap(seek, R.id.layout_search);
		Intent asked = shadowOf(seek).peekNextStartedActivity();
		assertEquals("北京市", asked.getStringExtra("cur_city"));
		Activity_seek_poi search = App.next(seek, Activity_seek_poi.class);
		App.type(search, R.id.et_search_context, "洗车");
		ListView list = (ListView) search.findViewById(R.id.lv_main);
		App.waitFor(() -> list.getAdapter().getCount() == 1); // 前门洗车美容行 only: the 上海 one is in another city
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		assertTrue(search.isFinishing());
		shadowOf(seek).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		View root = seek.getWindow().getDecorView();
		assertEquals("前门洗车美容行", App.text(root, R.id.tv_name));
		assertEquals(39.8995, markers(view.getMap()).get(0).getPosition().latitude, 1e-6);
	}

	/** The row of the list showing the text (rows are laid out as the list shows them). */
	static View row(ListView l, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(l).populateItems();
		return shadowOf(l).findItemContainingText(text);
	}

	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void offlineMapDownloadPauseViewAndDelete() throws Exception {
		srv.newAccount("13800002001", "pw");
		MainActivity main = main("13800002001");
		App.tap(main, R.id.rl_offline_map);
		Activity_offline_map off = App.next(main, Activity_offline_map.class);
		ListView all = (ListView) off.findViewById(R.id.list_city);
		App.waitFor(() -> all.getAdapter() != null);
		row(all, "全国直属").findViewById(R.id.display).performClick(); // opens the municipalities
		row(all, "北京市").findViewById(R.id.display).performClick();
		assertEquals("准备下载北京市(5.5M)离线地图，请耐心稍等...", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		network(false);
		assertEquals("已断网，停止下载", ShadowToast.getTextOfLatestToast());
		String paused = App.text(row(all, "北京市"), R.id.ratio);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(paused, App.text(row(all, "北京市"), R.id.ratio));
		network(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("查看", App.text(row(all, "北京市"), R.id.display));

		App.tap(off, R.id.btn_download);
		ListView done = (ListView) off.findViewById(R.id.list_download);
		assertEquals(1, done.getAdapter().getCount());
		row(done, "北京市").findViewById(R.id.display).performClick();
		ActivityBaseMap shown = App.next(off, ActivityBaseMap.class);
		assertEquals(39.91, ((MapView) shown.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude, 0.02);
		row(done, "北京市").findViewById(R.id.remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(0, done.getAdapter().getCount());
		assertEquals("下载", App.text(row(all, "北京市"), R.id.display));
	}
}
