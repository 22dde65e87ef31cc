package com.valvifen.android.resource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.application.MainerApplication;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** The service's token keep-alive: a token near its end lives on, at the server and in the app. */
@RunWith(RobolectricTestRunner.class)
public class MainerServiceTest {

	@Rule
	public Served app = Served.withService();

	@Test
	public void keepAliveRenewsTheToken() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		String token = mapp.getTokenKey();
		// One minute ahead keeps the token valid but close to its end, the case the keep-alive is
		// meant to extend.
		long soon = System.currentTimeMillis() + 60 * 1000L;
		app.srv.store().session(token).addProperty("expiretime", soon);
		mapp.setTokenKey(token, soon);

		// the 4-hourly keep-alive task of the service
		app.service().caller_keepalive.run();

		JsonObject session = app.srv.store().session(token);
		long renewed = Store.lng(session, "expiretime");
		// The new expiry must pass the old one by more than half a TTL, so a small nudge to the
		// time fails.
		assertTrue(renewed > soon + Store.TOKEN_TTL / 2);
		assertEquals(renewed, (long) mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_EMPIRE_IN, 0L));
		assertEquals(token, mapp.getTokenKey());
		assertFalse(mapp.isTokenEmpired());
	}
}
