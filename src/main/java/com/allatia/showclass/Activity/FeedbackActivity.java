/*
 * Collects free-text feedback and a contact, signs both and posts them to the server, closing the
 * screen when the reply carries code "200". onCreate sets up the HTTP helper, and init wires the
 * back and complete buttons. The complete button calls feedback(), whose response listener drives
 * the progress dialog and the toasts. setUpUmengFeedback and the nested PlaceholderFragment work
 * with the Umeng FeedbackAgent instead of the server endpoint.
 */
package com.allatia.showclass.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.allatia.showclass.R;
import com.allatia.showclass.Util.Util;
import com.umeng.fb.FeedbackAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AbActivity{
	private static final String TAG = FeedbackActivity.class.getSimpleName();
	private FeedbackAgent fb;
	private TextView actionbar_name_textview;
	private ImageView backImageView;
	private ProgressBar actionbar_progress;
	private EditText feedback_ed,phone_ed;
	private Button btn_complete;
	private AbHttpUtil mAbHttpUtil = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.feedback);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Timeout in milliseconds: 10 × 1000 = 10 seconds.
		mAbHttpUtil.setTimeout(10*1000);
		init();
	}
	//友盟意见反馈
	private void setUpUmengFeedback(){
		// Syncs conversations, turns on audio feedback and push, and sets the greeting shown in
		// the feedback screen.
		fb = new FeedbackAgent(this);
		fb.sync();
		fb.openAudioFeedback();
		fb.openFeedbackPush();
		fb.setWelcomeInfo("Welcome to use umeng feedback app");
		// updateUserInfo runs on a separate thread; its result is only logged.
		new Thread(new Runnable() {
			
			public void run() {
				boolean isUserInfoUpdated = fb.updateUserInfo();
				Log.i(TAG,String.valueOf(isUserInfoUpdated));
			}
		}).start();
	}
	
	private void init(){
		actionbar_progress = (ProgressBar)this.findViewById(R.id.actionbar_progress);
		// Hidden, because progress is shown by a dialog during submission instead.
		actionbar_progress.setVisibility(View.INVISIBLE);
		actionbar_name_textview = (TextView)this.findViewById(R.id.actionbar_name_textview);
		actionbar_name_textview.setText("意见反馈");
		backImageView = (ImageView)this.findViewById(R.id.backImageView);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		feedback_ed = (EditText)this.findViewById(R.id.feedback_ed);
		phone_ed = (EditText)this.findViewById(R.id.phone_ed);
		btn_complete = (Button)this.findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				feedback();
			}
		});
	}
	
	
	private void feedback(){
		// "name=value" pairs in the same order as the posted fields form the input to Util.sign,
		// so the server can check the signature over the raw values.
		List<String> attsign = new ArrayList<String>();
		String content = feedback_ed.getText().toString();
		String contact = phone_ed.getText().toString();
		attsign.add("content="+content);
		attsign.add("contact="+contact);
		String url = "http://www.app-host.example/app/member/feedback.jhtml";
		String sign = null;
		try {
			sign = Util.sign(attsign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AbRequestParams params = new AbRequestParams();
		params.put("content", content);
		params.put("contact", contact);
		params.put("sign", sign);
		// onStart shows a "submitting" dialog, and onFinish removes it once the request completes.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG,"onSuccess");
				Log.i(TAG+"onSuccess",content);
				JSONObject object;
				try {
					object = new JSONObject(content);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// code is compared as a string. Any other code shows msg, and a body that is
					// not this JSON shape shows 提交失败; the screen stays open for another try.
					if("200".equals(code)){
						// On success the server message is shown briefly as a dialog and the
						// screen closes.
						AbDialogUtil.showProgressDialog(FeedbackActivity.this,0,msg.toString()+"...");
						finish();
					}else{
						AbToastUtil.showToast(FeedbackActivity.this,msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AbToastUtil.showToast(FeedbackActivity.this,"提交失败，请重试");
				}
			}
			
			@Override
			public void onStart() {
				Log.d(TAG,"onStart");
				AbDialogUtil.showProgressDialog(FeedbackActivity.this,0,"正在提交...");
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// The toast text is the message of the thrown error, not the response body.
				AbToastUtil.showToast(FeedbackActivity.this,error.getMessage());
			}
			@Override
			public void onFinish() {
				Log.d(TAG,"onFinish");
				AbDialogUtil.removeDialog(FeedbackActivity.this);
			}
		});
	}

	/**
	 * Inflates a panel of feedback buttons. Two of them open the Umeng feedback activities, and
	 * two have handlers that do nothing.
	 */
	public static class PlaceholderFragment extends Fragment{

		public PlaceholderFragment() {
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			View fragmentBtn = rootView.findViewById(R.id.fb_fragment_activity_btn);
			fragmentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			View helpBtn = rootView.findViewById(R.id.fb_help_activity_btn);
			helpBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A fresh agent is created on each click, bound to the hosting activity.
					FeedbackAgent agent = new FeedbackAgent(getActivity());
					agent.startFeedbackActivity2();
					
				}
			});
			View sdkFeedbackBtn = rootView.findViewById(R.id.sdk_fb_activity_btn);
			sdkFeedbackBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					FeedbackAgent agent = new FeedbackAgent(getActivity());
					agent.startFeedbackActivity();
				}
			});
			View multiConversationBtn = rootView.findViewById(R.id.multi_conversation_btn);
			multiConversationBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
			return rootView;
		}
	}
	
}
