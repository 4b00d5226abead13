package com.zalnelix.phone.android.baby.tools;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalnelix.phone.android.baby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝血型预测 by Mendelian inheritance of the ABO alleles: each parent's blood type stands for its
 * possible genotypes (A: AA or AO, B: BB or BO, O: OO, AB: AB), the child takes one allele from
 * each, and A and B are dominant over O.
 */
public class BabyToolsBloodType extends BabyToolsBase {
	private static final String[] TYPES = { "A", "B", "O", "AB" };
	private static final String[] ALLELES = { "AO", "BO", "O", "AB" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setup(R.layout.baby_tools_blood, "宝宝血型预测", "选择爸爸和妈妈的血型，推算宝宝可能和不可能的血型。", R.id.submit, 0);
		for (int id : new int[] { R.id.youself, R.id.otherone }) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TYPES);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) findViewById(id)).setAdapter(adapter);
		}
	}

	@Override
	protected String compute() {
		String father = ALLELES[((Spinner) findViewById(R.id.youself)).getSelectedItemPosition()];
		String mother = ALLELES[((Spinner) findViewById(R.id.otherone)).getSelectedItemPosition()];
		List<String> can = new ArrayList<String>();
		List<String> cannot = new ArrayList<String>();
		for (String type : TYPES) {
			(possible(type, father, mother) ? can : cannot).add(type);
		}
		return "宝宝可能的血型：" + join(can) + "\n宝宝不可能的血型：" + (cannot.isEmpty() ? "无" : join(cannot));
	}

	/** Whether one allele of each parent gives this blood type. */
	private static boolean possible(String type, String father, String mother) {
		for (char f : father.toCharArray()) {
			for (char m : mother.toCharArray()) {
				String child = f == m ? String.valueOf(f) : f == 'O' ? String.valueOf(m) : m == 'O' ? String.valueOf(f) : "AB";
				if (child.equals(type)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String join(List<String> types) {
		StringBuilder sb = new StringBuilder();
		for (String t : types) {
			sb.append(sb.length() > 0 ? "、" : "").append(t);
		}
		return sb.toString();
	}
}
