package com.zalnelix.phone.android.baby.tools;

import android.os.Bundle;

import com.zalnelix.phone.android.baby.R;

/**
 * 胎儿体重预测 by Hadlock's formula (1985) from the biparietal diameter, the abdominal
 * circumference and the femur length in cm: log10(weight in g) = 1.335 - 0.0034 AC FL + 0.0316 BPD
 * + 0.0457 AC + 0.1623 FL.
 */
public class BabyToolsPrWeight extends BabyToolsBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(R.layout.baby_tools_pweight, "胎儿体重预测", getString(R.string.weight_app_intro), R.id.submit, R.id.clear,
				R.id.bpd, R.id.ac, R.id.fl);
	}

	@Override
	protected String compute() {
		double bpd = number(R.id.bpd), ac = number(R.id.ac), fl = number(R.id.fl);
		double weight = Math.pow(10, 1.335 - 0.0034 * ac * fl + 0.0316 * bpd + 0.0457 * ac + 0.1623 * fl);
		return "胎儿体重约为：" + Math.round(weight) + "克";
	}
}
