package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_music;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

import com.lenovo.sharesdk.ShareWrapper;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AtCarJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();

	/** The phone's MediaStore: audio, video and image rows in a SQLite table each, as the real provider answers. */
	public static class Media extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String t : new String[] { "audio", "video", "images" })
				db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _display_name TEXT, _data TEXT, _size INTEGER,"
						+ " duration INTEGER, artist TEXT, album TEXT, mime_type TEXT, date_modified INTEGER, bucket_id INTEGER)");
			return true;
		}

		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			return db.query(uri.getPathSegments().get(1), p, sel, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues v) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, v));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	Application app;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** A media file of that size on the phone, listed in the MediaStore. */
	File media(Uri table, String name, int kb) throws Exception {
		File f = new File(app.getExternalFilesDir(null), name);
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(kb * 1024L);
		}
		ContentValues v = new ContentValues();
		v.put("title", name.substring(0, name.lastIndexOf('.')));
		v.put("title_key", name);
		v.put("_display_name", name);
		v.put("_data", f.getPath());
		v.put("_size", f.length());
		v.put("duration", 245000);
		v.put("mime_type", "application/octet-stream");
		app.getContentResolver().insert(table, v);
		return f;
	}

	ServiceController<CarSendService> service;

	/** What Android does meanwhile: starts a service asked for, destroys one that stopped itself. */
	void os() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null && service == null)
			service = Robolectric.buildService(CarSendService.class, started).create().startCommand(0, 1);
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
	}

	/** The phone joined the head unit's hotspot: Android reports Wi-Fi connected. */
	void wifiJoined() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static void shot(View root, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("/tmp/j30/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void explore() throws Exception {
		srv.newAccount("13800003001", "pass01");
		MainJobsTest.login(srv, "13800003001", "pass01");
		String car = MainJobsTest.addCar(srv, "13800003001", "大众", "苏A03001");
		MainJobsTest.bindBox(srv, car, "002010003001");
		MainJobsTest.login(srv, "13800003001", "pass01");
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", 300);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", 600);
		MainActivity main = App.start(MainActivity.class);
		App.tap(main, R.id.ib_tab_2);
		shot(main.getWindow().getDecorView(), "tab2");
		App.tap(main, R.id.bt_music_manage);
		Activity_atcar_music music = App.next(main, Activity_atcar_music.class);
		ListView lv = (ListView) music.findViewById(R.id.lv_music);
		App.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
		for (int i = 0; i < 2; i++)
			lv.performItemClick(lv.getChildAt(i), i, i);
		shot(music.getWindow().getDecorView(), "music");
		App.tap(music, R.id.bt_send);
		os();
		App.waitFor(() -> music.isFinishing());
		App.waitFor(() -> ShareWrapper.getInstance().isConnected());
		wifiJoined();
		App.waitFor(() -> { os(); return service == null; });
		shot(main.getWindow().getDecorView(), "sent");
		System.out.println(java.util.Arrays.toString(new File(app.getFilesDir(), "car-unit").list()));
	}

	@Test
	public void exploreOld() throws Exception {
		srv.newAccount("13800003002", "pass02");
		MainJobsTest.login(srv, "13800003002", "pass02");
		String car = MainJobsTest.addCar(srv, "13800003002", "大众", "苏A03002");
		MainJobsTest.bindBox(srv, car, "002010003002");
		MainJobsTest.login(srv, "13800003002", "pass02");
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", 300);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", 600);
		MainActivity main = App.start(MainActivity.class);
		cn.fenvaza.dudu.common.fragment.Fragment_atCar f = new cn.fenvaza.dudu.common.fragment.Fragment_atCar();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, f).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		App.waitFor(() -> ((ListView) f.getView().findViewById(R.id.lv_music)).getChildCount() == 2);
		shot(main.getWindow().getDecorView(), "old_music");
		ListView lv = (ListView) f.getView().findViewById(R.id.lv_music);
		lv.getChildAt(0).findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> "音乐已加入发送队列！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		android.widget.TabHost th = (android.widget.TabHost) f.getView().findViewById(android.R.id.tabhost);
		th.setCurrentTab(3);
		App.waitFor(() -> true);
		shot(main.getWindow().getDecorView(), "old_progress");
		f.getView().findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> { os(); return ShareWrapper.getInstance() != null && ShareWrapper.getInstance().isConnected(); });
		wifiJoined();
		App.waitFor(() -> { os(); return new File(app.getFilesDir(), "car-unit/a.mp3").exists(); });
		shot(main.getWindow().getDecorView(), "old_sent");
		th.setCurrentTab(0);
		App.waitFor(() -> ((ListView) f.getView().findViewById(R.id.lv_music)).getChildCount() == 2);
		((ListView) f.getView().findViewById(R.id.lv_music)).getChildAt(1).findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> { os(); return srv.server.store.list("hicar_log").length() > 0; });
		System.out.println("HICAR " + srv.server.store.list("hicar_log"));
		App.waitFor(() -> { os(); return service == null; });
	}
}
