// Stand-in for AndBase's AbPullToRefreshView: wraps one content view with a refresh header above and a load-more footer below.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final AbHeaderView mHeaderView;
	private final AbFooterView mFooterView;
	private View mContentView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;
	private boolean mLoadMoreEnable = true;
	private boolean mRefreshing;
	private boolean mLoading;

	private final int mTouchSlop;
	private final int mPullDistance;
	private float mDownY;
	private int mPullState = PULL_NONE;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new AbHeaderView(context);
		mHeaderView.setVisibility(GONE);
		mFooterView = new AbFooterView(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footerLoading();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = getChildAt(0);
		// The content takes the room left by the header and the footer.
		LayoutParams params = (LayoutParams) mContentView.getLayoutParams();
		params.height = 0;
		params.weight = 1;
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	/** Shows or hides the load-more footer. */
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public AbHeaderView getHeaderView() {
		return mHeaderView;
	}

	public AbFooterView getFooterView() {
		return mFooterView;
	}

	/** Shows the refreshing header and calls the header listener. */
	public void headerRefreshing() {
		mRefreshing = true;
		mHeaderView.setState(true, "正在刷新...");
		mHeaderView.setVisibility(VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** Hides the header. */
	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	/** Puts the footer back to "load more". */
	public void onFooterLoadFinish() {
		mLoading = false;
		mFooterView.setState(false);
	}

	private void footerLoading() {
		if (!mLoadMoreEnable || mLoading || mOnFooterLoadListener == null) {
			return;
		}
		mLoading = true;
		mFooterView.setState(true);
		mOnFooterLoadListener.onFooterLoad(this);
	}

	private boolean canPullDown() {
		return !mRefreshing && mOnHeaderRefreshListener != null && mContentView != null
				&& !mContentView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		return mLoadMoreEnable && !mLoading && mOnFooterLoadListener != null && mContentView != null
				&& !mContentView.canScrollVertically(1);
	}

	/** Starts a pull once the finger moves past the touch slop at the content's top or bottom. */
	private boolean startPull(float dy) {
		if (dy > mTouchSlop && canPullDown()) {
			mPullState = PULL_DOWN;
			mHeaderView.setState(false, "下拉刷新");
			mHeaderView.setVisibility(VISIBLE);
		} else if (dy < -mTouchSlop && canPullUp()) {
			mPullState = PULL_UP;
		}
		return mPullState != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(event.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				startPull(dy);
			}
			// During a pull the header only turns visible and changes its text; it does not slide
			// with the finger the way AndBase's header moves by its top margin.
			if (mPullState == PULL_DOWN) {
				mHeaderView.setState(false, dy > mPullDistance ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = event.getAction() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				if (up && dy > mPullDistance) {
					headerRefreshing();
				} else {
					mHeaderView.setVisibility(GONE);
				}
			} else if (mPullState == PULL_UP && up && -dy > mPullDistance) {
				footerLoading();
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
