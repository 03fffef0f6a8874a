/*
 * Lists the user's coupons filtered by tab: all coupons, unused ones or used ones. initStatus
 * reads the login flag and userId from the "userToken" preferences. The three tab buttons, handled
 * in Click, set state, empty mCoupons and reload; pulling down reloads with the current state.
 * refreshTask posts userId, the optional state and a signature to the coupon endpoint, then parses
 * couponCodeList into Coupon objects. update copies those into mCoupons, the list the adapter
 * displays, then toggles between the content and no-content layouts and hides the tab progress
 * bars.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.allatia.showclass.Adapter.MyCouponAdapter;
import com.allatia.showclass.Enitity.Coupon;
import com.allatia.showclass.Fragment.Fragment2;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends AbActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener {
	public static final String TAG = MyCouponActivity.class.getSimpleName();
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;

	/**
	 * Stays empty unless initStatus finds isload true. The value "-1" means login was recorded but
	 * no userId was stored.
	 */
	private String userId = "";
	private TextView actionbar_name_textview;
	private ImageView backImageView;

	/**
	 * Set by initStatus from the "isload" preference, which defaults to false. Tab clicks reload
	 * only when it is true.
	 */
	private Boolean isload;// 判断是否登陆

	private ProgressBar actionbar_progress;// 标题的进度条

	private ProgressBar allcou_progress;// 全部的进度条
	private ProgressBar waitappraise_progress;// 待评价的进度条
	private ProgressBar complete_progress;// 已完成的进度条

	private Button allcou_btn;// 全部
	private Button waitappraise_btn;// 待评价
	private Button complete_btn;// 已完成

	private List<Coupon> mCoupons = new ArrayList<Coupon>();

	/**
	 * Reset to 1 by every refreshTask.
	 */
	private int pageNumber = 1;// 第几页

	/**
	 * Coupon filter sent to the server. "unused" is the default tab and "used" the completed one.
	 * null means all coupons, in which case no state field is sent or signed.
	 */
	private String state="unused";
	private LinearLayout noContent_LL;
	private LinearLayout haveContent_LL;
	private TextView noContent_LL_textView;
	private MyCouponAdapter mMyCouponAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoupon);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		 mAbPullToRefreshView.setLoadMoreEnable(false);
		// 获取头部视图
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				MyCouponActivity.this.getResources().getDrawable(
						R.drawable.progress_circular));

		// 获取底部视图
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				MyCouponActivity.this.getResources().getDrawable(
						R.drawable.progress_circular));

		// The adapter receives mCoupons, and update and the tab clicks clear and refill that same
		// list before calling notifyDataSetChanged.
		mMyCouponAdapter = new MyCouponAdapter(getApplicationContext(), mCoupons);
		mListView.setAdapter(mMyCouponAdapter);
		


		// Item clicks only print to standard output and open no other screen.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("item 被 点击  跳转 订单详情页面");

			}
		});

		initView();
		
		// initStatus has to run before refreshTask because getList reads userId, which initStatus
		// fills in. Unlike the tab clicks, this first load is not gated on isload.
		initStatus();
		refreshTask();
		
	}
	//初始化 status  
	private void initStatus() {

		// 用于读取是否登陆成功，同时得到userId
		SharedPreferences mySharedPreferences = getApplication()
				.getSharedPreferences("userToken", MODE_PRIVATE);
		isload = mySharedPreferences.getBoolean("isload", false);
		if (isload) {
			userId = mySharedPreferences.getString("userId", "-1");
			
			if("-1".equals(userId)){
				Util.getTip(getApplicationContext(), "获取用户id失败，请重新登录尝试");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the login state every time the screen comes to the foreground, so a later tab
		// click or pull uses the current userId. It does not start a load by itself.
		initStatus();
	}

	// 控件的初始化
	private void initView() {

		noContent_LL = (LinearLayout) findViewById(R.id.noContent_LL);
		haveContent_LL = (LinearLayout) findViewById(R.id.haveContent_LL);
		
		// 标题的控件
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("我的优惠券");

		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.INVISIBLE);

		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		allcou_btn = (Button) findViewById(R.id.allcou_btn);// 全部优惠券

		allcou_progress = (ProgressBar) findViewById(R.id.allcou_progress);

		allcou_btn.setOnClickListener(new Click());

		waitappraise_btn = (Button) findViewById(R.id.waitappraise_btn);// 待评价
																// 未使用

		waitappraise_progress = (ProgressBar) findViewById(R.id.waitappraise_progress);

		waitappraise_btn.setOnClickListener(new Click());

		complete_btn = (Button) findViewById(R.id.complete_btn);// 已完成 已使用
		complete_progress = (ProgressBar) findViewById(R.id.complete_progress);
		complete_btn.setOnClickListener(new Click());

	}

	/**
	 * Each tab repeats one pattern: highlight its own button, gray the other two, show its own
	 * progress bar, set state, and empty the list at once so stale coupons disappear. It reloads
	 * only when logged in, and hideProgress clears the spinner when update runs.
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.allcou_btn:

				allcou_btn.setTextColor(getResources().getColor(
						R.color.seletedColor));

				waitappraise_btn.setTextColor(getResources().getColor(
						R.color.gray));

				complete_btn.setTextColor(getResources()
						.getColor(R.color.gray));

				allcou_progress.setVisibility(View.VISIBLE);
				waitappraise_progress.setVisibility(View.INVISIBLE);
				complete_progress.setVisibility(View.INVISIBLE);

				// With state null, getList leaves state out of both the signed attributes and the
				// form fields.
				state=null;

				mCoupons.clear();

				mMyCouponAdapter.notifyDataSetChanged();
				if (isload) {
					refreshTask();
				}

				break;

			case R.id.waitappraise_btn:
				allcou_btn.setTextColor(getResources().getColor(
						R.color.gray));

				waitappraise_btn.setTextColor(getResources().getColor(
						R.color.seletedColor));

				complete_btn.setTextColor(getResources()
						.getColor(R.color.gray));

				waitappraise_progress.setVisibility(View.VISIBLE);
				allcou_progress.setVisibility(View.INVISIBLE);
				complete_progress.setVisibility(View.INVISIBLE);
				
				
				state = "unused";

				mCoupons.clear();

				mMyCouponAdapter.notifyDataSetChanged();
				

				if (isload) {
					refreshTask();
				}

				break;

			case R.id.complete_btn:
				allcou_btn.setTextColor(getResources().getColor(
						R.color.gray));

				waitappraise_btn.setTextColor(getResources().getColor(
						R.color.gray));

				complete_btn.setTextColor(getResources()
						.getColor(R.color.seletedColor));

				complete_progress.setVisibility(View.VISIBLE);
				allcou_progress.setVisibility(View.INVISIBLE);
				waitappraise_progress.setVisibility(View.INVISIBLE);
				
				

				state="used";

				mCoupons.clear();

				mMyCouponAdapter.notifyDataSetChanged();
				
				if (isload) {
					refreshTask();
				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Hides all three tab spinners, whichever tab started the load.
	 */
	private void hideProgress() {

		complete_progress.setVisibility(View.INVISIBLE);
		allcou_progress.setVisibility(View.INVISIBLE);
		waitappraise_progress.setVisibility(View.INVISIBLE);

	}
	
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

		refreshTask();

	}
	
	// 刷新任务
	public void refreshTask() {
		pageNumber = 1;
		// 它负责设置是否生成日志信息。如果开发者岂满足与此，可以改成自己的标志。
		AbLogUtil.prepareLog(MyCouponActivity.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			// 获取数据
			@Override
			public List<?> getList() {
				List<Coupon> newList = null;

				List<String> attributes = new ArrayList<String>();
				// attributes mirrors the posted form fields except sign, in the same order, and is
				// what Util.sign signs. A new form field must be added here as well to be covered
				// by the signature.
				attributes.add("userId=" + userId);
				if (state != null) {
					attributes.add("state=" + state);
				}

				String url = "http://www.lessonapp.example/app/member/my_coupon.jhtml";
				String sign = null;
				Util u = new Util();
				// 签名
				try {
					sign = u.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpPost httpPost = new HttpPost(url);
				// 创建名/值组列表
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				if (state != null) {
					params.add(new BasicNameValuePair("state", state));
				}

				
				params.add(new BasicNameValuePair("sign", sign));

				try {
					// 设置参数实体
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// 获取HttpResponse实例
					HttpResponse httpResp = new DefaultHttpClient()
							.execute(httpPost);
					// 判断是够请求成功
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 获取返回的数据
						String result = EntityUtils.toString(httpResp
								.getEntity());
						System.out.println("result:" + result);

						JSONObject reply = new JSONObject(result);
						// JSON null content returns an empty list. A non-200 status or an
						// exception returns null instead, and update shows the failure.
						if ("null".equals(reply.getString("content"))) {
							return new ArrayList<Coupon>();
						}
						JSONObject contentinfo = reply
								.getJSONObject("content");

						JSONArray couponCodeJA = contentinfo
								.getJSONArray("couponCodeList");

						// 处理返回的数据
						newList = new ArrayList<Coupon>();
						// A JSONException in this loop returns null, not the coupons parsed
						// before it.
						for (int i = 0; i < couponCodeJA.length(); i++) {
							JSONObject temp = (JSONObject) couponCodeJA.get(i);
							Coupon coupon = new Coupon();

							// isUsed is read from the outer code entry. The other fields come from
							// its nested coupon object, and the brand name comes from that
							// object's source.
							coupon.setIsUsed(temp.getBoolean("isUsed"));
							
							JSONObject couponTemp = temp.getJSONObject("coupon");
							
							coupon.setId(couponTemp.getLong("id"));
							// Dates arrive as epoch milliseconds.
							coupon.setModifyDate(new Date(couponTemp
									.getLong("modifyDate")));
							coupon.setBeginDate(new Date(couponTemp
									.getLong("beginDate")));
							coupon.setEndDate(new Date(couponTemp
									.getLong("endDate")));
							// BigDecimal.valueOf goes through Double.toString, so a JSON value of
							// 0.1 becomes exactly 0.1 instead of the long binary expansion that
							// new BigDecimal(double) would give.
							coupon.setMinimumPrice(BigDecimal.valueOf(couponTemp
									.getDouble("minimumPrice")));
							coupon.setDenomination(BigDecimal.valueOf(couponTemp
									.getDouble("denomination")));
							
							
							JSONObject couponSourceTemp = couponTemp.getJSONObject("source");
							coupon.setBrandName(couponSourceTemp.getString("name"));
							
							
							newList.add(coupon);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					newList = null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return newList;
			}

			// 刷新UI
			@Override
			public void update(List<?> paramList) {
				AbLogUtil.d(Fragment2.class, "返回", true);
				// 解析返回的list填充到UI中
				List<Coupon> newList = (List<Coupon>) paramList;
				// Tab clicks empty mCoupons before the load starts, so a failure after a tab
				// switch leaves the list empty, while a failed pull-down keeps the old coupons.
				if (newList == null) {
					// 加载失败：提示，保留当前列表，可下拉重试
					Util.getTip(getApplicationContext(), "加载失败，请下拉刷新重试");
					hideProgress();
					mAbPullToRefreshView.onHeaderRefreshFinish();
					return;
				}
				mCoupons.clear();

				// An empty result hides the content layout and shows the no-content layout. The
				// adapter is notified so that the cleared list is redrawn.
				if (newList == null || newList.size() == 0) {

					// 本页无优惠券是的情况
					mMyCouponAdapter.notifyDataSetChanged();
					haveContent_LL.setVisibility(View.GONE);
					noContent_LL.setVisibility(View.VISIBLE);

				}
				if (newList != null && newList.size() > 0) {

					// 有符合的优惠券
					mCoupons.addAll(newList);

					mMyCouponAdapter.notifyDataSetChanged();
					haveContent_LL.setVisibility(View.VISIBLE);
					noContent_LL.setVisibility(View.GONE);

					// newList is cleared only after addAll has copied its items into mCoupons.
					newList.clear();

				}

				// Runs for both empty and non-empty results and ends the spinner of whichever tab
				// was clicked.
				hideProgress();

				mAbPullToRefreshView.onHeaderRefreshFinish();

			}
		});
		mAbTask.execute(item);
	}

}
