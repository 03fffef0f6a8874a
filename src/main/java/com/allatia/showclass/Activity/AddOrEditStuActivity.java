/*
 * Adds a new class student, or edits or deletes an existing one, by posting signed form requests
 * and handing the outcome back to the calling screen. A Receiver passed in the launching intent
 * switches the screen into edit mode; without one it adds. onResume loads the login state so
 * userId is set before save is tapped. Save runs checkInput and then submitStu, and the title
 * bar's right action runs deleteStu. Each request shows a progress dialog from onStart to
 * onFinish, and a successful response finishes the activity with a result code the caller can
 * branch on.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.allatia.showclass.Enitity.Receiver;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrEditStuActivity extends AbActivity {
	
	
	/** 返回 */
	private ImageView backImageView;
	/** 标题 */
	private TextView actionbar_name_textview;
	/** 删除 */
	private TextView actionbar_right_textview;
	
	/** 上课学生信息*/
	public final static String SER_KEY = "com.sample.ser1";
	/** 日志输出标志*/
	public static final String TAG = AddOrEditStuActivity.class.getSimpleName();
	/** Http请求的工具类*/
	private AbHttpUtil mAbHttpUtil = null;
	/** 上课学生姓名*/
	private EditText studentname_tv;
	/** 上课学生手机号码*/
	private EditText phonenum_tv;
	/** 提交*/
	private Button save_btn;
	
    /** 是否登陆*/
    private Boolean isload;
    /** 用户ID*/
	private String userId;	
	/** 接收上课学生属性*/
	private Receiver mReceiver;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editstudent);
        
        if(getIntent() != null)
        {
        	// Edit mode is decided by this extra alone; when it is absent mReceiver stays null and
        	// the screen adds a new student.
        	mReceiver = (Receiver) getIntent().getSerializableExtra("com.intent.activity.ser");
        }
        
        initView();
    }
	
	/**
	 * 初始化控件
	 */
	private void initView()
	{
		actionbar_name_textview = (TextView)findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("新增上课学生");
		
		actionbar_right_textview = (TextView)findViewById(R.id.actionbar_right_textview);
		// Hidden in add mode because there is nothing to delete yet; the edit branch below shows
		// it as the red delete action.
		actionbar_right_textview.setVisibility(View.GONE);
		
		studentname_tv = (EditText)findViewById(R.id.studentname_tv);
		phonenum_tv = (EditText)findViewById(R.id.phonenum_tv);
		
		save_btn = (Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkInput())
				{
					submitStu();
				}
			}
		});
		
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddOrEditStuActivity.this.finish();
			}
		});
		// Edit mode retitles the screen, shows the delete action and pre-fills both fields from
		// the passed Receiver.
		if(mReceiver != null)
		{
			actionbar_name_textview.setText("编辑上课学生");
			actionbar_right_textview.setVisibility(View.VISIBLE);
			actionbar_right_textview.setText("删除");
			actionbar_right_textview.setTextColor(getResources().getColor(R.color.red));
			studentname_tv.setText(mReceiver.getConsignee());
			phonenum_tv.setText(mReceiver.getPhone());
		}
		
		actionbar_right_textview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The null guard matches the visibility rule, so this action never deletes in add
				// mode.
				if(mReceiver != null)
				{
					deleteStu();
				}
			}
		});
		
		// Sets a 10000 ms timeout on the helper that both submit and delete use.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
	    mAbHttpUtil.setTimeout(10000);
	}
	
	/**
	 * 非空验证
	 * @return
	 */
	private Boolean checkInput()
	{
		// Checks run in order and stop at the first failure, so one tip at most is shown: blank or
		// whitespace-only name, then blank or whitespace-only phone, then phone length.
		Boolean isValid = true;
		if("".equals(studentname_tv.getText().toString()) || "".equals(studentname_tv.getText().toString().trim()))
		{
			Util.getTip(getApplicationContext(), "上课学生姓名不能为空");
			isValid = false;
		}
		else if("".equals(phonenum_tv.getText().toString()) || "".equals(phonenum_tv.getText().toString().trim()))
		{
			Util.getTip(getApplicationContext(), "上课学生联系方式不能为空");
			isValid = false;
		}
		else if(phonenum_tv.getText().toString().length() != 11)
		{
			Util.getTip(getApplicationContext(), "联系方式格式错误");
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * 获取用户登录状态
	 */
	private void initStatus() 
	{
		// Reads the "userToken" preferences; userId is loaded only when isload is true, defaulting
		// to "-1" if the key is absent, and otherwise keeps its previous value, which is null
		// until first set.
		SharedPreferences mySharedPreferences = getApplication().getSharedPreferences("userToken", MODE_PRIVATE); 
        isload = mySharedPreferences.getBoolean("isload", false);
        if(isload)
        {
        	userId = mySharedPreferences.getString("userId", "-1");
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume after onCreate, so a login made on another screen is picked up
		// before the next submit.
		initStatus();
	}
	
	/**
	 * 新增或者修改
	 * 提交上课学生
	 */
	private void submitStu()
	{
		String consignee = studentname_tv.getText().toString();
		String phone = phonenum_tv.getText().toString();
		// The signed list holds the same key=value pairs as the posted form, in the same order: id
		// in edit mode or userId in add mode, then consignee, then phone.
		List<String> attributes = new ArrayList<String>();
		if(mReceiver != null)
		{
			attributes.add("id="+mReceiver.getId());
		}
		else
		{
			attributes.add("userId="+userId);
		}
		attributes.add("consignee="+consignee);
		attributes.add("phone="+phone);
		String url;
		if(mReceiver != null)
		{
			url = "http://www.coursehub.example/app/member/updateReceiver.jhtml";
		}
		else
		{
			url = "http://www.coursehub.example/app/member/addReceiver.jhtml";
		}
		String sign = null;
		// If signing throws, sign stays null and the request is still posted.
		try {
			sign = Util.sign(attributes);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
	    if(mReceiver != null)
	    {
	    	params.put("id", mReceiver.getId().toString());
	    }
	    else
	    {
	    	params.put("userId", userId);
	    }
	    params.put("consignee", consignee);
	    params.put("phone", phone);
	    params.put("sign", sign);
	    
	    mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

	    	//获取数据成功会调用这里
	    	@Override
	        public void onSuccess(int statusCode, String content) {
	          	Log.d(TAG, "onSuccess");
	          	Log.i(TAG+"onSuccess",content);
	          	try {
					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					// The failure tip text comes from content only in add mode; in edit mode it
					// stays empty.
					String contentResult = "";
					if(mReceiver == null)
					{
						contentResult = result.getString("content");
					}
					// Success needs both code "200" and msg "success" as strings; any other pair
					// falls through to the tip branch.
					if("200".equals(code) && "success".equals(msg))
					{
						if(mReceiver == null)
						{
							// A new Receiver is built from the response's content.receiver object,
							// with its id string, for example "42", parsed by Long.valueOf into
							// the Long id.
							JSONObject receiverR = result.getJSONObject("content").getJSONObject("receiver");
							String consigneeR = receiverR.getString("consignee");
							String phoneR = receiverR.getString("phone");
							String idR = receiverR.getString("id");
							Boolean isDefaultR = receiverR.getBoolean("isDefault");
							mReceiver = new Receiver();
							mReceiver.setId(Long.valueOf(idR));
							mReceiver.setConsignee(consigneeR);
							mReceiver.setPhone(phoneR);
							mReceiver.setIsDefault(isDefaultR);
						}
						else
						{
							mReceiver.setConsignee(consignee);
							mReceiver.setPhone(phone);
							// The edited entry is returned with its default flag set to false,
							// whatever it was before.
							mReceiver.setIsDefault(false);
						}
		            	Intent intent = new Intent();
						intent.setClass(AddOrEditStuActivity.this.getApplicationContext(), ChooseStuActivity.class);
						Bundle mBundle = new Bundle(); 
						// The caller receives RESULT_OK with the Receiver under SER_KEY; setResult
						// only hands this intent back and does not start ChooseStuActivity.
						mBundle.putSerializable(SER_KEY, mReceiver);
						intent.putExtras(mBundle);  
						AddOrEditStuActivity.this.setResult(RESULT_OK, intent);
						AddOrEditStuActivity.this.finish();
					}
					else
					{
						Util.getTip(getApplicationContext(), contentResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }

	    	//开始执行前
	        @Override
	        public void onStart() {
	        	Log.d(TAG, "onStart");
	            AbDialogUtil.showProgressDialog(AddOrEditStuActivity.this, 0,"正在提交数据...");
	        }

	        //失败，调用
	        @Override
	        public void onFailure(int statusCode, String content,Throwable error) {
	        	// A failure only toasts the error message and leaves the screen open, so the user
	        	// can submit again.
	        	AbToastUtil.showToast(AddOrEditStuActivity.this,error.getMessage());
	        }

	        //完成后调用，失败，成功，都要掉
	        @Override
	        public void onFinish() {
	        	Log.d(TAG, "onFinish");
	        	// onFinish follows success and failure alike, so the dialog opened in onStart is
	        	// removed here after either outcome.
	        	AbDialogUtil.removeDialog(AddOrEditStuActivity.this);
	        }

	    });
	}
	
	/**
	 * 删除上课学生
	 */
	private void deleteStu()
	{
		List<String> attributes = new ArrayList<String>();
		// Delete signs and posts only the id; it is reached only from the delete action, which
		// requires mReceiver to be set.
		attributes.add("id="+mReceiver.getId());
		String url = "http://www.coursehub.example/app/member/delReceiver.jhtml";
		String sign = null;
		try {
			sign = Util.sign(attributes);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
	    params.put("id", mReceiver.getId().toString());
	    params.put("sign", sign);
	    
	    mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

	    	//获取数据成功会调用这里
	    	@Override
	        public void onSuccess(int statusCode, String content) {
	          	Log.d(TAG, "onSuccess");
	          	Log.i(TAG+"onSuccess",content);
	          	try {
					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					if("200".equals(code) && "success".equals(msg))
					{
		            	Intent intent = new Intent();
						intent.setClass(AddOrEditStuActivity.this.getApplicationContext(), ChooseStuActivity.class);
						// Result code 2 with no extras lets the caller tell a deletion from a
						// save, which returns RESULT_OK; a response with another code or msg
						// leaves the screen open with no tip.
						AddOrEditStuActivity.this.setResult(2, intent);
						AddOrEditStuActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }

	    	//开始执行前
	        @Override
	        public void onStart() {
	        	Log.d(TAG, "onStart");
	            AbDialogUtil.showProgressDialog(AddOrEditStuActivity.this, 0,"正在删除...");
	        }

	        //失败，调用
	        @Override
	        public void onFailure(int statusCode, String content,Throwable error) {
	        	AbToastUtil.showToast(AddOrEditStuActivity.this,error.getMessage());
	        }

	        //完成后调用，失败，成功，都要掉
	        @Override
	        public void onFinish() {
	        	Log.d(TAG, "onFinish");
	        	AbDialogUtil.removeDialog(AddOrEditStuActivity.this);
	        }

	    });
	}
	
}
