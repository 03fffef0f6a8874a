/*
 * Shows the user's favourite courses or favourite organisations in one pull-to-refresh list,
 * chosen with two tab buttons, plus an edit toggle. Both tabs share the single list morder.
 * isClassOrBrand picks which tab is live, and isDelete is handed to whichever adapter gets
 * rebuilt. lessonTask and orgTask each post the user id and a signature inside an AbTask. Their
 * getList parses the JSON reply and their update applies it, dropping results for a tab that is no
 * longer shown. onCreate must wire the views and the course adapter before the first lessonTask,
 * since update uses them.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.allatia.showclass.Adapter.FavoritelessonAdapter;
import com.allatia.showclass.Adapter.OrganizationAdapter;
import com.allatia.showclass.Enitity.Order;
import com.allatia.showclass.Enitity.Product;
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

/** 我的收藏 */
public class MycollectActivity extends AbActivity implements OnHeaderRefreshListener, OnFooterLoadListener{
	public static final String TAG = OrderActivity.class.getSimpleName();
	// 获取到pullview的实例
	private AbPullToRefreshView mAbPullToRefreshView = null;
	// listView引用
	private ListView mListView = null;
	// 对话框
	private AbLoadDialogFragment mDialogFragment = null;

	private FavoritelessonAdapter myAdapter;
	private OrganizationAdapter orgAdapter;
	/**
	 * Backing list passed to both adapters; update clears and refills it, and a tab switch or
	 * leaving edit mode empties it first.
	 */
	private List<Order> morder = new ArrayList<Order>();

	private Button btn_class;//tab课程收藏按钮
	private Button btn_org;//tab机构收藏按钮
	private LinearLayout nothingcollect_line;//收藏为空的视图
	private TextView actionbar_name_textview;//顶部标题栏，标题
	private ImageView backImageView;//顶部标题栏，返回按钮
	private TextView actionbar_right_textview;//顶部标题栏，右上按钮，编辑按钮

