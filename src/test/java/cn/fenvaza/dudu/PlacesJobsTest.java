package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;

import cn.fenvaza.dudu.common.activity.Activity_location_share;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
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
		org.robolectric.shadows.ShadowLog.stream = System.out;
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
		org.robolectric.shadows.ShadowLog.stream = System.out;
		try { App.waitFor(() -> markers(map).size() == 1); } finally { java.lang.reflect.Field f1 = Activity_location_share.class.getDeclaredField("array_queryRoadInfo_data"); f1.setAccessible(true);
java.lang.reflect.Field f2 = Activity_location_share.class.getDeclaredField("bIsTrafficPostState"); f2.setAccessible(true);
System.out.println("DATA " + f1.get(share) + " " + f2.get(share) + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
System.out.println("OVERLAYS " + map.getOverlays() + " EVENTS " + srv.server.store.list("road_events")); }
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
}
