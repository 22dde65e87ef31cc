package com.valvifen.android.resource;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.valvifen.android.resource.service.MainerService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

/**
 * A test's stand-in server, and optionally a logged-on seed user and MainerService: started in
 * that order (the log-on before the service, which would otherwise overwrite it), and after the
 * test the screens opened through {@link #open}, the service and the server are ended, also when
 * the setup failed half-way. Use as {@code @Rule public Served app = Served.server();}.
 */
public class Served extends ExternalResource {

	/**
	 * Public so that tests can reach the store. It is null before before() and after after().
	 */
	public StubServer srv;
	/**
	 * null means no user is logged on.
	 */
	private final Long userid;
	private final boolean withService;
	private ServiceController<MainerService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	private Served(Long userid, boolean withService) {
		this.userid = userid;
		this.withService = withService;
	}

	/** The server alone. */
	public static Served server() {
		return new Served(null, false);
	}

	/** The server and MainerService, signed in anonymously. */
	public static Served withService() {
		return new Served(null, true);
	}

	/** The server, the seed user logged on, then MainerService. */
	public static Served asUserWithService(long userid) {
		return new Served(userid, true);
	}

	@Override
	protected void before() throws Throwable {
		try {
			srv = StubServer.start();
			if (userid != null) {
				AsUser.logon(srv, userid);
			}
			if (withService) {
				// startService waits for isAnonyLogin, which a logged-on type 1 user does not
				// meet.
				service = userid != null ? Drive.buildService() : Drive.startService();
			}
		} catch (Throwable e) {
			// Ends whatever had started, then rethrows so the test fails with the original cause.
			after();
			throw e;
		}
	}

	@Override
	protected void after() {
		for (ActivityController<?> screen : screens) {
			try {
				// pause or stop may throw if the test has already moved the screen on. destroy
				// runs in either case.
				screen.pause().stop();
			} catch (RuntimeException e) {
				// already paused or stopped by the test
			}
			screen.destroy();
		}
		screens.clear();
		if (service != null) {
			service.destroy();
			service = null;
		}
		if (srv != null) {
			srv.stop();
			srv = null;
		}
	}

	/** The running MainerService. */
	public MainerService service() {
		// Throws NullPointerException when the rule was built without a service.
		return service.get();
	}

	/** Opens a screen (create, start, resume) that is destroyed after the test. */
	public <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		// Added before setup, so a screen whose setup throws is still ended after the test.
		screens.add(screen);
		return screen.setup().get();
	}

	public <T extends Activity> T open(Class<T> type) {
		return open(type, null);
	}
}
