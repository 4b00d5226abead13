/*
 * Robolectric tests of the product-review screens: browsing categories and brands into paged
 * product lists, searching, and opening a product to read and post comments. Each test starts a
 * screen through Screens and waits with await for server replies from worker threads to reach the
 * adapters. It then starts the screen the previous one launched, reading rows as HashMaps by key.
 * Two tests cover ordering: two groups expanded back to back, and a comment post that makes the
 * list fetch its next page. The @After step clears the cached login so the comment test's login
 * does not carry over.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.UserUtils;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@After
	public void logOut() {
		GlobalCache.getInstance().getUserInfo().login = false;
	}

	/**
	 * Child rows are HashMaps whose label, a subcategory or brand with its count, sits under the
	 * name key.
	 */
	private static String child(ExpandableListView list, int group, int child) {
		return (String) ((HashMap<?, ?>) list.getExpandableListAdapter().getChild(group, child)).get("name");
	}

	private static void clickGroup(ExpandableListView list, int group) {
		// performItemClick takes a flat position, so the group index is packed first and then
		// converted through the list's current expansion state.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		// The same conversion for a child, which only has a flat position while its group is
		// expanded.
		list.performItemClick(null,
				list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	private static String row(ListView list, int position, String key) {
		return (String) ((HashMap<?, ?>) list.getItemAtPosition(position)).get(key);
	}

	@Test
	public void categoryThenSubCategoryThenAPagedProductList() throws Exception {
		BabyCommentsCate cate = start(BabyCommentsCate.class);
		final ExpandableListView groups = cate.findViewById(R.id.search_list_expandableListView);
		// Waits until the screen has set an adapter from the category reply.
		await(() -> groups.getExpandableListAdapter() != null);
		assertEquals("奶粉(13)", ((HashMap<?, ?>) groups.getExpandableListAdapter().getGroup(0)).get("type"));
		clickGroup(groups, 0);
		await(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 2);
		assertEquals("婴儿奶粉(12)", child(groups, 0, 0));
		clickChild(groups, 0, 0);
		Intent intent = started(cate, BabyCommentProductClass.class);
		assertEquals("commentProductList", intent.getStringExtra("type"));

		BabyCommentProductClass products = start(BabyCommentProductClass.class, intent);
		final ListView rows = products.findViewById(R.id.colonellist_list);
		// The adapter counts one row beyond the products, so a first page of 10 products reads as
		// 11.
		await(() -> rows.getAdapter().getCount() - 1 == 10);
		assertEquals("品牌：贝恩乐", row(rows, 0, "pinpai"));
		assertEquals("价格：168元", row(rows, 0, "jiage"));
		// Scrolling to the end fetches the next page: the subcategory's 12 products arrive as 10
		// plus 2.
		scrollToEnd(rows);
		await(() -> rows.getAdapter().getCount() - 1 == 12);
	}

	@Test
	public void theBrandTabListsABrandsProductsAndSearchFindsProducts() throws Exception {
		BabyCommentsCate cate = start(BabyCommentsCate.class);
		final ExpandableListView groups = cate.findViewById(R.id.search_list_expandableListView);
		await(() -> groups.getExpandableListAdapter() != null);
		// The category adapter is kept so the wait below can tell when the brand tab has swapped
		// in its own.
		final ExpandableListAdapter byCategory = groups.getExpandableListAdapter();
		cate.findViewById(R.id.tab_linearLayout2).performClick();
		await(() -> groups.getExpandableListAdapter() != byCategory);
		clickGroup(groups, 0);
		await(() -> groups.getExpandableListAdapter().getChildrenCount(0) == 3);
		assertEquals("贝恩乐(4)", child(groups, 0, 0));
		clickChild(groups, 0, 0);
		cate.findViewById(R.id.tab_linearLayout1).performClick();
		// Back on the category tab, the list is expected to still carry a single footer after the
		// switches back and forth.
		assertEquals(1, groups.getFooterViewsCount());
		BabyCommentProductClass brand = follow(cate, BabyCommentProductClass.class);
		assertEquals("commentProductListByBrand", brand.getIntent().getStringExtra("type"));
		final ListView rows = brand.findViewById(R.id.colonellist_list);
		await(() -> rows.getAdapter().getCount() - 1 == 4);

		cate.findViewById(R.id.search_list_search_button).performClick();
		// An empty search box is refused with a toast.
		assertEquals("请输入搜索内容！", toast());
		((AutoCompleteTextView) cate.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("孕妇");
		cate.findViewById(R.id.search_list_search_button).performClick();
		BabyCommentProductClass found = follow(cate, BabyCommentProductClass.class);
		final ListView hits = found.findViewById(R.id.colonellist_list);
		await(() -> hits.getAdapter().getCount() - 1 == 1);
		assertEquals("名称：孕妇营养奶粉", row(hits, 0, "mingcheng"));
		((AutoCompleteTextView) cate.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("奶嘴");
		cate.findViewById(R.id.search_list_search_button).performClick();
		follow(cate, BabyCommentProductClass.class);
		// A keyword with no matches ends in the no-more-results toast from the started list
		// screen.
		await(() -> "没有更多结果".equals(toast()));
	}

	@Test
	public void twoGroupsOpenedQuicklyEachGetTheirOwnChildren() throws Exception {
		BabyCommentsCate cate = start(BabyCommentsCate.class);
		final ExpandableListView groups = cate.findViewById(R.id.search_list_expandableListView);
		await(() -> groups.getExpandableListAdapter() != null);
		// Both groups are clicked before either reply arrives, so each reply must be stored under
		// the group that asked for it, not under the one clicked last.
		clickGroup(groups, 0);
		clickGroup(groups, 1);
		final ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		await(() -> adapter.getChildrenCount(0) == 2 && adapter.getChildrenCount(1) == 2);
		assertEquals("婴儿奶粉(12)", child(groups, 0, 0));
		assertEquals("纸尿裤(2)", child(groups, 1, 0));
	}

	@Test
	public void aProductShowsItsCommentsAndALoggedInUserPostsOne() throws Exception {
		BabyCommentProductClass products = start(BabyCommentProductClass.class, new Intent()
				.putExtra("type", "commentProductList").putExtra("name", "奶粉").putExtra("name2", "婴儿奶粉"));
		final ListView rows = products.findViewById(R.id.colonellist_list);
		await(() -> rows.getAdapter().getCount() > 1);
		// The clicked row's product travels as a serializable ColonelInfo extra, and the detail
		// screen fills its header from it without waiting, while its comments are awaited.
		rows.performItemClick(null, 0, 0);
		Intent intent = started(products, BabyProductDetail.class);
		assertEquals("55", ((ColonelInfo) intent.getSerializableExtra("productClass")).id);

		final BabyProductDetail detail = start(BabyProductDetail.class, intent);
		assertEquals("贝恩乐", ((TextView) detail.findViewById(R.id.pinpai_textView)).getText().toString());
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.ratebar1)).getRating(), 0.01);
		final ListView comments = detail.findViewById(R.id.colonellist_list);
		await(() -> comments.getAdapter().getCount() - 1 == 10);
		assertEquals("豆豆妈", row(comments, 0, "name"));
		assertEquals("宝宝很爱喝，不上火。", row(comments, 0, "comment"));
		assertEquals("2013-01-01", row(comments, 0, "time"));

		String name = "papa" + System.nanoTime();
		// The user is registered straight through UserUtils, so the comment button first meets a
		// logged-out user and shows the login dialog.
		new UserUtils(RuntimeEnvironment.getApplication(), null).reg(name, "secret", name + "@example.com");
		detail.findViewById(R.id.comment_button).performClick();
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.login_user_editText)).setText(name);
		((EditText) login.findViewById(R.id.login_pass_editText)).setText("secret");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A login toast alone is not enough: the comment dialog, found by its message field, must
		// also have opened.
		await(() -> "登陆成功！".equals(toast()) && ShadowDialog.getLatestDialog().findViewById(R.id.message_editText) != null);
		post("好喝不上火");
		// the list fetches on from its end: the page after the first, with the new comment last
		await(() -> "评论成功".equals(toast()) && comments.getAdapter().getCount() - 1 == 12);
		assertEquals(name, row(comments, 11, "name"));
		assertEquals("好喝不上火", row(comments, 11, "comment"));

		detail.findViewById(R.id.comment_button).performClick();
		post("再来一条");
		// the list then fetches on and finds no more
		await(() -> ShadowToast.showedToast("您已评论过此商品，请不要重复评论") && "没有更多结果".equals(toast()));
	}

	/**
	 * Types into the latest dialog's message field, presses its positive button and idles so the
	 * post's follow-up work is queued.
	 */
	private static void post(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.message_editText)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
