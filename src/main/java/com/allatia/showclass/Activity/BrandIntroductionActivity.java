/*
 * Shows a brand's name in the action bar and renders its introduction, an HTML string from the
 * Brand extra, in a WebView. onCreate reads the brand and FindView configures the page.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.R;
import com.allatia.showclass.view.ProgressWebView;

/**
 * 这是品牌介绍界面
 */
public class BrandIntroductionActivity extends AbActivity {
	private static final int MSG_PROGRESS_UPDATE = 0x110;
	public static final String TAG = BrandIntroductionActivity.class
			.getSimpleName();
	private ImageView backImageView;
	private Brand mBrand;
	private TextView actionbar_name_textview;
	private ProgressWebView brand_introduce_webView;
	private ProgressBar actionbar_progress;
	/**
	 * The brand's HTML introduction; it stays null when the extra is absent.
	 */
	private String IntroInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_introduce);
		mBrand = (Brand) getIntent().getSerializableExtra(
				"com.BrandActivity.ser");
		if (mBrand != null) {

			IntroInfo = mBrand.getIntroduction();
		}
		FindView();

	}

	private void FindView() {
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		brand_introduce_webView = (ProgressWebView) findViewById(R.id.brand_introduce_webView);
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		if (mBrand != null) {
			actionbar_name_textview.setText(mBrand.getName());
		}

		// JavaScript, zoom controls, a wide viewport, a single-column layout and overview mode are
		// all set before any content loads, so they apply to the HTML below.
		brand_introduce_webView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		brand_introduce_webView.getSettings().setSupportZoom(true);
		// 设置内置的缩放控件
		brand_introduce_webView.getSettings().setBuiltInZoomControls(true);
		brand_introduce_webView.getSettings().setUseWideViewPort(true);
		brand_introduce_webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		brand_introduce_webView.getSettings().setLoadWithOverviewMode(true);
		// Skips both a null value and the literal text "null", leaving the page blank in either
		// case.
		if (null != IntroInfo && !"null".equals(IntroInfo)) {
			// Loads the string as text/html in utf-8 with a null base URL.
			brand_introduce_webView.loadDataWithBaseURL(null, IntroInfo,
					"text/html", "utf-8", null);
		}
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
