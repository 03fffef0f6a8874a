/*
 * Lets a user sign in either with a username and password or with a phone number and SMS code, and
 * switches between the two forms within one screen by toggling two layouts. Each login posts form
 * parameters through mAbHttpUtil. On a "200" code, a background thread copies the returned member
 * fields into a per-user preferences file named after the user id. It then writes that file name,
 * the id, the username and the token into the common "userToken" file and closes the screen. The
 * send-code button is disabled on tap and comes back on a send failure, on an empty phone number,
 * or when the MyCount countdown ends.
 */
package com.allatia.showclass.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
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

public class LoginActivity extends AbActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Set by either login to "showClassCache:" plus the user id, from a worker thread; it stays
	 * null in this process until a login succeeds.
	 */
	public static String cacheName;
	private EditText mobileEditText;
	private EditText mobileVerifyEditText;
	private TextView  usernameEditText, passwordEditText;
	private ImageView backImageView;
	private TextView actionbar_name_textview, actionbar_right_textview,
			forgetPasswprdTextView, accountLoginTextView,
			MobileVerificationCodeLogin;
	private LinearLayout accountLogin, mobileLogin;
	private Button account_btn,codeLogin_btn, sendCode_btn;

	/**
	 * Drives the wait label on the send-code button; it is started only after the server confirms
	 * the SMS was sent.
	 */
	private MyCount mc;

	/**
	 * One client shared by both login requests; its 10000 ms (10 s) timeout is set in onCreate
	 * before any request can be made.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN shifts the window so the focused field stays visible instead of resizing the
		// layout under the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.login);
		mAbHttpUtil = AbHttpUtil.getInstance(this);

		// 设置超时
		mAbHttpUtil.setTimeout(10000);
		// init must run first, because initData writes into usernameEditText, which init looks up.
		init();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks so onTick and onFinish do not touch the button after the
		// screen is gone; mc is always created in init during onCreate.
		mc.cancel();
	}

	private void init() {

		// 60 * 1000 = 60000 ms in total with one tick every 1000 ms, so the button waits about a
		// minute before it can be pressed again.
		mc = new MyCount(60 * 1000, 1000);

		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("账号登录");

		accountLogin = (LinearLayout) findViewById(R.id.accountLogin);
		mobileLogin = (LinearLayout) findViewById(R.id.mobileLogin);
		sendCode_btn = (Button) findViewById(R.id.sendCode_btn);
		// Every control gets its own Click instance, and each one dispatches on the view id in the
		// same switch.
		sendCode_btn.setOnClickListener(new Click());
		codeLogin_btn = (Button) findViewById(R.id.codelogin_btn);
		codeLogin_btn.setOnClickListener(new Click());
		MobileVerificationCodeLogin = (TextView) findViewById(R.id.MobileVerificationCodeLogin);
		MobileVerificationCodeLogin.setOnClickListener(new Click());
		accountLoginTextView = (TextView) findViewById(R.id.accountLoginTextView);
		accountLoginTextView.setOnClickListener(new Click());
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new Click());
		forgetPasswprdTextView = (TextView) findViewById(R.id.forgetPasswprdTextView);
		forgetPasswprdTextView.setOnClickListener(new Click());
		actionbar_right_textview = (TextView) findViewById(R.id.actionbar_right_textview);
		actionbar_right_textview.setOnClickListener(new Click());
		account_btn = (Button) findViewById(R.id.account_btn);
		account_btn.setOnClickListener(new Click());
		usernameEditText = (TextView) findViewById(R.id.usernameEditText);
		passwordEditText = (TextView) findViewById(R.id.passwordEditText);
		mobileEditText = (EditText) findViewById(R.id.mobileEditText);
		mobileVerifyEditText = (EditText) findViewById(R.id.mobileVerifyEditText);

	}

	private void initData() {

		// This is the same "userToken" file that a successful login writes "eUsername" into. The
		// "-1" default marks a missing key, so on a first launch the username field stays empty.
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"userToken", Activity.MODE_PRIVATE);
		String eUsername = mySharedPreferences.getString("eUsername", "-1");
		if (!"-1".equals(eUsername)) {
			usernameEditText.setText(eUsername);
		}
	}

	/**
	 * Routes taps by view id. The two form switches only change which LinearLayout is visible and
	 * the action bar title, so typed text in the hidden form is kept.
	 */
	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backImageView:
				finish();
				break;
			case R.id.actionbar_right_textview:// 跳转到注册页面
				startActivity(new Intent(LoginActivity.this,
						RegisterActivity.class));
				// Going to registration removes the login screen, while forgot password (below)
				// leaves it on the back stack.
				finishActivity();
				break;
			case R.id.forgetPasswprdTextView:// 忘记密码
				startActivity(new Intent(LoginActivity.this,
						FindPasswordActivity.class));
				break;
			case R.id.account_btn:
				accountLoginU();
				break;
			case R.id.MobileVerificationCodeLogin: // 验证码登录切换
				accountLogin.setVisibility(View.GONE);
				mobileLogin.setVisibility(View.VISIBLE);
				actionbar_name_textview.setText("验证码登录");
				break;
			case R.id.sendCode_btn:// 发送验证码
				// Disabled before the request so repeated taps cannot send duplicate SMS requests
				// while one is in flight; sendCode and its callbacks re-enable it on every path
				// except a confirmed send.
				sendCode_btn.setClickable(false);
				sendCode();
				break;
			case R.id.codelogin_btn:// 验证码登录
				codeLoginU();
				break;
			case R.id.accountLoginTextView:// 密码登录
				mobileLogin.setVisibility(View.GONE);
				accountLogin.setVisibility(View.VISIBLE);
				actionbar_name_textview.setText("账号登录");
				break;
			}
		}
	}

	/**
	 * toggleSoftInput flips the keyboard's current state when the input method reports itself
	 * active, and then the activity finishes.
	 */
	private void finishActivity() {
		// 收起键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
		finish();

	}

	/*************************** 账号登录 ****************************************/

	private void accountLoginU() {
		// The fields are sent as "key=value" strings that Util.preparemAbHttpUtilparams turns into
		// request parameters. The password goes through Util.md5 before it enters the list.
		List<String> attributes = new ArrayList<String>();
		String phone = usernameEditText.getText().toString();
		String password = Util.md5(passwordEditText.getText().toString());
		attributes.add("username=" + phone);
		attributes.add("password=" + password);

		String url = "https://www.lessonapp.example/app/member/login.jhtml";

		try {
			// If building the parameters throws UnsupportedEncodingException, the exception is
			// printed and no request, dialog or tip follows.
			mAbHttpUtil.post(url, Util.preparemAbHttpUtilparams(attributes),
					new AbStringHttpResponseListener() {

						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d(TAG, "onSuccess");
							Log.i(TAG + "onSuccess", "response received");

							try {
								JSONObject result = new JSONObject(content);
								String code = result.getString("code");
								String msg = result.getString("msg");
								// The server's msg is shown whatever the code is, so success and
								// failure messages both reach the user here.
								Util.getTip(getApplicationContext(), msg);
								if ("200".equals(code)) {

									// Parsing and the preference writes run on a new thread, which
									// reads result from the enclosing callback. Every member field
									// is read before anything is written, so any missing key
									// throws JSONException first. In that case neither preference
									// file nor cacheName changes, and the screen stays open.
									new Thread() {
										@Override
										public void run() {
											try {
												JSONObject getContent = result
														.getJSONObject("content");
												JSONObject contentinfo = getContent
														.getJSONObject("member");

												String userId = contentinfo
														.getString("id");// 用户Id
												String username = contentinfo
														.getString("username");
												Boolean isEnabled = contentinfo
														.getBoolean("isEnabled");
												Boolean isLocked = contentinfo
														.getBoolean("isLocked");
												String name = contentinfo
														.getString("name");
												String gender = contentinfo
														.getString("gender");
												String headUrl = contentinfo
														.getString("headUrl");
												String phone = contentinfo
														.getString("phone");
												String token = contentinfo
														.getString("token");
												String nickName = contentinfo
														.getString("nickName");
												String balance = contentinfo
														.getString("balance");
												String couponCodeSize = getContent
														.getString("couponCodeSize");
												// Example: id "15" gives "showClassCache:15", so
												// each user's profile lives in its own file and a
												// later login by another user leaves it in place.
												cacheName = "showClassCache:"
														+ userId;

												Log.i(TAG + " userId", userId);
												// The per-user file holds the whole profile plus
												// isload and couponCodeSize; couponCodeSize comes
												// from content, not from member.
												SharedPreferences mySharedPreferences = getSharedPreferences(
														cacheName,
														Activity.MODE_PRIVATE);
												SharedPreferences.Editor editor = mySharedPreferences
														.edit();
												editor.putString("userId",
														userId);
												editor.putString("username",
														username);
												editor.putBoolean("isEnabled",
														isEnabled);
												editor.putBoolean("isLocked",
														isLocked);
												editor.putString("name", name);
												editor.putString("gender",
														gender);
												editor.putString("headUrl",
														headUrl);
												editor.putString("phone", phone);
												editor.putString("token", token);
												editor.putString("nickName",
														nickName);
												editor.putString("balance",
														balance);
												editor.putBoolean("isload",
														true);
												editor.putString(
														"couponCodeSize",
														couponCodeSize);
												// commit writes synchronously, which is fine on this
												// worker thread. It finishes before the "userToken"
												// file is updated to point at this user's file.
												editor.commit();

												// "userToken" acts as the pointer to the current
												// user: the file name in cacheName, the id, the
												// token, and eUsername, which initData reads back to
												// prefill the username.
												SharedPreferences mySharedPreferences1 = getSharedPreferences(
														"userToken",
														Activity.MODE_PRIVATE);
												SharedPreferences.Editor editor1 = mySharedPreferences1
														.edit();
												editor1.putString("userId",
														userId);
												editor1.putString("cacheName",
														cacheName);
												editor1.putString("eUsername",
														username);
												editor1.putString("eToken",
														token);
												editor1.putBoolean("isload",
														true);
												editor1.commit();

												finishActivity();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}.start();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// 开始执行前
						@Override
						public void onStart() {
							Log.d(TAG, "onStart");
							// The progress dialog opened here is removed in onFinish, which runs
							// after either success or failure.
							AbDialogUtil.showProgressDialog(LoginActivity.this,
									0, "正在登陆...");
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// A transport or HTTP failure shows the throwable's message as a
							// toast; the JSON in content is not read on this path.
							AbToastUtil.showToast(LoginActivity.this,
									error.getMessage());
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							Log.d(TAG, "onFinish");
							AbDialogUtil.removeDialog(LoginActivity.this);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/*************************** 验证码登录 ****************************************/

	private void codeLoginU() {
		// Follows the same flow as the account login, but sends the phone as username with the SMS
		// code unhashed, and stores no couponCodeSize.
		List<String> attributes = new ArrayList<String>();
		String phone = mobileEditText.getText().toString();
		String code = mobileVerifyEditText.getText().toString();
		attributes.add("username=" + phone);
		attributes.add("code=" + code);

		String url = "https://www.lessonapp.example/app/member/codeLogin.jhtml";

		try {
			mAbHttpUtil.post(url, Util.preparemAbHttpUtilparams(attributes),
					new AbStringHttpResponseListener() {

						// 获取数据成功会调用这里
						@Override
						public void onSuccess(int statusCode, String content) {
							Log.d(TAG, "onSuccess");
							Log.i(TAG + "onSuccess", "response received");

							try {
								JSONObject result = new JSONObject(content);
								String code = result.getString("code");
								String msg = result.getString("msg");
								// Only non-200 replies produce a tip: "400" with msg "code error"
								// becomes the local wrong-code text, and any other failure shows
								// the server's msg.
								if ("200".equals(code)) {

									new Thread() {
										@Override
										public void run() {
											try {
												JSONObject getContent = result
														.getJSONObject("content");
												JSONObject contentinfo = getContent
														.getJSONObject("member");

												String userId = contentinfo
														.getString("id");// 用户Id
												String username = contentinfo
														.getString("username");
												Boolean isEnabled = contentinfo
														.getBoolean("isEnabled");
												Boolean isLocked = contentinfo
														.getBoolean("isLocked");
												String name = contentinfo
														.getString("name");
												String gender = contentinfo
														.getString("gender");
												String headUrl = contentinfo
														.getString("headUrl");
												String phone = contentinfo
														.getString("phone");
												String token = contentinfo
														.getString("token");
												String nickName = contentinfo
														.getString("nickName");
												String balance = contentinfo
														.getString("balance");
												cacheName = "showClassCache:"
														+ userId;

												Log.i(TAG + " userId", userId);
												SharedPreferences mySharedPreferences = getSharedPreferences(
														cacheName,
														Activity.MODE_PRIVATE);
												SharedPreferences.Editor editor = mySharedPreferences
														.edit();
												editor.putString("userId",
														userId);
												editor.putString("username",
														username);
												editor.putBoolean("isEnabled",
														isEnabled);
												editor.putBoolean("isLocked",
														isLocked);
												editor.putString("name", name);
												editor.putString("gender",
														gender);
												editor.putString("headUrl",
														headUrl);
												editor.putString("phone", phone);
												editor.putString("token", token);
												editor.putString("nickName",
														nickName);
												editor.putString("balance",
														balance);
												editor.putBoolean("isload",
														true);
												editor.commit();

												SharedPreferences mySharedPreferences1 = getSharedPreferences(
														"userToken",
														Activity.MODE_PRIVATE);
												SharedPreferences.Editor editor1 = mySharedPreferences1
														.edit();
												editor1.putString("userId",
														userId);
												editor1.putString("cacheName",
														cacheName);
												editor1.putString("eUsername",
														username);
												editor1.putString("eToken",
														token);
												editor1.putBoolean("isload",
														true);
												editor1.commit();

												finishActivity();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}.start();
								} else if ("400".equals(code)
										&& "code error".equals(msg)) {
									Util.getTip(getApplicationContext(), "验证码错误");
								} else {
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
							AbDialogUtil.showProgressDialog(LoginActivity.this,
									0, "正在登陆...");
						}

						// 失败，调用
						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							AbToastUtil.showToast(LoginActivity.this,
									error.getMessage());
						}

						// 完成后调用，失败，成功
						@Override
						public void onFinish() {
							Log.d(TAG, "onFinish");
							AbDialogUtil.removeDialog(LoginActivity.this);
						}

					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reached with the button already disabled by onClick, so the empty-phone branch below must
	 * re-enable it. The phone is trimmed, so a field that holds only spaces counts as empty.
	 */
	private void sendCode() {
		
		String phone = mobileEditText.getText().toString().trim();
		if (phone != null && !"".equals(phone)) {
			
			List<String> attributes = new ArrayList<String>();
			attributes.add("phone=" + phone);

			String url = "http://www.lessonapp.example/app/common/sendCode.jhtml";
			String sign = null;
			try {
				// The signature is computed over the same "phone=<number>" list. If Util.sign
				// throws, sign stays null and the request is still sent.
				sign = Util.sign(attributes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			post(url, sign, phone);
		} else {
			Util.getTip(getApplicationContext(), "请输入手机号码");
			sendCode_btn.setClickable(true);
		}
	}

	/**
	 * Uses a separate KJHttp client and sends "phone" and "sign" as form fields. A send counts as
	 * done only when code is "200" and msg is "success". Only then does the countdown start, and
	 * it keeps the button disabled until MyCount.onFinish. Any other code, an unparsable body or a
	 * transport failure re-enables the button at once.
	 */
	private void post(String url, String sign, String phone) {
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("phone", phone);
		params.put("sign", sign);
		
		kjh.post(url, params, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				super.onSuccess(headers, t);
				// Logs the response's Set-Cookie header and the raw body for debugging; neither is
				// stored.
				KJLoger.debug("===" + headers.get("Set-Cookie"));
				Log.i("kymjs", new String(t));
				try {
					JSONObject resultOb = new JSONObject(new String(t)
							.toString());
					String msg = resultOb.getString("msg");
					String code = resultOb.getString("code");
					if ("200".equals(code) && "success".equals(msg)) {
						Util.getTip(getApplicationContext(), "短信已下发，请注意查收");
						mc.start();
					} else {
						Util.getTip(getApplicationContext(), "短信发送失败，请重试");
						sendCode_btn.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.getTip(getApplicationContext(), "短信发送失败，请重试");
					sendCode_btn.setClickable(true);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Util.getTip(getApplicationContext(), "短信发送失败，请重试");
				sendCode_btn.setClickable(true);
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		/**
		 * Passes the total duration and tick interval straight to CountDownTimer; init uses 60000
		 * and 1000.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Restores the idle look: clickable again, the original label, text colour 0x33b5e5, and
		 * the blue bordered drawable.
		 */
		@Override
		public void onFinish() {
			sendCode_btn.setClickable(true);
			sendCode_btn.setText("获取验证码");
			sendCode_btn.setTextColor(Color.rgb(0x33, 0xb5, 0xe5));
			sendCode_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blue_button_s_stoke_corners));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining milliseconds are shown as whole seconds by integer division. For
			// example, 42700 ms becomes 42700 / 1000 = 42, shown as "请等待42秒", on the grey drawable
			// with white text.
			sendCode_btn.setText("请等待" + millisUntilFinished / 1000 + "秒");
			sendCode_btn.setTextColor(Color.WHITE);
			sendCode_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gray_button_corners));
		}
	}
}
