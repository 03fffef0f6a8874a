/*
 * Shows one image full screen. The URL comes from the "imageUrl" extra and is loaded through
 * AbImageLoader, which shows placeholder drawables while loading and on errors. Touching the
 * screen anywhere closes it.
 */
package com.allatia.showclass.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.allatia.showclass.R;

public class ImageShower extends Activity{
	public final static String TAG = ImageShower.class.getSimpleName();
	
	private ImageView imageView_info;
	
	private String image_url;
	
	private AbImageLoader mAbImageLoader = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		image_url = getIntent().getStringExtra("imageUrl");
		imageView_info = (ImageView) findViewById(R.id.imageView_info);
		//初始化AbImageLoader
	    mAbImageLoader = AbImageLoader.newInstance(this);
	    mAbImageLoader.setLoadingImage(R.drawable.image_loading);
	    mAbImageLoader.setErrorImage(R.drawable.image_error);
	    mAbImageLoader.setEmptyImage(R.drawable.image_error);
		showJianLveImageView(imageView_info,image_url);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning true consumes the touch, so a single touch is enough to close the viewer.
		finish();
		return true;
	}
	
	public  void showJianLveImageView(ImageView scaleView, String imageUrl){
		// A null view, or a null or empty URL, skips loading, so the layout's default image
		// content stays.
		if(scaleView!=null&&imageUrl!=null&&!"".equals(imageUrl)){
			// The loader is capped at 600 by 400 before display is called.
			mAbImageLoader.setMaxWidth(600);
			mAbImageLoader.setMaxHeight(400);
		    mAbImageLoader.display(scaleView, imageUrl);
		}
		
	}
	
}
