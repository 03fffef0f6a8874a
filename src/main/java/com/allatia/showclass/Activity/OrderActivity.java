/*
 * Shows the orders of the user whose id the login screen cached, in a pull-to-refresh list
 * filtered by one of four status tabs. The status string in my_order_State is shared state:
 * onCreate sets it from the getStatus extra, the Click listener changes it for each tab, and
 * refreshTask reads it to build a signed POST form together with userId. The task's getList posts
 * the form and parses the JSON reply into Order objects with nested Product data. Its update then
 * shows the list, the empty-state panel or a failure tip. onResume and the pull-down header both
 * rerun the same refresh, so the orders are reloaded each time the screen returns.
 */
package com.allatia.showclass.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.allatia.showclass.Adapter.Adapter2;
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

import org.apache.http.HttpEntity;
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

/**
 * 我的订单界面
 */
public class OrderActivity extends AbActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {
    public static final String TAG = OrderActivity.class.getSimpleName();

    private AbPullToRefreshView mAbPullToRefreshView = null;
    private ListView mListView = null;
    private ImageView backImageView = null;
    private TextView actionbar_name_textview = null;
    private ProgressBar actionbar_progress = null;
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * Backing list for the list view; update clears it and refills it in place, and each tab click
     * clears it before reloading.
     */
    private List<Order> morder = new ArrayList<Order>();
    private Adapter2 myAdapter;

