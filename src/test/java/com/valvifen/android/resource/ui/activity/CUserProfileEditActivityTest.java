package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import server.StubServer;

/** Editing the profile: the saved name and kindergarten reach the server's account and the app's user. */
@RunWith(RobolectricTestRunner.class)
public class CUserProfileEditActivityTest {

	private StubServer srv;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
	}

	@After
	public void down() {
		srv.stop();
	}

	@Test
	public void savedProfileReachesTheAccount() {
		MainerApplication mapp = AsUser.logon(srv, 1003);
		CUserProfileEditActivity edit = Robolectric.buildActivity(CUserProfileEditActivity.class).setup().get();
		View root = edit.getWindow().getDecorView();
		Drive.type(root, R.id.et_user_nickname, "陈老师妈妈");
		Drive.type(root, R.id.et_user_kindergarten, "春苗幼儿园");
		Drive.click(root, R.id.title_right_btn);
		Drive.until("saved", edit::isFinishing, 10000);

		assertEquals("修改成功", Drive.toast());
		JsonObject account = srv.store().get("users", 1003);
		assertEquals("陈老师妈妈", Store.str(account, "nickname"));
		assertEquals("春苗幼儿园", Store.str(account, "schoolname"));
		assertEquals("陈老师妈妈", mapp.getUser_2().getNickName());
	}
}
