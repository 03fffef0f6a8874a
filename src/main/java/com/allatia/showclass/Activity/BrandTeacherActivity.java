/*
 * Shows a brand's teachers in a grid, taking them from the Brand in the "com.BrandActivity.ser"
 * extra. An empty-state layout replaces the grid when the list is null or empty.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.Adapter.AllTeacherAdapter;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Teacher;
import com.allatia.showclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是品机构老师类
 */
public class BrandTeacherActivity extends AbActivity {
	public static String TAG = BrandTeacherActivity.class.getSimpleName();
private ProgressBar actionbar_progress;
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private GridView mGridView;
	/**
	 * Replaced in onCreate by the intent extra, which may be null.
	 */
	private Brand mBrand = new Brand();
	private List<Teacher> mTeachers = new ArrayList<Teacher>();
	private AllTeacherAdapter mAllTeacherAdapter;
	private LinearLayout nothing_LL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_teacher);
		   mBrand = (Brand) getIntent().getSerializableExtra("com.BrandActivity.ser");
	        if (mBrand!= null) {
	        	// Without a brand, the empty default list stays and the empty state is shown.
	        	mTeachers = mBrand.getTeachers();
			}
		findView();
	}
	
	private void findView() {
		backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nothing_LL = (LinearLayout)findViewById(R.id.nothing_LL);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("机构老师");
		
		mGridView = (GridView) findViewById(R.id.teacher_gv);
		// The adapter is given the teacher list directly, which may be null if the brand returns
		// null.
		mAllTeacherAdapter = new AllTeacherAdapter(getApplicationContext(), mTeachers);
		mGridView.setAdapter(mAllTeacherAdapter);
		// Handles both a null and an empty list by hiding the grid and showing nothing_LL.
		if(mTeachers == null || mTeachers.size()==0){
			mGridView.setVisibility(View.GONE);
			nothing_LL.setVisibility(View.VISIBLE);
		}
		actionbar_progress=(ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);
	}
}
