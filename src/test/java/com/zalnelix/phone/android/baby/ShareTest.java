/*
 * Robolectric tests of the share screens: the three-column waterfall and a share's detail with
 * flinging, social sharing, favouriting and its web link. They also cover the category and keyword
 * searches that reopen the waterfall, and the image wall. Counts are taken by summing the children
 * of the columns. openFirstShare waits for both the ten shares and all ten of their pictures in
 * GlobalCache before opening the first one, because later steps read the cached pictures. Loads at
 * the bottom are triggered by scrolling far down and sending a touch-up, and each page or the
 * no-more-results toast is then awaited.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.FileHelper;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.UpdateStatus4KaixinActivity;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Sums the three cascade columns, since a share may land in any of them.
	 */
	private static int shares(ShareGridView grid) {
		return children(grid, R.id.casecade1, R.id.casecade2, R.id.casecade3);
	}

	/** How many views the given columns hold together. */
	private static int children(Activity screen, int... columns) {
		int n = 0;
		for (int id : columns) {
			n += ((ViewGroup) screen.findViewById(id)).getChildCount();
		}
		return n;
	}

	/** The waterfall with its pictures loaded, then the detail of its first share. */
	private static ShareDetail openFirstShare() throws Exception {
		final ShareGridView grid = start(ShareGridView.class);
		// Pictures arrive after the shares appear, so each of the ten URLs is awaited in the image
		// cache before the detail is opened.
		await(() -> shares(grid) == 10);
		await(() -> {
			for (int i = 1; i <= 10; i++) {
				if (!GlobalCache.getInstance().getListViewImageCache().containsKey("http://img.example/baby/s" + i + ".png")) {
					return false;
				}
			}
			return true;
		});
		// The first child of the first column is the first share, as its s1 URL in the intent
		// shows; the intent also carries all ten shares as a HashMap for flinging between them.
		View first = ((ViewGroup) grid.findViewById(R.id.casecade1)).getChildAt(0);
		first.performClick();
		Intent intent = started(grid, ShareDetail.class);
		assertEquals("http://img.example/baby/s1.png", intent.getStringExtra("name"));
		assertEquals(10, ((HashMap<?, ?>) intent.getSerializableExtra("class")).size());
		return start(ShareDetail.class, intent);
	}

	/**
	 * Sends a right-to-left fling from x 400 to x 100 over 100 ms, with a negative x velocity,
	 * straight to the screen's onFling.
	 */
	private static void fling(ShareDetail detail, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		detail.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0), -1000, 0);
	}

	@Test
	public void theWaterfallOpensAShareAndMoreLoadAtTheBottom() throws Exception {
		ShareDetail detail = openFirstShare();
		assertEquals("豆豆妈", ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
		assertEquals("39元", ((TextView) detail.findViewById(R.id.jiesheng_textView)).getText().toString());
		assertEquals("给宝宝买的上衣，质量很好，推荐给大家。",
				((TextView) detail.findViewById(R.id.mingcheng_textView)).getText().toString());

		final ShareGridView grid = start(ShareGridView.class);
		await(() -> shares(grid) == 10);
		View scroll = (View) grid.findViewById(R.id.llCcasecade).getParent();
		// The large offset takes the scroll to its bottom, and the touch-up there asks for the
		// next page: 10 shares grow to 14, then a second bottom touch finds nothing more.
		scroll.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		await(() -> shares(grid) == 14);
		scroll.scrollTo(0, 100000);
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		await(() -> "没有更多结果".equals(toast()));
	}

	@Test
	public void flingingShowsTheNextShareAndItsPictureIsShared() throws Exception {
		ShareDetail detail = openFirstShare();
		ViewFlipper flipper = detail.findViewById(R.id.ViewFlipper01);
		String before = ((TextView) detail.findViewById(R.id.textView2)).getText().toString()
				+ ((TextView) detail.findViewById(R.id.mingcheng_textView)).getText();
		fling(detail, 400, 100);
		// The flipper's current view carries the share's key as its tag, and that key looks up the
		// shown share in the intent's map.
		String shown = (String) flipper.getCurrentView().getTag();
		HashMap<?, ?> all = (HashMap<?, ?>) detail.getIntent().getSerializableExtra("class");
		ColonelInfo share = (ColonelInfo) all.get(shown);
		TextView text = detail.findViewById(R.id.mingcheng_textView);
		assertEquals(share.content, text.getText().toString());
		// The author and text before the fling must differ from the shown share's, so the flip
		// really moved to another share.
		assertNotEquals(before, share.username + share.content);

		detail.findViewById(R.id.kaixin_imageView).performClick();
		byte[] picture = started(detail, UpdateStatus4KaixinActivity.class).getByteArrayExtra("picture");
		// The bytes handed to the status screen must decode to a bitmap as tall as the cached
		// picture.
		Bitmap sent = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		Bitmap cached = GlobalCache.getInstance().getListViewImageCache().get(shown).get();
		assertEquals(cached.getHeight(), sent.getHeight());
		detail.findViewById(R.id.sina_imageView).performClick();
		// The SINA log line includes the picture's byte length, tying the logged share to the
		// bytes just sent.
		assertTrue(logged("UMSnsService").contains("share to SINA: " + share.content + " [picture " + picture.length));
		// a picture that left the cache is shared without it
		GlobalCache.getInstance().getListViewImageCache().remove(shown);
		detail.findViewById(R.id.renren_imageView).performClick();
		assertTrue(logged("UMSnsService").contains("share to RENR: " + share.content + "\n"));
	}

	@Test
	public void favouriteAShareWithItsPictureThenRemoveIt() throws Exception {
		ShareDetail detail = openFirstShare();
		// The same button toggles: the first click favourites the share and writes its picture
		// under the SD path, and the second removes both the entry and the file.
		detail.findViewById(R.id.collect_btn).performClick();
		await(() -> "收藏成功".equals(toast()));
		assertTrue(new FavoriteUniversity(detail, "share_fav").exists("s1"));
		File saved = new File(new FileHelper(detail).getSDPATH() + "/zalnelixBabyCache/table_share_fav/s1/s1");
		assertTrue(saved.length() > 0);
		detail.findViewById(R.id.collect_btn).performClick();
		await(() -> "取消成功".equals(toast()));
		assertFalse(new FavoriteUniversity(detail, "share_fav").exists("s1"));
		assertFalse(saved.exists());
	}

	@Test
	public void goOpensTheSharesLinkInTheWebView() throws Exception {
		ShareDetail detail = openFirstShare();
		detail.findViewById(R.id.go_button).performClick();
		ShareWebView web = follow(detail, ShareWebView.class);
		String url = shadowOf((WebView) web.findViewById(R.id.other_login_webView)).getLastLoadedUrl();
		assertEquals("http://localhost:18080/page/s1.html", url);
		// The page is fetched again through the URL to check that it holds the share's title and
		// price.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<h1>萌宝上衣分享1</h1>") && page.contains("价格：39元"));
	}

	@Test
	public void aCategoryOpensItsShares() throws Exception {
		ShareGridView grid = start(ShareGridView.class);
		grid.findViewById(R.id.fenlei_button).performClick();
		final ClotheShareCateDetail categories = follow(grid, ClotheShareCateDetail.class);
		final LinearLayout list = categories.findViewById(R.id.linearLayout2);
		// Six children are awaited; read depth-first, their text gives each category followed by
		// its subcategories.
		await(() -> list.getChildCount() == 6);
		assertEquals("服饰\n上衣\n裤子\n裙子\n玩具\n积木\n毛绒玩具\n用品\n奶瓶\n", text(list));
		((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();
		// The click on child 1's second view is expected to have picked 裤子, as the started
		// intent's second_classify shows; the filtered waterfall then holds 2 shares.
		Intent intent = started(categories, ShareGridView.class);
		assertEquals("裤子", intent.getStringExtra("second_classify"));
		final ShareGridView pants = start(ShareGridView.class, intent);
		await(() -> shares(pants) == 2);
		assertEquals("裤子", ((TextView) pants.findViewById(R.id.colonellist_title)).getText().toString());
	}

	@Test
	public void searchAKeywordCountsItOnceAndShowsTheMatchingShares() throws Exception {
		ShareGridView grid = start(ShareGridView.class);
		grid.findViewById(R.id.sousuo_button).performClick();
		SearchAcitivty search = follow(grid, SearchAcitivty.class);
		((AutoCompleteTextView) search.findViewById(R.id.AutoCompleteTextView01)).setText("上衣");
		search.findViewById(R.id.btSearch).performClick();
		// One search stores one keyword with a count of 1; the same keyword from a fresh search
		// screen raises that count to 2 instead of adding an entry, so the keywords persist beyond
		// one screen.
		assertEquals(1, SearchAcitivty.KeywordUtils.load(search).size());
		assertEquals(1, SearchAcitivty.KeywordUtils.load(search).get(0).getTimes());
		Intent intent = started(search, ShareGridView.class);

		SearchAcitivty again = start(SearchAcitivty.class);
		((AutoCompleteTextView) again.findViewById(R.id.AutoCompleteTextView01)).setText("上衣");
		again.findViewById(R.id.btSearch).performClick();
		assertEquals(1, SearchAcitivty.KeywordUtils.load(again).size());
		assertEquals(2, SearchAcitivty.KeywordUtils.load(again).get(0).getTimes());

		// The first search's intent is opened only now, and its waterfall is expected to hold 4
		// matching shares.
		final ShareGridView found = start(ShareGridView.class, intent);
		await(() -> shares(found) == 4);
		((AutoCompleteTextView) again.findViewById(R.id.AutoCompleteTextView01)).setText("尿布");
		again.findViewById(R.id.btSearch).performClick();
		start(ShareGridView.class, started(again, ShareGridView.class));
		await(() -> "没有更多结果".equals(toast()));
	}

	@Test
	public void theImageWallPlacesItsFirstPictureFirst() throws Exception {
		final BabyShare wall = start(BabyShare.class);
		final LinearLayout left = wall.findViewById(R.id.left_layout);
		await(() -> left.getChildCount() > 0);
		Bitmap first = ((BitmapDrawable) ((ImageButton) left.getChildAt(0)).getDrawable()).getBitmap();
		// The expected height comes from the URL's hash: floorMod keeps the remainder in 0 to 120
		// even for a negative hash, so the height is (100 + 0..120) / 2, between 50 and 110.
		assertEquals((100 + Math.floorMod("/ad/test/p01.png".hashCode(), 121)) / 2, first.getHeight());

		// at the bottom a touch loads ten more, and touches meanwhile start no second load
		await(() -> pictures(wall) == 20);
		// Settling with 20 shown proves that nothing more loads without a touch.
		settle();
		assertEquals(20, pictures(wall));
		ScrollView scroll = wall.findViewById(R.id.share_scroll);
		scroll.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		await(() -> pictures(wall) > 20);
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10, 0));
		await(() -> pictures(wall) >= 30);
		// Settling again catches any extra batch the move touch might have started; exactly 30
		// means it started none.
		settle();
		assertEquals(30, pictures(wall));
	}

	private static int pictures(BabyShare wall) {
		return children(wall, R.id.left_layout, R.id.middle_layout, R.id.right_layout);
	}

	/** Lets the loads that are under way finish. */
	private static void settle() throws Exception {
		// Forty rounds of idling with 50 ms sleeps give background loads about two seconds to post
		// their results.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
