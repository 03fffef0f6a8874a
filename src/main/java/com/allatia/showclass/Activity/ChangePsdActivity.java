/*
 * Lets the logged-in user set a new password after confirming an SMS code sent to the number saved
 * at login. init shows that stored number. The send button disables itself in Click, then sendCode
 * and post sign "phone=<number>" with Util and post it via KJHttp; a "200"/"success" reply starts
 * the 60-second MyCount, and every failure path re-enables the button. The confirm button runs
 * checkInput, then changePsd, which MD5-hashes the new password, signs the request and posts it
 * through the shared AbHttpUtil, closing the screen on code "200". The send button's clickability
 * is the state these paths pass between them.
 */
package com.allatia.showclass.Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class ChangePsdActivity extends AbActivity {
	public static final String TAG = ChangePsdActivity.class.getSimpleName();

	private EditText changePsd_ed;//新密码
	private EditText changeVerify_ed;//验证码
	private Button btn_ok;//确定
	private Button change_sendCode;//发送验证码
	private TextView user_phone;//显示电话号
	/**
	 * Number read from login preferences in init, "-1" when none is stored.
	 */
	private String phonenum;
	private MyCount mc;

	//工具类
	private AbHttpUtil mAbHttpUtil = null;

	private TextView actionbar_name_textview;
	private ImageView backImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.repassword);


		mAbHttpUtil = AbHttpUtil.getInstance(ChangePsdActivity.this);
		mAbHttpUtil.setTimeout(10*1000);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it cannot update views after destruction; needs init to have
		// created mc.
		mc.cancel();
	}
	/* 
	 * 初始化方法
	 */
	private void init() {

		//创建一个倒计时对象
		mc = new MyCount(1000*60, 1000);
		//用户电弧号码
		user_phone = (TextView) findViewById(R.id.user_phone);
		//发送验证码
		change_sendCode = (Button) findViewById(R.id.change_sendCode);
		change_sendCode.setOnClickListener(new Click());
		//输入新密码和验证码
		changePsd_ed = (EditText) findViewById(R.id.changePsd_ed);
		changeVerify_ed = (EditText) findViewById(R.id.changeVerify_ed);
		//确定按钮
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new Click());
		//获取电话号码
		SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.cacheName,MODE_PRIVATE);  
		phonenum = sharedPreferences.getString("username", "-1");
		// "-1" is the read default, so the label is only filled when a real number was stored;
		// sendCode later reads the label, not this field.
		if(phonenum != null && !"-1".equals(phonenum) ){
			user_phone.setText(phonenum);
		}


		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("修改登录密码");

		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePsdActivity.this.finish();
			}
		});
	}
	/*
	 * 检查输入
	 */
	private Boolean checkInput() {

		// True only when both trimmed fields are non-empty; the code is checked before the
		// password, so with both empty only the code tip appears.
		boolean b = false;
		String code = changeVerify_ed.getText().toString().trim();
		String password = changePsd_ed.getText().toString().trim();

		if(code == null || "".equals(code) || "".equals(code.trim())){
			Util.getTip(getApplicationContext(), "验证码不能为空");
		}else if(password == null || "".equals(password) || "".equals(password.trim())){
			Util.getTip(getApplicationContext(), "密码不能为空");
		}else{
			b = true;
		}

		return b;
	}

	/*
	 * 发送短信验证
	 */
	private void sendCode(){
		// The number comes from the label set in init, so nothing typed can change which phone
		// receives the code.
		String phone = user_phone.getText().toString().trim();
		Log.i("```", phone);
		if (phone == null || "".equals(phone)) {
			Util.getTip(getApplicationContext(), "错误的手机号");
			// Click already made the button unclickable before calling sendCode, so this early
			// exit must restore it.
			change_sendCode.setClickable(true);
		} else {

			List<String> attributes = new ArrayList<String>();
			attributes.add("phone="+phone);
			String url = "http://www.lessons.example/app/common/sendCode.jhtml";

			Util util = new Util();

			String sign = null;
			try {
				sign = util.sign(attributes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
			// A signing exception leaves sign null, and the request is still posted.
			post(url, sign, phone);
		}
	}
	/*
	 * KJHttp post
	 * @param url: 请求的url
	 * @param sign: 签名
	 * @param phone: 手机号
	 */
	private void post(String url, String sign, String phone) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("phone", phone);
		params.put("sign", sign);
		// Both onSuccess and onFailure are handled, so a rejected reply, an unparsable body or a
		// transport error each re-enables the send button.
		kjh.post(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(java.util.Map<String, String> headers, byte[] t) {
				super.onSuccess(headers, t);
				KJLoger.debug("===" + headers.get("Set-Cookie"));
				Log.i("kymjs", new String(t));

				try {
					JSONObject resultOb = new JSONObject(new String(t).toString());
					String msg = resultOb.getString("msg");
					String code = resultOb.getString("code");

					//判断发送状态
					if(("200").equals(code) && ("success").equals(msg)){
						Util.getTip(getApplicationContext(), "短信已下发，请注意查收");

						// The button stays unclickable while the countdown runs; MyCount.onFinish
						// restores it.
						mc.start();//倒计时
					} else {
						//否则短信发送失败提示，并允许重试
						Util.getTip(getApplicationContext(), "短信发送失败，请重试");
						change_sendCode.setClickable(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Util.getTip(getApplicationContext(), "短信发送失败，请重试");
					change_sendCode.setClickable(true);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Util.getTip(getApplicationContext(), "短信发送失败，请重试");
				change_sendCode.setClickable(true);
			}

		});
	}

	private void changePsd() {

		List<String> attributes = new ArrayList<String>();
		Util util = new Util();

		SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.cacheName,MODE_PRIVATE);  
		String userId = sharedPreferences.getString("userId", "-1");

		String code = changeVerify_ed.getText().toString();
		// The untrimmed text is hashed via util.md5, and only that hash goes into both the signed
		// list and the posted params.
		String password = util.md5(changePsd_ed.getText().toString());
		
		attributes.add("userId="+userId);
		attributes.add("code="+code);
		// The constant oldPassword appears identically in the signed list and in the params below;
		// the screen never asks for the old password.
		attributes.add("oldPassword="+"123");
		attributes.add("newPassword="+password);

		String url = "https://www.lessons.example/app/member/changePassword.jhtml";
		String sign = null;
		try {
			sign = util.sign(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		//定义传入服务器的参数
		AbRequestParams params = new AbRequestParams();

		params.put("code", code);
		params.put("userId", userId);
		params.put("newPassword", password);
		params.put("oldPassword", "123");
		params.put("sign", sign);
		//异步方式提交
		mAbHttpUtil.post(url, params,new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.i(TAG+"onSuccess",content);

				try {

					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					// msg is read but not used; a missing "msg" key still throws and skips the
					// code check.
					result.getString("msg");

					//1.根据code返回码判断收取的数据
					if (("200").equals(code)){
						// Any other code re-enables the send button so a fresh code can be
						// requested.
						ChangePsdActivity.this.finish();
					} else {
						//如果错误
						change_sendCode.setClickable(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// A transport failure is only logged; no tip is shown and the button state is
				// unchanged.
				Log.d(TAG, "onFailure");
			}


			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}
		});




	}
	/*
	 * 内部类 onClick
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//点击发送验证码

			case R.id.change_sendCode:
				// Disabling before the request blocks repeated taps while the send is in flight.
				change_sendCode.setClickable(false);
				sendCode();
				break;
				//点击确定按钮
			case R.id.btn_ok:
				if (checkInput()) {
					changePsd();
				}
				break;

			default:
				break;
			}
		}

	}
	/*
	 * 成员内部类，倒计时
	 */
	class MyCount extends CountDownTimer {
		/**
		 * init passes 60000 ms total with 1000 ms steps.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables sending after the 60 seconds and restores the idle text and style.
			change_sendCode.setClickable(true);// 设置按钮可点
			change_sendCode.setText("获取验证码");
			change_sendCode.setTextColor(Color.rgb(51, 181, 229));
			change_sendCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_s_stoke_corners));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 倒计时进行中
			// Integer division shows whole seconds; 30999 ms left shows "请等待30秒".
			change_sendCode.setText("请等待" + millisUntilFinished / 1000 + "秒");
			change_sendCode.setTextColor(Color.WHITE);
			change_sendCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_corners));
		}
	}

}
