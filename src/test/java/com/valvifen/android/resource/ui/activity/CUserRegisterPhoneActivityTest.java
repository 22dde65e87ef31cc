/*
 * Walks registration across two screens. The phone screen takes PHONE and the SMS code. The intent
 * it starts is captured and used to open the password screen, where the password is typed twice
 * and submitted. The success case expects a new users row, the app logged on as that row and the
 * screen finished. The refusal case expects none of these.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountsApi;
import server.Store;

/** Register: phone and SMS code, then the password; the new account is logged on. */
@RunWith(RobolectricTestRunner.class)
public class CUserRegisterPhoneActivityTest {

	/**
	 * Must not belong to any existing user, since wrongSmsCodeIsRefused asserts that no users row
	 * carries this number after its run.
	 */
	private static final String PHONE = "13900000009";

	@Rule
	public Served app = Served.withService();

	@Test
	public void register() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		CUserRegisterPhoneActivity phone = app.open(CUserRegisterPhoneActivity.class);
		View root = phone.getWindow().getDecorView();
		// The code is read back from the JsonObject that Drive.smsCode returns for PHONE, so no
		// real SMS is needed.
		String code = Store.str(Drive.smsCode(app.srv, root, PHONE), "smscode");
		Drive.type(root, R.id.et_smscode, code);
		Drive.tap(root, R.id.bt_process);

		// The password screen is opened with the very intent the phone screen started, so whatever
		// that intent carries reaches it.
		Intent next = Drive.nextActivity("password screen", 10000);
		assertEquals(CUserRegisterPassActivity.class.getName(), next.getComponent().getClassName());
		CUserRegisterPassActivity pass = app.open(CUserRegisterPassActivity.class, next);
		root = pass.getWindow().getDecorView();
		Drive.type(root, R.id.et_setpsd_password1, "newpass1");
		Drive.type(root, R.id.et_setpsd_password2, "newpass1");
		Drive.tap(root, R.id.bt_process);

		// Waits on the application's logged-on state rather than on the screen finishing, so the
		// checks below see the account already in use.
		Drive.until("registered and logged on", mapp::isCommonLogin, 10000);
		assertEquals(PHONE, mapp.getUser_2().getMobilePhone());
		JsonObject account = app.srv.store().find("users", u -> PHONE.equals(Store.str(u, "mobilephone")));
		assertNotNull(account);
		// The app's user id must equal the id the server gave the new row, which shows the logon
		// used the new account.
		assertEquals(Store.lng(account, "id"), mapp.getUserId_2());
		// The server keeps an MD5 of the password, so the expected value is computed with the same
		// AccountsApi.md5.
		assertEquals(AccountsApi.md5("newpass1"), Store.str(account, "passmd5"));
		assertTrue(pass.isFinishing());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		CUserRegisterPhoneActivity phone = app.open(CUserRegisterPhoneActivity.class);
		View root = phone.getWindow().getDecorView();
		String code = Store.str(Drive.smsCode(app.srv, root, PHONE), "smscode");
		// Always types a code that differs from the issued one: if the server issued 000000, the
		// test types 111111.
		Drive.type(root, R.id.et_smscode, code.equals("000000") ? "111111" : "000000");
		Drive.tap(root, R.id.bt_process);

		// A wrong code still leads on to the password screen; the refusal only comes once the
		// password is submitted.
		Intent next = Drive.nextActivity("password screen", 10000);
		CUserRegisterPassActivity pass = app.open(CUserRegisterPassActivity.class, next);
		root = pass.getWindow().getDecorView();
		Drive.type(root, R.id.et_setpsd_password1, "newpass1");
		Drive.type(root, R.id.et_setpsd_password2, "newpass1");
		Drive.tap(root, R.id.bt_process);

		Drive.until("refusal", () -> "验证码错误或已过期".equals(Drive.toast()), 10000);
		// After the refusal there is no account for PHONE, the app stays anonymously logged on and
		// the password screen stays open for another try.
		assertNull(app.srv.store().find("users", u -> PHONE.equals(Store.str(u, "mobilephone"))));
		assertTrue(mapp.isAnonyLogin());
		assertFalse(pass.isFinishing());
	}
}
