/*
 * Exercises the trial list screen against the content server: paging, the brand and running/ended
 * filters, search in a new screen, and applying from a trial's detail page. trials starts a list
 * and waits until it has rows, while rows and name read the list the same way in every test. The
 * last test reads the server's own application counter before and after the tap.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TrialTest {
	private static BabyTryList trials(Intent intent) throws Exception {
		BabyTryList list = start(BabyTryList.class, intent);
		final ListView rows = list.findViewById(R.id.colonellist_list);
		await(() -> rows.getAdapter().getCount() > 1);
		return list;
	}

	/**
	 * Adapter entries less one; every row expectation in this class is written against this count.
	 */
	private static int rows(BabyTryList list) {
		return ((ListView) list.findViewById(R.id.colonellist_list)).getAdapter().getCount() - 1;
	}

	/** Picks an entry as the user does; each pick reloads the list once. */
	private static void pick(Spinner spinner, int position) {
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	private static String name(BabyTryList list, int position) {
		ListView rows = list.findViewById(R.id.colonellist_list);
		return (String) ((HashMap<?, ?>) rows.getItemAtPosition(position)).get("name");
	}

	@Test
	public void runningTrialsOfAllBrandsWithASecondPage() throws Exception {
		final BabyTryList list = trials(new Intent().putExtra("type", "tryList"));
		await(() -> rows(list) == 10);
		assertEquals("试用装甲润肤乳", name(list, 0));
		scrollToEnd((ListView) list.findViewById(R.id.colonellist_list));
		await(() -> rows(list) == 12);
		assertEquals("试用装丑湿巾", name(list, 11));
	}

	@Test
	public void filterByBrandAndByEndedThenSearch() throws Exception {
		final BabyTryList list = trials(new Intent().putExtra("type", "tryList"));
		final Spinner brands = list.findViewById(R.id.brand_spinner);
		// The brand spinner fills asynchronously, with "贝恩乐" at index 1; picking index 0 later
		// brings back the full first page of 10.
		await(() -> brands.getAdapter().getCount() == 5);
		assertEquals("贝恩乐", brands.getAdapter().getItem(1));
		pick(brands, 1);
		await(() -> rows(list) == 3);
		assertEquals("试用装戊奶瓶", name(list, 1));

		pick(brands, 0);
		await(() -> rows(list) == 10);
		pick((Spinner) list.findViewById(R.id.doing_spinner), 1);
		await(() -> rows(list) == 2);
		assertEquals("往期试用安抚奶嘴", name(list, 0));

		((AutoCompleteTextView) list.findViewById(R.id.search_list_search_autoCompleteTextView)).setText("奶瓶");
		list.findViewById(R.id.search_list_search_button).performClick();
		// started gives the Intent that the search click sent for a BabyTryList, which is then
		// opened with trials, so the results appear in a new list screen rather than the current
		// one.
		Intent search = started(list, BabyTryList.class);
		assertEquals("tryListSearch", search.getStringExtra("type"));
		final BabyTryList found = trials(search);
		await(() -> rows(found) == 4);
		assertEquals("试用装乙奶瓶", name(found, 0));
	}

	@Test
	public void aFilterPickedWhileAPageLoadsShowsOnlyItsOwnRows() throws Exception {
		// Uses start, not trials, so the ended filter is picked before the first page has finished
		// loading; the rows asserted afterwards must belong only to the last filter chosen.
		final BabyTryList list = start(BabyTryList.class, new Intent().putExtra("type", "tryList"));
		Spinner doing = list.findViewById(R.id.doing_spinner);
		pick(doing, 1);
		await(() -> rows(list) == 2);
		final Spinner brands = list.findViewById(R.id.brand_spinner);
		await(() -> brands.getAdapter().getCount() == 5);
		// Two picks in a row reset the ended filter and choose a brand; only that brand's 3 rows
		// may show, none left over from the load in between.
		pick(doing, 0);
		pick(brands, 1);
		await(() -> rows(list) == 3);
		assertEquals("试用装戊奶瓶", name(list, 1));
	}

	@Test
	public void openATrialAndApply() throws Exception {
		final BabyTryList list = trials(new Intent().putExtra("type", "tryList"));
		((ListView) list.findViewById(R.id.colonellist_list)).performItemClick(null, 0, 0);
		BabyTryDetail detail = follow(list, BabyTryDetail.class);
		String text = text(detail.getWindow().getDecorView());
		for (String shown : new String[] { "试用装甲润肤乳", "贝恩乐", "免费试用", "价值49元", "已申请：0份", "共10份，剩余：10份",
				"开始：2013-01-01", "结束：2013-02-01", "免费申请，试用后请分享体验。" }) {
			assertEquals(shown, true, text.contains(shown));
		}
		// The counter is read before the tap because ContentServer.start returns the server
		// already running in this JVM, which may hold applications from earlier tests.
		int before = ContentServer.start().tryCount("901");
		detail.findViewById(R.id.go_button).performClick();
		await(() -> "申请已提交".equals(toast()));
		assertEquals(before + 1, ContentServer.start().tryCount("901"));
	}
}
