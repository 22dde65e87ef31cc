/*
 * Tries a password change for user 1003 twice on one screen, first with a wrong old password and
 * then with the right one. The stored passmd5 is read after each attempt. This shows that the
 * first attempt changes nothing and the second stores the md5 of the new password.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AccountsApi;
import server.Store;

/** Account security: a password changed in settings is the one the account takes; a wrong old password changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class CUserChgPassActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void changedPasswordIsTheAccountsNewOne() {
		AsUser.logon(app.srv, 1003);
		CUserChgPassActivity screen = app.open(CUserChgPassActivity.class);
		View root = screen.getWindow().getDecorView();
		Drive.type(root, R.id.et_password_old, "wrong999");
		Drive.type(root, R.id.et_password_new1, "parent04");
		Drive.type(root, R.id.et_password_new2, "parent04");
		Drive.tap(root, R.id.bt_process);
		// A refusal gives no finish to wait for, so a fixed advance lets the request complete
		// before the checks.
		Drive.advance(3000);
		assertFalse(screen.isFinishing());
		// The md5 of parent03 is still stored, so the refused attempt left the account's password
		// as it was.
		assertEquals(AccountsApi.md5("parent03"), Store.str(app.srv.store().get("users", 1003), "passmd5"));

		// Only the old-password field is retyped; the two new-password fields keep their text from
		// the first attempt.
		Drive.type(root, R.id.et_password_old, "parent03");
		Drive.tap(root, R.id.bt_process);
		Drive.until("changed", screen::isFinishing, 10000);
		assertEquals("修改成功", Drive.toast());
		assertEquals(AccountsApi.md5("parent04"), Store.str(app.srv.store().get("users", 1003), "passmd5"));
	}
}
