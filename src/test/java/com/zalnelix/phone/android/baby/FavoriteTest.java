/*
 * Checks the favourites screen for two kinds of saved item. An article favourited from its detail
 * screen is listed and reopens its detail with the same id. When deleted, it loses both its saved
 * picture file and its FavoriteUniversity record. A share favourited from the share grid is listed
 * with its picture loaded from the saved copy, opens its detail, and is removed by the clear
 * button.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.FileHelper;
import com.zalnelix.phone.android.baby.util.GlobalCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	private static View row(ListView list, int position) {
		// Gives the list a size, then builds the row view directly from its adapter so that the
		// row's text and buttons can be read and clicked.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aFavouriteArticleIsListedOpenedAndDeletedWithItsPictures() throws Exception {
		BabyClass list = start(BabyClass.class,
				new Intent().putExtra("type", "select").putExtra("name", "儿童疾病").putExtra("name2", "感冒发烧"));
		final ListView rows = list.findViewById(R.id.colonellist_list);
		// More than one row means at least one article beyond the list's extra row.
		await(() -> rows.getAdapter().getCount() > 1);
		rows.performItemClick(null, 0, 0);
		BabyClassDetail detail = follow(list, BabyClassDetail.class);
		final ImageView picture = (ImageView) ((LinearLayout) detail.findViewById(R.id.linearLayout2)).getChildAt(1);
		// Waiting for the picture first means that collecting has an image to save with the
		// article.
		await(() -> picture.getDrawable() instanceof BitmapDrawable);
		// meanwhile 我的收藏 shows the topic articles
		start(BabyFavorite.class).findViewById(R.id.favorite_table_relativeLayout).findViewWithTag("topic").performClick();
		detail.findViewById(R.id.collect_btn).performClick();
		await(() -> "收藏成功".equals(toast()));
		// The saved picture lives under the cache folder, then the table name, the article id 101
		// and the picture index 0.
		final File saved = new File(new FileHelper(detail).getSDPATH() + "/zalnelixBabyCache/table_baby_festival/101/0");
		assertTrue(saved.length() > 0);

		BabyFavorite favorites = start(BabyFavorite.class);
		final ListView favs = favorites.findViewById(R.id.favorite_list);
		// The favourites list has no extra row, so the count is exactly the one favourite.
		assertEquals(1, favs.getAdapter().getCount());
		assertEquals("宝宝发烧的正常范围", text(row(favs, 0)).trim());
		favs.performItemClick(null, 0, 0);
		Intent again = started(favorites, BabyClassDetail.class);
		assertEquals("101", ((ColonelInfo) again.getSerializableExtra("universityClass")).id);

		// Each row carries its own delete icon, which asks before removing.
		row(favs, 0).findViewById(R.id.del_imageView).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The waits allow the list, the picture file and the record to be cleared after the
		// confirm.
		await(() -> favs.getAdapter().getCount() == 0);
		await(() -> !saved.exists());
		assertFalse(new FavoriteUniversity(favorites, "baby").exists("101"));
	}

	@Test
	public void aFavouriteShareShowsItsSavedPictureAndTheClearButtonEmptiesTheList() throws Exception {
		BabyFavorite empty = start(BabyFavorite.class);
		ListView favs = empty.findViewById(R.id.favorite_list);
		assertEquals(0, favs.getAdapter().getCount());

		final ShareGridView grid = start(ShareGridView.class);
		final ViewGroup column = grid.findViewById(R.id.casecade1);
		// The share's thumbnail must be in the memory cache before the share is opened and
		// collected.
		await(() -> column.getChildCount() > 0
				&& GlobalCache.getInstance().getListViewImageCache().containsKey("http://img.example/baby/s1.png"));
		column.getChildAt(0).performClick();
		ShareDetail detail = follow(grid, ShareDetail.class);
		detail.findViewById(R.id.collect_btn).performClick();
		await(() -> "收藏成功".equals(toast()));
		// Emptying the memory cache makes the favourites row load the picture from the saved copy.
		GlobalCache.getInstance().getListViewImageCache().clear();

		BabyFavorite favorites = start(BabyFavorite.class);
		// The share_fav tab switches the list to saved shares.
		favorites.findViewById(R.id.favorite_table_relativeLayout).findViewWithTag("share_fav").performClick();
		final ListView shares = favorites.findViewById(R.id.favorite_list);
		assertEquals(1, shares.getAdapter().getCount());
		final ImageView picture = row(shares, 0).findViewById(R.id.listitem_comm_image);
		await(() -> picture.getDrawable() instanceof BitmapDrawable);
		// Loading the row puts the bitmap back in the memory cache under the same URL.
		assertNotNull(GlobalCache.getInstance().getListViewImageCache().get("http://img.example/baby/s1.png").get());
		shares.performItemClick(null, 0, 0);
		// A share favourite opens ShareDetail with its image URL as the name extra.
		assertEquals("http://img.example/baby/s1.png", started(favorites, ShareDetail.class).getStringExtra("name"));

		// The clear button empties the list at once and removes the record for share s1.
		favorites.findViewById(R.id.favorite_list_clear_button).performClick();
		assertEquals(0, shares.getAdapter().getCount());
		assertFalse(new FavoriteUniversity(favorites, "share_fav").exists("s1"));
	}
}
