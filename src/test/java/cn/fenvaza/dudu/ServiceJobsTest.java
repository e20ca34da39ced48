/*
 * Drives the app's data plan, coupon, service-tab, notification, settings and feedback features
 * end to end against the local server that ServerRule starts for each test. accountWithBox builds
 * an activated account with a bound box through the app's protocols. login then goes through the
 * real start and login screens, and each test taps through screens and checks both the views and
 * the server's stored rows. report() posts box uploads straight to the server, outside the app's
 * Network, so notifications, faults and queued commands can be created or fetched at any point.
 * The helpers are static and take the rule as a parameter, so they work with any ServerRule
 * instance.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.fenvaza.dudu.common.activity.ActivityFlow;
import cn.fenvaza.dudu.common.activity.ActivityFlowSetMeal;
import cn.fenvaza.dudu.common.activity.ActivityNotificationDetail;
import cn.fenvaza.dudu.common.activity.Activity_coupons;
import cn.fenvaza.dudu.common.activity.Activity_feedback;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_msglist_readed;
import cn.fenvaza.dudu.common.activity.Activity_msglist_unread;
import cn.fenvaza.dudu.common.activity.Activity_privacy_setting;
import cn.fenvaza.dudu.common.activity.Activity_reminding_setting;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.Activity_webview;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.model.Model_phonecard;
import cn.fenvaza.dudu.common.protocol.Protocol_bindcar_new;
import cn.fenvaza.dudu.common.protocol.Protocol_changeNotificationStatus;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.views.PullView;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The data plan, coupons, the service tab, notifications, settings and feedback, from the main screen. */
@RunWith(AppTestRunner.class)
public class ServiceJobsTest {
	/**
	 * JUnit calls before() and after() around every test, so each test gets its own server on a
	 * free port, and its open screens are torn down afterwards.
	 */
	@Rule
	public ServerRule srv = new ServerRule();

	/** A new account (password pw1234) with a car bound to box dev, made through the app's protocols. */
	public static void accountWithBox(ServerRule srv, String phone, String dev) throws Exception {
		// newAccount throws unless verification answers postVertifySuccess, so the protocol login
		// below always runs on an activated account.
		srv.newAccount(phone, "pw1234");
		// send blocks until the delegate records a callback, so login, bind and the assertion run
		// strictly one after another.
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(RuntimeEnvironment.getApplication(), phone, "pw1234", 0, "dev");
		srv.send(p);
		Protocol_bindcar_new b = new Protocol_bindcar_new().setDelete(srv.delegate(Protocol_bindcar_new.Protocol_bindNewCarDelegate.class));
		b.setData(RuntimeEnvironment.getApplication(), dev);
		// send returns [callback name, args...], so index 0 is the name of the callback that
		// answered the bind.
		assertEquals("bindNewCarSuccess", srv.send(b)[0]);
	}

