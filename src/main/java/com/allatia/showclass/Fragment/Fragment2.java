/*
 * Shows the signed-in user's classes in a pull-to-refresh list, filtered by a state chosen from
 * three tabs ("preStart", "in", "over"). onResume calls checkStatus, which reads the "userToken"
 * preferences to pick between the login/register panel and the list, loads userId from a second
 * preferences file, and starts refreshTask. refreshTask runs an AbTask: getList posts userId,
 * state and a signature built by Util.sign, then parses the JSON reply into a fresh Product list;
 * update then copies that list into mProduct, the list Adapter1 displays, and swaps between the
 * list and the empty placeholder. The static current field lets refrashStatus re-run checkStatus
 * from outside while this fragment's view exists.
 */
package com.allatia.showclass.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Activity.RegisterActivity;
import com.allatia.showclass.Adapter.Adapter1;
import com.allatia.showclass.Enitity.Product;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2 extends Fragment implements OnHeaderRefreshListener {
	
	public static final String TAG = Fragment2.class.getSimpleName();

	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private Adapter1 myAdapter1;
	private AbLoadDialogFragment mDialogFragment = null;
	
	private TextView preStart_textView,in_textView,over_textView;
	private Button login_btn,register_btn;
	
	/**
	 * loginOrRegisterLL is shown only when signed out; nothingFragment_line only when signed in
	 * with an empty result.
	 */
	private LinearLayout loginOrRegisterLL,nothingFragment_line;		//两个页面进行对比的布局
	
	/**
	 * Stays null until checkStatus first runs; after that it gates every refresh, whether from a
	 * pull, a tab click or checkStatus itself.
	 */
	private Boolean isload;
	
	/**
	 * Replaced in checkStatus by the userId stored in the cached login preferences.
	 */
	private String userId = "12";
	/**
	 * Sent as the "state" parameter; Click sets it to "preStart", "in" or "over", and it starts as
	 * "in".
	 */
	private String  my_class_State = "in";
	
	/**
	 * The same instance is handed to Adapter1 and is never reassigned, only cleared and refilled,
	 * so the adapter sees each change after notifyDataSetChanged.
	 */
	private List<Product> mProduct = new ArrayList<Product>();
	
	private static Fragment2 current;	//视图仍在的课程页,供 refrashStatus 使用

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment2, null);
		return layoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取ListView对象
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) view.findViewById(R.id.mListView);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used; the footer's load-more is turned off.
		mAbPullToRefreshView.setLoadMoreEnable(false);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		int width = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		myAdapter1 = new Adapter1(getActivity(),mProduct,width);
		mListView.setAdapter(myAdapter1);	
		
		//给ListView设置点击的监听器
		mListView.setOnItemClickListener(new OnItemClickListener() {
			//点击事件回调函数
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("item 被 点击  跳转 订单详情页面");
				System.out.println("  "+parent+"  "+view+"  "+position+"  "+id);
				Intent mIntent = new Intent(getActivity(),LessonInfoActivity.class);
				System.out.println(mProduct.size());
				// The position maps straight into mProduct because the adapter was built on that
				// same list.
				mIntent.putExtra("productId", mProduct.get(position).getId());  //传递参数   产品的id
				startActivity(mIntent);  
			}
		});
		
		initView(view);
		// Set after all views are bound, so a checkStatus call through refrashStatus finds every
		// field ready.
		current = this;

	}
	//初始化控件
	private void initView(View view){
		nothingFragment_line=(LinearLayout) view.findViewById(R.id.nothingFragment_line);
		
		login_btn=(Button) view.findViewById(R.id.login_btn);
		register_btn=(Button) view.findViewById(R.id.register_btn);
		loginOrRegisterLL=(LinearLayout) view.findViewById(R.id.loginOrRegisterLL);
		//点击事件
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
		});
		//点击事件
		register_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),RegisterActivity.class));
			}
		});

		preStart_textView = (TextView) view.findViewById(R.id.preStart_textView);
		// All three tabs share the Click handler, which tells them apart by view id.
		preStart_textView.setOnClickListener(new Click());
		in_textView = (TextView) view.findViewById(R.id.in_textView);
		in_textView.setOnClickListener(new Click());
		over_textView = (TextView) view.findViewById(R.id.over_textView);
		over_textView.setOnClickListener(new Click());

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The pull gesture starts the same request; update ends with onHeaderRefreshFinish to stop
		// the header spinner.
		refreshTask();
	}
	
	//刷新页面
	public void refreshTask(){
		if(isload){
			AbLogUtil.prepareLog(Fragment2.class);
			AbTask mAbTask = new AbTask();
			AbTaskItem item =  new AbTaskItem();
			item.setListener(new AbTaskListListener(){
				@Override
				public List<?> getList() {
					// Stays null if the status is not 200 or an exception is caught before the
					// list is created; update treats null the same as empty.
					List<Product> newList = null;
					//post 参数集的准备工作
					List<String> attributes = new ArrayList<String>();
					// The same userId and state values are signed here as "key=value" strings and
					// then posted below next to the resulting sign.
					attributes.add("userId=" + userId);
					attributes.add("state=" + my_class_State); 
					String url ="http://api.example/app/member/my_class.jhtml";//请求的路径
					String sign = null;
					Util myUtil = new Util();
					try {
						sign = myUtil.sign(attributes);
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
					HttpPost httpPost = new HttpPost(url);
		            List<NameValuePair> params = new ArrayList<NameValuePair>();
		            params.add(new BasicNameValuePair("userId",userId));  //当前登录人的id
		            params.add(new BasicNameValuePair("state",my_class_State));  //当前获取订单的状态
		            params.add(new BasicNameValuePair("sign",sign));
		            try {
		            	httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		            	HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
		            	//请求和响应都 ok
		            	if(httpResponse.getStatusLine().getStatusCode() == 200){	
		            		//返回字符串结果
		            		String result = EntityUtils.toString(httpResponse.getEntity());  //方便调试  赋值到 result
							System.out.println("result:"+result);
							JSONObject reply = new JSONObject(result);
							// org.json's getString turns a JSON null into the text "null", so a
							// null content field yields an empty list rather than an exception.
							if("null".equals(reply.getString("content"))){
								return new ArrayList<Product>();
							}else{
								JSONObject contentinfo = reply.getJSONObject("content");
								JSONArray productListJA = contentinfo.getJSONArray("productList");
								// newList exists before the loop, so a JSONException from a
								// missing key in a later item returns the products parsed so far.
								newList = new ArrayList<Product>();  //对象集合的准备
								for (int i = 0; i < productListJA.length(); i++) {
									JSONObject temp = (JSONObject) productListJA.get(i);
									Product productTemp = new Product();
									productTemp.setId(temp.getString("id"));
									productTemp.setName(temp.getString("name"));	
									productTemp.setFullName(temp.getString("fullName"));
									// BigDecimal.valueOf goes through the double's shortest string
									// form, so a price of 99.5 becomes exactly 99.5.
									productTemp.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
									productTemp.setMarketPrice(BigDecimal.valueOf(temp.getDouble("marketPrice")));
									productTemp.setImage(temp.getString("image"));
									productTemp.setState(temp.getString("state"));
									// Server "stock" fills the maximum student count and "sales"
									// the signed-up count; "sales" and "reviewCount" default to 0,
									// while every other key is required.
									productTemp.setMaxStuCount(temp.getInt("stock"));
									productTemp.setHaveSignCount(temp.optInt("sales", 0));
									productTemp.setArrange(temp.getString("arrange"));
									productTemp.setReviewCount(temp.optInt("reviewCount", 0));
									productTemp.setTime(temp.getString("time"));
									// beginDate must be a decimal string of epoch milliseconds; a
									// non-numeric value makes Long.valueOf throw
									// NumberFormatException, which none of the catches below
									// handle.
									productTemp.setBeginDate(new Date(Long.valueOf(temp.getString("beginDate"))));
									productTemp.setSuitableCrowd(temp.getString("suitableCrowd"));
									productTemp.setTeachingTarget(temp.getString("teachingTarget"));
									productTemp.setRetreatRule(temp.getString("retreatRule"));
									newList.add(productTemp);
								}
							}
		            	}
		            } catch (JSONException e) {
						e.printStackTrace();
					}catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		            return newList;
				}
				@Override
				public void update(List<?> list) {
					AbLogUtil.d(Fragment2.class, "返回",true);
					// The list is whatever getList returned: null, empty, or the freshly parsed
					// products.
					List<Product>newList = (List<Product>) list;
					// Clearing first means both branches below start from an empty list backing
					// the adapter.
					mProduct.clear();
					if(newList == null
							|| newList.size() == 0){
						myAdapter1.notifyDataSetChanged();
						mAbPullToRefreshView.setVisibility(View.GONE);
						nothingFragment_line.setVisibility(View.VISIBLE);
					}
					if(newList != null
							&& newList.size() > 0){
						mProduct.addAll(newList);
						myAdapter1.notifyDataSetChanged();
						mAbPullToRefreshView.setVisibility(View.VISIBLE);
						nothingFragment_line.setVisibility(View.GONE);
						// addAll has already copied the references into mProduct, so clearing
						// newList leaves the displayed data intact.
						newList.clear();
					}
					// Runs on both the empty and the filled path, so the refresh header always
					// stops.
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
				
			});
			mAbTask.execute(item);
		}
	}
	//查看用户状态
	public void checkStatus(){
		//登陆成功后记录的活动状态信息
		SharedPreferences mySharedPreferences= getActivity().getSharedPreferences("userToken", Activity.MODE_PRIVATE); 
		// Missing preference counts as signed out.
		isload = mySharedPreferences.getBoolean("isload", false);
		if(isload){
			loginOrRegisterLL.setVisibility(View.GONE);
			mAbPullToRefreshView.setVisibility(View.VISIBLE);
			//找到所有缓存文件的表名
			String cacheName = mySharedPreferences.getString("cacheName", "-1");
			if(!"-1".equals(cacheName)){
				SharedPreferences logInfo = getActivity().getSharedPreferences(cacheName, Activity.MODE_PRIVATE);
				userId = logInfo.getString("userId", "-1");  //得到当前登录人的id
				// Setting isload to false blocks later pulls and tab clicks, although this call
				// does not switch to the login panel.
				if("-1".equals(userId)){	//如果用户id无法获取   重新登录
					isload = false;
				}else{
					// Shows the header spinner before the request, matching the
					// onHeaderRefreshFinish in update.
					mAbPullToRefreshView.headerRefreshing();
					refreshTask();
				}
			}
		}else{
			// Signed out: empties the list and shows only the login/register panel.
			mProduct.clear();
			myAdapter1.notifyDataSetChanged();
			loginOrRegisterLL.setVisibility(View.VISIBLE);
			mAbPullToRefreshView.setVisibility(View.GONE);
			nothingFragment_line.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from LoginActivity or RegisterActivity reloads the
		// list.
		checkStatus();
	}
	
	@Override
	public void onDestroyView() {
		// Cleared only if still this instance, so a newer fragment's registration is not wiped.
		if(current == this){
			current = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Static hook for other screens; it does nothing when no fragment view is registered.
	 */
	public static void refrashStatus(){
		if(current != null){
			current.checkStatus();
		}
	}
	
	/**
	 * Highlights the tapped tab, greys the other two and stores its state; the colours change even
	 * when signed out, but a reload only happens when isload is true.
	 */
	class Click implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.preStart_textView:
				preStart_textView.setTextColor(getResources().getColor(R.color.seletedColor));
				in_textView.setTextColor(getResources().getColor(R.color.gray));
				over_textView.setTextColor(getResources().getColor(R.color.gray));
				my_class_State="preStart";
				if(isload){
					// Emptying the list before the request keeps the previous tab's classes from
					// showing while the new ones load.
					mProduct.clear();      //移除 ListView 中datas的数据
					myAdapter1.notifyDataSetChanged(); //更新 adapter
					mAbPullToRefreshView.headerRefreshing();
					refreshTask();
				}
				break;
			case R.id.in_textView:
				preStart_textView.setTextColor(getResources().getColor(R.color.gray));
				in_textView.setTextColor(getResources().getColor(R.color.seletedColor));
				over_textView.setTextColor(getResources().getColor(R.color.gray));
				my_class_State="in";
				if(isload){
					mProduct.clear();      //移除 ListView 中datas的数据
					myAdapter1.notifyDataSetChanged(); //更新 adapter
					mAbPullToRefreshView.headerRefreshing();
					refreshTask();
				}
				break;
			case R.id.over_textView:
				preStart_textView.setTextColor(getResources().getColor(R.color.gray));
				in_textView.setTextColor(getResources().getColor(R.color.gray));
				over_textView.setTextColor(getResources().getColor(R.color.seletedColor));
				my_class_State="over";
				if(isload){
					mProduct.clear();      //移除 ListView 中datas的数据
					myAdapter1.notifyDataSetChanged(); //更新 adapter
					mAbPullToRefreshView.headerRefreshing();
					refreshTask();
				}
				break;
			}
		}
	}
}
