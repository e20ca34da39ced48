package cn.fenvaza.dudu.pay.alipay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.fenvaza.dudu.App;
import cn.fenvaza.dudu.ServerRule;
import cn.fenvaza.dudu.ServiceJobsTest;
import cn.fenvaza.dudu.common.activity.*;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotsSjTmp {
	@Rule
	public ServerRule srv = new ServerRule();

	static void shot(Activity a, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("/tmp/shots_sj/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void all() throws Exception {
		PayHelper.testPaid = true;
		MainActivity main = ServiceJobsTest.loginWithBox(srv, "13800000801", "002010000801");
		ServiceJobsTest.report(srv, "{\"devNo\":\"002010000801\",\"faults\":[\"P0301\"]}");
		App.tap(main, R.id.ll_menu6);
		ActivityFlow flow = App.next(main, ActivityFlow.class);
		App.tap(flow, R.id.btn_flow_recharge);
		ActivityFlowSetMeal meal = App.next(flow, ActivityFlowSetMeal.class);
		App.waitFor(() -> ServiceJobsTest.listCount(meal, R.id.lv_flow_recharge) == 3);
		App.tap(meal, R.id.btn_flowsetmeal_buy);
		App.waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		ServiceJobsTest.report(srv, "{\"devNo\":\"002010000801\",\"sim\":{\"mb\":120.5,\"sms\":3}}");
		App.tap(meal, R.id.title_left_button);
		ActivityFlow after = App.next(meal, ActivityFlow.class);
		App.waitFor(() -> !App.text(after.getWindow().getDecorView(), R.id.tv_flow_sum).isEmpty());
		shot(after, "flow2");
		App.tap(after, R.id.btn_flow_myPackage);
		Activity_pay_lddpackage mine = App.next(after, Activity_pay_lddpackage.class);
		App.waitFor(() -> ServiceJobsTest.listCount(mine, R.id.list_package) == 1);
		shot(mine, "lddpackage");
		Activity_pay_package history = App.start(Activity_pay_package.class);
		App.waitFor(() -> ServiceJobsTest.listCount(history, R.id.list_package) == 1);
		shot(history, "paypackage");
		((ListView) history.findViewById(R.id.list_package)).performItemClick(null, 0, 0);
		Activity_package_detail detail = App.next(history, Activity_package_detail.class);
		shot(detail, "packagedetail");
		Intent bill = new Intent(RuntimeEnvironment.getApplication(), ActivityConfirmOrder.class).putExtra("id", "")
				.putExtra("generate_time", "2015-06-01 12:00:00").putExtra("serial_number", PayHelper.getOutTradeNo(2))
				.putExtra("title", "季包/2G").putExtra("count", 1).putExtra("total_cost", 72);
		shot(Robolectric.buildActivity(ActivityConfirmOrder.class, bill).setup().get(), "confirmorder");
		App.tap(main, R.id.layout_message);
		Activity_msglist_unread unread = App.next(main, Activity_msglist_unread.class);
		App.waitFor(() -> ServiceJobsTest.listCount(unread, R.id.msglist_swipemenulistview) == 1);
		((ListView) unread.findViewById(R.id.msglist_swipemenulistview)).performItemClick(null, 0, 0);
		ActivityNotificationDetail nd = App.next(unread, ActivityNotificationDetail.class);
		shot(nd, "notifdetail");
		App.waitFor(() -> ServiceJobsTest.listCount(unread, R.id.msglist_swipemenulistview) == 0);
		App.tap(unread, R.id.iv_readed_msg);
		Activity_msglist_readed read = App.next(unread, Activity_msglist_readed.class);
		App.waitFor(() -> ServiceJobsTest.listCount(read, R.id.msglist_swipemenulistview) == 1);
		shot(read, "readed");
		App.tap(main, R.id.layout_reminding_setting);
		Activity_reminding_setting rs = App.next(main, Activity_reminding_setting.class);
		App.waitFor(() -> ((ViewGroup) rs.findViewById(R.id.layout_main)).getChildCount() > 0);
		shot(rs, "reminding2");
		App.tap(main, R.id.ib_tab_5);
		shot(main, "service2");
		PayHelper.testPaid = false;
	}
}
