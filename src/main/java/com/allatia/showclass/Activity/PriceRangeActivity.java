package com.allatia.showclass.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;

/**
 * Lets the user pick a price range for the lesson search. A pick goes back to the caller with
 * result code 100 and the extras "price" (the text shown), "minPrice" and "maxPrice";
 * 99999999 stands for no upper bound. Back closes the screen with no result.
 */
public class PriceRangeActivity extends AbActivity {
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private RadioGroup radiogroup_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.price_range);
		init();
	}

	private void init() {
		radiogroup_price = (RadioGroup) findViewById(R.id.radiogroup_price);
		radiogroup_price.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.unlimited_price_rb) {
					back("价格区间: 不限", 0, 99999999);
				} else if (checkedId == R.id.price_0_100_rb) {
					back("价格区间: 0-100元", 0, 100);
				} else if (checkedId == R.id.price_100_300_rb) {
					back("价格区间: 100-300元", 100, 300);
				} else if (checkedId == R.id.price_300_500_rb) {
					back("价格区间: 300-500元", 300, 500);
				} else if (checkedId == R.id.price_500_1000_rb) {
					back("价格区间: 500-1000元", 500, 1000);
				} else if (checkedId == R.id.price_1000_rb) {
					back("价格区间: 1000元以上", 1000, 99999999);
				}
			}
		});

		actionbar_name_textview = (TextView) this.findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("价格区间");
		backImageView = (ImageView) this.findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 返回所选的价格区间
	private void back(String price, int minPrice, int maxPrice) {
		Intent intent = getIntent();
		intent.putExtra("price", price);
		intent.putExtra("minPrice", minPrice);
		intent.putExtra("maxPrice", maxPrice);
		setResult(100, intent);
		finish();
	}
}
