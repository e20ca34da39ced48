/*
 * Drives each account protocol against the test server: registration, activation, phone and
 * visitor login, and password recovery. Each test builds a protocol object, gives it a delegate
 * from srv.delegate, fills it with setData, then calls srv.send. The result is an array whose
 * first element names the outcome, such as registerSuccess, and whose later elements carry that
 * outcome's values. Verification codes are read from the server's stored account, not from any
 * message. After a login, the UserInfo singleton is checked as well.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import cn.fenvaza.dudu.common.protocol.Protocol_forgetPassword;
import cn.fenvaza.dudu.common.protocol.Protocol_getBackPasswordVertify;
import cn.fenvaza.dudu.common.protocol.Protocol_login;
import cn.fenvaza.dudu.common.protocol.Protocol_postVertify;
import cn.fenvaza.dudu.common.protocol.Protocol_register;
import cn.fenvaza.dudu.common.protocol.Protocol_resetPassword;
import cn.fenvaza.dudu.tools.UserInfo;
import cn.fenvaza.ldd.AppTestRunner;

/** The account protocols through the app's Network against the server stand-in. */
@RunWith(AppTestRunner.class)
public class AccountProtocolsTest {
	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own
	 * ServerRule.
	 */
	@Rule
	public ServerRule srv = new ServerRule();
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Callers pass type 0 for an account login, and type 1 with an empty phone and password for
	 * the visitor login.
	 */
	Object[] login(String phone, String password, int type) throws Exception {
		Protocol_login p = new Protocol_login().setDelete(srv.delegate(Protocol_login.ProtocolLoginDelegate.class));
		p.setData(context, phone, password, type, "device-1");
		return srv.send(p);
	}

	void register(String phone, String password) throws Exception {
		Protocol_register r = new Protocol_register().setDelete(srv.delegate(Protocol_register.Protocol_registerDelegate.class));
		r.setData(context, phone, password);
		// This helper fails the test unless registration succeeds, so the duplicate registration
		// below builds its own request.
		assertEquals("registerSuccess", srv.send(r)[0]);
	}

	@Test
	public void registerActivateThenLogin() throws Exception {
		register("13800000001", "secret1");
		// A registered but unverified account answers getLoginActivate instead of success.
		assertEquals("getLoginActivate", login("13800000001", "secret1", 0)[0]);
		Protocol_postVertify v = new Protocol_postVertify().setDelete(srv.delegate(Protocol_postVertify.Protocol_postVertifyDelegate.class));
		// The code comes straight from the server's account record for this phone.
		v.setData(context, "13800000001", "secret1", srv.account("13800000001").getString("code"));
		assertEquals("postVertifySuccess", srv.send(v)[0]);
		assertEquals("getLoginSuccess", login("13800000001", "secret1", 0)[0]);
		assertEquals("13800000001", UserInfo.getInstance().username);
		assertFalse(UserInfo.getInstance().bVisiter);
	}

	@Test
	public void refusesSecondRegistrationWrongPasswordAndUnknownPhone() throws Exception {
		register("13800000002", "secret2");
		Protocol_register again = new Protocol_register().setDelete(srv.delegate(Protocol_register.Protocol_registerDelegate.class));
		again.setData(context, "13800000002", "other");
		Object[] a = srv.send(again);
		assertEquals("registerFailed", a[0]);
		assertEquals("用户名已存在", a[1]);
		// A wrong password and an unknown phone both give the same getLoginFailed outcome.
		assertEquals("getLoginFailed", login("13800000002", "wrong", 0)[0]);
		assertEquals("getLoginFailed", login("13899999999", "secret2", 0)[0]);
	}

	@Test
	public void visitorLogsIn() throws Exception {
		assertEquals("getLoginSuccess", login("", "", 1)[0]);
		// The visitor login sets bVisiter, whereas the phone login above leaves it false.
		assertEquals(true, UserInfo.getInstance().bVisiter);
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		register("13800000003", "old-pass");
		Protocol_postVertify v = new Protocol_postVertify().setDelete(srv.delegate(Protocol_postVertify.Protocol_postVertifyDelegate.class));
		v.setData(context, "13800000003", "old-pass", srv.account("13800000003").getString("code"));
		// The result is not checked; this only activates the account before recovery.
		srv.send(v);
		Protocol_forgetPassword f = new Protocol_forgetPassword().setDelete(srv.delegate(Protocol_forgetPassword.Protocol_forgetPasswordDelegate.class));
		f.setData("13800000003");
		Object[] sent = srv.send(f);
		assertEquals("forgetPasswordSuccess", sent[0]);
		Protocol_getBackPasswordVertify g = new Protocol_getBackPasswordVertify()
				.setDelete(srv.delegate(Protocol_getBackPasswordVertify.Protocol_getBackPasswordVertifyDelegate.class));
		// The code is read after forgetPassword, so it is whatever the account holds at that
		// point.
		g.setData("13800000003", srv.account("13800000003").getString("code"));
		assertEquals("getBackPasswordVertifySuccess", srv.send(g)[0]);
		Protocol_resetPassword r = new Protocol_resetPassword().setDelete(srv.delegate(Protocol_resetPassword.Protocol_resetPasswordDelegate.class));
		// sent[2], the third value of the forgetPasswordSuccess outcome, is passed as the reset's
		// first argument.
		r.setData(context, (String) sent[2], "new-pass");
		assertEquals("resetPasswordSuccess", srv.send(r)[0]);
		assertEquals("getLoginSuccess", login("13800000003", "new-pass", 0)[0]);
		// After the reset, the old password is refused.
		assertEquals("getLoginFailed", login("13800000003", "old-pass", 0)[0]);
	}
}
