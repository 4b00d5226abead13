package com.zalnelix.phone.android.baby.bean;

import android.content.Context;

import com.zalnelix.phone.android.baby.R;

/**
 * State of the draggable home grid: the modules in their order, the number of pages, the page
 * shown (kept by ScrollLayout) and whether a drag is turning the page.
 */
public class IndexConfig {
	private static final String[] MENUS = { "萌妈分享", "母婴宝典", "母婴专题", "故事大王", "胎教音乐", "儿歌精选", "诗词曲赋",
			"实用工具", "母婴用品", "试用中心", "我的收藏", "意见反馈", "更多" };
	private static final int[] ICONS = { R.drawable.baby_share, R.drawable.home_baby, R.drawable.home_topic,
			R.drawable.story, R.drawable.baby_music, R.drawable.baby_song, R.drawable.baby_poem, R.drawable.home_tools,
			R.drawable.home_production, R.drawable.shiyong, R.drawable.home_favorite, R.drawable.home_feed,
			R.drawable.more };

	public static String[] menuNames = MENUS.clone();
	public static int countPages = 0;
	public static int currentPage = 0;
	public static boolean isChangingPage = false;

	/** A new home grid starts on its first page. */
	public static void init(Context context) {
		currentPage = 0;
		isChangingPage = false;
	}

	/** The icon of the module with this name. */
	public static int icon(String name) {
		for (int i = 0; i < MENUS.length; i++) {
			if (MENUS[i].equals(name)) {
				return ICONS[i];
			}
		}
		return 0;
	}
}
