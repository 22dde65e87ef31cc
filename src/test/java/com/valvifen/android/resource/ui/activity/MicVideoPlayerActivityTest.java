/*
 * Drives MicVideoPlayerActivity under Robolectric with intents built the way a caller passes a
 * cached video path, covering both the playable and the refused cases. One test starts the player
 * with a path and ids, sees the loading indicator and closes it with the back button. It then
 * starts a second player with an empty path and expects it to finish at once with a toast. The
 * other test fires the fake surface holder's creation callbacks by hand, so the player tries to
 * open a file that does not exist, and expects an error toast with the loading indicator hidden.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/** The full-screen player, opened as the WeiKe chapter list opens it for a cached video. */
@RunWith(RobolectricTestRunner.class)
public class MicVideoPlayerActivityTest {

	@Test
	public void playsTheGivenVideoAndRefusesAnEmptyOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicVideoPlayerActivity.class);
		// The offset is the length of MainerConfig.COMMON_MARKS, cast so the extra is stored as a
		// long rather than an int.
		intent.putExtra("offset", (long) MainerConfig.COMMON_MARKS.length);
		intent.putExtra("video_url", "/sdcard/videos/7_c1.mp4");
		intent.putExtra("weikeid", 7L);
		intent.putExtra("chapterid", 1L);
		// setup() runs create, start, postCreate, resume and visible, so the player has already
		// read its extras when the assertions run.
		MicVideoPlayerActivity player = Robolectric.buildActivity(MicVideoPlayerActivity.class, intent).setup().get();
		assertFalse(player.isFinishing());
		// No surface callback has fired at this point, and the loading indicator is already shown.
		assertEquals(View.VISIBLE, player.findViewById(R.id.pb_loading).getVisibility());
		Drive.tap(player.findViewById(R.id.iv_back));
		assertTrue(player.isFinishing());

		Intent empty = new Intent(RuntimeEnvironment.getApplication(), MicVideoPlayerActivity.class);
		// An empty path with no other extras must end the player during setup itself.
		empty.putExtra("video_url", "");
		MicVideoPlayerActivity none = Robolectric.buildActivity(MicVideoPlayerActivity.class, empty).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("视频地址无效", Drive.toast());
	}

	@Test
	public void aDeletedCachedVideoShowsAnErrorWhenTheSurfaceComes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MicVideoPlayerActivity.class);
		intent.putExtra("offset", (long) MainerConfig.COMMON_MARKS.length);
		intent.putExtra("video_url", "/sdcard/videos/7_gone.mp4");
		MicVideoPlayerActivity player = Robolectric.buildActivity(MicVideoPlayerActivity.class, intent).setup().get();
		// Robolectric's SurfaceView shadow never creates a real surface, so the test takes its
		// fake holder and calls the registered callbacks itself.
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) player.findViewById(R.id.sv_video)).getFakeSurfaceHolder();
		// The callbacks are copied into a new list first, so a callback that adds or removes
		// itself while handling surfaceCreated does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The file is absent, so opening it fails once the surface arrives; the player reports
		// this with a toast and hides the spinner.
		assertEquals("视频播放失败", Drive.toast());
		assertEquals(View.GONE, player.findViewById(R.id.pb_loading).getVisibility());
	}
}
