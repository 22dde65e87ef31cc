package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.application.MainerApplication;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/**
 * The login gate: a screen whose call is answered 1006 (token no longer valid) sends the user to
 * the log-on screen and logs out; the service then signs the device in anonymously again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

	@Rule
	public Served app = Served.asUserWithService(1003);

	@Test
	public void expiredTokenLeadsToLogon() {
		// a logged-on user starts the app
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		String token = mapp.getTokenKey();
		// the server's token runs out while the app still holds it
		JsonObject session = app.srv.store().session(token);
		// One millisecond in the past ends the session at the server while the app still holds the
		// same token. The next call is then answered as no longer valid.
		session.addProperty("expiretime", System.currentTimeMillis() - 1);

		CMyIntegralAcivity screen = app.open(CMyIntegralAcivity.class);
		Intent next = Drive.nextActivity("log-on screen", 10000);
		// Resolved through the package manager, so this holds whether the intent names the class
		// or is matched another way.
		assertEquals(CUserLogonActivity.class.getName(), mapp.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(screen.isFinishing());

		// logged out: the token is ended at the server, and the device is anonymous again
		Drive.until("anonymous sign-in after log-out", mapp::isAnonyLogin, 10000);
		// The token's row is gone, so the log-out reached the server and did not only clear local
		// state.
		assertNull(app.srv.store().find("tokens", t -> token.equals(Store.str(t, "token"))));
		// The anonymous sign-in replaced the user id, so it no longer belongs to the logged-out
		// user.
		assertNotEquals(1003, mapp.getUserId_2());
	}
}
