/*
 * Settings screen that wires its rows to feedback, about, a phone call and a forced update check,
 * shows the app version and offers logout. The logout button is shown or hidden by the isload flag
 * in the userToken preferences, which onResume reads again each time the screen comes back to the
 * foreground. Logout blanks the stored user fields in that same preference file and sets isload to
 * false.
 */
package com.allatia.showclass.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingsActivity extends AbActivity {

	private LinearLayout line_feedback, line_aboutus, call_phone_LL, force_check_update_LL;
	private ImageView backImageView;
	private TextView versionTextView;
	private TextView actionbar_name_textview;
	private ProgressBar actionbar_progress;
	/**
	 * Cached copy of the preference flag, refreshed only by checkStatus.
	 */
	private boolean isload = false;
	private Button btn_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.setting);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		line_feedback = (LinearLayout) findViewById(R.id.Line_feedback);
		// Both navigation rows share the Click listener, which dispatches on the view id.
		line_feedback.setOnClickListener(new Click());
		line_aboutus = (LinearLayout) findViewById(R.id.Line_aboutus);
		line_aboutus.setOnClickListener(new Click());
		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("设置");
		backImageView = (ImageView) findViewById(R.id.backImageView);
		versionTextView = (TextView) findViewById(R.id.Tv_tel);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		versionTextView.setText(getVersion());
		actionbar_progress = (ProgressBar) findViewById(R.id.actionbar_progress);
		// This screen does not use the progress indicator from the shared action bar layout.
		actionbar_progress.setVisibility(View.INVISIBLE);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("userToken", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Blanks the stored identity fields instead of removing them, and clears isload so
				// that onResume hides this button next time.
				editor.putString("userId", "");
				editor.putString("cacheName", "");
				editor.putString("eUsername", "");
				editor.putString("eToken", "");
				editor.putBoolean("isload", false);
				// commit writes synchronously, so the cleared values are stored before finish
				// returns to the previous screen.
				editor.commit();
				Util.getTip(getApplicationContext(), "已退出登录");
				finish();
			}
		});

		// 拨打电话
		call_phone_LL = (LinearLayout) findViewById(R.id.call_phone_LL);
		call_phone_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-0000-0000"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// 检查版本
		force_check_update_LL = (LinearLayout) findViewById(R.id.force_check_update_LL);
		force_check_update_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Automatic popup is turned off so that the listener below decides what to show
				// for each status.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// Any status other than 0 to 3 is ignored without feedback.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getApplicationContext(), updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(getApplicationContext(), "没有更新", Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(getApplicationContext(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(getApplicationContext(), "超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				// Starts the check now; the listener registered just above handles the result.
				UmengUpdateAgent.forceUpdate(getApplicationContext());
			}
		});

	}

	// 界面跳转
	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Line_feedback:
				startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class));
				break;
			case R.id.Line_aboutus:
				startActivity(new Intent(SettingsActivity.this, AboutusActivity.class));
				break;
			}

		}

	}

	/**
	 * Reads isload from userToken with false as the default, so a missing file or key counts as
	 * logged out.
	 */
	private void checkStatus() {
		SharedPreferences sp = getSharedPreferences("userToken", MODE_PRIVATE);
		isload = sp.getBoolean("isload", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkStatus();
		if (!isload) {
			btn_exit.setVisibility(View.INVISIBLE);
		} else {
			btn_exit.setVisibility(View.VISIBLE);
		}
	}

	public String getVersion() {
		String version;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;

			// Puts the version_name resource text in front of the package's versionName.
			version = getString(R.string.version_name) + version;

		} catch (Exception e) {
			// Any failure, such as the package lookup throwing, gives the
			// can_not_find_version_name text instead.
			e.printStackTrace();
			version = getString(R.string.can_not_find_version_name);
		}
		return version;
	}
}
