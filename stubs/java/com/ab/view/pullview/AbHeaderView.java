// Stand-in for AndBase's pull-to-refresh header: a ProgressBar and a text, shown above the content.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbHeaderView extends LinearLayout {

	private final ProgressBar mProgressBar;
	private final TextView mTextView;

	/**
	 * The header holds only a ProgressBar and a text. AndBase's header also has an arrow image and
	 * a last-refresh time.
	 */
	public AbHeaderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgressBar);
		mTextView = new TextView(context);
		mTextView.setPadding(padding, 0, 0, 0);
		addView(mTextView);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	void setState(boolean refreshing, String text) {
		mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
		mTextView.setText(text);
	}
}
