package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.fenvaza.dudu.common.activity.ActivityAnoteType;
import cn.fenvaza.dudu.common.activity.Activity_a_note;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_account_by_car;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_fee_statistics;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_add;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_add_new;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_advice;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_adviceedit;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_adviceeditall;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_record_new;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_item;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_record;
import cn.fenvaza.dudu.common.fragment.Fragment_maintenance_new;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_bindMyCar;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** J21–J24: the maintenance tab, its records, the newer maintenance flow and the expense book. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaintenanceJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();
	JSONObject car;

	/** An account with one car (odometer 12000 km, bought two months ago) and its box, made with the app's protocols. */
	@Before
	public void accountWithCar() throws Exception {
		srv.newAccount("13800000021", "pass21");
		Protocol_login l = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		l.setData(RuntimeEnvironment.getApplication(), "13800000021", "pass21", 0, "");
		srv.send(l);
		ModelCarInfo c = new ModelCarInfo();
		c.vehicle_brand = "大众";
		c.vel_model = "朗逸";
		c.plate_number = "苏A12345";
		c.initial_mileage = "12000";
		c.purchase_date = java.time.LocalDate.now().minusMonths(2).toString();
		c.brand_logo = "dazhong.png";
		Protocol_addCarDetail a = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		a.setData(c);
		srv.send(a);
		car = srv.server.store.list("cars").getJSONObject(0);
		Protocol_bindMyCar b = new Protocol_bindMyCar().setDelete(srv.delegate(Protocol_bindMyCar.Protocol_bindMyCarDelegate.class));
		b.setData(car.getString("id"), "002010000021");
		srv.send(b);
	}

	/** From the launcher through the login screen to the main screen. */
	static MainActivity main() throws Exception {
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, "13800000021");
		App.type(login, R.id.et_password, "pass21");
		App.tap(login, R.id.btn_login);
		MainActivity m = App.next(login, MainActivity.class);
		App.waitFor(() -> !UserInfo.getInstance().array_cardetails.isEmpty());
		return m;
	}

	// TEMP screenshot helper (removed at the end)
	static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View root = a.getWindow().getDecorView();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/shots_maint/" + name + ".png")) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static String digits(android.view.View v) {
		String r = "";
		for (int id : new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6 }) r += App.text(v, id);
		return r;
	}

	@Test
	public void j21MaintenanceTab() throws Exception {
		MainActivity m = main();
		App.tap(m, R.id.ib_tab_3);
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.frag_main);
		App.waitFor(() -> digits(f.getView()).equals("012000"));
		shot(m, "j21_tab");
		System.out.println(App.text(f.getView(), R.id.tv_next_maintenace) + " | " + App.text(f.getView(), R.id.tv_next_mile) + " | " + App.text(f.getView(), R.id.tv_next_suggest_content));
		App.tap(m, R.id.tv_calibration);
		Dialog d = ShadowDialog.getLatestDialog();
		((android.widget.TextView) d.findViewById(R.id.et_input)).setText("17500");
		d.findViewById(R.id.btn_ok).performClick();
		App.waitFor(() -> digits(f.getView()).equals("017500") && App.text(f.getView(), R.id.tv_next_suggest_content).startsWith("已到"));
		shot(m, "j21_calibrated");
		System.out.println(App.text(f.getView(), R.id.tv_next_maintenace) + " | " + App.text(f.getView(), R.id.tv_next_mile) + " | " + App.text(f.getView(), R.id.tv_next_suggest_content));
	}

	/** Types a number into the InputNumberDialog that the tapped row opens. */
	static void number(Activity a, int row, String value) {
		App.tap(a, row);
		Dialog d = ShadowDialog.getLatestDialog();
		((android.widget.TextView) d.findViewById(R.id.et_input)).setText(value);
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void result(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void j22RecordsAddAndEdit() throws Exception {
		MainActivity m = main();
		App.tap(m, R.id.ib_tab_3);
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.frag_main);
		App.waitFor(() -> digits(f.getView()).equals("012000"));
		f.getView().findViewById(R.id.tv_record).performClick();
		Activity_maintenance_record rec = App.next(m, Activity_maintenance_record.class);
		App.tap(rec, R.id.title_right_button_second);
		Activity_maintenance_add add = App.next(rec, Activity_maintenance_add.class);
		number(add, R.id.layout_fact_mileage, "17600");
		number(add, R.id.layout_plan_mileage, "17000");
		number(add, R.id.layout_money, "380");
		App.tap(add, R.id.layout_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		App.tap(add, R.id.layout_item);
		Activity_maintenance_item pick = App.next(add, Activity_maintenance_item.class);
		android.widget.LinearLayout rows = (android.widget.LinearLayout) pick.findViewById(R.id.layout_type);
		App.waitFor(() -> rows.getChildCount() == 17);
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		shot(pick, "j22_item");
		App.tap(pick, R.id.tv_ok);
		result(add, pick);
		shot(add, "j22_add");
		App.tap(add, R.id.title_right_button_second);
		App.waitFor(() -> add.isFinishing());
		result(rec, add);
		App.waitFor(() -> App.text(rec.getWindow().getDecorView(), R.id.tv_1).equals("1"));
		shot(rec, "j22_records");
		rec.findViewById(R.id.layout_detail).performClick();
		Activity_maintenance_add edit = App.next(rec, Activity_maintenance_add.class);
		shot(edit, "j22_edit");
		number(edit, R.id.layout_money, "420");
		App.tap(edit, R.id.title_right_button_second);
		App.waitFor(() -> edit.isFinishing());
		result(rec, edit);
		JSONObject saved = srv.server.store.list("maint_records").getJSONObject(0);
		assertEquals("420", saved.getString("money"));
		assertEquals("1,2", saved.getString("mitem_id"));
		App.tap(rec, R.id.title_left_button);
		result(m, rec);
		App.waitFor(() -> App.text(f.getView(), R.id.tv_money).equals("420元"));
		shot(m, "j22_tab");
		assertEquals("17600公里", App.text(f.getView(), R.id.tv_last_mile));
		assertEquals("22000公里", App.text(f.getView(), R.id.tv_next_mile));
	}

	/** Ticks the items with these names in the rows of item_maintenance_new. */
	static void tick(Activity a, String... names) {
		android.view.ViewGroup rows = (android.view.ViewGroup) a.findViewById(R.id.ll_content);
		for (int i = 0; i < rows.getChildCount(); i++)
			for (int[] c : new int[][] { { R.id.tv_1, R.id.ck_1 }, { R.id.tv_2, R.id.ck_2 } })
				if (java.util.Arrays.asList(names).contains(App.text(rows.getChildAt(i), c[0]))) rows.getChildAt(i).findViewById(c[1]).performClick();
	}

	@Test
	public void j23NewerFlow() throws Exception {
		MainActivity m = main();
		App.waitFor(() -> SharedPreferencesUtil.getInstance().getInt("preference_mileage_key", 0) == 12000);
		Fragment_maintenance_new f = new Fragment_maintenance_new();
		m.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, f).commit();
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("17000 KM"));
		shot(m, "j23_fragment");
		android.text.Spanned warn = (android.text.Spanned) ((android.widget.TextView) f.getView().findViewById(R.id.tv_warn)).getText();
		assertEquals(1, warn.getSpans(0, warn.length(), android.text.style.ImageSpan.class).length);
		f.getView().findViewById(R.id.bt_add).performClick();
		Activity_maintenance_add_new add = App.next(m, Activity_maintenance_add_new.class);
		App.waitFor(() -> ((android.view.ViewGroup) add.findViewById(R.id.ll_content)).getChildCount() == 9);
		App.type(add, R.id.et_mile, "11800");
		tick(add, "机油", "机油滤清器");
		shot(add, "j23_add");
		App.tap(add, R.id.bt_save);
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.bt_sure).performClick();
		App.waitFor(() -> add.isFinishing());
		result(m, add);
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("16800 KM"));
		// the same date again: the server answers with the record it has, the screen offers to update it
		f.getView().findViewById(R.id.bt_add).performClick();
		Activity_maintenance_add_new again = App.next(m, Activity_maintenance_add_new.class);
		App.waitFor(() -> ((android.view.ViewGroup) again.findViewById(R.id.ll_content)).getChildCount() == 9);
		App.type(again, R.id.et_mile, "11900");
		tick(again, "机油", "机油滤清器", "空气滤清器");
		App.tap(again, R.id.bt_save);
		App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> again.isFinishing());
		result(m, again);
		assertEquals(1, srv.server.store.list("maint_records").length());
		assertEquals("1,2,3", srv.server.store.list("maint_records").getJSONObject(0).getString("mitem_id"));
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("16900 KM"));
		// the advice: one later item gets its own reminder, then the whole next service is set
		f.getView().findViewById(R.id.tv_editadvice).performClick();
		Activity_maintenance_advice adv = App.next(m, Activity_maintenance_advice.class);
		shot(adv, "j23_advice");
		android.widget.ListView extra = (android.widget.ListView) adv.findViewById(R.id.list_extraproject);
		shadowOf(extra).performItemClick(0);
		Activity_maintenance_adviceedit one = App.next(adv, Activity_maintenance_adviceedit.class);
		java.time.LocalDate later = java.time.LocalDate.now().plusMonths(5);
		pickDate(one, R.id.bt_calendar, later);
		App.type(one, R.id.et_mile, "21000");
		shot(one, "j23_adviceedit");
		App.tap(one, R.id.bt_save);
		App.waitFor(() -> one.isFinishing());
		result(adv, one);
		System.out.println(srv.server.store.list("maint_remind"));
		App.tap(adv, R.id.rl_content);
		Activity_maintenance_adviceeditall all = App.next(adv, Activity_maintenance_adviceeditall.class);
		pickDate(all, R.id.bt_calendar, java.time.LocalDate.now().plusMonths(4));
		App.type(all, R.id.et_mile, "20000");
		shot(all, "j23_adviceeditall");
		App.tap(all, R.id.bt_save);
		App.waitFor(() -> all.isFinishing());
		result(adv, all);
		assertEquals("20000km", App.text(adv.getWindow().getDecorView(), R.id.tv_mileage));
		System.out.println(srv.server.store.list("maint_remind"));
		App.tap(adv, R.id.iv_back);
		result(m, adv);
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("20000 KM"));
		assertEquals(java.time.LocalDate.now().plusMonths(4).toString(), App.text(f.getView(), R.id.tv_time));
		// all records: totals, and a swipe deletes one
		f.getView().findViewById(R.id.tv_queryall).performClick();
		Activity_maintenance_record_new list = App.next(m, Activity_maintenance_record_new.class);
		App.waitFor(() -> App.text(list.getWindow().getDecorView(), R.id.tv_3).equals("1"));
		shot(list, "j23_records");
		assertEquals(java.time.LocalDate.now().toString(), App.text(((android.widget.ListView) list.findViewById(R.id.list_record)).getChildAt(0), R.id.tv_date));
		swipeDelete((android.widget.ListView) list.findViewById(R.id.list_record), 1);
		App.waitFor(() -> srv.server.store.list("maint_records").length() == 0);
	}

	static void pickDate(Activity a, int button, java.time.LocalDate d) {
		App.tap(a, button);
		android.app.DatePickerDialog dlg = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Slides the list's child row left over its menu and taps the menu's first item. */
	static void swipeDelete(android.widget.ListView l, int child) {
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup row = (android.view.ViewGroup) l.getChildAt(child);
		float y = row.getTop() + row.getHeight() / 2f, x = l.getWidth() - 20;
		long t = android.os.SystemClock.uptimeMillis();
		for (float[] e : new float[][] { { 0, x }, { 2, x - 100 }, { 2, x - 400 }, { 1, x - 400 } })
			l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
		((android.view.ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
	}

	/** "记一笔": picks the category row, types the cost, picks the date and saves; back on the book with the entry. */
	static Activity_a_note note(Activity_account_by_car book, int typeRow, String cost, java.time.LocalDate date) throws Exception {
		App.tap(book, R.id.layout_bottom);
		Activity_a_note n = App.next(book, Activity_a_note.class);
		App.tap(n, R.id.ibtn_type);
		ActivityAnoteType t = App.next(n, ActivityAnoteType.class);
		shot(t, "j24_type");
		App.tap(t, typeRow);
		result(n, t);
		App.type(n, R.id.et_cost, cost);
		pickDate(n, R.id.tv_time, date);
		return n;
	}

	static void save(Activity_account_by_car book, Activity_a_note n) throws Exception {
		App.tap(n, R.id.tv_save);
		App.waitFor(() -> n.isFinishing());
		result(book, n);
	}

	@Test
	public void j24ExpenseBook() throws Exception {
		java.time.LocalDate today = java.time.LocalDate.now(), lastMonth = today.minusMonths(1);
		MainActivity m = main();
		App.tap(m, R.id.ib_tab_3);
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.frag_main);
		f.getView().findViewById(R.id.ibtn_right).performClick();
		Activity_account_by_car book = App.next(m, Activity_account_by_car.class);
		android.widget.ListView list = (android.widget.ListView) book.findViewById(R.id.bookkeeplist);
		Activity_a_note fuel = note(book, R.id.ly_anote_type_row1, "300", today);
		App.type(fuel, R.id.et_mile, "12000");
		App.type(fuel, R.id.et_oil, "42");
		App.type(fuel, R.id.et_remark, "中石化");
		shot(fuel, "j24_note");
		save(book, fuel);
		save(book, note(book, R.id.ly_anote_type_row7, "20", today));
		save(book, note(book, R.id.ly_anote_type_row2, "100", lastMonth));
		JSONObject stored = srv.server.store.list("bookkeeping").getJSONObject(0);
		assertEquals("加油 300 42 12000", stored.get("title") + " " + stored.get("cost") + " " + stored.get("oil") + " " + stored.get("mile"));
		// the month again from the server, then back a month and forward
		App.tap(book, R.id.btn_left_date);
		App.waitFor(() -> list.getCount() == 1);
		assertEquals("美容", App.text(list.getChildAt(0), R.id.tv_title));
		App.tap(book, R.id.btn_right_date);
		App.waitFor(() -> list.getCount() == 2);
		shot(book, "j24_book");
		App.tap(book, R.id.iv_right);
		Activity_fee_statistics stats = App.next(book, Activity_fee_statistics.class);
		App.waitFor(() -> App.text(stats.getWindow().getDecorView(), R.id.tv_value).equals("300"));
		assertEquals("加油93.8%", App.text(stats.getWindow().getDecorView(), R.id.tv_percent));
		shot(stats, "j24_stats");
		// one category, then a swipe deletes its entry
		App.tap(book, R.id.btn_category);
		App.tap(book, R.id.tv_item_row_p_car);
		shot(book, "j24_category");
		assertEquals(1, list.getCount());
		swipeDelete(list, 0);
		App.waitFor(() -> srv.server.store.list("bookkeeping").length() == 2);
		assertEquals(0, list.getCount());
	}
}
