/*
 * Shows the FAQ page in a WebView that is built in code with JavaScript enabled and added into the
 * RelativeLayoutAdView container. The URL comes from GetConf's FAQ setting and falls back to the
 * bundled help.html asset when that setting is empty. MyWebViewClient loads the same asset
 * whenever a page load reports an error.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.soltetro.utils.GetConf;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 * 
 * <p>Description:常见问题<p>
 *
 */
public class HelpInfo extends BaseSecondFragmentActivity {

	WebView HelpWebView = null;
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_info);
		
		mCurActivityShowMenu.add(R.id.menu_exit);
		
		initTitleBar();
		
		HelpWebView = new WebView(this);
		HelpWebView.getSettings().setJavaScriptEnabled(true);
		HelpWebView.setHorizontalScrollBarEnabled(false);
		// Color 0 is fully transparent, so the container's background shows through.
		HelpWebView.setBackgroundColor(0);
		HelpWebView.setVerticalScrollBarEnabled(false);
		HelpWebView.requestFocusFromTouch();
		
		HelpWebView.setWebViewClient(new MyWebViewClient());
		String url = GetConf.getInstance().getFaq_pages();
		if ( TextUtils.isEmpty(url) ) {
			url = "file:///android_asset/help.html";
		}
		HelpWebView.loadUrl(url);
		
		RelativeLayout adlayout = (RelativeLayout) findViewById(R.id.RelativeLayoutAdView);
		adlayout.addView(HelpWebView);
		
		HelpWebView.setOnTouchListener(this);
		
    	setTitle("常见问题");
	}
	
	final class MyWebViewClient extends WebViewClient{
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    	{
    		super.onReceivedError(view, errorCode, description, failingUrl);
    		HelpWebView.loadUrl("file:///android_asset/help.html");
    	}
    }
}
