/*
 * Binds a list of Order to rows of the myorder_item layout, showing the order number, formatted
 * modify time, product name, teacher, arrangement, address and price. The order and payment status
 * decide the action button's look and text, and a click on that button branches on the text it
 * ends up showing: it opens PaymentActivity or ReviewActivity, or shows a toast. A click anywhere
 * else on the row opens LessonInfoActivity for the order's product. Activities start from the
 * adapter's Context, and images load through a per-adapter Volley ImageLoader.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.PaymentActivity;
import com.allatia.showclass.Activity.ReviewActivity;
import com.allatia.showclass.Enitity.Order;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;
import com.allatia.showclass.meaning.BitmapCache;

import java.util.List;

public class Adapter2 extends BaseAdapter {
	private Context context;
	private List<Order> orderlist;
	private int screenW;
	public static final String SER_KEY = "com.intent.activity.ser";
	private RequestQueue queue;
	private ImageLoader imageLoader;

	
	/**
	 * Sets only the list, so context and imageLoader stay null and getView needs the
	 * three-argument constructor.
	 */
	public Adapter2(List<Order> orders) {
		this.orderlist = orders;
		this.notifyDataSetChanged();
	}
	
	/**
	 * The width argument is not stored, so screenW keeps its default of 0.
	 */
	public Adapter2(Context context, List<Order> orders, int width){
		this.context = context;
		this.orderlist = orders;
		this.queue = Volley.newRequestQueue(context);
		this.imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+orderlist.size());
		return orderlist.size();
	}

	@Override
	public Order getItem(int position) {
		return orderlist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.myorder_item,
					null);
		}
		TextView ordernum_tv= (TextView)view.findViewById(R.id.ordernum_tv);
		TextView order_time= (TextView)view.findViewById(R.id.order_time);
		TextView name_order= (TextView)view.findViewById(R.id.name_order);
		TextView teacher_order= (TextView)view.findViewById(R.id.teacher_order);
		TextView money_tv= (TextView)view.findViewById(R.id.money_tv);
		TextView arrange_order= (TextView)view.findViewById(R.id.arrange_order);
		TextView addre_order= (TextView)view.findViewById(R.id.addre_order);
		final Button pay_btn=(Button)view.findViewById(R.id.pay_btn);
		ordernum_tv.setText(orderlist.get(position).getSn());
		name_order.setText(orderlist.get(position).getProduct().getName() == null ? "" : orderlist.get(position).getProduct().getName());
		// Putting the "null" literal first keeps the comparison from throwing on a null name, and
		// the null check that follows then rules null out. Both cases show the label alone.
		if(!"null".equals(orderlist.get(position).getProduct().getTeacherName())&&orderlist.get(position).getProduct().getTeacherName()!=null){
			teacher_order.setText("上课人: "+orderlist.get(position).getProduct().getTeacherName());}
		else{
			teacher_order.setText("上课人: ");
		}
		// DateTimeUtil formats the order's modify date for display.
		order_time.setText(DateTimeUtil.getFormatDateTime(orderlist.get(position).getModifyDate()));
		arrange_order.setText(orderlist.get(position).getProduct().getArrange() == null ? "课程安排:" : "课程安排:"+orderlist.get(position).getProduct().getArrange());
		addre_order.setText("上课地点:"+orderlist.get(position).getAddress());
		money_tv.setText("￥"+orderlist.get(position).getProduct().getPrice());
		// A state that none of the checks below matches shows the layout's plain button.
		pay_btn.setTextColor(context.getResources().getColor(R.color.black));
		pay_btn.setBackgroundResource(R.drawable.gray_button_s_stoke_corners);
		pay_btn.setText("订单");
		// The three status checks are independent ifs run in order, so the last one that matches
		// wins. For example, order "completed" with payment "unpaid" ends with the pay text. Order
		// "confirmed" with payment "unpaid" also ends with the pay text, not the review text.
		if(orderlist.get(position).getOrderStatus().equals("completed")){
			pay_btn.setTextColor(Color.GRAY);
			pay_btn.setBackgroundResource(R.drawable.gray_button_s_stoke_corners);
			pay_btn.setText("已完成");
			
		}if(orderlist.get(position).getOrderStatus().equals("confirmed")&&orderlist.get(position).getPaymentStatus().equals("paid")){
			pay_btn.setTextColor(Color.WHITE);
			pay_btn.setBackgroundResource(R.drawable.orange_button_corners);
			pay_btn.setText("立即评价");
		}
		if(orderlist.get(position).getPaymentStatus().equals("unpaid")){
			pay_btn.setTextColor(Color.WHITE);
			pay_btn.setBackgroundResource(R.drawable.orange_button_corners);
			pay_btn.setText("立即支付");
		}
		// A new listener replaces the previous one on every bind, and it captures this bind's
		// position, so a recycled row acts on its current order.
		pay_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View pay_btnView) {
				// The click branches on the button text, not on the order fields, so it follows
				// whichever label the status checks left. The default label matches no branch, and
				// a click on it does nothing.
				if(pay_btn.getText().toString().equals("立即支付")){
					Intent mIntent=new Intent();
					mIntent.setClass(context, PaymentActivity.class);
					mIntent.putExtra("isPaid",false);
					// The price goes through toString and Double.valueOf, so a price of 99.5 is
					// passed as the double 99.5. A string that isn't numeric throws
					// NumberFormatException here.
					mIntent.putExtra("price",Double.valueOf(orderlist.get(position).getProduct().getPrice().toString()));
					mIntent.putExtra("orderSn",orderlist.get(position).getSn());
					// NEW_TASK lets startActivity succeed when the adapter's Context is not an
					// Activity.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}else if(pay_btn.getText().toString().equals("立即评价")){
					Intent mIntent=new Intent();
					mIntent.setClass(context, ReviewActivity.class);
					// The review screen gets the product id, the order number and the product
					// name.
					mIntent.putExtra("productId",orderlist.get(position).getProduct().getId());
					mIntent.putExtra("sn",orderlist.get(position).getSn());
					mIntent.putExtra("productName",orderlist.get(position).getProduct().getName());
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					
				}else if(pay_btn.getText().toString().equals("已完成")){
					Toast.makeText(context, "已完成", 300).show();
				}
			}
		});
		
		// The row click ignores order status and always opens the product's detail screen with its
		// id.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View itemView) {
			Intent mIntent=new Intent();
			mIntent.setClass(context, LessonInfoActivity.class);
			mIntent.putExtra("productId",orderlist.get(position).getProduct().getId());
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			}
		});
		// The holder is rebuilt each bind, and only the image view is kept in it.
		ViewHolder holder = new ViewHolder();
		holder.img = (NetworkImageView) view.findViewById(R.id.order_imageView);
		view.setTag(holder);
		// Null or empty image paths start no request; the row shows the layout's image.
		if (!(orderlist.get(position).getProduct().getImage() == null)&&!orderlist.get(position).getProduct().getImage().equals("")) {
			// The loading image shows until the request finishes; a failed load shows ic_launcher.
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setErrorImageResId(R.drawable.ic_launcher);
			holder.img.setImageUrl(orderlist.get(position).getProduct().getImage(), imageLoader);
		} else {
			holder.img.setDefaultImageResId(R.drawable.image_loading);
			holder.img.setImageUrl(null, imageLoader);
		}
		return view;
	}
	
	class ViewHolder {
		NetworkImageView img;
	}

}
