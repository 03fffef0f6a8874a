// Stand-in for AndBase's AbLetterFilterListView: an A-Z bar at the right that moves the wrapped ListView to a letter's section.
package com.ab.view.sample;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class AbLetterFilterListView extends RelativeLayout {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;

	public AbLetterFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
				break;
			}
		}
		final LinearLayout letterBar = new LinearLayout(getContext());
		letterBar.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		letterBar.setPadding(padding, 0, padding, 0);
		for (String letter : LETTERS) {
			TextView text = new TextView(getContext());
			text.setText(letter);
			text.setTextSize(12);
			text.setTextColor(Color.GRAY);
			text.setGravity(Gravity.CENTER);
			letterBar.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
		}
		letterBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					int index = (int) (event.getY() / letterBar.getHeight() * LETTERS.length);
					index = Math.max(0, Math.min(LETTERS.length - 1, index));
					moveToLetter(LETTERS[index]);
				}
				return true;
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(letterBar, params);
	}

	/** Moves the list to the first item of the letter's section, when its adapter is a SectionIndexer. */
	private void moveToLetter(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		int headerCount = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			if (letter.equals(String.valueOf(sections[i]))) {
				int position = indexer.getPositionForSection(i);
				if (position >= 0) {
					mListView.setSelection(position + headerCount);
				}
				return;
			}
		}
	}
}
