package com.zalnelix.phone.android.baby.tools;

import android.os.Bundle;

import com.zalnelix.phone.android.baby.R;

import java.util.Date;

/**
 * 安全期预测 by the calendar (rhythm) method: the next period starts one cycle after the first day
 * of the last one, ovulation comes 14 days before it, the fertile window (排卵期) runs from 5 days
 * before ovulation to 4 days after, and the other days of the cycle are the safe days (安全期).
 * Cycles of 21 to 35 days are accepted.
 */
public class BabyToolsCycle extends BabyToolsBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(R.layout.baby_tools_cycle, "安全期预测", getString(R.string.safe_app_intro), R.id.safe_go, R.id.clear,
				R.id.mdate, R.id.safe_cday);
	}

	@Override
	protected String compute() throws Exception {
		Date last = date(R.id.mdate);
		double cycle = number(R.id.safe_cday);
		if (cycle < 21 || cycle > 35 || cycle != Math.floor(cycle)) {
			throw new NumberFormatException();
		}
		Date next = plusDays(last, (int) cycle);
		Date ovulation = plusDays(next, -14);
		Date fertileStart = plusDays(ovulation, -5);
		Date fertileEnd = plusDays(ovulation, 4);
		return getString(R.string.shengli) + "：下次月经" + day(next) + "\n排卵日：" + day(ovulation) + "\n"
				+ getString(R.string.pailuanqi) + "：" + day(fertileStart) + "至" + day(fertileEnd) + "\n"
				+ getString(R.string.anquanqi) + "：" + day(last) + "至" + day(plusDays(fertileStart, -1)) + "，"
				+ day(plusDays(fertileEnd, 1)) + "至" + day(plusDays(next, -1));
	}
}
