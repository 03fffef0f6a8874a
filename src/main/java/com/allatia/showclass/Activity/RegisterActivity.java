/*
 * Registers a new account in two network steps: a tap on the send-code button posts the phone
 * number through KJHttp to request an SMS code, and a tap on register posts phone, code and hashed
 * password through the shared AbHttpUtil instance. Each request carries a sign value built by
 * Util.sign from the same fields written as name=value strings. The send-code button is disabled
 * on tap and made clickable again either by an error path or by the 60-second MyCount timer, which
 * starts only after the server reports success.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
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
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class RegisterActivity extends AbActivity {
	public static final String TAG = RegisterActivity.class.getSimpleName();
	private TextView actionbar_name_textview;
	private TextView actionbar_right_textview;
	private Button registerBtn;
	private EditText mobileEditText, mobileVerifyEditText, passwordEditText;
	private ImageView backImageView;
	private AbHttpUtil mAbHttpUtil = null;
	private Button sendCodeBtn;
	/**
	 * Countdown that locks the send-code button after a successful SMS request; it is created in
	 * init during onCreate, so it already exists when onDestroy cancels it.
	 */
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Only RegisterU uses this instance and its 10000 timeout; the send-code request goes
		// through its own KJHttp client instead.
		mAbHttpUtil.setTimeout(10000);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so the timer no longer updates sendCodeBtn once the activity is
		// gone.
		mc.cancel();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 60000 ms in total with a tick every 1000 ms, so the button counts down about sixty times
		// before onFinish restores it.
		mc = new MyCount(60000, 1000);

		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("注册新账号");

		actionbar_right_textview = (TextView) findViewById(R.id.actionbar_right_textview);
		actionbar_right_textview.setText("登录");
		mobileEditText = (EditText) findViewById(R.id.mobileEditText);
		mobileVerifyEditText = (EditText) findViewById(R.id.mobileVerifyEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		actionbar_right_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
				// Finishing here removes the register screen from the back stack, so pressing back
				// on the login screen does not return to it.
				finish();
			}
		});

		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		sendCodeBtn = (Button) findViewById(R.id.sendCodeBtn);
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled before the request so repeated taps cannot send several SMS requests;
				// every failure branch below must make it clickable again.
				sendCodeBtn.setClickable(false);
				sendCode();
			}
		});

		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration is only attempted when phone, code and password are all non-empty
				// after trimming.
				if (checkInput())
					RegisterU();
			}
		});
	}

	/**
	 * 检查输入
	 */
	private Boolean checkInput() {
		String phone = mobileEditText.getText().toString().trim();
		String code = mobileVerifyEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		// Text from getText().toString() is not null, so in practice only the empty checks decide,
		// and only the first empty field is reported.
		if (phone == null || "".equals(phone) || "".equals(phone.trim())) {
			Util.getTip(getApplicationContext(), "手机号不能为空");
			return false;
		} else if (code == null || "".equals(code) || "".equals(code.trim())) {
			Util.getTip(getApplicationContext(), "验证码不能为空");
			return false;
		} else if (password == null || "".equals(password) || "".equals(password.trim())) {
			Util.getTip(getApplicationContext(), "密码不能为空");
			return false;
		}
		return true;
	}

	/**
	 * 发送验证码
	 */
	private void sendCode() {
		String phone = mobileEditText.getText().toString().trim();
		// An empty number stops before any request is made, so the button is made clickable again
		// here rather than in a callback.
		if (phone == null || "".equals(phone)) {
			Util.getTip(getApplicationContext(), "请输入手机号码");
			sendCodeBtn.setClickable(true);
			return;
		} else {
			List<String> attributes = new ArrayList<String>();
			attributes.add("phone=" + phone);

			String url = "http://www.lessons.example/app/common/sendCode.jhtml";
			// If signing throws, sign stays null and the request is still sent with that value.
			String sign = null;
			try {
				sign = Util.sign(attributes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			post(url, sign, phone);
		}
	}

	private void post(String url, String sign, String phone) {

		KJHttp kjh=new KJHttp();
		HttpParams params=new HttpParams();
		params.put("phone", phone);
		params.put("sign",sign);
		kjh.post(url,params,new HttpCallBack() {
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				super.onSuccess(headers, t);
				KJLoger.debug("===" + headers.get("Set-Cookie"));
				Log.i("kymjs", new String(t));
				try {
					JSONObject resultOb = new JSONObject(new String(t)
							.toString());
					String msg = resultOb.getString("msg");
					String code = resultOb.getString("code");
					// Both fields must match: a code of "200" with any other msg is still treated
					// as a failed send.
					if ("200".equals(code) && "success".equals(msg)) {
						Util.getTip(getApplicationContext(), "短信已下发，请注意查收");
						// The button stays unclickable here; only MyCount.onFinish makes it
						// clickable again once the countdown ends.
						mc.start();
					} else {
						Util.getTip(getApplicationContext(), "短信发送失败，请重试");
						sendCodeBtn.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.getTip(getApplicationContext(), "短信发送失败，请重试");
					sendCodeBtn.setClickable(true);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Util.getTip(getApplicationContext(), "短信发送失败，请重试");
				sendCodeBtn.setClickable(true);
			}
		});
	}

	private void RegisterU() {
		List<String> attributes = new ArrayList<String>();
		Util util = new Util();
		String phone = mobileEditText.getText().toString();
		String code = mobileVerifyEditText.getText().toString();
		// The password is hashed before it is both signed and sent, so only the md5 value leaves
		// the device; phone and code are taken untrimmed here, unlike in checkInput.
		String password = util.md5(passwordEditText.getText().toString());

		// The signed names must match the posted parameter names below; for example, username
		// carries the phone number in both places.
		attributes.add("username=" + phone);
		attributes.add("code=" + code);
		attributes.add("password=" + password);

		String url = "https://www.lessons.example/app/member/register.jhtml";
		String sign = null;
		try {
			sign = Util.sign(attributes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		params.put("username", phone);
		params.put("code", code);
		params.put("password", password);
		params.put("sign", sign);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.i(TAG + "onSuccess", content);
				try {
					JSONObject result = new JSONObject(content);
					String code = result.getString("code");
					String msg = result.getString("msg");
					// Only the code decides success; msg is shown in the progress dialog while the
					// screen switches to login.
					if ("200".equals(code)) {
						// 显示对话框
						AbDialogUtil.showProgressDialog(RegisterActivity.this, 0, msg.toString() + "...");
						startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
						finish();
					} else {
						// A rejected registration makes the send-code button clickable again so a
						// new code can be requested, even while the countdown is still running.
						sendCodeBtn.setClickable(true);
						Util.getTip(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 开始执行前
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				AbDialogUtil.showProgressDialog(RegisterActivity.this, 0, "正在注册...");
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Shows the throwable's message; the progress dialog is closed separately in
				// onFinish.
				AbToastUtil.showToast(RegisterActivity.this, error.getMessage());
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				// Closes the progress dialog opened in onStart.
				AbDialogUtil.removeDialog(RegisterActivity.this);
			}

		});
	}

	/**
	 * Declared as an inner class so its callbacks can reach sendCodeBtn and the activity's
	 * resources directly.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			sendCodeBtn.setClickable(true);
			sendCodeBtn.setText("获取验证码");
			sendCodeBtn.setTextColor(Color.rgb(51, 181, 229));
			// Restores the blue outlined style that onTick replaced with the gray one.
			sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_s_stoke_corners));
		}

		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time; for example, 59400 ms left shows as
			// 59 seconds.
			sendCodeBtn.setText("请等待" + millisUntilFinished / 1000 + "秒");
			sendCodeBtn.setTextColor(Color.WHITE);
			sendCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_button_corners));

		}
	}
}
