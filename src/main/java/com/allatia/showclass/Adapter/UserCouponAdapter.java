/*
 * Shows a user's coupons as rows of coupon_item, each with its denomination, minimum spend, the
 * brand it is limited to and its validity period. Dates go through DateTimeUtil.getFormatDate.
 * getView inflates with context, which only the two-argument constructor sets.
 */
package com.allatia.showclass.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.DateTimeUtil;

import java.util.List;

public class UserCouponAdapter extends BaseAdapter{

	private Context context;
	private List<Coupon> coupons;
	
	public UserCouponAdapter(List<Coupon> coupons){
		this.coupons = coupons;
		this.notifyDataSetChanged();
	}
	
	
	public UserCouponAdapter(Context context, List<Coupon> coupons){
		this.context = context;
		this.coupons = coupons;
	}
	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : "+coupons.size());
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

	@Override
	public View getView(final int position, View mView, ViewGroup parent) {
		// A recycled row is reused, and all four texts are set again below so none keeps an old
		// coupon's value.
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);
		}
		
		TextView denomination_textView = (TextView) mView.findViewById(R.id.denomination_textView);
		TextView minimumPrice_textView = (TextView) mView.findViewById(R.id.minimumPrice_textView);
		TextView brand_name_textView = (TextView) mView.findViewById(R.id.brand_name_textView);
		TextView brand_coupon_time_textView = (TextView) mView.findViewById(R.id.brand_coupon_time_textView);
		
		// Builds texts like "￥X元" for the value, "满X元使用" for the minimum spend and "仅限购买Y的课程" for
		// the brand limit, with the coupon's values put in place of X and Y.
		denomination_textView.setText("￥" + coupons.get(position).getDenomination() + "元");
		minimumPrice_textView.setText("满" + coupons.get(position).getMinimumPrice() + "元使用");
		brand_name_textView.setText("仅限购买" + coupons.get(position).getBrandName() + "的课程");
		// The begin and end dates are formatted apart and joined by "至" after the "有效期: " label.
		brand_coupon_time_textView.setText("有效期: " + DateTimeUtil.getFormatDate(coupons.get(position).getBeginDate()) + "至" +
				DateTimeUtil.getFormatDate(coupons.get(position).getEndDate()));
				
		
		return mView;
	}
}
