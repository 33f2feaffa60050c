package com.bradaza.cywjavalib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen holding one WebView that loads the URL given to RSGenericUtils.ShowWebView.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(GetUrl());
	}

	protected String GetUrl() {
		return RSGenericUtils.GetUrl();
	}
}
