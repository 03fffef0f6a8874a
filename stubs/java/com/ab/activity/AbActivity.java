// Stand-in for AndBase's AbActivity: a support-v4 FragmentActivity whose setAbContentView shows the layout.
package com.ab.activity;

import android.support.v4.app.FragmentActivity;

public class AbActivity extends FragmentActivity {

	/**
	 * Shows the layout. The app's layouts carry their own top bars, so no title bar is added.
	 */
	public void setAbContentView(int layoutResID) {
		setContentView(layoutResID);
	}
}
