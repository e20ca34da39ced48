/*
 * Drives the app under Robolectric against the per-test server of ServerRule to check the
 * car-condition index, the weekly and detection report lists and the driving log. Each test first
 * creates an account with a car bound to a box through protocol calls, then feeds the server box
 * reports over HTTP through report, trip and fix. It then either walks the screens from the
 * launcher with main or calls a protocol directly and reads the model it fills. Screen steps that
 * start server requests run inside held, which holds the store's monitor while the main looper
 * advances 2.5 s. find, tapText and drag search the view tree and dispatch clicks and touches,
 * idling the main looper so posted work runs.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.fenvaza.dudu.common.activity.ActivityCarStatusIndex;
import cn.fenvaza.dudu.common.activity.ActivityMyReport;
import cn.fenvaza.dudu.common.activity.Activity_car_state_abnormal;
import cn.fenvaza.dudu.common.activity.Activity_change_car;
import cn.fenvaza.dudu.common.activity.Activity_detectionReport;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.driverrecord.Activity_driving_record;
import cn.fenvaza.dudu.common.activity.driverrecord.Activity_driving_record_detail;
import cn.fenvaza.dudu.common.activity.driverrecord.Activity_driving_record_detail_edit;
import cn.fenvaza.dudu.common.model.ModelCarInfo;
import cn.fenvaza.dudu.common.model.Model_CarExamReportList;
import cn.fenvaza.dudu.common.model.Model_car_condition_index;
import cn.fenvaza.dudu.common.model.Model_vehicleAnalysis;
import cn.fenvaza.dudu.common.protocol.Protocol_addCarDetail;
import cn.fenvaza.dudu.common.protocol.Protocol_bindCar;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarConditionIndex;
import cn.fenvaza.dudu.common.protocol.Protocol_getCarExamReportList;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_vehicleAnalysisList;
import cn.fenvaza.dudu.common.views.CarStatusIndexProgressBar;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** Car condition, my reports, the driving log: through the screens from the app's start, then their rules. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConditionJobsTest {
	/**
	 * JUnit builds a new test instance per test method, so each test gets its own ServerRule and
	 * so its own store.
	 */
	@Rule
	public ServerRule srv = new ServerRule();

	// ------------------------------------------------------------------ car condition

	@Test
	public void carCondition() throws Exception {
		// The first car, whose box gets a fresh fix and eight fault codes; the second car's box
		// only ever reports one fix from 2015, which is what later shows it as offline.
		accountWithCar("13800000121", "苏A12121", "002010000121");
		addCar("苏A12122", "002010000122");
		// A timestamp from the current clock, with the 'T' swapped for a space to match the
		// "yyyy-MM-dd HH:mm:ss" form the other reports use.
		String now = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
		// eight codes: score 20
		report(new JSONObject().put("devNo", "002010000121").put("gps", new JSONArray().put(fix(now, 1000))).put("faults",
				new JSONArray("['P0301','P0171','P0700','P0420','C0035','C0500','B0001','U0100']")));
		// No faults array here: the second box has a position but no scan.
		report(new JSONObject().put("devNo", "002010000122").put("gps", new JSONArray().put(fix("2015-04-20 08:00:00", 1000))));
		MainActivity main = main();
		App.tap(main, R.id.ll_menu2);
		// The index screen asks the server for its data on start, so it is opened inside held.
		ActivityCarStatusIndex idx = held(() -> App.next(main, ActivityCarStatusIndex.class));
		App.waitFor(() -> idx.findViewById(R.id.lv_main).getVisibility() == View.VISIBLE);
		// The pattern requires one of P, C, B or U, four digits, " : " and a non-empty text.
		assertTrue(App.text(idx.getWindow().getDecorView(), R.id.tv_item).matches("[PCBU]\\d{4} : .+")); // the dictionary walked
		ListView cats = (ListView) idx.findViewById(R.id.lv_main);
		// One row per fault category, eight in all, whether or not the category has codes.
		assertEquals(8, cats.getAdapter().getCount());
		// The category labels carry a leading space and find matches exactly, so the space must
		// stay; the row's status view is a sibling of the label, reached through the label's
		// parent.
		assertEquals("正常", App.text((View) find(cats, " 其它").getParent(), R.id.tv_status));
		tapText(cats, " 动力总成系统");
		Activity_car_state_abnormal ab = App.next(idx, Activity_car_state_abnormal.class);
		// The abnormal list prints each code behind the label "故障码 ：", full-width colon included.
		assertNotNull(find(ab.findViewById(R.id.lv_main), "故障码 ：P0171"));
		ab.finish();
		// The detail button is only tapped once the index's progress bar reports isStop.
		App.waitFor(((CarStatusIndexProgressBar) idx.findViewById(R.id.carStatusIndexProgressBar1))::isStop);
		App.tap(idx, R.id.btn_detail);
		Activity_detectionReport det = held(() -> App.next(idx, Activity_detectionReport.class));
		// Nine rows fill in once the report arrives; the first one is the condition score.
		App.waitFor(() -> ((ViewGroup) det.findViewById(R.id.ll_item_data)).getChildCount() == 9);
		View score = ((ViewGroup) det.findViewById(R.id.ll_item_data)).getChildAt(0);
		// With eight codes at 10 points each, 100 − 8 × 10 = 20, shown with a down arrow as its
		// result.
		assertEquals("20 ↓", App.text(score, R.id.tv_detection_value) + " " + App.text(score, R.id.tv_detection_result));
		// switch to the car whose box is offline, then back
		App.tap(idx, R.id.ll_car_no);
		Activity_change_car cc = App.next(idx, Activity_change_car.class);
		tapText(cc.findViewById(R.id.layout_main), "苏A12122");
		// Robolectric does not hand a finished activity's result back to its caller, so the
		// change-car screen's result code and intent are passed to the index by hand; the index
		// then reloads from the server, hence held.
		held(() -> { shadowOf(idx).receiveResult(new Intent(idx, Activity_change_car.class), shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent()); return null; });
		// The second car's box last reported in 2015, so the abnormal-box panel is expected.
		App.waitFor(() -> idx.findViewById(R.id.rl_obd_abnormal).getVisibility() == View.VISIBLE);
		App.tap(idx, R.id.ll_car_no);
		Activity_change_car back = App.next(idx, Activity_change_car.class);
		tapText(back.findViewById(R.id.layout_main), "苏A12121");
		// Switching back is done without held; only half a second of main-looper time passes
		// before the panels are checked.
		shadowOf(idx).receiveResult(new Intent(idx, Activity_change_car.class), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(View.VISIBLE, idx.findViewById(R.id.rl_obd_normal).getVisibility());
		// cats is still the same ListView, now refilled for the first car, whose codes put the
		// gearbox row back to abnormal.
		assertEquals("异常", App.text((View) find(cats, " 变速箱").getParent(), R.id.tv_status));
		App.tap(idx, R.id.btn_detail);
		// The test ends once the detail screen for the first car opens again.
		App.next(idx, Activity_detectionReport.class);
	}

	/** The rule under the index: the latest scan's codes, each in its category, 10 points off per code. */
	@Test
	public void conditionScoreAndCategoriesFromLatestScan() throws Exception {
		String car = accountWithCar("13800000122", "苏A12123", "002010000123");
		// Twelve codes, one of them lower-case with a trailing space; the 'P0171' read back
		// further down shows it is stored trimmed and upper-cased.
		report(new JSONObject().put("devNo", "002010000123").put("time", "2015-04-20 08:00:00").put("faults",
				new JSONArray("['P0300','p0171 ','P0A0F','P0700','P0900','P0420','C0035','C0200','C0300','B0001','B1000','U0100']")));
		Model_car_condition_index m = condition(car);
		// 100 − 12 × 10 = −20, yet the score reads 0: it does not go below zero.
		assertEquals("0", m.vel_condi_score);
		assertEquals("OBD异常", m.obd_state);
		String counts = "";
		// array_model_total lists the categories in a fixed order; the counts add up to all twelve
		// codes (3+2+1+2+1+1+1+1).
		for (Model_car_condition_index.Model_total t : m.array_model_total) counts += t.fault_type + t.fault_count + " ";
		assertEquals("动力总成系统3 变速箱2 排放系统1 刹车系统2 底盘系统1 安全气囊1 网络通讯系统1 其它1 ", counts);
		// Within a category the codes keep the order of the report: P0300, then the cleaned 'p0171
		// '.
		assertEquals("P0171", m.map_model_data.get("动力总成系统").get(1).fault_code);
		// The scan's own time field ends up as last_gps_time; this report carries no gps points.
		assertEquals("2015-04-20 08:00:00", m.last_gps_time);
		// a later scan: two codes left
		report(new JSONObject().put("devNo", "002010000123").put("time", "2015-04-21 08:00:00").put("faults", new JSONArray().put("P0420").put("U0100")));
		m = condition(car);
		// Only the latest scan counts: its two codes give 100 − 2 × 10 = 80, and the earlier
		// twelve no longer weigh.
		assertEquals("80", m.vel_condi_score);
		// map_model_data only keys categories that hold codes; the TreeSet sorts the keys so the
		// comparison does not depend on map order.
		assertEquals("[排放系统, 网络通讯系统]", new java.util.TreeSet<String>(m.map_model_data.keySet()).toString());
		// array_model_total still holds all eight categories, with zero counts where the latest
		// scan has none (index 0 is the power train, index 2 emissions).
		assertEquals("1", m.array_model_total.get(2).fault_count);
		assertEquals("0", m.array_model_total.get(0).fault_count);
	}

	/**
	 * Fills a fresh model for the given car through the protocol; send's first element is the
	 * delegate callback that fired, and anything but the success callback fails the test.
	 */
	Model_car_condition_index condition(String car) throws Exception {
		Model_car_condition_index m = new Model_car_condition_index();
		Protocol_getCarConditionIndex p = new Protocol_getCarConditionIndex()
				.setDelegate(srv.delegate(Protocol_getCarConditionIndex.Protocol_getCarConditionIndexDelegate.class));
		p.setData(m, car);
		assertEquals("getCarConditionIndexSuccess", srv.send(p)[0]);
		return m;
	}

	// ------------------------------------------------------------------ my reports

	@Test
	public void myReports() throws Exception {
		String dev = "002010000131";
		accountWithCar("13800000131", "苏A13131", dev);
		// Eleven trips a week apart starting on Monday 2015-01-05, 10 km each, the odometer rising
		// by 100 per week so each trip starts at a new reading.
		for (int i = 0; i < 11; i++) trip(dev, java.time.LocalDate.of(2015, 1, 5).plusWeeks(i) + " 08:00:00", 1000 + i * 100, 10);
		// One detection report with a single code and one with none.
		report(new JSONObject().put("devNo", dev).put("time", "2015-03-31 09:00:00").put("faults", new JSONArray().put("P0420")));
		report(new JSONObject().put("devNo", dev).put("time", "2015-04-01 09:00:00").put("faults", new JSONArray()));
		MainActivity main = main();
		((cn.fenvaza.dudu.common.views.SlidingMenu) main.findViewById(R.id.id_menu)).toggle();
		App.tap(main, R.id.layout_my_report);
		ActivityMyReport rep = held(() -> App.next(main, ActivityMyReport.class));
		// The weekly analyses sit in the fragment tagged "1".
		View weeks = rep.getSupportFragmentManager().findFragmentByTag("1").getView();
		ListView wl = (ListView) weeks.findViewById(R.id.bookkeeplist);
		// The first page holds ten of the eleven weeks.
		App.waitFor(() -> wl.getAdapter() != null && wl.getAdapter().getCount() == 10);
		View pull = weeks.findViewById(R.id.pullView);
		wl.setSelection(9);
		// Pulling up from the last row loads page two, which brings the eleventh week.
		held(() -> drag(pull, -1));
		App.waitFor(() -> wl.getAdapter().getCount() == 11);
		// a new week driven: pulling down shows it first
		trip(dev, "2015-03-30 08:00:00", 3000, 25);
		wl.setSelection(0);
		held(() -> drag(pull, 1));
		App.waitFor(() -> find(wl, "2015-03-30--2015-04-05") != null);
		// A refresh replaces the list with page one again, so the count falls from 11 back to 10.
		assertEquals(10, wl.getAdapter().getCount());
		tapText(wl, "2015-03-30--2015-04-05");
		Activity_webview web = App.next(rep, Activity_webview.class);
		android.webkit.WebView wv = (android.webkit.WebView) web.findViewById(R.id.web_view);
		App.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		// The page the web view loaded is fetched again over real HTTP so its HTML can be checked;
		// the gap between plate and dates is a full-width space.
		String page = get(shadowOf(wv).getLastLoadedUrl());
		assertTrue(page, page.contains("苏A13131　2015-03-30 至 2015-04-05") && page.contains("<tr><th>行驶里程</th><td>25.0 公里</td></tr>"));
		web.finish();
		App.tap(rep, R.id.btn_carExamReport_count);
		// The detection list lives in the fragment tagged "2", added only after its tab is tapped.
		App.waitFor(() -> rep.getSupportFragmentManager().findFragmentByTag("2") != null);
		View exams = held(() -> rep.getSupportFragmentManager().findFragmentByTag("2").getView());
		App.waitFor(() -> find(exams, "2015-03-31 09:00:00") != null && find(exams, "2015-04-01 09:00:00") != null);
		report(new JSONObject().put("devNo", dev).put("time", "2015-04-02 09:00:00").put("faults", new JSONArray()));
		// A report added after the list loaded only appears after a pull-down refresh.
		held(() -> drag(exams.findViewById(R.id.pullView), 1));
		App.waitFor(() -> find(exams, "2015-04-02 09:00:00") != null);
		tapText(exams, "2015-03-31 09:00:00");
		Activity_detectionReport det = held(() -> App.next(rep, Activity_detectionReport.class));
		App.waitFor(() -> ((ViewGroup) det.findViewById(R.id.ll_item_data)).getChildCount() == 9);
		View first = ((ViewGroup) det.findViewById(R.id.ll_item_data)).getChildAt(0);
		// The 2015-03-31 report had one code, so its score row reads 100 − 10 = 90, against the
		// 80~100 reference range.
		assertEquals("车况指数 90 N 80~100 分", App.text(first, R.id.tv_detection_project) + " " + App.text(first, R.id.tv_detection_value) + " "
				+ App.text(first, R.id.tv_detection_result) + " " + App.text(first, R.id.tv_reference_value) + " " + App.text(first, R.id.tv_unit));
	}

	/** Weekly analyses and detection reports come newest first, ten a page. */
	@Test
	public void reportListsArePagedNewestFirst() throws Exception {
		String dev = "002010000132";
		accountWithCar("13800000132", "苏A13132", dev);
		for (int i = 0; i < 11; i++) {
			// Trips start on Wednesday 2015-01-07 and fall into Monday-to-Sunday weeks: the last,
			// i = 10, is on 2015-03-18, in the week 03-16 to 03-22.
			trip(dev, java.time.LocalDate.of(2015, 1, 7).plusWeeks(i) + " 08:00:00", 1000 + i * 100, 10);
			// An extra 30 km trip in the first week, so that week sums 10 + 30 = 40 km.
			if (i == 0) trip(dev, "2015-01-08 08:00:00", 1050, 30);
		}
		// Twelve reports on 1 to 12 February, one a day.
		for (int i = 0; i < 12; i++) report(new JSONObject().put("devNo", dev).put("time", String.format("2015-02-%02d 09:00:00", i + 1)).put("faults", new JSONArray()));
		List<String> weeks = new ArrayList<String>();
		// Pages of ten: page one gives ten weeks, page two the eleventh and page three none,
		// eleven in all.
		for (int page = 1; page <= 3; page++) {
			ArrayList<Model_vehicleAnalysis> l = new ArrayList<Model_vehicleAnalysis>();
			Protocol_vehicleAnalysisList p = new Protocol_vehicleAnalysisList().setDelegate(srv.delegate(Protocol_vehicleAnalysisList.Protocol_vehicleAnalysisListDelegate.class));
			p.setData(l, page, 10);
			srv.send(p);
			for (Model_vehicleAnalysis v : l) weeks.add(v.begin_date + "/" + v.end_date + "/" + v.run_mileage);
		}
		assertEquals(11, weeks.size());
		assertEquals("2015-03-16/2015-03-22/10.0", weeks.get(0));
		assertEquals("2015-01-05/2015-01-11/40.0", weeks.get(10));
		List<String> exams = new ArrayList<String>();
		for (int page = 1; page <= 2; page++) {
			ArrayList<Model_CarExamReportList> l = new ArrayList<Model_CarExamReportList>();
			Protocol_getCarExamReportList p = new Protocol_getCarExamReportList().setDelete(srv.delegate(Protocol_getCarExamReportList.Protocol_getCarExamReportListDelegate.class));
			p.setData(l, page, 10);
			srv.send(p);
			// Each page is summed up as its size and the MM-dd of its first and last entries, cut
			// from the date by substring(5, 10); this needs every page to be non-empty.
			exams.add(l.size() + ":" + l.get(0).date.substring(5, 10) + "-" + l.get(l.size() - 1).date.substring(5, 10));
		}
		// Page one runs from 02-12 down to 02-03 and page two holds 02-02 and 02-01: newest first.
		assertEquals("[10:02-12-02-03, 2:02-02-02-01]", exams.toString());
	}

	// ------------------------------------------------------------------ driving log

	@Test
	public void drivingLog() throws Exception {
		accountWithCar("13800000141", "苏A14141", "002010000141");
		// One trip in March and two in April, the April ones in different weeks.
		trip("002010000141", "2015-03-10 09:00:00", 1000, 8);
		trip("002010000141", "2015-04-20 08:00:00", 1100, 10);
		trip("002010000141", "2015-04-28 18:00:00", 1200, 20);
		MainActivity main = main();
		App.tap(main, R.id.rl_obd_content);
		Activity_driving_record log = held(() -> App.next(main, Activity_driving_record.class));
		// The log first loads only the latest month.
		App.waitFor(() -> log.groupList.size() == 1);
		View list = log.findViewById(R.id.expandablelist);
		App.waitFor(() -> find(list, "2015-04-28 18:00:00") != null);
		// year_month holds the bare month number; the test appends "月" itself.
		assertEquals("4月", log.groupList.get(0).year_month + "月");
		// Pulling up loads the previous month, March, as a second group.
		held(() -> drag(log.findViewById(R.id.pullView), -1));
		App.waitFor(() -> log.groupList.size() == 2);
		assertEquals("3", log.groupList.get(1).year_month);
		// menu: by week, by month, all
		menu(log, R.id.ll_query_byweek);
		// By week: 03-10, 04-20 and 04-28 fall in three different Monday-to-Sunday weeks.
		App.waitFor(() -> log.queryList.size() == 3);
		View q = log.findViewById(R.id.query_list);
		// The week label drops zeros and the year of its end: 2015.4.27-5.3 is 27 April to 3 May.
		App.waitFor(() -> find(q, "2015.4.27-5.3") != null);
		menu(log, R.id.ll_query_bymonth);
		App.waitFor(() -> log.queryList.size() == 2 && find(q, "2015年4月") != null);
		// The April month row sums its two trips: 10 + 20 = 30 km.
		assertNotNull(find(q, "30.0公里"));
		menu(log, R.id.ll_query_all);
		// manage: delete the March trip
		deleteTrip(log, list, "2015-03-10 09:00:00");
		App.waitFor(() -> log.groupList.size() == 1 && find(list, "2015-04-28 18:00:00") != null);
		// The trip is gone from the server's store too, not only from the list.
		assertEquals(null, srv.server.store.find("trips", "ignition_time", "2015-03-10 09:00:00"));
		// a trip, its detail and the edit of its remark and places
		tapText(list, "2015-04-20 08:00:00");
		Activity_driving_record_detail detail = App.next(log, Activity_driving_record_detail.class);
		App.tap(detail, R.id.iv_edit);
		Activity_driving_record_detail_edit edit = App.next(detail, Activity_driving_record_detail_edit.class);
		App.type(edit, R.id.et_remark, "送孩子上学");
		// The stored start place, kept to prove the refused save below leaves it unchanged.
		String begin = srv.server.store.find("trips", "ignition_time", "2015-04-20 08:00:00").getString("begin_pos");
		App.type(edit, R.id.et_start, "   "); // only spaces: no start place
		App.type(edit, R.id.et_end, "学校");
		App.tap(edit, R.id.bt_sumbit);
		// The spaces-only start is refused with tip4 before any save; settle lets any pending
		// server work finish before the store is read.
		assertEquals(edit.getString(R.string.driverrecord_tip4), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ServerRule.settle();
		assertEquals(begin, srv.server.store.find("trips", "ignition_time", "2015-04-20 08:00:00").getString("begin_pos"));
		App.type(edit, R.id.et_start, "家");
		// The end place has 18 characters, over the limit of 15.
		App.type(edit, R.id.et_end, "一个名字超过十五个字的很长很长的学校");
		App.tap(edit, R.id.bt_sumbit);
		assertEquals("输入的字数不能超过15位", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		App.type(edit, R.id.et_end, "学校");
		// This submit reaches the server, so it runs inside held; the edit screen then finishes.
		held(() -> edit.findViewById(R.id.bt_sumbit).performClick());
		App.waitFor(edit::isFinishing);
		// As with the car switch, the edit screen's result is handed to the detail screen by hand.
		shadowOf(detail).receiveResult(new Intent(detail, Activity_driving_record_detail_edit.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("学校", App.text(detail.getWindow().getDecorView(), R.id.driver_record_end));
		// The log list shows the new remark and start place after its reload.
		App.waitFor(() -> find(list, "送孩子上学") != null);
		assertNotNull(find(list, "家"));
		JSONObject t = srv.server.store.find("trips", "ignition_time", "2015-04-20 08:00:00");
		assertEquals("送孩子上学 家 学校", t.getString("run_remark") + " " + t.getString("begin_pos") + " " + t.getString("end_pos"));
	}

	/** Opens the driving log's menu and taps an entry of it. */
	static void menu(Activity log, int entry) {
		App.tap(log, R.id.iv_manage);
		// The manage icon opens a popup window; the entry is clicked in the latest popup the
		// application has shown.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Enters record management, taps the delete button of the trip that started then and confirms. */
	void deleteTrip(Activity log, View list, String start) throws Exception {
		menu(log, R.id.ll_manage_record);
		View row = find(list, start);
		while (row.getId() != R.id.rl_item_content) row = (View) row.getParent();
		((View) row.getParent()).findViewById(R.id.driver_record_delete).performClick();
		// Confirming runs the delete against the server, so it is done inside held.
		held(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_record_sure).performClick());
	}

	/** Months page back over the new year; weeks and months group trips by their start day. */
	@Test
	public void drivingLogGroupsByMonthOverTheYear() throws Exception {
		String dev = "002010000142";
		accountWithCar("13800000142", "苏A14142", dev);
		// Trips on 2014-12-30, 2015-01-02 and 2015-01-20, three months apart at most but crossing
		// the new year.
		trip(dev, "2014-12-30 08:00:00", 1000, 10);
		trip(dev, "2015-01-02 08:00:00", 1100, 20);
		trip(dev, "2015-01-20 08:00:00", 1200, 30);
		MainActivity main = main();
		App.tap(main, R.id.rl_obd_content);
		Activity_driving_record log = held(() -> App.next(main, Activity_driving_record.class));
		App.waitFor(() -> log.groupList.size() == 1);
		// January holds two trips, 20 + 30 = 50 km.
		assertEquals("1 50.0 2", log.groupList.get(0).year_month + " " + log.groupList.get(0).run_mileage + " " + log.childList.get(0).size());
		held(() -> drag(log.findViewById(R.id.pullView), -1));
		App.waitFor(() -> log.groupList.size() == 2);
		// December comes back as month 12 of the previous year, with its single 10 km trip.
		assertEquals("12 10.0 2014-12-30 08:00:00", log.groupList.get(1).year_month + " " + log.groupList.get(1).run_mileage + " "
				+ log.childList.get(1).get(0).ignition_time);
		menu(log, R.id.ll_query_byweek);
		App.waitFor(() -> log.queryList.size() == 2);
		// 12-30 and 01-02 share the week from Monday 2014-12-29 to Sunday 2015-01-04, so it sums
		// 10 + 20 = 30 km; this label keeps the start year.
		assertEquals("2014.12.29-1.4 30.0", log.queryList.get(1).year_month + " " + log.queryList.get(1).run_mileage);
		menu(log, R.id.ll_query_bymonth);
		// By month the older row is named with its year, 2014年12月.
		App.waitFor(() -> log.queryList.size() == 2 && log.queryList.get(1).year_month.equals("2014年12月"));
		assertEquals("50.0", log.queryList.get(0).run_mileage);
	}

	/** Record management opens offline; the months kept on leaving come back newest first, a deleted trip not among them. */
	@Test
	public void drivingLogOfflineAndReopenedFromWhatItKept() throws Exception {
		String dev = "002010000143";
		accountWithCar("13800000143", "苏A14143", dev);
		trip(dev, "2015-09-10 08:00:00", 1000, 10);
		trip(dev, "2015-09-20 08:00:00", 1100, 20);
		trip(dev, "2015-10-10 08:00:00", 1200, 30);
		JSONObject oct = srv.server.store.find("trips", "ignition_time", "2015-10-10 08:00:00");
		// The October trip gets no short start place but a long address; the list below is
		// expected to show only the part 南京市玄武区中山路 of it.
		oct.put("begin_pos", "").put("begin_position", "江苏省南京市玄武区中山路附近");
		MainActivity main = main();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored, then set to null so the app sees no
		// connection.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		App.tap(main, R.id.rl_obd_content);
		Activity_driving_record off = App.next(main, Activity_driving_record.class);
		menu(off, R.id.ll_manage_record);
		drag(off.findViewById(R.id.pullView), 1);
		// Offline, a pull-down in record management leaves the "下拉刷新" label in place.
		assertNotNull(find(off.findViewById(R.id.pullView), "下拉刷新"));
		App.tap(off, R.id.tv_cancel);
		App.tap(off, R.id.iv_back);
		// With the network back, the log loads October and then September on pulling up.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		App.tap(main, R.id.rl_obd_content);
		Activity_driving_record log = held(() -> App.next(main, Activity_driving_record.class));
		App.waitFor(() -> find(log.findViewById(R.id.expandablelist), "南京市玄武区中山路") != null);
		held(() -> drag(log.findViewById(R.id.pullView), -1));
		App.waitFor(() -> log.groupList.size() == 2);
		App.tap(log, R.id.iv_back);
		App.tap(main, R.id.rl_obd_content);
		Activity_driving_record kept = App.next(main, Activity_driving_record.class);
		View list = kept.findViewById(R.id.expandablelist);
		App.waitFor(() -> find(list, "2015-09-20 08:00:00") != null);
		// On reopening, both months come back, newest first.
		assertEquals("10 9", kept.groupList.get(0).year_month + " " + kept.groupList.get(1).year_month);
		deleteTrip(kept, list, "2015-09-20 08:00:00");
		// After deleting the 2015-09-20 trip the list holds a single month again.
		App.waitFor(() -> kept.groupList.size() == 1 && find(list, "2015-10-10 08:00:00") != null);
		App.tap(kept, R.id.iv_back);
		App.tap(main, R.id.rl_obd_content);
		Activity_driving_record again = App.next(main, Activity_driving_record.class);
		App.waitFor(() -> find(again.findViewById(R.id.expandablelist), "2015-10-10 08:00:00") != null);
		// Reopened once more, one month is shown, and a refresh still shows the October trip.
		assertEquals(1, again.groupList.size());
		held(() -> drag(again.findViewById(R.id.pullView), 1));
		App.waitFor(() -> find(again.findViewById(R.id.expandablelist), "2015-10-10 08:00:00") != null);
	}

	// ------------------------------------------------------------------ setup and helpers

	/** An account logged in once (so the app keeps it) with one car bound to the box dev; the car's id. */
	String accountWithCar(String phone, String plate, String dev) throws Exception {
		// The password must match the one login sends.
		srv.newAccount(phone, "pass14");
		login(phone);
		String id = addCar(plate, dev);
		// Logs in again once the car is bound, so the last login happens with the car in place.
		login(phone);
		return id;
	}

	void login(String phone) throws Exception {
		// Login type 0 and an empty last argument are passed as they are.
		Protocol_login l = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		l.setData(RuntimeEnvironment.getApplication(), phone, "pass14", 0, "");
		srv.send(l);
	}

	String addCar(String plate, String dev) throws Exception {
		ModelCarInfo c = new ModelCarInfo();
		c.plate_number = plate;
		// The new car's starting odometer reading.
		c.initial_mileage = "1000";
		Protocol_addCarDetail a = new Protocol_addCarDetail().setDelete(srv.delegate(Protocol_addCarDetail.Protocol_addCarDetailDelegate.class));
		a.setData(c);
		srv.send(a);
		JSONArray cars = srv.server.store.list("cars");
		// The car just added is taken to be the last one in the store's list, and its id is used
		// for the binding.
		String id = cars.getJSONObject(cars.length() - 1).getString("id");
		Protocol_bindCar b = new Protocol_bindCar().setDelete(srv.delegate(Protocol_bindCar.Protocol_bindCarDelegate.class));
		b.setData(RuntimeEnvironment.getApplication(), id, dev);
		srv.send(b);
		return id;
	}

	/** The box reports a trip: ignition on at start, 10 and 20 minutes later ignition off, km driven, 1 l per 10 km. */
	void trip(String dev, String start, double mileage, double km) throws Exception {
		JSONArray g = new JSONArray();
		// Timestamp.valueOf and Timestamp.toString use the same default time zone, so the times
		// round-trip; substring(0, 19) drops the ".0" toString appends.
		long t0 = java.sql.Timestamp.valueOf(start).getTime();
		// For start 08:00, mileage 1000 and km 10 the three points are at 08:00, 08:10 and 08:20,
		// with odometer 1000, 1005, 1010 and fuel 110, 110.5, 111; ignition is true, true, false.
		for (int i = 0; i <= 2; i++)
			g.put(new JSONObject().put("time", new java.sql.Timestamp(t0 + i * 600000L).toString().substring(0, 19)).put("lon", 118.78 + i * 0.01)
					.put("lat", 32.04).put("speed", i == 1 ? 60 : 0).put("mileage", mileage + km * i / 2).put("fuel", 10 + mileage / 10 + km * i / 20)
					.put("ignition", i < 2));
		report(new JSONObject().put("devNo", dev).put("gps", g));
	}

	JSONObject fix(String time, double mileage) throws Exception {
		// A single position with no fuel or ignition field.
		return new JSONObject().put("time", time).put("lon", 118.78).put("lat", 32.04).put("speed", 0).put("mileage", mileage);
	}


	static String get(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The "\A" delimiter makes the whole stream one token, so next() returns the full
			// page.
			return s.useDelimiter("\\A").next();
		}
	}

	/** What the box posts to the server's device endpoint. */
	JSONObject report(JSONObject body) throws Exception {
		// setDoOutput(true) turns the HttpURLConnection's request into a POST; the reply is read
		// and parsed as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + srv.server.port() + "/device/report").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/**
	 * Lets held take steps that throw checked exceptions, which Supplier cannot.
	 */
	interface Step<T> {
		T run() throws Exception;
	}

	/** Runs a step while the server holds its answers back for a moment, as a real network does: the screen redraws first. */
	<T> T held(Step<T> step) throws Exception {
		// The store's monitor stays held for the step and the whole 2.5 s of main-looper time, and
		// the step's value is passed back.
		synchronized (srv.server.store) {
			T r = step.run();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
			return r;
		}
	}

	/** From the launcher to the main screen with the saved account. */
	static MainActivity main() throws Exception {
		// Follows each started activity from the launcher, building it with Robolectric, until
		// MainActivity comes up.
		Activity a = App.start(Activity_start.class);
		while (!(a instanceof MainActivity)) {
			final Activity from = a;
			final Intent[] next = new Intent[1];
			App.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
			a = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		}
		final MainActivity m = (MainActivity) a;
		// Returns only once the user's car list has been filled.
		App.waitFor(() -> !cn.fenvaza.dudu.tools.UserInfo.getInstance().array_cars.isEmpty());
		return m;
	}

	/** The TextView under root showing exactly text, or null. */
	static TextView find(View root, String text) {
		// Depth-first in child order, so the first match wins; text must match exactly, with no
		// trimming.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	/** Taps the row showing text: the nearest clickable view around it. */
	static void tapText(View root, String text) {
		View v = find(root, text);
		// Fails with the missing text as the message.
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A finger drag over v: dir -1 pulls up (load more), +1 pulls down (refresh). */
	static boolean drag(View v, int dir) {
		// Idles first so pending layout and posts are done before the view's size is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag covers half the view's height: a 600 px view moves 300 px, in ten steps of 30
		// px.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = dir * v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		// Returns whether the view handled the final ACTION_UP.
		return v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
