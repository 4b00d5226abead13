/*
 * Drives the topic screens under Robolectric: the topic grid loads and is refreshed, its first
 * topic opens an article list that pages in more rows on scrolling, and an article opened from a
 * topic is favourited, unfavourited and shared. Each step waits with await for an asynchronous
 * load before it asserts, and follow yields the screen that a click opened, so the steps must keep
 * their order.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.zalnelix.phone.android.baby.util.FavoriteUniversity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {
	@Test
	public void topicGridThenATopicsArticlesWithASecondPage() throws Exception {
		BabyTopic topics = start(BabyTopic.class);
		final GridView grid = topics.findViewById(R.id.GridView);
		await(() -> grid.getAdapter().getCount() == 3);
		topics.findViewById(R.id.colonellist_list_refresh_button).performClick();
		// The grid is asserted empty right after the refresh click, so the refresh clears the old
		// topics before the reload fills the grid again.
		assertEquals(0, grid.getAdapter().getCount());
		await(() -> grid.getAdapter().getCount() == 3);
		assertEquals("孕期营养", ((HashMap<?, ?>) grid.getItemAtPosition(0)).get("name"));
		grid.performItemClick(null, 0, 0);

		BabyTopicArticleList articles = follow(topics, BabyTopicArticleList.class);
		final ListView rows = articles.findViewById(R.id.colonellist_list);
		// The adapter count is taken less one; 10 after the first load and 12 after scrolling to
		// the end means the second page adds 2 rows.
		await(() -> rows.getAdapter().getCount() - 1 == 10);
		scrollToEnd(rows);
		await(() -> rows.getAdapter().getCount() - 1 == 12);
		assertEquals("孕晚期饮食要点一览", ((HashMap<?, ?>) rows.getItemAtPosition(11)).get("summary"));
	}

	@Test
	public void favouriteATopicArticleAndShareItsTopicLink() throws Exception {
		BabyTopicArticleList articles = start(BabyTopicArticleList.class,
				new android.content.Intent().putExtra("type", "topicArticleList").putExtra("cid", "5"));
		final ListView rows = articles.findViewById(R.id.colonellist_list);
		await(() -> rows.getAdapter().getCount() > 1);
		rows.performItemClick(null, 0, 0);
		BabyTopicDetail detail = follow(articles, BabyTopicDetail.class);
		assertTrue(text(detail.findViewById(R.id.linearLayout2)).contains("叶酸补充关系到妈妈和胎儿的健康"));

		detail.findViewById(R.id.collect_btn).performClick();
		assertEquals("收藏成功", toast());
		// A new FavoriteUniversity on kind "topic" must see id "501", so the click stored the
		// favourite where another instance can read it.
		assertTrue(new FavoriteUniversity(detail, "topic").exists("501"));
		detail.findViewById(R.id.collect_btn).performClick();
		assertEquals("取消收藏成功", toast());
		assertFalse(new FavoriteUniversity(detail, "topic").exists("501"));

		detail.findViewById(R.id.sina_imageView).performClick();
		assertTrue(logged("UMSnsService"), logged("UMSnsService").contains(
				"我在“母婴专题”发现“叶酸补充指南”非常的不错，有什么好东西当然大家一起分享啦！“http://localhost:18080/share/topic.html?id=501”"));
	}
}
