/*
 * Drives the main screen through its three tab buttons and checks that each tap moves the pager to
 * that tab's page and checks only that button. Tapping user, lesson, then home walks pages 2, 1
 * and 0, so every step starts from a different checked button than the one it expects.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.CheckedTextView;

import com.allatia.showclass.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
	@Test
	public void threeTabsSwitchByTheirButtons() {
		// setup() takes the activity through create, start and resume, so the buttons and the
		// pager's adapter exist before they are looked up.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CheckedTextView home = (CheckedTextView) activity.findViewById(R.id.home);
		CheckedTextView lesson = (CheckedTextView) activity.findViewById(R.id.lesson);
		CheckedTextView user = (CheckedTextView) activity.findViewById(R.id.user);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertTrue(home.isChecked());
		assertEquals(3, pager.getAdapter().getCount());

		user.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(user.isChecked());
		assertFalse(home.isChecked());

		lesson.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(lesson.isChecked());
		assertFalse(user.isChecked());

		home.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(home.isChecked());
	}
}
