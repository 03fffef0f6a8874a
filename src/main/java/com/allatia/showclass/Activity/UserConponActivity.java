/*
 * Lets the user choose a coupon for a product and returns the choice to the caller through
 * setResult. onCreate reads classId, wires the views and creates mAbHttpUtil, which must exist
 * before onResume runs initStatus. initStatus checks the saved login flag and, when it is set,
 * getCouponInfo posts a signed request. onSuccess rebuilds mCoupons, and onFinish refreshes the
 * adapter and switches between the list and the empty-state layout. The header button returns a
 * blank Coupon with isUse false, and a row returns that row's coupon with isUse true.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.allatia.showclass.Adapter.UserCouponAdapter;
import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConponActivity extends AbActivity {

	/**
	 * The chosen coupon is stored in the result bundle under this key, so the receiving activity
	 * must read it with the same string.
	 */
	public static final String SER_KEY = "com.sample.ser.UserConponActivity";
	public static final String TAG = BrandCouponAcitivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponse_list);
		// classId is sent to the server as productId.
		classId = getIntent().getStringExtra("classId");
		findView();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The timeout is in milliseconds, so 10000 is ten seconds.
		mAbHttpUtil.setTimeout(10000);
	}
	
	private LinearLayout nothing_LL;
	private AbHttpUtil mAbHttpUtil = null;
	private List<Coupon> mCoupons = new ArrayList<Coupon>();
	private ProgressBar actionbar_progress;
	private ImageView backImageView;
	private TextView actionbar_name_textview;
	private ListView listView1;
	private UserCouponAdapter mUserCouponAdapter;
	private Button not_use_coupon_Button;
	
	private void findView() {
		backImageView = (ImageView)findViewById(R.id.backImageView);
		nothing_LL = (LinearLayout)findViewById(R.id.nothing_LL);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_name_textview = (TextView)findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("领取优惠券");
		
		listView1 = (ListView) findViewById(R.id.listView1);
		
		// The header is inflated with no parent and added before setAdapter, which older Android
		// releases require for header views.
		View headerView = LayoutInflater.from(UserConponActivity.this)
				.inflate(R.layout.coupon_select_header, null);
		not_use_coupon_Button = (Button) headerView.findViewById(R.id.not_use_coupon_Button);
		not_use_coupon_Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A "no coupon" result is a freshly constructed Coupon, so the caller tells it
				// apart from a real coupon by the isUse extra being false.
				Intent mIntent = new Intent(UserConponActivity.this, BuyNowActivity.class);
                Bundle mBundle = new Bundle();   
                mBundle.putSerializable(SER_KEY, new Coupon());
                mIntent.putExtras(mBundle);
                mIntent.putExtra("isUse", false);
                setResult(RESULT_OK, mIntent);
                finish();
			}
		});
		listView1.addHeaderView(headerView);
		
		mUserCouponAdapter = new UserCouponAdapter(getApplicationContext(), mCoupons);
		listView1.setAdapter(mUserCouponAdapter);
		actionbar_progress = (ProgressBar)findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if (position < 1) {
					return;
				}
				Intent mIntent = new Intent(UserConponActivity.this, BuyNowActivity.class);
                Bundle mBundle = new Bundle();   
                // ListView positions include the header, so position 3 maps to mCoupons index 2.
                mBundle.putSerializable(SER_KEY, mCoupons.get(position-1));
                mIntent.putExtras(mBundle);
                mIntent.putExtra("isUse", true);
                setResult(RESULT_OK, mIntent);
                finish();
			}
		});
	}
	
	String classId;
	private void getDialog() {
		AbDialogUtil.showAlertDialog(this, R.drawable.ic_alert, "提示",  "请先登录",
				new AbAlertDialogFragment.AbDialogOnClickListener() {

					@Override
					public void onPositiveClick() {
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}

					@Override
					public void onNegativeClick() {
						
					}
				});
	}
	

    private void getCouponInfo() {
		List<String> attributes = new ArrayList<String>();
		Util mUtil = new Util();
		// The signed attributes carry the same userId and classId values that are posted as userId
		// and productId.
		attributes.add("userId="+userId);
		attributes.add("productId="+classId);
		String url = "http://www.courses.example/app/order/coupons.jhtml";
		String sign = null;
		try {
			sign = mUtil.sign(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("productId", String.valueOf(classId));
		params.put("sign", sign);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.i(TAG+"onSuccess", content);
				JSONObject result;
				try {
					result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					// Both code "200" and msg "success" are required. Otherwise mCoupons is left
					// as it was, so a previous list stays on screen.
					if ("200".equals(code) && "success".equals(msg)) {
						JSONObject content1 = result.getJSONObject("content");
						JSONArray couponCodeListJA = content1.getJSONArray("couponCodeList");
						mCoupons.clear();
						// For each entry, coupon details come from its nested "coupon" object and
						// the brand name from coupon.source.name, while isUsed is read from the
						// outer entry. A JSONException partway through leaves a partial list.
						for (int i = 0; i < couponCodeListJA.length(); i++) {
							JSONObject couponCodeJS = couponCodeListJA.getJSONObject(i);
							JSONObject couponJS = couponCodeJS.getJSONObject("coupon");
							Coupon coupon = new Coupon();
							coupon.setId(couponJS.getLong("id"));
							coupon.setModifyDate(new Date(couponJS.getLong("modifyDate")));
							// BigDecimal.valueOf(double) goes through the double's string form, so
							// 10.5 becomes 10.5 rather than a long binary expansion.
							coupon.setMinimumPrice(BigDecimal.valueOf(couponJS.getDouble("minimumPrice")));
							coupon.setBrandName(couponJS.getJSONObject("source").getString("name"));
							coupon.setBeginDate(new Date(couponJS.getLong("beginDate")));
							coupon.setEndDate(new Date(couponJS.getLong("endDate")));
							coupon.setIsUsed(couponCodeJS.getBoolean("isUsed"));
							coupon.setDenomination(BigDecimal.valueOf(couponJS.getDouble("denomination")));
							mCoupons.add(coupon);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				AbDialogUtil.showProgressDialog(UserConponActivity.this, 0, "正在获取优惠券信息...");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(UserConponActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				AbDialogUtil.removeDialog(UserConponActivity.this);
				mUserCouponAdapter.notifyDataSetChanged();
				// Zero coupons hide the list and show nothing_LL. Otherwise the list is shown
				// again, which matters after an earlier empty result.
				if (mCoupons == null || mCoupons.size() == 0) {
					listView1.setVisibility(View.GONE);
					nothing_LL.setVisibility(View.VISIBLE);
				} else {
					listView1.setVisibility(View.VISIBLE);
					nothing_LL.setVisibility(View.GONE);
				}
			}
		});
	}
    
    boolean isload = false;
	String userId;
	/**
	 * Reads the "userToken" preferences. userId falls back to "-1", and when isload is false only
	 * a tip is shown and no request is made.
	 */
	private void initStatus() {
		SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("userToken", MODE_PRIVATE);
		isload = mySharedPreferences.getBoolean("isload", false);
		userId = mySharedPreferences.getString("userId", "-1");
		if (isload) {
			getCouponInfo();
		}else {
			Util.getTip(getApplicationContext(), "登录状态过期，请重新登录");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initStatus();
	}
	
}
