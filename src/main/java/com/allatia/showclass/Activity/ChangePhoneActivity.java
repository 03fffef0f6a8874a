/*
 * Lets a logged-in user move the account to a new phone number in two steps: request an SMS code
 * for the typed number, then submit the number with that code. The send button goes through
 * sendCode to post, which signs "phone=<number>" with Util and posts it via KJHttp; a
 * "200"/"success" reply locks the number field and the button and starts the 60-second MyCount,
 * whose onFinish unlocks them. The confirm button runs checkInput, then changeNumber, which signs
 * and posts memberId, username and code through the shared AbHttpUtil. On a "200"/"login success"
 * reply, updatePhoneInfo stores the new number in a per-user preferences file and the screen
 * closes.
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

public class ChangePhoneActivity extends AbActivity{
	private static final String TAG = LoginActivity.class.getSimpleName();
	private EditText changephone_ed;//手机号
	private EditText changphoneVerify_ed;//验证码
	private Button btn_cn_ok;// 确定
	private Button changephonesend_btn;//发送验证码
	/**
	 * Single countdown built in init, started only after a successful code send and cancelled in
	 * onDestroy, so onDestroy relies on init having run.
	 */
	private MyCount mc;
	private TextView actionbar_name_textview;
	private ImageView backImageView;

	//工具类
 	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.renumber);

		mAbHttpUtil = AbHttpUtil.getInstance(ChangePhoneActivity.this);
		// 10*1000 = 10000 ms timeout for the change-number request only; the KJHttp request in
		// post does not go through this object.
		mAbHttpUtil.setTimeout(10*1000);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending onTick/onFinish calls from updating views of a destroyed
		// activity.
		mc.cancel();
	}
	/* 
	 * 初始化方法
	 */
	private void init() {

		//创建一个倒计时对象
		mc = new MyCount(1000*60, 1000);

		//确定修改按钮
		btn_cn_ok = (Button) findViewById(R.id.btn_cn_ok);
		// Each button gets its own Click, but Click dispatches on the view id, so the two
		// instances behave alike.
		btn_cn_ok.setOnClickListener(new Click());

		//发送验证码
		changephonesend_btn = (Button) findViewById(R.id.changephonesend_btn);
		changephonesend_btn.setOnClickListener(new Click());

		changephone_ed = (EditText) findViewById(R.id.changephone_ed);
		changphoneVerify_ed = (EditText) findViewById(R.id.changphoneVerify_ed);

		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("修改绑定号码");

		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePhoneActivity.this.finish();
			}
		});

	}
	/*
	 * 检查输入
	 */
	private Boolean checkInput() {

		// Returns true only when both trimmed fields are non-empty; the phone is checked first, so
		// with both empty only the phone tip is shown.
		boolean b = false;
		String phone = changephone_ed.getText().toString().trim();
		String code = changphoneVerify_ed.getText().toString().trim();

		if(phone == null || "".equals(phone) || "".equals(phone.trim())){
			Util.getTip(getApplicationContext(), "手机号不能为空");
		}else if(code == null || "".equals(code) || "".equals(code.trim())){
			Util.getTip(getApplicationContext(), "验证码不能为空");
		}else{
			b = true;
		}

		return b;
	}
	/*
	 * 发送短信验证
	 */
	private void sendCode(){
		SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.cacheName,MODE_PRIVATE);  
		// The number saved at login under "username", or "-1" if none was saved; used here only to
		// refuse binding the current number again.
		String phonenum = sharedPreferences.getString("username", "-1");

		String phone = changephone_ed.getText().toString().trim();
		Log.i("```", phone);
		// An empty entry or the current number shows the error tip and sends no request.
		if (phone == null || "".equals(phone) || phonenum.equals(phone)) {
			Util.getTip(getApplicationContext(), "错误的手机号");
		} else {

			List<String> attributes = new ArrayList<String>();
			// The signed attribute list holds the same single value that post sends as "phone".
			attributes.add("phone="+phone);
			String url = "http://www.lessons.example/app/common/sendCode.jhtml";

			Util util = new Util();

			String sign = null;
			// If signing throws, sign stays null and the request is still sent with it.
			try {
				sign = util.sign(attributes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		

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
		// The callback is asynchronous and only onSuccess is overridden, so a transport failure
		// shows no tip and leaves the button clickable.
		kjh.post(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(java.util.Map<String, String> headers, byte[] t) {
				super.onSuccess(headers, t);
				KJLoger.debug("===" + headers.get("Set-Cookie"));
				Log.i("kymjs", new String(t));

				try {
					// Expects a JSON object with string fields "msg" and "code"; a missing key or
					// a non-JSON body throws JSONException, which is only printed.
					JSONObject resultOb = new JSONObject(new String(t).toString());
					String msg = resultOb.getString("msg");
					String code = resultOb.getString("code");

					//判断发送状态
					if(("200").equals(code) && ("success").equals(msg)){
						Util.getTip(getApplicationContext(), "短信已下发，请注意查收");

						//发送成功，倒计时内号码不可编辑、不可重发
						changephone_ed.setEnabled(false);
						// Keeps the requested number and the button fixed while the countdown
						// runs; MyCount.onFinish re-enables both.
						changephonesend_btn.setClickable(false);

						// Started here rather than on click, so the 60-second lock applies only
						// after the server accepts the send.
						mc.start();//倒计时
					} else {
						//否则短信发送失败提示
						Util.getTip(getApplicationContext(), "短信发送失败，请重试");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/*
	 * 更换绑定手机号
	 */
	private void changeNumber() {

		List<String> attributes = new ArrayList<String>();
		Util util = new Util();

		SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.cacheName,MODE_PRIVATE);  
		String userId = sharedPreferences.getString("userId", "-1");

		// Untrimmed text is sent, while checkInput validated trimmed copies.
		String phone = changephone_ed.getText().toString();
		String code = changphoneVerify_ed.getText().toString();

		// The signed attributes carry the same three values posted below; memberId is the stored
		// userId, "-1" if absent.
		attributes.add("memberId="+userId);
		attributes.add("username="+phone);
		attributes.add("code="+code);

		String url = "https://www.lessons.example/app/member/changeNumber.jhtml";
		String sign = null;
		try {
			sign = util.sign(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		//定义传入服务器的参数
		AbRequestParams params = new AbRequestParams();

		params.put("username", phone);
		params.put("memberId", userId);
		params.put("code", code);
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
					String msg = result.getString("msg");

					//1.根据code返回码判断收取的数据
					if (("200").equals(code) && ("login success").equals(msg)){

						//修改本地用户信息
						updatePhoneInfo();
						// Closes only after updatePhoneInfo has committed the new number.
						ChangePhoneActivity.this.finish();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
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
	 * 修改本地信息
	 */
	private void updatePhoneInfo() {
		SharedPreferences sharedPreferences = getSharedPreferences(LoginActivity.cacheName, MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", "-1");
		String username = changephone_ed.getText().toString();

		// Writes to a separate file, "showClassCache:" plus userId (userId "42" gives
		// "showClassCache:42"), not LoginActivity.cacheName, so the "username" that sendCode reads
		// is not changed here.
		String cacheName = "showClassCache:"+userId;		//增加个人缓存标志
		SharedPreferences mySharedPreferences1 = this.getSharedPreferences(cacheName, 
		ChangePhoneActivity.MODE_PRIVATE);

		//实例化SharedPreferences.Editor对象
		SharedPreferences.Editor editor = mySharedPreferences1.edit();

		editor.putString("userId", userId);
		editor.putString("username", username);
		//提交当前数据
		editor.commit();
	}


	/*
	 * 内部类 onClick
	 */
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Send triggers sendCode directly; confirm calls changeNumber only after checkInput
			// passes.
			switch (v.getId()) {
			//点击发送验证码
			case R.id.changephonesend_btn:
				sendCode();
				break;
				//点击确定按钮

			case R.id.btn_cn_ok:
				if (checkInput()) {
					changeNumber();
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
			// Restores the idle look and unlocks the field and button that the successful send
			// locked.
			changephonesend_btn.setClickable(true);// 设置按钮可点
			changephone_ed.setEnabled(true);
			changephonesend_btn.setText("获取验证码");
			changephonesend_btn.setTextColor(Color.rgb(51, 181, 229));
			changephonesend_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_s_stoke_corners));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 倒计时进行中
			// Integer division gives whole seconds; 59500 ms left shows "请等待59秒".
			changephonesend_btn.setText("请等待" + millisUntilFinished / 1000 + "秒");
			changephonesend_btn.setTextColor(Color.WHITE);
			changephonesend_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_corners));
		}
	}
}
