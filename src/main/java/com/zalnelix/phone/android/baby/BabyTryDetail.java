/*
 * Displays one trial product passed in the intent and lets the user apply for it. onCreate reads
 * the "type" and "productClass" extras, then fills the text fields and loads the picture. The
 * apply button sends type and the product id through QueryUtil.doTryCount in a background task and
 * shows a confirmation toast when the task ends.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.util.AsyncImageListViewLoader;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.zalnelix.phone.android.baby.util.StringUtil;
import com.mobclick.android.MobclickAgent;

/**
 * 试用详情：the trial it was given (extra "productClass": title, brand, kind in type, value in
 * cosmetics_type, units in price, applications so far in mix, start and end times, description,
 * picture); 申请试用 sends the application through QueryUtil.doTryCount.
 */
public class BabyTryDetail extends Activity {
	public final static String TAG = "BabyTryDetail";
	private ColonelInfo productClass = null;
	/**
	 * The "type" extra, passed unchanged to doTryCount with the product id.
	 */
	private String type = null;
	private ImageView back_imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_try_detail);
		type = getIntent().getStringExtra("type");
		productClass = (ColonelInfo) getIntent().getSerializableExtra("productClass");
		initView();
		initButton();
	}

	private void initView() {
		// Counts that don't parse become 0. Remaining is total units minus applications, never
		// below 0: price "50" and mix "12" show 38 left, while mix "60" shows 0.
		int applied = StringUtil.parseInteger(productClass.mix, 0);
		((TextView) findViewById(R.id.colonellist_title)).setText(productClass.title);
		((TextView) findViewById(R.id.textView2)).setText(productClass.brand);
		((TextView) findViewById(R.id.textView5)).setText(productClass.type);
		((TextView) findViewById(R.id.jiesheng_textView)).setText(productClass.cosmetics_type);
		((TextView) findViewById(R.id.yishou_textView)).setText("已申请：" + applied + "份");
		((TextView) findViewById(R.id.haisheng_textView)).setText("共" + productClass.price + "份，剩余："
				+ Math.max(0, StringUtil.parseInteger(productClass.price, 0) - applied) + "份");
		((TextView) findViewById(R.id.kaishi_textView)).setText("开始：" + StringUtil.timeStamp2Date(productClass.addtime, "yyyy-MM-dd"));
		((TextView) findViewById(R.id.jieshu_textView)).setText("结束：" + StringUtil.timeStamp2Date(productClass.buytime, "yyyy-MM-dd"));
		((TextView) findViewById(R.id.content_textView)).setText(productClass.content);
		final ImageView picture = (ImageView) findViewById(R.id.imageView1);
		// The picture URL of a trial is kept in type1.
		new AsyncImageListViewLoader().loadDrawable(productClass.type1, new AsyncImageListViewLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				picture.setImageBitmap(bitmap);
			}
		});
	}

	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		findViewById(R.id.go_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts its own task, so repeated taps send repeated applications.
				new AsyncTryTask().execute();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onPause(this);
	}

	class AsyncTryTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			return QueryUtil.getInstance(BabyTryDetail.this).doTryCount(type, productClass.id);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			// The toast is shown whatever doTryCount returned, including null.
			Toast.makeText(BabyTryDetail.this, "申请已提交", Toast.LENGTH_SHORT).show();
		}
	}
}
