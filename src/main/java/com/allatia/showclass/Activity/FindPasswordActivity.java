/*
 * Runs a two-step password reset screen. On the first panel, the send-code button calls sendCode.
 * That method signs the phone number and posts it through KJHttp, and a successful reply starts
 * the MyCount countdown, which keeps the button locked. The next-step button only checks that the
 * phone and code fields are filled before it swaps to the second panel. There, findPsd posts the
 * phone, the code, the MD5 of the new password and a signature through mAbHttpUtil. A "200" reply
 * opens LoginActivity and closes this screen. The button's clickable flag and the single countdown
 * instance are the state these callbacks share.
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
import android.widget.LinearLayout;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

public class FindPasswordActivity extends AbActivity {
	public final static String TAG = FindPasswordActivity.class.getSimpleName();
	private AbHttpUtil mAbHttpUtil = null;
	private Button find_sendcode, next_step_btn, findPsd_btn;
	private EditText mobile_code_ed, mobile_ed;
	private LinearLayout setNewPassword, findPaswordLL;
	/**
	 * Countdown that init creates once. Only a successful send-code reply starts it, and onDestroy
	 * cancels it.
	 */
	private MyCount mc;
	private ImageView backImageView;
	private TextView actionbar_name_textview;
	private EditText newPasswordEditText, reNewPasswordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpasword);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The 10000 ms timeout is set on mAbHttpUtil, which only findPsd uses. sendCode posts
		// through a separate KJHttp object.
		mAbHttpUtil.setTimeout(10000);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		// This depends on init having created mc during onCreate.
		mc.cancel();
	}

	private void init() {
		// Runs 60000 ms in total with a tick every 1000 ms, so the button label counts down whole
		// seconds from about 60.
		mc = new MyCount(60000, 1000);
		findPsd_btn = (Button) findViewById(R.id.findPsd_btn);
		newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
		reNewPasswordEditText = (EditText) findViewById(R.id.reNewPasswordEditText);
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("找回密码");
		mobile_code_ed = (EditText) findViewById(R.id.mobile_code_ed);
		mobile_ed = (EditText) findViewById(R.id.mobile_ed);
		find_sendcode = (Button) findViewById(R.id.find_sendcode);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);
		setNewPassword = (LinearLayout) findViewById(R.id.setNewPassword);
		findPaswordLL = (LinearLayout) findViewById(R.id.findPaswordLL);
		
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		find_sendcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps cannot send several codes. It is
				// re-enabled by any reply but a success, a failed request or the countdown finishing.
				find_sendcode.setClickable(false);
				sendCode();
			}
		});

		next_step_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only checks that both fields are non-empty. The code itself is first checked
				// when findPsd sends it with the new password.
				if (mobile_ed.getText().toString().equals("")
						|| mobile_code_ed.getText().toString().equals("")) {
					Util.getTip(getApplicationContext(), "请填写信息");
				} else {
					// Hiding the first panel keeps the phone and code fields and their text, and
					// findPsd reads them later.
					findPaswordLL.setVisibility(View.GONE);
					setNewPassword.setVisibility(View.VISIBLE);
					actionbar_name_textview.setText("设置新密码");
				}
			}
		});
		findPsd_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPsd = newPasswordEditText.getText().toString();
				String reNewPsd = reNewPasswordEditText.getText().toString();
				// Both entries must be equal and non-empty. For example, "abc" and "abc" goes on
				// to findPsd, while "abc" and "abd", or two empty fields, shows the error tip.
				if (newPsd.equals(reNewPsd) && !newPsd.equals("")
						&& !reNewPsd.equals("")) {
					findPsd();
				} else {
					Util.getTip(getApplicationContext(), "密码填写错误");
				}
			}
		});
	}

	private void findPsd() {
		List<String> attributes = new ArrayList<String>();
		String phone = mobile_ed.getText().toString();
		String code = mobile_code_ed.getText().toString();
		// Only the MD5 hash of the password is sent. It is read from the repeat field, which the
		// click check has already matched to the first field.
		String password = Util.md5(reNewPasswordEditText.getText().toString());
		String url = "https://www.lessons.example/app/member/findPassword.jhtml";
		// These "key=value" strings feed Util.sign in this order. The same three values are then
		// posted as form fields beside the signature, so the two sets must stay identical.
		attributes.add("phone=" + phone);
		attributes.add("code=" + code);
		attributes.add("newPassword=" + password);
		String sign = null;
		try {
			// If signing throws, sign stays null and the request is still posted with that value.
			sign = Util.sign(attributes);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		
		params.put("phone", phone);
		params.put("code", code);
		params.put("newPassword", password);
		params.put("sign", sign);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				Log.i(TAG + "onSuccess", content);
				try {
					JSONObject result = new JSONObject(content);
					// getString throws JSONException when "code" or "msg" is missing, and the
					// catch below only logs it.
					String code = result.getString("code");
					result.getString("msg");
					// The code is compared as a string. On success, finish() removes this screen,
					// so going back from the login screen does not return here.
					if ("200".equals(code)) {
						Util.getTip(getApplicationContext(), "找回成功");
						startActivity(new Intent(FindPasswordActivity.this,
								LoginActivity.class));
						finish();
					} else {
						Util.getTip(getApplicationContext(), "找回失败");
						// Re-enables the send-code button so the user can ask for a new code.
						find_sendcode.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 失败处理
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Util.getTip(getApplicationContext(), "找回失败");
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}
		});
	}

	private void sendCode() {
		// Trimming turns input made only of spaces into "", which the check below rejects with an
		// error tip.
		String phone = mobile_ed.getText().toString().trim();
		Log.i("```", phone);
		if (phone == null || "".equals(phone)) {
			Util.getTip(getApplicationContext(), "错误的手机号");
			find_sendcode.setClickable(true);
		} else {
			List<String> attributes = new ArrayList<String>();
			attributes.add("phone=" + phone);
			String url = "https://www.lessons.example/app/common/sendCode.jhtml";
			String sign = null;
			try {
				sign = Util.sign(attributes);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The signature may be null if Util.sign threw above.
			post(url, sign,phone);
		}
	}
	
	private void post(String url, String sign,String phone) {
		// A new KJHttp object is made for each send-code request.
		KJHttp kjh = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("phone", phone);
		params.put("sign", sign);
        kjh.post(url, params, new HttpCallBack() {

            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                super.onSuccess(headers, t);
                // Logs only whether the reply carried a Set-Cookie header, never its value.
                KJLoger.debug("=== Set-Cookie present: " + (headers.get("Set-Cookie") != null));
                Log.i("kymjs",new String(t));
                try {
					JSONObject resultOb = new JSONObject(new String(t).toString());
					String msg = resultOb.getString("msg");
					String code = resultOb.getString("code");
					// Needs both code "200" and msg "success". Otherwise the button is re-enabled
					// so the user can retry.
					if("200".equals(code)&&"success".equals(msg)){
						Util.getTip(getApplicationContext(), "短信已下发，请注意查收");
						mc.start();
					}
					else {
						find_sendcode.setClickable(true);
						Util.getTip(getApplicationContext(), "短信发送失败，请重试");
					}
					
				} catch (JSONException e) {
					// A body that is not valid JSON is handled the same way as a failed send.
					e.printStackTrace();
					find_sendcode.setClickable(true);
					Util.getTip(getApplicationContext(), "短信发送失败，请重试");
				}
				
             
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                find_sendcode.setClickable(true);
                Util.getTip(getApplicationContext(), "短信发送失败，请重试");
            }

        });
    }

	// 定义一个倒计时的内部类
	class MyCount extends CountDownTimer {
		/**
		 * Passes the total length and the tick interval straight to CountDownTimer. As an inner
		 * class, it can reach find_sendcode and the activity's resources.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the idle look: the button is clickable again, with its original label, blue
			// text and outlined drawable.
			find_sendcode.setClickable(true);
			find_sendcode.setText("获取验证码");
			find_sendcode.setTextColor(Color.rgb(51, 181, 229));
			find_sendcode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.blue_button_s_stoke_corners));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// For example, 45300 ms left gives 45300 / 1000 = 45 through integer division, so the
			// label shows 45 seconds. The gray, white-text style is applied again on every tick.
			find_sendcode.setText("请等待" + millisUntilFinished / 1000 + "秒");
			find_sendcode.setTextColor(Color.WHITE);
			find_sendcode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gray_button_corners));
		}
	}
}
