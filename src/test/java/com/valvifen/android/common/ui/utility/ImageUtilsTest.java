package com.valvifen.android.common.ui.utility;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

	/** common MainerService's upload compresses any file over 240 KB; a file that is no image gives false, so it goes up as it is. */
	@Test
	public void fileThatIsNoImageGivesFalse() throws Exception {
		File src = File.createTempFile("notes", ".txt");
		src.deleteOnExit();
		FileOutputStream out = new FileOutputStream(src);
		out.write(new byte[300 * 1024]);
		out.close();
		assertFalse(ImageUtils.compress(src.getPath(), src.getPath() + ".jpg", 1280F, 720F, 240 * 1024));
	}
}
