/*
 * Shows an order's number, amount and paid state, all taken from the launching Intent, and lets an
 * unpaid order be paid through PayService.pay. showState is the one place that maps isPaid to the
 * label and the button's visibility. It runs once at the end of init and again after a successful
 * payment.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;

import payment.PayService;

/**
 * 订单支付界面: shows the order number, the amount and whether the order is paid. An unpaid
 * order can be paid through PayService; nothing here marks an order paid by itself.
 */
public class PaymentActivity extends AbActivity {
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private TextView orderSn_textView, price_textView, payState_textView;
	private Button pay_btn;

	private double price;
	private String orderSn;
	private boolean isPaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.payment);
		// Missing extras give a price of 0, a null orderSn (shown as "null") and an unpaid state.
		price = getIntent().getDoubleExtra("price", 0);
		orderSn = getIntent().getStringExtra("orderSn");
		isPaid = getIntent().getBooleanExtra("isPaid", false);
		init();
	}

	private void init() {
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("订单支付");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orderSn_textView = (TextView) findViewById(R.id.orderSn_textView);
		orderSn_textView.setText("订单编号: " + orderSn);
		price_textView = (TextView) findViewById(R.id.price_textView);
		price_textView.setText("支付金额: ￥" + price);
		payState_textView = (TextView) findViewById(R.id.payState_textView);

		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result replaces isPaid. On false only the label changes and the button stays
				// visible, so the user can try again.
				isPaid = PayService.pay(PaymentActivity.this, orderSn, price);
				if (isPaid) {
					showState();
				} else {
					payState_textView.setText("支付未完成");
				}
			}
		});
		showState();
	}

	// 显示订单是否已经支付
	private void showState() {
		if (isPaid) {
			payState_textView.setText("已支付");
			pay_btn.setVisibility(View.GONE);
		} else {
			payState_textView.setText("未支付");
			pay_btn.setVisibility(View.VISIBLE);
		}
	}
}
