/*
 * Builds the account tab. On each resume, checkStatus reads the login flag and cached user details
 * from SharedPreferences, then shows either a name-and-phone block or the login and register
 * buttons. onViewCreated binds the views and gives each menu row a Click listener, which routes by
 * view id to the order lists (with a status code) or to other screens. Member screens go through
 * toMemberActivity, which checks isload; that flag is refreshed only in checkStatus, so the gate
 * reflects the state read at the last resume.
 */
package com.allatia.showclass.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.showclass.Activity.ChangePhoneActivity;
import com.allatia.showclass.Activity.ChangePsdActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Activity.MessageActivity;
import com.allatia.showclass.Activity.MyCouponActivity;
import com.allatia.showclass.Activity.MyWebViewActivity;
import com.allatia.showclass.Activity.MyappointmentActivity;
import com.allatia.showclass.Activity.MybalanceActivity;
import com.allatia.showclass.Activity.MycollectActivity;
import com.allatia.showclass.Activity.OrderActivity;
import com.allatia.showclass.Activity.RegisterActivity;
import com.allatia.showclass.Activity.SettingsActivity;
import com.allatia.showclass.R;

/**
 * 第三页 "我的": the login state (name and phone, or login and register buttons) and the rows
 * that open the member screens. Member rows open LoginActivity while nobody is logged in.
 */
public class Fragment3 extends Fragment {

	/**
	 * Simple class name, usable as a tag for this fragment.
	 */
	public static final String TAG = Fragment3.class.getSimpleName();

	private LinearLayout userInfo_LL, loginOrRegisterLL;
	private TextView userName_textView, userPhone_textView;
	private Button login_btn, register_btn;

	/**
	 * Login flag copied from the userToken preferences by checkStatus and read by
	 * toMemberActivity. It starts false, so member rows lead to login until the first check has
	 * run.
	 */
	private Boolean isload = false;

	// Android recreates fragments through this constructor.
	public Fragment3() {
	}

