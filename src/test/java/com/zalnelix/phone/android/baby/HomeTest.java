/*
 * Tests the two launcher screens. HomeNew lays the module names from IndexConfig.menuNames onto
 * pages of DragGrid icons inside a ScrollLayout. The tests open each module, drag icons within a
 * page and across pages, swipe between pages, quit through the back dialog, and check the stored
 * order. Because menuNames is static, each test first resets it to the MODULES order. Other tests
 * check that a login survives a fresh GlobalCache, that the phone rules and the loading picture
 * load, and that Home pages through a ViewFlow.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.IndexConfig;
import com.zalnelix.phone.android.baby.util.AsyncGridviewImageLoaderAdapter;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.UserUtils;
import com.zalnelix.phone.android.baby.view.DragGrid;
import com.zalnelix.phone.android.baby.view.ScrollLayout;
import com.zalnelix.phone.android.baby.view.ViewFlow;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import replacement.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Module names in launcher order, with the activity each one opens; 意见反馈 has none, since it
	 * opens the feedback service instead.
	 */
	private static final Object[][] MODULES = { { "萌妈分享", ShareGridView.class }, { "母婴宝典", BabyClassify.class },
			{ "母婴专题", BabyTopic.class }, { "故事大王", BabyStory.class }, { "胎教音乐", BabyMusic.class },
			{ "儿歌精选", BabySong.class }, { "诗词曲赋", BabyPoem.class }, { "实用工具", BabyTools.class },
			{ "母婴用品", BabyCommentsCate.class }, { "试用中心", BabyTryList.class }, { "我的收藏", BabyFavorite.class },
			{ "意见反馈", null }, { "更多", More.class } };

	@Before
	public void defaultMenu() {
		// the order is process state, which the drag test changes
		IndexConfig.menuNames = new String[MODULES.length];
		for (int i = 0; i < MODULES.length; i++) {
			IndexConfig.menuNames[i] = (String) MODULES[i][0];
		}
	}

	private static DragGrid grid(HomeNew home, int page) {
		ScrollLayout pages = home.findViewById(R.id.views);
		// Each page of the ScrollLayout is a container whose first child is that page's DragGrid.
		return (DragGrid) ((ViewGroup) pages.getChildAt(page)).getChildAt(0);
	}

	private static String name(HomeNew home, int page, int slot) {
		// The grid adapter's items are the module names.
		return (String) grid(home, page).getAdapter().getItem(slot);
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The down time and event time are the same; idling afterwards lets handlers that the grid
		// posted run before the next step.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float centerX(View v) {
		// Uses the view's position within its parent, so the centre is in the grid's own
		// coordinates, which its touch events use.
		return v.getLeft() + v.getWidth() / 2f;
	}

	private static float centerY(View v) {
		return v.getTop() + v.getHeight() / 2f;
	}

	@Test
	public void theLauncherShowsTheThirteenModulesAndEachOpensItsScreen() throws Exception {
		HomeNew home = start(HomeNew.class);
		for (int i = 0; i < MODULES.length; i++) {
			// For example, index 12 (更多) gives page 1 slot 3, the slot that other tests click to
			// reach More, which means nine icons per page.
			int page = i / HomeNew.PAGE_SIZE, slot = i % HomeNew.PAGE_SIZE;
			assertEquals(MODULES[i][0], name(home, page, slot));
			grid(home, page).performItemClick(null, slot, slot);
			// The feedback slot starts no activity and is logged as opening the feedback SDK.
			if (MODULES[i][1] == null) {
				assertNull(shadowOf(home).getNextStartedActivity());
				assertTrue(logged("UMFeedbackService").contains("openUmengFeedbackSDK HomeNew"));
			} else {
				started(home, ((Class<?>) MODULES[i][1]).asSubclass(Activity.class));
			}
		}
		// Page 1 slot 0 holds 试用中心, and its intent must say which list to show.
		assertEquals("tryList", startedTrialType(home));
		home.findViewById(R.id.recommend_imageView).performClick();
		started(home, RecommendAppList.class);
	}

	private static String startedTrialType(HomeNew home) {
		grid(home, 1).performItemClick(null, 0, 0);
		return started(home, BabyTryList.class).getStringExtra("type");
	}

	@Test
	public void dragsSwapIconsOnAPageAndAcrossPagesAndTheOrderSurvivesARestart() throws Exception {
		ContentServer.start();
		ActivityController<HomeNew> controller = Robolectric.buildActivity(HomeNew.class).setup();
		HomeNew home = controller.get();
		DragGrid first = grid(home, 0);
		View from = first.getChildAt(0), to = first.getChildAt(4);
		// A long click picks up the icon in slot 0; moving over slot 4 and releasing swaps the two
		// icons.
		first.getOnItemLongClickListener().onItemLongClick(first, from, 0, 0);
		touch(first, MotionEvent.ACTION_MOVE, centerX(to), centerY(to));
		touch(first, MotionEvent.ACTION_UP, centerX(to), centerY(to));
		assertEquals("胎教音乐", name(home, 0, 0));
		assertEquals("萌妈分享", name(home, 0, 4));

		// 母婴宝典 to the right edge, which turns the page, then onto the first slot of page 2
		ScrollLayout pages = home.findViewById(R.id.views);
		View baodian = first.getChildAt(1);
		first.getOnItemLongClickListener().onItemLongClick(first, baodian, 1, 1);
		// A move to 2 px from the grid's right edge turns to page 1; idling for 1 s lets the
		// scroll settle.
		touch(first, MotionEvent.ACTION_MOVE, first.getWidth() - 2, centerY(baodian));
		assertEquals(1, pages.getCurScreen());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View target = first.getChildAt(0);
		// Events still go to the first grid, so page 2's slot 0 is reached by adding one page
		// width to the same slot's position on page 1.
		float x = centerX(target) + ((View) first.getParent()).getWidth();
		touch(first, MotionEvent.ACTION_UP, x, centerY(target));
		// The dragged icon and the target swap pages: 试用中心 takes 母婴宝典's old slot.
		assertEquals("试用中心", name(home, 0, 1));
		assertEquals("母婴宝典", name(home, 1, 0));

		// 我的收藏 to the left edge, back to page 1, and onto its fifth slot, which page 2 lacks
		DragGrid second = grid(home, 1);
		View favourites = second.getChildAt(1);
		second.getOnItemLongClickListener().onItemLongClick(second, favourites, 1, 1);
		touch(second, MotionEvent.ACTION_MOVE, 2, centerY(favourites));
		assertEquals(0, pages.getCurScreen());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View fifth = first.getChildAt(4);
		// Here the width is subtracted, since the second grid's frame starts one page to the
		// right.
		touch(second, MotionEvent.ACTION_UP, centerX(fifth) - ((View) second.getParent()).getWidth(), centerY(fifth));
		assertEquals("我的收藏", name(home, 0, 4));
		assertEquals("萌妈分享", name(home, 1, 1));

		// The activity is torn down and a new one built, and the swaps must still show.
		controller.pause().stop().destroy();
		HomeNew again = start(HomeNew.class);
		assertEquals("胎教音乐", name(again, 0, 0));
		assertEquals("试用中心", name(again, 0, 1));
		assertEquals("母婴宝典", name(again, 1, 0));
		assertEquals("我的收藏", name(again, 0, 4));
	}

	@Test
	public void swipingTurnsThePageAndMovesTheIndicatorAndBackAsksToQuit() throws Exception {
		HomeNew home = start(HomeNew.class);
		ScrollLayout pages = home.findViewById(R.id.views);
		// A drag from x 300 to 10 moves left far enough to turn to the next page.
		touch(pages, MotionEvent.ACTION_DOWN, 300, 100);
		touch(pages, MotionEvent.ACTION_MOVE, 200, 100);
		touch(pages, MotionEvent.ACTION_MOVE, 20, 100);
		touch(pages, MotionEvent.ACTION_UP, 10, 100);
		assertEquals(1, pages.getCurScreen());
		// The indicator's private activeDot follows the current page.
		assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.page_indicator_other), "activeDot"));

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否退出？", ((TextView) dialog.findViewById(R.id.dialog_title_txt)).getText().toString());
		// The left button confirms quitting.
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(home.isFinishing());

		// with the pushes off, quitting ends the process, and the order is kept first
		home.getSharedPreferences(ServiceManager.PREFS, 0).edit().putBoolean(ServiceManager.NOTIFICATION_ENABLED, false).commit();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The stored order is the menu names joined by commas.
		assertEquals(String.join(",", IndexConfig.menuNames),
				PreferenceManager.getDefaultSharedPreferences(home).getString(HomeNew.PREF_INDEX_ORDER, null));
	}

	@Test
	public void theStartReadsBackTheLoginAndLoadsTheRulesAndTheLoadingPicture() throws Exception {
		// a user logs in, then the process ends: only the preferences keep the login
		ContentServer.start();
		// nanoTime makes the user name unique, so registration does not collide with a user from
		// an earlier run.
		String name = "mama" + System.nanoTime();
		new UserUtils(RuntimeEnvironment.getApplication(), null).reg(name, "secret", name + "@example.com");
		More more = start(More.class);
		more.findViewById(R.id.more_login_layout).performClick();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.login_user_editText)).setText(name);
		((EditText) login.findViewById(R.id.login_pass_editText)).setText("secret");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "登陆成功！".equals(toast()));
		// Clearing the GlobalCache singleton drops everything that was held in memory.
		ReflectionHelpers.setStaticField(GlobalCache.class, "instance", null);

		HomeNew home = start(HomeNew.class);
		// Page 1 slot 3 is 更多, whose screen shows the restored user.
		grid(home, 1).performItemClick(null, 3, 3);
		TextView label = follow(home, More.class).findViewById(R.id.more_login_textview);
		assertEquals("退出登陆(当前用户：" + name + ")", label.getText().toString());
		ColonelInfo product = new ColonelInfo();
		product.id = "56";
		product.cosmetics_grade = "60";
		BabyProductDetail detail = start(BabyProductDetail.class, new Intent().putExtra("productClass", product));
		// A comment on a product must succeed with only the restored login.
		detail.findViewById(R.id.comment_button).performClick();
		AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.message_editText)).setText("还会再买");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "评论成功".equals(toast()));

		// The phone rules load in the background, and three entries are expected.
		await(() -> GlobalCache.getInstance().getPhoneRule().size() == 3);
		assertEquals("0", GlobalCache.getInstance().getPhoneRule().get("隐藏分享"));

		grid(home, 0).performItemClick(null, 0, 0);
		ShareGridView shares = follow(home, ShareGridView.class);
		final ViewGroup column = shares.findViewById(R.id.casecade1);
		await(() -> column.getChildCount() > 0);
		AsyncGridviewImageLoaderAdapter adapter = ReflectionHelpers.getField(shares, "adapter");
		// The adapter's first view shows the shared loading bitmap at once and swaps in the real
		// picture when it arrives.
		final ImageView picture = (ImageView) adapter.getView(0, null, column);
		final Bitmap loading = GlobalCache.getInstance().getLoadBitmap();
		assertSame(loading, ((BitmapDrawable) picture.getDrawable()).getBitmap());
		await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != loading);
	}

	@Test
	public void homeOpensAModuleFromItsSecondPageAndHasTheMenu() throws Exception {
		Home home = start(Home.class);
		ViewFlow flow = home.findViewById(R.id.viewflow);
		// Home's ViewFlow holds two pages, one per adapter item.
		assertEquals(2, flow.getChildCount());
		// Snapping fires the page listener that ViewFlow.setFlowIndicator installed, which moves
		// the indicator dot to 1.
		flow.snapToScreen(1);
		assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.viewflowindic), "activeDot"));
		GridView second = (GridView) flow.getChildAt(1);
		// The second page has four modules, and the last one opens More.
		assertEquals(4, second.getAdapter().getCount());
		second.performItemClick(null, 3, 3);
		started(home, More.class);

		home.onOptionsItemSelected(new RoboMenuItem(R.id.setting_menu));
		started(home, Setting.class);
		// Home's back key asks with an AlertDialog, unlike HomeNew's custom dialog.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(ask).getMessage().toString());
	}
}
