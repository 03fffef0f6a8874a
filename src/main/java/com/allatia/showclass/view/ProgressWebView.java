/*
 * A WebView that carries its own horizontal progress bar, 3 dp high, across its top edge. Its
 * chrome client moves the bar with the load progress, hides the bar at 100 and shows it again when
 * a later load reports less than 100.
 */
package com.allatia.showclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带加载进度条的WebView：顶部一条细的水平进度条随页面加载进度变化，加载完成后隐藏
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setMax(100);
		// 3 dp converted to pixels and rounded: at density 2.0 this is (int) 6.5 = 6, and at 1.5
		// it is (int) 5.0 = 5.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value makes it visible again, so the next
				// page load brings the bar back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				// The superclass is still called after the bar is updated.
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** The progress bar on top of the page. */
	public ProgressBar getProgressBar() {
		return progressbar;
	}
}
