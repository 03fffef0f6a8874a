/*
 * Shows the signed-in user's appointment orders in a pull-to-refresh list, or a placeholder layout
 * when there are none. onCreate reads the user id from the login preferences, wires the list to an
 * adapter backed by the shared morder list, and starts a refresh. Each header pull runs the same
 * refresh. refreshTask posts the user id and a signature, parses the JSON reply into Order objects
 * with their Product, and update replaces morder's contents and switches between the list and the
 * empty layout. A null result means failure and leaves the current rows in place.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.allatia.showclass.Adapter.MyappointmentAdapter;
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

// 我的预约
public class MyappointmentActivity extends AbActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	public final static String TAG = OrderActivity.class.getSimpleName();

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;

	private AbLoadDialogFragment mDialogFragment = null;

	private TextView actionbar_name_textview;

	private ImageView backImageView;

	/**
	 * Shared with the adapter; update changes this same instance in place so notifyDataSetChanged
	 * picks up the new rows.
	 */
	private List<Order> morder = new ArrayList<>();
	
	private MyappointmentAdapter myAdapter;

	private ProgressBar actionbar_progress;

	private LinearLayout nothingAppointment_line;

	/**
	 * Overwritten in onCreate from preferences, where "-1" is used if no user id was stored.
	 */
	private String userId = "12";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.myappointment);
		SharedPreferences share = getSharedPreferences(LoginActivity.cacheName, MODE_PRIVATE);
		userId = share.getString("userId", "-1");
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.appointment_view);
		mListView = (ListView) findViewById(R.id.appointment_lv);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// 设置进度条的样式
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		// Screen width in pixels, passed to the adapter.
		int width = MyappointmentActivity.this.getWindowManager()
				.getDefaultDisplay().getWidth();

		// 使用自定义的Adapter
		myAdapter = new MyappointmentAdapter(MyappointmentActivity.this,
				morder, width);
		mListView.setAdapter(myAdapter);

		// init runs before the first refresh so nothingAppointment_line is already looked up when
		// update shows or hides it.
		init();
		// Shows the header spinner for the first load; update ends it through
		// onHeaderRefreshFinish.
		mAbPullToRefreshView.headerRefreshing();
		refreshTask();
		
	}

	private void init() {
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);

		nothingAppointment_line = (LinearLayout) findViewById(R.id.nothingAppointment_line);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("我的预约");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyappointmentActivity.this.finish();
				
			}
		});
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshTask();
	}

	/**
	 * Builds a one-item AbTask: getList does the HTTP request and parsing and returns the orders,
	 * or null on failure, and update applies that result to the screen.
	 */
	public void refreshTask() {
		AbLogUtil.prepareLog(Fragment2.class);
		AbTask mAbTask = new AbTask();

		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public List<?> getList() {
				List<Order> olist=null;
				List<String> attributes = new ArrayList<String>();
				// The signature covers only this "userId=..." string and is sent next to the plain
				// userId form field.
				attributes.add("userId="+userId);
				
				String url = "http://www.lessons.example/app/member/my_productorder.jhtml";
				String sign = null;
				Util util = new Util();
				try {
					// If encoding fails, sign stays null and the request still goes out with that
					// value.
					sign = util.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				System.out.println(TAG+"start url...");

				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId",userId));
				params.add(new BasicNameValuePair("sign",sign));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					
					// A status other than 200 skips parsing, so olist stays null and update treats
					// the result as a failure.
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					// 请求和响应都成功了
					if (httpResponse.getStatusLine().getStatusCode()==200){	
						// 获得响应信息  
						String result = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("result:"+result);	
						JSONObject reply = new JSONObject(result);
						// A content value whose string form is "null" yields an empty list rather
						// than null, so update shows the empty layout instead of the failure tip.
						if("null".equals(reply.getString("content"))){
							return new ArrayList<Order>();
						}
						JSONObject contentinfo = reply.getJSONObject("content");
						JSONArray orderPageJA = contentinfo.getJSONArray("productorderPage");
						 olist = new ArrayList<Order>();
				
						 for(int i=0;i<orderPageJA.length();i++){
							 Order orTemp = new Order();
							 
							 // Each entry must carry product, product.compuse and product.brand
							 // objects; a missing one throws JSONException and discards the whole
							 // page.
							 JSONObject order_temp = (JSONObject) orderPageJA.get(i);
							 JSONObject temp = order_temp.getJSONObject("product");
							 JSONObject compuseJS = temp.getJSONObject("compuse");
							 JSONObject brandJS = temp.getJSONObject("brand");
							 Product productTemp = new Product();
							 productTemp.setId(temp.getString("id"));
							 orTemp.setAddress(compuseJS.getString("address"));
							 // modifyDate is read as epoch milliseconds, so 1000 becomes one
							 // second after the epoch.
							 orTemp.setModifyDate(new Date(order_temp.getLong("modifyDate")));
							 orTemp.setPhone(brandJS.getString("headerNumber"));
							 
							 productTemp.setName(temp.getString("name"));
							 productTemp.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
							 productTemp.setImage(temp.getString("image"));
							 productTemp.setMaxStuCount(temp.getInt("stock"));
							 // sales and reviewCount fall back to 0 when absent or JSON null; the
							 // other product fields read here are required.
							 productTemp.setHaveSignCount(!temp.isNull("sales")?temp.getInt("sales"):0);
							 productTemp.setArrange(temp.getString("arrange"));
							 productTemp.setReviewCount(!temp.isNull("reviewCount")?temp.getInt("reviewCount"):0);
							 productTemp.setTime(temp.getString("time"));
							 // beginDate comes as a string of epoch milliseconds parsed with
							 // Long.valueOf; when absent or null it is left unset.
							 if (!temp.isNull("beginDate"))
								 productTemp.setBeginDate(new Date(Long.valueOf(temp.getString("beginDate"))));
							 
							 orTemp.setProduct(productTemp);
							 
							 olist.add(orTemp);
						 }
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Nulling olist drops any orders already parsed before the failing entry, so
					// update reports a failure.
					olist = null;
				} catch (ClientProtocolException e) {
					// Network errors also leave olist null, since it is only assigned after the
					// response body has been parsed.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return olist;
			}

			@SuppressWarnings("unchecked")
			@Override
			public void update(List<?> list) {

				AbLogUtil.d(Fragment2.class, "返回", true);
				List<Order> newList =(List<Order>) list;
				// Null is the failure signal from getList; the existing rows stay and the spinner
				// is stopped so the user can pull again.
				if (newList == null) {
					// 加载失败：提示，保留当前列表，可下拉重试
					Util.getTip(getApplicationContext(), "加载失败，请下拉刷新重试");
					mAbPullToRefreshView.onHeaderRefreshFinish();
					return;
				}
				// Cleared before either branch so that a refresh with zero orders empties the
				// list.
				morder.clear();
				if (newList == null || newList.size() == 0) {
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.GONE);
					nothingAppointment_line.setVisibility(View.VISIBLE);
				}
				if(newList!=null&&newList.size()>0)
				{
					morder.addAll(newList);
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingAppointment_line.setVisibility(View.GONE);
					// Clearing newList is harmless here because addAll has already copied its
					// references into morder.
					newList.clear();
				}
				// Ends the header spinner after every non-null result, empty or not.
				mAbPullToRefreshView.onHeaderRefreshFinish();
			}

		});

		mAbTask.execute(item);
	}

}
