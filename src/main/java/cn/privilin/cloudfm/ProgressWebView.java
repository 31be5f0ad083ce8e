package cn.privilin.cloudfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The app's web view (SolteTro_Action): a WebView with a thin loading bar along its top edge.
 * The bar has the id progressBar, so the screen finds it and moves it from its own
 * WebChromeClient; until a screen sets one, the view's own client moves it.
 */
public class ProgressWebView extends WebView {
	private ProgressBar mProgressBar;

	public ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setId(R.id.progressBar);
		mProgressBar.setMax(100);
		int h = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, h, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setLoadProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/** Shows the bar at progress (0..100); hides it at 100. */
	public void setLoadProgress(int progress) {
		mProgressBar.setProgress(progress);
		mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
	}

	/** Keeps the bar along the top while the page scrolls. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