	/**
	 * Replaced in onCreate by the value stored in the login preferences, so this initial text is
	 * only seen before that.
	 */
	public String userId = "12";//如果接受到传值则赋值
	private int isClassOrBrand = 1;//1表示是课程列表，2表示是机构列表
	/**
	 * Mode given to the adapters at construction: 1 for normal, 2 for edit. The right title button
	 * reads 取消 exactly while this is 2.
	 */
	public int isDelete = 1;

	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.my_collect);

		SharedPreferences shareDate = getSharedPreferences(LoginActivity.cacheName,MODE_PRIVATE);
		// Falls back to "-1" when nothing was stored at login; that text is then sent as userId
		// and signed in every request.
		userId = shareDate.getString("userId", "-1");

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
	
		// Built here but only attached to the list when the organisation tab is chosen; the course
		// adapter is shown first.
		orgAdapter = new OrganizationAdapter(MycollectActivity.this, morder, isDelete, userId);

		//确保mAbPullToRefreshView是本activity的
		mAbPullToRefreshView = (AbPullToRefreshView) this.findViewById(R.id.favoritelesson_view);
		mListView = (ListView) this.findViewById(R.id.favoritelesson_lv);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView()
				.setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		myAdapter = new FavoritelessonAdapter(MycollectActivity.this, morder, userId, isDelete);
		mListView.setAdapter(myAdapter);
		
		// init must run before lessonTask, because update shows or hides nothingcollect_line,
		// which init looks up.
		init();// 初始化控件
		lessonTask();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		nothingcollect_line = (LinearLayout) findViewById(R.id.nothingcollect_line);
		btn_class = (Button) findViewById(R.id.btn_class);
		btn_org = (Button) findViewById(R.id.btn_organization);
		btn_class.setOnClickListener(onClicker);
		btn_org.setOnClickListener(onClicker);

		actionbar_right_textview = (TextView)findViewById(R.id.actionbar_right_textview);
		actionbar_right_textview.setText("编辑");
		actionbar_right_textview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one of the two if/else pairs can match in a click, since isClassOrBrand
				// does not change inside this handler. The adapter is rebuilt because the mode is
				// only passed when it is constructed.
				if(isDelete == 1 && isClassOrBrand == 1){//编辑课程的收藏
					actionbar_right_textview.setText("取消");
					isDelete = 2;
					myAdapter = new FavoritelessonAdapter(MycollectActivity.this, morder, userId, isDelete);
					mListView.setAdapter(myAdapter);
				} 
				else if (isDelete == 2 && isClassOrBrand == 1) {
					// Leaving edit mode empties the list, starts the header refresh display,
					// switches back to mode 1 and reloads the course favourites from the server.
					morder.clear();
					mAbPullToRefreshView.headerRefreshing();
					actionbar_right_textview.setText("编辑");
					isDelete = 1;
					myAdapter = new FavoritelessonAdapter(MycollectActivity.this, morder, userId, isDelete);
					mListView.setAdapter(myAdapter);
					lessonTask();
				}
					
				if(isDelete == 1 && isClassOrBrand == 2){//编辑机构的收藏
					actionbar_right_textview.setText("取消");
					isDelete = 2;
					orgAdapter = new OrganizationAdapter(MycollectActivity.this, morder, isDelete, userId);
					mListView.setAdapter(orgAdapter);
				} 
				else if (isDelete == 2 && isClassOrBrand == 2) {
					// Same sequence as the course branch, but it rebuilds the organisation adapter
					// and reloads with orgTask.
					morder.clear();
					mAbPullToRefreshView.headerRefreshing();
					actionbar_right_textview.setText("编辑");
					isDelete = 1;
					orgAdapter = new OrganizationAdapter(MycollectActivity.this, morder, isDelete, userId);
					mListView.setAdapter(orgAdapter);
					orgTask();
				}
			}
		});
		
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("课程收藏");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * tab的点击响应
	 */
	private OnClickListener onClicker = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.btn_class:
				morder.clear();
				// Edit mode is detected from the button label. The edit handler always sets 取消
				// together with isDelete = 2, so switching tabs always leaves edit mode.
				if(actionbar_right_textview.getText().toString().equals("取消")){
					actionbar_right_textview.setText("编辑");
					isDelete = 1;
				}
				
				btn_org.setTextColor(Color.parseColor("#7c7c7c"));
				btn_class.setTextColor(Color.WHITE);
				btn_class.setBackgroundResource(R.drawable.leftblue_button_corners);
				btn_org.setBackgroundResource(R.drawable.right_s_stoke_corners);
				// A fresh adapter is needed because isDelete may have just changed and is only
				// read at construction.
				myAdapter = new FavoritelessonAdapter(MycollectActivity.this, morder, userId, isDelete);
				mListView.setAdapter(myAdapter);
				lessonTask();
				isClassOrBrand = 1;
				break;

			case R.id.btn_organization:
				morder.clear();
				if(actionbar_right_textview.getText().toString().equals("取消")){
					actionbar_right_textview.setText("编辑");
					isDelete = 1;
				}
				
				btn_org.setTextColor(Color.WHITE);
				btn_class.setTextColor(Color.parseColor("#7c7c7c"));
				btn_class.setBackgroundResource(R.drawable.left_s_stoke_corners);
				btn_org.setBackgroundResource(R.drawable.rightblue_button_corners);
				orgAdapter = new OrganizationAdapter(MycollectActivity.this, morder, isDelete, userId);
				mListView.setAdapter(orgAdapter);
				orgTask();
				isClassOrBrand = 2;
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 下拉刷新监听器
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Reloads whichever tab is currently showing; the tab switch handler sets isClassOrBrand
		// right after starting its load.
		if(isClassOrBrand == 1)
			lessonTask();
		if(isClassOrBrand == 2)
			orgTask();
	}
	/**
	 * 上拉加载监听器
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		
	}

	/**
	 * 获取个人收藏课程列表
	 */
	public void lessonTask() {

		AbLogUtil.prepareLog(Fragment2.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		// 定义item的获取列表的接口
		AbTaskListListener mTaskListViewsListener1 = new AbTaskListListener() {

			// 定义获取列表的接口
			@Override
			public List<?> getList() {
				List<Order> olist = null;
				
				List<String> attributes = new ArrayList<>();
				// The signature covers the text "userId=<id>", while the form sends userId and
				// sign as separate fields. If signing throws, sign stays null and the request is
				// still sent.
				attributes.add("userId="+userId);

				String url = "http://www.school-app.example/app/member/favoriteProducts.jhtml";
				String sign = null;
				try {
					sign = Util.sign(attributes);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				System.out.println(TAG+"start url...");
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加参数
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("sign", sign));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					// 判断是否请求成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
						JSONObject reply = new JSONObject(result);
						// A JSON null content reads back as the text "null" and yields an empty
						// list, so update shows the empty-favourites view rather than the failure
						// tip. A missing content key throws JSONException and ends as null.
						if("null".equals(reply.getString("content"))){
							return new ArrayList<Order>();
						}
						JSONObject contentinfo = reply.getJSONObject("content");
						JSONArray productsJA = contentinfo.getJSONArray("products");

						olist = new ArrayList<Order>();

						for (int i = 0; i < productsJA.length(); i++) {
							Order orTemp = new Order();

							JSONObject productJS = (JSONObject) productsJA.get(i);

							Product productTemp = new Product();

							productTemp.setId(productJS.getString("id"));
							productTemp.setName(productJS.getString("name"));
							// The price passes through a double; BigDecimal.valueOf uses its
							// shortest decimal text, so 19.9 becomes 19.9 and not a long binary
							// expansion.
							productTemp.setPrice(BigDecimal.valueOf(productJS.getDouble("price")));
							productTemp.setImage(productJS.getString("image"));

							// stock fills the maximum student count; sales and reviewCount become
							// 0 when the key is absent or JSON null, since isNull covers both.
							productTemp.setMaxStuCount(productJS.getInt("stock"));
							productTemp.setHaveSignCount(
									!productJS.isNull("sales") ? productJS.optInt("sales") : 0);
							productTemp.setArrange(productJS.getString("arrange"));
							productTemp.setReviewCount(
									!productJS.isNull("reviewCount") ? productJS.optInt("reviewCount") : 0);
							productTemp.setTime(productJS.getString("time"));
							// beginDate is expected as text holding epoch milliseconds and is left
							// unset when it is absent or null.
							if (!productJS.isNull("beginDate"))
								productTemp.setBeginDate(new Date(Long.valueOf(productJS.getString("beginDate"))));

							orTemp.setProduct(productTemp);

							olist.add(orTemp);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Null after a non-200 reply or an exception before the list was created. An
				// exception during the loop returns the items already parsed.
				return olist;
			}

			@Override
			public void update(List<?> paramList) {

				AbLogUtil.d(Fragment2.class, "返回", true);
				// Results that arrive after the user has switched to the organisation tab are
				// dropped, so a slow course load cannot overwrite that list.
				if (isClassOrBrand != 1) {
					return;// 已切到机构tab，迟到的课程结果不再填入列表
				}

				List<Order> newList = (List<Order>) paramList;
				// null means the request or its parsing failed. The current list is kept, and the
				// header spinner is stopped so the user can pull again.
				if (newList == null) {
					// 加载失败：提示，保留当前列表，可下拉重试
					Util.getTip(getApplicationContext(), "加载失败，请下拉刷新重试");
					mAbPullToRefreshView.onHeaderRefreshFinish();
					return;
				}

				morder.clear();// 上来先执行集合的清空

				// An empty result hides the whole pull view and shows nothingcollect_line; a
				// non-empty one reverses both, so the list comes back after a later successful
				// load.
				if (newList == null || newList.size() == 0) {
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.GONE);
					nothingcollect_line.setVisibility(View.VISIBLE);
				}
				if (newList != null && newList.size() > 0) {
					morder.addAll(newList);
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingcollect_line.setVisibility(View.GONE);

					// Clearing the returned list leaves morder intact, because addAll already
					// copied its elements.
					newList.clear();
				}
				// Ends the header refresh in both the empty and the non-empty case.
				mAbPullToRefreshView.onHeaderRefreshFinish();

			}
		};
		item.setListener(mTaskListViewsListener1);
		mAbTask.execute(item);// 执行获取数据的方法
	}

	/**
	 * 获取机构列表
	 */
	public void orgTask() {
		AbLogUtil.prepareLog(Fragment2.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		// 定义item的获取列表的接口
		AbTaskListListener mTaskListViewsListener1 = new AbTaskListListener() {

			// 定义获取列表的接口
			@Override
			public List<?> getList() {
				List<Order> olist = null;
				
				List<String> attributes = new ArrayList<>();
				attributes.add("userId="+userId);

				// Same request shape as lessonTask (userId plus sign over "userId=<id>"), but sent
				// to the favourite-brands endpoint.
				String url = "http://www.school-app.example/app/member/favoriteBrands.jhtml";
				String sign = null;
				try {
					sign = Util.sign(attributes);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				System.out.println(TAG+"start url...");
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加参数
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("sign", sign));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					// 判断是否请求成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);
					
							JSONObject reply = new JSONObject(result);
							// As for courses, JSON null content gives an empty list, and non-200
							// replies or exceptions end in null or in the items parsed so far.
							if("null".equals(reply.getString("content"))){
								return new ArrayList<Order>();
							}
							JSONObject contentinfo = reply.getJSONObject("content");
							JSONArray brandsJA = contentinfo.getJSONArray("brands");
						
						olist = new ArrayList<Order>();

						for (int i = 0; i < brandsJA.length(); i++) {
							Order orTemp = new Order();

							JSONObject brandJS = (JSONObject) brandsJA.get(i);

							Product productTemp = new Product();

							// Organisations reuse Product: logo goes into image and
							// brefIntroduction into introduction, while price, counts and dates
							// stay unset.
							productTemp.setId(brandJS.getString("id"));
							productTemp.setName(brandJS.getString("name"));
							productTemp.setImage(brandJS.getString("logo"));
							productTemp.setIntroduction(brandJS.getString("brefIntroduction"));

							orTemp.setProduct(productTemp);

							olist.add(orTemp);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return olist;
			}

			@Override
			public void update(List<?> paramList) {

				AbLogUtil.d(Fragment2.class, "返回", true);
				// Drops organisation results that arrive after the user has switched back to the
				// course tab.
				if (isClassOrBrand != 2) {
					return;// 已切到课程tab，迟到的机构结果不再填入列表
				}

				List<Order> newList = (List<Order>) paramList;
				// On failure, shows the tip, keeps the current list and stops the header spinner.
				if (newList == null) {
					// 加载失败：提示，保留当前列表，可下拉重试
					Util.getTip(getApplicationContext(), "加载失败，请下拉刷新重试");
					mAbPullToRefreshView.onHeaderRefreshFinish();
					return;
				}

				morder.clear();// 上来先执行集合的清空

				// Same empty and non-empty handling as for courses, but it notifies orgAdapter,
				// which is the adapter attached on this tab.
				if (newList == null || newList.size() == 0) {
					orgAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.GONE);
					nothingcollect_line.setVisibility(View.VISIBLE);
				}
				if (newList != null && newList.size() > 0) {
					morder.addAll(newList);
					orgAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingcollect_line.setVisibility(View.GONE);
					newList.clear();
				}
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}
		};
		item.setListener(mTaskListViewsListener1);
		mAbTask.execute(item);// 执行获取数据的方法
	}
}
