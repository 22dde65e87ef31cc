package zzsmoke;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.activity.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** SCRATCH: opens every main-version screen and records exceptions. Not to stay in the repo. */
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {

	static final String OUT = "/tmp/zzsmoke-out.txt";
	private StubServer srv;
	private ServiceController<MainerService> service;
	private final List<Throwable> bg = new ArrayList<Throwable>();

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			synchronized (bg) {
				bg.add(e);
			}
		});
		try {
			service = Drive.startService();
		} catch (Throwable e) {
			out("!! service start: " + trace(e));
		}
	}

	@After
	public void down() {
		try {
			if (service != null) {
				service.destroy();
			}
		} catch (Throwable e) {
			out("!! service destroy: " + trace(e));
		}
		srv.stop();
	}

	static synchronized void out(String s) {
		try (FileWriter w = new FileWriter(OUT, true)) {
			w.write(s + "\n");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String trace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (String line : sw.toString().split("\n")) {
			boolean at = line.trim().startsWith("at ");
			if (at && (line.contains("org.robolectric") || line.contains("org.junit") || line.contains("java.base") || line.contains("jdk.internal")
					|| line.contains("android.app.") || line.contains("android.os.") || line.contains("java.lang.reflect") || line.contains("sun.reflect"))) {
				continue;
			}
			if (at && ++n > 12) {
				continue;
			}
			if (!at) {
				n = 0;
			}
			b.append("      ").append(line.trim()).append("\n");
		}
		return b.toString();
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** intent with extras given as key, value pairs. */
	static Intent I(Class<?> c, Object... kv) {
		Intent i = new Intent(ctx(), c);
		return X(i, kv);
	}

	@SuppressWarnings("unchecked")
	static Intent X(Intent i, Object... kv) {
		for (int k = 0; k < kv.length; k += 2) {
			String key = (String) kv[k];
			Object v = kv[k + 1];
			if (v instanceof String) i.putExtra(key, (String) v);
			else if (v instanceof Long) i.putExtra(key, (Long) v);
			else if (v instanceof Integer) i.putExtra(key, (Integer) v);
			else if (v instanceof Boolean) i.putExtra(key, (Boolean) v);
			else if (v instanceof String[]) i.putExtra(key, (String[]) v);
			else if (v instanceof ArrayList) i.putStringArrayListExtra(key, (ArrayList<String>) v);
		}
		return i;
	}

	static class S {
		final String name;
		final Class<? extends Activity> cls;
		final Intent intent;

		S(String name, Class<? extends Activity> cls, Intent intent) {
			this.name = name;
			this.cls = cls;
			this.intent = intent;
		}
	}

	static S s(Class<? extends Activity> c, Object... kv) {
		return new S(c.getSimpleName(), c, I(c, kv));
	}

	static S s(String name, Class<? extends Activity> c, Intent i) {
		i.setComponent(new android.content.ComponentName(ctx(), c));
		return new S(name, c, i);
	}

	List<S> screens() {
		String base = srv.baseURL();
		String img = makeImage();
		ArrayList<String> tags = new ArrayList<String>(Arrays.asList("阅读区"));
		ArrayList<String> imgs = new ArrayList<String>(Arrays.asList(img));
		List<S> l = new ArrayList<S>();
		for (int p = 0; p < 4; p++) {
			l.add(s("CContainerActivity#" + p, CContainerActivity.class, MainerIntentCaller.getContainerIntent(ctx(), p)));
		}
		l.add(s(CAboutUsActivity.class));
		l.add(s(CAdvertisementActivity.class, "adid", 1L, "filepath", "startad1.jpg", "title", "幼教资源周", "weburl", base + "/web/docs/3001", "linktype", 1,
				"restype", 1, "resid", 3001L, "aresid", 3001L, "arestype", 1, "atitle", "幼教资源周", "alinktype", 1, "moduletype", 0));
		l.add(s(CArticleSearchActivity.class, "forumid", 5001L, "speakerid", 1001L));
		l.add(s("CAssignmentEditActivity#new", CAssignmentEditActivity.class, MainerIntentCaller.getAssignmentEditIntent(ctx(), true, 0, -1)));
		l.add(s(CCataResActivity.class.getSimpleName(), CCataResActivity.class, MainerIntentCaller.getCataResourcesIntent(ctx(), 1, "教学活动", 0, "", 0)));
		l.add(s("CDynamicResActivity", CDynamicResActivity.class, MainerIntentCaller.getDynamicPageIntent(ctx(), 10, 1, 0)));
		l.add(s("CFavoriteDirResourcesActivity", CFavoriteDirResourcesActivity.class, MainerIntentCaller.getFavoriteDirResourcesIntent(ctx(), 0, "默认收藏夹")));
		l.add(s(CFeatureActivity.class));
		l.add(s("CGuidActivity", CGuidActivity.class, MainerIntentCaller.getGuidIntent(ctx(), 0)));
		l.add(s(CGuidePrivacyActivity.class));
		l.add(s(CHomeWorksActivity.class, "assignment_id", 1L));
		l.add(s(CImgsChooserActivity.class, "class_from", CReelChgImgActivity.class.getName(), "max_chooser_count", 9));
		l.add(s(CImgsViewerActivity.class, "imgs", new String[] { img, base + "/file/?filename=a.jpg" }, "index", 0));
		l.add(s(CInvoiceAppliedActivity.class));
		l.add(s(CInvoiceContactInfoActivity.class, "selectedCount", 1, "amount", 100L));
		l.add(s("CInvoiceContactInfoActivity#info", CInvoiceContactInfoActivity.class, I(CInvoiceContactInfoActivity.class, "invoiceId", 1L, "invoiceInfo", true)));
		l.add(s(CInvoiceNoAppliedActivity.class));
		l.add(s(CMainerActivity.class));
		l.add(s("CMyIntegralAcivity", CMyIntegralAcivity.class, MainerIntentCaller.getMyIntegralIntent(ctx())));
		l.add(s(CPaymentActivity.class, "chargeflag", 1, "creditprice", 10, "rmbprice", 100, "buyid", 0, "resid", 3301L, "restype", 1, "title", "大班数学活动设计合集",
				"author", "王晓老师", "brief", "合集", "image", "a.jpg"));
		l.add(s(CPaymentGroupActivity.class, "resid", 3301L, "restype", 1, "image", "a.jpg", "title", "大班数学活动设计合集", "author", "王晓老师"));
		l.add(s(CPaymentGroupApprovalActivity.class, "image", "a.jpg", "title", "大班数学活动设计合集", "author", "王晓老师"));
		l.add(s(CPersonalReelsActivity.class));
		l.add(s(CRealtimeADActivity.class, "id", 1L, "imageurl", base + "/file/?filename=startad1.jpg"));
		l.add(s(CReelChgImgActivity.class, "current_img_count", 0, "class_from", CReelEditActivity.class.getName()));
		l.add(s("CReelEditActivity#new", CReelEditActivity.class, MainerIntentCaller.getReelEditIntent(ctx(), true, -1, tags, "区角环创", 0)));
		l.add(s("CReelEditActivity#edit", CReelEditActivity.class, MainerIntentCaller.getReelEditIntent(ctx(), false, 3201, null, "区角环创", 0)));
		l.add(s(CReelGradesActivity.class));
		l.add(s(CReelShowActivity.class, "title", "作品秀"));
		l.add(s(CReelShowCatsActivity.class));
		l.add(s("CReelTagSearchResultActivity", CReelTagSearchResultActivity.class, MainerIntentCaller.getTagReelsIntent(ctx(), "阅读区", "", -1)));
		l.add(s(CReelTagsActivity.class, "reel_cat_id", 61));
		l.add(s(CResourceCatalogListActivity.class));
		l.add(s(CResourceCommentActivity.class, "res_id", 3001L));
		l.add(s(CResourceCommentInputActivity.class, "comtype", 1, "resId", 3001L));
		l.add(s(CResourceSearchActivity.class, "res_type_cat_id", 1L));
		l.add(s(CResourceSearchResultActivity.class, "res_search_key", "小班", "res_type_cat_id", 0L, "res_resource_grade", 0, "res_resource_filter", "",
				"res_search_firstsid", 0L, "res_search_wordsrc", 0, "searchtype", 0));
		l.add(s(CResourceSearchAuthorResultActivity.class, "res_search_key", "王"));
		l.add(s(CResourceSoundRecordActivity.class));
		l.add(s("CResourceSpecialActivity", CResourceSpecialActivity.class, MainerIntentCaller.getSeriesIntent(ctx(), "小班语言主题专题", 3006, 0)));
		l.add(s(CResourceSpecialTypedActivity.class, "res_type_from", 0, "res_type_cat_is_has_grade", true, "res_type_cat_id", 1L, "res_type_cat_name", "教学活动"));
		l.add(s(CScreenShotActivity.class, "url", base + "/web/docs/3001"));
		l.add(s("CShareActivity", CShareActivity.class, MainerIntentCaller.getShareIntent()));
		l.add(s(CUserBoughtArticleActivity.class));
		l.add(s(CUserCameraActivity.class, "localimageType", 801));
		l.add(s(CUserChgLogoActivity.class));
		l.add(s(CUserChgPassActivity.class));
		l.add(s(CUserChgPhoneActivity.class));
		l.add(s(CUserCutPicturesActivity.class, "localimageType", 801, "localimageUrl", img));
		l.add(s(CUserEmotionCornerActivity.class, "userid", 1001L));
		l.add(s(CUserExitDialog.class));
		l.add(s(CUserFansListActivity.class, "userid", 1001L));
		l.add(s(CUserFavoriteActivity.class));
		l.add(s(CUserFollowListActivity.class, "userid", 1001L));
		l.add(s(CUserHomePageActivity.class, "userid", 1001L));
		l.add(s("CUserHomePageActivity#fromprofile", CUserHomePageActivity.class, I(CUserHomePageActivity.class, "userid", 1001L, "fromprofile", true)));
		l.add(s(CUserInitPassActivity.class, "phonenum", "13800000009", "smscode", "123456"));
		l.add(s(CUserInitPhoneActivity.class));
		l.add(s(CUserLectureActivity.class, "userid", 1001L));
		l.add(s(CUserLogOffDialog.class));
		l.add(s("CUserLogonActivity", CUserLogonActivity.class, MainerIntentCaller.getLogonIntent()));
		l.add(s("CUserMessage7Activity", CUserMessage7Activity.class, MainerIntentCaller.getMessageCommentIntent(ctx(), 0, 0)));
		l.add(s("CUserMessage8Activity", CUserMessage8Activity.class, MainerIntentCaller.getMessageApproveIntent(ctx(), 0, 0)));
		l.add(s("CUserMessage9Activity", CUserMessage9Activity.class, MainerIntentCaller.getMessageFavoriteIntent(ctx(), 0, 0)));
		l.add(s("CUserMessage10Activity", CUserMessage10Activity.class, MainerIntentCaller.getMessageSubscribeIntent(ctx(), 0, 0)));
		l.add(s("CUserMessage12Activity", CUserMessage12Activity.class, MainerIntentCaller.getMessageJobsIntent(ctx(), base + "/web/docs/3001", 0, 0)));
		l.add(s(CUserMessageSettingActivity.class));
		l.add(s(CUserPaidOrderActivity.class));
		l.add(s(CUserProfileEditActivity.class));
		l.add(s(CUserProfileViewActivity.class));
		l.add(s(CUserReelShowActivity.class, "userid", 1001L));
		l.add(s(CUserRegisterPassActivity.class, "phonenum", "13800000009", "smscode", "123456"));
		l.add(s(CUserRegisterPhoneActivity.class));
		l.add(s(CUserRetrievePassActivity.class, "phonenum", "13800000001", "smscode", "123456"));
		l.add(s(CUserRetrievePhoneActivity.class));
		l.add(s(CUserRoleSecActivity.class));
		l.add(s(CUserSettingActivity.class));
		l.add(s(CUserValidatePassActivity.class));
		l.add(s(CVideoFullScreenActivity.class, "video_url", base + "/file/?filename=v.mp4", "class_name", CViewerActivity.class.getName(), "elapse_time", 0,
				"video_duration", 1000, "video_auto_play", false));
		l.add(s(CVideoPlayerActivity.class, "video_url", base + "/file/?filename=v.mp4", "class_name", CViewerActivity.class.getName(), "elapse_time", 0,
				"video_duration", 1000, "video_auto_play", false, "is_live", false));
		l.add(s(CVideosChooserActivity.class, "class_from", CReelChgImgActivity.class.getName(), "max_chooser_count", 9));
		l.add(s("CViewerActivity", CViewerActivity.class, MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc", "xbd__edu", base + "/web/docs/3001",
				"false", "小班语言活动: 小兔乖乖", "true", "true", 3001, -1, 1)));
		l.add(s(CWebImgsChooserActivity.class, "action_url", base + "/web/docs/3001", "method", "post"));
		l.add(s("CWeikeExamLauncerActivity", CWeikeExamLauncerActivity.class, MainerIntentCaller.getWeikeExamIntent(ctx(), 6, 3101, 1, 7001)));
		l.add(s("CWeikeExamResultActivity", CWeikeExamResultActivity.class, MainerIntentCaller.getWeikeExamResultIntent(ctx(), 7001)));
		l.add(s(CWeikeExamRunnerActivity.class, "_weike_exam_pageid_", 7001L));
		l.add(s("CreditActivity", CreditActivity.class, MainerIntentCaller.getScoreIntent(ctx(), base + "/credits/storehome/index", 0)));
		l.add(s(EmotionalCornerActivity.class, "title", "优意天"));
		l.add(s("EmotionalCornerCommentActivity", EmotionalCornerCommentActivity.class, MainerIntentCaller.getEmotionalCornerCommentIntent(ctx(), 1, 1, 0, null, false)));
		l.add(s("EmotionalCornerEditActivity", EmotionalCornerEditActivity.class, MainerIntentCaller.getEmotionalCornerEditIntent(ctx())));
		l.add(s("EmotionalCornerSingleActivity", EmotionalCornerSingleActivity.class, MainerIntentCaller.getEmotionalCornerSingleIntent(ctx(), 1)));
		l.add(s("FavDirsChooserActivity", FavDirsChooserActivity.class, MainerIntentCaller.getFavDirsChooserIntent(ctx(), 3001, 1, 0)));
		l.add(s("ForumChatRoomActivity", ForumChatRoomActivity.class, MainerIntentCaller.getChatroomIntent(ctx(), 5001, 0)));
		l.add(s("ForumsActivity", ForumsActivity.class, MainerIntentCaller.getForumsIntent(ctx(), 0)));
		l.add(s("ForumsSpecialActivity", ForumsSpecialActivity.class, MainerIntentCaller.getChatroomSpecialIntent(ctx(), 5001, 0)));
		l.add(s(ImageChooserActivity.class, "selectedCount", 0));
		l.add(s(ImageLocalChooserActivity.class, "maxImageCount", 9, "position", 0, "allImages", imgs, "selectedImages", new ArrayList<String>()));
		l.add(s("KnowledgeActivity", KnowledgeActivity.class, MainerIntentCaller.getKnowledgeIntent(ctx(), "知识角", 0)));
		l.add(s(KnowledgeListActivity.class, "catId", 1, "catName", "儿童发展"));
		l.add(s(MicVideoPlayerActivity.class, "video_url", base + "/file/?filename=v.mp4", "weikeid", 3101L, "chapterid", 1L, "offset", 0L));
		l.add(s("MyArticlesActivity", MyArticlesActivity.class, MainerIntentCaller.getUserArticlesIntent(ctx(), 1001)));
		l.add(s("MyMessageActivity", MyMessageActivity.class, MainerIntentCaller.getMyMessageIntent(ctx())));
		l.add(s("SubscribeActivity", SubscribeActivity.class, MainerIntentCaller.getSubscribeIntent(ctx(), "订阅", 0)));
		l.add(s(SubscribeAddActivity.class));
		l.add(s(SubscribeAuthorActivity.class, "authoruserid", 1001L, "authorname", "王晓老师"));
		l.add(s(SubscribeSearchActivity.class));
		l.add(s("WeiClassResActivity", WeiClassResActivity.class, MainerIntentCaller.getWeiKeIntent(ctx(), 3101, 0)));
		l.add(s(WeiKeLearningsActivity.class, "resid", 3101L, "weike_title", "微课: 小班语言活动怎么设计"));
		l.add(s("WeiKesActivity", WeiKesActivity.class, MainerIntentCaller.getWeiKesIntent(ctx(), 0)));
		l.add(s(WeiKesAskActivity.class, "res_id", 3101L));
		l.add(s(WeiKesAskSearchActivity.class, "res_id", 3101L));
		l.add(s(WeiKesUserTeamActivity.class, "resid", 3101L, "master", true));
		l.add(s(WeiKesUserTeamApplyActivity.class, "resid", 3101L));
		return l;
	}

	static String makeImage() {
		try {
			File f = new File(ctx().getCacheDir(), "smoke.png");
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
			try (FileOutputStream o = new FileOutputStream(f)) {
				b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Set<String> only() {
		try {
			if (new File("/tmp/zzsmoke-only.txt").exists()) {
				Set<String> s = new HashSet<String>();
				for (String line : Files.readAllLines(Paths.get("/tmp/zzsmoke-only.txt"))) {
					if (!line.trim().isEmpty()) s.add(line.trim());
				}
				return s;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private final List<Throwable> errs = new ArrayList<Throwable>();

	private void idle(long realMs) {
		long end = System.currentTimeMillis() + realMs;
		do {
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable e) {
				errs.add(e);
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
	}

	private void advance(long ms) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		} catch (Throwable e) {
			errs.add(e);
		}
	}

	static void pagers(View v, List<ViewPager> found) {
		if (v instanceof ViewPager) found.add((ViewPager) v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) pagers(g.getChildAt(i), found);
		}
	}

	void run(String mode) {
		Set<String> only = only();
		for (S sc : screens()) {
			if (only != null && !only.contains(sc.name) && !only.contains(sc.cls.getSimpleName())) continue;
			errs.clear();
			synchronized (bg) {
				bg.clear();
			}
			ShadowLog.clear();
			ShadowToast.reset();
			ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
			PrintStream oldErr = System.err;
			System.setErr(new PrintStream(errBuf, true));
			ActivityController<? extends Activity> c = null;
			String stage = "setup";
			try {
				c = Robolectric.buildActivity(sc.cls, sc.intent);
				c.setup();
				stage = "idle";
				idle(1200);
				advance(3000);
				idle(600);
				stage = "pagers";
				List<ViewPager> ps = new ArrayList<ViewPager>();
				pagers(c.get().getWindow().getDecorView(), ps);
				for (ViewPager p : ps) {
					if (p.getAdapter() == null) continue;
					for (int i = 0; i < p.getAdapter().getCount() && i < 6; i++) {
						try {
							p.setCurrentItem(i, false);
						} catch (Throwable e) {
							errs.add(e);
						}
						idle(500);
					}
				}
				stage = "destroy";
				c.pause().stop().destroy();
				idle(200);
			} catch (Throwable e) {
				errs.add(0, new RuntimeException("at stage " + stage, e));
			} finally {
				System.setErr(oldErr);
			}
			StringBuilder r = new StringBuilder();
			for (Throwable e : errs) r.append("   EXC ").append(trace(e));
			synchronized (bg) {
				for (Throwable e : bg) r.append("   BG ").append(trace(e));
			}
			for (ShadowLog.LogItem li : ShadowLog.getLogs()) {
				if (li.throwable != null || li.type >= Log.ERROR) {
					r.append("   LOG ").append(li.tag).append(": ").append(li.msg).append("\n");
					if (li.throwable != null) r.append(trace(li.throwable));
				}
			}
			String err = errBuf.toString();
			if (err.contains("Exception") || err.contains("Error")) {
				StringBuilder b = new StringBuilder();
				int n = 0;
				for (String line : err.split("\n")) {
					if (line.contains("Exception") || line.contains("Error") || line.contains("Caused")) {
						b.append("      ").append(line.trim()).append("\n");
						n = 0;
					} else if (line.trim().startsWith("at ") && n++ < 4 && !line.contains("java.base")) {
						b.append("        ").append(line.trim()).append("\n");
					}
				}
				r.append("   STDERR\n").append(b.length() > 6000 ? b.substring(0, 6000) : b.toString());
			}
			List<String> toasts = new ArrayList<String>();
			for (android.widget.Toast t : ShadowToast.getShownToasts()) {
				String tx = shadowOf(t).getTextOfToast();
				if (tx == null && t.getView() != null) {
					View m = t.getView().findViewById(android.R.id.message);
					if (m instanceof android.widget.TextView) tx = ((android.widget.TextView) m).getText().toString();
				}
				toasts.add(tx);
			}
			String head = (errs.isEmpty() && bg.isEmpty() ? "OK   " : "FAIL ") + mode + " " + sc.name + (toasts.isEmpty() ? "" : "  toasts=" + toasts);
			out(head + (r.length() > 0 ? "\n" + r : ""));
		}
	}

	@Test
	public void loggedIn() {
		AsUser.logon(srv, 1001);
		run("user");
	}

	@Test
	public void anonymous() {
		if (!new File("/tmp/zzsmoke-anon").exists()) return;
		run("anon");
	}
}
