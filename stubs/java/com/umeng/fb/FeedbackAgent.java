// Stand-in for Umeng's FeedbackAgent: there is no Umeng feedback service here; the calls only keep
// their settings, nothing is sent and no Umeng screen is opened.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	private Context mContext;
	private boolean audioFeedback = false;
	private boolean feedbackPush = false;
	private String welcomeInfo;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
	}

	public void openAudioFeedback() {
		audioFeedback = true;
	}

	public void openFeedbackPush() {
		feedbackPush = true;
	}

	public void setWelcomeInfo(String welcomeInfo) {
		this.welcomeInfo = welcomeInfo;
	}

	public String getWelcomeInfo() {
		return welcomeInfo;
	}

	/** Nothing is sent, so the user info is never updated. */
	public boolean updateUserInfo() {
		return false;
	}

	public void startFeedbackActivity() {
	}

	public void startFeedbackActivity2() {
	}
}
