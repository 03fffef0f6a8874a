// Stand-in for AndBase's load-more footer: a ProgressBar and a text, shown below the content.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AbFooterView extends LinearLayout {

	private final ProgressBar mProgressBar;
	private final TextView mTextView;

	public AbFooterView(Context context) {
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
		setState(false);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	/**
	 * The footer has only two states, loading and "load more". AndBase's footer also has texts for
	 * no more data and for no data.
	 */
	void setState(boolean loading) {
		mProgressBar.setVisibility(loading ? VISIBLE : GONE);
		mTextView.setText(loading ? "正在加载..." : "点击加载更多");
	}
}
