package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonObject;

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
 * J14 WeiKe exam: the chapter's exam opens on the launcher, a swipe starts the paper, the answers
 * are ticked page by page and submitted, and the result screen shows the score the server gave.
 * Paper 7001 of the seed: a judge question (20, A right), a single choice (30, A right) and a
 * multiple choice (50, A and B right).
 */
@RunWith(RobolectricTestRunner.class)
public class CWeikeExamRunnerActivityTest {

	/**
	 * The seed's paper with three questions: 20, 30 and 50 points.
	 */
	private static final long PAPER = 7001;
	private static final long USER = 1003;

	private StubServer srv;
	private MainerApplication mapp;

	@Before
	public void up() throws Exception {
		// A fresh server per test, started before log-on and stopped in down().
		srv = StubServer.start();
		mapp = AsUser.logon(srv, USER);
	}

	@After
	public void down() {
		srv.stop();
	}

	@Test
	public void takeTheExamAndSeeTheScore() {
		CWeikeExamLauncerActivity launcher = Robolectric.buildActivity(CWeikeExamLauncerActivity.class,
				MainerIntentCaller.getWeikeExamIntent(mapp, 6, 3101, 310103, PAPER)).setup().get();
		JsonObject paper = srv.store().get("exampapers", PAPER);
		TextView tvTitle = launcher.findViewById(R.id.tv_title);
		// The launcher loads the paper from the server, so its title is awaited.
		Drive.until("paper on the launcher", () -> Store.str(paper, "title").equals(tvTitle.getText().toString()), 5000);
		// The subtitle is built from the paper's question count and its duration in minutes.
		assertTrue(((TextView) launcher.findViewById(R.id.tv_title_sub)).getText().toString()
				.startsWith("总题量" + Store.arr(paper, "questions").size() + "题,考试时长" + Store.lng(paper, "duration") + "分钟"));

		// Only a swipe starts the paper. The launcher then sends the runner intent.
		swipeLeft(launcher);
		CWeikeExamRunnerActivity runner = runner(Drive.nextActivity("runner", 5000));

		tick(runner, 0, "A");            // right
		tick(runner, 1, "B");            // wrong
		tick(runner, 2, "A", "B");       // right
		Drive.tap(runner.getWindow().getDecorView(), R.id.title_right_btn);

		Intent next = Drive.nextActivity("result screen", 5000);
		assertEquals(CWeikeExamResultActivity.class.getName(), next.getComponent().getClassName());
		CWeikeExamResultActivity result = Robolectric.buildActivity(CWeikeExamResultActivity.class, next).setup().get();
		TextView score = result.findViewById(R.id.tv_result_score);
		Drive.until("score shown", () -> score.getText().toString().endsWith("分"), 5000);

		// Exactly one result row is kept for this user and paper after one submission.
		List<JsonObject> rows = srv.store().where("examresults", r -> Store.lng(r, "userid") == USER && Store.lng(r, "paperid") == PAPER);
		assertEquals(1, rows.size());
		// The judge question gives 20 and the multiple choice gives 50. The wrong single choice
		// gives 0, so the total is 70.
		assertEquals(70, Store.intv(rows.get(0), "score"));
		assertEquals("70分", score.getText().toString());
	}

	/**
	 * What is submitted and how it scores: an unanswered question stops the submission, a changed
	 * single choice counts only as its last choice, and a multiple choice with only some of its
	 * right options earns nothing; a second answer sheet of the paper is refused.
	 */
	@Test
	public void onlyCompleteAndExactAnswersScore() {
		// Opens the runner directly with the paper id extra, without the launcher.
		Intent start = new Intent(mapp, CWeikeExamRunnerActivity.class).putExtra("_weike_exam_pageid_", PAPER);
		CWeikeExamRunnerActivity runner = runner(start);

		tick(runner, 0, "B");
		tick(runner, 0, "A");            // changed to the right one
		tick(runner, 2, "A");            // one of two right options
		Drive.reset();
		Drive.tap(runner.getWindow().getDecorView(), R.id.title_right_btn);
		assertEquals("还有题目未作答,请检查后再提交!", Drive.toast());
		// After 500 ms still no result row, so the unanswered question stopped the sheet before it
		// reached the server.
		Drive.advance(500);
		assertTrue(srv.store().all("examresults").isEmpty());

		tick(runner, 1, "A");            // right
		Drive.tap(runner.getWindow().getDecorView(), R.id.title_right_btn);
		Drive.nextActivity("result screen", 5000);
		List<JsonObject> rows = srv.store().all("examresults");
		assertEquals(1, rows.size());
		// 20 for page 0 (its last tick, A), 30 for page 1, and 0 for page 2, where only A of A and
		// B was ticked.
		assertEquals(20 + 30, Store.intv(rows.get(0), "score"));

		// a second answer sheet of the paper is refused, and the first result stays
		CWeikeExamRunnerActivity again = runner(start);
		tick(again, 0, "A");
		tick(again, 1, "A");
		tick(again, 2, "A", "B");
		Drive.tap(again.getWindow().getDecorView(), R.id.title_right_btn);
		Drive.until("refusal", () -> "仅允许提交一次答卷, 您已提交过该试卷".equals(Drive.toast()), 5000);
		// The stored results must still equal the first submission's rows.
		assertEquals(rows, srv.store().all("examresults"));
	}

	/** The runner of the intent, with its question pages loaded from the server. */
	private CWeikeExamRunnerActivity runner(Intent intent) {
		assertEquals(CWeikeExamRunnerActivity.class.getName(), intent.getComponent().getClassName());
		CWeikeExamRunnerActivity runner = Robolectric.buildActivity(CWeikeExamRunnerActivity.class, intent).setup().get();
		ViewPager pager = runner.findViewById(R.id.id_viewpager);
		// Three pages, one per question of the paper. This must change if the seed's paper
		// changes.
		Drive.until("questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3, 5000);
		return runner;
	}

	/** Goes to the question's page and taps the options with these keys. */
	private static void tick(CWeikeExamRunnerActivity runner, int page, String... keys) {
		ViewPager pager = runner.findViewById(R.id.id_viewpager);
		// Jump without smooth scrolling, then idle the main looper so the page's fragment has a
		// view before it is read.
		pager.setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment question = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		for (String key : keys) {
			// Options are found by their view tag, which equals the option key, such as "A".
			Drive.tap(question.getView().findViewWithTag(key));
		}
	}

	/** A leftward fling on the launcher, as the user swipes to start. */
	private static void swipeLeft(CWeikeExamLauncerActivity launcher) {
		// DOWN at x 600 to UP at x 100 within 30 ms, all at the same y: a quick 500 px move to the
		// left.
		long t = SystemClock.uptimeMillis();
		launcher.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		launcher.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 400, 0));
		launcher.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
		launcher.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
