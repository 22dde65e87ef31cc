package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.service.MainerService;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import server.Store;
import server.StubServer;

/**
 * The login gate: a screen whose call is answered 1006 (token no longer valid) sends the user to
 * the log-on screen and logs out; the service then signs the device in anonymously again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

	private StubServer srv;
	private ServiceController<MainerService> service;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
	}

	@After
	public void down() {
		if (service != null) {
			service.destroy();
		}
		srv.stop();
	}

	@Test
	public void expiredTokenLeadsToLogon() {
		// a logged-on user starts the app
		MainerApplication mapp = AsUser.logon(srv, 1003);
		service = Robolectric.buildService(MainerService.class,
				new Intent("cc.zuv.android.action.demonservice.message", null, mapp, MainerService.class)).create().startCommand(0, 1);
		String token = mapp.getTokenKey();
		// the server's token runs out while the app still holds it
		JsonObject session = srv.store().session(token);
		session.addProperty("expiretime", System.currentTimeMillis() - 1);

		CMyIntegralAcivity screen = Robolectric.buildActivity(CMyIntegralAcivity.class).setup().get();
		Intent next = Drive.nextActivity("log-on screen", 10000);
		assertEquals(CUserLogonActivity.class.getName(), mapp.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(screen.isFinishing());

		// logged out: the token is ended at the server, and the device is anonymous again
		Drive.until("anonymous sign-in after log-out", mapp::isAnonyLogin, 10000);
		assertNull(srv.store().find("tokens", t -> token.equals(Store.str(t, "token"))));
		assertNotEquals(1003, mapp.getUserId_2());
	}
}
