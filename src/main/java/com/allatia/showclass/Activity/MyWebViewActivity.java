/*
 * Shows a web page in a ProgressWebView under a title bar, taking the page and title from the
 * "url" and "title" intent extras. A default title is used when the title is missing or empty, and
 * a fixed home page loads when the url is missing or is the text "null".
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;
import com.allatia.showclass.view.ProgressWebView;

public class MyWebViewActivity extends AbActivity {
	private TextView actionbar_name_textview;

	public static final String TAG = BrandIntroductionActivity.class
			.getSimpleName();

	private ProgressWebView brand_introduce_webView;
	private ProgressBar actionbar_progress;
	private ImageView backImageView;

	private String url;
	private static final int MSG_PROGRESS_UPDATE = 0x110;
	
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);
		// getStringExtra returns null when an extra is absent, and FindView handles both of these
		// nulls.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		
		
		FindView();
	}

	private void FindView() {

		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		brand_introduce_webView = (ProgressWebView) findViewById(R.id.brand_introduce_webView);
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		
		if (title == null || "".equals(title)) {
			actionbar_name_textview.setText("秀课");
		} else {
			actionbar_name_textview.setText(title);
		}
		

		// WebView加载web资源
		brand_introduce_webView.getSettings().setJavaScriptEnabled(true);
		brand_introduce_webView.getSettings().setSupportZoom(true);
		brand_introduce_webView.getSettings().setBuiltInZoomControls(true);

		// 自适应屏幕大小
		brand_introduce_webView.getSettings().setUseWideViewPort(true);
		brand_introduce_webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		brand_introduce_webView.getSettings().setLoadWithOverviewMode(true);

		// The literal string "null" is treated like a missing extra and loads the fallback page.
		if (url == null || "null".equals(url)) {
			brand_introduce_webView.loadUrl("http://www.lessonapp.example/");
		} else {
			brand_introduce_webView.loadUrl(url);
		}

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MyWebViewActivity.this.finish();

			}
		});

	}
}
