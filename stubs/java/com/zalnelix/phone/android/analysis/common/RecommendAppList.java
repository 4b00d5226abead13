// Stand-in for the maker's app-promotion screen (an ad service, not rebuilt): shows its list
// layout with a title and back, and fetches nothing.
package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnelix.phone.android.baby.R;

public class RecommendAppList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_recommend_app_list);
		((TextView) findViewById(R.id.recommend_app_title)).setText("推荐应用");
		findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
