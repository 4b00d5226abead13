package com.zalnelix.phone.android.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	@Test
	public void stringRulesTheAccountAndShareJobsRestOn() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.getMD5("123456".getBytes()));
		assertTrue(StringUtil.isValidAddress("mama@example.com"));
		assertFalse(StringUtil.isValidAddress("mama@"));
		assertFalse(StringUtil.isValidAddress("mama.example.com"));
		assertEquals("a b", StringUtil.join(new String[] { "a", "b" }, " "));
		assertEquals("http://img.example/a.png", StringUtil.getImgSrc("<img src=\"http://img.example/a.png\"/>"));
		assertEquals("", StringUtil.timeStamp2Date(null, "yyyy-MM-dd"));
	}

	@Test
	public void articleFragmentsLoseTheirMarkupButKeepTheirIndent() {
		GlobalUtils g = GlobalUtils.getGlobalUtils();
		assertEquals("\u00A0多喝水 <少穿>", g.replace_html("&nbsp;多喝水 &lt;少穿&gt;</p>\n"));
		assertEquals("\u3000段落", g.replace_html("<b>\u3000段落</b></p>"));
		assertEquals("", g.replace_html("</p>"));
	}
}
