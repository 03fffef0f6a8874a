/*
 * Robolectric tests of the account flows, driven through the real screens against a stub server:
 * password and SMS-code login, register, find password, change of password and phone, the restart
 * that logs in by token, and logout. Before each test the server is started and reset, and stdout
 * is teed into serverLog. sendCode reads the six-digit code the server logs from there, and
 * assertHttps reads the scheme each call used. MainActivity is created on the first tab() call.
 * Each tap is followed to the screen it starts, and the tests then check the toasts, the user and
 * lesson tabs and the stored SharedPreferences.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.allatia.showclass.Activity.ChangePhoneActivity;
import com.allatia.showclass.Activity.ChangePsdActivity;
import com.allatia.showclass.Activity.FindPasswordActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Activity.MainActivity;
import com.allatia.showclass.Activity.RegisterActivity;
import com.allatia.showclass.Activity.SettingsActivity;
import com.allatia.showclass.Service.MyService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class AccountTest {
	static final String PHONE = TestUser.PHONE;
	/**
	 * Not registered when a test starts, because registerThenTheNewMemberLogsIn registers it
	 * successfully.
	 */
	static final String NEW_PHONE = "13700000000";
	/**
	 * Toast that sendCode waits for after every send.
	 */
	static final String SENT = "短信已下发，请注意查收";
	/**
	 * Server message shown as the toast when a login is refused; tests compare it exactly.
	 */
	static final String WRONG_PASSWORD = "用户名或密码错误";

	/**
	 * Everything written to stdout during one test. It is read back as UTF-8 to find codes and
	 * call schemes.
	 */
	private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
	/**
	 * System.out as it was before server(), put back after each test.
	 */
	private PrintStream stdout;
	/**
	 * Null until the first tab() call, then kept for the rest of the test.
	 */
	private MainActivity main;

	@Before
	public void server() throws Exception {
		StubServer.start();
		// Reset after start, so each test sees the same starting data, such as the seed member's
		// password, whatever an earlier test changed.
		StubServer.reset();
		// The server writes the SMS codes it makes to its log on stdout, where a user of it reads them.
		stdout = System.out;
		// Each byte goes both to the old stdout and to serverLog. The stream autoflushes and
		// encodes as UTF-8, so the log reads back as the server wrote it.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				stdout.write(b);
				serverLog.write(b);
			}
		}, true, "UTF-8"));
	}

	@After
	public void restoreStdout() {
		// Without this, the next test's server() would save this tee as stdout and keep writing
		// into this test's serverLog.
		System.setOut(stdout);
	}

	@Test
	public void passwordLoginStoresTheMemberAndTheTabsShowIt() throws Exception {
		LoginActivity login = follow(tab(2).findViewById(R.id.login_btn), LoginActivity.class);
		passwordLogin(login, PHONE, TestUser.PASSWORD, "success");
		assertHttps("member/login");
		back();
		assertLoggedIn("小明爸爸", PHONE);
		SharedPreferences token = prefs("userToken");
		assertEquals("showClassCache:1", token.getString("cacheName", ""));
		assertEquals(PHONE, token.getString("eUsername", ""));
		assertEquals(prefs("showClassCache:1").getString("token", ""), token.getString("eToken", ""));
		// The stored token must differ from "seed-token-" plus the phone, so login stored the
		// token it got back and not a fixed one.
		assertNotEquals("seed-token-" + PHONE, token.getString("eToken", ""));
		// The seed member holds 2 coupons at this point; BrandLessonTest expects 3 after one is
		// claimed.
		assertEquals("2", prefs("showClassCache:1").getString("couponCodeSize", ""));
	}

	@Test
	public void codeLoginWithTheSmsCode() throws Exception {
		LoginActivity login = follow(tab(2).findViewById(R.id.login_btn), LoginActivity.class);
		login.findViewById(R.id.MobileVerificationCodeLogin).performClick();
		// With no phone typed, the send is refused with a prompt and the button stays clickable.
		tap(login.findViewById(R.id.sendCode_btn), "请输入手机号码");
		assertTrue(login.findViewById(R.id.sendCode_btn).isClickable());
		type(login, R.id.mobileEditText, PHONE);
		type(login, R.id.mobileVerifyEditText, sendCode(login.findViewById(R.id.sendCode_btn), PHONE));
		login.findViewById(R.id.codelogin_btn).performClick();
		// The login screen finishing is the sign that code login succeeded; the wait is at most 10
		// s.
		assertTrue(AppHost.runUntil(() -> login.isFinishing(), 10000));
		assertHttps("member/codeLogin");
		back();
		assertLoggedIn("小明爸爸", PHONE);
	}

	@Test
	public void registerThenTheNewMemberLogsIn() throws Exception {
		RegisterActivity register = follow(tab(2).findViewById(R.id.register_btn), RegisterActivity.class);
		type(register, R.id.mobileEditText, NEW_PHONE);
		type(register, R.id.mobileVerifyEditText, sendCode(register.findViewById(R.id.sendCodeBtn), NEW_PHONE));
		type(register, R.id.passwordEditText, "abc123");
		register.findViewById(R.id.registerBtn).performClick();
		// A successful register leads on to LoginActivity, where the new member logs in with the
		// password just set.
		LoginActivity login = AppHost.follow(register, LoginActivity.class, 10000);
		assertHttps("member/register");
		passwordLogin(login, NEW_PHONE, "abc123", "success");
		back();
		// The user tab shows the phone in the name field as well.
		assertLoggedIn(NEW_PHONE, NEW_PHONE);
	}

	@Test
	public void findPasswordThenOnlyTheNewPasswordLogsIn() throws Exception {
		LoginActivity login = follow(tab(2).findViewById(R.id.login_btn), LoginActivity.class);
		login.findViewById(R.id.forgetPasswprdTextView).performClick();
		FindPasswordActivity find = AppHost.follow(login, FindPasswordActivity.class, 5000);
		tap(find.findViewById(R.id.find_sendcode), "错误的手机号");
		assertTrue(find.findViewById(R.id.find_sendcode).isClickable());
		// A digit short: the server fails the send (HTTP 500), and the button can be tapped again.
		type(find, R.id.mobile_ed, PHONE.substring(1));
		tap(find.findViewById(R.id.find_sendcode), "短信发送失败，请重试");
		assertTrue(find.findViewById(R.id.find_sendcode).isClickable());
		type(find, R.id.mobile_ed, PHONE);
		type(find, R.id.mobile_code_ed, sendCode(find.findViewById(R.id.find_sendcode), PHONE));
		find.findViewById(R.id.next_step_btn).performClick();
		type(find, R.id.newPasswordEditText, "abc123");
		type(find, R.id.reNewPasswordEditText, "abc123");
		tap(find.findViewById(R.id.findPsd_btn), "找回成功");
		LoginActivity again = AppHost.follow(find, LoginActivity.class, 5000);
		// Once 找回成功 is shown, the old password is refused and only the new one logs in.
		passwordLogin(again, PHONE, TestUser.PASSWORD, WRONG_PASSWORD);
		passwordLogin(again, PHONE, "abc123", "success");
	}

	@Test
	public void changePasswordWithACodeToTheStoredPhone() throws Exception {
		TestUser.logIn();
		ChangePsdActivity change = follow(tab(2).findViewById(R.id.changePsd_textView), ChangePsdActivity.class);
		// The screen fills in the stored member's phone, so the code goes to that phone without it
		// being typed.
		assertEquals(PHONE, text(change, R.id.user_phone));
		type(change, R.id.changeVerify_ed, sendCode(change.findViewById(R.id.change_sendCode), PHONE));
		type(change, R.id.changePsd_ed, "abc123");
		change.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.runUntil(() -> change.isFinishing(), 10000));
		assertHttps("member/changePassword");
		// A freshly built LoginActivity checks the new password against the server.
		passwordLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE, "abc123", "success");
	}

	@Test
	public void changePhoneThenTheNewPhoneLogsIn() throws Exception {
		TestUser.logIn();
		ChangePhoneActivity change = follow(tab(2).findViewById(R.id.changePhone_textView), ChangePhoneActivity.class);
		type(change, R.id.changephone_ed, NEW_PHONE);
		type(change, R.id.changphoneVerify_ed, sendCode(change.findViewById(R.id.changephonesend_btn), NEW_PHONE));
		change.findViewById(R.id.btn_cn_ok).performClick();
		assertTrue(AppHost.runUntil(() -> change.isFinishing(), 10000));
		assertHttps("member/changeNumber");
		// The stored username follows the new phone as soon as the screen closes.
		assertEquals(NEW_PHONE, prefs("showClassCache:1").getString("username", ""));
		back();
		assertLoggedIn("小明爸爸", NEW_PHONE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old phone is refused, while the new phone logs in with the unchanged password.
		passwordLogin(login, PHONE, TestUser.PASSWORD, WRONG_PASSWORD);
		passwordLogin(login, NEW_PHONE, TestUser.PASSWORD, "success");
	}

	@Test
	public void nextStartLogsInByTokenAndTheMemberScreensFindTheUser() throws Exception {
		TestUser.logIn();
		// The next start is a new process: no static is set yet.
		LoginActivity.cacheName = null;
		MyService.cacheName = null;
		View me = tab(2);
		// Opening the user tab must set cacheName again (the test waits up to 10 s), and MyService
		// must end up with the same value.
		assertTrue(AppHost.runUntil(() -> "showClassCache:1".equals(LoginActivity.cacheName), 10000));
		assertEquals(LoginActivity.cacheName, MyService.cacheName);
		assertLoggedIn("小明爸爸", PHONE);
		ChangePsdActivity change = follow(me.findViewById(R.id.changePsd_textView), ChangePsdActivity.class);
		assertEquals(PHONE, text(change, R.id.user_phone));
	}

	@Test
	public void logoutShowsBothTabsLoggedOut() throws Exception {
		TestUser.logIn();
		SettingsActivity settings = follow(tab(2).findViewById(R.id.settings_textView), SettingsActivity.class);
		tap(settings.findViewById(R.id.btn_exit), "已退出登录");
		assertTrue(settings.isFinishing());
		back();
		// After logout, the user tab and the lesson tab both show their login-or-register block
		// again.
		assertTrue(tab(2).findViewById(R.id.loginOrRegisterLL).isShown());
		assertFalse(tab(2).findViewById(R.id.userInfo_LL).isShown());
		assertTrue(tab(1).findViewById(R.id.loginOrRegisterLL).isShown());
	}

	@Test
	public void loginRefusesAWrongPasswordWithTheServersMsgAndAWrongCode() throws Exception {
		LoginActivity login = follow(tab(2).findViewById(R.id.login_btn), LoginActivity.class);
		passwordLogin(login, PHONE, "654321", WRONG_PASSWORD);
		login.findViewById(R.id.MobileVerificationCodeLogin).performClick();
		type(login, R.id.mobileEditText, PHONE);
		String code = sendCode(login.findViewById(R.id.sendCode_btn), PHONE);
		// A code that surely differs from the one sent: 000001 when the code is 000000, otherwise
		// 000000.
		type(login, R.id.mobileVerifyEditText, code.equals("000000") ? "000001" : "000000");
		tap(login.findViewById(R.id.codelogin_btn), "验证码错误");
		// Running 300 ms more lets a late finish show up. The screen must stay open and isload
		// must stay false.
		AppHost.run(300);
		assertFalse(login.isFinishing());
		assertFalse(prefs("userToken").getBoolean("isload", false));
	}

	@Test
	public void registerRefusesAnEmptyFieldAndATakenPhoneAndFindPasswordAWrongCode() throws Exception {
		RegisterActivity register = follow(tab(2).findViewById(R.id.register_btn), RegisterActivity.class);
		type(register, R.id.mobileEditText, NEW_PHONE);
		type(register, R.id.passwordEditText, "abc123");
		// A register with the code field empty is refused with a prompt.
		tap(register.findViewById(R.id.registerBtn), "验证码不能为空");
		type(register, R.id.mobileEditText, PHONE);
		type(register, R.id.mobileVerifyEditText, sendCode(register.findViewById(R.id.sendCodeBtn), PHONE));
		// PHONE is already registered, so register is refused and the screen stays open.
		tap(register.findViewById(R.id.registerBtn), "该手机号已注册");
		assertFalse(register.isFinishing());

		register.findViewById(R.id.backImageView).performClick();
		LoginActivity login = follow(tab(2).findViewById(R.id.login_btn), LoginActivity.class);
		login.findViewById(R.id.forgetPasswprdTextView).performClick();
		FindPasswordActivity find = AppHost.follow(login, FindPasswordActivity.class, 5000);
		type(find, R.id.mobile_ed, PHONE);
		String code = sendCode(find.findViewById(R.id.find_sendcode), PHONE);
		type(find, R.id.mobile_code_ed, code.equals("000000") ? "000001" : "000000");
		find.findViewById(R.id.next_step_btn).performClick();
		type(find, R.id.newPasswordEditText, "abc123");
		type(find, R.id.reNewPasswordEditText, "abc123");
		tap(find.findViewById(R.id.findPsd_btn), "找回失败");
		// The failed find-password leaves the old password working.
		passwordLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), PHONE, TestUser.PASSWORD, "success");
	}

	/** Starts the app if it is not started yet, opens the tab and gives its page. */
	private View tab(int i) throws Exception {
		if (main == null) {
			main = AppHost.start();
		}
		main.findViewById(new int[] { R.id.home, R.id.lesson, R.id.user }[i]).performClick();
		AppHost.run(300);
		return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getItem(i).getView();
	}

	/** Taps the view of MainActivity and opens the screen it starts. */
	private <T extends Activity> T follow(View view, Class<T> type) throws Exception {
		view.performClick();
		// Waits up to 5 s for the activity that main starts.
		return AppHost.follow(main, type, 5000);
	}

	/** Brings MainActivity to the front again, as the system does when the screen over it closes. */
	private void back() throws Exception {
		// Pausing and then resuming main runs its pause and resume callbacks, as a return to it
		// would. The 500 ms after that let what they start finish.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		AppHost.run(500);
	}

	/**
	 * Checks that the user tab shows its info block with the name and "手机: " followed by the
	 * phone, and that the lesson tab hides its login-or-register block.
	 */
	private void assertLoggedIn(String name, String phone) throws Exception {
		View me = tab(2);
		assertTrue(me.findViewById(R.id.userInfo_LL).isShown());
		assertEquals(name, ((TextView) me.findViewById(R.id.userName_textView)).getText().toString());
		assertEquals("手机: " + phone, ((TextView) me.findViewById(R.id.userPhone_textView)).getText().toString());
		assertFalse(tab(1).findViewById(R.id.loginOrRegisterLL).isShown());
	}

	/** Logs in by password on the login screen and waits for the toast; "success" also waits for it to close. */
	private static void passwordLogin(LoginActivity login, String phone, String password, String toast) throws Exception {
		type(login, R.id.usernameEditText, phone);
		type(login, R.id.passwordEditText, password);
		tap(login.findViewById(R.id.account_btn), toast);
		// Only a success closes the screen. After a refusal the caller can reuse the same
		// LoginActivity.
		if ("success".equals(toast)) {
			assertTrue(AppHost.runUntil(() -> login.isFinishing(), 10000));
		}
	}

	/** Taps the button that sends a code, and reads the code from the server's log. */
	private String sendCode(View button, String phone) throws Exception {
		tap(button, SENT);
		// For example, "sms code 123456 to 13700000000" yields 123456. The log holds every code
		// sent in the test and the loop keeps the last match, so a repeated send reads the newest
		// code. Returns null if no line matches.
		Matcher m = Pattern.compile("sms code (\\d{6}) to " + phone).matcher(serverLog.toString("UTF-8"));
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** The call, which carries a password or a code, reached the server over https only (its log names the scheme). */
	private void assertHttps(String call) throws Exception {
		assertHttpsOnly(serverLog.toString("UTF-8"), call);
	}

	/** The server's log shows the call over https and never over http. */
	static void assertHttpsOnly(String log, String call) {
		assertTrue(call + " over https", log.contains(" https /app/" + call + ".jhtml"));
		assertFalse(call + " over http", log.contains(" http /app/" + call + ".jhtml"));
	}

	/** Taps the view and waits for the toast it should show. */
	private static void tap(View view, String toast) throws Exception {
		// Resetting first means the toast read below is the one this tap shows, not an earlier
		// one.
		ShadowToast.reset();
		view.performClick();
		// The result of the wait is not checked. If no toast came within 10 s, assertEquals fails
		// against null.
		AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The same file, by name, that the app uses in Robolectric's application.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
