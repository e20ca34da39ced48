package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_music;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_picture;
import cn.fenvaza.dudu.common.activity.atcar.Activity_atcar_video;
import cn.fenvaza.dudu.common.fragment.Fragment_atCar;
import cn.fenvaza.dudu.common.fragment.Fragment_atCar_new;
import cn.fenvaza.dudu.common.fragment.ProgressFragment;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.lenovo.receivers.CarSendService;
import cn.fenvaza.dudu.lenovo.receivers.QieZiService;
import cn.fenvaza.dudu.lenovo.receivers.ReceiveActivity;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

import com.lenovo.sharesdk.ShareWrapper;

/**
 * Send music, pictures, videos and files to the car's head unit from tab 2 (the head unit is the stand-in of
 * stubs/lenovo, named after the bound box's devNo; what it receives lands in files/car-unit/), and the older tab set,
 * QieZiService and ReceiveActivity.
 */
@RunWith(AppTestRunner.class)
public class AtCarJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();

	/** The phone's MediaStore: audio, video and image rows in a table each, queried as the real provider is. */
	public static class Media extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String t : new String[] { "audio", "video", "images" })
				db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _display_name TEXT, _data TEXT,"
						+ " _size INTEGER, duration INTEGER, artist TEXT, album TEXT, mime_type TEXT, date_modified INTEGER)");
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

	/** Android's own TabHost for the older tab set (Robolectric's stand-in keeps no tab views). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	Application app;
	Media media;
	ServiceController<?> service;
	File unit;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		unit = new File(app.getFilesDir(), "car-unit");
	}

	/** The app is ended with the test: a service still running goes with it. */
	@After
	public void end() {
		if (service != null) service.destroy();
		media.db.close();
	}

	// ---- the phone and Android around the app

	/** A media file of that many KB on the phone, listed in the MediaStore. */
	File media(Uri table, String name, int kb) throws Exception {
		File f = fill(new File(app.getExternalFilesDir(null), name), kb);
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

	static File fill(File f, int kb) throws Exception {
		try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
			r.setLength(kb * 1024L);
		}
		return f;
	}

	/** What Android does meanwhile (half a second passes): starts a service the app asks for, destroys one that stopped itself. */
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

	/** The phone joins the head unit's hotspot once the share stand-in has it online; Android reports Wi-Fi connected. */
	void joinHeadUnit() throws Exception {
		App.waitFor(() -> {
			os();
			return ShareWrapper.getInstance() != null && ShareWrapper.getInstance().isConnected();
		});
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	void untilServiceStops() throws Exception {
		App.waitFor(() -> {
			os();
			return service == null;
		});
	}

	// ---- the app's screens

	/** A new account logged in; with a devNo, its car has that box bound. */
	void user(String phone, String devNo) throws Exception {
		srv.newAccount(phone, "pass30");
		MainJobsTest.login(srv, phone, "pass30");
		if (devNo == null) return;
		MainJobsTest.bindBox(srv, MainJobsTest.addCar(srv, phone, "大众", "苏A" + phone.substring(6)), devNo);
		MainJobsTest.login(srv, phone, "pass30");
	}

	ActivityController<MainActivity> mc;

	MainActivity tab2() {
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		App.tap(main, R.id.ib_tab_2);
		assertTrue(MainJobsTest.tabShown(main) instanceof Fragment_atCar_new);
		return main;
	}

	/** Back on the main screen after a screen it opened has closed. */
	void back() {
		mc.pause().resume();
	}

	/** Ticks these rows of a media screen's list or grid and presses 发送到车机. */
	static void pick(Activity screen, int list, int... rows) throws Exception {
		AbsListView lv = (AbsListView) screen.findViewById(list);
		App.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == lv.getAdapter().getCount() && lv.getChildCount() > 0);
		for (int i : rows)
			lv.performItemClick(lv.getChildAt(i), i, i);
		App.tap(screen, R.id.bt_send);
	}

	/** Tab 2's send history: the batch times and "name status progress%" of each row, top down. */
	static List<String> history(MainActivity main) {
		ViewGroup ll = (ViewGroup) main.findViewById(R.id.ll_atcar_record);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < ll.getChildCount(); i++) {
			View v = ll.getChildAt(i);
			lines.add(v.getId() == R.id.atcar_item_time ? "@" : App.text(v, R.id.item_atcar_name) + " " + App.text(v, R.id.item_atcar_status)
					+ " " + ((ProgressBar) v.findViewById(R.id.item_atcar_progress)).getProgress());
		}
		return lines;
	}

	static View row(MainActivity main, int index) {
		return ((ViewGroup) main.findViewById(R.id.ll_atcar_record)).getChildAt(index);
	}

	List<String> statuses() {
		ProgressDBHelper db = new ProgressDBHelper(app);
		List<String> s = new ArrayList<String>();
		for (Model_progress p : db.getAll())
			s.add(p.getFileName() + " " + p.getStatus());
		int batches = db.getAllTime().size();
		db.close();
		s.add(batches + " batch");
		return s;
	}

	// ---- the job

	@Test
	public void twoTracksTickedInTab2AreSentToTheHeadUnit() throws Exception {
		user("13800003001", "002010003001");
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", 300);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", 600);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "ring.mp3", 50);
		MainActivity main = tab2();
		assertTrue(main.findViewById(R.id.tv_record_empty).isShown());
		App.tap(main, R.id.bt_music_manage);
		Activity_atcar_music music = App.next(main, Activity_atcar_music.class);
		pick(music, R.id.lv_music, 0, 1); // files under 100 KB are not listed: two rows
		os(); // the sending service starts, the screen hands over to tab 2 and closes
		App.waitFor(() -> music.isFinishing());
		back();
		assertEquals(Arrays.asList("@", "a 等待发送 0", "b 等待发送 0"), history(main));
		joinHeadUnit();
		untilServiceStops(); // stops by itself 5 s after the last file
		String[] got = unit.list();
		Arrays.sort(got);
		assertEquals(Arrays.asList("a.mp3", "b.mp3"), Arrays.asList(got));
		assertEquals(600 * 1024, new File(unit, "b.mp3").length());
		assertEquals(Arrays.asList("@", "a 发送成功 100", "b 发送成功 100"), history(main));
		assertEquals("发送完成", App.text(main.getWindow().getDecorView(), R.id.tv_send_state));
		assertEquals(Arrays.asList("a 发送成功", "b 发送成功", "1 batch"), statuses());
	}

	// ---- the rules it rests on

	@Test
	public void withNoBoxBoundNoHeadUnitIsFoundAndThePicturesWait() throws Exception {
		user("13800003002", null);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p1.jpg", 200);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "p2.jpg", 200);
		MainActivity main = tab2();
		App.tap(main, R.id.bt_picture_manage);
		Activity_atcar_picture pictures = App.next(main, Activity_atcar_picture.class);
		pick(pictures, R.id.gv_picture, 1);
		os();
		App.waitFor(() -> pictures.isFinishing());
		back();
		untilServiceStops(); // searches 60 s, then gives up
		assertEquals(main.getString(R.string.atcar_status_06), App.text(main.getWindow().getDecorView(), R.id.tv_send_state));
		assertEquals(Arrays.asList("@", "p2 等待发送 0"), history(main));
		assertFalse(unit.exists());
	}

	@Test
	public void aPickAlreadyQueuedIsNotQueuedTwiceAndDeleteRemovesTheRow() throws Exception {
		user("13800003003", null);
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "v.mp4", 500);
		File doc = fill(new File(app.getExternalFilesDir(null), "manual.pdf"), 20);
		MainActivity main = tab2();
		for (int i = 0; i < 2; i++) {
			App.tap(main, R.id.bt_video_manage);
			Activity_atcar_video videos = App.next(main, Activity_atcar_video.class);
			pick(videos, R.id.lv_video, 0);
			os();
			App.waitFor(() -> videos.isFinishing() || "要发送的文件已存在传送列表！".equals(ShadowToast.getTextOfLatestToast()));
			videos.finish();
			back();
		}
		for (int i = 0; i < 2; i++) { // a file from the phone's file manager, twice
			App.tap(main, R.id.bt_file_manage);
			Intent ask = shadowOf(main).getNextStartedActivity();
			assertEquals("org.openintents.action.PICK_FILE", ask.getAction());
			shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
			App.waitFor(() -> true);
		}
		assertEquals("要发送的文件已存在传送列表！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("@", "manual.pdf 等待发送 0", "@", "v.mp4 等待发送 0"), history(main));
		assertEquals(Arrays.asList("v.mp4 等待发送", "manual.pdf 等待发送", "2 batch"), statuses());

		row(main, 3).findViewById(R.id.item_atcar_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> true);
		assertEquals(Arrays.asList("@", "manual.pdf 等待发送 0"), history(main));
		assertEquals(Arrays.asList("manual.pdf 等待发送", "1 batch"), statuses()); // the emptied batch goes too
	}

	@Test
	public void aFailedSendIsMarkedFailedAndResentOnTap() throws Exception {
		user("13800003004", "002010003004");
		File song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", 400);
		MainActivity main = tab2();
		App.tap(main, R.id.bt_music_manage);
		Activity_atcar_music music = App.next(main, Activity_atcar_music.class);
		pick(music, R.id.lv_music, 0);
		song.delete(); // gone from the phone before it is sent
		os();
		App.waitFor(() -> music.isFinishing());
		back();
		joinHeadUnit();
		untilServiceStops();
		assertEquals(Arrays.asList("@", "song 发送失败 0"), history(main));
		assertEquals(Arrays.asList("song 发送失败", "1 batch"), statuses());
		assertTrue(row(main, 1).findViewById(R.id.item_atcar_resend).isShown());

		fill(song, 400);
		row(main, 1).findViewById(R.id.item_atcar_resend).performClick();
		joinHeadUnit();
		untilServiceStops();
		assertEquals(Arrays.asList("@", "song 发送成功 100"), history(main));
		assertFalse(row(main, 1).findViewById(R.id.item_atcar_resend).isShown());
		assertEquals(400 * 1024, new File(unit, "song.mp3").length());
	}

	@Test
	public void songsWithAShortOrNoFileNameAreListedToo() throws Exception {
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "ab.mp3", 300);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "cd.mp3", 300);
		media.db.execSQL("UPDATE audio SET _display_name = CASE title WHEN 'ab' THEN 'ab' ELSE NULL END");
		Activity_atcar_music music = App.start(Activity_atcar_music.class);
		AbsListView lv = (AbsListView) music.findViewById(R.id.lv_music);
		App.waitFor(() -> lv.getAdapter() != null && lv.getChildCount() == 2);
		assertEquals("ab cd", App.text(lv.getChildAt(0), R.id.tv_name) + " " + App.text(lv.getChildAt(1), R.id.tv_name));
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void olderTabsQueueIntoTheSameListSendFromTheProgressTabAndTellTheServer() throws Exception {
		user("13800003005", "002010003005");
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", 300);
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "b.mp3", 300);
		MainActivity main = App.start(MainActivity.class);
		Fragment_atCar tabs = new Fragment_atCar();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, tabs).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		App.waitFor(() -> ((ViewGroup) main.findViewById(R.id.lv_music)).getChildCount() == 2);
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.childfragment_car)).getChildCount());
		((ViewGroup) main.findViewById(R.id.lv_music)).getChildAt(0).findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> "音乐已加入发送队列！".equals(ShadowToast.getTextOfLatestToast()));

		host.getTabWidget().getChildTabViewAt(3).performClick(); // progress tab
		App.waitFor(() -> ((ViewGroup) main.findViewById(R.id.lv_progress)).getChildCount() == 1);
		assertEquals("等待发送", App.text(main.findViewById(R.id.lv_progress), R.id.tv_status));
		tabs.getView().findViewById(R.id.btn_send).performClick(); // 快速发送 starts the sending service, which then searches
		joinHeadUnit();
		App.waitFor(() -> "发送成功".equals(App.text(main.findViewById(R.id.lv_progress), R.id.tv_status)));
		assertTrue(new File(unit, "a.mp3").exists());

		// queued while the service runs: the server is told how many files wait
		host.getTabWidget().getChildTabViewAt(0).performClick();
		App.waitFor(() -> ((ViewGroup) main.findViewById(R.id.lv_music)).getChildCount() == 2);
		((ViewGroup) main.findViewById(R.id.lv_music)).getChildAt(1).findViewById(R.id.btn_send).performClick();
		App.waitFor(() -> srv.server.store.list("hicar_log").length() == 1);
		assertEquals("1", srv.server.store.list("hicar_log").getJSONObject(0).optString("file_count"));
		assertEquals(Arrays.asList("a 发送成功", "b 等待发送", "0 batch"), statuses());
	}

	@Test
	public void qieZiServiceSendsItsQueueAndTheReceiveScreenAcceptsTheHeadUnit() throws Exception {
		File a = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "a.mp3", 300);
		Model_progress row = new Model_progress();
		row.set_id("1");
		row.setFileName("a");
		row.setUrl(a.getPath());
		row.setSize(a.length());
		row.setStatus("等待发送");
		ProgressFragment.saveArrayList(Arrays.asList(row));
		ShareWrapper.setSSID("002010003006"); // that head unit is in range
		ServiceController<QieZiService> qiezi = Robolectric.buildService(QieZiService.class).create().startCommand(0, 1);
		// sent, the SDK let go, and the send button text back for the next time
		App.waitFor(() -> new File(unit, "a.mp3").exists() && ShareWrapper.getInstance() == null
				&& "快速发送".equals(app.getSharedPreferences("SP", 0).getString("sendtext", "")));
		assertEquals("发送成功", ProgressFragment.readArrayList(null).get(0).getStatus());
		qiezi.destroy();

		// receiving: the SDK as the sending service sets it up for the bound car, then the phone hosts
		user("13800003006", "002010003006");
		service = Robolectric.buildService(CarSendService.class).create();
		ReceiveActivity receive = App.start(ReceiveActivity.class);
		assertTrue(receive.findViewById(R.id.waiting_view).isShown());
		App.waitFor(() -> receive.findViewById(R.id.records).isShown()); // the head unit heard the phone, joined and was accepted
		assertFalse(ShareWrapper.getInstance().getUser("002010003006").pending);
	}

	@Test
	public void qieZiServiceEndsWhenAQueuedFileFailsAfterAnotherWasSent() throws Exception {
		List<Model_progress> rows = new ArrayList<Model_progress>();
		for (String name : new String[] { "a", "b" }) {
			File f = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, name + ".mp3", 300);
			Model_progress row = new Model_progress();
			row.set_id(String.valueOf(rows.size() + 1));
			row.setFileName(name);
			row.setUrl(f.getPath());
			row.setSize(f.length());
			row.setStatus("等待发送");
			rows.add(row);
		}
		ProgressFragment.saveArrayList(rows);
		new File(rows.get(1).getUrl()).delete(); // gone from the phone before it is sent
		ShareWrapper.setSSID("002010003007");
		ServiceController<QieZiService> qiezi = Robolectric.buildService(QieZiService.class).create().startCommand(0, 1);
		App.waitFor(() -> new File(unit, "a.mp3").exists());
		// the worker gives up on b: the SDK let go and the send button text back
		App.waitFor(() -> ShareWrapper.getInstance() == null && "快速发送".equals(app.getSharedPreferences("SP", 0).getString("sendtext", "")));
		assertFalse(new File(unit, "b.mp3").exists());
		qiezi.destroy();
	}
}
