/*
 * Shows a full-screen web page over the game and routes its links. LoadViewWith marks the view
 * active in MiscManager, then on the UI thread builds a transparent WebView sized to the display,
 * with this class as its client, and adds it over the activity. Links containing webViewCall close
 * it, links containing index.php load in place, and any other link closes it and opens outside the
 * app.
 */
package com.calnolin.firenice;

import android.annotation.SuppressLint;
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
public class LikeScreenView extends WebViewClient
{
	static WebView webView;
	static String URL;
	
	// The view is marked inactive at once, but teardown happens later on the UI thread. After
	// that, webView is off the screen and null.
	public static void DestroyView()
	{
		MiscManager.WebViewActive(false);
		
		((FireAndIce)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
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
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		// Returning false hands this URL back to the WebView while the posted close runs later on
		// the UI thread.
		if(url.contains("webViewCall"))
		{
			DestroyView();
			return false;
		}
		
		// If this is a load more action then open the webview
		if(url.contains("index.php"))
		{
			// Returning true after loading it here keeps the WebView from loading it a second
			// time.
			view.loadUrl(url);
		}
		else
		{
			DestroyView();
			
			// ACTION_VIEW lets another app, usually a browser, open the link.
			view.getContext().startActivity(
			        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		
	    return true;
	}
	
	public static void LoadViewWith(final String url)
	{
		URL = url;
		MiscManager.WebViewActive(true);
		FireAndIce.this_class.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				
				Display mDisplay = FireAndIce.this_class.getWindowManager().getDefaultDisplay();
				Point point = new Point();
				try
				{
				    // getSize needs API 13; older devices throw NoSuchMethodError and use the
				    // older width and height calls instead.
				    mDisplay.getSize(point);
				}
				catch (NoSuchMethodError ignore)
				{  // Older device
				    point.x = mDisplay.getWidth();
					point.y = mDisplay.getHeight();
				}

				int width = point.x;
				int height = point.y;
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				
				// create the webview
				webView = new WebView(FireAndIce.this_class);
				webView.setBackgroundColor(Color.TRANSPARENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				LikeScreenView webviewClient = new LikeScreenView();
				// Before API 17 page script could reach any public method of the interface.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					webView.addJavascriptInterface(webviewClient, "JSInterface");
				webView.setWebViewClient(webviewClient);
	         
				webView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// Consuming move events keeps drags from reaching the page, so it cannot
						// scroll, while taps still get through.
						if (event.getAction() == MotionEvent.ACTION_MOVE)
							return true;
						
						return false;
					}
	            	
				});
	         
				// addContentView places the page above the game view rather than replacing it.
				FireAndIce.this_class.addContentView(webView, params);
				webView.loadUrl(URL);
			}
	    });
	}
}
