package com.calnolin.firenice;

/**
 * The library's web screen, loading the URL given to MiscManager.ShowWebView.
 */
public class WebViewActivity extends com.bradaza.cywjavalib.WebViewActivity {

	@Override
	protected String GetUrl() {
		return MiscManager.GetUrl();
	}
}
