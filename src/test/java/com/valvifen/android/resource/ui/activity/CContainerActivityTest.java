/*
 * Runs the main screen against a StubServer that is started before each test, with MainerService
 * running; both are shut down after each test. One test waits for the service's config sync to
 * save start adverts. It then checks that the main screen starts the advert screen for a result,
 * carrying the id and photo file of row 1, and that a tap on the advert opens the viewer with that
 * row's link and title. The two role tests wait for a CRoleSecDialog, pick items in its grids, and
 * check which of the dialog's sections are shown, the stored user row and the app's own user.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.StartAD;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.view.CRoleSecDialog;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.Store;
import server.StubServer;

/**
 * The main screen's start-up work: the start advert synced from /ad/start by the service, and the
 * reading-preference (role) prompt for a user without a role.
 */
@RunWith(RobolectricTestRunner.class)
public class CContainerActivityTest {

	private StubServer srv;
	private ServiceController<MainerService> service;
	private MainerApplication mapp;

	@Before
	public void up() throws Exception {
		mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		srv = StubServer.start();
		// The controller is kept so that down() can destroy the service after each test.
		service = Drive.startService();
	}

	@After
	public void down() {
		// service stays null if up() failed before startService returned.
		if (service != null) {
			service.destroy();
		}
		srv.stop();
	}

	@Test
	public void syncedStartAdvertIsShownAndOpensItsLink() {
		// Row 1 of startads supplies every value that the advert intent and the viewer intent are
		// checked against below.
		JsonObject row = srv.store().get("startads", 1);
		// the config sync runs 30 s after the service starts
		Drive.until("start adverts saved", () -> {
			// DbLoad can give null or an empty list until the sync has stored the adverts, so both
			// cases keep the wait going.
			List<StartAD> ads = mapp.DbLoad(StartAD.class);
			return ads != null && ads.size() > 0;
		}, 60000);

		CContainerActivity main = Robolectric.buildActivity(CContainerActivity.class).setup().get();
		// The advert screen is started for a result, so it is read from the for-result queue.
		Intent advert = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CAdvertisementActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals(Store.lng(row, "id"), advert.getLongExtra("adid", 0));
		assertEquals(Store.str(row, "photofile"), advert.getStringExtra("filepath"));
		assertEquals(18, advert.getIntExtra("arestype", 0));

		// a tap on the advert opens its link in the viewer
		CAdvertisementActivity ad = Robolectric.buildActivity(CAdvertisementActivity.class, advert).setup().get();
		Drive.tap(ad.getWindow().getDecorView(), R.id.iv_ad_bg);
		Intent viewer = shadowOf(ad).getNextStartedActivity();
		assertEquals("com.valvifen.android.resource.action.ui.viewer", viewer.getAction());
		assertEquals(srv.url(Store.str(row, "weburl")), viewer.getStringExtra("para1"));
		assertEquals(Store.str(row, "title"), viewer.getStringExtra("para5"));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void userWithoutRoleChoosesOne() {
		// The user id is read before the screen opens, so the matching row can be looked up in the
		// server store afterwards.
		long userid = mapp.getUserId_2();
		Robolectric.buildActivity(CContainerActivity.class).setup();
		Drive.until("role prompt", () -> ShadowDialog.getLatestDialog() instanceof CRoleSecDialog, 10000);
		Dialog dialog = ShadowDialog.getLatestDialog();

		// 家长 (option 2) asks for the working years
		pick(dialog, R.id.gv_roletype, 1);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_workyear).getVisibility());
		// Grid positions count from 0 while the stored values count from 1: position 1 of the role
		// grid is saved as roletype 2, and position 2 here is saved as workyears 3.
		pick(dialog, R.id.gv_workyear, 2);
		Drive.tap(dialog.findViewById(R.id.bt_rolesec_submit));
		// The success toast marks the end of the save request, so the store is read only after it
		// appears.
		Drive.until("role saved", () -> "修改成功".equals(Drive.toast()), 10000);

		JsonObject user = srv.store().get("users", userid);
		assertEquals(2, Store.intv(user, "roletype"));
		assertEquals(3, Store.intv(user, "workyears"));
		assertEquals(2, mapp.getUser_2().getRoletype());
	}

	@Test
	public void firstRoleTypePickedByCallIsTheOneShown() {
		Robolectric.buildActivity(CContainerActivity.class).setup();
		Drive.until("role prompt", () -> ShadowDialog.getLatestDialog() instanceof CRoleSecDialog, 10000);
		CRoleSecDialog dialog = (CRoleSecDialog) ShadowDialog.getLatestDialog();
		GridView roles = dialog.findViewById(R.id.gv_roletype);
		// Lets the grid lay out its rows, so that getChildAt finds the radio buttons.
		Drive.advance(100);

		// 幼儿教师 (option 1) is checked where it shows and asks for the grade
		dialog.clickRoleTypeFirst();
		Drive.advance(100);
		assertTrue(((RadioButton) roles.getChildAt(0)).isChecked());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_edugrade).getVisibility());
	}

	/** Taps the grid's item that the dialog shows. */
	private static void pick(Dialog dialog, int grid, int position) {
		GridView gv = dialog.findViewById(grid);
		Drive.advance(100);
		// getChildAt counts only the rows that are drawn, so the first visible position is
		// subtracted: position 2 with row 0 on top is child 2, and with row 1 on top it is child
		// 1.
		Drive.tap(gv.getChildAt(position - gv.getFirstVisiblePosition()));
	}
}
