package com.valvifen.android.resource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.application.MainerApplication;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.Store;
import server.StubServer;

/** The service's token keep-alive: a token near its end lives on, at the server and in the app. */
@RunWith(RobolectricTestRunner.class)
public class MainerServiceTest {

	private StubServer srv;
	private ServiceController<MainerService> service;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
		service = Drive.startService();
	}

	@After
	public void down() {
		if (service != null) {
			service.destroy();
		}
		srv.stop();
	}

	@Test
	public void keepAliveRenewsTheToken() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		String token = mapp.getTokenKey();
		long soon = System.currentTimeMillis() + 60 * 1000L;
		srv.store().session(token).addProperty("expiretime", soon);
		mapp.setTokenKey(token, soon);

		// the 4-hourly keep-alive task of the service
		service.get().caller_keepalive.run();

		JsonObject session = srv.store().session(token);
		long renewed = Store.lng(session, "expiretime");
		assertTrue(renewed > soon + Store.TOKEN_TTL / 2);
		assertEquals(renewed, (long) mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_EMPIRE_IN, 0L));
		assertEquals(token, mapp.getTokenKey());
		assertFalse(mapp.isTokenEmpired());
	}
}
