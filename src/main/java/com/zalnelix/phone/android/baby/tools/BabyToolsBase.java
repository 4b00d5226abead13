package com.zalnelix.phone.android.baby.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * What the calculators share, as BabyToolsProportion does it: a title and an intro, 提交 shows the
 * result (or 输入错误！请重新输入！) in a 本测试仅供参考！ dialog whose 返回 clears the inputs, 清除
 * clears them, back finishes.
 */
public abstract class BabyToolsBase extends Activity {
	protected static final String ERROR = "输入错误！请重新输入！";
	private int[] inputs;

	/** The result text; a wrong input throws NumberFormatException or ParseException. */
	protected abstract String compute() throws Exception;

	/** clear is 0 for a screen without inputs to clear. */
	protected void setup(int layout, String title, CharSequence intro, int submit, int clear, int... inputs) {
		setContentView(layout);
		this.inputs = inputs;
		((TextView) findViewById(R.id.colonellist_title)).setText(title);
		((TextView) findViewById(R.id.safe_intro)).setText(intro);
		findViewById(submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message;
				try {
					message = compute();
				} catch (Exception e) {
					message = ERROR;
				}
				new AlertDialog.Builder(BabyToolsBase.this).setTitle("本测试仅供参考！").setMessage(message)
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								clear();
							}
						}).show();
			}
		});
		if (clear != 0) {
			findViewById(clear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clear();
				}
			});
		}
		final ImageView back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
	}

	private void clear() {
		for (int id : inputs) {
			((EditText) findViewById(id)).setText("");
		}
	}

	/** The positive number in the field. */
	protected double number(int id) {
		double d = Double.parseDouble(((EditText) findViewById(id)).getText().toString());
		if (d <= 0) {
			throw new NumberFormatException();
		}
		return d;
	}

	/** The date (yyyy-MM-dd) in the field. */
	protected Date date(int id) throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		return f.parse(((EditText) findViewById(id)).getText().toString().trim());
	}

	protected static String day(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(date);
	}

	protected static Date plusDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}
}
