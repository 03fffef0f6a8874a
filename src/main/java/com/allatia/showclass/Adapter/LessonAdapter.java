/*
 * Shows lesson products in a list, each row filled from one Product: price, schedule, capacity and
 * sign-up counts, name, brand, the first promotion if there is one, and a network image. Tapping a
 * row opens LessonInfoActivity with the product id. The pay button reads the static
 * SearchActivity.isload flag: it opens BuyNowActivity with that id when the flag is set, and
 * LoginActivity when it is not. The two-argument constructor builds the Volley queue and cached
 * ImageLoader used for images, and onChanged swaps in a new product list.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Activity.BuyNowActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Activity.SearchActivity;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class LessonAdapter extends BaseAdapter {
	public static final String SER_KEY = "com.intent.activity.ser";

	private List<Product> products = null;

	private Context context;
	private RequestQueue queue;
	private ImageLoader imageLoader;

	/**
	 * Keeps only the list; context and imageLoader stay null with this constructor.
	 */
	public LessonAdapter(List<Product> products) {
		this.products = products;
		notifyDataSetChanged();
	}

	public LessonAdapter(Context context, List<Product> products) {
		this.context = context;
		this.products = products;
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + products.size());
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {
		// Recycled rows are reused, so every text, visibility, image and listener below is set
		// again on each call.
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.brand_lesson_item1, null);
		}
		TextView name_tv = (TextView) mView.findViewById(R.id.name_favoritelesson);
		TextView brand_name_textView = (TextView) mView.findViewById(R.id.brand_name_textView);
		TextView brand_lesson_haveSignCount = (TextView) mView.findViewById(R.id.brand_lesson_haveSignCount);
		TextView brand_lesson_maxStuCount = (TextView) mView.findViewById(R.id.brand_lesson_maxStuCount);
		TextView arrange_brand_lesson = (TextView) mView.findViewById(R.id.arrange_brand_lesson);
		ImageView lesson_promotion_imageView = (ImageView) mView.findViewById(R.id.lesson_promotion_imageView);
		TextView me_tv = (TextView) mView.findViewById(R.id.me_tv);
		TextView brand_lesson_item_promotion_textView = (TextView) mView.findViewById(R.id.brand_lesson_item_promotion_textView);
		Button pa_btn = (Button) mView.findViewById(R.id.pa_btn);
		//显示价格
		me_tv.setText("￥"+products.get(position).getPrice());
		//显示课程安排
		arrange_brand_lesson.setText(products.get(position).getArrange());
		//显示课程人数
		brand_lesson_maxStuCount.setText(products.get(position).getMaxStuCount().toString());
		// Both counts are shown through toString, so getMaxStuCount and getHaveSignCount must
		// return non-null values for every product.
		brand_lesson_haveSignCount.setText(products.get(position).getHaveSignCount().toString());
		name_tv.setText(products.get(position).getName());
		brand_name_textView.setText(products.get(position).getBrandName());
		// A non-empty promotions list shows the badge and the first promotion's title. An empty
		// list hides both with INVISIBLE, which keeps their layout space.
		if (products.get(position).getPromotions().size() != 0) {
			lesson_promotion_imageView.setVisibility(View.VISIBLE);
			brand_lesson_item_promotion_textView.setVisibility(View.VISIBLE);
			brand_lesson_item_promotion_textView.setText(products.get(position).getPromotions().get(0).getTitle());
		}else{
			lesson_promotion_imageView.setVisibility(View.INVISIBLE);
			brand_lesson_item_promotion_textView.setVisibility(View.INVISIBLE);
		}
		ViewHolder mViewHolder=new ViewHolder();
		mViewHolder.img = (NetworkImageView) mView.findViewById(R.id.brand_lesson_imageView);
		mView.setTag(mViewHolder);
		// A null or empty URL shows the loading image with no fetch. Otherwise the loading image
		// shows until the fetch ends, and ic_launcher shows on error.
		if (products.get(position).getImage() != null && !products.get(position).getImage().equals("")) {
			mViewHolder.img.setDefaultImageResId(R.drawable.image_loading);
			mViewHolder.img.setErrorImageResId(R.drawable.ic_launcher);
			mViewHolder.img.setImageUrl(products.get(position).getImage(), imageLoader);
		} else {
			mViewHolder.img.setDefaultImageResId(R.drawable.image_loading);
			mViewHolder.img.setImageUrl(null, imageLoader);
		}
		pa_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so a login that happens after the row was bound
				// still leads to BuyNowActivity.
				if (SearchActivity.isload) {
					Intent mIntent = new Intent();
					mIntent.setClass(context, BuyNowActivity.class);
					mIntent.putExtra("productId",products.get(position).getId());
					// The new-task flag lets startActivity run from a context that is not an
					// Activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(mIntent);
				}else{
					Intent mIntent = new Intent();
					mIntent.setClass(context, LoginActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(mIntent);
				}
				
			}
		});
		mView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, LessonInfoActivity.class);
				mIntent.putExtra("productId",products.get(position).getId());
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(mIntent);
			}
		});
		return mView;
	}

	class ViewHolder{
		NetworkImageView img; 
	}
	
	/**
	 * Replaces the list reference and redraws, so the next getCount and getView read the new
	 * products.
	 */
	public void onChanged(List<Product> products) {
		this.products=products;
		notifyDataSetChanged();  
	}
}
