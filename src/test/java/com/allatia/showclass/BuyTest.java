/*
 * Tests the order confirmation screen, BuyNowActivity, under Robolectric against StubServer,
 * covering the lesson shown, student choice, coupons, balance use and submitting an order into
 * PaymentActivity. Each helper waits through AppHost for asynchronous server answers before it
 * returns, so a slow or failed load fails an assertion instead of handing back a half-filled
 * screen. A chosen student travels BuyNowActivity → ChooseStuActivity → AddOrEditStuActivity and
 * back, and each finished screen's result is passed by hand to the screen that started it. Server
 * data changes made inside a test, such as used coupons, spent balance or deleted students, stay
 * in place for that test's later steps.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.showclass.Activity.AddOrEditStuActivity;
import com.allatia.showclass.Activity.BuyNowActivity;
import com.allatia.showclass.Activity.ChooseStuActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Activity.PaymentActivity;
import com.allatia.showclass.Activity.UserConponActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Buying a lesson: BuyNowActivity opened with "productId" as LessonAdapter opens it, on the stand-in server. */
@RunWith(AppTestRunner.class)
public class BuyTest {
	/**
	 * start and then reset run before every test, so orders, students or balance changed by an
	 * earlier test do not carry into this one.
	 */
	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * Every test builds its page from this intent and changes only the product id, for example
	 * "1", "12" or the unknown "999".
	 */
	private static Intent buyIntent(String productId) {
		return new Intent(RuntimeEnvironment.getApplication(), BuyNowActivity.class).putExtra("productId", productId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The order confirmation of the lesson, once its order info is shown. */
	private static BuyNowActivity buy(String productId) throws Exception {
		// setup() runs the activity through create, start and resume, but the order info arrives
		// later, so the lesson name becoming non-empty within 10 s is the sign that the page has
		// loaded.
		final BuyNowActivity buy = Robolectric.buildActivity(BuyNowActivity.class, buyIntent(productId)).setup().get();
		assertTrue(AppHost.runUntil(() -> text(buy, R.id.lesson_name_textView).length() > 0, 10000));
		return buy;
	}

	/**
	 * This casts to TextView, so it also reads TextView subclasses such as the balance CheckBox,
	 * whose own text shows the deduction.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the activity has finished, and hands its result to the one that started it, as the system does. */
	private static void back(Activity parent, final Activity child) throws Exception {
		// Robolectric records a finished activity's result but does not deliver it. This waits
		// until the child is finishing, which means its result is set, and then feeds the child's
		// intent, result code and data to the parent's onActivityResult.
		assertTrue(AppHost.runUntil(child::isFinishing, 10000));
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The list's rows, once it shows this many. */
	private static ListView rows(Activity activity, int id, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		// Both counts are checked because the adapter can be filled before layout has created the
		// row views, and getChildAt or tapRow need those views. A count of 0 waits for an empty
		// list.
		assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == count && list.getChildCount() == count, 10000));
		return list;
	}

	private static void tapRow(ListView list, int position) {
		// The real row view and its item id are passed, so click handlers that read the view or
		// the id behave as they would on a real tap.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** The student list, opened by a tap on the order's student row. */
	private static ChooseStuActivity students(BuyNowActivity buy) throws Exception {
		// AppHost.follow waits up to 5 s for the started ChooseStuActivity and returns the running
		// instance.
		buy.findViewById(R.id.choose_stu_LL).performClick();
		return AppHost.follow(buy, ChooseStuActivity.class, 5000);
	}

	/** Types the student into the form and taps save. */
	private static void fill(AddOrEditStuActivity form, String name, String phone) {
		((TextView) form.findViewById(R.id.studentname_tv)).setText(name);
		((TextView) form.findViewById(R.id.phonenum_tv)).setText(phone);
		// The save click runs the form's checks. Only input that passes them finishes the form
		// with a result.
		form.findViewById(R.id.save_btn).performClick();
	}

	/** Saves the form, and sees the student come back through the list to the order. */
	private static void save(BuyNowActivity buy, ChooseStuActivity choose, AddOrEditStuActivity form, String name,
			String phone) throws Exception {
		// The two handoffs must come in this order. The form's result reaches the list first, and
		// the list then closes and passes the student on to the order page.
		fill(form, name, phone);
		back(choose, form);
		back(buy, choose);
		// After a choice the label uses an ASCII colon, while on first load it uses a full-width
		// one (see the loaded-page test), so the expected text must match the exact character.
		assertEquals("上课人:" + name, text(buy, R.id.lesson_stu_name_textView));
	}

	/** Brings the activity to the front again, as the system does when the one it started closes. */
	private static void resume(Activity activity) {
		// Robolectric does not resume the list on its own when a form it started closes. Calling
		// onResume here makes the list load its students again.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
	}

	/** Whether the student row shows the check of the chosen student. */
	private static boolean checked(View row) {
		// Drawables made from the same resource share one ConstantState, so comparing by identity
		// tells whether the row shows the checked box without comparing pixels.
		return row.findViewById(R.id.imageView1).getBackground().getConstantState() == RuntimeEnvironment
				.getApplication().getResources().getDrawable(R.drawable.btn_check_box_on).getConstantState();
	}

	private static void submit(BuyNowActivity buy, boolean useBalance) {
		// The box toggles on each click. A single click is meant to switch balance use on, which
		// only holds if the box is still unchecked.
		if (useBalance) {
			buy.findViewById(R.id.is_user_balance_checkBox).performClick();
		}
		buy.findViewById(R.id.submit_button).performClick();
	}

	@Test
	public void confirmShowsTheLessonPromotionStudentCouponAndBalanceAndTheBalanceBox() throws Exception {
		// Before any login, opening the page must start LoginActivity within 5 s.
		BuyNowActivity loggedOut = Robolectric.buildActivity(BuyNowActivity.class, buyIntent("1")).setup().get();
		AppHost.follow(loggedOut, LoginActivity.class, 5000);

		TestUser.logIn();
		// A lesson the server no longer has: its answer is shown, and the page stays, with nothing loaded.
		final BuyNowActivity gone = Robolectric.buildActivity(BuyNowActivity.class, buyIntent("999")).setup().get();
		// The test waits for both the toast and the hidden progress bar, so the load has really
		// ended before it checks that the page stays open and empty.
		assertTrue(AppHost.runUntil(() -> "用户或课程不存在".equals(ShadowToast.getTextOfLatestToast())
				&& !gone.findViewById(R.id.actionbar_progress).isShown(), 10000));
		assertFalse(gone.isFinishing());
		assertEquals("", text(gone, R.id.lesson_name_textView));

		final BuyNowActivity buy = buy("1");
		assertEquals("雅思7分冲刺班", text(buy, R.id.lesson_name_textView));
		assertEquals("启航留学", text(buy, R.id.brand_name_textView));
		assertEquals("￥3800.0", text(buy, R.id.lesson_price_textView));
		assertEquals("满2000减200", text(buy, R.id.order_confirm_promotion_title));
		assertEquals("-￥ 200.00", text(buy, R.id.order_confirm_promotion_price));
		assertEquals("上课人：张小明", text(buy, R.id.lesson_stu_name_textView));
		assertEquals("13800000000", text(buy, R.id.lesson_stu_mobile_textView));
		assertEquals("暂无优惠券可用", text(buy, R.id.couponCode_tip_textView));
		assertEquals("余额支付:￥500.00", text(buy, R.id.user_balance_textView));
		// Price math traced: 3800 minus the 200 promotion gives 3600 to pay, since no coupon
		// applies.
		assertEquals("￥3600.00", text(buy, R.id.should_pay_money_textView));
		final ImageView image = (ImageView) buy.findViewById(R.id.lesson_image_iamgeView);
		// The picture downloads after the text appears. A BitmapDrawable 160 wide means the
		// downloaded image has replaced the placeholder.
		assertTrue(AppHost.runUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160, 10000));

		View balance = buy.findViewById(R.id.is_user_balance_checkBox);
		balance.performClick();
		assertEquals("-￥500.00", text(buy, R.id.is_user_balance_checkBox));
		assertEquals("￥3100.00", text(buy, R.id.should_pay_money_textView));
		balance.performClick();
		assertEquals("￥3600.00", text(buy, R.id.should_pay_money_textView));
	}

	@Test
	public void aStudentIsChosenAddedEditedAndDeleted() throws Exception {
		TestUser.logIn();
		BuyNowActivity buy = buy("1");
		ChooseStuActivity choose = students(buy);
		// Of the two students, row 1 (the second) is chosen, and the order page then shows that
		// student's name and phone.
		tapRow(rows(choose, R.id.students_lv, 2), 1);
		back(buy, choose);
		assertEquals("上课人:张小红", text(buy, R.id.lesson_stu_name_textView));
		assertEquals("13800000001", text(buy, R.id.lesson_stu_mobile_textView));

		choose = students(buy);
		rows(choose, R.id.students_lv, 2);
		choose.findViewById(R.id.btn_addstudents).performClick();
		// Adding a student from the list puts that student onto the order as well.
		save(buy, choose, AppHost.follow(choose, AddOrEditStuActivity.class, 5000), "张小刚", "13800000002");

		choose = students(buy);
		// The student added above is now the third row, at position 2, and its edit icon opens the
		// form in edit mode.
		rows(choose, R.id.students_lv, 3).getChildAt(2).findViewById(R.id.editstudent_ima).performClick();
		AddOrEditStuActivity form = AppHost.follow(choose, AddOrEditStuActivity.class, 5000);
		assertEquals("编辑上课学生", text(form, R.id.actionbar_name_textview));
		assertEquals("张小刚", text(form, R.id.studentname_tv));
		save(buy, choose, form, "张小强", "13800000003");
		assertEquals("13800000003", text(buy, R.id.lesson_stu_mobile_textView));

		choose = students(buy);
		ListView list = rows(choose, R.id.students_lv, 3);
		assertEquals("张小强", ((TextView) list.getChildAt(2).findViewById(R.id.stu_name_textView)).getText().toString());
		list.getChildAt(2).findViewById(R.id.editstudent_ima).performClick();
		form = AppHost.follow(choose, AddOrEditStuActivity.class, 5000);
		// The form's action-bar right text deletes the student. The list receives the result but
		// stays open, since no student was chosen.
		form.findViewById(R.id.actionbar_right_textview).performClick();
		back(choose, form);
		assertFalse(choose.isFinishing());
		choose.findViewById(R.id.backImageView).performClick();
		back(buy, choose);
		// A fresh list shows two rows again, so the deletion reached the server.
		rows(students(buy), R.id.students_lv, 2);
	}

	@Test
	public void theStudentFormRefusesAnEmptyNameOrAPhoneOfOtherThanElevenDigits() throws Exception {
		TestUser.logIn();
		BuyNowActivity buy = buy("1");
		ChooseStuActivity choose = students(buy);
		choose.findViewById(R.id.btn_addstudents).performClick();
		AddOrEditStuActivity form = AppHost.follow(choose, AddOrEditStuActivity.class, 5000);
		// Each row holds the name, the phone and the expected toast. A blank-space name counts as
		// empty, and phones of 10 or 12 digits both fail the format check.
		String[][] refused = { { " ", "13800000002", "上课学生姓名不能为空" }, { "张小刚", "", "上课学生联系方式不能为空" },
				{ "张小刚", "1380000000", "联系方式格式错误" }, { "张小刚", "138000000021", "联系方式格式错误" } };
		// One form instance serves every case, because a refused input never finishes it.
		for (String[] input : refused) {
			fill(form, input[0], input[1]);
			// The toast is posted asynchronously, so it is given 300 ms before it is read.
			AppHost.run(300);
			assertEquals(input[2], ShadowToast.getTextOfLatestToast());
			assertFalse(form.isFinishing());
		}
	}

	@Test
	public void aMemberWithNoStudentIsAskedToChooseOneBeforeSubmitting() throws Exception {
		TestUser.logIn();
		BuyNowActivity buy = buy("1");
		// Each pass deletes the student in row 0: the list has 2 rows on the first pass and 1 on
		// the second, so the member ends with no students.
		for (int left = 2; left > 0; left--) {
			ChooseStuActivity choose = students(buy);
			ListView list = rows(choose, R.id.students_lv, left);
			// Only on the first pass is row 0 the chosen student with the check. After one
			// deletion, no remaining row is checked.
			assertEquals(left == 2, checked(list.getChildAt(0)));
			list.getChildAt(0).findViewById(R.id.editstudent_ima).performClick();
			AddOrEditStuActivity form = AppHost.follow(choose, AddOrEditStuActivity.class, 5000);
			form.findViewById(R.id.actionbar_right_textview).performClick();
			back(choose, form);
			// The list loads again: the student is gone, and no row keeps the deleted one's check.
			resume(choose);
			list = rows(choose, R.id.students_lv, left - 1);
			for (int i = 0; i < left - 1; i++) {
				assertFalse(checked(list.getChildAt(i)));
			}
			choose.findViewById(R.id.backImageView).performClick();
			back(buy, choose);
		}
		// A fresh page is needed because the old one still holds the student it chose before the
		// deletions.
		buy = buy("1");
		assertEquals("请选择上课的学生", text(buy, R.id.lesson_stu_name_textView));
		// Having no student leaves the amount at 3600, while submitting is refused with a toast
		// and the page stays.
		assertEquals("￥3600.00", text(buy, R.id.should_pay_money_textView));
		submit(buy, false);
		assertEquals("请选择上课学生！", ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
		ChooseStuActivity choose = students(buy);
		// The list waits for zero rows, then a student is added from the empty list and lands on
		// the order.
		rows(choose, R.id.students_lv, 0);
		choose.findViewById(R.id.btn_addstudents).performClick();
		save(buy, choose, AppHost.follow(choose, AddOrEditStuActivity.class, 5000), "张小刚", "13800000002");
	}

	@Test
	public void aCouponOrNoneIsChosenAndTheAmountFollows() throws Exception {
		TestUser.logIn();
		BuyNowActivity buy = buy("12");
		// Lesson 12 applies its coupon on load: 680 − 20 = 660.
		assertEquals("-￥ 20.0", text(buy, R.id.couponCode_tip_textView));
		assertEquals("￥660.00", text(buy, R.id.should_pay_money_textView));

		buy.findViewById(R.id.couponCode_tip_textView).performClick();
		UserConponActivity coupons = AppHost.follow(buy, UserConponActivity.class, 5000);
		ListView list = rows(coupons, R.id.listView1, 2);
		String row = AppHost.visibleText(list.getChildAt(1));
		// The row text is passed as the assertion message, so a failure shows what the row
		// actually read.
		assertTrue(row, row.contains("￥20.0元") && row.contains("满200.0元使用") && row.contains("仅限购买巧手兴趣工坊的课程"));
		// Row 0's button chooses no coupon. The tip then shows how many coupons could apply, and
		// the amount goes back up to 680.
		list.getChildAt(0).findViewById(R.id.not_use_coupon_Button).performClick();
		back(buy, coupons);
		assertEquals("1张优惠券可用", text(buy, R.id.couponCode_tip_textView));
		assertEquals("￥680.00", text(buy, R.id.should_pay_money_textView));

		buy.findViewById(R.id.couponCode_tip_textView).performClick();
		coupons = AppHost.follow(buy, UserConponActivity.class, 5000);
		// Tapping the coupon row at position 1 applies it again and brings the amount back to 660.
		tapRow(rows(coupons, R.id.listView1, 2), 1);
		back(buy, coupons);
		assertEquals("-￥ 20.0", text(buy, R.id.couponCode_tip_textView));
		assertEquals("￥660.00", text(buy, R.id.should_pay_money_textView));
	}

	@Test
	public void submitMakesTheOrderUsesTheCouponTakesTheBalanceAndOpensAnUnpaidPayment() throws Exception {
		TestUser.logIn();
		BuyNowActivity buy = buy("12");
		// Two pages are opened before any submit, so the second one still offers the coupon and
		// the balance after the first has used them.
		BuyNowActivity stale = buy("12");
		submit(buy, true);
		PaymentActivity payment = AppHost.follow(buy, PaymentActivity.class, 10000);
		assertTrue(buy.isFinishing());
		// The order number ends in a counter: this order gets 100006 and the next one 100007.
		assertTrue(text(payment, R.id.orderSn_textView).matches("订单编号: 20\\d{6}100006"));
		// The amount traced: 680 − 20 coupon − 500 balance = 160.
		assertEquals("支付金额: ￥160.0", text(payment, R.id.price_textView));
		assertEquals("未支付", text(payment, R.id.payState_textView));
		payment.findViewById(R.id.pay_btn).performClick();
		// Tapping pay does not settle the order here. The state changes to incomplete and the pay
		// button stays visible.
		assertEquals("支付未完成", text(payment, R.id.payState_textView));
		assertTrue(payment.findViewById(R.id.pay_btn).isShown());

		// The coupon code is used now, and the balance is gone.
		submit(stale, false);
		AppHost.run(1000);
		// The server refuses the old page's order because its coupon is used. After 1 s the toast
		// says so, and the page stays open.
		assertEquals("优惠券不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(stale.isFinishing());
		buy = buy("12");
		assertEquals("暂无优惠券可用", text(buy, R.id.couponCode_tip_textView));
		submit(buy, true);
		payment = AppHost.follow(buy, PaymentActivity.class, 10000);
		assertTrue(text(payment, R.id.orderSn_textView).endsWith("100007"));
		// With the coupon used and the balance gone, ticking the box takes nothing off, so the
		// full 680 is due.
		assertEquals("支付金额: ￥680.0", text(payment, R.id.price_textView));
	}

	@Test
	public void aPromotionAppliesWithinItsPriceRangeAndMayForbidCoupons() throws Exception {
		TestUser.logIn();
		BuyNowActivity buy = buy("11");
		// Lesson 11 has no promotion that applies, so the promotion row is hidden and the full
		// 1500 is due.
		assertFalse(buy.findViewById(R.id.order_confirm_promotion_LL).isShown());
		assertEquals("￥1500.00", text(buy, R.id.should_pay_money_textView));

		buy = buy("3");
		assertEquals("新学员立减100元", text(buy, R.id.order_confirm_promotion_title));
		// Lesson 3 has a promotion, yet no coupon is offered for it.
		assertEquals("暂无优惠券可用", text(buy, R.id.couponCode_tip_textView));
		assertEquals("￥1700.00", text(buy, R.id.should_pay_money_textView));
	}

	@Test
	public void aCouponNeedsItsMinimumAndABalanceThatCoversAllPaysTheOrder() throws Exception {
		// This logs in through the real form as a second member with other coupons and balance.
		// LoginActivity finishing is the sign of success.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.usernameEditText)).setText("13900000000");
		((TextView) login.findViewById(R.id.passwordEditText)).setText("654321");
		login.findViewById(R.id.account_btn).performClick();
		assertTrue(AppHost.runUntil(login::isFinishing, 10000));

		BuyNowActivity buy = buy("8");
		// Lesson 8 applies this member's 300 coupon on load, leaving 5500 to pay.
		assertEquals("-￥ 300.0", text(buy, R.id.couponCode_tip_textView));
		assertEquals("￥5500.00", text(buy, R.id.should_pay_money_textView));

		buy = buy("6");
		assertEquals("暂无优惠券可用", text(buy, R.id.couponCode_tip_textView));
		submit(buy, true);
		// The deduction shown equals the whole amount, so 0.00 is due. The box click takes effect
		// before the submit click.
		assertEquals("-￥2600.00", text(buy, R.id.is_user_balance_checkBox));
		assertEquals("￥0.00", text(buy, R.id.should_pay_money_textView));
		PaymentActivity payment = AppHost.follow(buy, PaymentActivity.class, 10000);
		assertEquals("支付金额: ￥0.0", text(payment, R.id.price_textView));
		// An order with nothing due opens already paid, with the pay button hidden.
		assertEquals("已支付", text(payment, R.id.payState_textView));
		assertFalse(payment.findViewById(R.id.pay_btn).isShown());

		buy = buy("6");
		submit(buy, true);
		payment = AppHost.follow(buy, PaymentActivity.class, 10000);
		// After the first order used balance, the second order on the same lesson comes to 2200
		// and stays unpaid.
		assertEquals("支付金额: ￥2200.0", text(payment, R.id.price_textView));
		assertEquals("未支付", text(payment, R.id.payState_textView));
	}
}
