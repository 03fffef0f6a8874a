/*
 * Shows a list of students fetched from a server so the user can pick one for a class, and returns
 * the pick to the calling screen as an activity result. Each time the screen resumes, it reads a
 * login flag and user id from the "userToken" preferences and, if both are valid, runs a
 * background task. That task posts a signed request, parses the JSON reply into Receiver objects
 * and refills the shared receivers list for the adapter. Tapping a row, or coming back from the
 * add/edit screen with RESULT_OK, both go through getMsgToPre, which sets the result and closes
 * this screen.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.util.AbLogUtil;
import com.allatia.showclass.Adapter.ReceiverAdapter;
import com.allatia.showclass.Enitity.Receiver;
import com.allatia.showclass.Fragment.Fragment1;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

/**
 * ChooseStuActivity  选择学生页面
 */
public class ChooseStuActivity extends AbActivity {

    public final static String TAG = ChooseStuActivity.class.getSimpleName();
    /**
     * The chosen Receiver is put in the result bundle under this key, so the calling screen must
     * read it with the same key.
     */
    public static final String SER_KEY = "com.sample.ser";//回传所选学生的key
    /**
     * onActivityResult acts only on this request code and ignores the rest.
     */
    public static final int F_RESULT = 10015;//添加学生页面的请求码
    private TextView actionbar_name_textview;
    private ImageView backImageView;// 返回

    private Button btn_addstudents;
    private ListView students_lv;// 列表视图

    /**
     * "-1" is the sentinel for no user id, and while it stays so initStatus does not load.
     */
    private String userId = "-1";//用户id
    private Boolean isload = false;
    private ReceiverAdapter mReceiverAdapter;
    /**
     * Holds the currently selected student's id from the caller's "stu_id" extra, with -1 meaning
     * none. It is given to the adapter and set back to -1 when that student is deleted.
     */
    private Long stu_id = -1l;

    /**
     * This list is changed in place with clear and addAll and never reassigned, so the instance
     * given to the adapter in initView is the one that gets refilled.
     */
    private List<Receiver> receivers = new ArrayList<Receiver>();//所有用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkstudents);
        // This must be read before initView because the adapter is built with stu_id.
        stu_id = getIntent().getLongExtra("stu_id", -1l);
        initView();
    }


    /**
     * 初始化组件
     */
    private void initView() {
        actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
        actionbar_name_textview.setText("选择上课学生");

        backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        students_lv = (ListView) findViewById(R.id.students_lv);

        mReceiverAdapter = new ReceiverAdapter(getApplicationContext(), receivers, stu_id, this);
        students_lv.setAdapter(mReceiverAdapter);
        students_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("item 被 点击  跳转 订单详情页面");
                System.out.println("  " + parent + "  " + view + "  " + position + "  " + id);
                // The row position indexes receivers directly, which relies on rows matching the
                // list one to one.
                getMsgToPre(receivers.get(position));
            }

        });
        btn_addstudents = (Button) findViewById(R.id.btn_addstudents);
        btn_addstudents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This starts with no extras, and the outcome comes back to onActivityResult under
                // F_RESULT.
                startActivityForResult(new Intent(getApplicationContext(), AddOrEditStuActivity.class), F_RESULT);
            }
        });
    }

    /**
     * 处理添加或编辑学生页面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case F_RESULT://用户添加或者修改学生

                // The added or edited student arrives as extra "com.sample.ser1" and is passed
                // straight on, so this screen closes too. This branch reads from data without
                // checking it for null.
                if (resultCode == RESULT_OK) {
                    Receiver mReceiver = (Receiver) data.getSerializableExtra("com.sample.ser1");
                    getMsgToPre(mReceiver);
                } else if (resultCode == 2) {//学生被删除，清除选中的学生
                    stu_id = -1l;
                    mReceiverAdapter.updateStuId(stu_id);
                } else {
                    System.out.println("No data received!");
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 传递信息回到购买页面
     */
    private void getMsgToPre(Receiver receiver) {
        // The target class in the intent does not choose where the result goes: setResult hands it
        // to whichever activity started this one for a result, and finish then closes this screen.
        Intent mIntent = new Intent(this, BuyNowActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(SER_KEY, receiver);
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * When the "isload" flag is false nothing happens: no request is sent, no tip is shown and the
     * list stays as it was.
     */
    private void initStatus() {
        SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("userToken", MODE_PRIVATE);
        isload = mySharedPreferences.getBoolean("isload", false);
        if (isload) {
            userId = mySharedPreferences.getString("userId", "-1");
            if (!"-1".equals(userId)) {
                loadTask();
            } else {
                Util.getTip(getApplicationContext(), "获取用户id失败，请重新登录尝试");
            }
        }
    }

    /**
     * 重写onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so it is fresh after coming back from the add/edit
        // screen with any result other than RESULT_OK, because RESULT_OK closes this screen
        // instead.
        initStatus();
    }


    /**
     * 异步线程获取数据  人员列表
     */
    private void loadTask() {
        AbLogUtil.prepareLog(Fragment1.class);
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener() {

            @Override
            public List<?> getList() {
                List<Receiver> newList = null;
                List<String> attributes = new ArrayList<String>();
                attributes.add("userId=" + userId);

                final String url = "http://www.lessons-shop.example/app/member/receivers.jhtml";
                String sign = null;

                // 此时 参数添加完毕 签名 开始
                try {
                    // The signature covers the single string "userId=<id>". If encoding fails,
                    // sign stays null and the request is still sent.
                    sign = Util.sign(attributes);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("userId", userId));
                params.add(new BasicNameValuePair("sign", sign));
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
                    // Any status other than 200 skips parsing and falls through to the final
                    // return, which gives null.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        //从服务器或得数据
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        System.out.println("result:" + result);
                        // The expected reply shape is {"content":{"receivers":[{id, consignee,
                        // isDefault, phone}, …]}}. A missing key or wrong type throws
                        // JSONException, which makes the whole load fail.
                        JSONObject reply = new JSONObject(result);
                        newList = new ArrayList<Receiver>();
                        JSONObject content = reply.getJSONObject("content");
                        JSONArray receiversJA = content.getJSONArray("receivers");
                        for (int i = 0; i < receiversJA.length(); i++) {
                            JSONObject temp = (JSONObject) receiversJA.get(i);
                            Receiver receiver = new Receiver();
                            // 此处为JSONArray 中的一个 JSONObject 对象
                            receiver.setId(temp.getLong("id"));
                            receiver.setConsignee(temp.getString("consignee"));
                            receiver.setIsDefault(temp.getBoolean("isDefault"));
                            receiver.setPhone(temp.getString("phone"));

                            newList.add(receiver);
                        }
                        return newList;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    newList = null;// 读到一半的列表当作获取失败
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failure of any kind returns null, while an empty "receivers" array returns an
                // empty list. update treats these differently: both clear the screen, but only
                // null shows the error tip.
                return newList;
            }

            @Override
            public void update(List<?> list) {
                List<Receiver> newList = (List<Receiver>) list;
                // The list is cleared before the result is checked, so a failed load leaves the
                // list empty rather than showing stale rows.
                receivers.clear();
                // 更新列表
                if (newList != null && newList.size() > 0) {
                    receivers.addAll(newList);
                }
                //通知更新列表（清空后也要通知）
                mReceiverAdapter.notifyDataSetChanged();
                // Only null counts as a failure here, so an empty result just shows an empty list
                // without a tip.
                if (newList == null) {
                    Util.getTip(getApplicationContext(), "获取学生列表失败，请重试");
                }
            }
        });
        // 获取任务执行
        mAbTask.execute(item);
    }
}
