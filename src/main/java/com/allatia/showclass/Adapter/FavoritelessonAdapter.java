/*
 * Lists a user's favourite lessons from a list of Order objects, each row filled from the order's
 * Product: sign-up count, capacity, name, price, schedule and a network image. Tapping a row opens
 * LessonInfoActivity, and the pay button opens BuyNowActivity; both pass the product id as the
 * "productId" extra. When the delete button is shown, a tap posts a signed removal request through
 * AbHttpUtil. The matching order is dropped from the shared orderlist and the list redrawn only
 * when the server answers with code "200". The four-argument constructor builds the Volley
 * ImageLoader and HTTP helper that getView and the delete call rely on.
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
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.allatia.showclass.Activity.BuyNowActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.MycollectActivity;
import com.allatia.showclass.Enitity.Order;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;
import com.allatia.showclass.meaning.BitmapCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritelessonAdapter extends BaseAdapter {
	
	public static final String SER_KEY = "com.intent.activity.ser";
	
	MycollectActivity  activity = new MycollectActivity();
	
	private RequestQueue queue;
	private List<Order> orderlist = null; 
	private Context context;
	private String userId;
	private int isDelete;
    private ImageLoader imageLoader;
	private AbHttpUtil mAbHttpUtil = null;
    
	/**
	 * Sets the HTTP helper's timeout to 10000 ms and builds a Volley queue and a
	 * BitmapCache-backed ImageLoader. The context, userId, isDelete and loaders that getView and
	 * del_favoritelesson use are set only here.
	 */
	public FavoritelessonAdapter(Context context,List<Order> products,String userId,int isDelete) {
		this.context=context;
		this.orderlist=products;
		this.userId=userId;
		this.isDelete=isDelete;
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.setTimeout(10000);
		queue = Volley.newRequestQueue(context);
	    imageLoader = new ImageLoader(queue, new BitmapCache());
	}
	/**
	 * Keeps only the list reference; context, userId and both loaders stay null with this
	 * constructor.
	 */
	public FavoritelessonAdapter(List<Order> orders) {
		this.orderlist=orders;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + orderlist.size());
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
	public View getView(final int position, View mView, ViewGroup parent) {
		// A recycled row is reused as it is, so the texts, listeners and image below are bound
		// again on each call.
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.favoritelesson_item, null);
		}
		final Product product=orderlist.get(position).getProduct();//用来接商品对象
		//收藏删除
		Button delete_lesson = (Button) mView.findViewById(R.id.delete_lesson);
	    // isDelete picks the delete-button mode: 2 shows it and 1 hides it. Any other value leaves
	    // whatever visibility the recycled row already had.
	    if (isDelete == 2) {
	    	delete_lesson.setVisibility(View.VISIBLE);
		}else if(isDelete == 1){
			delete_lesson.setVisibility(View.GONE);
		}
	    // The listener captures this row's product, so the id sent is the one bound to the row
	    // when getView ran.
	    delete_lesson.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 del_favoritelesson(product.getId());
			}
		});
		TextView  favoritelesson_haveSignCount = (TextView) mView.findViewById(R.id.favoritelesson_haveSignCount);//已报名人数
		TextView  favoritelesson_maxStuCount = (TextView) mView.findViewById(R.id.favoritelesson_maxStuCount);//最大人数
		TextView  name_favoritelesson = (TextView) mView.findViewById(R.id.name_favoritelesson);//课程名称
		TextView  money_tv = (TextView) mView.findViewById(R.id.me_tv);//课程价格
		TextView  arrange_favoritelesson = (TextView) mView.findViewById(R.id.arrange_favoritelesson);//课程安排
		Button pay_btn = (Button) mView.findViewById(R.id.pa_btn);//立即付款按钮
		pay_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, BuyNowActivity.class);
				// The order is looked up again by position at the moment the button is pressed,
				// not when the row was bound.
				mIntent.putExtra("productId",orderlist.get(position).getProduct().getId());
				// The new-task flag lets startActivity run from a context that is not an Activity.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(mIntent);
			}
		});
		favoritelesson_haveSignCount.setText(""+product.getHaveSignCount());
		name_favoritelesson.setText(product.getName()==null?"":product.getName());
		favoritelesson_maxStuCount.setText(""+product.getMaxStuCount());
		// A null schedule shows the label alone; a schedule of "A" shows "课程安排:A".
		arrange_favoritelesson.setText(product.getArrange()==null?"课程安排:":"课程安排:"+product.getArrange());
		money_tv.setText("￥"+product.getPrice());

		ViewHolder  mViewHolder = new ViewHolder();
		mViewHolder.img = (NetworkImageView) mView.findViewById(R.id.favoritelesson_imageView);
		mView.setTag(mViewHolder);
		// A null or empty image URL sets a null URL, so NetworkImageView shows the loading image
		// and fetches nothing. Otherwise the loading image shows until the fetch ends, and
		// ic_launcher shows on error.
		if (product.getImage() != null && !product.getImage().equals("")) {
			mViewHolder.img.setDefaultImageResId(R.drawable.image_loading);
			mViewHolder.img.setErrorImageResId(R.drawable.ic_launcher);
			mViewHolder.img.setImageUrl(product.getImage(), imageLoader);
		} else {
			mViewHolder.img.setDefaultImageResId(R.drawable.image_loading);
			mViewHolder.img.setImageUrl(null, imageLoader);
		}
		
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, LessonInfoActivity.class);
				mIntent.putExtra("productId",orderlist.get(position).getProduct().getId());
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
	 * Posts userId, productId and a sign that Util.sign computes from the "key=value" strings.
	 * productId must parse as a long, or a NumberFormatException is thrown before any request.
	 * Parsing also normalises it, so "0042" is both signed and sent as "42".
	 */
	public void del_favoritelesson(final String productId){
		List<String> attributes = new ArrayList<String>();
		Util  util  = new Util();
		attributes.add("userId=" + userId);
		attributes.add("productId=" + Long.parseLong(productId));
		
		String url = "https://www.showclass.cn/app/member/del_favoriteProduct.jhtml";
		String sign = null;
		// If signing throws, the trace is printed and sign stays null; that null is still put into
		// the params.
		try {
			sign = util.sign(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("productId", Long.parseLong(productId)+"");
		params.put("sign", sign);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject result = new JSONObject(content);
							String code = result.getString("code");
							String msg = result.getString("msg");
							// Only code "200" removes a row. The loop drops the first order whose
							// product id equals the original productId string and then stops, so a
							// second order for the same product stays listed.
							if ("200".equals(code)) {
								for (int i = 0; i < orderlist.size(); i++) {
									if (productId.equals(orderlist.get(i).getProduct().getId())) {
										orderlist.remove(i);
										break;
									}
								}
								notifyDataSetChanged();
							} else {
								// Any other code shows the server's msg as a toast and leaves the
								// list unchanged; a body that is not valid JSON shows a fixed
								// retry toast instead.
								AbToastUtil.showToast(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							AbToastUtil.showToast(context, "删除失败，请重试");
						}
					}
					@Override
					public void onStart() {
						// The progress dialog shown here is closed in onFinish.
						AbDialogUtil.showProgressDialog(context, 0, "正在提交...");
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(context, error.getMessage());
					}
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(context);
					}
				});
	}
}
