/*
 * Opens ForumChatRoomActivity with MainerIntentCaller.getChatroomIntent for seeded forums, against
 * a stub server started and stopped around each test. The rooms load asynchronously, so every test
 * waits on the title, the pager adapter or the speaker page's adapter before asserting. Sent lines
 * and pictures are checked as rows of the store's forummsgs table. The paid-room and ended-room
 * tests read the message adapter of ChatSpeakerFragment, the pager's first page.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.adapter.ViewPagerAdapter;
import com.valvifen.android.resource.ui.fragment.ChatSpeakerFragment;
import com.valvifen.android.widget.clistview.CListView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import server.Store;
import server.StubServer;

/** The chat room opened from a forum item (resid = forum id): its three pages, sending a line and two pictures, a paid room. */
@RunWith(RobolectricTestRunner.class)
public class ForumChatRoomActivityTest {

	private static final long FORUM = 5001;
	/**
	 * A paid room that user 1003 has not bought, so the buy tip is expected instead of messages.
	 */
	private static final long PAID = 5003;
	/**
	 * An ended room; its speaker field supplies the sender of the fifteen lines inserted in the
	 * last test.
	 */
	private static final long ENDED = 5002;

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
	public void opensTheRoomAndSendsALineAndTwoPictures() throws IOException {
		Store db = srv.store();
		MainerApplication mapp = AsUser.logon(srv, 1001);
		// The room's title must match the forum's stored name, read before the room opens.
		String name = Store.str(db.get("forums", FORUM), "name");

		ForumChatRoomActivity room = Robolectric.buildActivity(ForumChatRoomActivity.class,
				MainerIntentCaller.getChatroomIntent(mapp, FORUM, 0)).setup().get();
		View root = room.getWindow().getDecorView();
		TextView title = room.findViewById(R.id.title_center_txt);
		ViewPager pager = room.findViewById(R.id.v_pager);
		// Waits for both the title and the pager adapter, since both fill in only once the room
		// data arrives.
		Drive.until("room loaded", () -> name.equals(title.getText().toString()) && pager.getAdapter() != null, 5000);
		assertEquals(3, pager.getAdapter().getCount());
		// The chat tab selects the second of the three pages, index 1.
		Drive.tap(root, R.id.tv_tab_chat);
		assertEquals(1, pager.getCurrentItem());

		Drive.type(root, R.id.et_message, "老师好");
		Drive.tap(root, R.id.bt_send);
		TextView input = room.findViewById(R.id.et_message);
		// An emptied input field shows the send went through; only then is the stored row checked.
		Drive.until("line sent", () -> input.getText().length() == 0, 5000);
		List<JsonObject> lines = db.where("forummsgs", m -> Store.lng(m, "forumid") == FORUM && "老师好".equals(Store.str(m, "msgtxt")));
		assertEquals(1, lines.size());
		assertEquals(1001, Store.lng(lines.get(0), "snduserid"));
		// A line sent from this page is expected to carry posfilter 2, while the history lines
		// inserted in the last test use 1.
		assertEquals(2, Store.intv(lines.get(0), "posfilter"));

		// two pictures picked together: each goes up through the upload pool and is its own message
		ServiceController<MainerService> svc = Drive.buildService();
		Drive.tap(root, R.id.iv_add_img);
		// Tapping add-image starts the picture chooser for a result; the test captures that
		// request instead of running the chooser.
		ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
		assertEquals(CImgsChooserActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The result carries the two file paths under the imgs key.
		Intent picked = new Intent().putStringArrayListExtra("imgs", new ArrayList<String>(Arrays.asList(png(room, "a"), png(room, "b"))));
		shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		// Counts this forum's msgtype 2 rows; one per picture, so two, within 10000 ms.
		Drive.until("two pictures", () -> db.where("forummsgs", m -> Store.lng(m, "forumid") == FORUM && Store.intv(m, "msgtype") == 2).size() == 2, 10000);
		svc.destroy();
	}

	/**
	 * Writes an 8x8 ARGB PNG into the activity's cache directory and returns its path, giving the
	 * upload a real image file.
	 */
	private static String png(Activity a, String name) throws IOException {
		File f = new File(a.getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	@Test
	public void aNonBuyerOfAPaidRoomSeesTheBuyTipNotTheMessages() {
		MainerApplication mapp = AsUser.logon(srv, 1003);
		ForumChatRoomActivity room = Robolectric.buildActivity(ForumChatRoomActivity.class,
				MainerIntentCaller.getChatroomIntent(mapp, PAID, 0)).setup().get();
		ViewPager pager = room.findViewById(R.id.v_pager);
		// getItem(0) is the speaker page; its view exists only once that fragment has been
		// created.
		Drive.until("speaker page", () -> pager.getAdapter() != null && ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView() != null, 5000);
		ChatSpeakerFragment speaker = (ChatSpeakerFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
		// Nothing signals that no messages are coming, so the wait ends when messages appear or
		// about 2000 ms after this point, within the 5000 ms bound.
		long settled = System.currentTimeMillis() + 2000;
		Drive.until("speaker page settled", () -> speaker.getM_speaker_msg_adapter().getCount() > 0 || System.currentTimeMillis() > settled, 5000);
		// The buy tip must show and the message list must stay empty for a non-buyer.
		assertEquals(View.VISIBLE, speaker.getView().findViewById(R.id.tv_tip_buy).getVisibility());
		assertEquals(0, speaker.getM_speaker_msg_adapter().getCount());
	}

	@Test
	public void anEndedRoomsHistoryStillLoadsOnAfterAPullDown() {
		Store db = srv.store();
		// Fifteen lines from the room's speaker, one minute apart (createtime grows by 60000 ms
		// per line), so their order is fixed.
		for (int i = 1; i <= 15; i++) {
			JsonObject line = new JsonObject();
			line.addProperty("forumid", ENDED);
			line.addProperty("posfilter", 1);
			line.addProperty("snduserid", Store.lng(db.get("forums", ENDED), "speaker"));
			line.addProperty("msgtype", 1);
			line.addProperty("msgtxt", "第" + i + "段");
			line.addProperty("createtime", 1765000000000L + i * 60000L);
			db.insert("forummsgs", line);
		}
		MainerApplication mapp = AsUser.logon(srv, 1003);
		ForumChatRoomActivity room = Robolectric.buildActivity(ForumChatRoomActivity.class,
				MainerIntentCaller.getChatroomIntent(mapp, ENDED, 0)).setup().get();
		ViewPager pager = room.findViewById(R.id.v_pager);
		Drive.until("speaker page", () -> pager.getAdapter() != null && ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView() != null, 5000);
		ChatSpeakerFragment speaker = (ChatSpeakerFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
		// Moves time on 100 ms per check; the first load is expected to show ten of the fifteen
		// lines.
		Drive.until("first ten lines", () -> {
			Drive.advance(100);
			return speaker.getM_speaker_msg_adapter().getCount() == 10;
		}, 5000);
		// Gives pending work 600 ms to settle before the pull-down.
		Drive.advance(600);

		// pull down from the top: there is nothing older than the first line
		CListView list = speaker.getView().findViewById(R.id.list_view);
		Drive.pullDown(list);
		// Gives the refresh 1000 ms before the footer is used.
		Drive.advance(1000);

		// the footer at the list's end still loads the remaining five lines
		Drive.loadMore("the rest of the history", list, () -> speaker.getM_speaker_msg_adapter().getCount() == 15, 8000);
	}
}
