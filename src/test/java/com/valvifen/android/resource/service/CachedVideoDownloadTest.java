package com.valvifen.android.resource.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.CacheFileFireEvent;
import com.valvifen.android.resource.persist.CachedFile;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/**
 * Offline cache of a chapter video: a download left half done is resumed from where it stopped
 * (HTTP range), and the finished file is the marker bytes followed by the whole video. A cached
 * video the user deletes is removed by the service on the app's own broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedVideoDownloadTest {

	@Rule
	public Served app = Served.withService();

	@Test
	public void resumesAHalfDoneDownload() throws Exception {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		byte[] video = new byte[50000];
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) (i * 31 + 7);
		}
		JsonObject f = new JsonObject();
		f.addProperty("filename", "chapter9.mp4");
		f.addProperty("type", "video/mp4");
		f.addProperty("filetype", 7);
		f.addProperty("size", video.length);
		f.addProperty("data", Base64.getEncoder().encodeToString(video));
		app.srv.store().insert("files", f);

		byte[] marks = MainerConfig.COMMON_MARKS;
		String serveruri = mapp.getVideoURL("chapter9.mp4");
		String cacheduri = mapp.getVideoSavePath(mapp, "9_chapter9.mp4");
		new File(cacheduri).getParentFile().mkdirs();
		// what an interrupted download left: the marks and the first 20000 bytes
		try (FileOutputStream out = new FileOutputStream(cacheduri + ".cache")) {
			out.write(marks);
			out.write(video, 0, 20000);
		}
		CachedFile item = new CachedFile(serveruri, cacheduri, "chapter9.mp4", "第一章", 9);
		mapp.putCachedFile(item);
		// as WeiChapterFragment.ProcCachedFile continues a recorded file
		EventBus.getDefault().post(new CacheFileFireEvent(item, CacheFileFireEvent.ACTION_RESUME));

		Drive.until("download finished", () -> new File(cacheduri).exists() && mapp.getCachedFile(serveruri, 9).getState() == 3, 20000);
		byte[] expected = new byte[marks.length + video.length];
		System.arraycopy(marks, 0, expected, 0, marks.length);
		System.arraycopy(video, 0, expected, marks.length, video.length);
		assertArrayEquals(expected, Files.readAllBytes(new File(cacheduri).toPath()));
		assertEquals(video.length, mapp.getCachedFile(serveruri, 9).getTotal());
	}

	@Test
	public void deletesACachedVideoOnTheAppsOwnBroadcast() throws Exception {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		String serveruri = mapp.getVideoURL("chapter8.mp4");
		String cacheduri = mapp.getVideoSavePath(mapp, "8_chapter8.mp4");
		new File(cacheduri).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cacheduri)) {
			out.write(MainerConfig.COMMON_MARKS);
		}
		CachedFile item = new CachedFile(serveruri, cacheduri, "chapter8.mp4", "第一章", 8);
		mapp.putCachedFile(item);
		// as the cached list deletes a video
		EventBus.getDefault().post(new CacheFileFireEvent(item, CacheFileFireEvent.ACTION_DESTROY));

		Drive.until("cached video deleted", () -> !new File(cacheduri).exists() && mapp.getCachedFile(serveruri, 8) == null, 10000);
		// the receiver that deletes takes no such broadcast from other apps
		assertTrue(Drive.notExported(mapp, "SERVICE_ACTION_CACHED_DESTROY"));
	}
}
