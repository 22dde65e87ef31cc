package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** The message centre, opened from the bell: unread counts per kind and the way to each list. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void showsUnreadCountsAndOpensEachList() {
		// user 1001 of the seed, with two unread comments besides the seed's job notice
		Store db = app.srv.store();
		// Two unread comments with cattype 1 for user 1001 make the comment badge read 2. The
		// seed's one job notice makes the jobs badge read 1.
		for (int i = 0; i < 2; i++) {
			JsonObject m = new JsonObject();
			m.addProperty("userid", 1001);
			m.addProperty("cattype", 1);
			m.addProperty("createtime", System.currentTimeMillis());
			m.addProperty("readed", false);
			db.insert("messages", m);
		}
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		// The user is logged on by hand: a server-issued token and the user are set on the
		// application before the hub opens, so its calls run as 1001.
		JsonObject token = db.issueToken(1001);
		mapp.setTokenKey(Store.str(token, "token"), Store.lng(token, "expiretime"));
		User user = new User();
		user.setUserId(1001);
		user.setLoginType(1);
		mapp.setUser(user);

		MyMessageActivity hub = app.open(MyMessageActivity.class,
				MainerIntentCaller.getMyMessageIntent(mapp));
		View root = hub.getWindow().getDecorView();
		TextView comments = hub.findViewById(R.id.tv_msg_comment_count);
		Drive.until("unread counts", () -> comments.getVisibility() == View.VISIBLE, 5000);
		assertEquals("2", comments.getText().toString());
		// With no unread praise, the badge is hidden rather than showing 0.
		assertEquals(View.GONE, hub.findViewById(R.id.tv_msg_praise_count).getVisibility());
		assertEquals("1", ((TextView) hub.findViewById(R.id.tv_msg_jobs_count)).getText().toString());

		// rows and lists are paired by index. Each row's tap must start the list activity at the
		// same index.
		int[] rows = { R.id.rl_msg_comment, R.id.rl_msg_praise, R.id.rl_msg_favorite, R.id.rl_msg_subscribe, R.id.rl_msg_jobs };
		Class<?>[] lists = { CUserMessage7Activity.class, CUserMessage8Activity.class, CUserMessage9Activity.class,
				CUserMessage10Activity.class, CUserMessage12Activity.class };
		for (int i = 0; i < rows.length; i++) {
			Drive.tap(root, rows[i]);
			// getNextStartedActivity consumes the intent it returns, so each pass sees only the
			// activity started by its own tap.
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(lists[i].getName(), next.getComponent().getClassName());
		}
	}
}
