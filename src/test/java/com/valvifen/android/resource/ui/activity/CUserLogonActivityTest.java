/*
 * Logs on through the logon screen against the served app's service: once with phone and password,
 * once through ShareSDK's WeChat platform. open taps the button on the dialog the screen shows on
 * opening, before the form is used. The @After reset of ShareSDK runs after each test, whatever
 * that test set up.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log on through the log-on screen: phone and password (authorize, then signin), or a third-party (WeChat) account. */
@RunWith(RobolectricTestRunner.class)
public class CUserLogonActivityTest {

	@Rule
	public Served app = Served.withService();

	@After
	public void noClientInstalled() {
		// Undoes the setInstalled call in logonWithWechat, so that registration does not carry
		// into later tests.
		ShareSDK.reset();
	}

	@Test
	public void logonWithPhoneAndPassword() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		CUserLogonActivity logon = open();
		View root = logon.getWindow().getDecorView();

		// wrong password: refused by the server, still on the screen
		Drive.type(root, R.id.user_account, "13800000001");
		Drive.type(root, R.id.user_password, "wrongpass");
		Drive.tap(root, R.id.user_execlogin);
		// The wait is on the refusal toast. After it, the common logon must still be unset and the
		// screen still open.
		Drive.until("refusal", () -> "用户名或密码错误".equals(Drive.toast()), 10000);
		assertFalse(mapp.isCommonLogin());
		assertFalse(logon.isFinishing());

		// right password: logged on as that user, screen closes
		Drive.type(root, R.id.user_password, "teach001");
		// The account field keeps its text from the first try; only the password is replaced.
		Drive.tap(root, R.id.user_execlogin);
		Drive.until("log-on", mapp::isCommonLogin, 10000);
		// User 1001 is the account the server holds for this phone number, and it becomes the
		// app's logged-on user.
		assertEquals(1001, mapp.getUserId_2());
		assertEquals("13800000001", mapp.getUser_2().getMobilePhone());
		assertTrue(logon.isFinishing());
	}

	@Test
	public void logonWithWechat() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		// Registers a WeChat client with fixed account values, so tapping the WeChat button logs
		// on with them.
		ShareSDK.setInstalled(Wechat.NAME, "o6Fq2k9dT", "周老师", "", "wxtoken", "wxunion");
		CUserLogonActivity logon = open();

		Drive.tap(logon.getWindow().getDecorView(), R.id.logon_wechat);
		Drive.until("log-on", () -> "登录成功".equals(Drive.toast()), 10000);
		assertTrue(mapp.isThirdLogin());
		// The third-party account logs on as user 1000 in the served data, flagged as a
		// third-party logon.
		assertEquals(1000, mapp.getUserId_2());
		assertTrue(logon.isFinishing());
	}

	/** The screen, with the terms (shown on opening) agreed to by a tap. */
	private CUserLogonActivity open() {
		// Opens the logon screen through the served app.
		CUserLogonActivity logon = app.open(CUserLogonActivity.class);
		// The latest dialog is the one shown on opening; tapping its bt_version_updata button is
		// the agree step.
		Drive.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_version_updata));
		return logon;
	}
}
