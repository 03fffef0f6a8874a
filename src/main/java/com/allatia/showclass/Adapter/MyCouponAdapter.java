/*
 * Shows a user's coupons. Each row has a background for the used or unused state, the face value,
 * the minimum spend, the brand the coupon is limited to and its validity range. All text comes
 * from the Coupon at the row's position, with both dates formatted by DateTimeUtil.getFormatDate.
 */
package com.allatia.showclass.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;

import java.util.List;

public class MyCouponAdapter extends BaseAdapter {
	
	private List<Coupon> coupons = null; 
	
	private Context context;
	

	
	/**
	 * Keeps only the list; context stays null with this constructor.
	 */
	public MyCouponAdapter(List<Coupon> coupons) {
		this.coupons=coupons;
		notifyDataSetChanged();
	}
	
	public MyCouponAdapter(Context context,List<Coupon> coupons) {
		this.context=context;
		this.coupons=coupons;
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + coupons.size());
		return coupons.size();
	}
	@Override
	public Coupon getItem(int position) {
		return coupons.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);
		}
		LinearLayout coupon_fra= (LinearLayout) mView.findViewById(R.id.coupon_fra);       //背景
		TextView denomination_textView= (TextView) mView.findViewById(R.id.denomination_textView);//面量
		TextView minimumPrice_textView= (TextView) mView.findViewById(R.id.minimumPrice_textView);//满多少元
		TextView brand_name_textView= (TextView) mView.findViewById(R.id.brand_name_textView);//仅限购买的品牌
		TextView brand_coupon_time_textView= (TextView) mView.findViewById(R.id.brand_coupon_time_textView);//课程使用时间有效期
		// isUsed is a Boolean; null counts as unused, so only an explicit true gives the gray
		// background.
		if (coupons.get(position).getIsUsed()!=null&&coupons.get(position).getIsUsed()) {
			coupon_fra.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_gray));
		}else{
			coupon_fra.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.coupon_blue));
		}
		// For a denomination of 10 and a minimum price of 100, the texts read "￥10元" and
		// "满100元使用".
		denomination_textView.setText("￥"+coupons.get(position).getDenomination()+"元");
		minimumPrice_textView.setText("满"+coupons.get(position).getMinimumPrice()+"元使用");
		brand_name_textView.setText("仅限购买"+coupons.get(position).getBrandName()+"的课程");
		// The validity text is "有效期: " followed by the formatted begin date, "至" and the formatted
		// end date.
		brand_coupon_time_textView.setText("有效期: "+DateTimeUtil.getFormatDate(coupons.get(position).getBeginDate())+"至"+DateTimeUtil.getFormatDate(coupons.get(position).getEndDate()));
		return mView;
	}
	
	

}
