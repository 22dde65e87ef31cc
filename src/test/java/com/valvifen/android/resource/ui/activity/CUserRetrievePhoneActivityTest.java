/*
 * Walks password retrieval across two screens. The phone screen takes PHONE and the SMS code. Its
 * started intent opens the new-password screen, where the password is typed twice and submitted.
 * Success is checked on the stored hash, the toast and the log-on intent that follows. The
 * expired-code case expects the old hash to remain and the screen to stay open.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AccountsApi;
import server.Store;

/** Retrieve a password: phone and SMS code, then the new password; the log-on screen follows. */
@RunWith(RobolectricTestRunner.class)
public class CUserRetrievePhoneActivityTest {

	/**
	 * An existing account whose password before each test is parent03, as expiredSmsCodeIsRefused
	 * asserts.
	 */
	private static final String PHONE = "13800000003";

	@Rule
	public Served app = Served.withService();

	@Test
	public void retrievePassword() {
		CUserRetrievePhoneActivity phone = app.open(CUserRetrievePhoneActivity.class);
		View root = phone.getWindow().getDecorView();
		// The code comes from the record Drive.smsCode returns for PHONE, not from a real SMS.
		String code = Store.str(Drive.smsCode(app.srv, root, PHONE), "smscode");
		Drive.type(root, R.id.et_smscode, code);
		Drive.tap(root, R.id.bt_process);

		Intent next = Drive.nextActivity("new password screen", 10000);
		assertEquals(CUserRetrievePassActivity.class.getName(), next.getComponent().getClassName());
		CUserRetrievePassActivity pass = app.open(CUserRetrievePassActivity.class, next);
		root = pass.getWindow().getDecorView();
		Drive.type(root, R.id.et_setpsd_password1, "renewed9");
		Drive.type(root, R.id.et_setpsd_password2, "renewed9");
		Drive.tap(root, R.id.bt_process);

		// The log-on screen is matched by its intent action rather than by class, which the last
		// assertion checks.
		Intent logon = Drive.nextActivity("log-on screen", 10000);
		// Stored as an MD5, so the expected hash comes from the same AccountsApi.md5.
		assertEquals(AccountsApi.md5("renewed9"), Store.str(app.srv.store().find("users", u -> PHONE.equals(Store.str(u, "mobilephone"))), "passmd5"));
		assertEquals("密码修改成功, 请使用新密码登录", Drive.toast());
		assertEquals("com.valvifen.android.resource.action.ui.logon", logon.getAction());
	}

	@Test
	public void expiredSmsCodeIsRefused() {
		CUserRetrievePhoneActivity phone = app.open(CUserRetrievePhoneActivity.class);
		View root = phone.getWindow().getDecorView();
		JsonObject sms = Drive.smsCode(app.srv, root, PHONE);
		// Sets the record's expiretime to one millisecond before now; the test expects this to
		// make the server refuse the code when the new password is submitted.
		sms.addProperty("expiretime", System.currentTimeMillis() - 1);
		Drive.type(root, R.id.et_smscode, Store.str(sms, "smscode"));
		Drive.tap(root, R.id.bt_process);

		Intent next = Drive.nextActivity("new password screen", 10000);
		CUserRetrievePassActivity pass = app.open(CUserRetrievePassActivity.class, next);
		root = pass.getWindow().getDecorView();
		Drive.type(root, R.id.et_setpsd_password1, "renewed9");
		Drive.type(root, R.id.et_setpsd_password2, "renewed9");
		Drive.tap(root, R.id.bt_process);

		Drive.until("refusal", () -> "验证码错误或已过期".equals(Drive.toast()), 10000);
		// The stored hash is still that of parent03, so the refused attempt changed nothing.
		assertEquals(AccountsApi.md5("parent03"), Store.str(app.srv.store().find("users", u -> PHONE.equals(Store.str(u, "mobilephone"))), "passmd5"));
		assertFalse(pass.isFinishing());
	}
}
