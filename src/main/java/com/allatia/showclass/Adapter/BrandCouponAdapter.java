/*
 * Shows Coupon items in coupon_item rows with the face value, the minimum spend, a line
 * restricting use to the brand passed in, and the validity period. Every row uses the same
 * brandName given to the constructor. Begin and end dates are each formatted by
 * DateTimeUtil.getFormatDate and joined with "至". getView needs the context that only the
 * three-argument constructor sets.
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

public class BrandCouponAdapter extends BaseAdapter {
	private List<Coupon> coupons;
	private Context context;
	private String brandName = "";

	/**
	 * A null brandName is printed as the text "null" by the concatenation in getView.
	 */
	public BrandCouponAdapter(Context context, List<Coupon> coupons,
			String brandName) 
	{
		this.context = context;
		this.coupons = coupons;
		this.brandName = brandName;
	}

	/**
	 * Sets only the list, and context stays null, so getView cannot inflate rows for an adapter
	 * built this way.
	 */
	public BrandCouponAdapter(List<Coupon> coupons) {
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		System.out.println("ListView Adapter size : " + coupons.size());
		return coupons.size();
	}

	@Override
	public Coupon getItem(int i) {
		return coupons.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids follow list order.
		return i;
	}

	@Override
	public View getView(int i, View mView, ViewGroup viewGroup) {

		// A recycled row is reused, and all four texts are overwritten below.
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.coupon_item,
					null);
		}

		TextView denomination_textView = (TextView) mView
				.findViewById(R.id.denomination_textView);
		TextView minimumPrice_textView = (TextView) mView
				.findViewById(R.id.minimumPrice_textView);
		TextView brand_name_textView = (TextView) mView
				.findViewById(R.id.brand_name_textView);
		TextView brand_coupon_time_textView = (TextView) mView
				.findViewById(R.id.brand_coupon_time_textView);

		// The value is wrapped in fixed text, so a denomination of 20 shows as "￥20元".
		denomination_textView.setText("￥" + coupons.get(i).getDenomination()
				+ "元");
		// A minimum price of 100 shows as "满100元使用".
		minimumPrice_textView.setText("满" + coupons.get(i).getMinimumPrice()
				+ "元使用");
		brand_name_textView.setText("仅限购买" + brandName + "的课程");
		brand_coupon_time_textView.setText("有效期: "
				+ DateTimeUtil.getFormatDate(coupons.get(i).getBeginDate()) + "至"
				+ DateTimeUtil.getFormatDate(coupons.get(i).getEndDate()));

		return mView;
	}
}
