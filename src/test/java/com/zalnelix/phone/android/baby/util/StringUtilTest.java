/*
 * Checks StringUtil's lenient parsing: malformed text and an int past Integer.MAX_VALUE give the
 * caller's default, and getImgSrc gives null for an img tag without a src.
 */
package com.zalnelix.phone.android.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void numbersThatCannotBeParsedGiveTheDefault() {
		assertEquals(1.5, StringUtil.parseDouble("1.5", -1), 0);
		assertEquals(-1, StringUtil.parseDouble("1.2.3", -1), 0);
		assertEquals(-1, StringUtil.parseDouble(".", -1), 0);
		assertEquals(42, StringUtil.parseInteger("42", -1));
		assertEquals(-1, StringUtil.parseInteger("12345678901", -1));
	}

	@Test
	public void anImageWithoutASourceGivesNoSource() {
		assertEquals("http://img.example/a.png", StringUtil.getImgSrc("<img src=\"http://img.example/a.png\"/>"));
		assertNull(StringUtil.getImgSrc("<img alt=\"a\"/>"));
	}
}
