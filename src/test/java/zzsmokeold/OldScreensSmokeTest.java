package zzsmokeold;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.ui.activity.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** SCRATCH: opens every earlier-version screen; delete when done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyKidApplication.class)
public class OldScreensSmokeTest {

	static final File REPORT = new File("/tmp/zzsmokeold-report.txt");
	@Rule public TestName name = new TestName();
	final List<String> problems = new ArrayList<>();
	Thread.UncaughtExceptionHandler prev;

	@Before public void before() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowLog.clear();
		prev = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { synchronized (problems) { problems.add("UNCAUGHT in " + t.getName() + ": " + trace(e)); } });
	}

	@After public void after() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(prev);
		for (ShadowLog.LogItem li : ShadowLog.getLogs()) {
			if (li.throwable != null || li.type >= Log.ERROR) {
				problems.add("LOG " + li.type + " " + li.tag + ": " + li.msg + (li.throwable != null ? "\n" + trace(li.throwable) : ""));
			}
		}
		StringBuilder sb = new StringBuilder("##### " + name.getMethodName() + (problems.isEmpty() ? " OK" : " PROBLEMS " + problems.size()) + "\n");
		for (String p : problems) sb.append(p).append("\n");
		try (FileOutputStream out = new FileOutputStream(REPORT, true)) { out.write(sb.toString().getBytes("UTF-8")); }
	}

	static String trace(Throwable e) {
		StringWriter sw = new StringWriter(); e.printStackTrace(new PrintWriter(sw));
		StringBuilder sb = new StringBuilder(); int n = 0;
		for (String l : sw.toString().split("\n")) {
			if (l.contains("at org.robolectric") || l.contains("at org.junit") || l.contains("at java.base") || l.contains("at jdk.internal") || l.contains("at sun.")) continue;
			sb.append(l).append("\n"); if (++n > 40) break;
		}
		return sb.toString();
	}

	Intent it(Class<? extends Activity> c) { return new Intent(RuntimeEnvironment.getApplication(), c); }

	void open(Class<? extends Activity> c, Intent intent) {
		Activity a = null;
		try {
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
			ctl.setup();
			a = ctl.get();
		} catch (Throwable e) { problems.add("SETUP: " + trace(e)); }
		for (int i = 0; i < 3; i++) {
			try { shadowOf(Looper.getMainLooper()).idle(); } catch (Throwable e) { problems.add("IDLE: " + trace(e)); }
			try { Thread.sleep(400); } catch (InterruptedException e) { }
		}
		try { shadowOf(Looper.getMainLooper()).idle(); } catch (Throwable e) { problems.add("IDLE: " + trace(e)); }
		if (a != null) {
			problems.add(0, "INFO finishing=" + a.isFinishing() + " next=" + shadowOf(a).peekNextStartedActivity());
		}
	}

	@Test public void ChatActivity() { open(ChatActivity.class, it(ChatActivity.class)); }
	@Test public void ContainerActivity0() { open(ContainerActivity.class, it(ContainerActivity.class)); }
	@Test public void ContainerActivity3() { Intent i = it(ContainerActivity.class); i.putExtra("pagePostion", 3); open(ContainerActivity.class, i); }
	@Test public void FeatureActivity() { open(FeatureActivity.class, it(FeatureActivity.class)); }
	@Test public void MainerActivity() { open(MainerActivity.class, it(MainerActivity.class)); }
	@Test public void ProfileAboutUsClauseActivity() { Intent i = it(ProfileAboutUsClauseActivity.class); i.putExtra("legalurl", "http://localhost:1/legal.html"); open(ProfileAboutUsClauseActivity.class, i); }
	@Test public void ProfileAddSubscriptionActivity() { open(ProfileAddSubscriptionActivity.class, it(ProfileAddSubscriptionActivity.class)); }
	@Test public void ProfileAuthorActivity() { Intent i = it(ProfileAuthorActivity.class); i.putExtra("WEBVIEW.AUTHOR_ID", 12L); i.putExtra("WEBVIEW.AUTHOR_NAME", "author"); open(ProfileAuthorActivity.class, i); }
	@Test public void ProfileBindMobilenumber() { open(ProfileBindMobilenumber.class, it(ProfileBindMobilenumber.class)); }
	@Test public void ProfileCameraActivity() { Intent i = it(ProfileCameraActivity.class); i.putExtra("mylogoid", "7"); i.putExtra("localimageType", 801); open(ProfileCameraActivity.class, i); }
	@Test public void ProfileChangeLogoDialogActivity() { Intent i = it(ProfileChangeLogoDialogActivity.class); i.putExtra("mylogoid", "7"); open(ProfileChangeLogoDialogActivity.class, i); }
	@Test public void ProfileCopyRightsActivity() { open(ProfileCopyRightsActivity.class, it(ProfileCopyRightsActivity.class)); }
	@Test public void ProfileCutPicturesActivity() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
		Intent i = it(ProfileCutPicturesActivity.class); i.putExtra("mylogoid", "7"); i.putExtra("localimageType", 802); i.putExtra("localimageUrl", f.getAbsolutePath());
		open(ProfileCutPicturesActivity.class, i);
	}
	@Test public void ProfileDownloadActivity() { open(ProfileDownloadActivity.class, it(ProfileDownloadActivity.class)); }
	@Test public void ProfileEditInfoActivity() { open(ProfileEditInfoActivity.class, it(ProfileEditInfoActivity.class)); }
	@Test public void ProfileExitDialogStyleActivity() { open(ProfileExitDialogStyleActivity.class, it(ProfileExitDialogStyleActivity.class)); }
	@Test public void ProfileGestureSetupActivity() { open(ProfileGestureSetupActivity.class, it(ProfileGestureSetupActivity.class)); }
	@Test public void ProfileMyAnswerActivity() { open(ProfileMyAnswerActivity.class, it(ProfileMyAnswerActivity.class)); }
	@Test public void ProfileMyAnswerInfoActivity() { open(ProfileMyAnswerInfoActivity.class, it(ProfileMyAnswerInfoActivity.class)); }
	@Test public void ProfileMyArticleAcivity() { open(ProfileMyArticleAcivity.class, it(ProfileMyArticleAcivity.class)); }
	@Test public void ProfileMyFavoriteActivity() { open(ProfileMyFavoriteActivity.class, it(ProfileMyFavoriteActivity.class)); }
	@Test public void ProfileMyIntegralAcivity() { open(ProfileMyIntegralAcivity.class, it(ProfileMyIntegralAcivity.class)); }
	@Test public void ProfileMyMessageActivity() { open(ProfileMyMessageActivity.class, it(ProfileMyMessageActivity.class)); }
	@Test public void ProfileMySubscriptionActivity() { open(ProfileMySubscriptionActivity.class, it(ProfileMySubscriptionActivity.class)); }
	@Test public void ProfileMyquestionActivity() { open(ProfileMyquestionActivity.class, it(ProfileMyquestionActivity.class)); }
	@Test public void ProfileMyquestionInfoActivity() { open(ProfileMyquestionInfoActivity.class, it(ProfileMyquestionInfoActivity.class)); }
	@Test public void ProfilePasswordSetupActivity() { open(ProfilePasswordSetupActivity.class, it(ProfilePasswordSetupActivity.class)); }
	@Test public void ProfileSetNickNameActivity() { open(ProfileSetNickNameActivity.class, it(ProfileSetNickNameActivity.class)); }
	@Test public void ProfileSetPassWordActivity() { Intent i = it(ProfileSetPassWordActivity.class); i.putExtra("mobilephone", "13800000000"); i.putExtra("smscode", "1234"); open(ProfileSetPassWordActivity.class, i); }
	@Test public void ProfileSettingActivity() { open(ProfileSettingActivity.class, it(ProfileSettingActivity.class)); }
	@Test public void ProfileSettingBindNewMobileActivity() { open(ProfileSettingBindNewMobileActivity.class, it(ProfileSettingBindNewMobileActivity.class)); }
	@Test public void ProfileSettingFeedBackActivity() { open(ProfileSettingFeedBackActivity.class, it(ProfileSettingFeedBackActivity.class)); }
	@Test public void ProfileSettingMobileInfoModifyActivity() { open(ProfileSettingMobileInfoModifyActivity.class, it(ProfileSettingMobileInfoModifyActivity.class)); }
	@Test public void ProfileVerifyPasswordActivity() { open(ProfileVerifyPasswordActivity.class, it(ProfileVerifyPasswordActivity.class)); }
	@Test public void ResourceCommentActivity() { Intent i = it(ResourceCommentActivity.class); i.putExtra("resid", 5L); open(ResourceCommentActivity.class, i); }
	@Test public void ResourceFileActivity() { Intent i = it(ResourceFileActivity.class); i.putExtra("savePath", Environment.getExternalStorageDirectory().getAbsolutePath()); open(ResourceFileActivity.class, i); }
	@Test public void ResourceImgsBrowserActivity() { Intent i = it(ResourceImgsBrowserActivity.class); i.putExtra("imgs", new String[] { "http://localhost:1/a.png", "http://localhost:1/b.png" }); i.putExtra("index", 1); open(ResourceImgsBrowserActivity.class, i); }
	@Test public void ResourceSearchActivity() { open(ResourceSearchActivity.class, it(ResourceSearchActivity.class)); }
	@Test public void ResourceSearchActivityCat() { Intent i = it(ResourceSearchActivity.class); i.putExtra("RES.SEARCH.CATID", 3); i.putExtra("RES.SEARCH.TAGID", 0); i.putExtra("RES.SEARCH.SORT", "new"); open(ResourceSearchActivity.class, i); }
	@Test public void ResourceSearchResultActivity() { Intent i = it(ResourceSearchResultActivity.class); i.putExtra("keyword", "math"); i.putExtra("RES.SEARCH.CATID", 3); i.putExtra("RES.SEARCH.TAGID", 0); i.putExtra("RES.SEARCH.SORT", "new"); open(ResourceSearchResultActivity.class, i); }
	@Test public void ResourceSpecialActivity() { Intent i = it(ResourceSpecialActivity.class); i.putExtra("WEBVIEW.RESID", 5); i.putExtra("WEBVIEW.TITLE", "special"); open(ResourceSpecialActivity.class, i); }
	@Test public void ResourceTypeActivity() { Intent i = it(ResourceTypeActivity.class); i.putExtra("catId", "3"); i.putExtra("catName", "cat"); open(ResourceTypeActivity.class, i); }
	@Test public void ResourceTypeActivity2() { Intent i = it(ResourceTypeActivity2.class); i.putExtra("isHasGrade", 1); i.putExtra("catId", 3); i.putExtra("catName", "cat"); open(ResourceTypeActivity2.class, i); }
	@Test public void ResourceWebImgsChooserActivity() { Intent i = it(ResourceWebImgsChooserActivity.class); i.putExtra("fileupload.action.url", "http://localhost:1/upload"); i.putExtra("fileupload.method", "post"); open(ResourceWebImgsChooserActivity.class, i); }
	@Test public void ResourceWebViewerActivity() { open(ResourceWebViewerActivity.class, web(ResourceWebViewerActivity.class)); }
	@Test public void ResourceWebViewerActivity2() { open(ResourceWebViewerActivity2.class, web(ResourceWebViewerActivity2.class)); }
	Intent web(Class<? extends Activity> c) { Intent i = it(c); i.putExtra("WEBVIEW.URL", "http://localhost:1/r/5.html"); i.putExtra("WEBVIEW.TITLE", "t"); i.putExtra("WEBVIEW.RESID", 5); i.putExtra("WEBVIEW.BOTTOM.SHOW", true); i.putExtra("WEBVIEW.LOADING.SHOW", true); i.putExtra("WEBVIEW.AUTHOR.SHOW", true); return i; }
	@Test public void UserFindPassActivity() { open(UserFindPassActivity.class, it(UserFindPassActivity.class)); }
	@Test public void UserFindPassResetActivity() { Intent i = it(UserFindPassResetActivity.class); i.putExtra("MOBILE", "13800000000"); i.putExtra("SMSCODE", "1234"); open(UserFindPassResetActivity.class, i); }
	@Test public void UserFindPassVerifyActivity() { Intent i = it(UserFindPassVerifyActivity.class); i.putExtra("MOBILE", "13800000000"); i.putExtra("SMSCODE", "1234"); open(UserFindPassVerifyActivity.class, i); }
	@Test public void UserInitPassActivity() { open(UserInitPassActivity.class, it(UserInitPassActivity.class)); }
	@Test public void UserLogonActivity() { open(UserLogonActivity.class, it(UserLogonActivity.class)); }
	@Test public void UserLogonActivity1() { Intent i = it(UserLogonActivity.class); i.putExtra("logonTag", 1); open(UserLogonActivity.class, i); }
	@Test public void UserRegisteredActivity() { open(UserRegisteredActivity.class, it(UserRegisteredActivity.class)); }
	@Test public void UserSetPassWordActivity() { Intent i = it(UserSetPassWordActivity.class); i.putExtra("mobilephone", "13800000000"); i.putExtra("smscode", "1234"); open(UserSetPassWordActivity.class, i); }
}
