/*
 * Tests the maintenance tab, its record screens, the newer maintenance flow with its advice
 * screens, and the expense book against the local server held by ServerRule. Each test starts from
 * an account with one car and a bound box, built in the @Before method through the app's protocol
 * classes. Helpers fill and confirm dialogs and send swipes as raw touch events. A finished child
 * screen's result is handed back with result(), because Robolectric does not deliver it on its
 * own. Checks read the views and the server's "maint_records" and "bookkeeping" tables. Expected
 * mileages lie 5000 or 10000 km past a record or past the car's first 12000 km.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_item;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_record;
import cn.fenvaza.dudu.common.activity.maintenance.Activity_maintenance_record_new;
import cn.fenvaza.dudu.common.fragment.Fragment_maintenance_new;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_maintenance_advice;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_addMaintenanceRecord;
import cn.fenvaza.dudu.common.protocol.Protocol_bindMyCar;
import cn.fenvaza.dudu.common.protocol.Protocol_getMaintainSuggestNext;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_updMaintainRemindInfo;
import cn.fenvaza.dudu.common.protocol.Protocol_updMaintainRemindInfoNext;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.SharedPreferencesUtil;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The maintenance tab, its records, the newer maintenance flow and the expense book. */
@RunWith(AppTestRunner.class)
public class MaintenanceJobsTest {
	@Rule
	public ServerRule srv = new ServerRule();
	/**
	 * Every expected date is derived from this one value, which is read once when the class loads.
	 */
	static final LocalDate TODAY = LocalDate.now();

	/** An account with one car (odometer 12000 km, bought two months ago) and its box, made with the app's protocols. */
	@Before
	public void accountWithCar() throws Exception {
		srv.newAccount("13800000021", "pass21");
		// The login comes first because the add and bind protocols act for the logged-in user.
		login();
		ModelCarInfo c = new ModelCarInfo();
		c.vehicle_brand = "大众";
		c.vel_model = "朗逸";
		c.plate_number = "苏A12345";
		// The 12000 km first mileage is the base the expected mileages are counted from, for
		// example 12000 + 5000 = 17000 for the first oil change.
		c.initial_mileage = "12000";
		c.purchase_date = TODAY.minusMonths(2).toString();
		c.brand_logo = "dazhong.png";
		Protocol_addCarDetail a = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		a.setData(c);
		srv.send(a);
		Protocol_bindMyCar b = new Protocol_bindMyCar().setDelete(srv.delegate(Protocol_bindMyCar.Protocol_bindMyCarDelegate.class));
		// The box is bound to the first row of the server's "cars" table.
		b.setData(srv.server.store.list("cars").getJSONObject(0).getString("id"), "002010000021");
		srv.send(b);
		// The second login comes after the car and box exist, so the session that later screens
		// start from is taken with them in place.
		login();
	}

	void login() throws Exception {
		Protocol_login l = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		l.setData(RuntimeEnvironment.getApplication(), "13800000021", "pass21", 0, "");
		srv.send(l);
	}

