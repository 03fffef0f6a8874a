/*
 * Feeds a grid of product categories in which each cell shows only the category's image, loaded
 * through a Volley NetworkImageView. The two-argument constructor creates the RequestQueue and
 * BitmapCache-backed ImageLoader that getView passes to each image, and refresh swaps in a new
 * list and redraws. volley_ImageRequest is a separate path: it fetches one bitmap on its own queue
 * and sets it on a plain ImageView.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Enitity.ProductCategory;
import com.allatia.showclass.R;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class HomeMoreLessonAdapter extends BaseAdapter {
	public static final String SER_KEY = "com.intent.activity.ser";

	private List<ProductCategory> categories;

	private Context context;
	private RequestQueue queue;
	private RequestQueue mRequestQueue;
	private ImageRequest mImageRequest;
	private ImageLoader imageLoader;

	/**
	 * Stores only the list; context and imageLoader stay null with this constructor.
	 */
	public HomeMoreLessonAdapter(List<ProductCategory> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	public HomeMoreLessonAdapter(Context context, List<ProductCategory> categories) {
		this.context = context;
		this.categories = categories;
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("gridView Adapter size : " + categories.size());
		return categories.size();
	}

	@Override
	public ProductCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		if (mView == null) {
			mView =  LayoutInflater.from(context).inflate(R.layout.home_motre_lesson_gv_item, null);
		}
		ViewHolder mViewHolder=new ViewHolder();
		mViewHolder.img = (NetworkImageView) mView.findViewById(R.id.Lesson_iamgeView1);
		mView.setTag(mViewHolder);
		
		// A null or empty URL shows the loading image with no fetch. Otherwise the loading image
		// shows until the fetch ends, and image_error shows if it fails.
		if (categories.get(position).getImage() != null && !categories.get(position).getImage().equals("")) {
			System.out.println(categories.get(position).getImage());
			mViewHolder.img.setDefaultImageResId(R.drawable.image_loading);
			mViewHolder.img.setErrorImageResId(R.drawable.image_error);
			mViewHolder.img.setImageUrl(categories.get(position).getImage(), imageLoader);
		} else {
			mViewHolder.img.setDefaultImageResId(R.drawable.image_loading);
			mViewHolder.img.setImageUrl(null, imageLoader);
		}
		return mView;
	}

	/**
	 * 根据图片地址请求网络图片并设置到ImageView
	 */
	private void volley_ImageRequest(String mUrl, final ImageView mImageView) {
		// Each call creates a new RequestQueue and stores it in the field, replacing the one from
		// the previous call.
		mRequestQueue = Volley.newRequestQueue(context);
		// A maximum width and height of 0 tell Volley not to scale the bitmap, and ARGB_8888 keeps
		// full colour and alpha.
		mImageRequest = new ImageRequest(mUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				mImageView.setImageBitmap(response);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("获取图片失败,所以加载一个默认图片");
				// On a failed request the launcher icon is shown in place of the image.
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
			}
		});
		mRequestQueue.add(mImageRequest);
	}

	class ViewHolder{
		NetworkImageView img; 
	}
	
	/**
	 * Assigns the caller's list rather than copying it, so later changes to that list appear on
	 * the next redraw.
	 */
	public void refresh(List<ProductCategory> categories){
		this.categories=categories;
		notifyDataSetChanged();
	}

}
