/*
 * Drives the app from its start screen with no saved account. The account is made on the test
 * server first, then the login form is filled and submitted. The main screen is then checked for
 * its home fragment, its tabs, its side menu and the user's phone number shown in that menu.
 */
package cn.fenvaza.dudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.app.Fragment;

import cn.fenvaza.dudu.common.activity.Activity_login;
import cn.fenvaza.dudu.common.activity.Activity_start;
import cn.fenvaza.dudu.common.activity.MainActivity;
import cn.fenvaza.dudu.common.fragment.Fragment_homePage_New;
import cn.fenvaza.dudu.common.views.SlidingMenu;
import cn.fenvaza.dudu.tools.AccessUserInfoKeeper;
import cn.fenvaza.ldd.AppTestRunner;
import cn.fenvaza.ldd.R;

/** The app's start: no saved account leads to login; logging in leads to the main screen and its tabs. */
@RunWith(AppTestRunner.class)
public class StartTest {
	@Rule
	public ServerRule srv = new ServerRule();

	@Test
	public void startWithoutAccountThenLoginToMainScreen() throws Exception {
		srv.newAccount("13800000010", "pass10");
		// Without this, user info saved by an earlier test could let the start screen skip the
		// login screen that App.next expects.
		AccessUserInfoKeeper.clearUserInfo(RuntimeEnvironment.getApplication());
		Activity_login login = App.next(App.start(Activity_start.class), Activity_login.class);
		App.type(login, R.id.et_uesrname, "13800000010");
		App.type(login, R.id.et_password, "pass10");
		App.tap(login, R.id.btn_login);
		MainActivity main = App.next(login, MainActivity.class);
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frag_main);
		assertTrue(home instanceof Fragment_homePage_New);
		// The tabs are tapped in turn and the last one is tab 1, so the assertion at the end
		// checks that the home fragment still has its view after the switches.
		for (int tab : new int[] { R.id.ib_tab_2, R.id.ib_tab_5, R.id.ib_tab_1 })
			App.tap(main, tab);
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.id_menu);
		menu.toggle();
		assertTrue(menu.getIsOpen());
		assertEquals("13800000010", App.text(main.getWindow().getDecorView(), R.id.tv_name));
		assertNotNull(home.getView());
	}
}
