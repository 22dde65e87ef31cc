/*
 * Drives the profile edit screen against the stub server held by the Served rule. Each test logs
 * user 1003 on, opens the edit screen and types into its fields. It then taps the title bar's
 * right button and waits for the screen to finish. Last, it checks the success toast and the
 * server's stored account row.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** Editing the profile: the saved name and kindergarten reach the server's account and the app's user. */
@RunWith(RobolectricTestRunner.class)
public class CUserProfileEditActivityTest {

	/**
	 * JUnit builds a new test instance for each test, so Served.server() runs once per test and
	 * each test gets its own rule.
	 */
	@Rule
	public Served app = Served.server();

	@Test
	public void savedProfileReachesTheAccount() {
		MainerApplication mapp = AsUser.logon(app.srv, 1003);
		CUserProfileEditActivity edit = app.open(CUserProfileEditActivity.class);
		View root = edit.getWindow().getDecorView();
		Drive.type(root, R.id.et_user_nickname, "陈老师妈妈");
		Drive.type(root, R.id.et_user_kindergarten, "春苗幼儿园");
		Drive.tap(root, R.id.title_right_btn);
		// The screen finishing is the signal that the save round trip is done, so the assertions
		// below do not race the request; the wait is bounded by 10000 ms.
		Drive.until("saved", edit::isFinishing, 10000);

		assertEquals("修改成功", Drive.toast());
		JsonObject account = app.srv.store().get("users", 1003);
		assertEquals("陈老师妈妈", Store.str(account, "nickname"));
		assertEquals("春苗幼儿园", Store.str(account, "schoolname"));
		// Checks the app-side copy as well: the edit must update the user held by the
		// MainerApplication that logon returned, not only the server row.
		assertEquals("陈老师妈妈", mapp.getUser_2().getNickName());
	}

	@Test
	public void emailWithDotInNameIsSaved() {
		AsUser.logon(app.srv, 1003);
		CUserProfileEditActivity edit = app.open(CUserProfileEditActivity.class);
		View root = edit.getWindow().getDecorView();
		Drive.type(root, R.id.et_user_email, "chen.laoshi@example.com");
		Drive.tap(root, R.id.title_right_btn);
		Drive.until("saved", edit::isFinishing, 10000);

		assertEquals("修改成功", Drive.toast());
		assertEquals("chen.laoshi@example.com", Store.str(app.srv.store().get("users", 1003), "email"));
	}
}
