/*
 * Shows the logged-in user's message notifications in a pull-to-refresh list. onCreate reads the
 * stored user id, attaches MessageAdapter to messageList and starts refreshTask. refreshTask posts
 * the user id and its signature to the message endpoint and parses the reply's messageList array
 * into Message objects in getList, then passes the result to update. update replaces the contents
 * of messageList and switches between the list and an empty-state layout; on a failed load it
 * shows a retry tip and keeps the current list. Each pull repeats the whole request, and no page
 * number is sent.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.view.View;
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
import com.allatia.showclass.Adapter.MessageAdapter;
import com.allatia.showclass.Enitity.Message;
import com.allatia.showclass.Fragment.Fragment2;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * Registers for both header refresh and footer load, but onCreate turns footer loading off with
 * setLoadMoreEnable(false), so pulling down is the refresh gesture that is left enabled.
 */
public class MessageActivity extends AbActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	private ListView mListView = null;

	private MessageAdapter myAdapter;

	private TextView actionbar_name_textview;
	private ImageView backImageView;

	private ProgressBar actionbar_progress;// 标题进度条
	private LinearLayout nothingMsg_line;// 没有消息的布局
	
	/**
	 * The same list instance is handed to MessageAdapter, so update clears and refills it in
	 * place, then calls notifyDataSetChanged, rather than assigning a new list.
	 */
	private List<Message> messageList = new ArrayList<Message>();
	
	/**
	 * onCreate overwrites this with the stored userId before the first request is made, or with
	 * "-1" when none is stored.
	 */
	private String userId = "12";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		setAbContentView(R.layout.message);
		
		//获取用户id
		userId = getSharedPreferences(LoginActivity.cacheName, MODE_PRIVATE)
				.getString("userId", "-1");

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.msg_view);
		mListView = (ListView) findViewById(R.id.msg_lv);

		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(false);

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		// 设置数据
		myAdapter = new MessageAdapter(MessageActivity.this, messageList);
		mListView.setAdapter(myAdapter);
		
		// Starts the first load as soon as the adapter is attached, and the list stays empty until
		// update fills it.
		refreshTask();
		
		init();

	}
    //标题
	private void init() {
		
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		actionbar_progress.setVisibility(View.GONE);

		nothingMsg_line = (LinearLayout) findViewById(R.id.nothingMsg_line);
		
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("消息通知");

		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
	}

	
	// 刷新任务
	public void refreshTask() {
		// 它负责设置是否生成日志信息。如果开发者岂满足与此，可以改成自己的标志。
		AbLogUtil.prepareLog(Fragment2.class);
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			// 获取数据
			@Override
			public List<?> getList() {
				List<Message> olist = null;

				List<String> attributes = new ArrayList<String>();
				// The signature covers the same userId=value pair that is posted as a form field,
				// and it is sent alongside that field as sign.
				attributes.add("userId=" + userId);

				String url = "http://www.lessonapp.example/app/member/message.jhtml";
				String sign = null;
				Util u = new Util();
				// 签名
				try {
					// If signing throws, sign stays null and the request is still sent.
					sign = u.sign(attributes);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpPost httpPost = new HttpPost(url);
				// 创建名/值组列表
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("sign", sign));

				// A new client is created for each request, and the finally block shuts down its
				// connection manager once the body has been read or an error was caught.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					// 设置参数实体
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					// 获取HttpResponse实例
					HttpResponse httpResp = httpClient
							.execute(httpPost);
					// 判断是够请求成功
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 获取返回的数据
						String result = EntityUtils.toString(httpResp
								.getEntity());

						System.out.println("result:" + result);

						JSONObject reply = new JSONObject(result);
						// getString yields "null" when content is JSON null, and that case returns
						// an empty list. A non-200 status or an exception returns null instead,
						// and update shows the failure.
						if ("null".equals(reply.getString("content"))) {
							return new ArrayList<Message>();
						}
						JSONObject contentinfo = reply
								.getJSONObject("content");

						JSONArray messageArray = contentinfo
								.getJSONArray("messageList");

						
						 
						// 处理返回的数据
						olist = new ArrayList<Message>();

						// A JSONException part way through returns null, not the messages
						// parsed so far.
						for (int i = 0; i < messageArray.length(); i++) {
							Message message = new Message();

							JSONObject messageJson = (JSONObject) messageArray
									.get(i);

							
							// The id arrives as a JSON string and is parsed to an int, while both
							// dates arrive as epoch milliseconds and become Date objects.
							message.setId(Integer.parseInt(messageJson.getString("id")));
							message.setContent(messageJson.getString("content"));
							message.setModifyDate(new Date(messageJson.getLong("modifyDate")));
							message.setCreateDate(new Date(messageJson.getLong("createDate")));

							// Inserting at index 0 reverses the server's order. For example, a
							// reply of [A, B, C] is stored as [C, B, A].
							olist.add(0, message);

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					olist = null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return olist;
			}

			// 刷新UI
			@Override
			public void update(List<?> paramList) {
				AbLogUtil.d(Fragment2.class, "返回", true);
				// 解析返回的list填充到UI中
				List<Message> newList = (List<Message>) paramList;
				if (newList == null) {
					// 加载失败：提示，保留当前列表，可下拉重试
					Util.getTip(getApplicationContext(), "加载失败，请下拉刷新重试");
					mAbPullToRefreshView.onHeaderRefreshFinish();
					return;
				}
				// The list is cleared only after the null check has passed, so a failed load
				// leaves the previous messages on screen.
				messageList.clear();
				if (newList == null || newList.size() == 0) {
					// With no messages the whole pull view is hidden and the empty-state layout is
					// shown in its place.
					mAbPullToRefreshView.setVisibility(View.GONE);
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.GONE);
					nothingMsg_line.setVisibility(View.VISIBLE);
				}
				if (newList != null && newList.size() > 0) {
					for (Message m : newList) {
						messageList.add(m);
					}
					myAdapter.notifyDataSetChanged();
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
					nothingMsg_line.setVisibility(View.GONE);
					// Clears the list returned by getList only after its items were copied into
					// messageList, so the display keeps them.
					newList.clear();
				}
				mAbPullToRefreshView.onHeaderRefreshFinish();
				// Scrolls to the last row. Because getList reverses the order, this row holds the
				// first message in the server's reply, A in the example above.
				mListView.setSelection(messageList.size()-1);
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

		// Runs the same full reload as a header refresh, so nothing is appended to the current
		// list.
		refreshTask();

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {

		refreshTask();

	}
}
