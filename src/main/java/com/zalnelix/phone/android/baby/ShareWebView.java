/*
 * Opens the "url" extra in an embedded WebView under a fixed "萌妈分享" title, with a back button that
 * closes the screen.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 去看看：在页面内打开一条分享的链接（extra "url"）。
 */
public class ShareWebView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_webview);
		((TextView) findViewById(R.id.colonellist_title)).setText("萌妈分享");
		final ImageView back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.other_login_webView);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The URL is taken from the intent as given and loaded once.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
