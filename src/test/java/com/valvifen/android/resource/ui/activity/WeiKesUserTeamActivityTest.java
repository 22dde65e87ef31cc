/*
 * Runs a group purchase of course 3102 end to end against a stub server that is started for each
 * test. User 1003 first enters the first partner's member number with a wrong security code, which
 * must give an error toast and leave no weikemembers record. With the right code the join must
 * then lead to the approval screen. The partner's admin, logged on next, accepts the application
 * shown, and the team screen in master mode must then list a WeiKeScoreInfo for user 1003 with
 * chapters to study, while the store holds status 2 for the membership.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.WeiKeScoreInfo;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.StubServer;

/**
 * The study team of a group-bought course (J13): a teacher joins with the school's group codes,
 * the school's admin accepts the application, and the team's learning list shows the new member.
 * Wrong codes are refused and leave no application.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiKesUserTeamActivityTest {

	private static final long COURSE = 3102;
	private static final long MEMBER = 1003;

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
	public void joinWithTheGroupCodesAndGetAccepted() {
		// The first partner in the store is taken as the school, and its adminuserid is the
		// account that approves.
		JsonObject school = srv.store().find("partners", p -> true);
		long admin = Store.lng(school, "adminuserid");

		// the teacher enters the school's codes on the group purchase screen
		AsUser.logon(srv, MEMBER);
		Intent buy = new Intent(RuntimeEnvironment.getApplication(), CPaymentGroupActivity.class)
				.putExtra("resid", COURSE).putExtra("restype", 6);
		CPaymentGroupActivity group = Robolectric.buildActivity(CPaymentGroupActivity.class, buy).setup().get();
		View root = group.getWindow().getDecorView();
		// The screen's contact name must end with the store's first group-buy contact; waiting for
		// it shows the screen's data has loaded before any codes are typed.
		String contact = Store.str(srv.store().find("grpbuycontacts", c -> true), "contactname");
		TextView cname = group.findViewById(R.id.tv_gpay_cname);
		Drive.until("contact", () -> cname.getText().toString().endsWith(contact), 5000);

		Drive.type(root, R.id.et_gpay_pcode, Store.str(school, "grpmemberno"));
		// The member number is correct, and this security code is expected not to match the
		// school's, so the join must fail.
		Drive.type(root, R.id.et_gpay_scode, "0000");
		Drive.tap(root, R.id.bt_gpay_dmine);
		Drive.until("refusal", () -> "集团确认码或安全码错误".equals(Drive.toast()), 5000);
		// A refused join must leave no application record.
		assertNull(srv.store().find("weikemembers", m -> Store.lng(m, "userid") == MEMBER));

		// Only the security code is retyped; the member number typed earlier stays in its field.
		Drive.type(root, R.id.et_gpay_scode, Store.str(school, "securecode"));
		Drive.tap(root, R.id.bt_gpay_dmine);
		Intent next = Drive.nextActivity("approval screen", 5000);
		assertEquals(CPaymentGroupApprovalActivity.class.getName(), next.getComponent().getClassName());

		// the school's admin accepts the application
		AsUser.logon(srv, admin);
		// The admin's logon has replaced the app's user, so the apply screen loads its list for
		// the admin.
		Intent apply = new Intent(RuntimeEnvironment.getApplication(), WeiKesUserTeamApplyActivity.class)
				.putExtra("resid", COURSE);
		WeiKesUserTeamApplyActivity applies = Robolectric.buildActivity(WeiKesUserTeamApplyActivity.class, apply).setup().get();
		ListView applyList = applies.findViewById(R.id.lv_apply);
		// The accept button exists only on a laid-out application row, so finding it inside the
		// list view means that the application has arrived.
		Drive.until("application", () -> applyList.findViewById(R.id.iv_apply_accept) != null, 5000);
		// The row must show the applicant's nickname taken from the store's user record.
		assertEquals(Store.str(srv.store().get("users", MEMBER), "nickname"),
				((TextView) applyList.findViewById(R.id.tv_apply_nikename)).getText().toString());
		Drive.tap(applyList.findViewById(R.id.iv_apply_accept));
		// The accept call answers with a toast, which the test waits for before opening the team
		// list.
		Drive.until("accepted", () -> "接受成功".equals(Drive.toast()), 5000);

		// the team list shows the new member
		Intent team = new Intent(RuntimeEnvironment.getApplication(), WeiKesUserTeamActivity.class)
				.putExtra("resid", COURSE).putExtra("master", true);
		// The team list is opened for the same course with the master flag set.
		WeiKesUserTeamActivity members = Robolectric.buildActivity(WeiKesUserTeamActivity.class, team).setup().get();
		ListView teamList = members.findViewById(R.id.lv_team);
		Drive.until("team", () -> member(teamList) != null, 5000);
		WeiKeScoreInfo info = member(teamList);
		assertEquals(MEMBER, info.getUserinfo().getUserid());
		// A positive chapter total shows the row carries the member's study figures for the
		// course.
		assertTrue(info.getChapterTotalCnd() > 0);
		// Status 2 is the value the member record holds in the store after the admin's acceptance.
		assertEquals(2, Store.intv(srv.store().find("weikemembers", m -> Store.lng(m, "userid") == MEMBER), "status"));
	}

	/**
	 * Returns the first WeiKeScoreInfo in the adapter, or null while the adapter is missing or
	 * holds none, so that callers can poll it.
	 */
	private static WeiKeScoreInfo member(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof WeiKeScoreInfo) {
				return (WeiKeScoreInfo) adapter.getItem(i);
			}
		}
		return null;
	}
}
