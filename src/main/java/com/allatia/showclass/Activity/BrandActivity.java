/*
 * Loads one brand (institution) from the server, using the id in the launching Intent, and fills a
 * detail screen with it. onCreate binds views and builds the image loader and HTTP helper in
 * initView, then getBrandInfo posts the request. Its listener parses the reply with getBrand into
 * mBrand, and onFinish calls getInitView only when mBrand was set. getInitView is also where the
 * sub-screen rows get their click listeners, so toBrandScreen can only run with a loaded mBrand.
 * getCompuse is static and LessonInfoActivity reuses it for a lesson's single campus.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Compuse;
import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.Enitity.Member;
import com.allatia.showclass.Enitity.Photo;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.Enitity.ProductCategory;
import com.allatia.showclass.Enitity.Promotion;
import com.allatia.showclass.Enitity.Review;
import com.allatia.showclass.Enitity.Teacher;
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

/**
 * 机构（品牌）详情界面：按 brandId 从服务器获取机构，显示名字、logo、评分、标签和校区，
 * 并把整个 Brand 作为 "com.BrandActivity.ser" 传给课程、相册、介绍、老师、评价、校区地图和优惠券界面。
 */
public class BrandActivity extends AbActivity {
	public static final String TAG = BrandActivity.class.getSimpleName();//LOG
	public static final String SER_KEY = "com.BrandActivity.ser";//传给子界面的Brand的key
	//控件
	private ImageView backImageView;//返回
	private TextView actionbar_name_textview;//标题
	private ProgressBar actionbar_progress;//正在加载
	private ImageView brand_logo_imageView;//机构logo
	private TextView brand_name_textView;//机构名字
	private TextView brand_score_textView;//评分
	private TextView brand_label_textView;//标签
	private TextView brand_compuses_textView;//校区
	private LinearLayout brand_lesson_LL;//全部课程
	private LinearLayout brand_photo_LL;//相册
	private LinearLayout brand_introduction_LL;//机构介绍
	private LinearLayout brand_teacher_LL;//机构老师
	private LinearLayout brand_evalution_LL;//全部评价
	private LinearLayout brand_compuse_LL;//校区地图
	private LinearLayout brand_coupon_LL;//领取优惠券
	//参数
	private long brandId;//机构id
	/**
	 * Stays null until a reply with code "200" and msg "success" parses completely. getInitView
	 * and every toBrandScreen call read it, which is why both can only be reached once it is set.
	 */
	private Brand mBrand;//服务器返回的机构
	//工具
	private AbImageLoader mAbImageLoader = null;//图片加载工具类
	private AbHttpUtil mAbHttpUtil = null;//异步请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand);
		brandId = getIntent().getLongExtra("brandId", 0);//获取机构id
		Log.i(TAG, String.valueOf(brandId));
		initView();//初始化控件
		// getBrandInfo must come after initView, because its listener uses actionbar_progress and
		// mAbHttpUtil, which initView creates.
		getBrandInfo();//获取机构信息
	}

	//初始化控件
	private void initView() {
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("机构详情");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		// Back is wired here, before loading, so the screen can be left while the request runs;
		// the other rows wait for getInitView.
		backImageView.setOnClickListener(new Click());
		brand_logo_imageView = (ImageView) findViewById(R.id.brand_logo_imageView);
		brand_name_textView = (TextView) findViewById(R.id.brand_name_textView);
		brand_score_textView = (TextView) findViewById(R.id.brand_score_textView);
		brand_label_textView = (TextView) findViewById(R.id.brand_label_textView);
		brand_compuses_textView = (TextView) findViewById(R.id.brand_compuses_textView);
		brand_lesson_LL = (LinearLayout) findViewById(R.id.brand_lesson_LL);
		brand_photo_LL = (LinearLayout) findViewById(R.id.brand_photo_LL);
		brand_introduction_LL = (LinearLayout) findViewById(R.id.brand_introduction_LL);
		brand_teacher_LL = (LinearLayout) findViewById(R.id.brand_teacher_LL);
		brand_evalution_LL = (LinearLayout) findViewById(R.id.brand_evalution_LL);
		brand_compuse_LL = (LinearLayout) findViewById(R.id.brand_compuse_LL);
		brand_coupon_LL = (LinearLayout) findViewById(R.id.brand_coupon_LL);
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
	 * 获取机构的信息
	 */
	private void getBrandInfo() {
		List<String> attributes = new ArrayList<String>();
		// Parameters are built as "key=value" strings and handed to Util.preparemAbHttpUtilparams,
		// which turns them into the request parameters.
		attributes.add("brandId=" + brandId);
		String url = "http://www.lessons.example/app/brand/view.jhtml";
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
					// code, msg and content are all read as strings first, so a reply missing any
					// of the three throws JSONException and is only logged. On success, content is
					// read again as an object; otherwise its text is shown as a tip.
					String code = result.getString("code");
					String msg = result.getString("msg");
					String contentResult = result.getString("content");
					if ("200".equals(code) && "success".equals(msg)) {
						// A missing key anywhere inside getBrand throws before this assignment, so
						// a partly built Brand is never stored and mBrand stays null.
						mBrand = getBrand(result.getJSONObject("content"));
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
				AbDialogUtil.showProgressDialog(BrandActivity.this, 0, "正在加载...");
			}

			//处理失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On a network or HTTP failure only the error message is shown; mBrand is
				// untouched, so onFinish then skips getInitView.
				AbToastUtil.showToast(BrandActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				//移除dialog
				AbDialogUtil.removeDialog(BrandActivity.this);
				actionbar_progress.setVisibility(View.GONE);
				// Filling the screen here rather than in onSuccess happens after the dialog and
				// spinner are removed. On a rejected or unparsable reply the views keep their
				// layout defaults.
				if (mBrand != null) {
					getInitView();//显示机构
				}
			}
		});
	}

	//组装机构
	private Brand getBrand(JSONObject brandJS) throws JSONException {
		// Builds the whole Brand graph from the content object with strict getters, so each key
		// read here must be present. Only sales, longitude and latitude accept JSON null. Arrays
		// that are present but empty give empty lists.
		Brand brand = new Brand();
		brand.setId(brandJS.getLong("id"));
		brand.setName(brandJS.getString("name"));
		brand.setLogo(brandJS.getString("logo"));
		brand.setScore(brandJS.getInt("score"));
		brand.setLabel(brandJS.getString("label"));
		brand.setIntroduction(brandJS.getString("introduction"));
		//校区
		JSONArray compusesJA = brandJS.getJSONArray("compuses");
		List<Compuse> compuses = new ArrayList<Compuse>();
		for (int i = 0; i < compusesJA.length(); i++) {
			compuses.add(getCompuse(compusesJA.getJSONObject(i)));
		}
		brand.setCompuses(compuses);
		//课程
		JSONArray productsJA = brandJS.getJSONArray("products");
		List<Product> products = new ArrayList<Product>();
		for (int i = 0; i < productsJA.length(); i++) {
			JSONObject temp = productsJA.getJSONObject(i);
			Product product = new Product();
			product.setId(temp.getString("id"));
			product.setName(temp.getString("name"));
			// BigDecimal.valueOf goes through Double.toString, so a price of 100 arrives as 100.0
			// and is displayed that way later.
			product.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
			product.setImage(temp.getString("image"));
			product.setMaxStuCount(temp.getInt("stock"));
			// A null sales count becomes 0 instead of throwing.
			product.setHaveSignCount(temp.isNull("sales") ? 0 : temp.getInt("sales"));
			product.setArrange(temp.getString("arrange"));
			//课程的活动
			JSONArray promotionsJA = temp.getJSONArray("validPromotions");
			List<Promotion> promotions = new ArrayList<Promotion>();
			for (int k = 0; k < promotionsJA.length(); k++) {
				JSONObject promotionsJO = promotionsJA.getJSONObject(k);
				Promotion promotion = new Promotion();
				promotion.setId(promotionsJO.getLong("id"));
				promotion.setName(promotionsJO.getString("name"));
				promotion.setTitle(promotionsJO.getString("title"));
				promotions.add(promotion);
			}
			product.setPromotions(promotions);
			products.add(product);
		}
		brand.setProducts(products);
		//相册
		JSONArray photosJA = brandJS.getJSONArray("photos");
		List<Photo> photos = new ArrayList<Photo>();
		for (int i = 0; i < photosJA.length(); i++) {
			Photo photo = new Photo();
			photo.setImage(photosJA.getJSONObject(i).getString("image"));
			photos.add(photo);
		}
		brand.setPhotos(photos);
		//老师
		JSONArray teachersJA = brandJS.getJSONArray("teachers");
		List<Teacher> teachers = new ArrayList<Teacher>();
		for (int i = 0; i < teachersJA.length(); i++) {
			JSONObject temp = teachersJA.getJSONObject(i);
			Teacher teacher = new Teacher();
			teacher.setName(temp.getString("name"));
			teacher.setPhoto(temp.getString("photo"));
			teacher.setTeachingyear(temp.getInt("teachingyear"));
			// Only the category name is kept; the ProductCategory here is a fresh object that
			// holds just that name.
			ProductCategory productCategory = new ProductCategory();
			productCategory.setName(temp.getJSONObject("productCategory").getString("name"));
			teacher.setProductCategory(productCategory);
			teachers.add(teacher);
		}
		brand.setTeachers(teachers);
		//点评
		JSONArray reviewsJA = brandJS.getJSONArray("reviews");
		List<Review> reviews = new ArrayList<Review>();
		for (int i = 0; i < reviewsJA.length(); i++) {
			JSONObject temp = reviewsJA.getJSONObject(i);
			Review review = new Review();
			// modifyDate is taken as milliseconds since the epoch, as Date(long) expects; the
			// coupon dates below are read the same way.
			review.setModifyDate(new Date(temp.getLong("modifyDate")));
			review.setContent(temp.getString("content"));
			review.setScore(temp.getDouble("score"));
			JSONObject memberJS = temp.getJSONObject("member");
			Member member = new Member();
			member.setName(memberJS.getString("name"));
			member.setHeadUrl(memberJS.getString("headUrl"));
			review.setMember(member);
			// Only the product's name is filled in for a review.
			Product product = new Product();//所学课程
			product.setName(temp.getJSONObject("product").getString("name"));
			review.setProduct(product);
			reviews.add(review);
		}
		brand.setReviews(reviews);
		//优惠券
		JSONArray couponsJA = brandJS.getJSONArray("coupons");
		List<Coupon> coupons = new ArrayList<Coupon>();
		for (int i = 0; i < couponsJA.length(); i++) {
			JSONObject couponJS = couponsJA.getJSONObject(i);
			Coupon coupon = new Coupon();
			coupon.setId(couponJS.getLong("id"));
			coupon.setModifyDate(new Date(couponJS.getLong("modifyDate")));
			coupon.setBeginDate(new Date(couponJS.getLong("beginDate")));
			coupon.setEndDate(new Date(couponJS.getLong("endDate")));
			// minimumPrice and denomination pass through double like the prices, so 50 becomes
			// 50.0.
			coupon.setMinimumPrice(BigDecimal.valueOf(couponJS.getDouble("minimumPrice")));
			coupon.setDenomination(BigDecimal.valueOf(couponJS.getDouble("denomination")));
			coupons.add(coupon);
		}
		brand.setCoupons(coupons);
		return brand;
	}

	//组装校区（机构详情和课程详情共用）
	static Compuse getCompuse(JSONObject compuseJS) throws JSONException {
		Compuse compuse = new Compuse();
		compuse.setId(compuseJS.getString("id"));
		compuse.setName(compuseJS.getString("name"));
		compuse.setAddress(compuseJS.getString("address"));
		//没有坐标的校区记为0，地图界面据此改用当前位置
		compuse.setLongitude(compuseJS.isNull("longitude") ? 0 : compuseJS.getDouble("longitude"));
		compuse.setLatitude(compuseJS.isNull("latitude") ? 0 : compuseJS.getDouble("latitude"));
		return compuse;
	}

	//显示机构
	private void getInitView() {
		actionbar_name_textview.setText(mBrand.getName());
		brand_name_textView.setText(mBrand.getName());
		// Score is an Integer, so ".0" is appended as text: a score of 4 shows as "4.0".
		brand_score_textView.setText(mBrand.getScore() + ".0");
		// org.json's getString turns a JSON null into the text "null", so that text marks a
		// missing label here; the view then keeps its layout text.
		if (!"null".equals(mBrand.getLabel())) {
			brand_label_textView.setText(mBrand.getLabel());
		}
		String compusesText = "";
		// A newline goes only between entries. Campuses A at X and B at Y give "A  X\nB  Y"; no
		// campuses give an empty text.
		for (int i = 0; i < mBrand.getCompuses().size(); i++) {
			Compuse compuse = mBrand.getCompuses().get(i);
			if (i != 0) {
				compusesText += "\n";
			}
			compusesText += compuse.getName() + "  " + compuse.getAddress();
		}
		brand_compuses_textView.setText(compusesText);
		//logo
		if (mBrand.getLogo() != null && !"".equals(mBrand.getLogo()) && !"null".equals(mBrand.getLogo())) {
			mAbImageLoader.setMaxWidth(0);
			mAbImageLoader.setMaxHeight(0);
			mAbImageLoader.display(brand_logo_imageView, mBrand.getLogo());
		}
		//子界面入口，有了机构才能进入
		brand_lesson_LL.setOnClickListener(new Click());
		brand_photo_LL.setOnClickListener(new Click());
		brand_introduction_LL.setOnClickListener(new Click());
		brand_teacher_LL.setOnClickListener(new Click());
		brand_evalution_LL.setOnClickListener(new Click());
		brand_compuse_LL.setOnClickListener(new Click());
		brand_coupon_LL.setOnClickListener(new Click());
	}

	//带着机构打开子界面
	private void toBrandScreen(Class<?> cls) {
		// Every sub-screen gets the same extra and reads the part of mBrand it needs from SER_KEY.
		// mBrand is non-null here because the rows only get listeners in getInitView.
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), cls);
		mIntent.putExtra(SER_KEY, mBrand);
		startActivity(mIntent);
	}

	/**
	 * One listener type serves back and all seven rows, choosing by view id. It holds no state, so
	 * giving each view its own instance behaves the same.
	 */
	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImageView://返回
				finish();
				break;
			case R.id.brand_lesson_LL://全部课程
				toBrandScreen(LessonActivity.class);
				break;
			case R.id.brand_photo_LL://相册
				toBrandScreen(BrandPhotoActivity.class);
				break;
			case R.id.brand_introduction_LL://机构介绍
				toBrandScreen(BrandIntroductionActivity.class);
				break;
			case R.id.brand_teacher_LL://机构老师
				toBrandScreen(BrandTeacherActivity.class);
				break;
			case R.id.brand_evalution_LL://全部评价
				toBrandScreen(BrandAllEvalutionActivity.class);
				break;
			case R.id.brand_compuse_LL://校区地图
				toBrandScreen(BrandCimpuseMapActivity.class);
				break;
			case R.id.brand_coupon_LL://领取优惠券
				toBrandScreen(BrandCouponAcitivity.class);
				break;
			default:
				break;
			}
		}
	}
}
