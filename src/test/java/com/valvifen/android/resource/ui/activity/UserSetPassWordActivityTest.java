/*
 * Robolectric test, run with MyKidApplication, of the password step of sign-up. It points the
 * application at the Served rule's server, seeds a valid sign-up SMS code, types a matching
 * password twice and confirms. The test registers itself on the default EventBus, so onEvent
 * receives the chat log-on request and releases the latch the test waits on. It then checks the
 * request's user name and its digest-based password.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.application.MyKidApplication;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The password step of the earlier version's sign-up, in that version's app, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyKidApplication.class)
public class UserSetPassWordActivityTest {

	@Rule
	public Served app = Served.server();

	/**
	 * The latch counts down on the first chat log-on request. chatRequest is volatile because
	 * onEvent may run on another thread than the test.
	 */
	private final CountDownLatch chatLogon = new CountDownLatch(1);
	private volatile EventLoginHuanXinReq chatRequest;

	/**
	 * The method is public and named onEvent so that the EventBus registration picks it up.
	 */
	public void onEvent(EventLoginHuanXinReq event) {
		chatRequest = event;
		chatLogon.countDown();
	}

	@Test
	public void chatLogonAfterSignUpUsesTheAccountsChatPassword() throws Exception {
		MyKidApplication mapp = (MyKidApplication) RuntimeEnvironment.getApplication();
		String base = app.srv.baseURL();
		// All three server URLs point at the test server.
		mapp.setServerURL(base, base, base, null, 0);
		String phone = "13900000077";
		JsonObject code = new JsonObject();
		code.addProperty("mobilephone", phone);
		code.addProperty("reason", "signup");
		code.addProperty("smscode", "246810");
		// The code expires 600000 ms, ten minutes, from now, so it is still valid when the screen
		// submits it.
		code.addProperty("expiretime", System.currentTimeMillis() + 600000);
		app.srv.store().insert("smscodes", code);

		// Registration comes before the screen opens, so no request can be posted before the test
		// listens, and the finally block unregisters.
		EventBus.getDefault().register(this);
		try {
			Intent intent = new Intent(mapp, UserSetPassWordActivity.class);
			intent.putExtra("mobilephone", phone);
			intent.putExtra("smscode", "246810");
			UserSetPassWordActivity screen = Robolectric.buildActivity(UserSetPassWordActivity.class, intent).setup().get();
			Drive.type(screen.getWindow().getDecorView(), R.id.et_setpassword, "newpass77");
			Drive.type(screen.getWindow().getDecorView(), R.id.et_resetpassword, "newpass77");
			Drive.tap(screen.findViewById(R.id.bt_determine));
			// getUser_2 becoming non-null marks sign-up as done, and its user id feeds both
			// expected values.
			Drive.until("signed up", () -> mapp.getUser_2() != null, 10000);
			long userid = mapp.getUser_2().getUserId();

			// the chat log-on is asked for 5 s after the sign-up, with the password that every
			// sign-in of the account (MainerService) gives it: md5(userid + "HUANXIN_PASSWORD_SALT")
			assertTrue("chat log-on asked", chatLogon.await(10, TimeUnit.SECONDS));
			assertEquals(String.valueOf(userid), chatRequest.getUserName());
			// The expected password is the MD5 hex of the user id followed by the salt string,
			// e.g. for user 5001 the digested text starts with 5001.
			assertEquals(DigestCoder.getHexString(DigestCoder.Digest("MD5", userid + "HUANXIN_PASSWORD_SALT")), chatRequest.getPasswrod());
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}
}