    private Button allorder_btn, waitpay_btn, waitcom_btn, complete_btn; // 全部订单 待付款  待评论待退款  已完成
    private LinearLayout nothingOrder_line;// 空状态
    /**
     * Sent to the server as orderStatus; set to all, unconfirmed, confirmed or completed by
     * onCreate and Click, and all until one of them chooses another.
     */
    private String my_order_State = "all";
    /**
     * Overwritten in onCreate from the login cache before any refresh can run, with "-1" when no
     * id is stored, so this initial value is never sent.
     */
    private String userId = "12";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.myorder);
        SharedPreferences share = getSharedPreferences(LoginActivity.cacheName,
                Context.MODE_PRIVATE);
        userId = share.getString("userId", "-1");

        // 刷新控件
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.order_view);
        mListView = (ListView) findViewById(R.id.order_lv);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Only the header refresh is used; footer loading is turned off, which is why onFooterLoad
        // has an empty body.
        mAbPullToRefreshView.setLoadMoreEnable(false);
        mAbPullToRefreshView.getHeaderView()
                .setHeaderProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView()
                .setFooterProgressBarDrawable(
                        this.getResources().getDrawable(
                                R.drawable.progress_circular));

        // 得到窗口的宽度
        int W = getWindowManager().getDefaultDisplay().getWidth();
        myAdapter = new Adapter2(OrderActivity.this, morder, W);
        mListView.setAdapter(myAdapter);

        // Item clicks only print the parent, view, position and id to standard output; no other
        // screen is opened from here.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                System.out.println("item 被 点击  跳转 订单详情页面");
                System.out.println("  " + parent + "  " + view + "  " + position + "  " + id);
            }
        });

        // init must run before the status branches below, because they recolour buttons that init
        // looks up.
        init();
        // Maps the launching extra to a tab: 1 is all, 2 unconfirmed, 3 confirmed, 4 completed,
        // and each highlights its button, shows the header spinner and starts a load. Any other
        // value, including the default -1, highlights no tab and leaves my_order_State at all, and
        // the first load then comes from onResume.
        int getStatus = getIntent().getIntExtra("getStatus", -1);
        if (getStatus == 1) {
            allorder_btn.setTextColor(Color.rgb(51, 181, 229));
            my_order_State = "all";
            Log.i("qqq", my_order_State);
            mAbPullToRefreshView.headerRefreshing();
            refreshTask();
        } else if (getStatus == 2) {
            waitpay_btn.setTextColor(Color.rgb(51, 181, 229));
            my_order_State = "unconfirmed";
            Log.i("qqq", my_order_State);
            mAbPullToRefreshView.headerRefreshing();
            refreshTask();
        } else if (getStatus == 3) {
            waitcom_btn.setTextColor(Color.rgb(51, 181, 229));
            my_order_State = "confirmed";
            Log.i("qqq", my_order_State);
            mAbPullToRefreshView.headerRefreshing();
            refreshTask();
        } else if (getStatus == 4) {
            complete_btn.setTextColor(Color.rgb(51, 181, 229));
            my_order_State = "completed";
            Log.i("qqq", my_order_State);
            mAbPullToRefreshView.headerRefreshing();
            refreshTask();
        }
    }

    /**
     * Looks up the action bar, the empty-state panel and the four tab buttons; each tab gets its
     * own Click instance, and all of them share Click's switch on the view id.
     */
    private void init() {
        actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
        actionbar_progress.setVisibility(View.GONE);

        nothingOrder_line = (LinearLayout) findViewById(R.id.nothingOrder_line);

        allorder_btn = (Button) findViewById(R.id.allorder_btn);
        allorder_btn.setOnClickListener(new Click());
        waitpay_btn = (Button) findViewById(R.id.waitpay_btn);
        waitpay_btn.setOnClickListener(new Click());
        waitcom_btn = (Button) findViewById(R.id.waitcom_btn);
        waitcom_btn.setOnClickListener(new Click());
        complete_btn = (Button) findViewById(R.id.complete_btn);
        complete_btn.setOnClickListener(new Click());


        actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
        actionbar_name_textview.setText("我的订单");

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Runs after onCreate and whenever the screen comes back, so the orders are reloaded with the
     * current my_order_State each time. headerRefreshing shows the spinner that update later stops
     * with onHeaderRefreshFinish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAbPullToRefreshView.headerRefreshing();
        refreshTask();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Called on a pull-down, when the header is already showing, so only the task needs
        // starting.
        refreshTask();
    }

    /**
     * 刷新任务.
     */
    public void refreshTask() {

        // Builds one task item whose getList does the request and the parsing and whose update
        // applies the result to the screen. my_order_State and userId are read when getList runs,
        // not when the task is created.
        AbLogUtil.prepareLog(Fragment2.class);
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener() {

            @Override
            public List<?> getList() {

                // Stays null unless a 200 reply is parsed in full, so a non-200 status, a network
                // error or a JSON error each return null, which update treats as a failure rather
                // than as no orders.
                List<Order> olist = null;
                List<String> attributes = new ArrayList<String>();
                Log.i("www", my_order_State);
                // The signed strings carry the same userId and orderStatus values that are posted
                // below; Util.sign computes the sign parameter over these key=value pairs.
                attributes.add("userId=" + userId);
                attributes.add("orderStatus=" + my_order_State);
                String url = "https://www.showclass.cn/app/member/my_order.jhtml";
                String sign = null;
                Util util = new Util();
                try {
                    sign = util.sign(attributes);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                Log.i("eee", my_order_State);
                params.add(new BasicNameValuePair("userId", userId));
                params.add(new BasicNameValuePair("orderStatus", my_order_State));
                params.add(new BasicNameValuePair("sign", sign));


                try {
                    HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpPost.setEntity(entity);
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // 使用getEntity方法获得返回结果
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        System.out.println("result:" + result);
                        JSONObject reply = new JSONObject(result);
                        // Content that reads as the text null means there are no orders for this
                        // status; returning an empty list instead of null makes update show the
                        // empty-state panel.
                        if ("null".equals(reply.getString("content"))) {
                            return new ArrayList<Order>();
                        } else {
                            JSONObject contentinfo = reply.getJSONObject("content");
                            JSONArray orderPageJA = contentinfo.getJSONArray("orderList");
                            olist = new ArrayList<Order>();
                            // Each element becomes one Order with a nested Product; any missing
                            // required key throws JSONException, and the whole result is then
                            // dropped.
                            for (int i = 0; i < orderPageJA.length(); i++) {
                                Order orTemp = new Order();
                                JSONObject order_temp = (JSONObject) orderPageJA.get(i);
                                orTemp.setSn(order_temp.getString("sn"));
                                orTemp.setOrderStatus(order_temp.getString("orderStatus"));
                                orTemp.setPaymentStatus(order_temp.getString("paymentStatus"));
                                // modifyDate is a count of milliseconds since the epoch, which is
                                // what Date(long) expects.
                                Date modifyDate = new Date(order_temp.getLong("modifyDate"));
                                orTemp.setModifyDate(modifyDate);
                                JSONObject temp = order_temp.getJSONObject("product");
                                JSONObject compuseJS = temp.getJSONObject("compuse");
                                // The address comes from the product's compuse object but is
                                // stored on the order, while consignee and phone from the order's
                                // receiver are stored on the product as teacher name and phone.
                                JSONObject receiverJS = order_temp.getJSONObject("receiver");

                                Product productTemp = new Product();
                                productTemp.setId(temp.getString("id"));
                                orTemp.setAddress(compuseJS.getString("address"));
                                productTemp.setTeacherName(receiverJS.getString("consignee"));
                                productTemp.setPhone(receiverJS.getString("phone"));
                                productTemp.setName(temp.getString("name"));
                                productTemp.setFullName(temp.getString("fullName"));
                                // Prices are read as doubles and converted with
                                // BigDecimal.valueOf, which goes through Double.toString, so 19.9
                                // becomes exactly 19.9 rather than the long binary expansion that
                                // new BigDecimal(19.9) would give.
                                productTemp.setPrice(BigDecimal.valueOf(temp.getDouble("price")));
                                productTemp.setMarketPrice(BigDecimal.valueOf(temp.getDouble("marketPrice")));
                                productTemp.setImage(temp.getString("image"));
                                productTemp.setState(temp.getString("state"));
                                // The stock field is stored as the maximum student count.
                                productTemp.setMaxStuCount(temp.getInt("stock"));
                                int sales = 0;
                                // isNull is true both for a JSON null and for a missing key, so an
                                // absent sales count stays 0; reviewCount below follows the same
                                // rule.
                                if (!temp.isNull("sales")) {
                                    sales = temp.getInt("sales");
                                }
                                productTemp.setHaveSignCount(sales);
                                productTemp.setArrange(temp.getString("arrange"));
                                int reviewCount = 0;
                                if (!temp.isNull("reviewCount")) {
                                    reviewCount = temp.getInt("reviewCount");
                                }
                                productTemp.setReviewCount(reviewCount);
                                productTemp.setTime(temp.getString("time"));
                                // beginDate is read as a string and parsed into milliseconds, so
                                // it is accepted whether the JSON holds it as a number or as a
                                // quoted digit string.
                                productTemp.setBeginDate(new Date(Long.valueOf(temp.getString("beginDate"))));
                                productTemp.setSuitableCrowd(temp.getString("suitableCrowd"));
                                productTemp.setTeachingTarget(temp.getString("teachingTarget"));
                                productTemp.setRetreatRule(temp.getString("retreatRule"));

                                orTemp.setProduct(productTemp);

                                olist.add(orTemp);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    olist = null;// 读到一半的列表不当作全部订单
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return olist;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void update(List<?> paramList) {
                AbLogUtil.d(Fragment2.class, "返回", true);
                // This is the list that getList returned, and three cases follow: null for
                // failure, empty for no orders, non-empty for orders. morder is cleared first so
                // that each case starts from an empty backing list.
                List<Order> newList = (List<Order>) paramList;
                morder.clear();

                //加上返回提示没有得到信息：
                if (newList != null && newList.size() == 0) {
                    myAdapter.notifyDataSetChanged();
                    mAbPullToRefreshView.setVisibility(View.GONE);
                    nothingOrder_line.setVisibility(View.VISIBLE);
                }
                //获取失败：提示，不显示“暂无订单”，列表可下拉重试
                if (newList == null) {
                    myAdapter.notifyDataSetChanged();
                    mAbPullToRefreshView.setVisibility(View.VISIBLE);
                    nothingOrder_line.setVisibility(View.GONE);
                    Util.getTip(getApplicationContext(), "获取订单失败，请下拉刷新重试");
                }
                if (newList != null && newList.size() > 0) {

                    // The orders are copied into morder before newList is cleared, so clearing
                    // newList afterwards does not empty what the adapter shows.
                    morder.addAll(newList);

                    myAdapter.notifyDataSetChanged();
                    mAbPullToRefreshView.setVisibility(View.VISIBLE);
                    nothingOrder_line.setVisibility(View.GONE);

                    newList.clear();
                }

                // Runs in every case, so the header spinner started by headerRefreshing or by a
                // pull always stops.
                mAbPullToRefreshView.onHeaderRefreshFinish();

            }

        });
        mAbTask.execute(item);
    }

    /**
     * Shared handler for the four tabs. Each case clears the orders, colours its own button in the
     * selected RGB colour and greys the other three, sets my_order_State, shows the header spinner
     * and reloads. The status strings here must match those in onCreate's getStatus branches.
     */
    class Click implements View.OnClickListener {

        @Override
        public void onClick(View paramView) {
            switch (paramView.getId()) {
                case R.id.allorder_btn:
                    morder.clear();
                    allorder_btn.setTextColor(Color.rgb(51, 181, 229));
                    waitpay_btn.setTextColor(getResources().getColor(R.color.gray));
                    waitcom_btn.setTextColor(getResources().getColor(R.color.gray));
                    complete_btn.setTextColor(getResources().getColor(R.color.gray));
                    my_order_State = "all";
                    Log.i("qqq", my_order_State);
                    mAbPullToRefreshView.headerRefreshing();
                    refreshTask();
                    break;
                case R.id.waitpay_btn:
                    morder.clear();
                    allorder_btn.setTextColor(getResources().getColor(R.color.gray));
                    waitpay_btn.setTextColor(Color.rgb(51, 181, 229));
                    waitcom_btn.setTextColor(getResources().getColor(R.color.gray));
                    complete_btn.setTextColor(getResources().getColor(R.color.gray));
                    my_order_State = "unconfirmed";
                    Log.i("qqq", my_order_State);
                    mAbPullToRefreshView.headerRefreshing();
                    refreshTask();
                    break;
                case R.id.waitcom_btn:
                    morder.clear();
                    allorder_btn.setTextColor(getResources().getColor(R.color.gray));
                    waitpay_btn.setTextColor(getResources().getColor(R.color.gray));
                    waitcom_btn.setTextColor(Color.rgb(51, 181, 229));
                    complete_btn.setTextColor(getResources().getColor(R.color.gray));
                    my_order_State = "confirmed";
                    Log.i("qqq", my_order_State);
                    mAbPullToRefreshView.headerRefreshing();
                    refreshTask();
                    break;
                case R.id.complete_btn:
                    morder.clear();
                    allorder_btn.setTextColor(getResources().getColor(R.color.gray));
                    waitpay_btn.setTextColor(getResources().getColor(R.color.gray));
                    waitcom_btn.setTextColor(getResources().getColor(R.color.gray));
                    complete_btn.setTextColor(Color.rgb(51, 181, 229));
                    my_order_State = "completed";
                    Log.i("qqq", my_order_State);
                    mAbPullToRefreshView.headerRefreshing();
                    refreshTask();
                    break;
                default:
                    break;
            }
        }

    }

}
