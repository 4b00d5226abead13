/*
 * Checks FavoriteUniversity storage on the Robolectric application context: a favourite added from
 * a Festival or a map can be found, listed and removed, and entries saved under one kind are not
 * seen under another.
 */
package com.zalnelix.phone.android.baby.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalnelix.phone.android.baby.bean.Download;
import com.zalnelix.phone.android.baby.bean.Festival;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteUniversityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstFavouriteOnAFreshDatabaseGoesToItsOwnTable() {
		FavoriteUniversity ft = new FavoriteUniversity(context, "baby");
		Festival f = new Festival();
		f.id = "101";
		f.title = "宝宝发烧怎么办";
		f.content = "<p>多喝水</p>";
		assertTrue(ft.addFavorite(f));
		assertTrue(ft.exists("101"));
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		assertEquals(1, ft.query(0, 10, rows));
		assertEquals("宝宝发烧怎么办", rows.get(0).get("title"));
		assertTrue(ft.delFavorite("101"));
		assertFalse(ft.exists("101"));

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "102");
		map.put("title", "宝宝咳嗽");
		// The same map is added twice and both adds report true, yet queryNum stays 1, so a
		// repeated id does not make a second row.
		assertTrue(ft.addFavorite(map));
		assertTrue(ft.addFavorite(map));
		assertEquals(1, ft.queryNum());
	}

	@Test
	public void downloadsAreKeptPerKind() {
		Download d = new Download();
		d.id = "77";
		d.album = "3";
		d.title = "小星星";
		assertTrue(new FavoriteUniversity(context, "song_download").addFavorite(d));
		FavoriteUniversity poems = new FavoriteUniversity(context, "poem_download");
		// A different kind string on the same context does not see id "77" saved under
		// "song_download".
		assertFalse(poems.exists("77"));
		FavoriteUniversity songs = new FavoriteUniversity(context, "song_download");
		ArrayList<Download> list = new ArrayList<Download>();
		assertEquals(1, songs.queryDownloadInfo(0, 10, list));
		assertEquals("小星星", list.get(0).title);
		assertEquals("3", list.get(0).album);
	}
}
