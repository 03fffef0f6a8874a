/*
 * Collects a star rating and a text review for one purchased course and posts them to the review
 * endpoint, together with the stored user id and the order number from the launching intent. The
 * rating listener keeps score in step with the bar, and review() checks the text, builds a
 * Util.sign signature over the same fields and sends them through the shared AbHttpUtil. A reply
 * with code 200 closes the screen, and any other code shows the server message.
 */
package com.allatia.showclass.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends AbActivity {
	public static String TAG = ReviewActivity.class.getSimpleName();
	private Button review_btn;
	private TextView review_tv;
	private EditText review_ed;
	private RatingBar ratingBar;
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	/**
	 * Replaced in onCreate by the productId extra; in the code shown it is only used for logging.
	 */
	private String classId = "-1"; // 课程id
	private String className = "课程评价页面";
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * Placeholder that onCreate replaces from the login preferences, falling back to "-1" when no
	 * id is stored.
	 */
	private String userId = "12";
	private String sn;
	/**
	 * Starts at 5, so a review submitted without touching the bar counts as the top rating.
	 */
	private Integer score = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.review);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(10000);
		// 用户id
		SharedPreferences preferences = getSharedPreferences(LoginActivity.cacheName, Activity.MODE_PRIVATE);
		userId = preferences.getString("userId", "-1");

		// 获取页面发送的课程id和name
		Intent intent = getIntent();
		classId = intent.getStringExtra("productId");// 课程id
		// The order number, not the course id, identifies what is being reviewed in the request.
		sn = intent.getStringExtra("sn");// 订单號
		className = intent.getStringExtra("productName");// 课程名称
		Log.i(TAG, classId);
		init();
	}

	private void init() {
		review_btn = (Button) findViewById(R.id.review_btn);
		review_tv = (TextView) findViewById(R.id.review_tv);
		review_ed = (EditText) findViewById(R.id.review_ed);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only whole-star values 0 to 5 change the label and the score; a fractional
				// rating such as 3.5 leaves the previous score and label in place.
				if (rating == 0) {
					review_tv.setText("非常差");
					score = 0;
				} else if (rating == 1) {
					review_tv.setText("很差");
					score = 1;
				} else if (rating == 2) {
					review_tv.setText("差");
					score = 2;
				} else if (rating == 3) {
					review_tv.setText("一般");
					score = 3;
				} else if (rating == 4) {
					review_tv.setText("好");
					score = 4;
				} else if (rating == 5) {
					review_tv.setText("非常好");
					score = 5;
				}
			}
		});
		review_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				review();
			}
		});

		actionbar_name_textview = (TextView) findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText(className);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void review() {
		List<String> attributes = new ArrayList<String>();
		Util util = new Util();
		String content = review_ed.getText().toString();
		// Only an exactly empty string is rejected; text made only of spaces passes and is
		// submitted as it is.
		if (content.equals("")) {
			Toast.makeText(this, "请输入评价", 300).show();
			return;
		} else {
			// The signed name=value list covers the same four fields posted below, so a new
			// parameter has to be added in both places.
			attributes.add("userId=" + userId);
			attributes.add("sn=" + sn);
			attributes.add("score=" + score);
			attributes.add("content=" + content);

			String url = "http://www.lessons.example/app/member/review.jhtml";
			String sign = null;
			try {
				// A failed signature leaves sign null, and null is still posted as the sign
				// parameter.
				sign = Util.sign(attributes);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AbRequestParams params = new AbRequestParams();
			params.put("sn", sn);
			params.put("userId", userId);
			params.put("score", score.toString());
			params.put("content", content);
			params.put("sign", sign);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.d(TAG, "asdasd");
					Log.d(TAG, "onSuccess");
					Log.i(TAG + "onSuccess", content);
					try {
						JSONObject result = new JSONObject(content);
						String code = result.getString("code");
						String msg = result.getString("msg");
						// Success just closes the activity; any other code keeps the screen open
						// and shows the server message.
						if ("200".equals(code)) {
							finish();
						} else {
							Toast.makeText(ReviewActivity.this, msg, 300).show();
						}
					} catch (JSONException e) {
						// A malformed reply is only logged, and the user sees no message.
						e.printStackTrace();
					}
				}

				// 开始执行前
				@Override
				public void onStart() {
					Log.d(TAG, "onStart");
					AbDialogUtil.showProgressDialog(ReviewActivity.this, 0, "正在提交...");
				}

				// 失败，调用
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(ReviewActivity.this, error.getMessage());
				}

				// 完成后调用，失败，成功
				@Override
				public void onFinish() {
					Log.d(TAG, "onFinish");
					// Closes the dialog opened in onStart.
					AbDialogUtil.removeDialog(ReviewActivity.this);
				}
			});
		}
	}
}
