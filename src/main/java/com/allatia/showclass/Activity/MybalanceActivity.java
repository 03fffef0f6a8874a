/*
 * Shows the balance screen: onCreate sets the mybalance layout, and init titles the action bar and
 * makes the back arrow close the activity.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;

public class MybalanceActivity extends AbActivity {

	
	private TextView actionbar_name_textview;

	private ImageView backImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.mybalance);	
		init();
	}

	/**
	 * Must run after setAbContentView, since it looks up views in that layout.
	 */
	private void init() {

		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("我的余额");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MybalanceActivity.this.finish();
				
			}
		});
	}
}
