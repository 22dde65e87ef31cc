package com.valvifen.android.resource;

import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.User;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.StubServer;

/**
 * A seed user logged on for a screen test, as CUserLogonActivity leaves the app: a token the
 * stand-in server issued for the user, and the user with login type 1 (phone and password).
 */
public final class AsUser {

	private AsUser() {
	}

	/**
	 * userid must name a row in the server's "users" table. The token is issued by the same store,
	 * so server calls made with it are accepted.
	 */
	public static MainerApplication logon(StubServer srv, long userid) {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		JsonObject row = srv.store().get("users", userid);
		JsonObject token = srv.store().issueToken(userid);
		User user = new User();
		user.setUserId(userid);
		user.setUserName(Store.str(row, "username"));
		user.setNickName(Store.str(row, "nickname"));
		user.setMobilePhone(Store.str(row, "mobilephone"));
		// Type 1 is what MainerApplication reports as isCommonLogin.
		user.setLoginType(1);
		mapp.setTokenKey(Store.str(token, "token"), Store.lng(token, "expiretime"));
		mapp.setUser(user);
		return mapp;
	}
}
