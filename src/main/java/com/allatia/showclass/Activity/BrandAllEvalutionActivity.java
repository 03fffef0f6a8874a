/*
 * Lists every review of a brand passed in the launching intent, or shows an empty-state panel when
 * there are none. onCreate reads the Brand extra and takes its review list, then findView binds
 * the list adapter and picks between the list and the empty panel.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.Adapter.AllEvalutionAdapter;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Review;
import com.allatia.showclass.R;

import java.util.ArrayList;
import java.util.List;

public class BrandAllEvalutionActivity extends AbActivity {
	
	
	
	/** 返回 */
	private ImageView backImageView;
	/** 标题 */
	private TextView actionbar_name_textview;
	/** 正在加载 */
	private ProgressBar actionbar_progress;
	/** 日志输出标志 */
	public static final String TAG = BrandAllEvalutionActivity.class.getSimpleName();
	/** 无点评*/
	private LinearLayout nothing_LL;
	/** 品牌点评列表展示*/
	private ListView listView1;
	/** 品牌点评适配器*/
	private AllEvalutionAdapter mAllEvalutionAdapter;
	/** 品牌*/
	private Brand mBrand = new Brand();
	/** 品牌点评*/
	private List<Review> mReviews = new ArrayList<Review>();
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allevalution);
        // The initial empty Brand is replaced by the extra; if the extra is missing, mBrand
        // becomes null and mReviews keeps its empty list.
        mBrand = (Brand) getIntent().getSerializableExtra("com.BrandActivity.ser");
        if(mBrand != null)
        {
        	mReviews = mBrand.getReviews();
        }
        findView();
    }
	
	/**
	 * 初始化控件
	 */
	private void findView()
	{
		backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BrandAllEvalutionActivity.this.finish();
			}
		});
		
		actionbar_name_textview = (TextView)findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("全部评价");
		
		nothing_LL = (LinearLayout)findViewById(R.id.nothing_LL);
		
		listView1 = (ListView)findViewById(R.id.listView1);
		
		// The adapter is attached even when the list is empty or null; the visibility check below
		// decides what the user sees.
		mAllEvalutionAdapter = new AllEvalutionAdapter(getApplicationContext(), mReviews);
		listView1.setAdapter(mAllEvalutionAdapter);
		
		// Null or zero reviews hide the list and show nothing_LL; otherwise the layout's own
		// visibility is kept.
		if(mReviews == null || mReviews.size() == 0)
		{
			listView1.setVisibility(View.GONE);
			nothing_LL.setVisibility(View.VISIBLE);
		}
		
		actionbar_progress = (ProgressBar)findViewById(R.id.actionbar_progress);
		// Nothing loads on this screen, so the spinner is removed from the layout entirely.
		actionbar_progress.setVisibility(View.GONE);
	}
}
