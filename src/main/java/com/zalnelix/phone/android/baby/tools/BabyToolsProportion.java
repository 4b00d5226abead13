/*
 * Screen that reads a waist and a hip measurement, divides them and shows the ratio, rounded to at
 * most two decimals, in a dialog. onCreate loads the layout and logs an analytics event. initById
 * then binds and relabels the views, and initButton wires the clear, submit and back controls.
 * Submit runs getMessage, which parses both fields and leaves either the ratio text or an error
 * text in hMessage for the dialog to show. The exception flag carries a parse or range failure
 * from the parse step to the message step. The spinner only records the chosen entry in sex.
 */
package com.zalnelix.phone.android.baby.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.R;
import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Computes a waist-to-hip ratio as waist / hip from the two inputs, with the labels
 * relabelled in initById. The result or an error text is shown in a dialog.
 */
public class BabyToolsProportion  extends Activity{
	private double waist; 
	private double hip; 
	private TextView pTitle;
	private TextView pInfo;
	private TextView pWaist;
	private TextView pButt;
	private TextView pSex;
	private EditText waistInput;
	private EditText hipInput;
	private Button hSubmit;
	private Button hClear;
	/**
	 * Set by getMessage on bad input and reset there right after the error text is built, so one
	 * failure does not carry into the next submit; the clear button resets it as well.
	 */
	private Boolean exception = false;
	private Spinner hSex;
	private String[] babySex = {"男","女"};
	private ArrayAdapter<String> adapter;
	private String sex;
	private ImageView back_imageView;
	/**
	 * The result text; getMessage builds it afresh on each computation.
	 */
	private String hMessage = "您的腰臀比例为：\n";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's ids are named for height and weight; initById reuses those views as the
		// waist and hip fields and rewrites their labels.
		setContentView(R.layout.baby_tools_heigh);
		
		MobclickAgent.onEvent(this, "baby_tools_proportion");
		
		initById();	
		// The spinner lists the entries of babySex in array order; the listener stores the
		// selected one in sex.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, babySex); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hSex.setAdapter(adapter);
		hSex.setOnItemSelectedListener(new SexSpinnerSelectedListener());
		initButton();
	}
	private void initById() {
		pTitle = (TextView)findViewById(R.id.colonellist_title);
		pInfo = (TextView)findViewById(R.id.safe_intro);
		pWaist = (TextView)findViewById(R.id.height_text);
		pButt = (TextView)findViewById(R.id.weight_text);
		pSex = (TextView)findViewById(R.id.sex_text);
		hSubmit = (Button)findViewById(R.id.hsubmit);
		hClear = (Button)findViewById(R.id.hclear);
		hSex = (Spinner)findViewById(R.id.baby_sex);
		back_imageView = (ImageView)findViewById(R.id.back_imageView);
		waistInput =(EditText)findViewById(R.id.fheight);
		hipInput = (EditText)findViewById(R.id.mheight);
		hSex= (Spinner)findViewById(R.id.baby_sex);
		
		pTitle.setText("腰臀比例");
		pInfo.setText("腰臀比值是早期研究中预测肥胖的指标。比值越小，说明越健康。女性得数在0.85以下，男性得数不大于0.9，就说明在健康范围内。");
		pWaist.setText("腰围: ");
		pButt.setText("臀围: ");
		pSex.setText("性别: ");
	}
	
	private void initButton() {
		hClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waistInput.setText("");
				hipInput.setText("");
				exception = false;
			}
		});
		hSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

						getMessage();
						// The dialog shows whatever getMessage has just left in hMessage, either
						// the ratio or the error text.
						new AlertDialog.Builder(BabyToolsProportion.this).setTitle("本测试仅供参考！").setMessage(hMessage)
						.setNegativeButton("返回", 	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							// Pressing the dialog's button restores the default header and empties
							// both inputs for the next entry.
							hMessage = "您的腰臀比例为：\n";
							waistInput.setText("");
							hipInput.setText("");
						}
						}).show();
			}
	    });
		
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				
				finish();
			}
		});
	}
	/**
	 * Example: 70 and 90 give 0.777…, shown as "0.78". Negative values and a zero hip are
	 * rejected.
	 */
	private void getMessage() {
		try {
			waist = Double.parseDouble(waistInput.getText().toString());
			hip = Double.parseDouble(hipInput.getText().toString());
			
			// A zero waist passes and gives a ratio of 0; a zero hip is refused because waist/hip
			// would divide by zero.
			if (waist < 0 || hip <= 0 ) {
				exception = true;
			}
		} catch (Exception e) {
			// An empty or non-numeric field makes parseDouble throw, and the failure is handled
			// the same way as an out-of-range value.
			exception = true;
		}
		if (exception) {
			hMessage = "输入错误！请重新输入！\n";
			exception = false;
		} else {
			// The pattern #.## drops trailing zeros: 72/90 = 0.8 shows as "0.8", and 90/90 shows
			// as "1".
			NumberFormat formatter = new DecimalFormat("#.##");
			
			double proportion = waist/hip;

			hMessage =  "您的腰臀比例为：\n"  + formatter.format(proportion);
		
		}
	}
	class SexSpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// position indexes babySex directly, which matches the adapter because the adapter was
			// built from the same array.
			sex = babySex[position];
		}
		public void onNothingSelected(AdapterView<?> parent) {			
		}		
	}
	

	 
}
