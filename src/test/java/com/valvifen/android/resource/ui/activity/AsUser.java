package com.valvifen.android.resource.ui.activity;

import com.valvifen.android.resource.application.MainerApplication;

import server.StubServer;

/** For the screen tests of this package: {@link com.valvifen.android.resource.AsUser} under its first name. */
final class AsUser {

	private AsUser() {
	}

	static MainerApplication logon(StubServer srv, long userid) {
		return com.valvifen.android.resource.AsUser.logon(srv, userid);
	}
}
