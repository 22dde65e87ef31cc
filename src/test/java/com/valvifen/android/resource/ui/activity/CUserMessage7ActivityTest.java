/*
 * Posts a comment on article 3001 as user 1003 directly through the app's JSON caller. It then
 * logs on as 1001 and opens the comment messages screen, which must show exactly one item built
 * from that comment. Tapping the title bar's right button clears the messages. The final wait
 * checks both that no cattype 1 message for 1001 remains in the store and that the list is empty.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData;

import cc.zuv.ios.support.provider.ProviderCaller;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Messages: another user's comment on my article shows in my comment messages, which I then clear. */
@RunWith(RobolectricTestRunner.class)
public class CUserMessage7ActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void commentOnMyArticleArrivesAndClears() throws Exception {
		// a reader comments on article 3001 of author 1001, as the comment screen sends it
		MainerApplication mapp = AsUser.logon(app.srv, 1003);
		// A TreeMap keeps the request parameters in key order.
		Map<String, Object> params = new TreeMap<String, Object>();
		params.put("comtype", 1);
		params.put("resid", 3001L);
		params.put("parentcomid", 0L);
		params.put("isflower", false);
		params.put("content", "请问需要准备哪些道具");
		ProviderCaller<Result> caller = mapp.getCaller();
		// Asserting isSuccess here stops a failed post from surfacing later as a missing message.
		assertTrue(caller.post_json(mapp.getApisURL("/pskb/docs/comments"), params, Result.class).isSuccess());

		// Switching to 1001 makes the messages screen load that user's messages.
		AsUser.logon(app.srv, 1001);
		CUserMessage7Activity screen = app.open(CUserMessage7Activity.class,
				MainerIntentCaller.getMessageCommentIntent(RuntimeEnvironment.getApplication(), 0, -1));
		ListView list = screen.findViewById(R.id.listview);
		Drive.until("the comment message", () -> items(list) == 1, 20000);
		UserMessageUnreadInfoData.Item item = null;
		// Keeps the last Item found; items() already showed there is exactly one.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof UserMessageUnreadInfoData.Item) {
				item = (UserMessageUnreadInfoData.Item) list.getAdapter().getItem(i);
			}
		}
		assertEquals("请问需要准备哪些道具", item.doccominfo.cominfo.content);
		assertEquals(1003, item.doccominfo.cominfo.owner.userid);
		// The item links the comment's text, its writer 1003 and the resource 3001 it was made on.
		assertEquals(3001, item.doccominfo.resinfo.resid);

		Drive.tap(screen.getWindow().getDecorView(), R.id.title_right_btn);
		// Both conditions sit in one wait, since the store may be cleared before the list reloads.
		Drive.until("cleared", () -> app.srv.store().where("messages", m -> Store.lng(m, "userid") == 1001 && Store.intv(m, "cattype") == 1).isEmpty()
				&& items(list) == 0, 20000);
	}

	/**
	 * Counts Item rows only, and returns 0 before the adapter is set.
	 */
	private static int items(ListView list) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof UserMessageUnreadInfoData.Item) {
				n++;
			}
		}
		return n;
	}
}
