/*
 * Binds a list of Product to rows of the lesson_item layout, showing each product's name, a
 * colored status label chosen from its state string, its arrangement and a network image. getView
 * depends on the three-argument constructor, which supplies the Context used for inflating and for
 * colors, and builds the Volley RequestQueue and ImageLoader with BitmapCache that every row of
 * this adapter loads its image through.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class Adapter1  extends BaseAdapter {
	private Context context;
	private List<Product> products;
	private int screenW;
	public static final String SER_KEY = "com.intent.activity.ser";
	private RequestQueue queue;
	private ImageLoader imageLoader;

	/**
	 * Stores only the list; context, queue and imageLoader stay null, so getView can run only on
	 * an adapter built with the three-argument constructor.
	 */
	public Adapter1(List<Product> products) {
		this.products = products;
		this.notifyDataSetChanged();
	}
	
	public Adapter1(Context context, List<Product> products, int width){
		this.context = context;
		this.products = products;
		this.screenW = width;
		// Each adapter instance gets its own request queue, and its ImageLoader caches bitmaps in
		// the BitmapCache created here.
		this.queue = Volley.newRequestQueue(context);
		this.imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+products.size());
		// The list is held by reference, so items the caller adds or removes are counted here once
		// the list view asks again after notifyDataSetChanged.
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Positions stand in for ids, so an id is only meaningful for the list as it is at that
		// moment.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row is reused as is, so every field and the status color below must be set on
		// each bind. Inflating with a null parent drops the root's layout_* attributes.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.lesson_item,
					null);
		}
		TextView lesson_name_textView= (TextView)view.findViewById(R.id.lesson_name_textView);
		TextView lesson_status_textView= (TextView)view.findViewById(R.id.lesson_status_textView);
		TextView lesson_arrange_textView= (TextView)view.findViewById(R.id.lesson_arrange_textView);
		lesson_name_textView.setText(products.get(position).getName() == null ? "" : products.get(position).getName());
		// A state matching none of the three strings leaves the label empty, and keeps whatever
		// text color the recycled row last had.
		String lesson_status="";
		if(products.get(position).getState().equals("preStart")){
			lesson_status_textView.setTextColor(context.getResources().getColor(R.color.gray));
			lesson_status="未开课";
		}if(products.get(position).getState().equals("in")){
			lesson_status="开课中";
			lesson_status_textView.setTextColor(context.getResources().getColor(R.color.seletedColor));
		}
		if(products.get(position).getState().equals("over")){
			lesson_status_textView.setTextColor(context.getResources().getColor(R.color.gray));
			lesson_status="已结束";
		}
		
		lesson_status_textView.setText(lesson_status);
		
		// A null arrangement shows the prefix alone; otherwise the prefix and the arrangement are
		// joined with no space.
		lesson_arrange_textView.setText(products.get(position).getArrange() == null ? "课程安排:" : "课程安排:"+products.get(position).getArrange());
	
		// A fresh holder is made on every bind and replaces the row's previous tag.
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) view.findViewById(R.id.lesson_imageView);
		view.setTag(holder);
		// Null or empty image paths start no request; the row drops the previous URL and shows image_loading.
		if (!(products.get(position).getImage() == null)&&!products.get(position).getImage().equals("")) {
			// The default image shows while the request runs; the error image replaces it if the
			// load fails.
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setErrorImageResId(R.drawable.ic_launcher);
			holder.img.setImageUrl(products.get(position).getImage(), imageLoader);
		}else{
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setImageUrl(null, imageLoader);
		}
		return view;
	}
	
	class ViewHolder {
		NetworkImageView img;
	}

}
