/*
 * Exercises the member-centre screens end to end against the StubServer: each test logs the seed
 * member in, opens a screen by tapping through the app or by building it from an intent, waits for
 * its list to fill, and checks what rows and buttons show and which activity starts next. Before
 * each test the server is started and reset, and tests edit its data in place through serverData
 * to force a case, such as a lesson ending, a member removed or a picture cleared, before a pull
 * or a reload. The helpers share the main and list fields: startOnMeTab sets main, which openList
 * and lessonsPage read, and openList sets list, which later text, row and wait calls read. The
 * later tests build OrderActivity, ReviewActivity and MycollectActivity directly to check their
 * rules without the tab path.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allatia.showclass.Activity.AboutusActivity;
import com.allatia.showclass.Activity.BrandActivity;
import com.allatia.showclass.Activity.BuyNowActivity;
import com.allatia.showclass.Activity.FeedbackActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Activity.MainActivity;
import com.allatia.showclass.Activity.MessageActivity;
import com.allatia.showclass.Activity.MyCouponActivity;
import com.allatia.showclass.Activity.MyWebViewActivity;
import com.allatia.showclass.Activity.MyappointmentActivity;
import com.allatia.showclass.Activity.MybalanceActivity;
import com.allatia.showclass.Activity.MycollectActivity;
import com.allatia.showclass.Activity.OrderActivity;
import com.allatia.showclass.Activity.PaymentActivity;
import com.allatia.showclass.Activity.RegisterActivity;
import com.allatia.showclass.Activity.ReviewActivity;
import com.allatia.showclass.Activity.SettingsActivity;
import com.allatia.showclass.Enitity.Order;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.Fragment.Fragment2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The member centre, opened from the me tab (and the my-lessons tab) with the seed member logged in. */
@RunWith(AppTestRunner.class)
public class MemberCentreTest {
	/**
	 * Set by startOnMeTab or by a test that calls AppHost.start itself; openList and lessonsPage
	 * read it, so one of those must run first.
	 */
	private MainActivity main;
	/** The list of the screen last opened by openList. */
	private ListView list;