	/** Starts the app and logs in on the login screen as a user does. */
	public static MainActivity login(String phone) throws Exception {
		// Clears the kept user info first, so the flow reaches Activity_login instead of depending
		// on a session left by earlier protocol calls.
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, phone);
		App.type(login, R.id.et_password, "pw1234");
		App.tap(login, R.id.btn_login);
		return App.next(login, MainActivity.class);
	}

	public static MainActivity loginWithBox(ServerRule srv, String phone, String dev) throws Exception {
		accountWithBox(srv, phone, dev);
		return login(phone);
	}

	/** What the box uploads (POST /device/report); returns the server's answer. */
	public static JSONObject report(ServerRule srv, String json) throws Exception {
		// Uses the port the rule's server is bound to; the JSON body is written as UTF-8 and the
		// reply is read back as UTF-8 JSON.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + srv.server.port() + "/device/report").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes("UTF-8"));
		}
		// getInputStream throws for an HTTP error status, so a rejected report fails the test
		// instead of returning a body.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	public static int listCount(Activity a, int id) {
		// Counts the adapter's items, not laid-out children, so tests can poll it with App.waitFor
		// until a server reply fills the list.
		return ((ListView) a.findViewById(id)).getAdapter().getCount();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static int icon(View v) {
		// Robolectric's shadow gives the resource id the drawable was created from, so switch
		// states compare directly with R.drawable ids such as ico_slip_on and ico_slip_off.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dataPlanBuyIsNotCreditedWhenUnpaid() throws Exception {
		// Sets valid_flag to "0" on package 1 before login; it is still listed, so the list below
		// holds 3 rows, but it cannot be chosen.
		server.Store.put(srv.server.store.find("packages", "id", "1"), "valid_flag", "0");
		MainActivity main = loginWithBox(srv, "13800000601", "002010000601");
		// SIM usage is reported before the flow screen opens; the total still shows 0.0M because
		// no plan is credited.
		report(srv, "{\"devNo\":\"002010000601\",\"sim\":{\"mb\":120.5,\"sms\":2}}");
		App.tap(main, R.id.ll_menu6);
		ActivityFlow flow = App.next(main, ActivityFlow.class);
		App.waitFor(() -> !App.text(flow.getWindow().getDecorView(), R.id.tv_flow_sum).isEmpty());
		assertEquals("套餐总流量：0.0M", App.text(flow.getWindow().getDecorView(), R.id.tv_flow_sum));
		App.tap(flow, R.id.btn_flow_recharge);
		ActivityFlowSetMeal meal = App.next(flow, ActivityFlowSetMeal.class);
		App.waitFor(() -> listCount(meal, R.id.lv_flow_recharge) == 3);
		ListView lv = (ListView) meal.findViewById(R.id.lv_flow_recharge);
		// Clicks row 0, the invalid package; the checks expect it to stay unchecked while row 1
		// stays the checked one.
		lv.performItemClick(null, 0, 0); // the invalid package cannot be chosen
		assertFalse(((Model_phonecard) lv.getAdapter().getItem(0)).isCheck);
		assertTrue(((Model_phonecard) lv.getAdapter().getItem(1)).isCheck);
		App.tap(meal, R.id.btn_flowsetmeal_buy);
		// The buy ends with the failure toast. The test expects one order for package 2 in state
		// "0" and no purchase row.
		App.waitFor(() -> "购买失败".equals(toast()));
		JSONArray orders = srv.server.store.list("orders");
		assertEquals(1, orders.length());
		assertEquals("2", orders.getJSONObject(0).getString("package_id"));
		assertEquals("0", orders.getJSONObject(0).getString("state"));
		assertEquals(0, srv.server.store.list("purchases").length());
		App.tap(meal, R.id.title_left_button);
		// Going back reopens ActivityFlow, whose remaining amount must still be 0.0, so the unpaid
		// order credited nothing.
		ActivityFlow again = App.next(meal, ActivityFlow.class);
		App.waitFor(() -> !App.text(again.getWindow().getDecorView(), R.id.tv_flow_sum).isEmpty());
		assertEquals("0.0", App.text(again.getWindow().getDecorView(), R.id.tv_flow_residue));
	}

	@Test
	public void couponCodeIsTheSameOnASecondVisit() throws Exception {
		MainActivity main = loginWithBox(srv, "13800000602", "002010000602");
		String[] codes = new String[2];
		// Two separate visits. Both must show the same code, in the form FV followed by 8 digits.
		for (int i = 0; i < 2; i++) {
			App.tap(main, R.id.ll_menu8);
			Activity_coupons c = App.next(main, Activity_coupons.class);
			App.tap(c, R.id.get_coupons);
			App.waitFor(() -> !App.text(c.getWindow().getDecorView(), R.id.et_coupons).isEmpty());
			codes[i] = App.text(c.getWindow().getDecorView(), R.id.et_coupons);
			// Finishing the screen lets the next iteration open a fresh Activity_coupons from the
			// main screen.
			c.finish();
		}
		assertTrue(codes[0].matches("FV\\d{8}"));
		assertEquals(codes[0], codes[1]);
	}

	@Test
	public void serviceTabTilesOpenTheirPagesAndClearFaultCodes() throws Exception {
		MainActivity main = loginWithBox(srv, "13800000603", "002010000603");
		// The fault reported here is the row that the one-key clear later marks cleared.
		report(srv, "{\"devNo\":\"002010000603\",\"faults\":[\"P0301\"]}");
		App.tap(main, R.id.ib_tab_5);
		// Tiles with a page name must open Activity_webview with that name in the "name" extra; a
		// null name marks tiles that fire an ACTION_VIEW intent instead.
		Object[][] tiles = { { R.id.layout_rescue, "车险优惠" }, { R.id.layout_drive, "专属代驾" }, { R.id.layout_illegal_payment, "违章查询" },
				{ R.id.layout_customer_service, null }, { R.id.layout_buy_obd, null }, { R.id.rl_friend_activity, null } };
		for (Object[] t : tiles) {
			App.tap(main, (Integer) t[0]);
			// getNextStartedActivity takes the intent off the queue, so each iteration checks only
			// the one its own tap started.
			Intent in = shadowOf(main).getNextStartedActivity();
			if (t[1] == null) {
				assertEquals(Intent.ACTION_VIEW, in.getAction());
				continue;
			}
			assertEquals(Activity_webview.class.getName(), in.getComponent().getClassName());
			assertEquals(t[1], in.getStringExtra("name"));
		}
		App.tap(main, R.id.layout_expenses_prepaid);
		App.next(main, ActivityFlow.class);
		App.tap(main, R.id.layout_keyClear);
		App.waitFor(() -> "成功发送一键清码指令".equals(toast()));
		// The next report's answer carries the commands queued for the box: clear_codes comes
		// first, and the stored fault has cleared set to "1".
		JSONArray cmds = report(srv, "{\"devNo\":\"002010000603\"}").getJSONArray("commands");
		assertEquals("clear_codes", cmds.getJSONObject(0).getString("cmd"));
		assertEquals("1", srv.server.store.list("faults").getJSONObject(0).getString("cleared"));
	}

	@Test
	public void notificationIsReadInItsDetailThenDeletedFromTheReadList() throws Exception {
		accountWithBox(srv, "13800000604", "002010000604");
		// Reporting before login means the unread marker must already be visible on the main
		// screen right after logging in.
		report(srv, "{\"devNo\":\"002010000604\",\"faults\":[\"P0301\"]}");
		MainActivity main = login("13800000604");
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_msg_unread).getVisibility());
		App.tap(main, R.id.layout_message);
		Activity_msglist_unread unread = App.next(main, Activity_msglist_unread.class);
		App.waitFor(() -> listCount(unread, R.id.msglist_swipemenulistview) == 1);
		ListView ul = (ListView) unread.findViewById(R.id.msglist_swipemenulistview);
		// Opening the detail marks the notice read. The unread list then empties, the server row
		// gets read "1" and the app's new_message_count drops to 0.
		ul.performItemClick(null, 0, 0);
		ActivityNotificationDetail detail = App.next(unread, ActivityNotificationDetail.class);
		assertTrue(App.text(detail.getWindow().getDecorView(), R.id.tv_content).contains("P0301"));
		App.waitFor(() -> listCount(unread, R.id.msglist_swipemenulistview) == 0);
		assertEquals("1", srv.server.store.list("notifications").getJSONObject(0).getString("read"));
		assertEquals(0, UserInfo.getInstance().new_message_count);
		App.tap(unread, R.id.iv_readed_msg);
		Activity_msglist_readed read = App.next(unread, Activity_msglist_readed.class);
		App.waitFor(() -> listCount(read, R.id.msglist_swipemenulistview) == 1);
		ListView rl = (ListView) read.findViewById(R.id.msglist_swipemenulistview);
		rl.performItemClick(null, 0, 0);
		App.next(read, ActivityNotificationDetail.class);
		// Builds a fresh row view from the adapter; the delete click must remove the notice from
		// the server's table as well as from the list.
		ViewGroup row = (ViewGroup) rl.getAdapter().getView(0, null, rl);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick(); // the row's "删除" button
		App.waitFor(() -> listCount(read, R.id.msglist_swipemenulistview) == 0);
		assertEquals(0, srv.server.store.list("notifications").length());
	}

	@Test
	public void readListPagesByTenAndHoldsOnlyReadOnes() throws Exception {
		MainActivity main = loginWithBox(srv, "13800000605", "002010000605");
		// Reports 13 faults, P0310 to P0322, one notice each. The first 12 stored ids are then
		// marked read by protocol, leaving only P0322 unread.
		for (int i = 0; i < 13; i++)
			report(srv, "{\"devNo\":\"002010000605\",\"faults\":[\"P03" + (10 + i) + "\"]}");
		String[] ids = new String[12];
		for (int i = 0; i < 12; i++)
			ids[i] = srv.server.store.list("notifications").getJSONObject(i).getString("id");
		Protocol_changeNotificationStatus read = new Protocol_changeNotificationStatus()
				.setDelete(srv.delegate(Protocol_changeNotificationStatus.ProtocolNotificationChangeStatusDelegate.class));
		read.setNotification_id(ids);
		srv.send(read);
		// After send returns, the app's count already reflects the single notice still unread.
		assertEquals(1, UserInfo.getInstance().new_message_count);
		App.tap(main, R.id.layout_message);
		Activity_msglist_unread unread = App.next(main, Activity_msglist_unread.class);
		App.waitFor(() -> listCount(unread, R.id.msglist_swipemenulistview) == 1);
		assertTrue(App.text(((ListView) unread.findViewById(R.id.msglist_swipemenulistview)).getAdapter().getView(0, null, null),
				R.id.tv_content).contains("P0322"));
		App.tap(unread, R.id.iv_readed_msg);
		Activity_msglist_readed list = App.next(unread, Activity_msglist_readed.class);
		// The read list loads 10 at first; the footer refresh fetches the remaining 2, giving 12.
		App.waitFor(() -> listCount(list, R.id.msglist_swipemenulistview) == 10);
		list.onFooterRefresh((PullView) list.findViewById(R.id.msglist_pullfreshview));
		App.waitFor(() -> listCount(list, R.id.msglist_swipemenulistview) == 12);
	}

	@Test
	public void remindersPrivacyAndFeedbackAreSaved() throws Exception {
		MainActivity main = loginWithBox(srv, "13800000606", "002010000606");
		Activity_reminding_setting rs = null;
		// The first visit expects the fault switch on and turns it off; the second expects the off
		// state to come back from the server.
		for (int visit = 0; visit < 2; visit++) {
			App.tap(main, R.id.layout_reminding_setting);
			rs = App.next(main, Activity_reminding_setting.class);
			ViewGroup rows = (ViewGroup) rs.findViewById(R.id.layout_main);
			// layout_main must hold 5 rows; row 1 is the fault reminder.
			App.waitFor(() -> rows.getChildCount() == 5);
			View fault = rows.getChildAt(1);
			assertEquals("故障提醒", App.text(fault, R.id.tv_name));
			assertEquals(visit == 0 ? R.drawable.ico_slip_on : R.drawable.ico_slip_off, icon(fault.findViewById(R.id.iv_state)));
			if (visit == 0) {
				fault.findViewById(R.id.iv_state).performClick();
				App.waitFor(() -> icon(fault.findViewById(R.id.iv_state)) == R.drawable.ico_slip_off);
			}
			rs.finish();
		}
		report(srv, "{\"devNo\":\"002010000606\",\"faults\":[\"P0301\"]}");
		// With fault reminders off, a fault report creates no notification row.
		assertEquals(0, srv.server.store.list("notifications").length()); // switched off: no fault notice

		// The first privacy row starts off and is turned on; the server stores this as open_flag
		// "1" on the car row.
		for (int visit = 0; visit < 2; visit++) {
			App.tap(main, R.id.layout_private_setting);
			Activity_privacy_setting ps = App.next(main, Activity_privacy_setting.class);
			ViewGroup rows = (ViewGroup) ps.findViewById(R.id.layout_main);
			App.waitFor(() -> rows.getChildCount() > 0);
			View sw = rows.getChildAt(0).findViewById(R.id.iv_state);
			assertEquals(visit == 0 ? R.drawable.ico_slip_off : R.drawable.ico_slip_on, icon(sw));
			if (visit == 0) {
				sw.performClick();
				App.waitFor(() -> icon(rows.getChildAt(0).findViewById(R.id.iv_state)) == R.drawable.ico_slip_on);
			}
			ps.finish();
		}
		assertEquals("1", srv.server.store.list("cars").getJSONObject(0).getString("open_flag"));

		App.tap(main, R.id.layout_feedback);
		Activity_feedback fb = App.next(main, Activity_feedback.class);
		// Blank-only text shows the hint toast and does not submit.
		App.type(fb, R.id.et_suggest, "   ");
		App.tap(fb, R.id.btn_ok);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tv_hint_feedback), toast());
		StringBuilder longText = new StringBuilder();
		// 250 letters cycling a to z; after typing, the counter must read 0/200.
		for (int i = 0; i < 250; i++) longText.append((char) ('a' + i % 26));
		App.type(fb, R.id.et_suggest, longText.toString());
		assertEquals("0/200", App.text(fb.getWindow().getDecorView(), R.id.tv_num));
		App.tap(fb, R.id.btn_ok);
		// Submitting finishes the screen; waiting for that makes sure the feedback row is stored
		// before it is read.
		App.waitFor(fb::isFinishing);
		JSONArray rows = srv.server.store.list("feedback");
		assertEquals(1, rows.length());
		// The stored message must match "#android#", any text, "#", then exactly the first 200
		// typed letters.
		assertTrue(rows.getJSONObject(0).getString("msg").matches("#android#.*#" + longText.substring(0, 200)));
	}
}
