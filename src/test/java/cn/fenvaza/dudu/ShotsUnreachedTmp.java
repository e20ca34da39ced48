package cn.fenvaza.dudu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenvaza.dudu.common.activity.*;
import cn.fenvaza.dudu.common.activity.server.*;
import cn.fenvaza.dudu.common.fragment.*;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.protocol.*;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.AppConstants;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotsUnreachedTmp {
	@Rule
	public ServerRule srv = new ServerRule();

	static void shot(Activity a, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/shots_j31", name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	void trip(String dev, String start, double mileage, double km) throws Exception {
		JSONArray g = new JSONArray();
		long t0 = java.sql.Timestamp.valueOf(start).getTime();
		for (int i = 0; i <= 2; i++)
			g.put(new JSONObject().put("time", new java.sql.Timestamp(t0 + i * 600000L).toString().substring(0, 19)).put("lon", 116.375 + i * 0.01)
					.put("lat", 39.911).put("speed", i == 1 ? 60 : 0).put("mileage", mileage + km * i / 2).put("fuel", 10 + mileage / 10 + km * i / 20)
					.put("ignition", i < 2));
		ServiceJobsTest.report(srv, new JSONObject().put("devNo", dev).put("gps", g).toString());
	}

	static String daysAgo(int d) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd 08:00:00").format(new java.util.Date(System.currentTimeMillis() - d * 86400000L));
	}

	@Test
	public void shots() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.9150); l.setLongitude(116.4100); l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		srv.newAccount("13800003101", "pw1234");
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(RuntimeEnvironment.getApplication(), "13800003101", "pw1234", 0, "dev");
		srv.send(p);
		ModelCarInfo c = new ModelCarInfo();
		c.plate_number = "苏A12345"; c.vehicle_brand = "大众"; c.initial_mileage = "1000";
		Protocol_addCarDetail a = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		a.setData(c);
		srv.send(a);
		String id = srv.server.store.list("cars").getJSONObject(0).getString("id");
		Protocol_bindCar b = new Protocol_bindCar().setDelete(srv.delegate(Protocol_bindCar.Protocol_bindCarDelegate.class));
		b.setData(RuntimeEnvironment.getApplication(), id, "002010003101");
		srv.send(b);
		trip("002010003101", daysAgo(40), 1000, 12);
		trip("002010003101", daysAgo(3), 1012, 20);
		for (int i = 0; i < 4; i++)
			srv.server.store.list("referrals").put(new JSONObject().put("user_id", srv.account("13800003101").getString("id")).put("customer_name", "张" + i)
					.put("c_mobile", "1390000000" + i).put("discount_price", "100").put("purchase_state", 1));
		MainActivity main = ServiceJobsTest.login("13800003101");
		App.waitFor(() -> AppConstants.lat != 0);
		Fragment_homePage home = new Fragment_homePage();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, home).commit(); main.getSupportFragmentManager().executePendingTransactions();
		l.setTime(System.currentTimeMillis() + 5000);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		App.waitFor(() -> home.getView().findViewById(R.id.layout_oil_wear).getVisibility() == View.VISIBLE);
		App.waitFor(() -> !App.text(home.getView(), R.id.tv_home_type1_money).isEmpty());
		Thread.sleep(500);
		shot(main, "home");
		home.gotoCarRunAllIndex();
		ActivityCarRunAllIndex run = App.next(main, ActivityCarRunAllIndex.class);
		shot(run, "runall");
		App.tap(run, R.id.tv_obd);
		shot(App.next(run, Activity_obd.class), "obd");
		OtherFragment other = new OtherFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, other).commit(); main.getSupportFragmentManager().executePendingTransactions();
		shot(main, "other");
		Class<?>[] screens = { ActivityViolationSearch.class, Activity_fee.class, Activity_calc_insurance.class, Activity_totalTripStatistics.class,
				Activity_recommend.class, ActivityDrive.class, ActivityFroServerRescue.class, ActivitySeekCar.class, ActivityNewFriends.class,
				ActivityRanking.class, ActivitySubmitVehicleData.class };
		for (Class<?> s : screens) {
			Activity x = Robolectric.buildActivity(s.asSubclass(Activity.class)).setup().get();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50); }
			shot(x, s.getSimpleName());
		}
	}
}
