package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.persist.ResourceCommentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Store;

/** Commenting on a resource: the comment written in the input screen heads the list that comes back. */
@RunWith(RobolectricTestRunner.class)
public class CResourceCommentActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void postedCommentAppearsInTheList() {
		AsUser.logon(app.srv, 1003);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CResourceCommentActivity.class);
		open.putExtra("res_id", 3001L);
		CResourceCommentActivity screen = app.open(CResourceCommentActivity.class, open);
		ListView list = screen.findViewById(R.id.lv_comment);

		// With a user logged on, tapping the field opens the input screen for a result instead of
		// typing in place.
		Drive.tap(screen.getWindow().getDecorView(), R.id.et_comment_logined);
		// The captured intent is used twice: to open the input screen and to match the result
		// handed back.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CResourceCommentInputActivity.class.getName(), asked.intent.getComponent().getClassName());
		CResourceCommentInputActivity input = app.open(CResourceCommentInputActivity.class, asked.intent);
		View root = input.getWindow().getDecorView();
		// The text field is looked up inside the second-comment container, not across the whole
		// screen.
		Drive.type(input.findViewById(R.id.et_second_comment), R.id.et_edittext, "这个活动孩子们很喜欢");
		Drive.tap(root, R.id.tv_second_send);
		// The input screen finishes only after the server accepts the comment.
		Drive.until("comment sent", input::isFinishing, 20000);
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

		// Robolectric does not deliver results by itself. This passes the input screen's result to
		// the list screen, as the system would.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		// The new comment has to come first, so the list must show the newest comment at the top.
		Drive.until("the new comment in the list", () -> first(list) != null && "这个活动孩子们很喜欢".equals(first(list).getContent()), 20000);
		assertEquals(1003, first(list).getOwnuser().getUserid());
		assertTrue(app.srv.store().find("comments", c -> "这个活动孩子们很喜欢".equals(Store.str(c, "content"))) != null);
	}

	/**
	 * The first comment row, skipping any other row types. Returns null until the adapter holds
	 * one.
	 */
	private static ResourceCommentData.CommItem first(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ResourceCommentData.CommItem) {
				return (ResourceCommentData.CommItem) list.getAdapter().getItem(i);
			}
		}
		return null;
	}
}
