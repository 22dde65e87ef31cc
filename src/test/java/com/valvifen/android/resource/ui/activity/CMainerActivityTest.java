package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.application.MainerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher opened by a link: an xbdedu:// link and a file: link both end in the web viewer
 * with the link's values as the viewer's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class CMainerActivityTest {

	private MainerApplication mapp;

	@Before
	public void up() {
		mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		// Granted before the launcher runs.
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void xbdeduLinkOpensTheViewer() {
		// para1 and para3 are encoded so the URL's own ':' and '/' and the non-ASCII title survive
		// query parsing.
		Intent viewer = launch("xbdedu://res/viewer?verc=10&sign=s1&para1=" + Uri.encode("http://host.test/a/1.html")
				+ "&para2=true&para3=" + Uri.encode("活动") + "&para4=true&para5=false");
		assertEquals("res", viewer.getStringExtra("domain"));
		assertEquals("viewer", viewer.getStringExtra("action"));
		assertEquals("10", viewer.getStringExtra("verc"));
		assertEquals("s1", viewer.getStringExtra("sign"));
		assertEquals("http://host.test/a/1.html", viewer.getStringExtra("para1"));
		assertEquals("true", viewer.getStringExtra("para2"));
		// the link's para3 is the title, para4/para5 the bar flags
		assertEquals("活动", viewer.getStringExtra("para5"));
		assertEquals("true", viewer.getStringExtra("para3"));
		assertEquals("false", viewer.getStringExtra("para4"));
		// para8 is not in the link; the launcher adds it.
		assertEquals(12, viewer.getIntExtra("para8", -1));
	}

	@Test
	public void fileLinkOpensTheViewerOnTheFile() {
		Intent viewer = launch("file:///sdcard/Download/plan.pdf");
		assertEquals("viewer", viewer.getStringExtra("action"));
		assertEquals("file:///sdcard/Download/plan.pdf", viewer.getStringExtra("para1"));
		// A file link gives para2 "0", not "true".
		assertEquals("0", viewer.getStringExtra("para2"));
	}

	/** Starts the launcher on the link; the screen it opens must be the viewer. */
	private Intent launch(String link) {
		Robolectric.buildActivity(CMainerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		Intent next = Drive.nextActivity("launcher moves on", 10000);
		// The started intent may name only an action, so the screen is found by resolving it
		// rather than reading its component.
		assertEquals(CViewerActivity.class.getName(), mapp.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		return next;
	}
}
