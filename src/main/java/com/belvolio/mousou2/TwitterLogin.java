package com.belvolio.mousou2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The login screen: shows the page at auth_url and, when it reaches the callback myapp://oauth,
 * returns RESULT_OK with the oauth_verifier. A denied login (no verifier) returns without it.
 */
public class TwitterLogin extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitterlogin);
		WebView webView = (WebView) findViewById(R.id.twitterlogin);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("myapp://oauth")) {
					return false;
				}
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier != null) {
					setResult(RESULT_OK, new Intent().putExtra("oauth_verifier", verifier));
				}
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
