/*
 * Lists the coupons of a brand passed in the intent and lets a logged-in user claim one. onResume
 * reloads the login flag and userId from the "userToken" preferences. Tapping a row either posts a
 * signed claim request for that coupon or, when no user is logged in, offers to open
 * LoginActivity. Whatever the server replies, its msg is shown as a toast and the screen closes
 * two seconds later; a malformed reply shows a failure toast instead.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.allatia.showclass.Adapter.BrandCouponAdapter;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandCouponAcitivity extends AbActivity{
	public static final String TAG = BrandCouponAcitivity.class.getSimpleName();
	
	private ProgressBar actionbar_progress;
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private LinearLayout nothing_LL;
	private ListView listView1;
	private BrandCouponAdapter mBrandCouponAdapter;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Replaced in onCreate by the intent extra, which may leave it null; the later code checks for
	 * null before using it.
	 */
	private Brand mBrand = new Brand();
	private List<Coupon> mCoupons = new ArrayList<Coupon>();
	/**
	 * Refreshed in every onResume, so a user who returns from LoginActivity is seen as logged in
	 * before the next tap.
	 */
	boolean isload = false;
	/**
	 * Holds "-1" when no user is saved.
	 */
	String userId;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponse_list);
		mBrand = (Brand) getIntent().getSerializableExtra("com.BrandActivity.ser");
		// Without a brand, mCoupons stays empty and the empty-state layout is shown.
		if (mBrand!= null) {
			mCoupons.clear();
			mCoupons.addAll(mBrand.getCoupons());
		}
		
		findView();
		mAbHttpUtil = AbHttpUtil.getInstance(this);
        //设置超时时间 10秒
		mAbHttpUtil.setTimeout(10000);
	}
	
	private void findView() {
		backImageView = (ImageView)findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("领取优惠券");
		
		nothing_LL = (LinearLayout)findViewById(R.id.nothing_LL);
		listView1 = (ListView)findViewById(R.id.listView1);
		// The adapter receives the same list object as mCoupons, and the brand name or "" when
		// there is no brand.
		mBrandCouponAdapter = new BrandCouponAdapter(getApplicationContext(), mCoupons,mBrand != null ? mBrand.getName() : "");
		listView1.setAdapter(mBrandCouponAdapter);
		if(mCoupons == null || mCoupons.size()==0){
			nothing_LL.setVisibility(View.VISIBLE);
			listView1.setVisibility(View.GONE);
		}	
		actionbar_progress=(ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mCoupons directly, because the adapter shows that same
				// list.
				if(isload){
					//领取优惠券					
					getCoupon(mCoupons.get(position).getId());
				}
				else {
					getDialog();
				}
			}
		});	
	}
	private void getDialog(){
		AbDialogUtil.showAlertDialog(BrandCouponAcitivity.this,R.drawable.ic_alert,"提示", "领取优惠券需要登录",new AbAlertDialogFragment.AbDialogOnClickListener() {
			
			@Override
			public void onPositiveClick() {
				// The positive button opens the login screen; on return, onResume rereads the
				// login state.
				BrandCouponAcitivity.this.startActivity(new Intent(getApplicationContext(),LoginActivity.class));
			}
			
			@Override
			public void onNegativeClick() {
				
			}
		});
	}
	/**
	 * 领取优惠券
	 * @param couponId
	 */
	private void getCoupon(Long couponId){		
		// Entries are "name=value" strings given to Util.sign; the posted userId and couponId
		// values match them.
		List<String> attributes = new ArrayList<String>();
		attributes.add("userId="+userId);
		attributes.add("couponId="+couponId);
		String url= "http://api.app.example/app/member/receiveCoupon.jhtml";
		
		String sign = null;
		// If signing throws, sign stays null and the request is still posted.
		try {
			//生成签名
			sign = Util.sign(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("couponId",String.valueOf(couponId));
        params.put("sign", sign);
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				
				Log.i(TAG + "onSuccess",content);
				try {
					JSONObject result = new JSONObject(
							content);
					// The "code" field must exist, otherwise a JSONException is thrown; its value
					// is not compared, so any well-formed reply shows msg and closes the screen.
					result.getString("code");
					String msg = result.getString("msg");
					AbToastUtil.showToast(BrandCouponAcitivity.this, msg);
					//两秒钟后关闭Activity
					Handler mHandler = new Handler();
					// Finishes the activity 2000 ms after the toast appears.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							//关闭Activity
							finish();
						}
					}, 2000);
					
				} catch (JSONException e) {
					// JSON格式错误时会进入这里
					e.printStackTrace();
					AbToastUtil.showToast(BrandCouponAcitivity.this, "领取失败");
				}
			}
			//开始执行前
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				// The progress dialog opened here is removed in onFinish, which runs after either
				// success or failure.
				AbDialogUtil.showProgressDialog(BrandCouponAcitivity.this, 0, "正在领取...");
			}
			//失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Shows the message of the Throwable from the HTTP layer.
				AbToastUtil.showToast(BrandCouponAcitivity.this, error.getMessage());
			}
			
			//完成后调用，失败，成功
			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				AbDialogUtil.removeDialog(BrandCouponAcitivity.this);
			}
		});
	
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		initStatus();
	}
/**
 * Reads the login state from the "userToken" preferences; the defaults are false and "-1" when
 * nothing is saved.
 */
private void initStatus() {
	SharedPreferences mySharedPreferences= getApplication().getSharedPreferences("userToken", MODE_PRIVATE); 
	isload = mySharedPreferences.getBoolean("isload", false);
	userId = mySharedPreferences.getString("userId", "-1");	
}

}
