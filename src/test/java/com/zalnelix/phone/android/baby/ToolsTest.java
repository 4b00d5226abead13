/*
 * Robolectric tests of the seven calculator tools: the grid starts each tool screen in order, and
 * each tool turns its fields into a result shown in an alert dialog. submit fills fields by id,
 * taps the tool's button, checks the dialog's disclaimer title, dismisses the dialog and returns
 * its message, so no dialog stays open for the next call. An empty field, and for the cycle an
 * out-of-range length, yields the same error message.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.zalnelix.phone.android.baby.tools.BabyToolsBMI;
import com.zalnelix.phone.android.baby.tools.BabyToolsBloodType;
import com.zalnelix.phone.android.baby.tools.BabyToolsCycle;
import com.zalnelix.phone.android.baby.tools.BabyToolsHeigh;
import com.zalnelix.phone.android.baby.tools.BabyToolsPrWeight;
import com.zalnelix.phone.android.baby.tools.BabyToolsPredict;
import com.zalnelix.phone.android.baby.tools.BabyToolsProportion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private static final String ERROR = "输入错误！请重新输入！";

	/** Fills the fields (id, text, ...), taps submit and answers the dialog's message. */
	private static String submit(Activity tool, int submit, Object... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) tool.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		tool.findViewById(submit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本测试仅供参考！", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	@Test
	public void theToolsGridOpensEachCalculator() throws Exception {
		BabyTools tools = start(BabyTools.class);
		GridView grid = tools.findViewById(R.id.GridView);
		Class<?>[] screens = { BabyToolsBMI.class, BabyToolsPredict.class, BabyToolsBloodType.class,
				BabyToolsCycle.class, BabyToolsHeigh.class, BabyToolsPrWeight.class, BabyToolsProportion.class };
		for (int i = 0; i < screens.length; i++) {
			// Grid position i is expected to start the i-th screen in the array, so the array
			// order mirrors the grid.
			grid.performItemClick(null, i, i);
			started(tools, screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void eachCalculatorGivesItsResultAndRejectsAnEmptyField() throws Exception {
		BabyToolsBMI bmi = start(BabyToolsBMI.class);
		// 20.3 equals 52 / (1.60 × 1.60) = 20.31, rounded to one place.
		assertEquals("您孕前的BMI为：20.3\n建议孕期体重增加11.5~16公斤",
				submit(bmi, R.id.submit, R.id.height, "160", R.id.weight, "52"));
		assertEquals(ERROR, submit(bmi, R.id.submit, R.id.height, "160", R.id.weight, ""));

		BabyToolsPredict predict = start(BabyToolsPredict.class);
		// The expected due date lies 280 days after the entered one.
		assertEquals("您的预产期为：2026年12月06日", submit(predict, R.id.submit, R.id.mdate, "2026-03-01"));
		assertEquals(ERROR, submit(predict, R.id.submit, R.id.mdate, ""));

		// The spinner selections are set before submit, which here fills no fields and relies on
		// the spinners alone.
		BabyToolsBloodType blood = start(BabyToolsBloodType.class);
		((Spinner) blood.findViewById(R.id.youself)).setSelection(2);
		((Spinner) blood.findViewById(R.id.otherone)).setSelection(3);
		assertEquals("宝宝可能的血型：A、B\n宝宝不可能的血型：O、AB", submit(blood, R.id.submit));
		((Spinner) blood.findViewById(R.id.youself)).setSelection(0);
		((Spinner) blood.findViewById(R.id.otherone)).setSelection(1);
		assertEquals("宝宝可能的血型：A、B、O、AB\n宝宝不可能的血型：无", submit(blood, R.id.submit));

		BabyToolsCycle cycle = start(BabyToolsCycle.class);
		// With a 28-day cycle the expected next period falls 28 days after the entered day and
		// ovulation 14 days before it. The fertile window runs from 5 days before to 4 days after
		// ovulation, and the safe spans fill the days on either side.
		assertEquals("生理期：下次月经2026年03月29日\n排卵日：2026年03月15日\n排卵期：2026年03月10日至2026年03月19日\n"
				+ "安全期：2026年03月01日至2026年03月09日，2026年03月20日至2026年03月28日",
				submit(cycle, R.id.safe_go, R.id.mdate, "2026-03-01", R.id.safe_cday, "28"));
		assertEquals(ERROR, submit(cycle, R.id.safe_go, R.id.mdate, "2026-03-01", R.id.safe_cday, ""));
		// A 60-day cycle is rejected with the same message as an empty field.
		assertEquals(ERROR, submit(cycle, R.id.safe_go, R.id.mdate, "2026-03-01", R.id.safe_cday, "60"));

		BabyToolsHeigh height = start(BabyToolsHeigh.class);
		assertEquals("宝宝成年后的身高约为：174厘米（上下8.5厘米）",
				submit(height, R.id.hsubmit, R.id.fheight, "175", R.id.mheight, "160"));
		((Spinner) height.findViewById(R.id.baby_sex)).setSelection(1);
		// Only the sex changes, and for the same parents the expected height drops from 174 to
		// 161, a difference of 13 cm.
		assertEquals("宝宝成年后的身高约为：161厘米（上下8.5厘米）",
				submit(height, R.id.hsubmit, R.id.fheight, "175", R.id.mheight, "160"));
		assertEquals(ERROR, submit(height, R.id.hsubmit, R.id.fheight, "", R.id.mheight, "160"));

		BabyToolsPrWeight weight = start(BabyToolsPrWeight.class);
		assertEquals("胎儿体重约为：2425克", submit(weight, R.id.submit, R.id.bpd, "8.5", R.id.ac, "30", R.id.fl, "6.8"));
		assertEquals(ERROR, submit(weight, R.id.submit, R.id.bpd, "8.5", R.id.ac, "", R.id.fl, "6.8"));
	}

	@Test
	public void theWaistHipRatioIsBuiltAfreshAfterTheDialogIsDismissed() throws Exception {
		BabyToolsProportion ratio = start(BabyToolsProportion.class);
		// 70 / 90 = 0.777… shows as 0.78 and 70 / 100 as 0.7 with no trailing zero; each message
		// stands alone, showing the text is rebuilt rather than appended to.
		assertEquals("您的腰臀比例为：\n0.78", submit(ratio, R.id.hsubmit, R.id.fheight, "70", R.id.mheight, "90"));
		assertEquals("您的腰臀比例为：\n0.7", submit(ratio, R.id.hsubmit, R.id.fheight, "70", R.id.mheight, "100"));
		// The error here is expected with a trailing newline, unlike the other tools.
		assertEquals(ERROR + "\n", submit(ratio, R.id.hsubmit, R.id.fheight, "", R.id.mheight, "100"));
	}
}
