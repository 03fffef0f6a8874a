/*
 * Binds a list of orders to rows of the myappointment_item layout, filling each row from the
 * order's product and from the order's own modify date and phone. Product images load through a
 * Volley ImageLoader backed by a BitmapCache, both built in the three-argument constructor.
 * getView relies on context and imageLoader, and only that constructor sets them. Each row has two
 * click targets: the call button opens the dialer with the order's phone, and a tap on the row
 * opens LessonInfoActivity for the order's product.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Enitity.Order;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class MyappointmentAdapter extends BaseAdapter{

	/**
	 * Used to inflate rows, to build the Volley queue and to start the dialer and lesson
	 * activities.
	 */
	private Context context;
	private List<Order> orderlist;
	public final static String SER_KEY = "com.intent.activity.ser";
	
	private RequestQueue queue;// Volley
	private ImageLoader imageLoader;
	private int screenW;

	public MyappointmentAdapter(List<Order> orderlist){
		this.orderlist = orderlist;
		this.notifyDataSetChanged();
	}
	
	public MyappointmentAdapter(Context context, List<Order> orderlist, int screenW){
		this.context = context;
		this.orderlist = orderlist;
		this.screenW = screenW;
		// Each adapter instance makes its own request queue, so images cached in its BitmapCache
		// are not shared with other adapters.
		queue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(queue,new BitmapCache());
	}


	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+orderlist.size());
		// The list is held as passed, not copied, so changes the caller makes to it show here once
		// notifyDataSetChanged is called.
		return orderlist.size();
	}

	@Override
	public Order getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a different order whenever the list is
		// reordered or shrinks.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is; every view below is set again so nothing from its
		// former order remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.myappointment_item, null);
		}
		
		final Product product = orderlist.get(position).getProduct();
		TextView appointment_haveSignCount= (TextView ) convertView.findViewById(R.id.appointment_haveSignCount);
		
		TextView appointment_maxStuCount= (TextView ) convertView.findViewById(R.id.appointment_maxStuCount);
		
		TextView name_appointment = (TextView ) convertView.findViewById(R.id.name_appointment);
		
		TextView time_tv = (TextView) convertView.findViewById(R.id.time_tv);
		TextView money_tv = (TextView) convertView.findViewById(R.id.moen_tv);
		
		TextView arrange_appointment= (TextView )convertView.findViewById(R.id.arrange_appointment);
		Button call_btn = (Button) convertView.findViewById(R.id.call_btn);
		call_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The phone is read from the list when the button is clicked, not when the row was
				// bound.
				Log.i("tel", orderlist.get(position).getPhone());
				Uri uri = Uri.parse("tel:"+ orderlist.get(position).getPhone());  
		            Intent intent = new Intent(Intent.ACTION_DIAL,uri);  
		            // NEW_TASK lets the start succeed when context is not an Activity.
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            context.startActivity(intent);  
			}
		});
		
		// The counts are turned into text, since setText given an int would read it as a string
		// resource id.
		appointment_haveSignCount.setText(product.getHaveSignCount() + "");
		name_appointment.setText(product.getName()==null? "":product.getName());
		appointment_maxStuCount.setText(product.getMaxStuCount()+"");
		// A null arrangement leaves only the label "课程安排:" with nothing after it.
		arrange_appointment.setText(product.getArrange()==null? "课程安排:":"课程安排:"+product.getArrange());
		money_tv.setText("￥" + product.getPrice());
		time_tv.setText(DateTimeUtil.getFormatDate(orderlist.get(position).getModifyDate()));
		
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) convertView.findViewById(R.id.appointment_imageView);
		convertView.setTag(holder);
		// With no image URL the image view shows the layout's placeholder again.
		if(null == product.getImage() || "".equals(product.getImage())){
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setImageUrl(null, imageLoader);
		}else{
			// The loading image shows while the request runs, and ic_launcher replaces it if the
			// load fails.
			holder.img.setDefaultImageResId(R.drawable.image_loading); 
	        holder.img.setErrorImageResId(R.drawable.ic_launcher); 
			holder.img.setImageUrl(product.getImage(), imageLoader);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, LessonInfoActivity.class);
				// The product id is looked up by position at click time and passed under the key
				// productId.
				mIntent.putExtra("productId", orderlist.get(position).getProduct().getId());
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}
	
	class ViewHolder { 
        NetworkImageView img; 
    } 

	
	
}
