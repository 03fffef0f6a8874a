package com.allatia.showclass;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.allatia.showclass.Activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The seed's member, logged in through LoginActivity as a user does it. */
public class TestUser {
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";

	/** Logs in by phone and password and waits until LoginActivity has stored the login and closed. */
	public static void logIn() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.usernameEditText)).setText(PHONE);
		((TextView) login.findViewById(R.id.passwordEditText)).setText(PASSWORD);
		login.findViewById(R.id.account_btn).performClick();
		assertTrue("login did not finish", AppHost.runUntil(() -> login.isFinishing()
				&& RuntimeEnvironment.getApplication().getSharedPreferences("userToken", Context.MODE_PRIVATE)
						.getBoolean("isload", false), 10000));
	}
}
