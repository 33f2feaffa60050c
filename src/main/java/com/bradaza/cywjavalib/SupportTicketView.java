/*
 * Shows a full-screen WebView for a given URL over the current CYWActivity, and removes it when
 * the page navigates to a URL containing "webViewCall". LoadViewWith and DestroyView both post
 * their work to the UI thread and share the static webView, URL and layout listener, so only one
 * view is held at a time. RSGenericUtils.isSupportTicketActive tracks whether the view is meant to
 * be showing. While the view is shown, a global layout listener calls CheckHeightDifference on
 * each layout pass, which shrinks the view above the soft keyboard and restores it when the
 * keyboard closes.
 */
package com.bradaza.cywjavalib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "JavascriptInterface" })
public class SupportTicketView extends WebViewClient {
	
	static WebView webView; 
	
	static String URL;
	
	@SuppressLint("NewApi")
	public static void DestroyView() {
		// The flag is cleared at once on the caller's thread, before the posted teardown runs.
		RSGenericUtils.isSupportTicketActive = false;
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable(){
            public void run() {
					{
						final InputMethodManager imm = (InputMethodManager)CYWUtil.GetInstance().GetContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    // The keyboard is hidden first, while the activity still has a focused
					    // view whose window token can be passed.
					    if (imm.isAcceptingText()) {
					    	imm.hideSoftInputFromWindow(((CYWActivity)CYWUtil.GetInstance().GetContext()).getCurrentFocus().getWindowToken(),0);
					    }
					}
					
	                 // The null check means a second call, or a call before any load, only does
	                 // the keyboard step.
	                 if(webView != null)
	                 {
	                	 // removeOnGlobalLayoutListener exists only from Jelly Bean; older
	                	 // releases need the older method name.
	                	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						 {
							 webView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
						 }
						 else
						 {
							webView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
						 }
						 // A null parent means the view is not attached, so only the remaining
						 // cleanup runs.
						 ViewGroup vg = (ViewGroup) (webView.getParent());
	                     if(vg != null)
	                     {
	                    	 vg.removeView(webView);
	                     }
	                     webView.setBackgroundColor(Color.TRANSPARENT);
	                     webView.stopLoading();
	                     webView.removeAllViews();
	                     webView.clearCache(true);
	                     webView.destroyDrawingCache();
	                     webView.destroy();
	                     // Nulling the field makes later DestroyView calls skip the teardown.
	                     webView = null;
	                 }
            }
        });
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Any URL containing the text webViewCall is the page's signal to close: the view is torn
		// down and HideSystemUI is called on the activity. All other URLs get the default
		// handling.
		if(url.contains("webViewCall"))
		{
			DestroyView();
			CYWActivity._activity.HideSystemUI();
			return false;
		}
		else
		{
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	@SuppressLint("InlinedApi")
	public static void LoadViewWith(String urlString) { 
		
		URL = urlString;
		RSGenericUtils.isSupportTicketActive = true;
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable(){
            public void run() {
            	Display mDisplay = ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindowManager().getDefaultDisplay();
            	Point outSize = new Point();
				// KitKat and later use the real display size, which includes system decoration
				// areas; older APIs fall back to getSize or the deprecated getWidth and getHeight.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					mDisplay.getRealSize(outSize);
				}
				else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					mDisplay.getSize(outSize);
				}
				else
				{
					outSize.x = mDisplay.getWidth();
					outSize.y = mDisplay.getHeight();
				}
			    int defaultPixelWidth = outSize.x;  
			    int defaultPixelHeight = outSize.y;  
                
                webView = new WebView(CYWUtil.GetInstance().GetContext());
        		
        		// Setup WebView and add custom WebViewClient to enable JS on Android
        			WebSettings webSettings = webView.getSettings();
        			webSettings.setJavaScriptEnabled(true);
        			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        			// A new client instance both intercepts navigation and, on Jelly Bean MR1 and
        			// later, is exposed to page script as JSInterface.
        			SupportTicketView webviewClient = new SupportTicketView();
        			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        				webView.addJavascriptInterface(webviewClient, "JSInterface");
        			}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
        			webView.requestFocus();
        			webView.setWebViewClient(webviewClient);
        			webView.setFocusable(true);
        			webView.requestFocus(View.FOCUS_DOWN);
        		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(defaultPixelWidth, defaultPixelHeight);
        		((CYWActivity)CYWUtil.GetInstance().GetContext()).addContentView(webView, rlp);
        		// The listener is kept in a static field so that DestroyView can unregister the
        		// same instance.
        		listener = new ViewTreeObserver.OnGlobalLayoutListener() {  
        	        public void onGlobalLayout() {  
        	            CheckHeightDifference();  
        	        }  
        	    }; 
        		webView.loadUrl(URL);
        		webView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        		
            }
		});	
	}

	// This is the last height difference applied, starting at 0. Comparing against it means layout
	// params change only when the difference changes, not on every layout pass that requestLayout
	// itself triggers.
	private static int mLastHeightDifferece = 0;
	static ViewTreeObserver.OnGlobalLayoutListener listener = null;
	static void CheckHeightDifference() {
	    Rect r = new Rect();
	     //r will be populated with the coordinates of your view that area still visible.
	    webView.getWindowVisibleDisplayFrame(r);
	    int screenHeight = webView.getRootView().getHeight();
	    // The height difference is the part of the root view hidden outside the visible frame.
	    // Example: a root 1920 tall with a visible frame 1000 tall gives 920, which is more than
	    // 640 (a third), so the view shrinks to 1000. When the difference drops back to, say, 0,
	    // the height returns to 1920.
	    int heightDifference = screenHeight - (r.bottom - r.top);
	    if(heightDifference > screenHeight/3 && heightDifference != mLastHeightDifferece) {
	    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
	    	lp.height =screenHeight - heightDifference;
	    	webView.requestLayout();
	    	mLastHeightDifferece = heightDifference;
		} else if(heightDifference != mLastHeightDifferece) {
	    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
	    	lp.height =screenHeight;
	    	webView.requestLayout();
	    	mLastHeightDifferece = heightDifference;
		}
	    
	}			
}
