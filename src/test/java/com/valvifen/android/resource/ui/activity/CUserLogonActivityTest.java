package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log on with phone and password (authorize, then signin) through the log-on screen. */
@RunWith(RobolectricTestRunner.class)
public class CUserLogonActivityTest {

	@Rule
	public Served app = Served.withService();

	@Test
	public void logonWithPhoneAndPassword() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		CUserLogonActivity logon = app.open(CUserLogonActivity.class);
		View root = logon.getWindow().getDecorView();

		// wrong password: refused by the server, still on the screen
		Drive.type(root, R.id.user_account, "13800000001");
		Drive.type(root, R.id.user_password, "wrongpass");
		Drive.click(root, R.id.user_execlogin);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_version_updata).performClick(); // agree to the terms
		Drive.until("refusal", () -> "用户名或密码错误".equals(Drive.toast()), 10000);
		assertFalse(mapp.isCommonLogin());
		assertFalse(logon.isFinishing());

		// right password: logged on as that user, screen closes
		Drive.type(root, R.id.user_password, "teach001");
		Drive.click(root, R.id.user_execlogin);
		Drive.until("log-on", mapp::isCommonLogin, 10000);
		assertEquals(1001, mapp.getUserId_2());
		assertEquals("13800000001", mapp.getUser_2().getMobilePhone());
		assertTrue(logon.isFinishing());
	}
}
