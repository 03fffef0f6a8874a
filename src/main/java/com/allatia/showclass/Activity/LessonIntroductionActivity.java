/*
 * Shows a course description as HTML. The markup comes from the "Introduction" extra and is
 * rendered in a ProgressWebView. JavaScript, zoom controls, a wide viewport, single-column layout
 * and overview mode are switched on. The back image closes the screen, and the toolbar progress
 * bar is made invisible.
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

public class LessonIntroductionActivity extends AbActivity{
	
	public static final String TAG = LessonIntroductionActivity.class.getSimpleName();
	private ProgressWebView brand_introduce_webView;
	private ProgressBar actionbar_progress;
	private String IntroInfo;
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.brand_introduce);
		IntroInfo = getIntent().getStringExtra("Introduction");
		FindView();
	}


	private void FindView() {
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		brand_introduce_webView = (ProgressWebView)findViewById(R.id.brand_introduce_webView);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		actionbar_name_textview.setText("课程详情");
		brand_introduce_webView.getSettings().setJavaScriptEnabled(true);
        brand_introduce_webView.getSettings().setSupportZoom(true);  
        brand_introduce_webView.getSettings().setBuiltInZoomControls(true); 
        brand_introduce_webView.getSettings().setUseWideViewPort(true); 
        brand_introduce_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        brand_introduce_webView.getSettings().setLoadWithOverviewMode(true); 
        // Both a null value and the literal text "null" skip loading and leave the web view blank.
        if(IntroInfo!=null&&!"null".equals(IntroInfo)){
        	// Loads the markup as UTF-8 HTML with no base URL.
        	brand_introduce_webView.loadDataWithBaseURL(null, IntroInfo, "text/html", "utf-8", null);
        }
        backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_progress = (ProgressBar)findViewById(R.id.actionbar_progress);
		// INVISIBLE hides the bar but keeps its space in the toolbar.
		actionbar_progress.setVisibility(View.INVISIBLE);
	}
	
}
