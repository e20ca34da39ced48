/*
 * Robolectric tests that drive the account screens end to end: start and ad, login and visitor
 * login, registration with verification, password reset and change, the profile, avatar upload,
 * logout and an expired session. Each test seeds accounts through the ServerRule and works the
 * screens by view id with the App helpers. It then checks both the screen reached and the record
 * the server keeps. noSavedAccount runs before every test, so each starts logged out unless it
 * calls save. toast() clears what it reads, so each check sees only newer toasts.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cn.fenvaza.dudu.common.activity.Activity_adver;
import cn.fenvaza.dudu.common.activity.Activity_edit_account;
import cn.fenvaza.dudu.common.activity.Activity_forget_password;
import cn.fenvaza.dudu.common.activity.Activity_get_back_password;
import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_protocol;
import cn.fenvaza.dudu.common.activity.Activity_register;
import cn.fenvaza.dudu.common.activity.Activity_reset_password;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.Activity_vertify;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.activity.carinfo.Activity_add_car;
import cn.fenvaza.dudu.common.protocol.Protocol_register;
import cn.fenvaza.dudu.select_city.City_select_Activity;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;
import server.Store;

/** Start, log in, register, passwords and profile, through the screens against the server stand-in. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * A rule field, so every test gets its own server data. srv.account returns a phone's stored
	 * record, whose fields the tests read with getString.
	 */
	@Rule
	public ServerRule srv = new ServerRule();
	/**
	 * Application context, used to read and write the saved account outside any screen.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void noSavedAccount() {
		// Both the saved copy and the in-memory user are emptied; clearing only one would let an
		// earlier test's login carry over.
		AccessUserInfoKeeper.clearUserInfo(context);
		UserInfo.getInstance().clear();
	}

	/** The account a previous run saved; nothing of it is in memory (a fresh start). */
	void save(String phone, String password) {
		// Memory is emptied first, so the start screen has only the saved copy to log in with.
		UserInfo.getInstance().clear();
		UserInfo u = new UserInfo();
		u.username = phone;
		u.password = password;
		u.avatar_url = "";
		AccessUserInfoKeeper.writeUserInfo(context, u);
	}

	static void idle(long ms) {
		// Advances the main looper's clock, running any delayed posts that fall due. Tests use it
		// to let late screen changes fire before checking that none happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The latest toast's text, read once. */
	static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		// Resetting after each read stops an older toast from passing a later check.
		ShadowToast.reset();
		return t;
	}

	static void waitToast(String text) throws Exception {
		// Each check reads and clears the latest toast, so a different toast seen while waiting is
		// dropped.
		App.waitFor(() -> text.equals(toast()));
	}

	static String all(View v) {
		// Buttons and edit texts are TextViews, so their text counts as well.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		// Depth-first, with no separators. Views that are neither text nor groups add nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(all(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	MainActivity loginToMain(String phone, String password) throws Exception {
		// Logs in through the form itself and returns the main screen that login opens.
		Activity_login login = App.start(Activity_login.class);
		App.type(login, R.id.et_uesrname, phone);
		App.type(login, R.id.et_password, password);
		App.tap(login, R.id.btn_login);
		return App.next(login, MainActivity.class);
	}

	/** The side menu's avatar opens the profile, filled from getUserInfo. */
	static Activity_edit_account openProfile(MainActivity main) throws Exception {
		App.tap(main, R.id.iv_photo);
		Activity_edit_account e = App.next(main, Activity_edit_account.class);
		// A non-empty nickname shows that the profile reply has been applied to the form.
		App.waitFor(() -> !App.text(e.getWindow().getDecorView(), R.id.et_nichname).isEmpty());
		return e;
	}

	@Test
	public void startWithSavedAccountLogsInShowsAdThenMainOnce() throws Exception {
		// The account exists on the server and is saved on the device, so start logs in by itself.
		srv.newAccount("13800000031", "pass31");
		save("13800000031", "pass31");
		Activity_start start = App.start(Activity_start.class);
		Activity_adver ad = App.next(start, Activity_adver.class);
		// Login finishes before the ad screen shows: the user, token and ad list are already in
		// memory.
		assertEquals("13800000031", UserInfo.getInstance().username);
		assertFalse(UserInfo.getInstance().token.isEmpty());
		assertEquals(2, UserInfo.getInstance().adverList.size());
		App.tap(ad, R.id.bt_skip);
		App.next(ad, MainActivity.class);
		// After 11 s of looper time, neither screen has started anything more, so main opened only
		// once.
		idle(11000);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void backOnTheAdLeavesItAndMainDoesNotOpenLater() throws Exception {
		srv.newAccount("13800000043", "pass43");
		save("13800000043", "pass43");
		Activity_adver ad = App.next(App.start(Activity_start.class), Activity_adver.class);
		// Back finishes the ad screen; the lifecycle calls that follow are run by hand.
		ad.onBackPressed();
		assertTrue(ad.isFinishing());
		// Android then takes the finished screen down
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(ad);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(ad);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(ad);
		// After 4 s with the ad screen destroyed, no delayed work it left may open another screen.
		idle(4000);
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void startOpensMainOnceWhenTheAdImageFailsAndLoginOtherwise() throws Exception {
		srv.newAccount("13800000032", "pass32");
		// The stored ad image is replaced with bytes that are not a picture, so start goes
		// straight to main, as checked next.
		srv.server.store.putFile("ad_start.png", "not a picture".getBytes());
		save("13800000032", "pass32");
		Activity_start start = App.start(Activity_start.class);
		App.next(start, MainActivity.class);
		idle(11000);
		assertNull(shadowOf(start).getNextStartedActivity());
		// the default password and a saved password the server refuses both lead to the login screen
		save("13800000032", "000000");
		// The six-zero default password also leads to login instead of main.
		App.next(App.start(Activity_start.class), Activity_login.class);
		save("13800000032", "wrong32");
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		// A refused password still leaves the saved phone filled into the login form.
		assertEquals("13800000032", App.text(login.getWindow().getDecorView(), R.id.et_uesrname));
	}

	@Test
	public void loginWithPasswordOrAsVisitor() throws Exception {
		srv.newAccount("13800000033", "pass33");
		Activity_login login = App.start(Activity_login.class); // activation saved the account: its phone is filled in
		assertEquals("13800000033", App.text(login.getWindow().getDecorView(), R.id.et_uesrname));
		// Clearing the phone field first tests the empty-phone rule.
		App.tap(login, R.id.img_login_delete_username);
		App.tap(login, R.id.btn_login);
		// The checks run in order: phone, then password, then the server. These toasts are read at
		// once because they come before any request.
		assertEquals("请输入手机号", toast());
		App.type(login, R.id.et_uesrname, "13800000033");
		App.tap(login, R.id.btn_login);
		assertEquals("请输入密码", toast());
		App.type(login, R.id.et_password, "wrong33");
		App.tap(login, R.id.btn_login);
		// A wrong password is known only from the server's reply, so its toast is waited for.
		waitToast("密码错误");
		App.type(login, R.id.et_password, "pass33");
		App.tap(login, R.id.btn_login);
		App.next(login, MainActivity.class);
		// A successful login saves the password on the device.
		assertEquals("pass33", AccessUserInfoKeeper.readUserInfo(context).password);
		Activity_login visitor = App.start(Activity_login.class);
		// Visitor login replaces only the in-memory user; the saved account keeps the earlier
		// phone.
		App.tap(visitor, R.id.btn_visitor_login);
		App.next(visitor, MainActivity.class);
		assertTrue(UserInfo.IsVisiter());
		assertEquals("游客", UserInfo.getInstance().nick_name);
		assertEquals("13800000033", AccessUserInfoKeeper.readUserInfo(context).username);
	}

	@Test
	public void loginOfUnactivatedAccountAsksForCodeAndDefaultPasswordForANewOne() throws Exception {
		// Registers through the protocol object without activating, so the account exists but is
		// not active yet.
		Protocol_register r = new Protocol_register().setDelete(srv.delegate(Protocol_register.Protocol_registerDelegate.class));
		r.setData(context, "13800000034", "pass34");
		srv.send(r);
		Activity_login login = App.start(Activity_login.class);
		App.type(login, R.id.et_uesrname, "13800000034");
		App.type(login, R.id.et_password, "pass34");
		App.tap(login, R.id.btn_login);
		// Logging in to an account that is not active opens verification, with its phone shown.
		Activity_vertify v = App.next(login, Activity_vertify.class);
		assertEquals("13800000034", App.text(v.getWindow().getDecorView(), R.id.tv_phone));

		// An account whose password is the six-zero default must pick a new one before reaching
		// main.
		srv.newAccount("13800000035", "000000");
		App.type(login, R.id.et_uesrname, "13800000035");
		App.type(login, R.id.et_password, "000000");
		App.tap(login, R.id.btn_login);
		Activity_reset_password reset = App.next(login, Activity_reset_password.class);
		// Each row gives the password, the repeat and the expected toast: all zeros, too short,
		// empty repeat, mismatch. Each row leaves the reset screen open.
		String[][] tries = { { "000000", "000000", "密码不允许设置为6个0" }, { "12345", "12345", "请输入6位以上密码" },
				{ "newpass35", "", "请再输入一次" }, { "newpass35", "newpass36", "输入的两次密码不一致" } };
		for (String[] t : tries) {
			App.type(reset, R.id.et_password, t[0]);
			App.type(reset, R.id.et_next_password, t[1]);
			App.tap(reset, R.id.btn_ok);
			assertEquals(t[2], toast());
		}
		// The password field still holds newpass35 from the last row, so only the repeat needs
		// typing.
		App.type(reset, R.id.et_next_password, "newpass35");
		App.tap(reset, R.id.btn_ok);
		App.next(reset, MainActivity.class);
		// The server keeps the Store.md5 digest of the new password, not the text itself.
		assertEquals(Store.md5("newpass35"), srv.account("13800000035").getString("password"));
	}

	@Test
	public void registerReadAgreementActivateWithTheCodeSentThenAddACar() throws Exception {
		Activity_login login = App.start(Activity_login.class);
		App.tap(login, R.id.btn_register);
		Activity_register reg = App.next(login, Activity_register.class);
		// The agreement opens from the register screen and must show its collected-information
		// section.
		App.tap(reg, R.id.tv_private);
		Activity_protocol agreement = App.next(reg, Activity_protocol.class);
		assertTrue(all(agreement.getWindow().getDecorView()).contains("我们收集的信息"));
		App.type(reg, R.id.et_uesrname, "13800000036");
		App.type(reg, R.id.et_password, "pass36");
		App.tap(reg, R.id.btn_register);
		Activity_vertify v = App.next(reg, Activity_vertify.class);
		assertEquals("我们已经把验证码发送到这个号码", App.text(v.getWindow().getDecorView(), R.id.tv_tip));
		// The code from the first send; the resend must replace it.
		String first = srv.account("13800000036").getString("code");
		App.tap(v, R.id.vertify_get); // resend
		// Waits until the server holds a new code, which makes the first one stale.
		App.waitFor(() -> !first.equals(srv.account("13800000036").getString("code")));
		App.type(v, R.id.et_vertify, first);
		App.tap(v, R.id.btn_ok);
		// The stale code is refused by the server, so the toast is waited for.
		waitToast("验证码错误");
		App.type(v, R.id.et_vertify, srv.account("13800000036").getString("code"));
		App.tap(v, R.id.btn_ok);
		Activity_add_car add = App.next(v, Activity_add_car.class);
		// The add-car screen learns through the from extra that it was reached from verification.
		assertEquals("vertify", add.getIntent().getStringExtra("from"));
		// Activation is stored as "1" on the server.
		assertEquals("1", srv.account("13800000036").getString("active"));
		assertFalse(UserInfo.getInstance().token.isEmpty());
	}

	@Test
	public void registerRulesExistingPhoneAndBack() throws Exception {
		srv.newAccount("13800000037", "pass37");
		Activity_register reg = App.start(Activity_register.class);
		// An empty form fails the phone rule first.
		App.tap(reg, R.id.btn_register);
		assertEquals("请输入手机号进行注册", toast());
		// A seven-digit phone fails the same way as an empty one.
		App.type(reg, R.id.et_uesrname, "1380000");
		App.type(reg, R.id.et_password, "pass37");
		App.tap(reg, R.id.btn_register);
		assertEquals("请输入手机号进行注册", toast());
		App.type(reg, R.id.et_uesrname, "13800000037");
		// The agreement box starts checked: this tap unchecks it, and the tap after the toast
		// checks it again.
		App.tap(reg, R.id.ibtn_check);
		App.tap(reg, R.id.btn_register);
		assertEquals("请先选择同意服务条款", toast());
		App.tap(reg, R.id.ibtn_check);
		// A three-character password fails the length rule.
		App.type(reg, R.id.et_password, "p37");
		App.tap(reg, R.id.btn_register);
		assertEquals("请输入6位以上密码", toast());
		App.type(reg, R.id.et_password, "pass37");
		App.tap(reg, R.id.btn_register);
		// A phone that already exists sends the user to login with that phone filled in.
		Activity_login login = App.next(reg, Activity_login.class);
		assertEquals("用户名已存在,请直接登录", toast());
		assertEquals("13800000037", App.text(login.getWindow().getDecorView(), R.id.et_uesrname));
		// back leaves the screen without toggling the password's visibility
		String shown = App.text(reg.getWindow().getDecorView(), R.id.tv_show_password);
		App.tap(reg, R.id.iv_back);
		assertTrue(reg.isFinishing());
		// The label is unchanged after tapping back.
		assertEquals(shown, App.text(reg.getWindow().getDecorView(), R.id.tv_show_password));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeThenUsedToLogIn() throws Exception {
		srv.newAccount("13800000038", "oldpass38");
		Activity_login login = App.start(Activity_login.class);
		App.tap(login, R.id.btn_forget_password);
		Activity_forget_password f = App.next(login, Activity_forget_password.class);
		App.type(f, R.id.et_phone_email, "13800000038");
		// A wrong picture code is refused, and the toast is read at once because no request is
		// involved.
		App.type(f, R.id.et_input_number, "x");
		App.tap(f, R.id.btn_ok);
		assertEquals(f.getString(R.string.forget_password_tip_4), toast());
		// Copying the number shown on screen passes the check.
		App.type(f, R.id.et_input_number, App.text(f.getWindow().getDecorView(), R.id.tv_number));
		App.tap(f, R.id.btn_ok);
		Activity_get_back_password g = App.next(f, Activity_get_back_password.class);
		assertEquals(f.getString(R.string.find_password_tip_1), App.text(g.getWindow().getDecorView(), R.id.tv_tip));
		// A wrong code is refused only after the server replies, so the toast is waited for.
		App.type(g, R.id.et_vertify, "000");
		App.tap(g, R.id.btn_ok);
		waitToast("验证码错误");
		App.type(g, R.id.et_vertify, srv.account("13800000038").getString("code"));
		App.tap(g, R.id.btn_ok);
		Activity_reset_password reset = App.next(g, Activity_reset_password.class);
		App.type(reset, R.id.et_password, "newpass38");
		App.type(reset, R.id.et_next_password, "newpass38");
		App.tap(reset, R.id.btn_ok);
		// Reset finishes instead of opening main, and the same login screen is used below.
		App.waitFor(reset::isFinishing);
		App.type(login, R.id.et_uesrname, "13800000038");
		App.type(login, R.id.et_password, "newpass38");
		App.tap(login, R.id.btn_login);
		App.next(login, MainActivity.class);
	}

	@Test
	public void passwordChangedFromProfile() throws Exception {
		srv.newAccount("13800000039", "oldpass39");
		Activity_edit_account e = openProfile(loginToMain("13800000039", "oldpass39"));
		// The change-password row opens the same reset screen that new and forgotten passwords
		// use.
		App.tap(e, R.id.layout_modify_password);
		Activity_reset_password reset = App.next(e, Activity_reset_password.class);
		App.type(reset, R.id.et_password, "newpass39");
		App.type(reset, R.id.et_next_password, "newpass39");
		App.tap(reset, R.id.btn_ok);
		App.waitFor(reset::isFinishing);
		// The change reaches the server as the digest of the new password.
		assertEquals(Store.md5("newpass39"), srv.account("13800000039").getString("password"));
	}

	@Test
	public void profileFieldsSavedComeBackOnReopening() throws Exception {
		srv.newAccount("13800000040", "pass40");
		MainActivity main = loginToMain("13800000040", "pass40");
		Activity_edit_account e = openProfile(main);
		View root = e.getWindow().getDecorView();
		assertEquals("13800000040", App.text(root, R.id.et_user_mobile));
		// ids and values pair by index. Fields are typed in one pass and checked in the same order
		// after reopening.
		int[] ids = { R.id.et_nichname, R.id.et_self_sign, R.id.et_email, R.id.et_qq, R.id.et_twitter_no, R.id.et_user_mobile,
				R.id.et_conn_person, R.id.et_conn_tel };
		String[] values = { "老王", "安全驾驶", "wang@example.com", "12345678", "wang_weibo", "13900000040", "王太太", "13700000040" };
		// Tapping the name row moves focus into the nickname field.
		App.tap(e, R.id.layout_name);
		assertTrue(e.findViewById(R.id.et_nichname).isFocused());
		for (int i = 0; i < ids.length; i++) App.type(e, ids[i], values[i]);
		App.tap(e, R.id.layout_gender);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_female).performClick();
		App.tap(e, R.id.layout_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 2 is March and the field later shows 1990-03-07.
		date.updateDate(1990, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.tap(e, R.id.layout_area);
		Intent pick = shadowOf(e).getNextStartedActivity();
		// Robolectric does not start the picker, so it is built from the intent the profile sent.
		City_select_Activity city = Robolectric.buildActivity(City_select_Activity.class, pick).setup().get();
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		// Row index 2 is the third city in the shared list, which must be 上海.
		list.performItemClick(null, 2, 2);
		assertEquals("上海", shadowOf(city).getResultIntent().getStringExtra("city_name"));
		// The picker's result code and intent are handed back to the profile as its activity
		// result.
		shadowOf(e).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		App.tap(e, R.id.tv_save);
		App.waitFor(e::isFinishing);
		// The nickname is on the server before the profile is reopened.
		assertEquals("老王", srv.account("13800000040").getString("nick_name"));

		View again = openProfile(main).getWindow().getDecorView();
		for (int i = 0; i < ids.length; i++) assertEquals(values[i], App.text(again, ids[i]));
		assertEquals("女", App.text(again, R.id.tv_user_sex));
		assertEquals("1990-03-07", App.text(again, R.id.tv_birthday));
		assertEquals("上海", App.text(again, R.id.tv_rest_city));
		// back on the main screen, which saves the account; the next start still logs in by itself
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		// Start still reaches the ad screen, so the automatic login works after the profile was
		// saved.
		App.next(App.start(Activity_start.class), Activity_adver.class);
	}

	@Test
	public void avatarFromGalleryUploadsAndShowsThenLogout() throws Exception {
		srv.newAccount("13800000041", "pass41");
		Activity_edit_account e = openProfile(loginToMain("13800000041", "pass41"));
		App.tap(e, R.id.iv_photo);
		// The photo dialog's gallery button starts a GET_CONTENT pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_find_image).performClick();
		Intent gallery = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Bitmap picked = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		// The picked image comes back as a 150x150 red bitmap in the data extra.
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		// The upload is finished once head_photo on the server is set.
		App.waitFor(() -> !srv.account("13800000041").getString("head_photo").isEmpty());
		byte[] stored = srv.server.store.file(srv.account("13800000041").getString("head_photo"));
		assertEquals((byte) 0xFF, stored[0]); // a JPEG
		assertEquals((byte) 0xD8, stored[1]);
		// The avatar view's tag equals the new URL once that image is shown.
		App.waitFor(() -> UserInfo.getInstance().avatar_url.equals(e.findViewById(R.id.iv_photo).getTag()));

		App.tap(e, R.id.view_logout);
		App.next(e, Activity_login.class);
		// Logout ends the profile with result code 1, clears the saved password, and the next
		// start goes to login.
		assertEquals(1, shadowOf(e).getResultCode());
		assertEquals("", AccessUserInfoKeeper.readUserInfo(context).password);
		App.next(App.start(Activity_start.class), Activity_login.class);
	}

	@Test
	public void profileRulesAndExpiredLogin() throws Exception {
		srv.newAccount("13800000042", "pass42");
		MainActivity main = loginToMain("13800000042", "pass42");
		Activity_edit_account e = openProfile(main);
		// An empty nickname and a 16-character one are both refused, so at most 15 characters are
		// allowed.
		App.type(e, R.id.et_nichname, "");
		App.tap(e, R.id.tv_save);
		assertEquals("昵称不能为空", toast());
		App.type(e, R.id.et_nichname, "一二三四五六七八九十一二三四五六");
		App.tap(e, R.id.tv_save);
		assertEquals("昵称长度不超过15位", toast());
		// The profile is closed so that the next tap on main opens a fresh one.
		e.finish();
		// the server forgets the session: the next request sends the user back to login
		srv.server.store.data.remove("sessions");
		App.tap(main, R.id.iv_photo);
		// The profile's request finds no session, and the app moves to login with the relogin
		// toast.
		Activity_edit_account expired = App.next(main, Activity_edit_account.class);
		App.next(expired, Activity_login.class);
		assertEquals("请重新登录", toast());
		// The expired login leaves the saved password empty.
		assertEquals("", AccessUserInfoKeeper.readUserInfo(context).password);
	}
}
