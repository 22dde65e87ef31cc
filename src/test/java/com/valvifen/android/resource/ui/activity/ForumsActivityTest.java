/*
 * Robolectric tests of the forums screen against a StubServer that is started before and stopped
 * after each test, logged on as user 1003 with audio recording and storage permissions granted.
 * One test finds the forum with status 2 in the forum list, taps it, follows the started intent
 * into the chat room, and checks that the room's messages and a sent line show in the chat list
 * and in the store. The other test taps a banner and checks the link handed to the viewer. The
 * helpers read the adapters: rooms collects forum ids and lines collects message texts. texts
 * reads the same field from store rows, so the two lists compare with equals, and fragment finds a
 * fragment by class.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.ui.fragment.ChatListenerFragment;
import com.valvifen.android.resource.ui.fragment.ForumsAllFragment;

import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Store;
import server.StubServer;

/**
 * J15 forums / live chat rooms: the forum list shows the server's chat rooms, a tap opens the
 * room, its chat-room page polls the messages, and a line sent there comes back in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumsActivityTest {

	private static final long USER = 1003;

	private StubServer srv;
	private MainerApplication mapp;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
		// logon returns the application, and its shadow grants both permissions up front.
		mapp = AsUser.logon(srv, USER);
		shadowOf(mapp).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void down() {
		// Stopping the server in the After method runs even when a test fails.
		srv.stop();
	}

	@Test
	public void openALiveRoomAndChat() {
		ForumsActivity forums = Robolectric.buildActivity(ForumsActivity.class).setup().get();
		ListView list = fragment(forums, ForumsAllFragment.class).getView().findViewById(R.id.lv_forums);
		// The list is ready when the number of rooms listed equals the number of forums in the
		// store.
		Drive.until("forum list", () -> rooms(list).size() == srv.store().all("forums").size(), 5000);
		JsonObject live = srv.store().find("forums", f -> Store.intv(f, "status") == 2);
		long forumid = Store.lng(live, "id");
		int pos = 0;
		// Skips items that are not Resource and other forums. The loop relies on the chosen forum
		// being listed.
		while (!(list.getAdapter().getItem(pos) instanceof Resource) || ((Resource) list.getAdapter().getItem(pos)).getResid() != forumid) {
			pos++;
		}
		// Scrolling first keeps the row among the visible children that getChildAt reaches.
		list.setSelection(pos);
		Drive.advance(100);
		Drive.tap(list.getChildAt(pos - list.getFirstVisiblePosition()));

		Intent next = Drive.nextActivity("chat room", 5000);
		assertEquals(ForumChatRoomActivity.class.getName(), next.getComponent().getClassName());
		// The chat room is built from the captured intent, so it gets the same extras the tap put
		// in.
		ForumChatRoomActivity room = Robolectric.buildActivity(ForumChatRoomActivity.class, next).setup().get();
		TextView title = room.findViewById(R.id.title_center_txt);
		Drive.until("room", () -> Store.str(live, "name").equals(title.getText().toString()), 5000);
		// Switching to the chat tab brings ChatListenerFragment's list into use.
		Drive.tap(room.getWindow().getDecorView(), R.id.tv_tab_chat);

		ListView chat = fragment(room, ChatListenerFragment.class).getView().findViewById(R.id.list_view);
		// Expected lines are the room's rows with posfilter 2, in store order. The chat list must
		// equal them exactly, order and count included.
		List<String> stored = texts(srv.store().where("forummsgs", m -> Store.lng(m, "forumid") == forumid && Store.intv(m, "posfilter") == 2));
		Drive.until("chat-room messages", () -> lines(chat).equals(stored), 8000);

		Drive.type(room.getWindow().getDecorView(), R.id.et_message, "孩子哭闹时先抱一抱可以吗?");
		Drive.tap(room.getWindow().getDecorView(), R.id.bt_send);
		// The line is only checked as present here, and the store checks below confirm it was
		// saved to this forum with posfilter 2 and that 1003 became a member.
		Drive.until("line back from the poll", () -> lines(chat).contains("孩子哭闹时先抱一抱可以吗?"), 8000);
		JsonObject mine = srv.store().find("forummsgs", m -> Store.lng(m, "snduserid") == USER);
		assertEquals(forumid, Store.lng(mine, "forumid"));
		assertEquals(2, Store.intv(mine, "posfilter"));
		assertTrue(srv.store().find("forummembers", m -> Store.lng(m, "forumid") == forumid && Store.lng(m, "userid") == USER) != null);
	}

	@Test
	public void bannerLinkCarriesTheTokenOnlyToTheAppsOwnHost() {
		// a forum banner that links a partner's page, then the same banner linking a page of the app's server
		JsonObject banner = new JsonObject();
		banner.addProperty("postype", 2);
		banner.addProperty("dispref", 1);
		banner.addProperty("title", "园所开放日");
		banner.addProperty("thumbfile", "banner1.jpg");
		banner.addProperty("linktype", 2);
		banner.addProperty("restype", 12);
		banner.addProperty("weburl", "http://www.partner.example/openday?from=app");
		srv.store().insert("banners", banner);
		// A link to an outside host reaches the viewer unchanged.
		assertEquals("http://www.partner.example/openday?from=app", tapBanner());

		banner.addProperty("weburl", "/web/docs/3004");
		// A relative link is resolved against the server, and the token and user id are appended.
		// For example, with token abc it ends in ?accesstoken=abc&userid=1003.
		assertEquals(srv.url("/web/docs/3004") + "?accesstoken=" + mapp.getTokenKey() + "&userid=" + USER, tapBanner());
	}

	/** Opens the forums, taps their one banner and returns the link the viewer is started with. */
	private String tapBanner() {
		// A fresh forums activity on each call, so the second call loads the banner as it is
		// stored at that time.
		ForumsActivity forums = Robolectric.buildActivity(ForumsActivity.class).setup().get();
		ImageIndicatorView banners = forums.findViewById(R.id.indicate_view);
		// The one banner must be both loaded and shown before it is tapped.
		Drive.until("banner", () -> banners.getViewList().size() == 1 && banners.isShown(), 5000);
		Drive.tap(banners.getViewList().get(0));
		Intent viewer = Drive.nextActivity("viewer", 5000);
		assertEquals("com.valvifen.android.resource.action.ui.viewer", viewer.getAction());
		// The link travels in the para1 extra of the viewer intent.
		return viewer.getStringExtra("para1");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
		// The first fragment of the type wins, and no match fails the test with an AssertionError.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Forum ids of the rooms listed (not the albums, doctype 7). */
	private static List<Long> rooms(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getResid is widened to long so the ids compare with the store's long ids.
			if (adapter.getItem(i) instanceof Resource && ((Resource) adapter.getItem(i)).getDoctype() != 7) {
				ids.add((long) ((Resource) adapter.getItem(i)).getResid());
			}
		}
		return ids;
	}

	/** Texts of the messages the chat list holds. */
	private static List<String> lines(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list, which keeps the waits polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ForumMsg) {
				texts.add(((ForumMsg) adapter.getItem(i)).getMsgtxt());
			}
		}
		return texts;
	}

	private static List<String> texts(List<JsonObject> msgs) {
		List<String> texts = new ArrayList<String>();
		for (JsonObject m : msgs) {
			texts.add(Store.str(m, "msgtxt"));
		}
		return texts;
	}
}
