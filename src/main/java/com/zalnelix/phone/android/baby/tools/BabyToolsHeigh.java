/*
 * Fits the height screen into BabyToolsBase: onCreate hands setup the layout, button and field
 * ids, then labels the rows and fills the sex spinner. When 提交 is pressed, compute reads the
 * spinner and both height fields, so a blank, non-numeric or non-positive height ends in the base
 * class's error message.
 */
package com.zalnelix.phone.android.baby.tools;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.R;

import java.text.DecimalFormat;

/**
 * 宝宝身高预测 by Tanner's mid-parental height: a boy's adult height is (father + mother + 13) / 2
 * cm and a girl's (father + mother - 13) / 2 cm, give or take 8.5 cm.
 */
public class BabyToolsHeigh extends BabyToolsBase {
	/**
	 * The order matters: compute reads spinner position 0 as a boy.
	 */
	private String[] babySex = { "男", "女" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(R.layout.baby_tools_heigh, "宝宝身高预测", getString(R.string.height_app_intro), R.id.hsubmit, R.id.hclear,
				R.id.fheight, R.id.mheight);
		((TextView) findViewById(R.id.height_text)).setText("爸爸身高(厘米): ");
		((TextView) findViewById(R.id.weight_text)).setText("妈妈身高(厘米): ");
		((TextView) findViewById(R.id.sex_text)).setText("宝宝性别: ");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, babySex);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.baby_sex)).setAdapter(adapter);
	}

	@Override
	protected String compute() {
		boolean boy = ((Spinner) findViewById(R.id.baby_sex)).getSelectedItemPosition() == 0;
		// Example: father 175, mother 160, boy gives (175 + 160 + 13) / 2 = 174; girl gives (335 -
		// 13) / 2 = 161.
		double height = (number(R.id.fheight) + number(R.id.mheight) + (boy ? 13 : -13)) / 2;
		// "#.#" keeps at most one decimal and drops a zero one, so 174.0 prints as 174 and 167.5
		// as 167.5.
		return "宝宝成年后的身高约为：" + new DecimalFormat("#.#").format(height) + "厘米（上下8.5厘米）";
	}
}
