/*
 * Seeds forum 5001 in a fresh stub server with one text message from member 1003, then switches
 * between the forum's speaker and that member to check mute, unmute and kick-out. Each round logs
 * one user on through open, which waits for the room pager and selects the chat tab. manage finds
 * the member's message row, long-presses its avatar and taps a dialog entry, while send types and
 * sends a line. Each room is taken down with pause, stop and destroy before the other user opens
 * one. The final part expects the kicked member to get a toast and a room whose pager never gets
 * an adapter.
 */
package com.valvifen.android.resource.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.activity.ForumChatRoomActivity;
import com.valvifen.android.resource.ui.fragment.ChatListenerFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;
import server.StubServer;

/**
 * A chat room's speaker manages a member from the member's message (long press on the avatar):
 * muting refuses the member's next line, allowing talk again lets it through, and a member kicked
 * out can no longer enter the room.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomAdapterTest {

	private static final long FORUM = 5001;
	private static final long MEMBER = 1003;

	private StubServer srv;
	private long speaker;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
		// The speaker is read from the forum record in the store, so the test acts as whoever the
		// data names.
		speaker = Store.lng(srv.store().get("forums", FORUM), "speaker");
		// The seeded line gives the speaker a message from the member to long-press; without it,
		// manage would find no avatar and its wait would run out.
		JsonObject line = new JsonObject();
		line.addProperty("forumid", FORUM);
		line.addProperty("posfilter", 2);
		line.addProperty("snduserid", MEMBER);
		line.addProperty("msgtype", 1);
		line.addProperty("msgtxt", "老师, 我有个问题");
		line.addProperty("createtime", System.currentTimeMillis());
		srv.store().insert("forummsgs", line);
	}

	@After
	public void down() {
		srv.stop();
	}

	@Test
	public void muteAllowAndKickOutAMember() {
		// the speaker mutes the member: the member's next line is refused
		ActivityController<ForumChatRoomActivity> room = open(speaker);
		// Index 1 is the talk entry: on a member who may talk it mutes, and on a muted member it
		// lifts the mute, as the second round shows.
		manage(room.get(), 1);
		Drive.until("muted", () -> "成功对该用户禁言".equals(Drive.toast()), 5000);
		// The speaker's room is taken down before the member's logon replaces the app's user.
		room.pause().stop().destroy();
		ActivityController<ForumChatRoomActivity> mine = open(MEMBER);
		send(mine.get(), "还能说话吗");
		Drive.until("refused", () -> "您已被禁言".equals(Drive.toast()), 5000);
		mine.pause().stop().destroy();
		// A refused line must leave no record in forummsgs.
		assertTrue(srv.store().where("forummsgs", m -> "还能说话吗".equals(Store.str(m, "msgtxt"))).isEmpty());

		// talk allowed again: the line goes through
		room = open(speaker);
		manage(room.get(), 1);
		Drive.until("allowed", () -> "成功对该用户解除禁言".equals(Drive.toast()), 5000);
		room.pause().stop().destroy();
		mine = open(MEMBER);
		send(mine.get(), "还能说话吗");
		TextView input = mine.get().findViewById(R.id.et_message);
		// An emptied input field is the sign that the line was sent.
		Drive.until("sent", () -> input.getText().length() == 0, 5000);
		// Exactly one record: the refused attempt stored nothing, and this attempt stored its
		// line.
		assertEquals(1, srv.store().where("forummsgs", m -> "还能说话吗".equals(Store.str(m, "msgtxt"))).size());
		mine.pause().stop().destroy();

		// kicked out: the member can't enter the room any more
		room = open(speaker);
		// Index 2 is the kick-out entry.
		manage(room.get(), 2);
		Drive.until("kicked", () -> "屏蔽用户成功".equals(Drive.toast()), 5000);
		room.pause().stop().destroy();
		// The kicked member's room is built here without open, because open waits for a pager
		// adapter that this member must never get.
		MainerApplication mapp = AsUser.logon(srv, MEMBER);
		Drive.reset();
		ForumChatRoomActivity shut = Robolectric.buildActivity(ForumChatRoomActivity.class,
				MainerIntentCaller.getChatroomIntent(mapp, FORUM, 0)).setup().get();
		Drive.until("kept out", () -> "您已被移出该聊班".equals(Drive.toast()), 5000);
		// A null adapter shows that the room's pages were never built for the kicked member.
		assertNull(((ViewPager) shut.findViewById(R.id.v_pager)).getAdapter());
	}

	/** The room as the user sees it, on the chat-room page. */
	private ActivityController<ForumChatRoomActivity> open(long userid) {
		// Each open logs the user on afresh, so the speaker and the member can take turns within
		// one test.
		MainerApplication mapp = AsUser.logon(srv, userid);
		Drive.reset();
		ActivityController<ForumChatRoomActivity> room = Robolectric.buildActivity(ForumChatRoomActivity.class,
				MainerIntentCaller.getChatroomIntent(mapp, FORUM, 0)).setup();
		ViewPager pager = room.get().findViewById(R.id.v_pager);
		// The pager gets its adapter once the room's data loads; waiting for it keeps the tab tap
		// from landing on an empty page.
		Drive.until("room", () -> pager.getAdapter() != null, 5000);
		// Selecting the chat tab brings up the fragment that holds the message list.
		Drive.tap(room.get().getWindow().getDecorView(), R.id.tv_tab_chat);
		return room;
	}

	/** Long press on the member's avatar, then the dialog's entry at index (1 talk, 2 kick out). */
	private void manage(ForumChatRoomActivity room, int index) {
		ListView chat = chat(room);
		// The member's row can take longer to appear than the other steps, so this wait gets 8000
		// instead of 5000.
		Drive.until("member's line", () -> avatar(chat) != null, 8000);
		avatar(chat).performLongClick();
		Drive.until("manage dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Entries are the laid-out rows of the dialog's list, so the index must be below the child
		// count before it can be tapped.
		Drive.until("dialog entries", () -> items.getChildCount() > index, 5000);
		Drive.tap(items.getChildAt(index));
		// Clearing the shadow's record of dialogs keeps the next manage call from finding this
		// dialog as the latest one.
		ShadowAlertDialog.reset();
	}

	private void send(ForumChatRoomActivity room, String text) {
		Drive.reset();
		Drive.type(room.getWindow().getDecorView(), R.id.et_message, text);
		Drive.tap(room.getWindow().getDecorView(), R.id.bt_send);
	}

	/**
	 * Returns the chat list inside the first ChatListenerFragment among the activity's support
	 * fragments, and fails the test with an AssertionError when there is none.
	 */
	private static ListView chat(ForumChatRoomActivity room) {
		for (Fragment f : room.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatListenerFragment) {
				return f.getView().findViewById(R.id.list_view);
			}
		}
		throw new AssertionError("no chat-room page");
	}

	/** The avatar on the row of the member's message, once the list shows it. */
	private static View avatar(ListView chat) {
		// Only laid-out rows are checked: child i sits at the first visible position plus i, so
		// each item is matched with its own view, and a message scrolled out of view is not found.
		for (int i = 0; i < chat.getChildCount(); i++) {
			Object item = chat.getItemAtPosition(chat.getFirstVisiblePosition() + i);
			// Rows whose item is not a ForumMsg, or whose sender is someone else, are skipped.
			if (item instanceof ForumMsg && ((ForumMsg) item).getSnduserid() == MEMBER) {
				return chat.getChildAt(i).findViewById(R.id.iv_user_logo);
			}
		}
		// null tells the polling caller that the member's row is not shown yet.
		return null;
	}
}