	/**
	 * Runs before every test, so each starts from the reset data even though earlier tests put
	 * into and removed from that data in place.
	 */
	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
	}

	/** Logs the seed member in, starts the app and shows the me tab. */
	private void startOnMeTab() throws Exception {
		// The login comes before start; the last test shows that a tab started logged out keeps
		// offering login until Fragment2.refrashStatus is called.
		TestUser.logIn();
		main = AppHost.start();
		main.findViewById(R.id.user).performClick();
		AppHost.run(300);
	}

	/** Taps the me tab's row, opens the screen it starts and waits until its list shows that many rows. */
	private <T extends Activity> T openList(int row, Class<T> type, int listId, int rows) throws Exception {
		// The row is looked up on main, so it must be a view of the me tab; list is replaced, so
		// later text and row calls read this screen's list.
		T screen = tap(main, main.findViewById(row), type);
		list = (ListView) screen.findViewById(listId);
		// rows is an exact count: the wait passes only when the adapter reaches that number, not
		// more and not fewer.
		waitForRows(list, rows);
		return screen;
	}

	/** Taps a view and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity from, View view, Class<T> type) throws Exception {
		view.performClick();
		// Returns the opened screen already typed as T, so callers chain into it without a cast.
		return AppHost.follow(from, type, 5000);
	}

	/** Runs the steps and checks that the call, which carries the member's id, reached the server over https only (its log names the scheme). */
	private static void assertOverHttps(String call, Callable<?> steps) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer only while the steps run and is restored in
		// finally, so a failing step still gives the console back.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			steps.call();
		} finally {
			System.setOut(stdout);
		}
		// Only what was printed during the steps is checked, so calls made while the screen first
		// loaded are not counted.
		AccountTest.assertHttpsOnly(log.toString("UTF-8"), call);
	}

	/**
	 * Reads a single label on a screen, where text() reads a view inside a list row.
	 */
	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The my-lessons tab's page (Fragment2), shown. */
	private View lessonsPage() {
		// The lesson button is clicked before the adapter is asked for item 1, the position that
		// button selects in MainActivityTest.
		main.findViewById(R.id.lesson).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
	}

	/** Waits until the list shows that many rows. */
	private static void waitForRows(ListView list, int rows) throws Exception {
		// The message is built before the wait starts, so it shows the count at that moment. The
		// extra run(100) after the match comes before callers use getChildAt on the laid-out rows.
		assertTrue("rows: " + list.getAdapter().getCount(), AppHost.runUntil(() -> list.getAdapter().getCount() == rows, 10000));
		AppHost.run(100);
	}

	/** Waits until the list shows one row, whose view with this id shows that text. */
	private static void waitForOnly(ListView list, int id, String shown) throws Exception {
		// Both checks must hold at once, so a single leftover row from the previous filter with
		// different text does not pass.
		assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 1 && shown.equals(text(list, 0, id)), 10000));
	}

	/** The text of the view with this id in row i of the list, as its adapter draws the row. */
	private static String text(ListView list, int i, int id) {
		// Goes through row(), which asks the adapter for a view, so it works even for rows not
		// laid out on screen.
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Passing null gives the adapter no old view to reuse; the order-button test passes an old
		// row instead to check reuse.
		return list.getAdapter().getView(i, null, list);
	}

	/** The next activity started, which the test does not open. */
	private static Intent started(Activity from) throws Exception {
		// A one-slot array because the lambda can only write through an effectively final local.
		// Each getNextStartedActivity call takes one intent off Robolectric's queue, so two
		// started calls in a row read two separate launches.
		Intent[] next = new Intent[1];
		assertTrue(AppHost.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
		return next[0];
	}

	/** Pulls the view down past its refresh distance, as a finger does. */
	private static void pull(View view) {
		// All three events share the down time t; the finger moves at x 50 from y 5 to y 400, a
		// 395 pixel drag, and lifts there.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** The stand-in server's data (stubserver.Store.data, which the server the tests start keeps). */
	static JSONObject serverData() throws Exception {
		// get(null) works because the field is static. Field.get returns the object the field
		// holds, so puts and removes on it change what the server answers next.
		Field data = Class.forName("stubserver.Store").getDeclaredField("data");
		data.setAccessible(true);
		return (JSONObject) data.get(null);
	}

	/**
	 * Linear scan that returns the first record with the id, or null when none has it.
	 */
	private static JSONObject byId(JSONArray records, long id) throws Exception {
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).getLong("id") == id) {
				return records.getJSONObject(i);
			}
		}
		// brandReviews calls getLong on this result, so a review whose productId matches no
		// product throws a NullPointerException there.
		return null;
	}

	/** "score content" of each review of the institution's lessons, as the server keeps them. */
	private static List<String> brandReviews(long brandId) throws Exception {
		JSONObject data = serverData();
		List<String> reviews = new ArrayList<String>();
		JSONArray all = data.getJSONArray("reviews");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// A review counts for the brand when its product's brandId matches; the entry joins
			// score and content with one space, so a score of 4 with text x gives "4 x".
			if (byId(data.getJSONArray("products"), r.getLong("productId")).getLong("brandId") == brandId) {
				reviews.add(r.getInt("score") + " " + r.getString("content"));
			}
		}
		return reviews;
	}

	@Test
	public void myLessonsTabShowsTheLessonsByStateAndRefreshesOnAPull() throws Exception {
		// The price is edited before login and start, so the first load already carries 1800.5 and
		// the later check shows it without rounding.
		byId(serverData().getJSONArray("products"), 3).put("price", 1800.5);
		TestUser.logIn();
		main = AppHost.start();
		View page = lessonsPage();
		// list is taken from the page here rather than set by openList, so text() reads the tab's
		// own list.
		list = (ListView) page.findViewById(R.id.mListView);
		waitForRows(list, 1);
		assertEquals("少儿钢琴启蒙", text(list, 0, R.id.lesson_name_textView));
		assertEquals("1800.5", ((Product) list.getAdapter().getItem(0)).getPrice().toString());

		// The pre-start and over buttons each narrow the list to the one lesson in that state.
		page.findViewById(R.id.preStart_textView).performClick();
		waitForOnly(list, R.id.lesson_name_textView, "初二数学同步提高");
		page.findViewById(R.id.over_textView).performClick();
		waitForOnly(list, R.id.lesson_name_textView, "围棋入门");

		// The lesson ends on the server; a pull shows it among the ended ones.
		byId(serverData().getJSONArray("products"), 3).put("state", "over");
		pull(page.findViewById(R.id.mPullRefreshView));
		// Two ended lessons now: the one that was already over and lesson 3, which was just
		// changed.
		waitForRows(list, 2);

		// Clicks the first row through the list; the intent must carry productId as the string
		// "3", the lesson that was edited.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent info = started(main);
		assertEquals(LessonInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("3", info.getStringExtra("productId"));
	}

	@Test
	public void myOrdersOpenOnTheirTabAndAnUnpaidOrderGoesToPayment() throws Exception {
		startOnMeTab();
		OrderActivity orders = openList(R.id.waitPay_textView, OrderActivity.class, R.id.order_lv, 1);
		assertEquals("20261215100004", text(list, 0, R.id.ordernum_tv));
		assertEquals("立即支付", text(list, 0, R.id.pay_btn));

		// getChildAt(0) is the laid-out row, so the click goes through that row's own button
		// listener.
		PaymentActivity payment = tap(orders, list.getChildAt(0).findViewById(R.id.pay_btn), PaymentActivity.class);
		assertEquals("订单编号: 20261215100004", shown(payment, R.id.orderSn_textView));
		assertEquals("支付金额: ￥3800.0", shown(payment, R.id.price_textView));
		assertEquals("未支付", shown(payment, R.id.payState_textView));
	}

	@Test
	public void aReviewOfAnOrderJoinsTheInstitutionsReviewsAndCompletesTheOrder() throws Exception {
		startOnMeTab();
		OrderActivity orders = openList(R.id.waitComment_textView, OrderActivity.class, R.id.order_lv, 1);
		ReviewActivity review = tap(orders, list.getChildAt(0).findViewById(R.id.pay_btn), ReviewActivity.class);
		assertEquals("初二数学同步提高", shown(review, R.id.actionbar_name_textview));

		// Submitting with no text must only toast and keep the screen open.
		review.findViewById(R.id.review_btn).performClick();
		assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());

		((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
		assertEquals("好", shown(review, R.id.review_tv));
		((TextView) review.findViewById(R.id.review_ed)).setText("讲解清楚，作业批改及时。");
		review.findViewById(R.id.review_btn).performClick();
		// Finishing is taken as the server accepting the review; its data for brand 3 must then
		// hold the score and text.
		assertTrue(AppHost.runUntil(review::isFinishing, 10000));
		assertTrue(brandReviews(3).contains("4 讲解清楚，作业批改及时。"));

		// After the review, the all-orders list still has four orders and the reviewed one, in the
		// second row, shows the completed label.
		openList(R.id.allOrder_textView, OrderActivity.class, R.id.order_lv, 4);
		assertEquals("20261210100003", text(list, 1, R.id.ordernum_tv));
		assertEquals("已完成", text(list, 1, R.id.pay_btn));
	}

	@Test
	public void myAppointmentsListTheBookedLessonsAndCallTheInstitution() throws Exception {
		startOnMeTab();
		MyappointmentActivity appointments = openList(R.id.appointment_textView, MyappointmentActivity.class,
				R.id.appointment_lv, 3);
		assertEquals("初二数学同步提高", text(list, 0, R.id.name_appointment));
		assertEquals("少儿钢琴启蒙", text(list, 1, R.id.name_appointment));
		assertEquals("围棋入门", text(list, 2, R.id.name_appointment));

		// The first row's call button dials rather than calls: ACTION_DIAL with the institution's
		// tel: number.
		list.getChildAt(0).findViewById(R.id.call_btn).performClick();
		Intent call = started(appointments);
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0571-88880003", call.getDataString());

		// The server no longer knows the member: a pull says the load failed and keeps the lessons.
		serverData().getJSONArray("members").remove(0);
		pull(appointments.findViewById(R.id.appointment_view));
		assertTrue(AppHost.runUntil(() -> "加载失败，请下拉刷新重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(3, list.getAdapter().getCount());
		// The empty-state line stays hidden, so a failed load is not drawn as having no
		// appointments.
		assertFalse(appointments.findViewById(R.id.nothingAppointment_line).isShown());
	}

	@Test
	public void myFavouritesOpenTheirLessonsAndAnEditedDeleteIsGoneAtTheNextLoad() throws Exception {
		startOnMeTab();
		MycollectActivity favourites = openList(R.id.collect_textView, MycollectActivity.class, R.id.favoritelesson_lv, 3);
		assertEquals("儿童创意画", text(list, 1, R.id.name_favoritelesson));
		// Outside edit mode every delete button is GONE.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.delete_lesson).getVisibility());

		// A row tap and the buy button each start an activity; started() takes them in launch
		// order.
		list.getChildAt(1).performClick();
		assertEquals(LessonInfoActivity.class.getName(), started(favourites).getComponent().getClassName());
		list.getChildAt(1).findViewById(R.id.pa_btn).performClick();
		Intent buy = started(favourites);
		assertEquals(BuyNowActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("4", buy.getStringExtra("productId"));

		TextView edit = (TextView) favourites.findViewById(R.id.actionbar_right_textview);
		edit.performClick();
		AppHost.run(100);
		// Edit mode relabels the action-bar text and shows each row's delete button.
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.delete_lesson).getVisibility());
		// Waiting for two rows inside the steps makes the reload finish before the captured log is
		// checked.
		assertOverHttps("member/del_favoriteProduct", () -> {
			list.getChildAt(1).findViewById(R.id.delete_lesson).performClick();
			AppHost.run(1000);
			waitForRows(list, 2);
			return null;
		});
		assertEquals("Scratch少儿编程", text(list, 1, R.id.name_favoritelesson));
		// Tapping the label again leaves edit mode and reloads; the deleted lesson stays gone.
		edit.performClick();
		waitForRows(list, 2);
		assertEquals("雅思7分冲刺班", text(list, 0, R.id.name_favoritelesson));
		assertEquals("Scratch少儿编程", text(list, 1, R.id.name_favoritelesson));

		// The first lesson loses its picture: after a pull its row shows the placeholder, not the old picture
		// (the server's pictures are wider than high, the placeholder is square).
		Predicate<View> picture = row -> {
			Object shown = ((ImageView) row.findViewById(R.id.favoritelesson_imageView)).getDrawable();
			return shown instanceof BitmapDrawable
					&& ((BitmapDrawable) shown).getBitmap().getWidth() > ((BitmapDrawable) shown).getBitmap().getHeight();
		};
		// The picture is first awaited, so the later false result cannot come from a picture that
		// was never loaded.
		assertTrue(AppHost.runUntil(() -> picture.test(list.getChildAt(0)), 10000));
		byId(serverData().getJSONArray("products"), 1).put("image", "");
		pull(favourites.findViewById(R.id.favoritelesson_view));
		// Waiting on the adapter's Order item makes sure the new data is in before the row is
		// looked at; run(200) then comes before that row is checked.
		assertTrue(AppHost.runUntil(() -> ((Order) list.getAdapter().getItem(0)).getProduct().getImage().isEmpty(), 10000));
		AppHost.run(200);
		assertFalse(picture.test(list.getChildAt(0)));

		// A lesson with no begin date yet still lists.
		byId(serverData().getJSONArray("products"), 1).put("beginDate", JSONObject.NULL);
		// Tapping the lessons tab reloads it with the null beginDate; two rows and the first name
		// show the record was kept.
		favourites.findViewById(R.id.btn_class).performClick();
		waitForRows(list, 2);
		assertEquals("雅思7分冲刺班", text(list, 0, R.id.name_favoritelesson));
	}

	@Test
	public void myCouponsShowTheUnusedThenAllAndTheUsed() throws Exception {
		startOnMeTab();
		// The list opens on the unused coupons, two of them.
		MyCouponActivity coupons = openList(R.id.coupon_textView, MyCouponActivity.class, R.id.mListView, 2);
		assertEquals("仅限购买星光艺术的课程", text(list, 0, R.id.brand_name_textView));
		assertEquals("仅限购买巧手兴趣工坊的课程", text(list, 1, R.id.brand_name_textView));

		coupons.findViewById(R.id.allcou_btn).performClick();
		// All coupons give three rows and the used tab one.
		waitForRows(list, 3);
		coupons.findViewById(R.id.complete_btn).performClick();
		waitForRows(list, 1);
		assertEquals("仅限购买启航留学的课程", text(list, 0, R.id.brand_name_textView));
		assertEquals("￥50.0元", text(list, 0, R.id.denomination_textView));

		// A coupon's fractional amounts show uncut.
		byId(serverData().getJSONArray("brands"), 1).getJSONArray("coupons").getJSONObject(0)
				.put("denomination", 49.5).put("minimumPrice", 499.5);
		coupons.findViewById(R.id.complete_btn).performClick();
		waitForOnly(list, R.id.denomination_textView, "￥49.5元");
		assertEquals("满499.5元使用", text(list, 0, R.id.minimumPrice_textView));
	}

	@Test
	public void messagesShowTheMembersNoticesOldestFirst() throws Exception {
		startOnMeTab();
		// Two notices, with the welcome first.
		openList(R.id.message_textView, MessageActivity.class, R.id.msg_lv, 2);
		assertEquals("欢迎加入，祝您和孩子学习愉快！", text(list, 0, R.id.msg_tv));
		assertEquals("您报名的《少儿钢琴启蒙》将于11月4日开课。", text(list, 1, R.id.msg_tv));
	}

	@Test
	public void myBalanceOpens() throws Exception {
		startOnMeTab();
		MybalanceActivity balance = tap(main, main.findViewById(R.id.balance_textView), MybalanceActivity.class);
		assertEquals("我的余额", shown(balance, R.id.actionbar_name_textview));
	}

	@Test
	public void feedbackFromSettingsIsKeptByTheServer() throws Exception {
		startOnMeTab();
		SettingsActivity settings = tap(main, main.findViewById(R.id.settings_textView), SettingsActivity.class);
		// Feedback is reached only through settings.
		FeedbackActivity feedback = tap(settings, settings.findViewById(R.id.Line_feedback), FeedbackActivity.class);
		((TextView) feedback.findViewById(R.id.feedback_ed)).setText("希望增加周末的课程");
		((TextView) feedback.findViewById(R.id.phone_ed)).setText("13800000000");
		feedback.findViewById(R.id.btn_complete).performClick();
		assertTrue(AppHost.runUntil(feedback::isFinishing, 10000));
		// Index 0 is read because the reset data is expected to hold no feedback yet, so the new
		// one is first.
		JSONObject kept = serverData().getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("希望增加周末的课程", kept.getString("content"));
		assertEquals("13800000000", kept.getString("contact"));
	}

	@Test
	public void settingsShowTheVersionCallCheckForAnUpdateAndLogOut() throws Exception {
		startOnMeTab();
		SettingsActivity settings = tap(main, main.findViewById(R.id.settings_textView), SettingsActivity.class);
		// The version label is checked both in settings and on the about screen.
		assertEquals("当前版本：1.0", shown(settings, R.id.Tv_tel));
		AboutusActivity about = tap(settings, settings.findViewById(R.id.Line_aboutus), AboutusActivity.class);
		assertEquals("当前版本：1.0", shown(about, R.id.about_us_version_textView));

		settings.findViewById(R.id.call_phone_LL).performClick();
		Intent call = started(settings);
		// This row uses ACTION_CALL, unlike the appointment list's ACTION_DIAL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000-0000-0000", call.getDataString());

		settings.findViewById(R.id.force_check_update_LL).performClick();
		// The update check's toast is awaited rather than read at once.
		assertTrue(AppHost.runUntil(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast()), 5000));

		settings.findViewById(R.id.btn_exit).performClick();
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		// getBoolean's default is true, so this passes only if isload was written as false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userToken", Context.MODE_PRIVATE)
				.getBoolean("isload", true));
	}

	@Test
	public void theWebPageRowShowsTheSitesHomePage() throws Exception {
		startOnMeTab();
		MyWebViewActivity web = tap(main, main.findViewById(R.id.webView_textView), MyWebViewActivity.class);
		assertEquals("秀课", shown(web, R.id.actionbar_name_textview));
		// The WebView shadow records the URL passed for loading, so no page is fetched.
		assertEquals("http://www.lessonapp.example/",
				shadowOf((WebView) web.findViewById(R.id.brand_introduce_webView)).getLastLoadedUrl());
	}

	// The rules the jobs rest on.

	/** OrderActivity as the me tab opens it (getStatus 1 全部订单 .. 4 已完成), after the login. */
	private static OrderActivity orders(int getStatus) throws Exception {
		// Built outside main, so neither main nor list is set here; callers assign list
		// themselves.
		TestUser.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("getStatus", getStatus);
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	@Test
	public void theOrderButtonFollowsTheOrderState() throws Exception {
		OrderActivity orders = orders(1);
		list = (ListView) orders.findViewById(R.id.order_lv);
		waitForRows(list, 4);
		// Expected rows in list order: unpaid, awaiting review, then two completed.
		String[] sns = { "20261215100004", "20261210100003", "20260801100001", "20260605100002" };
		String[] buttons = { "立即支付", "立即评价", "已完成", "已完成" };
		for (int i = 0; i < 4; i++) {
			assertEquals(sns[i], text(list, i, R.id.ordernum_tv));
			assertEquals(buttons[i], text(list, i, R.id.pay_btn));
		}

		row(list, 2).findViewById(R.id.pay_btn).performClick();
		// The completed button only toasts; with nothing launched the queue returns null.
		assertEquals("已完成", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(orders).getNextStartedActivity());
		// The awaiting-review button passes the order number and its product id as strings.
		row(list, 1).findViewById(R.id.pay_btn).performClick();
		Intent review = started(orders);
		assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("20261210100003", review.getStringExtra("sn"));
		assertEquals("6", review.getStringExtra("productId"));
		// A tap on the row outside its button opens the lesson.
		row(list, 3).performClick();
		Intent info = started(orders);
		assertEquals(LessonInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("10", info.getStringExtra("productId"));

		// Order 20261210100003 paid but not confirmed yet matches no button state: a recycled row shows 订单.
		serverData().getJSONArray("orders").getJSONObject(2).put("orderStatus", "unconfirmed");
		// A new activity built on the same intent reloads with the changed status.
		list = (ListView) Robolectric.buildActivity(OrderActivity.class, orders.getIntent()).setup().get()
				.findViewById(R.id.order_lv);
		waitForRows(list, 4);
		// Row 0's view, which showed 立即支付, is passed for reuse, so the label must be replaced
		// rather than keep the old text.
		View recycled = list.getAdapter().getView(1, row(list, 0), list);
		assertEquals("订单", ((TextView) recycled.findViewById(R.id.pay_btn)).getText().toString());
	}

	@Test
	public void orderTabsFilterByStateAndGreyTheOthers() throws Exception {
		OrderActivity orders = orders(4);
		list = (ListView) orders.findViewById(R.id.order_lv);
		// Tab 4 holds the two completed orders.
		waitForRows(list, 2);
		assertEquals("20260801100001", text(list, 0, R.id.ordernum_tv));
		assertEquals("20260605100002", text(list, 1, R.id.ordernum_tv));

		assertOverHttps("member/my_order", () -> {
			orders.findViewById(R.id.waitcom_btn).performClick();
			waitForRows(list, 1);
			return null;
		});
		assertEquals("20261210100003", text(list, 0, R.id.ordernum_tv));
		int gray = orders.getResources().getColor(R.color.gray);
		// Only the active tab takes RGB 51,181,229; each of the other three tabs takes
		// R.color.gray.
		for (int tab : new int[] { R.id.allorder_btn, R.id.waitpay_btn, R.id.waitcom_btn, R.id.complete_btn }) {
			assertEquals(tab == R.id.waitcom_btn ? Color.rgb(51, 181, 229) : gray,
					((TextView) orders.findViewById(tab)).getCurrentTextColor());
		}
		orders.findViewById(R.id.waitpay_btn).performClick();
		waitForOnly(list, R.id.ordernum_tv, "20261215100004");
		orders.findViewById(R.id.allorder_btn).performClick();
		waitForRows(list, 4);

		// The server does not know the member (code 400): the failure is told, not shown as 暂无订单.
		RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.cacheName, Context.MODE_PRIVATE).edit()
				.putString("userId", "99").commit();
		OrderActivity failed = Robolectric.buildActivity(OrderActivity.class, orders.getIntent()).setup().get();
		assertTrue(AppHost.runUntil(() -> "获取订单失败，请下拉刷新重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(failed.findViewById(R.id.nothingOrder_line).isShown());
		// The list container stays shown while the empty line stays hidden.
		assertTrue(failed.findViewById(R.id.order_view).isShown());
	}

	@Test
	public void theServerRefusesAReviewOfAnOrderNotWaitingForOne() throws Exception {
		TestUser.logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)
				.putExtra("productId", "3").putExtra("sn", "20260801100001").putExtra("productName", "少儿钢琴启蒙");
		ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
		((TextView) review.findViewById(R.id.review_ed)).setText("再评一次");
		review.findViewById(R.id.review_btn).performClick();
		assertTrue(AppHost.runUntil(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(review.isFinishing());
		// Brand 2 keeps the two reviews of the reset data.
		assertEquals(2, brandReviews(2).size());
	}

	@Test
	public void aDeletedFavouriteInstitutionIsGoneAtTheNextLoadAndTheLessonsStay() throws Exception {
		TestUser.logIn();
		// Built directly, so no main or me tab is needed; it opens on the lessons tab with three
		// rows.
		MycollectActivity favourites = Robolectric.buildActivity(MycollectActivity.class).setup().get();
		list = (ListView) favourites.findViewById(R.id.favoritelesson_lv);
		waitForRows(list, 3);
		favourites.findViewById(R.id.btn_organization).performClick();
		waitForRows(list, 2);
		assertEquals("星光艺术", text(list, 0, R.id.org_name));
		list.getChildAt(0).performClick();
		Intent brand = started(favourites);
		assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
		// -1 as the default makes a missing brandId extra fail the check.
		assertEquals(2L, brand.getLongExtra("brandId", -1));

		TextView edit = (TextView) favourites.findViewById(R.id.actionbar_right_textview);
		edit.performClick();
		AppHost.run(100);
		// Deletes the first institution, leaving one row.
		list.getChildAt(0).findViewById(R.id.delete_brand).performClick();
		AppHost.run(1000);
		waitForRows(list, 1);
		assertEquals("巧手兴趣工坊", text(list, 0, R.id.org_name));
		edit.performClick();
		waitForRows(list, 1);
		assertEquals("巧手兴趣工坊", text(list, 0, R.id.org_name));
		favourites.findViewById(R.id.btn_class).performClick();
		// The lessons tab still lists three after the institution is removed.
		waitForRows(list, 3);

		// The institutions tab and at once the lessons tab: the institutions' answer, which comes
		// first, never fills the lessons' list.
		favourites.findViewById(R.id.btn_organization).performClick();
		favourites.findViewById(R.id.btn_class).performClick();
		// A hand-driven loop instead of runUntil, so every turn can assert the count is 0: a turn
		// showing two rows would mean the institutions' answer reached the lessons list.
		// runOneTask runs one main-looper task per turn, sleep(10) spaces the turns, and the 10000
		// deadline ends a stuck wait.
		long end = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() != 3) {
			assertEquals(0, list.getAdapter().getCount());
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void loggedOutTheMyLessonsTabOffersLoginAndRegister() throws Exception {
		// No login here, so the tab shows login and register and hides the list.
		main = AppHost.start();
		View page = lessonsPage();
		assertTrue(page.findViewById(R.id.loginOrRegisterLL).isShown());
		assertFalse(page.findViewById(R.id.mPullRefreshView).isShown());
		tap(main, page.findViewById(R.id.login_btn), LoginActivity.class);
		tap(main, page.findViewById(R.id.register_btn), RegisterActivity.class);

		TestUser.logIn(); // then asked to refresh, the tab shows the member's lessons
		// Called on the class, so it reaches the page that is already built.
		Fragment2.refrashStatus();
		assertFalse(page.findViewById(R.id.loginOrRegisterLL).isShown());
		waitForRows((ListView) page.findViewById(R.id.mListView), 1);
	}
}
