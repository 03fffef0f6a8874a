/*
 * Fills a grid with the images of product categories, one NetworkImageView per cell, loaded
 * through a Volley ImageLoader and BitmapCache made in the two-argument constructor. A category
 * without an image URL shows the image_loading drawable, and a failed load shows image_error.
 * refresh swaps in a new category list and redraws the grid. The class also holds a private helper
 * that loads one URL into a plain ImageView through its own new request queue, setting the bitmap
 * on success and image_loading on error.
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

public class ThreeCategoryGvAdapter extends BaseAdapter{

	private Context context;
	private List<ProductCategory> productCategories;
	public final static String SER_KEY = "com.intent.activity.ser";
	
	private RequestQueue queue;// Volley
	private ImageLoader imageLoader;

	public ThreeCategoryGvAdapter(List<ProductCategory> productCategories){
		this.productCategories = productCategories;
		this.notifyDataSetChanged();
	}
	
	public ThreeCategoryGvAdapter(Context context, List<ProductCategory> productCategories){
		this.context = context;
		this.productCategories = productCategories;
		// The image loader and its cache belong to this adapter alone; getView depends on them and
		// on context, which the one-argument constructor leaves unset.
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue,new BitmapCache());
	}
	

	@Override
	public int getCount() {
		System.out.println("gridView Adapter size : "+productCategories.size());
		return productCategories.size();
	}

	@Override
	public ProductCategory getItem(int position) {
		return productCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.three_category_gv_item, null);
		}
		
		// A new holder is tagged on the cell at each bind, replacing any holder set before.
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) convertView.findViewById(R.id.three_gv_item_img);
		convertView.setTag(holder);
		// With no image URL the view drops the previous URL and shows the layout's image_loading.
		if(null == productCategories.get(position).getImage() || "".equals(productCategories.get(position).getImage())){
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setImageUrl(null, imageLoader);
		}else{
			// Prints each image URL that is about to be requested.
			System.out.println(productCategories.get(position).getImage());
			holder.img.setDefaultImageResId(R.drawable.image_loading); 
	        // image_loading shows while the request runs and image_error replaces it if the load
	        // fails.
	        holder.img.setErrorImageResId(R.drawable.image_error); 
			holder.img.setImageUrl(productCategories.get(position).getImage(), imageLoader);
		}
		
		return convertView;
	}
	
    /**
     * Separate from queue above; each call to volley_ImageRequest replaces it with a freshly made
     * queue.
     */
    private RequestQueue mRequestQueue; // 声明一个请求队列对象
    private ImageRequest mImageRequest;
    
    /**
     * 获取图片
     * @param mUrl 图片URL
     * @param mImageView 声明一个要获取图片的ImageView控件
     */
    private void volley_ImageRequest(String mUrl, final ImageView mImageView){
    	// 实例化请求队列
    	mRequestQueue = Volley.newRequestQueue(context); 
    	// 实例化一个ImageRequest对象，并且设置了不对图片进行任何压缩、配置信息和错误信息，并且添加到请求队列中去
        mImageRequest = new ImageRequest(mUrl, 
        		new Response.Listener<Bitmap>() {// 显示成功获取图片的回调函数
                    @Override
                    public void onResponse(Bitmap response) { 
                    	// Sets the bitmap on the ImageView passed to the call, captured in this
                    	// listener.
                    	mImageView.setImageBitmap(response);// 设置图片
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {// 显示获取图片失败的回调函数
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	System.out.println("获取图片失败,所以加载一个默认图片");
                    	// On error the loading drawable is shown, not a separate error image.
                    	mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.image_loading));
                    }
                });
        // Adding the request to the queue is what starts it; nothing runs until this line.
        mRequestQueue.add(mImageRequest);
    }
	
	class ViewHolder { 
        NetworkImageView img; 
    } 

	/**
	 * Replaces the list reference, so later changes to the old list no longer reach the grid.
	 */
	public void refresh(List<ProductCategory> productCategories) {
		this.productCategories = productCategories;
		this.notifyDataSetChanged();
	}
	
}
