/*
 * Hosts three fragments in a ViewPager under a row of three CheckedTextView tabs and keeps tab and
 * page in step both ways. Swiping checks the matching tab, and tapping a tab jumps to its page
 * without animation. At startup it also asks the update agent to check for a new version on any
 * network type.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.Fragment.Fragment1;
import com.allatia.showclass.Fragment.Fragment2;
import com.allatia.showclass.Fragment.Fragment3;
import com.allatia.showclass.FragmentPager.MyFragmentPagerAdapter;
import com.allatia.showclass.R;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends AbActivity {
	/**
	 * Array order sets the page indexes: 0 for home, 1 for lesson and 2 for user, matching both
	 * listeners below. Fragment3 receives this activity.
	 */
	Fragment[] fragments = new Fragment[] { new Fragment1(), new Fragment2(), new Fragment3(this) };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Must be set before update(this) so that the check is not limited to Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);//设置允许2g/3g网络下进行弹出更新提示
		UmengUpdateAgent.update(this);//自动更新

		final CheckedTextView home = (CheckedTextView) findViewById(R.id.home);
		final CheckedTextView lesson = (CheckedTextView) findViewById(R.id.lesson);
		final CheckedTextView user = (CheckedTextView) findViewById(R.id.user);
		// 初始化adapter
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// All three tabs are cleared before one is checked, so at most one stays checked.
				// An index outside 0–2 would leave none checked.
				home.setChecked(false);
				lesson.setChecked(false);
				user.setChecked(false);
				switch (index) {

				case 0:
					home.setChecked(true);
					break;
				case 1:
					lesson.setChecked(true);
					break;
				case 2:
					user.setChecked(true);
					break;
				}

			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				home.setChecked(false);
				lesson.setChecked(false);
				user.setChecked(false);
				((CheckedTextView) v).setChecked(true);
				if (v == home) {
					pager.setCurrentItem(0, false);
				}
				if (v == lesson) {
					pager.setCurrentItem(1, false);
				}
				if (v == user) {
					pager.setCurrentItem(2, false);
				}
			}
		};
		home.setOnClickListener(clickListener);
		lesson.setOnClickListener(clickListener);
		user.setOnClickListener(clickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
