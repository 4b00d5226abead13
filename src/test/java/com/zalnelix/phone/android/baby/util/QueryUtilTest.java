/*
 * Checks QueryUtil and UserUtils against the in-process content server that setUp starts or
 * reuses: category lists, paging of article and comment lists, and registering then logging in.
 * Every expected value depends on the server's sample content.
 */
package com.zalnelix.phone.android.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class QueryUtilTest {
	private QueryUtil query;

	@Before
	public void setUp() throws Exception {
		// start returns the server already running in this JVM, so each setUp shares one server
		// together with the accounts and comments posted to it.
		ContentServer.start();
		query = QueryUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void flatCategoryListsFollowTheFirstCharacterRule() {
		assertEquals(Arrays.asList("儿童疾病--14", "妈咪健康--2", "宝宝喂养--3"), query.getOneClass());
		// getTwoClass is given the first-level label in "name(count)" form and answers entries in
		// "name--count" form.
		assertEquals(Arrays.asList("感冒发烧--12", "腹泻--2"), query.getTwoClass("儿童疾病(14)"));
		assertEquals(Arrays.asList("母乳喂养--2", "辅食添加--1"), query.getTwoClass("宝宝喂养(3)"));
		assertEquals(Arrays.asList("童话故事--12", "寓言故事--2", "成语故事--1"),
				query.getOneStoryClass(new ArrayList<String>(), true));
	}

	@Test
	public void universityListsKeepTheServersOrder() {
		assertEquals(Arrays.asList("奶粉--13", "尿裤--3"), query.getOneCommentClass(new ArrayList<String>()));
		assertEquals(Arrays.asList("贝恩乐--4", "小羊星--4", "安贝儿--5"), query.getCommentTwoClassByBrand("奶粉(13)"));
	}

	@Test
	public void aSecondPageContinuesTheFirstAndThenTheListEnds() {
		ColonelInfoAndNum first = query.queryColonelList(0, 10, "select", "儿童疾病", "感冒发烧", null, null);
		ColonelInfoAndNum second = query.queryColonelList(10, 10, "select", "儿童疾病", "感冒发烧", null, null);
		// Asking from row 12, past the 12 rows of this category, gives null rather than an empty
		// list.
		ColonelInfoAndNum after = query.queryColonelList(12, 10, "select", "儿童疾病", "感冒发烧", null, null);
		assertEquals(10, first.colonellist.length);
		assertEquals("101", first.colonellist[0].id);
		assertEquals(2, second.colonellist.length);
		assertEquals("111", second.colonellist[0].id);
		assertNull(after);
		assertTrue(query.queryColonelList(0, 10, "SearchList", "腹泻", null, null, null).colonellist[0].title.contains("腹泻"));
	}

	@Test
	public void aProductsCommentsArePaged() {
		ColonelInfoAndNum first = query.queryCommentList(0, 10, "commentList", null, "com55");
		assertEquals(10, first.colonellist.length);
		assertEquals("豆豆妈", first.colonellist[0].user);
		assertEquals(0, first.start);
	}

	@Test
	public void registerThenLogIn() {
		UserUtils users = new UserUtils(RuntimeEnvironment.getApplication(), null);
		// System.nanoTime makes each run register a new name on a server that keeps its accounts
		// for the life of the JVM.
		String name = "mama" + System.nanoTime();
		String uid = users.reg(name, "secret", name + "@example.com");
		assertTrue(uid, uid.matches("\\{\"uid\":\"\\d+\"\\}"));
		// Reusing the name gives "-1" and a name starting with a digit gives "-3"; each attempt
		// has a fresh email, so only the name decides the answer.
		assertEquals("-1", users.reg(name, "other", "x" + name + "@example.com"));
		assertEquals("-3", users.reg("1" + name, "secret", "y" + name + "@example.com"));
		// login answers the bare uid, which is the digits of the registration answer.
		assertEquals(uid.replaceAll("\\D", ""), users.login(name, "secret"));
		assertEquals("0", users.login(name, "wrong"));
	}
}