	// MainActivity passes itself; the fragment reaches its activity through getActivity().
	public Fragment3(Context context) {
		// The context argument is ignored, so both constructors leave the fragment in the same
		// state.
		this();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params on the root of fragment3 are not resolved
		// against a container.
		View layoutView = inflater.inflate(R.layout.fragment3, null);
		return layoutView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Views are bound here, and checkStatus writes to them from onResume, which runs after
		// this method.
		userInfo_LL = (LinearLayout) view.findViewById(R.id.userInfo_LL);
		userName_textView = (TextView) view.findViewById(R.id.userName_textView);
		userPhone_textView = (TextView) view.findViewById(R.id.userPhone_textView);
		loginOrRegisterLL = (LinearLayout) view.findViewById(R.id.loginOrRegisterLL);

		login_btn = (Button) view.findViewById(R.id.login_btn);
		// Login and register open directly, with no login check.
		login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		});
		register_btn = (Button) view.findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RegisterActivity.class));
			}
		});

		// Each row gets its own Click instance; the instances share no state, and Click picks the
		// target by view id.
		view.findViewById(R.id.allOrder_textView).setOnClickListener(new Click());
		view.findViewById(R.id.waitPay_textView).setOnClickListener(new Click());
		view.findViewById(R.id.waitComment_textView).setOnClickListener(new Click());
		view.findViewById(R.id.completeOrder_textView).setOnClickListener(new Click());
		view.findViewById(R.id.appointment_textView).setOnClickListener(new Click());
		view.findViewById(R.id.collect_textView).setOnClickListener(new Click());
		view.findViewById(R.id.coupon_textView).setOnClickListener(new Click());
		view.findViewById(R.id.balance_textView).setOnClickListener(new Click());
		view.findViewById(R.id.message_textView).setOnClickListener(new Click());
		view.findViewById(R.id.changePsd_textView).setOnClickListener(new Click());
		view.findViewById(R.id.changePhone_textView).setOnClickListener(new Click());
		view.findViewById(R.id.settings_textView).setOnClickListener(new Click());
		view.findViewById(R.id.webView_textView).setOnClickListener(new Click());
	}

	/**
	 * Reread on every resume, so a login or logout done in another screen shows on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkStatus();
	}

	// 查看用户状态
	private void checkStatus() {
		// 登陆成功后记录的活动状态信息
		SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("userToken", Activity.MODE_PRIVATE);
		// A missing key reads as false, so a fresh install shows the login and register buttons.
		isload = mySharedPreferences.getBoolean("isload", false);
		if (isload) {
			// Both start empty, so a logged-in user with no cache file still gets the info block,
			// with a blank name and phone.
			String name = "";
			String phone = "";
			// 找到当前用户的缓存文件
			String cacheName = mySharedPreferences.getString("cacheName", "-1");
			// "-1" is the default given to getString just above, so it means no cacheName is
			// stored, and the per-user file is then skipped.
			if (!"-1".equals(cacheName)) {
				SharedPreferences logInfo = getActivity().getSharedPreferences(cacheName, Activity.MODE_PRIVATE);
				phone = logInfo.getString("username", "");
				// The name falls back from nickName to name to the phone number, and isBlank
				// treats null, empty and the text "null" alike. For example, nickName "null", name
				// "" and username "12345" show 12345 as the name.
				name = logInfo.getString("nickName", "");
				if (isBlank(name)) {
					name = logInfo.getString("name", "");
				}
				if (isBlank(name)) {
					name = phone;
				}
			}
			// Blank values are shown as empty text, and the phone line gets its 手机: prefix only
			// when a phone exists.
			userName_textView.setText(isBlank(name) ? "" : name);
			userPhone_textView.setText(isBlank(phone) ? "" : "手机: " + phone);
			// After each check, exactly one of the two blocks is visible.
			userInfo_LL.setVisibility(View.VISIBLE);
			loginOrRegisterLL.setVisibility(View.GONE);
		} else {
			userInfo_LL.setVisibility(View.GONE);
			loginOrRegisterLL.setVisibility(View.VISIBLE);
		}
	}

	// The server's JSON null arrives as the string "null".
	private boolean isBlank(String s) {
		return s == null || "".equals(s) || "null".equals(s);
	}

	// 需要登录的页面: 未登录时先去登录
	private void toMemberActivity(Intent mIntent) {
		// Reads the flag from the last checkStatus rather than the preferences, so a logout done
		// in another screen counts only after this fragment resumes.
		if (isload) {
			startActivity(mIntent);
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	// OrderActivity reads "getStatus": 1 全部订单, 2 待付款, 3 待评论, 4 已完成.
	private void toOrder(int getStatus) {
		Intent mIntent = new Intent(getActivity(), OrderActivity.class);
		mIntent.putExtra("getStatus", getStatus);
		toMemberActivity(mIntent);
	}

	class Click implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Ids not listed here do nothing. Settings and the web view open without the login
			// check, and every other row goes through toOrder or toMemberActivity.
			switch (v.getId()) {
			case R.id.allOrder_textView:
				toOrder(1);
				break;
			case R.id.waitPay_textView:
				toOrder(2);
				break;
			case R.id.waitComment_textView:
				toOrder(3);
				break;
			case R.id.completeOrder_textView:
				toOrder(4);
				break;
			case R.id.appointment_textView:
				toMemberActivity(new Intent(getActivity(), MyappointmentActivity.class));
				break;
			case R.id.collect_textView:
				toMemberActivity(new Intent(getActivity(), MycollectActivity.class));
				break;
			case R.id.coupon_textView:
				toMemberActivity(new Intent(getActivity(), MyCouponActivity.class));
				break;
			case R.id.balance_textView:
				toMemberActivity(new Intent(getActivity(), MybalanceActivity.class));
				break;
			case R.id.message_textView:
				toMemberActivity(new Intent(getActivity(), MessageActivity.class));
				break;
			case R.id.changePsd_textView:
				toMemberActivity(new Intent(getActivity(), ChangePsdActivity.class));
				break;
			case R.id.changePhone_textView:
				toMemberActivity(new Intent(getActivity(), ChangePhoneActivity.class));
				break;
			// Opens whether or not a user is logged in.
			case R.id.settings_textView:
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				break;
			case R.id.webView_textView:
				startActivity(new Intent(getActivity(), MyWebViewActivity.class));
				break;
			}
		}
	}
}
