/*
 * Binds a list of Product to rows of the brand_lesson_item1 layout, showing price, arrangement,
 * enrolled and maximum student counts, name and a promotion badge. Every row also shows the same
 * brand name, taken from the constructor. The buy button reads the static LessonActivity.isload
 * flag when clicked and opens BuyNowActivity or LoginActivity. A click anywhere else on the row
 * opens LessonInfoActivity for that product. Images load through a per-adapter Volley ImageLoader
 * backed by BitmapCache.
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
import com.allatia.showclass.Activity.LessonActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class AllLessonAdapter extends BaseAdapter {
	private Context context;
	private List<Product> products;
	/**
	 * Fixed for the adapter's lifetime and shown unchanged on every row.
	 */
	private String BrandName;
	public static final String SER_KEY = "com.intent.activity.ser";
	private RequestQueue queue;
	private ImageLoader imageLoader;

	
	/**
	 * Sets only the list; context, BrandName and imageLoader stay null, so getView needs the
	 * three-argument constructor.
	 */
	public AllLessonAdapter(List<Product> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}
	
	public AllLessonAdapter(Context context, List<Product> products,String BrandName){
		this.context = context;
		this.products = products;
		this.BrandName = BrandName;
		this.queue = Volley.newRequestQueue(context);
		this.imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+products.size());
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
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.brand_lesson_item1,
					null);
			
		}
		TextView name_favoritelesson= (TextView)mView.findViewById(R.id.name_favoritelesson);
		TextView brand_lesson_haveSignCount= (TextView)mView.findViewById(R.id.brand_lesson_haveSignCount);
		TextView brand_lesson_maxStuCount= (TextView)mView.findViewById(R.id.brand_lesson_maxStuCount);
		TextView arrange_brand_lesson= (TextView)mView.findViewById(R.id.arrange_brand_lesson);
		TextView me_tv= (TextView)mView.findViewById(R.id.me_tv);
		Button pa_btn=(Button)mView.findViewById(R.id.pa_btn);
		final TextView brand_lesson_item_promotion_textView=(TextView)mView.findViewById(R.id.brand_lesson_item_promotion_textView);
		final TextView brand_name_textView=(TextView)mView.findViewById(R.id.brand_name_textView);
		final ImageView lesson_promotion_imageView=(ImageView)mView.findViewById(R.id.lesson_promotion_imageView);
		me_tv.setText("￥"+products.get(position).getPrice());
		// Unlike the name, the arrangement has no null check, and the prefix always has a space
		// after it.
		arrange_brand_lesson.setText("课程安排: "+products.get(position).getArrange());
		// Both counts are converted with toString, so each product must have non-null counts for
		// the row to bind.
		brand_lesson_maxStuCount.setText(products.get(position).getMaxStuCount().toString());
		brand_lesson_haveSignCount.setText(products.get(position).getHaveSignCount().toString());
		name_favoritelesson.setText(products.get(position).getName());
		brand_name_textView.setText(BrandName);
		// Only the first promotion's name is shown. With two promotions the first one's name
		// appears, and with none both badge views go INVISIBLE, which keeps their space in the
		// layout.
		if(products.get(position).getPromotions().size()!=0){
			lesson_promotion_imageView.setVisibility(View.VISIBLE);
			brand_lesson_item_promotion_textView.setVisibility(View.VISIBLE);
			brand_lesson_item_promotion_textView.setText(products.get(position).getPromotions().get(0).getName());
		}else{
			lesson_promotion_imageView.setVisibility(View.INVISIBLE);
			brand_lesson_item_promotion_textView.setVisibility(View.INVISIBLE);
		}
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) mView.findViewById(R.id.brand_lesson_imageView);
		mView.setTag(holder);
		// A product image starts a request, with the loading image shown first and ic_launcher
		// shown on failure.
		if (!(products.get(position).getImage() == null)&&!products.get(position).getImage().equals("")) {
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setErrorImageResId(R.drawable.ic_launcher);
			holder.img.setImageUrl(products.get(position).getImage(), imageLoader);
		}
		// The listener is replaced on every bind and captures this bind's position.
		pa_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View buttonView) {
				// Buying requires a logged-in user; otherwise go to login first
				if(LessonActivity.isload){
					Intent mIntent=new Intent();
					mIntent.setClass(context,BuyNowActivity.class);
					// The buy screen receives only the product id.
					mIntent.putExtra("productId",products.get(position).getId());
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}else{
					Intent mIntent=new Intent();
					mIntent.setClass(context,LoginActivity.class);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The login intent carries no extras.
					context.startActivity(mIntent);
				}
			}
		});
		// The row click always opens the detail screen with the product id, whatever the flag's
		// value.
		mView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View itemView) {
			Intent mIntent=new Intent();
			mIntent.setClass(context, LessonInfoActivity.class);
			mIntent.putExtra("productId",products.get(position).getId());
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			}
		});
		return mView;
	}
	
	class ViewHolder {
		NetworkImageView img;
	}

}
