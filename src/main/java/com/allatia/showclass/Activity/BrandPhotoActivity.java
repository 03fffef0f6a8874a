/*
 * Shows a brand's photos in a grid; tapping one opens ImageShower with that photo's image under
 * the "imageUrl" extra. The photos come from the Brand in the "com.BrandActivity.ser" extra, and
 * an empty-state layout replaces the grid when there are none.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.Adapter.AllPhotoAdapter;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Photo;
import com.allatia.showclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌的相册界面
 */
public class BrandPhotoActivity extends AbActivity {
	public static final String TAG = BrandPhotoActivity.class.getSimpleName();
	private ProgressBar actionbar_progress;
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private GridView mGridView;
	/**
	 * Replaced in onCreate by the intent extra, which may be null.
	 */
	private Brand mBrand = new Brand();
	private List<Photo> mPhotos = new ArrayList<Photo>();
	private AllPhotoAdapter mAllPhotoAdapter;
	private LinearLayout nothing_LL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_photo);
		mBrand = (Brand) getIntent().getSerializableExtra(
				"com.BrandActivity.ser");
		if (mBrand != null) {
			// Replaces the empty default list with the brand's own list; without a brand, the
			// empty list remains.
			mPhotos = mBrand.getPhotos();
		}
		findView();
	}

	private void findView() {
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nothing_LL = (LinearLayout) findViewById(R.id.nothing_LL);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("相册");
		
		mGridView = (GridView) findViewById(R.id.brand_photo_gv);
		// The adapter gets the same list object that the click handler indexes, so grid positions
		// match mPhotos.
		mAllPhotoAdapter = new AllPhotoAdapter(getApplicationContext(), mPhotos);
		mGridView.setAdapter(mAllPhotoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent();
				mIntent.setClass(getApplicationContext(), ImageShower.class);
				// Passes the photo's image value under the "imageUrl" key.
				mIntent.putExtra("imageUrl", mPhotos.get(position).getImage());
				BrandPhotoActivity.this.startActivity(mIntent);

			}
		});
		// Covers both a null list from the brand and an empty one by hiding the grid and showing
		// nothing_LL.
		if (mPhotos == null || mPhotos.size() == 0) {
			mGridView.setVisibility(View.GONE);
			nothing_LL.setVisibility(View.VISIBLE);
		}
		actionbar_progress=(ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);
	}
}
