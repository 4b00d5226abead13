/*
 * Walks the encyclopedia screens: the expandable category tree, paged article lists, search, an
 * article body with its picture, sharing to two services, and the options menu. Each test starts
 * activities through the Screens helpers, awaits the asynchronous loads, and follows the intents
 * that each click fires. The rows helper discounts the extra row that the paged article lists
 * carry.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnelix.phone.android.analysis.service.muying.NotificationSettingsActivity;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.util.UpdateStatus4KaixinActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class EncyclopediaTest {
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - 1; // the loading footer
	}

	@Test
	public void browseToASubCategoryAndScrollToItsSecondPage() throws Exception {
		BabyClassify classify = start(BabyClassify.class);
		final ExpandableListView groups = classify.findViewById(R.id.search_list_expandableListView);
		// The adapter is null until the category groups arrive.
		await(() -> groups.getExpandableListAdapter() != null);
		// The group label carries its child count in brackets.
		assertEquals("儿童疾病(14)", ((HashMap<?, ?>) groups.getExpandableListAdapter().getGroup(0)).get("type"));
		// the second group opens before the first one's classes have come
		groups.performItemClick(null, 0, 0);
		// ExpandableListView clicks take a flat position. Packing group 1 and converting it gives
		// where that group header sits in the flat list, which shifts once group 0 expands.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
		// Both groups must have their children, whatever order the loads finish in.
		await(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 2
				&& "孕期保健(2)".equals(((HashMap<?, ?>) groups.getExpandableListAdapter().getChild(1, 0)).get("name")));
		// With group 0 expanded, flat position 1 is its first child, 感冒发烧.
		groups.performItemClick(null, 1, 0);
		Intent intent = started(classify, BabyClass.class);
		// The category and subcategory names travel to the article list as the name and name2
		// extras.
		assertEquals("儿童疾病", intent.getStringExtra("name"));
		assertEquals("感冒发烧", intent.getStringExtra("name2"));

		BabyClass list = start(BabyClass.class, intent);
		final ListView rows = list.findViewById(R.id.colonellist_list);
		// The first page holds 10 articles and scrolling to the end loads 2 more; the last of
		// them, at position 11, is checked.
		await(() -> rows(rows) == 10);
		scrollToEnd(rows);
		await(() -> rows(rows) == 12);
		assertEquals("宝宝何时去医院就诊", ((HashMap<?, ?>) rows.getItemAtPosition(11)).get("dest"));
	}

	@Test
	public void searchOpensTheMatchingArticlesAndAnEmptyBoxOnlyAsks() throws Exception {
		BabyClassify classify = start(BabyClassify.class);
		// An empty search box gives only a toast and starts no activity.
		classify.findViewById(R.id.search_list_search_button).performClick();
		assertEquals("请输入搜索内容！", toast());
		assertNull(shadowOf(classify).getNextStartedActivity());

		((AutoCompleteTextView) classify.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("腹泻");
		classify.findViewById(R.id.search_list_search_button).performClick();
		BabyClass found = follow(classify, BabyClass.class);
		final ListView rows = found.findViewById(R.id.colonellist_list);
		await(() -> rows(rows) == 1);
		assertEquals("宝宝腹泻的护理", ((HashMap<?, ?>) rows.getItemAtPosition(0)).get("dest"));

		((AutoCompleteTextView) classify.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("湿疹");
		// A query with no matches still opens the list, which reports no results by toast.
		classify.findViewById(R.id.search_list_search_button).performClick();
		follow(classify, BabyClass.class);
		await(() -> "没有更多结果".equals(toast()));
	}

	@Test
	public void anArticleShowsItsIndentedTextAndItsPicture() throws Exception {
		BabyClass list = start(BabyClass.class,
				new Intent().putExtra("type", "select").putExtra("name", "儿童疾病").putExtra("name2", "感冒发烧"));
		final ListView rows = list.findViewById(R.id.colonellist_list);
		await(() -> rows(rows) == 10);
		rows.performItemClick(null, 0, 0);
		BabyClassDetail detail = follow(list, BabyClassDetail.class);
		LinearLayout body = detail.findViewById(R.id.linearLayout2);
		String text = text(body);
		// The article text keeps its leading ideographic spaces, and a later line keeps its
		// non-breaking space, so the conversion of the body must leave them in place.
		assertTrue(text, text.startsWith("\u3000\u3000发烧的正常范围是新手爸妈常遇到的问题"));
		assertTrue(text, text.contains("\n    \u00A0体温超过38.5度"));
		// Child 1 of the body is the picture, which is replaced once the image loads; its width of
		// 160 tells the loaded bitmap apart from what was there before.
		final ImageView picture = (ImageView) body.getChildAt(1);
		await(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
	}

	@Test
	public void shareAnArticleToKaixinAndToSina() throws Exception {
		// The detail screen is built straight from an article passed in the intent as a
		// Serializable extra.
		ColonelInfo article = new ColonelInfo();
		article.id = "101";
		article.title = "宝宝发烧的正常范围";
		article.content = "<p>多喝水</p>";
		BabyClassDetail detail = start(BabyClassDetail.class, new Intent().putExtra("universityClass", article));
		detail.findViewById(R.id.share_btn).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share_menu_layout).getVisibility());

		detail.findViewById(R.id.sina_imageView).performClick();
		// The SINA share text quotes the title and a share link built from the article id 101.
		assertTrue(logged("UMSnsService").contains("share to SINA: 我在“母婴宝典”发现“宝宝发烧的正常范围”"
				+ "非常的不错，有什么好东西当然大家一起分享啦！“http://localhost:18080/share/canon.html?id=101”"));

		// The first send on the Kaixin screen only logs in, since no account is bound; the second
		// send posts the status and closes the screen.
		detail.findViewById(R.id.kaixin_imageView).performClick();
		final UpdateStatus4KaixinActivity kaixin = follow(detail, UpdateStatus4KaixinActivity.class);
		assertTrue(text(kaixin.getWindow().getDecorView()).contains("当前账号：尚未绑定"));
		kaixin.findViewById(R.id.btnSend).performClick();
		assertEquals("登录成功", toast());
		await(() -> text(kaixin.findViewById(R.id.nickName)).contains("本机开心网账号"));
		kaixin.findViewById(R.id.btnSend).performClick();
		assertEquals("正在发送数据...\n", text(kaixin.findViewById(R.id.base_notification)));
		await(() -> kaixin.isFinishing());
		assertEquals("发布成功", toast());
		assertTrue(logged("Kaixin").contains("宝宝发烧的正常范围"));
	}

	@Test
	public void theMenuOpensSettingAndThePushSetting() throws Exception {
		BabyClassify classify = start(BabyClassify.class);
		// Menu selection is driven by calling onOptionsItemSelected with an item that carries the
		// menu id.
		classify.onOptionsItemSelected(new RoboMenuItem(R.id.setting_menu));
		Setting setting = follow(classify, Setting.class);
		// Both preferences start out checked.
		assertTrue(((CheckBoxPreference) setting.findPreference("setting_auto_version_check")).isChecked());
		assertTrue(((CheckBoxPreference) setting.findPreference("setting_open_listimg")).isChecked());
		classify.onOptionsItemSelected(new RoboMenuItem(R.id.push_menu));
		started(classify, NotificationSettingsActivity.class);
	}
}
