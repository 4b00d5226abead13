package com.zalnelix.phone.android.baby.tools;

import android.os.Bundle;

import com.zalnelix.phone.android.baby.R;

import java.text.DecimalFormat;

/**
 * 安产体重: the body mass index before pregnancy (weight in kg over the square of the height in
 * m) and the total weight gain the US Institute of Medicine (2009) recommends for it: under 18.5
 * gain 12.5-18 kg, 18.5-24.9 gain 11.5-16 kg, 25-29.9 gain 7-11.5 kg, 30 and over gain 5-9 kg.
 */
public class BabyToolsBMI extends BabyToolsBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(R.layout.baby_tools_bmi, "安产体重", "输入孕前的身高和体重，计算孕前体重指数（BMI），以及整个孕期适宜增加的体重。",
				R.id.submit, R.id.clear, R.id.height, R.id.weight);
	}

	@Override
	protected String compute() {
		double m = number(R.id.height) / 100;
		double bmi = number(R.id.weight) / (m * m);
		String gain = bmi < 18.5 ? "12.5~18" : bmi < 25 ? "11.5~16" : bmi < 30 ? "7~11.5" : "5~9";
		return "您孕前的BMI为：" + new DecimalFormat("#.#").format(bmi) + "\n建议孕期体重增加" + gain + "公斤";
	}
}
