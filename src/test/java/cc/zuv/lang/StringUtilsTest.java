package cc.zuv.lang;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

	/** MainerApplication/ResourceType test IsEmpty(x) || IsNull(x): the text "null" from JSON must count as null. */
	@Test
	public void nullTextCountsAsNull() {
		assertTrue(StringUtils.IsNull("null"));
		assertTrue(StringUtils.IsNull(null));
		// Only the exact text "null" counts, not text that begins with it.
		assertFalse(StringUtils.IsNull("nullable"));
		assertFalse(StringUtils.NotNulL("null"));
		assertTrue(StringUtils.NotNulL("13800000000"));
		// "null" is not empty, which is why callers check both.
		assertFalse(StringUtils.IsEmpty("null"));
		assertTrue(StringUtils.IsEmpty(""));
		assertTrue(StringUtils.equalsIgnoreCase(null, null));
		assertFalse(StringUtils.equalsIgnoreCase(null, "a"));
	}

	/** SmartFile/CViewerActivity append the extension straight to a generated name, so it keeps the dot. */
	@Test
	public void fileExtKeepsDotAndIgnoresDottedFolders() {
		// The dot in the folder "a.b" is ignored, so a name without an extension gives "" even
		// when its folder has a dot.
		assertEquals(".jpg", StringUtils.getFileExt("/sdcard/a.b/photo.jpg", true));
		assertEquals("jpg", StringUtils.getFileExt("photo.jpg", false));
		assertEquals("", StringUtils.getFileExt("/sdcard/a.b/photo", true));
	}

	/** The push encoders write getByteLength as the prefix of a UTF-8 string: it must count bytes, not chars. */
	@Test
	public void byteLengthIsUtf8AndSubstringIsBounded() {
		// Two CJK characters take 3 UTF-8 bytes each: 6 bytes, where the char count would be 2.
		assertEquals(6, StringUtils.getByteLength("推送"));
		assertEquals(0, StringUtils.getByteLength(null));
		// An end index past the length is clamped rather than throwing.
		assertEquals("短标题", StringUtils.substring("短标题", 0, 20));
		assertEquals("ab", StringUtils.substring("abcdef", 0, 2));
		assertNull(StringUtils.substring(null, 0, 20));
	}
}
