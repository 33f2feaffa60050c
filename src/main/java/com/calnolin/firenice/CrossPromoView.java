/*
 * Shows a full-screen, non-scrollable promotional page in a WebView over the FireAndIce activity
 * and routes the links tapped in it. LoadViewWith stores the URL, builds the view on the UI thread
 * and installs a new CrossPromoView as its client. That client's shouldOverrideUrlLoading keeps
 * links containing crosspromo.example inside the view and closes the view on webViewCall. For
 * other links it closes the view first, then hands store links to an app store. DestroyView tears
 * down the single static webView on the UI thread.
 */
package com.calnolin.firenice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bradaza.cywjavalib.CYWUtil;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class CrossPromoView extends WebViewClient {
	
	static WebView webView; 
	static String URL;
	
	// Assumes a view is currently shown: it is removed from its parent, cleared, destroyed and the
	// field nulled.
	public static void DestroyView() {
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable(){
            public void run() {
            	((ViewGroup) webView.getParent()).removeView(webView);
            	webView.stopLoading();
            	webView.removeAllViews();
            	webView.clearCache(true);
            	webView.loadUrl("about:blank");
            	webView.destroy();
            	webView = null;
            }
        });
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True means the WebView does not load the URL itself; only the webViewCall branch returns
		// false.
		boolean result = true;

		if(url.contains("webViewCall"))
		{
			DestroyView();
			result = false;
		} else if(url.contains("crosspromo.example")) {
			// Promo links are loaded explicitly into the same view, and the true result stops the
			// default load.
			view.loadUrl(url);
		} else {
			// Every other link closes the promo first; a link to neither store is then dropped
			// with nothing opened.
			DestroyView();

			if(url.contains("www.amazon.com") || url.contains("play.google.com") ) {
				String start = "market://";
				if(url.contains("www.amazon.com")) {
					start = "amzn://apps/";
				}
				int index = url.lastIndexOf("/");
				String alternateurl = start + url.substring(index + 1);
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alternateurl)));
				} catch (Exception e2) {
					try {
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e3) {
						e3.printStackTrace();
					}
				} 
			}
		}
		return result;
	}
	
	public static void LoadViewWith(String urlString) { 
		
		URL = urlString;
		FireAndIce.this_class.runOnUiThread(new Runnable(){
            public void run() {
            	Display mDisplay = FireAndIce.this_class.getWindowManager().getDefaultDisplay();
            	Point outSize = new Point();
				// Display.getSize is missing on old API levels, so the NoSuchMethodError path
				// falls back to the deprecated getWidth and getHeight.
				try
				{
					mDisplay.getSize(outSize);
				} catch (NoSuchMethodError e) {
					outSize.x = mDisplay.getWidth();
					outSize.y = mDisplay.getHeight(); 
				}
				
			    int defaultPixelWidth = outSize.x;  
			    int defaultPixelHeight = outSize.y;  
			    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(defaultPixelWidth, defaultPixelHeight);
                
			    webView = new WebView(FireAndIce.this_class);
                webView.setBackgroundColor(Color.BLACK); 
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                CrossPromoView webviewClient = new CrossPromoView();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.addJavascriptInterface(webviewClient, "JSInterface");
                }
                webView.setWebViewClient(webviewClient);
                // Swallow move events so the page cannot be scrolled
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true only for ACTION_MOVE consumes drags, while taps and other
                        // events still reach the WebView.
                        return (event.getAction() == MotionEvent.ACTION_MOVE);
                    }
                });
                FireAndIce.this_class.addContentView(webView, rlp);
        		
                webView.loadUrl(URL);
            }
		});	
	}
}
