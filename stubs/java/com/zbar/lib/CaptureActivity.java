// Stand-in for ZBar's scanner screen com.zbar.lib.CaptureActivity: there is no camera here, so the
// screen only says so.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText("无可用摄像头");
		setContentView(textView);
	}
}
