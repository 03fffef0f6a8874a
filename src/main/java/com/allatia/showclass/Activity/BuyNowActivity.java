/*
 * Shows an order confirmation screen for one product whose id comes from the launching intent. The
 * user picks a student, a coupon and whether to use account balance, then creates the order.
 * onCreate wires the views, then reads login state from shared preferences. Only a logged-in user
 * with a stored id triggers a signed POST that fills orderInfoTemp, and that request's onFinish
 * callback draws the screen from it. The payable amount is kept in shouldPayCount as product price
 * minus promotion discount minus the chosen coupon; the balance checkbox only changes displayed
 * text and the isUseBanlance flag. Submitting posts the receiver, coupon id and balance flag, and
 * on a 200/success reply opens the payment screen with price, order number and paid flag, then
 * closes itself.
 */
package com.allatia.showclass.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.Enitity.OrderInfoTemp;
import com.allatia.showclass.Enitity.Promotion;
import com.allatia.showclass.Enitity.Receiver;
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

public class BuyNowActivity extends AbActivity {
	public static final String TAG = BuyNowActivity.class.getSimpleName();//LOG
	/**
	 * Request codes passed to startActivityForResult in Click and matched by the switch in
	 * onActivityResult; they only need to differ from each other.
	 */
	public static final int A_RESULT = 10010;//选择上课学生界面返回
	public static final int B_RESULT = 10011;//新建上课学生界面返回
	public static final int C_RESULT = 10012;//选择优惠券界面返回
	//控件
	private ImageView backImageView;//返回ImageView按钮
	private TextView lesson_stu_mobile_textView;//学生电话textView
	private TextView lesson_stu_name_textView;//学生姓名及说明textView
	private TextView lesson_price_textView;// 课程价格textView
	private ImageView lesson_image_iamgeView;// 课程海报imageView
	private TextView lesson_name_textView;// 课程名字textView
	private TextView couponCode_tip_textView;// 优惠券可用信息
	private TextView brand_name_textView;//课程的品牌名字textView
	private TextView actionbar_name_textview;//当前页面actionbar title name textView
	private TextView user_balance_textView;// 账户余额textView
	private TextView should_pay_money_textView;// 实际需要支付的金额
	private ProgressBar actionbar_progress;
	private Button submit_button;//支付按钮Button
	private CheckBox is_user_balance_checkBox;// 余额checkBox
	private LinearLayout choose_stu_LL;//选择上课学生ll
	private LinearLayout my_coupon_LL;//选择我的优惠券ll
	private LinearLayout order_confirm_promotion_LL;//优惠活动容器ll
	private TextView order_confirm_promotion_title;//优惠活动title textView
	private TextView order_confirm_promotion_price;//优惠活动价 textView
	//参数
	private String userId = "-1",classId = "-1", userBalance = "0.00";//用户id、课程id、余额
	private Boolean isload = false,isExitStu = false,isUseBanlance = false;//是否登录、是否存在学生、是否使用使用余额
	private Receiver mReceiver;//学生接收对象
	private Coupon mCoupon;//优惠券对象
	/**
	 * Stays null until an info response parses fully; onFinish and the coupon click both test it
	 * before using it.
	 */
	private OrderInfoTemp orderInfoTemp;//临时订单用来接收服务器返回
	/**
	 * Filled while parsing the info response and then handed to orderInfoTemp; it is never
	 * cleared, and getOrderInfo runs once per onCreate.
	 */
	private List<Promotion> promotions = new ArrayList<Promotion>();//活动列表
	private String promotionDiscount;//优惠活动的价格
	/**
	 * Price minus promotion discount minus coupon denomination; it starts at zero, so ticking
	 * balance before data loads compares against zero.
	 */
	private BigDecimal shouldPayCount = new BigDecimal("0.00");//需要支付的费用
	//工具
	private AbImageLoader mAbImageLoader = null;//图片加载工具类
	private AbHttpUtil mAbHttpUtil = null;//异步/同步请求
	/**
	 * Turns false when the coupon screen returns with "isUse" false, so later totals leave the
	 * coupon out.
	 */
	private Boolean isUseCoupon = true;//是否使用优惠券
	private Boolean isloadDefaultCoupon = true;//是否加载默认的优惠券
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		// Replaces the "-1" default; it is sent as productId in both requests and passed to the
		// coupon screen as classId.
		classId = getIntent().getStringExtra("productId");//获取课程id
		Log.i(TAG, classId);
		// initView must run first: initStatus shows actionbar_progress, and getOrderInfo posts
		// through mAbHttpUtil, both created there.
		initView();//初始化控件
		initStatus();//初始化状态
	}
	//初始化控件
	private void initView(){
		//初始化actionbar_name 控件
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("确认订单");
		//初始化返回 控件
		backImageView = (ImageView) findViewById(R.id.backImageView);
		// Each view gets its own Click instance, and all of them dispatch on the view id in one
		// switch.
		backImageView.setOnClickListener(new Click());//返回监听事件
		//初始化学生
		lesson_stu_mobile_textView = (TextView) findViewById(R.id.lesson_stu_mobile_textView);
		lesson_stu_name_textView = (TextView) findViewById(R.id.lesson_stu_name_textView);
		//初始化课程名字和品牌
		lesson_name_textView = (TextView) findViewById(R.id.lesson_name_textView);
		brand_name_textView = (TextView) findViewById(R.id.brand_name_textView);
		//优惠券可用
		couponCode_tip_textView = (TextView) findViewById(R.id.couponCode_tip_textView);
		//余额，账户余额。实付款
		is_user_balance_checkBox = (CheckBox) findViewById(R.id.is_user_balance_checkBox);
		// Each toggle recomputes both texts from shouldPayCount and userBalance, so the display
		// follows the latest payable amount.
		is_user_balance_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The string balance goes through a double into BigDecimal, e.g. "120.5"
					// becomes 120.5.
					BigDecimal uBalance = BigDecimal.valueOf(Double.valueOf(userBalance));
					// Example: balance 150 against payable 100 shows -¥100 and ¥0.00. Balance 30
					// against 100 shows -¥30 and ¥70. Equal amounts take the else branch: -¥100
					// and 100-100 = ¥0.00.
					if (uBalance.compareTo(shouldPayCount) > 0) {
						is_user_balance_checkBox.setText("-￥" + Util.remain2num(shouldPayCount));
						should_pay_money_textView.setText("￥0.00");
					}else {
						is_user_balance_checkBox.setText("-￥" + Util.remain2num(uBalance));
						should_pay_money_textView.setText("￥" + Util.remain2num(shouldPayCount.subtract(uBalance)));
					}
					isUseBanlance = true;
				}else {
					// Unticking clears the deduction text and restores the full payable amount.
					isUseBanlance = false;
					is_user_balance_checkBox.setText("");
					should_pay_money_textView.setText("￥" + Util.remain2num(shouldPayCount));
				}
			}
		});
		//课程图片
		lesson_image_iamgeView = (ImageView) findViewById(R.id.lesson_image_iamgeView);
		//支付按钮
		submit_button = (Button) findViewById(R.id.submit_button);
		submit_button.setOnClickListener(new Click());//提交订单监听事件
		//课程价格
		lesson_price_textView = (TextView) findViewById(R.id.lesson_price_textView);
		//账户余额
		user_balance_textView = (TextView) findViewById(R.id.user_balance_textView);
		//最后需要支付的价格（用户余额+优惠券）
		should_pay_money_textView = (TextView) findViewById(R.id.should_pay_money_textView);
		//选择学生
		choose_stu_LL = (LinearLayout) findViewById(R.id.choose_stu_LL);
		choose_stu_LL.setOnClickListener(new Click());//选择学生监听事件
		//选择优惠券
		my_coupon_LL = (LinearLayout) findViewById(R.id.my_coupon_LL);
		my_coupon_LL.setOnClickListener(new Click());//选择优惠券监听事件
		//优惠活动容器
		order_confirm_promotion_LL = (LinearLayout) findViewById(R.id.order_confirm_promotion_LL);
		order_confirm_promotion_title = (TextView) findViewById(R.id.order_confirm_promotion_title);
		order_confirm_promotion_price = (TextView) findViewById(R.id.order_confirm_promotion_price);
		//实例化mAbImageLoader
        mAbImageLoader = AbImageLoader.newInstance(this);
        //获取AbHttpUtil
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        //设置连接超时
        mAbHttpUtil.setTimeout(10000);
	}
	//初始化状态
	private void initStatus() {
		// 初始化登陆状态 和用户余额状态
		SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("userToken",0);
		// Login state and user id come from the "userToken" preferences file.
		isload = mySharedPreferences.getBoolean("isload", false);
		if (isload) {
			userId = mySharedPreferences.getString("userId", "-1");
			// The balance lives in a second preferences file whose name is stored under
			// "cacheName". The "0.0" default matches the check getInitView uses to print 0.00.
			String cacheName = mySharedPreferences.getString("cacheName", "-1");
			userBalance = getApplication().getSharedPreferences(cacheName, 0).getString("balance", "0.0");
			if (!"-1".equals(userId)) {
				// The progress bar shown here is hidden again either by getInitView or by onFinish
				// when nothing was parsed.
				actionbar_progress.setVisibility(View.VISIBLE);
				getOrderInfo();//获取订单信息
			}else {
				Util.getTip(getApplicationContext(), "获取用户id失败，请重新登录尝试");
			}		
		}else {
			Util.getTip(getApplicationContext(), "请先登录");
			// The login screen is opened without finishing this one, so this screen stays with no
			// order data and ignores coupon taps.
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));// 跳转到登录界面
		}
	}
	/**
	 *section 接收选中学生返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode + " " + resultCode);
		switch (requestCode) {
		case A_RESULT:
			if (resultCode == RESULT_OK) {// 选择学生
				// A chosen student arrives under "com.sample.ser" and a new one under
				// "com.sample.ser1". Both update the same views and turn the name black, replacing
				// the orange prompt from getInitView.
				mReceiver = (Receiver) data.getSerializableExtra("com.sample.ser");//获取学生对象
				lesson_stu_name_textView.setText("上课人:" + mReceiver.getConsignee());
				lesson_stu_mobile_textView.setText(mReceiver.getPhone());
				lesson_stu_name_textView.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case B_RESULT:// 新建学生
			if (resultCode == RESULT_OK) {
				mReceiver = (Receiver) data.getSerializableExtra("com.sample.ser1");//获取学生对象
				lesson_stu_name_textView.setText("上课人:" + mReceiver.getConsignee());
				lesson_stu_mobile_textView.setText(mReceiver.getPhone());
				lesson_stu_name_textView.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case C_RESULT://选择优惠券界面 返回
			isloadDefaultCoupon = false;//是否加载默认的优惠券值为false，不然会被默认值覆盖掉
			if (resultCode == RESULT_OK) {
				mCoupon = (Coupon) data.getSerializableExtra("com.sample.ser.UserConponActivity");//获取选择的代金券
				// false means the user picked the "not in use" option; it is also false when the
				// extra is absent.
				isUseCoupon = data.getBooleanExtra("isUse", false);//是否在选择优惠券时选择 ‘暂未使用’ 选项
				//是否使用优惠券
				if (isUseCoupon) {
					couponCode_tip_textView.setText("-￥ " + mCoupon.getDenomination());
					// Example: price 200, promotion "20.00", coupon 30 gives 150. This path is
					// reached only after orderInfoTemp exists, because the coupon click is ignored
					// until then.
					shouldPayCount = orderInfoTemp.getProductPrice().subtract(BigDecimal.valueOf(Double.valueOf(orderInfoTemp.getPromotionDiscount())))
						.subtract(mCoupon == null ? new BigDecimal("0.00") : mCoupon.getDenomination());//设置最后需要支付的钱
				}else {
					// Clearing the coupon makes submitOrder send couponCodeId 0.
					mCoupon = null;
					couponCode_tip_textView.setText(orderInfoTemp.getCouponCodeSize() + "张优惠券可用");
					shouldPayCount = orderInfoTemp.getProductPrice().subtract(BigDecimal.valueOf(Double.valueOf(orderInfoTemp.getPromotionDiscount())));//设置最后需要支付的钱
				}
				should_pay_money_textView.setText("￥" + Util.remain2num(shouldPayCount));//设置最后需要支付的钱
				//默认余额支付复选框未选中
				isUseBanlance = false;//默认不使用余额
				// The payable amount just changed, so the balance choice is reset. If the box was
				// ticked, unchecking fires the listener, which redraws the pay text from the new
				// shouldPayCount.
				is_user_balance_checkBox.setChecked(false);
			}
			break;
		default:
			break;
		}
		// 继续之前的onActivityResult()
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 *section 获取订单的信息
	 */
	private void getOrderInfo() {
		// The signed "key=value" strings must carry the same values as the params sent below. If
		// signing throws UnsupportedEncodingException, sign stays null and the request is still
		// sent.
		List<String> attributes = new ArrayList<String>();
		attributes.add("userId=" + userId);
		attributes.add("productId=" + classId);
		String url = "http://www.lessons.example/app/order/info.jhtml";
		String sign = null;
		Util util = new Util();
		try {
			sign = util.sign(attributes);
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
		}
		//参数
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("productId", classId);
		params.put("sign", sign);
		//获取数据
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
				//重写方法
				@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG , "onSuccess");//LOG信息
				Log.i(TAG + "onSuccess", content);//LOG信息
				//处理数据
				try {
					// The reply envelope has code, msg and content. content is read as a string
					// first so it can be shown as the error tip.
					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					String contentResult = result.getString("content");
					// Only code "200" together with msg "success" is accepted; anything else shows
					// content as a tip and leaves orderInfoTemp unset.
					if ("200".equals(code) && "success".equals(msg)) {
						JSONObject contentResultJS = result.getJSONObject("content");
						//初始化临时订单
						orderInfoTemp = new OrderInfoTemp();
						//组装临时数据
						orderInfoTemp.setProductid(contentResultJS.getLong("productid"));
						orderInfoTemp.setCouponCodeSize(contentResultJS.getInt("couponCodeSize"));
						orderInfoTemp.setProductImage(contentResultJS.getString("productImage"));
						// The price passes through a double into BigDecimal, e.g. 199.9 becomes
						// 199.9.
						orderInfoTemp.setProductPrice(BigDecimal.valueOf(contentResultJS.getDouble("productPrice")));
						orderInfoTemp.setBrandName(contentResultJS.getString("brandName"));
						orderInfoTemp.setProductName(contentResultJS.getString("productName"));
						//获取活动信息
						JSONArray promotionsJA = contentResultJS.getJSONArray("promotions");
						// Dates arrive as epoch milliseconds. Any missing key throws
						// JSONException, which the catch turns into orderInfoTemp = null.
						for (int i = 0; i < promotionsJA.length(); i++) {
							JSONObject promotionsJO = promotionsJA.getJSONObject(i);
							Promotion mpPromotion = new Promotion();
							mpPromotion.setId(promotionsJO.getLong("id"));
							mpPromotion.setModifyDate(new Date(promotionsJO.getLong("modifyDate")));
							mpPromotion.setName(promotionsJO.getString("name"));
							mpPromotion.setTitle(promotionsJO.getString("title"));
							mpPromotion.setBeginDate(new Date(promotionsJO.getLong("beginDate")));
							mpPromotion.setEndDate(new Date(promotionsJO.getLong("endDate")));
							mpPromotion.setMinimumQuantity(promotionsJO.getInt("minimumQuantity"));
							mpPromotion.setMaximumQuantity(promotionsJO.getInt("maximumQuantity"));
							mpPromotion.setMinimumPrice(BigDecimal.valueOf(promotionsJO.getDouble("minimumPrice")));;
							mpPromotion.setMaximumPrice(BigDecimal.valueOf(promotionsJO.getDouble("maximumPrice")));;
							mpPromotion.setIsCouponAllowed(promotionsJO.getBoolean("isCouponAllowed"));;
							promotions.add(mpPromotion);//添加到活动列表中
						}
						//学生对象
						if (!contentResultJS.isNull("defaultReceiver") && !"".equals(contentResultJS.getString("defaultReceiver"))) {	
							JSONObject defaultReceiverJS = contentResultJS.getJSONObject("defaultReceiver");
							Receiver defaultReceiver = new Receiver();
							defaultReceiver.setId(defaultReceiverJS.getLong("id"));
							defaultReceiver.setConsignee(defaultReceiverJS.getString("consignee"));
							defaultReceiver.setIsDefault(defaultReceiverJS.getBoolean("isDefault"));
							defaultReceiver.setPhone(defaultReceiverJS.getString("phone"));
							orderInfoTemp.setDefaultReceiver(defaultReceiver);//设置默认学生
						}
						
						//优惠券对象
						if (!"".equals(contentResultJS.getString("defaultCouponCode")) 
								&& contentResultJS.getString("defaultCouponCode") != null
								&& "null" != contentResultJS.getString("defaultCouponCode")
								&& !"null".equals(contentResultJS.getString("defaultCouponCode"))) {
							JSONObject defaultCouponCodeJS = contentResultJS.getJSONObject("defaultCouponCode");
							JSONObject couponJS = defaultCouponCodeJS.getJSONObject("coupon");
							Coupon defaultCoupon = new Coupon();
							defaultCoupon.setId(couponJS.getLong("id"));
							defaultCoupon.setModifyDate(new Date(couponJS.getLong("modifyDate")));
							// isUsed comes from the outer code object, while id, date and
							// denomination come from the nested coupon.
							defaultCoupon.setIsUsed(defaultCouponCodeJS.getBoolean("isUsed"));
							defaultCoupon.setDenomination(BigDecimal.valueOf(couponJS.getDouble("denomination")));
							orderInfoTemp.setDefaultCouponCode(defaultCoupon);//默认优惠券
						}
						
						//活动的总优惠价
						promotionDiscount = "null".equals(contentResultJS.getString("promotionDiscount")) ? "0.00" : contentResultJS.getString("promotionDiscount");
						orderInfoTemp.setPromotionDiscount(promotionDiscount);
						//设置活动列表
						orderInfoTemp.setPromotions(promotions);
					}else {
						Util.getTip(getApplicationContext(), contentResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					orderInfoTemp = null;//读到一半的订单信息不能显示
				}
			}
			@Override
			public void onStart() {
				Log.d(TAG , "onStart");
	            //显示进度框
				AbDialogUtil.showProgressDialog(BuyNowActivity.this, 0,"正在加载...");
			}
			//处理失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Transport failures only toast the error message; onFinish still runs afterwards
				// and hides the progress bar.
				AbToastUtil.showToast(BuyNowActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				Log.d(TAG , "onFinish");
				//移除dialog
				AbDialogUtil.removeDialog(BuyNowActivity.this);
				if (orderInfoTemp != null) {//获取订单信息失败时没有可显示的
					getInitView();//设置各种属性
				} else {
					// With no parsed order there is nothing to draw, so only the progress bar is
					// hidden.
					actionbar_progress.setVisibility(View.INVISIBLE);//进度条不可见
				}
			}
		});
	}
	//初始化界面
	@SuppressLint("NewApi") private void  getInitView() {
		//初始化默认学生和优惠券
		if (orderInfoTemp != null && orderInfoTemp.getDefaultReceiver() != null) {
			mReceiver = orderInfoTemp.getDefaultReceiver();
		}
		if (orderInfoTemp != null && orderInfoTemp.getDefaultCouponCode() != null) {
			mCoupon = orderInfoTemp.getDefaultCouponCode();
		}
		//余额复选框
		is_user_balance_checkBox.setClickable(true);
		//支付按钮
		submit_button.setBackground(getResources().getDrawable(R.drawable.orange_button_corners));
		submit_button.setClickable(true);
		//账户余额
		user_balance_textView.setText("0.0".equals(userBalance) ? "余额支付:￥0.00" : "余额支付:￥" + userBalance);
		//课程信息
		lesson_price_textView.setText("￥" + orderInfoTemp.getProductPrice());
		lesson_name_textView.setText(orderInfoTemp.getProductName());
		brand_name_textView.setText(orderInfoTemp.getBrandName());
		//最后需要支付的钱
		if (isUseCoupon) {
			// Same formula as on coupon return. Example: price 300, discount "0.00", no coupon
			// gives 300.
			shouldPayCount = orderInfoTemp.getProductPrice().subtract(BigDecimal.valueOf(Double.valueOf(orderInfoTemp.getPromotionDiscount())))
				.subtract(mCoupon == null ? new BigDecimal("0.00") : mCoupon.getDenomination());//设置最后需要支付的钱
		}else {
			shouldPayCount = orderInfoTemp.getProductPrice().subtract(BigDecimal.valueOf(Double.valueOf(orderInfoTemp.getPromotionDiscount())));//设置最后需要支付的钱
		}
		should_pay_money_textView.setText("￥" + Util.remain2num(shouldPayCount));//设置最后需要支付的钱
		//设置优惠活动界面
		if (orderInfoTemp.getPromotions().size() != 0) {
			order_confirm_promotion_LL.setVisibility(View.VISIBLE);
			order_confirm_promotion_title.setText(orderInfoTemp.getPromotions().get(0).getTitle());
			order_confirm_promotion_price.setText("-￥ " + orderInfoTemp.getPromotionDiscount());
		}
		// The coupon count is compared as text, so only exactly 0 gives the orange "none
		// available" label.
		if ("0".equals(orderInfoTemp.getCouponCodeSize().toString())) {
			couponCode_tip_textView.setText("暂无优惠券可用");
			couponCode_tip_textView.setTextColor(getResources().getColor(R.color.orange));
		}else {
			couponCode_tip_textView.setText(orderInfoTemp.getCouponCodeSize() + "张优惠券可用");
			couponCode_tip_textView.setTextColor(getResources().getColor(R.color.seletedColor));
		}
		// The tip text opens the coupon screen just like the coupon row does.
		couponCode_tip_textView.setOnClickListener(new Click());
		//是否有上课学生
		if (mReceiver == null) {
			lesson_stu_name_textView.setText("请选择上课的学生");
			lesson_stu_name_textView.setTextColor(getResources().getColor(R.color.orange));
		}else {
			lesson_stu_name_textView.setText("上课人：" + mReceiver.getConsignee());
			lesson_stu_mobile_textView.setText(mReceiver.getPhone());
		}
		//优惠券使用
		if (mCoupon != null && !"null".equals(orderInfoTemp.getDefaultCouponCode()) && isUseCoupon) {
		    // When a coupon applies, its denomination replaces the available-count text.
		    couponCode_tip_textView.setText("-￥ " + mCoupon.getDenomination());	
		}
		//海报
		showImageView(lesson_image_iamgeView, orderInfoTemp.getProductImage());
		actionbar_progress.setVisibility(View.INVISIBLE);//进度条不可见
	}
	//是否能够提交订单
	private Boolean isToSubmit(){
		// Submission needs a selected student and a logged-in user; each failed check shows a tip
		// and stops.
		if (mReceiver == null) {
			isExitStu = false;
			Util.getTip(getApplicationContext(), "请选择上课学生！");
			return false;
		}
		if (!isload) {
			Util.getTip(getApplicationContext(), "请先登录");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));// 跳转到登录界面
			return false;
		}
		return true;
	}
	//提交订单
	private void submitOrder(){
		// 0 is sent as the coupon id when no coupon is selected.
		Long couponCodeId = mCoupon == null ? 0L : mCoupon.getId();
		List<String> attributes = new ArrayList<String>();
		attributes.add("userId=" + userId);
		attributes.add("productId=" + classId);
		// The booleans are written as "true"/"false", both in the signed list and in the params.
		attributes.add("useBalance=" + isUseBanlance);
		attributes.add("receiverId=" + mReceiver.getId());
		attributes.add("couponCodeId=" + couponCodeId);
		String url = "http://www.lessons.example/app/order/create.jhtml";
		String sign = null;
		Util util = new Util();
		try {
			sign = util.sign(attributes);
		} catch (UnsupportedEncodingException e3) {
			e3.printStackTrace();
		}
		//参数
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("productId", classId);
		params.put("useBalance", String.valueOf(isUseBanlance));
		params.put("receiverId", String.valueOf(mReceiver.getId()));
		params.put("couponCodeId", String.valueOf(couponCodeId));
		params.put("sign", sign);
		//获取数据
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {
				//重写方法
				@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG , "onSuccess");//LOG信息
				Log.i(TAG + "onSuccess", content);//LOG信息
				//处理数据
				try {
					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					String contentResult = result.getString("content");
					if ("200".equals(code) && "success".equals(msg)) {
						JSONObject contentResultJS = result.getJSONObject("content");
						//组装临时数据
						Double price = contentResultJS.getDouble("price");
						String orderSn = contentResultJS.getString("orderSn");
						Boolean isPaid = contentResultJS.getBoolean("isPaid");
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), PaymentActivity.class);//到达支付界面
						intent.putExtra("price",price);
						intent.putExtra("orderSn", orderSn);//提交订单编码
						intent.putExtra("isPaid", isPaid);//该订单是否已经支付
						startActivity(intent);
						finish();
					}else {
						Util.getTip(getApplicationContext(), contentResult);
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				Log.d(TAG , "onStart");
	            //显示进度框
				AbDialogUtil.showProgressDialog(BuyNowActivity.this, 0,"正在提交订单...");
			}
			//处理失败信息
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Only the error message is toasted; the dialog is removed in onFinish.
				AbToastUtil.showToast(BuyNowActivity.this, error.getMessage());
			}
			@Override
			public void onFinish() {
				Log.d(TAG , "onFinish");
				//移除dialog
				AbDialogUtil.removeDialog(BuyNowActivity.this);
			}
		});
	}

	//加载图片
	private void showImageView(ImageView imageView,String url){
		// 加载图片
		int width = getWindowManager().getDefaultDisplay().getWidth();// 控件适配
		// Image height is one fifth of screen width, e.g. 1080 px wide gives a 216 px tall strip.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,width/5);
		imageView.setLayoutParams(params);
		// Empty or "null" URLs keep the sized view but load nothing; loader exceptions are only
		// printed.
		if (url != null && !"".equals(url) && !"null".equals(url)) {
			try {
				mAbImageLoader.setMaxWidth(0);
				mAbImageLoader.setMaxHeight(0);
				mAbImageLoader.display(imageView,url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//返回时 自动调用
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * An inner class, so it reads and writes the activity's fields directly. It handles every tap
	 * by view id.
	 */
	class Click implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImageView://销毁当前activity，返回上一个界面
				finish();//销毁当前activity
				break;
			case R.id.choose_stu_LL:// 去选择学生
				Intent mIntent = new Intent();
				mIntent.setClass(getApplicationContext(), ChooseStuActivity.class);
				if (mReceiver != null) {
					// The current student id is passed so the chooser knows which student is
					// selected.
					mIntent.putExtra("stu_id", mReceiver.getId());// 传入当前选中的学生id
				}
				startActivityForResult(mIntent, A_RESULT);
				break;
			case R.id.my_coupon_LL:// 优惠券一行
			case R.id.couponCode_tip_textView:// 选择优惠券
				if (orderInfoTemp == null) {//订单信息未加载，选回的优惠券无从计算
					break;
				}
				// 跳转到选择优惠券界面
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),UserConponActivity.class);
				// The coupon screen receives the product id under "classId" and answers through
				// C_RESULT.
				intent.putExtra("classId", classId);
				startActivityForResult(intent, C_RESULT);
				break;
			case R.id.submit_button:// 结算
				if (isToSubmit()) {//判断是否可以支付
					submitOrder();
				} 
				break;
			default:
				break;
			}
		}
	}

}
