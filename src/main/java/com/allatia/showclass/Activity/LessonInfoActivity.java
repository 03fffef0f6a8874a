/*
 * Loads one lesson (product) by the "productId" string extra and shows it, following the same flow
 * as BrandActivity. initView binds views and tools, getLessonInfo posts the request, onSuccess
 * parses the reply into mProduct, and onFinish calls getInitView once mProduct is set. The
 * introduction and map rows get listeners only in getInitView, while back and the buy button work
 * from the start. isload is refreshed from the "userToken" preferences in every onResume and
 * decides whether buy opens BuyNowActivity or LoginActivity.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情界面：按 productId 从服务器获取课程，显示名字、海报、价格、机构、课程安排、课时和校区，
 * 并进入课程介绍、校区地图和报名（未登录时进入登录）。
 */
public class LessonInfoActivity extends AbActivity {
	public static final String TAG = LessonInfoActivity.class.getSimpleName();//LOG
	//控件
	private ImageView backImageView;//返回
	private TextView actionbar_name_textview;//标题
	private ProgressBar actionbar_progress;//正在加载
	private ImageView lesson_image_imageView;//课程海报
	private TextView lesson_name_textView;//课程名字
	private TextView lesson_price_textView;//价格
	private TextView brand_name_textView;//机构名字
	private TextView lesson_arrange_textView;//课程安排
	private TextView lesson_time_textView;//课时
	private TextView lesson_compuse_textView;//校区
	private LinearLayout lesson_introduction_LL;//课程详情
	private LinearLayout lesson_compuse_LL;//校区地图
	private Button buy_button;//立即报名
	//参数
	private String productId;//课程id
	/**
	 * Starts false, but onResume runs after onCreate and overwrites it before any tap can read it.
	 */
	private Boolean isload = false;//是否登录
	/**
	 * Null until a full successful parse. The introduction and map handlers read it without a
	 * check, which is why their rows are wired only in getInitView.
	 */
	private Product mProduct;//服务器返回的课程
	//工具
	private AbImageLoader mAbImageLoader = null;//图片加载工具类
	private AbHttpUtil mAbHttpUtil = null;//异步请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_info);
		// getStringExtra gives null when the extra is absent, and the request then carries
		// "productId=null".
		productId = getIntent().getStringExtra("productId");//获取课程id
		Log.i(TAG, String.valueOf(productId));
		initView();//初始化控件
		getLessonInfo();//获取课程信息
	}

	//初始化控件
	private void initView() {
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("课程信息");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new Click());
		lesson_image_imageView = (ImageView) findViewById(R.id.lesson_image_imageView);
		lesson_name_textView = (TextView) findViewById(R.id.lesson_name_textView);
		lesson_price_textView = (TextView) findViewById(R.id.lesson_price_textView);
		brand_name_textView = (TextView) findViewById(R.id.brand_name_textView);
		lesson_arrange_textView = (TextView) findViewById(R.id.lesson_arrange_textView);
		lesson_time_textView = (TextView) findViewById(R.id.lesson_time_textView);
		lesson_compuse_textView = (TextView) findViewById(R.id.lesson_compuse_textView);
		lesson_introduction_LL = (LinearLayout) findViewById(R.id.lesson_introduction_LL);
		lesson_compuse_LL = (LinearLayout) findViewById(R.id.lesson_compuse_LL);
		//报名只需要课程id
		buy_button = (Button) findViewById(R.id.buy_button);
		buy_button.setOnClickListener(new Click());
		//实例化mAbImageLoader
		mAbImageLoader = AbImageLoader.newInstance(this);
		mAbImageLoader.setLoadingImage(R.drawable.image_loading);
		mAbImageLoader.setErrorImage(R.drawable.image_error);
		//获取AbHttpUtil
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		//设置连接超时
		mAbHttpUtil.setTimeout(10000);
	}

	/**
	 * 获取课程的信息
	 */
	private void getLessonInfo() {
		List<String> attributes = new ArrayList<String>();
		attributes.add("productId=" + productId);
		String url = "http://www.lessons.example/app/product/view.jhtml";
		//参数（带签名）
		AbRequestParams params = null;
		try {
			params = Util.preparemAbHttpUtilparams(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//获取数据
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.i(TAG + "onSuccess", content);
				try {
					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					String contentResult = result.getString("content");
					// Same reply format as in BrandActivity: code "200" and msg "success" are both
					// required, and the content text is shown as a tip otherwise.
					if ("200".equals(code) && "success".equals(msg)) {
						JSONObject temp = result.getJSONObject("content");
						// Every key read here is required. A missing one throws before mProduct is
						// assigned, so a partial Product is never shown.
						Product product = new Product();
						product.setId(temp.getString("id"));
						product.setName(temp.getString("name"));
						product.setImage(temp.getString("image"));
						product.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
						product.setArrange(temp.getString("arrange"));
						product.setTime(temp.getString("time"));
						product.setIntroduction(temp.getString("introduction"));
						// Only the brand's name is kept from the nested brand object.
						product.setBrandName(temp.getJSONObject("brand").getString("name"));
						//校区
						product.setCompuse(BrandActivity.getCompuse(temp.getJSONObject("compuse")));
						mProduct = product;
					} else {
						Util.getTip(getApplicationContext(), contentResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				actionbar_progress.setVisibility(View.VISIBLE);
				//显示进度框
				AbDialogUtil.showProgressDialog(LessonInfoActivity.this, 0, "正在加载...");
			}

			//处理失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On failure mProduct keeps its value, and onFinish skips getInitView when nothing
				// has loaded.
				AbToastUtil.showToast(LessonInfoActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				//移除dialog
				AbDialogUtil.removeDialog(LessonInfoActivity.this);
				actionbar_progress.setVisibility(View.GONE);
				if (mProduct != null) {
					getInitView();//显示课程
				}
			}
		});
	}

	//显示课程
	private void getInitView() {
		lesson_name_textView.setText(mProduct.getName());
		// The price came through a double, so 100 shows as "￥100.0" and 99.5 as "￥99.5".
		lesson_price_textView.setText("￥" + mProduct.getPrice());
		brand_name_textView.setText(mProduct.getBrandName());
		lesson_arrange_textView.setText("课程安排: " + mProduct.getArrange());
		// time is kept as text, so "12" gives "共12课时".
		lesson_time_textView.setText("共" + mProduct.getTime() + "课时");
		lesson_compuse_textView.setText(mProduct.getCompuse().getName() + "  " + mProduct.getCompuse().getAddress());
		//海报
		if (mProduct.getImage() != null && !"".equals(mProduct.getImage()) && !"null".equals(mProduct.getImage())) {
			mAbImageLoader.setMaxWidth(0);
			mAbImageLoader.setMaxHeight(0);
			mAbImageLoader.display(lesson_image_imageView, mProduct.getImage());
		}
		//课程介绍和校区地图要用到课程，有了课程才能进入
		lesson_introduction_LL.setOnClickListener(new Click());
		lesson_compuse_LL.setOnClickListener(new Click());
	}

	//返回时 自动调用，重新读取登录状态
	@Override
	protected void onResume() {
		super.onResume();
		initStatus();
	}

	//登录状态
	private void initStatus() {
		// Reads the "isload" flag from the private "userToken" preferences; a missing flag counts
		// as logged out.
		SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("userToken", MODE_PRIVATE);
		isload = mySharedPreferences.getBoolean("isload", false);
	}

	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImageView://返回
				finish();
				break;
			case R.id.lesson_introduction_LL://课程详情
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LessonIntroductionActivity.class);
				// The introduction goes as plain text under "Introduction", and the map row below
				// passes the Compuse object itself under "compuse".
				intent.putExtra("Introduction", mProduct.getIntroduction());
				startActivity(intent);
				break;
			case R.id.lesson_compuse_LL://校区地图
				Intent mapIntent = new Intent();
				mapIntent.setClass(getApplicationContext(), LessonAddressMapActivity.class);
				mapIntent.putExtra("compuse", mProduct.getCompuse());
				startActivity(mapIntent);
				break;
			case R.id.buy_button://立即报名，未登录先登录
				Intent mIntent = new Intent();
				// Uses the productId from the launching Intent, not mProduct, so this branch does
				// not need the lesson to have loaded. After a login, onResume re-reads isload, so
				// the next tap goes to BuyNowActivity.
				if (isload) {
					mIntent.setClass(getApplicationContext(), BuyNowActivity.class);
					mIntent.putExtra("productId", productId);
				} else {
					mIntent.setClass(getApplicationContext(), LoginActivity.class);
				}
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	}
}
