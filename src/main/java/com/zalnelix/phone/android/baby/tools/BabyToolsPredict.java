package com.zalnelix.phone.android.baby.tools;

import android.os.Bundle;

import com.zalnelix.phone.android.baby.R;

/**
 * 预产期预测 by Naegele's rule: the due date is 280 days after the first day of the last period.
 */
public class BabyToolsPredict extends BabyToolsBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(R.layout.baby_tools_predict, "预产期预测", "输入末次月经的第一天（如 2026-03-01），预产期为其后第280天。",
				R.id.submit, R.id.clear, R.id.mdate);
	}

	@Override
	protected String compute() throws Exception {
		return "您的预产期为：" + day(plusDays(date(R.id.mdate), 280));
	}
}
