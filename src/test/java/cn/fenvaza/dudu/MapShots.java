package cn.fenvaza.dudu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapShots {
	@Rule
	public ServerRule srv = new ServerRule();

	void box(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + srv.server.port() + "/device/report").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes("UTF-8"));
		}
		System.out.println("box: " + new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/shot_" + name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void location() throws Exception {
		srv.newAccount("13800000050", "pass50");
		Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		b.setData(RuntimeEnvironment.getApplication(), "002010000050");
		System.out.println(java.util.Arrays.toString(srv.send(b)));
		String now = server.Store.now();
		box("{\"devNo\":\"002010000050\",\"gps\":[{\"time\":\"" + now + "\",\"lon\":118.78,\"lat\":32.04,\"speed\":0}]}");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(32.05);
		l.setLongitude(118.79);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, "13800000050");
		App.type(login, R.id.et_password, "pass50");
		App.tap(login, R.id.btn_login);
		MainActivity main = App.next(login, MainActivity.class);
		App.tap(main, R.id.ib_tab_4);
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shot(main, "location");
		System.out.println("lat " + cn.fenvaza.dudu.tools.AppConstants.lat);
	}
}