	/** From the launcher through the login screen to the main screen. */
	static MainActivity main() throws Exception {
		// Clearing the stored user info makes the launcher route through the login screen, so the
		// credentials are typed as a user would type them.
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, "13800000021");
		App.type(login, R.id.et_password, "pass21");
		App.tap(login, R.id.btn_login);
		MainActivity m = App.next(login, MainActivity.class);
		// The main screen loads the car list after login. Waiting for it keeps a later tap on tab
		// 3 from running before the user has a car.
		App.waitFor(() -> !UserInfo.getInstance().array_cardetails.isEmpty());
		return m;
	}

	static Fragment tab3(MainActivity m) throws Exception {
		App.tap(m, R.id.ib_tab_3);
		Fragment f = m.getSupportFragmentManager().findFragmentById(R.id.frag_main);
		// The tab fills its next-service mileage once the server answers, so an empty text means
		// it is still loading.
		App.waitFor(() -> !App.text(f.getView(), R.id.tv_next_mile).equals(""));
		return f;
	}

	static String digits(View v) {
		String r = "";
		// Joins the six digit cells from left to right, so 12000 km reads "012000".
		for (int id : new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6 }) r += App.text(v, id);
		return r;
	}

	/** Types a number into the InputNumberDialog that the tapped view opens. */
	static void number(Activity a, int row, String value) {
		App.tap(a, row);
		// The tap opens the dialog, so the latest dialog is the one just shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_input)).setText(value);
		d.findViewById(R.id.btn_ok).performClick();
	}

	static void pickDate(Activity a, int button, LocalDate d) {
		App.tap(a, button);
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0 while LocalDate counts them from 1, hence the
		// minus one. For a date in March, 2 is passed.
		dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that the OK click posts, such as a refusal toast or
		// the new date text.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void result(Activity parent, Activity child) {
		// The child must already be finishing, or its result code and data may not be set yet.
		assertTrue(child.isFinishing());
		// receiveResult calls the parent's onActivityResult with the child's starting intent, its
		// result code and its result data.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void saved(Activity parent, Activity child, int save) throws Exception {
		App.tap(child, save);
		// Saving goes through the server, so the screen finishes only once the answer is back.
		App.waitFor(() -> child.isFinishing());
		result(parent, child);
	}

	/** Slides the list's child row left over its menu and taps the menu's first item. */
	static void swipeDelete(ListView l, int child) {
		// Idling first lets the list lay out its rows, so the child index points at a real row.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup row = (ViewGroup) l.getChildAt(child);
		// The press starts 20 px inside the right edge, at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, x = l.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		// Action codes 0, 2 and 1 are down, move and up. The finger goes down, moves 100 px and
		// then 400 px left, and lifts, which slides the row over its menu.
		for (float[] e : new float[][] { { 0, x }, { 2, x - 100 }, { 2, x - 400 }, { 1, x - 400 } })
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
	}

	static String toast() {
		// Toasts shown from posted work appear only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void odometerLastAndNextServiceCalibrate() throws Exception {
		MainActivity m = main();
		Fragment f = tab3(m);
		View v = f.getView();
		// The odometer shows the car's first mileage.
		assertEquals("012000", digits(v));
		// no record yet: oil and its filter are due first, 5000 km after the car's first mileage
		assertEquals("17000公里", App.text(v, R.id.tv_next_mile));
		assertTrue(App.text(v, R.id.tv_next_suggest_content).endsWith("保养：机油、机油滤清器"));
		// Calibrating to 17500 puts the odometer past the 17000 km due mark, so the advice
		// switches to the overdue text.
		number(m, R.id.tv_calibration, "17500");
		App.waitFor(() -> App.text(v, R.id.tv_next_suggest_content).startsWith("已到保养时间"));
		assertEquals("017500", digits(v));
	}

	/** Opens the item picker from the add screen, ticks the rows and confirms with OK or leaves with back. */
	static void pickItems(Activity_maintenance_add add, boolean ok, int... rows) throws Exception {
		App.tap(add, R.id.layout_item);
		Activity_maintenance_item pick = App.next(add, Activity_maintenance_item.class);
		LinearLayout list = (LinearLayout) pick.findViewById(R.id.layout_type);
		// The picker fills its 17 rows after it opens, and clicks made before then would miss.
		App.waitFor(() -> list.getChildCount() == 17);
		// Each click toggles a row. The stored ids checked later show that rows 0 and 1 become
		// items "1,2".
		for (int r : rows) list.getChildAt(r).performClick();
		// OK returns the picked items, while back leaves the add screen's earlier pick in place.
		App.tap(pick, ok ? R.id.tv_ok : R.id.iv_back);
		result(add, pick);
	}

	static void fill(Activity_maintenance_add add, String fact, String plan, String money) {
		// Each row opens its own number dialog: the fact mileage, the plan mileage and the cost
		// are typed in that order.
		number(add, R.id.layout_fact_mileage, fact);
		number(add, R.id.layout_plan_mileage, plan);
		number(add, R.id.layout_money, money);
	}

	@Test
	public void recordsAddAndEdit() throws Exception {
		MainActivity m = main();
		Fragment f = tab3(m);
		f.getView().findViewById(R.id.tv_record).performClick();
		Activity_maintenance_record rec = App.next(m, Activity_maintenance_record.class);
		App.tap(rec, R.id.title_right_button_second);
		Activity_maintenance_add add = App.next(rec, Activity_maintenance_add.class);
		fill(add, "17600", "17000", "380");
		App.tap(add, R.id.layout_type);
		// The type dialog's second entry is the one the record list later shows as 首保.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickItems(add, true, 0, 1);
		saved(rec, add, R.id.title_right_button_second);
		View r = rec.getWindow().getDecorView();
		// tv_1 reads 1 once the new record has been loaded into the list.
		App.waitFor(() -> App.text(r, R.id.tv_1).equals("1"));
		assertEquals("1 1 0 0", App.text(r, R.id.tv_2) + " " + App.text(r, R.id.tv_1) + " " + App.text(r, R.id.tv_3) + " " + App.text(r, R.id.tv_8));
		assertEquals("首保 17600 机油,机油滤清器", App.text(r, R.id.tv_type) + " " + App.text(r, R.id.tv_mile) + " " + App.text(r, R.id.tv_item));
		// edit the cost only: the items stay
		rec.findViewById(R.id.layout_detail).performClick();
		Activity_maintenance_add edit = App.next(rec, Activity_maintenance_add.class);
		// Only the cost changes here. The check below shows the stored items stay "1,2" and the
		// type stays 0.
		number(edit, R.id.layout_money, "420");
		saved(rec, edit, R.id.title_right_button_second);
		JSONObject stored = srv.server.store.list("maint_records").getJSONObject(0);
		assertEquals("420 1,2 0", stored.get("money") + " " + stored.get("mitem_id") + " " + stored.get("type"));
		App.tap(rec, R.id.title_left_button);
		result(m, rec);
		View v = f.getView();
		// The tab reloads only after the record screen's result has been handed back, so this wait
		// must follow result().
		App.waitFor(() -> App.text(v, R.id.tv_money).equals("420元"));
		assertEquals("17600公里 " + TODAY, App.text(v, R.id.tv_last_mile) + " " + App.text(v, R.id.tv_date));
		// next: the filters counted from the purchase (12000 + 10000) come before the oil (17600 + 5000)
		assertEquals("22000公里", App.text(v, R.id.tv_next_mile));
		// The next service also has a time limit: six months after the record's date.
		assertTrue(App.text(v, R.id.tv_next_suggest_content).contains("或 " + TODAY.plusMonths(6) + " 前"));
	}

	@Test
	public void recordRulesDateCostSameDateAndItemPickerBack() throws Exception {
		// The add screen is started on its own with "from" set to "new", with no record list
		// behind it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_maintenance_add.class).putExtra("from", "new");
		Activity_maintenance_add add = Robolectric.buildActivity(Activity_maintenance_add.class, i).setup().get();
		pickDate(add, R.id.layout_date, TODAY.plusDays(1));
		// A future date is refused, and the date stays at today.
		assertEquals("选择的日期不能晚于今天", toast());
		assertEquals(TODAY.toString(), App.text(add.getWindow().getDecorView(), R.id.tv_date));
		// 10000000 is exactly ten million, the first cost that saving refuses. The 9999999 typed
		// below passes.
		fill(add, "13000", "13000", "10000000");
		pickItems(add, true, 2);
		// Row 2 is kept with OK. Rows 5 and 6 are then ticked and abandoned with back, so only
		// 空气滤清器 remains.
		pickItems(add, false, 5, 6);
		assertEquals("空气滤清器", App.text(add.getWindow().getDecorView(), R.id.tv_item));
		App.tap(add, R.id.title_right_button_second);
		assertEquals("费用不能达到1千万", toast());
		number(add, R.id.layout_money, "9999999");
		App.tap(add, R.id.title_right_button_second);
		App.waitFor(() -> add.isFinishing());
		// a second record on the same date is refused with its own message and the screen stays
		Activity_maintenance_add again = Robolectric.buildActivity(Activity_maintenance_add.class, i).setup().get();
		fill(again, "13100", "13000", "200");
		pickItems(again, true, 0);
		App.tap(again, R.id.title_right_button_second);
		App.waitFor(() -> "已存在同一日期的保养记录".equals(toast()));
		assertFalse(again.isFinishing());
		assertEquals(1, srv.server.store.list("maint_records").length());
	}

	/** Ticks the items with these names in the rows of item_maintenance_new. */
	static void tick(Activity a, String... names) throws Exception {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_content);
		App.waitFor(() -> rows.getChildCount() > 0);
		// Rows load from the server, and each row holds two items: label tv_1 with box ck_1, and
		// label tv_2 with box ck_2. A box is clicked only where its label is one of the given
		// names, so a name that is not found ticks nothing.
		for (int i = 0; i < rows.getChildCount(); i++)
			for (int[] c : new int[][] { { R.id.tv_1, R.id.ck_1 }, { R.id.tv_2, R.id.ck_2 } })
				if (Arrays.asList(names).contains(App.text(rows.getChildAt(i), c[0]))) rows.getChildAt(i).findViewById(c[1]).performClick();
	}

	@Test
	public void newerFlowAndAdvice() throws Exception {
		MainActivity m = main();
		// Waits until the stored mileage preference holds the car's 12000 km before the fragment
		// is created.
		App.waitFor(() -> SharedPreferencesUtil.getInstance().getInt("preference_mileage_key", 0) == 12000);
		// nothing hosts the fragment: it goes where the maintenance tab would be
		Fragment_maintenance_new f = new Fragment_maintenance_new();
		m.getSupportFragmentManager().beginTransaction().replace(R.id.frag_main, f).commit();
		// With no record yet, the next service shows 12000 + 5000 = 17000.
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("17000 KM"));
		Spanned warn = (Spanned) ((TextView) f.getView().findViewById(R.id.tv_warn)).getText();
		assertEquals(2130838171, R.drawable.red_star);
		// The warning text carries an image span whose drawable has a real width, which shows the
		// star image was loaded.
		assertTrue(warn.getSpans(0, warn.length(), ImageSpan.class)[0].getDrawable().getIntrinsicWidth() > 0);
		f.getView().findViewById(R.id.bt_add).performClick();
		Activity_maintenance_add_new add = App.next(m, Activity_maintenance_add_new.class);
		App.type(add, R.id.et_mile, "11800");
		tick(add, "机油", "机油滤清器");
		App.tap(add, R.id.bt_save);
		// Saving opens a confirmation popup window, and its sure button sends the record.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_sure).performClick();
		App.waitFor(() -> add.isFinishing());
		result(m, add);
		// A record at 11800 km moves the next service to 11800 + 5000 = 16800.
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("16800 KM"));
		// the same date again: the server names the record it has and the screen offers to update it
		f.getView().findViewById(R.id.bt_add).performClick();
		Activity_maintenance_add_new again = App.next(m, Activity_maintenance_add_new.class);
		App.type(again, R.id.et_mile, "11900");
		tick(again, "机油", "机油滤清器", "空气滤清器");
		App.tap(again, R.id.bt_save);
		// the progress dialog shown meanwhile is an AlertDialog too: wait for the one with the server's answer
		App.waitFor(() -> "已存在同一日期的保养记录".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Accepting the offer updates the existing record. The store still holds one record, now
		// at 11900 km with items "1,2,3", and the next service becomes 11900 + 5000 = 16900.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor(() -> again.isFinishing());
		result(m, again);
		JSONArray recs = srv.server.store.list("maint_records");
		assertEquals("1 11900 1,2,3", recs.length() + " " + recs.getJSONObject(0).get("fact_mileage") + " " + recs.getJSONObject(0).get("mitem_id"));
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("16900 KM"));
		// the advice: a later item gets its own reminder, then the next service is set for the items due
		f.getView().findViewById(R.id.tv_editadvice).performClick();
		Activity_maintenance_advice adv = App.next(m, Activity_maintenance_advice.class);
		// The first row of the extra-project list is given its own reminder. The check further
		// down shows this row is 空气滤清器.
		shadowOf((ListView) adv.findViewById(R.id.list_extraproject)).performItemClick(0);
		Activity_maintenance_adviceedit one = App.next(adv, Activity_maintenance_adviceedit.class);
		pickDate(one, R.id.bt_calendar, TODAY.plusMonths(5));
		App.type(one, R.id.et_mile, "21000");
		saved(adv, one, R.id.bt_save);
		App.tap(adv, R.id.rl_content);
		Activity_maintenance_adviceeditall all = App.next(adv, Activity_maintenance_adviceeditall.class);
		pickDate(all, R.id.bt_calendar, TODAY.plusMonths(4));
		// An empty mileage is refused with the message that mileage may not be below the current
		// one, and the screen stays open.
		App.type(all, R.id.et_mile, "");
		App.tap(all, R.id.bt_save);
		assertEquals("里程不能小于当前里程", toast());
		assertFalse(all.isFinishing());
		App.type(all, R.id.et_mile, "20000");
		saved(adv, all, R.id.bt_save);
		// The advice screen shows the plan's 20000 km once the edit screen's result has been
		// handed back.
		assertEquals("20000km", App.text(adv.getWindow().getDecorView(), R.id.tv_mileage));
		App.tap(adv, R.id.iv_back);
		result(m, adv);
		App.waitFor(() -> App.text(f.getView(), R.id.tv_mileage).equals("20000 KM"));
		assertEquals(TODAY.plusMonths(4).toString(), App.text(f.getView(), R.id.tv_time));
		// The server's advice shows the air filter kept its own reminder after the plan-wide
		// change: 21000 km, or five months ahead.
		Model_maintenance_advice air = item(advice("12000"), "空气滤清器");
		assertEquals("21000 " + TODAY.plusMonths(5), air.next_mileage + " " + air.next_time);
		// all records: the totals by item and the last date; a swipe deletes the record
		f.getView().findViewById(R.id.tv_queryall).performClick();
		Activity_maintenance_record_new list = App.next(m, Activity_maintenance_record_new.class);
		View h = list.getWindow().getDecorView();
		App.waitFor(() -> App.text(h, R.id.tv_3).equals("1"));
		assertEquals("1 1 0 " + TODAY, App.text(h, R.id.tv_1) + " " + App.text(h, R.id.tv_2) + " " + App.text(h, R.id.tv_4) + " " + App.text(h, R.id.tv_date));
		// The record is the list's second child, and once it is swiped away the server's table is
		// empty.
		swipeDelete((ListView) list.findViewById(R.id.list_record), 1);
		App.waitFor(() -> srv.server.store.list("maint_records").length() == 0);
	}

	/** The server's advice as Fragment_maintenance_new asks for it, soonest first. */
	@SuppressWarnings("unchecked")
	List<Model_maintenance_advice> advice(String mileage) throws Exception {
		Protocol_getMaintainSuggestNext p = new Protocol_getMaintainSuggestNext().setDelegate(srv.delegate(Protocol_getMaintainSuggestNext.Protocol_getMaintainSuggestNextDelegate.class));
		p.setData(mileage);
		// Element 1 of send's answer is taken as the advice list the delegate received.
		return (List<Model_maintenance_advice>) srv.send(p)[1];
	}

	static Model_maintenance_advice item(List<Model_maintenance_advice> l, String name) {
		// Returns the first item with exactly that name, or null when none matches.
		for (Model_maintenance_advice a : l) if (a.mitem_name.equals(name)) return a;
		return null;
	}

	@Test
	public void nextServiceFromRecordsAndIntervals() throws Exception {
		LocalDate d = TODAY.minusMonths(3);
		Protocol_addMaintenanceRecord add = new Protocol_addMaintenanceRecord().setDelete(srv.delegate(Protocol_addMaintenanceRecord.Protocol_addMaintenanceRecordDelegate.class));
		// Adds a record three months old at 20000 km for items "1,3", which are the oil and the
		// air filter.
		add.setDate(d.toString(), "20000", "20000", "500", "2", "", "", "", "", "1,3");
		srv.send(add);
		List<Model_maintenance_advice> l = advice("20500");
		// each item: its last record (else the purchase and the first mileage) plus its own intervals
		assertEquals("机油滤清器 17000 1", item(l, "机油滤清器").mitem_name + " " + item(l, "机油滤清器").next_mileage + " " + item(l, "机油滤清器").over_flag);
		// The oil counts from the record: 20000 + 5000 = 25000 km, or six months after the
		// record's date.
		assertEquals("25000 " + d.plusMonths(6), item(l, "机油").next_mileage + " " + item(l, "机油").next_time);
		// The air filter counts from the record too: 20000 + 10000 = 30000 km, or twelve months
		// after the record's date.
		assertEquals("30000 " + d.plusMonths(12) + " 255", item(l, "空气滤清器").next_mileage + " " + item(l, "空气滤清器").next_time + " " + item(l, "空气滤清器").over_flag);
		// a reminder must lie after today; the reset of the whole plan brings the worked-out dates back
		Protocol_updMaintainRemindInfo one = new Protocol_updMaintainRemindInfo().setDelete(srv.delegate(Protocol_updMaintainRemindInfo.Protocol_updMaintainRemindInfoDelegate.class));
		one.setData("26000", TODAY.toString(), "1");
		// A reminder dated today is refused, so the next call uses tomorrow.
		assertEquals("updMaintainRemindInfoFailed", srv.send(one)[0]);
		Protocol_updMaintainRemindInfoNext next = new Protocol_updMaintainRemindInfoNext().setDelete(srv.delegate(Protocol_updMaintainRemindInfoNext.Protocol_updMaintainRemindInfoNextDelegate.class));
		next.setData("26000", TODAY.plusDays(1).toString(), "1,3");
		// Setting items "1,3" to 26000 from tomorrow overrides both computed mileages.
		srv.send(next);
		assertEquals("26000 26000", item(advice("20500"), "机油").next_mileage + " " + item(advice("20500"), "空气滤清器").next_mileage);
		next.setData("26000", TODAY.plusDays(1).toString(), "");
		// An empty item list resets the plan, so the computed 25000 and 30000 come back.
		srv.send(next);
		assertEquals("25000 30000", item(advice("20500"), "机油").next_mileage + " " + item(advice("20500"), "空气滤清器").next_mileage);
	}

	/** "记一笔": picks the category row, types the cost and picks the date. */
	static Activity_a_note note(Activity_account_by_car book, int typeRow, String cost, LocalDate date) throws Exception {
		// The bottom bar opens the note screen. The category is picked on a screen of its own, and
		// its result is handed back before the cost is typed.
		App.tap(book, R.id.layout_bottom);
		Activity_a_note n = App.next(book, Activity_a_note.class);
		App.tap(n, R.id.ibtn_type);
		ActivityAnoteType t = App.next(n, ActivityAnoteType.class);
		App.tap(t, typeRow);
		result(n, t);
		App.type(n, R.id.et_cost, cost);
		pickDate(n, R.id.tv_time, date);
		return n;
	}

	@Test
	public void expenseBook() throws Exception {
		MainActivity m = main();
		tab3(m).getView().findViewById(R.id.ibtn_right).performClick();
		Activity_account_by_car book = App.next(m, Activity_account_by_car.class);
		ListView list = (ListView) book.findViewById(R.id.bookkeeplist);
		// Fuel of 300 and a row-7 entry of 20 fall in this month, and a row-2 entry of 100 falls
		// in the previous month.
		Activity_a_note fuel = note(book, R.id.ly_anote_type_row1, "300", TODAY);
		App.type(fuel, R.id.et_mile, "12000");
		App.type(fuel, R.id.et_oil, "42");
		App.type(fuel, R.id.et_remark, "中石化");
		saved(book, fuel, R.id.tv_save);
		saved(book, note(book, R.id.ly_anote_type_row7, "20", TODAY), R.id.tv_save);
		saved(book, note(book, R.id.ly_anote_type_row2, "100", TODAY.minusMonths(1)), R.id.tv_save);
		// The fuel entry is the first row of the server's "bookkeeping" table.
		JSONObject fuelRow = srv.server.store.list("bookkeeping").getJSONObject(0);
		assertEquals("加油 300 12000 42 中石化", fuelRow.get("title") + " " + fuelRow.get("cost") + " " + fuelRow.get("mile") + " " + fuelRow.get("oil") + " " + fuelRow.get("remarks"));
		App.tap(book, R.id.btn_left_date);
		// Paging back a month shows only last month's entry, whose row-2 category shows as 美容.
		App.waitFor(() -> list.getCount() == 1);
		assertEquals("美容 ￥100", App.text(list.getChildAt(0), R.id.tv_title) + " " + App.text(list.getChildAt(0), R.id.tv_cost));
		App.tap(book, R.id.btn_right_date);
		App.waitFor(() -> list.getCount() == 2);
		App.tap(book, R.id.iv_right);
		Activity_fee_statistics stats = App.next(book, Activity_fee_statistics.class);
		App.waitFor(() -> App.text(stats.getWindow().getDecorView(), R.id.tv_value).equals("300"));
		// This month's total is 300 + 20 = 320, so fuel makes up 300 / 320 = 93.75%, shown as
		// 93.8%.
		assertEquals("加油93.8%", App.text(stats.getWindow().getDecorView(), R.id.tv_percent));
		// one category, then a swipe deletes its entry
		App.tap(book, R.id.btn_category);
		App.tap(book, R.id.tv_item_row_p_car);
		// Filtering by this one category leaves a single entry of this month in the list.
		assertEquals(1, list.getCount());
		swipeDelete(list, 0);
		App.waitFor(() -> list.getCount() == 0);
		// Deleting the filtered entry removes one of the three stored rows.
		assertEquals(2, srv.server.store.list("bookkeeping").length());
		// paging the month shows all its entries again: a swipe deletes the one shown
		App.tap(book, R.id.btn_left_date);
		// Paging back a month after filtering shows last month's entry again.
		App.waitFor(() -> list.getCount() == 1);
		swipeDelete(list, 0);
		App.waitFor(() -> srv.server.store.list("bookkeeping").length() == 1);
		// the category button opened and closed with no category picked: still all entries
		App.tap(book, R.id.btn_right_date);
		App.waitFor(() -> list.getCount() == 1);
		// Opening and closing the category button without a choice keeps the list unfiltered.
		App.tap(book, R.id.btn_category);
		App.tap(book, R.id.btn_category);
		swipeDelete(list, 0);
		App.waitFor(() -> srv.server.store.list("bookkeeping").length() == 0);
	}

	@Test
	public void expenseRulesCategoryCostDate() throws Exception {
		Activity_a_note n = App.start(Activity_a_note.class);
		App.type(n, R.id.et_cost, "100");
		App.tap(n, R.id.tv_save);
		// Saving with no category is refused, even though a cost has been typed.
		assertEquals("请选择记账类型", toast());
		App.tap(n, R.id.ibtn_type);
		ActivityAnoteType t = App.next(n, ActivityAnoteType.class);
		App.tap(t, R.id.ly_anote_type_row3);
		result(n, t);
		// Row 3's category hides the fuel amount fields.
		assertEquals(View.GONE, n.findViewById(R.id.layout_oil).getVisibility());
		// Each cost is typed and saved in turn. A decimal, ten million, zero, and zero written as
		// "00" are each refused with their own message.
		for (String[] c : new String[][] { { "12.5", "费用只能输入整数" }, { "10000000", "费用不能达到1千万" }, { "0", "费用不能为0" }, { "00", "费用不能为0" } }) {
			App.type(n, R.id.et_cost, c[0]);
			App.tap(n, R.id.tv_save);
			assertEquals(c[1], toast());
		}
		pickDate(n, R.id.tv_time, TODAY.plusDays(1));
		assertEquals("选择的日期不能晚于今天", toast());
		// The date stays at today after the future date is refused.
		assertEquals(TODAY.toString(), App.text(n.getWindow().getDecorView(), R.id.tv_time));
		App.type(n, R.id.et_cost, "9999999");
		App.tap(n, R.id.tv_save);
		App.waitFor(() -> n.isFinishing());
		// Row 3's category is stored as 维修, with the cost exactly as typed.
		assertEquals("维修 9999999", srv.server.store.list("bookkeeping").getJSONObject(0).get("title") + " "
				+ srv.server.store.list("bookkeeping").getJSONObject(0).get("cost"));
	}
}
