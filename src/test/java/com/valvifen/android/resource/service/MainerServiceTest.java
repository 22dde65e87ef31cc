package com.valvifen.android.resource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

/**
 * The service's token keep-alive: a token near its end lives on, at the server and in the app. Its
 * heartbeat alarm is passed on to the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainerServiceTest {

	@Rule
	public Served app = Served.withService();

	@Test
	public void keepAliveRenewsTheToken() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		String token = mapp.getTokenKey();
		long soon = System.currentTimeMillis() + 60 * 1000L;
		app.srv.store().session(token).addProperty("expiretime", soon);
		mapp.setTokenKey(token, soon);

		// the 4-hourly keep-alive task of the service
		app.service().caller_keepalive.run();

		JsonObject session = app.srv.store().session(token);
		long renewed = Store.lng(session, "expiretime");
		assertTrue(renewed > soon + Store.TOKEN_TTL / 2);
		assertEquals(renewed, (long) mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_EMPIRE_IN, 0L));
		assertEquals(token, mapp.getTokenKey());
		assertFalse(mapp.isTokenEmpired());
	}

	@Test
	public void heartbeatComesOnlyFromThisApp() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		// what the service's heartbeat alarm sends
		Intent beat = new Intent("cc.zuv.android.action.heartbeat.message");
		beat.setPackage(mapp.getPackageName());
		mapp.sendBroadcast(beat);
		shadowOf(Looper.getMainLooper()).idle();
		boolean relayed = false;
		for (Intent sent : shadowOf(mapp).getBroadcastIntents()) {
			relayed |= "EVENT_SYS_HEARTBEAT".equals(sent.getAction());
		}
		assertTrue(relayed);

		// the service's receiver takes no heartbeat or app-quit broadcast from other apps
		assertTrue(Drive.notExported(mapp, "cc.zuv.android.action.heartbeat.message"));
	}
}
