/*
 * Runs the data-plan purchase flows with PayHelper.testPaid set, which makes payments succeed. The
 * first test buys a plan from the menu and reports usage from the box. It then checks the figures
 * on the flow screen, the user's package list and the package history and detail. The second test
 * pays a bill passed to the confirm screen by its extras, once with payment failing and once with
 * it succeeding. The @After method restores the flag.
 */
package cn.fenvaza.dudu.pay.alipay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.fenvaza.dudu.App;
import cn.fenvaza.dudu.ServerRule;
import cn.fenvaza.dudu.ServiceJobsTest;
import cn.fenvaza.dudu.common.activity.ActivityConfirmOrder;
import cn.fenvaza.dudu.common.activity.ActivityFlow;
import cn.fenvaza.dudu.common.activity.ActivityFlowSetMeal;
import cn.fenvaza.dudu.common.activity.Activity_package_detail;
import cn.fenvaza.dudu.common.activity.Activity_pay_lddpackage;
import cn.fenvaza.dudu.common.activity.Activity_pay_package;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The data plan with the billing stand-in set to paid (tests only): addFlux credits the package, and the figures follow the box. */
@RunWith(AppTestRunner.class)
public class PaidPackageTest {
	@Rule
	public ServerRule srv = new ServerRule();

	@After
	public void unpaid() {
		// testPaid is a static flag, so it is reset after each test and later tests start unpaid.
		PayHelper.testPaid = false;
	}

	@Test
	public void paidPackageIsCreditedAndUsageComesFromTheBox() throws Exception {
		// Set before login so that the purchase below succeeds.
		PayHelper.testPaid = true;
		MainActivity main = ServiceJobsTest.loginWithBox(srv, "13800000701", "002010000701");
		App.tap(main, R.id.ll_menu6);
		ActivityFlow flow = App.next(main, ActivityFlow.class);
		App.tap(flow, R.id.btn_flow_recharge);
		ActivityFlowSetMeal meal = App.next(flow, ActivityFlowSetMeal.class);
		App.waitFor(() -> ServiceJobsTest.listCount(meal, R.id.lv_flow_recharge) == 3);
		App.tap(meal, R.id.btn_flowsetmeal_buy);
		App.waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		// State "1" marks the first order as paid on the server.
		assertEquals("1", srv.server.store.list("orders").getJSONObject(0).getString("state"));
		// The box reports 120.5 MB and 3 messages used. The figures below are the 500 MB plan
		// minus this usage.
		ServiceJobsTest.report(srv, "{\"devNo\":\"002010000701\",\"sim\":{\"mb\":120.5,\"sms\":3}}");

		App.tap(meal, R.id.title_left_button);
		ActivityFlow after = App.next(meal, ActivityFlow.class);
		View root = after.getWindow().getDecorView();
		App.waitFor(() -> !App.text(root, R.id.tv_flow_sum).isEmpty());
		// The residue shows 380.0 while the package list below shows 379.50, so the two screens
		// round the same 379.5 differently.
		assertEquals("套餐总流量：500.0M", App.text(root, R.id.tv_flow_sum));
		assertEquals("380.0", App.text(root, R.id.tv_flow_residue));
		assertEquals("47", App.text(root, R.id.tv_message_residue));
		// 120.5 of 500 MB used is 0.241, checked within 0.001 against 0.24.
		assertEquals(0.24f, (Float) ReflectionHelpers.getField(after.findViewById(R.id.iv_flow_round), "mPercentage"), 0.001f);

		App.tap(after, R.id.btn_flow_myPackage);
		Activity_pay_lddpackage mine = App.next(after, Activity_pay_lddpackage.class);
		App.waitFor(() -> ServiceJobsTest.listCount(mine, R.id.list_package) == 1);
		ListView ml = (ListView) mine.findViewById(R.id.list_package);
		assertEquals("共:500M,剩379.50M", App.text(ml.getAdapter().getView(0, null, ml), R.id.lddpack_use));

		Activity_pay_package history = App.start(Activity_pay_package.class); // nothing in the app starts it
		App.waitFor(() -> ServiceJobsTest.listCount(history, R.id.list_package) == 1);
		ListView hl = (ListView) history.findViewById(R.id.list_package);
		hl.performItemClick(null, 0, 0);
		Activity_package_detail detail = App.next(history, Activity_package_detail.class);
		assertEquals("500M", App.text(detail.getWindow().getDecorView(), R.id.tv_fluxAmount));
		assertEquals("套餐名称  月包/500M", App.text(detail.getWindow().getDecorView(), R.id.tv_packagename));
	}

	@Test
	public void confirmOrderPaysTheBillItIsGiven() throws Exception {
		ServiceJobsTest.accountWithBox(srv, "13800000702", "002010000702");
		// The bill carries an empty id, a serial number from PayHelper.getOutTradeNo(2), one plan
		// at 72 and a fixed generation time, as the confirm screen reads them from its intent.
		Intent bill = new Intent(RuntimeEnvironment.getApplication(), ActivityConfirmOrder.class).putExtra("id", "")
				.putExtra("generate_time", "2015-06-01 12:00:00").putExtra("serial_number", PayHelper.getOutTradeNo(2))
				.putExtra("title", "季包/2G").putExtra("count", 1).putExtra("total_cost", 72);
		ActivityConfirmOrder order = Robolectric.buildActivity(ActivityConfirmOrder.class, bill).setup().get();
		App.tap(order, R.id.btn_order_pay);
		App.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment must record no purchase on the server.
		assertEquals(0, srv.server.store.list("purchases").length());
		PayHelper.testPaid = true;
		// The same screen and bill are reused, so exactly one purchase exists afterwards, from
		// this second attempt.
		App.tap(order, R.id.btn_order_pay); // pays the same bill again
		App.waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray bought = srv.server.store.list("purchases");
		assertEquals(1, bought.length());
		assertEquals("季包/2G", bought.getJSONObject(0).getString("name"));
	}
}
