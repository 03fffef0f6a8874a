/*
 * Robolectric tests, against a stub server reset before each test, of the institution page and the
 * screens it opens (lessons, photos, introduction, teachers, reviews, campus map, coupons) and of
 * the lesson page. brand() builds BrandActivity with a Long brandId, and lesson() reaches
 * LessonInfoActivity through the brand's lesson list. Both wait until the action-bar progress view
 * is hidden, and the tap helpers follow each tap to the activity it starts. Checks read a screen's
 * visible text, Robolectric shadows of WebView, intents, toasts and dialogs, and the map's markers
 * and info window. reopen rebuilds a screen from its own intent after editing the Brand it
 * carries, which covers cases the seed data lacks.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatia.showclass.Activity.BrandActivity;
import com.allatia.showclass.Activity.BrandAllEvalutionActivity;
import com.allatia.showclass.Activity.BrandCimpuseMapActivity;
import com.allatia.showclass.Activity.BrandCouponAcitivity;
import com.allatia.showclass.Activity.BrandIntroductionActivity;
import com.allatia.showclass.Activity.BrandPhotoActivity;
import com.allatia.showclass.Activity.BrandTeacherActivity;
import com.allatia.showclass.Activity.BuyNowActivity;
import com.allatia.showclass.Activity.ImageShower;
import com.allatia.showclass.Activity.LessonActivity;
import com.allatia.showclass.Activity.LessonAddressMapActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.LessonIntroductionActivity;
import com.allatia.showclass.Activity.LoginActivity;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.Compuse;
import com.android.volley.NetworkDispatcher;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The institution page (brand 2 of the seed, 星光艺术) and the lesson page, with the screens they open. */
@RunWith(AppTestRunner.class)
public class BrandLessonTest {
	@Before
	public void server() {
		StubServer.start();
		// Each test starts from reset data, so a coupon claimed in one test is not counted in
		// another.
		StubServer.reset();
	}

	/** BrandActivity as SearchActivity opens it (brandId a Long), once its call has finished. */
	private static BrandActivity brand(long id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class);
		intent.putExtra("brandId", Long.valueOf(id));
		final BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
		// The page is done once the progress view is hidden, whether its call succeeded or failed;
		// brand 99 also gets this far.
		assertTrue(AppHost.runUntil(() -> !brand.findViewById(R.id.actionbar_progress).isShown(), 10000));
		return brand;
	}

	/** Taps the view and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity from, View view, Class<T> type) throws Exception {
		view.performClick();
		// Waits up to 3 s for the activity that from starts.
		return AppHost.follow(from, type, 3000);
	}

	private static <T extends Activity> T tap(Activity from, int id, Class<T> type) throws Exception {
		return tap(from, from.findViewById(id), type);
	}

	private static <T extends Activity> T tapItem(Activity from, int listId, int position, Class<T> type) throws Exception {
		AdapterView<?> list = (AdapterView<?>) from.findViewById(listId);
		// The row's own view is passed, with its position used both as the position and as the id.
		list.performItemClick(list.getChildAt(position), position, position);
		return AppHost.follow(from, type, 3000);
	}

	private static String text(Activity a) {
		return AppHost.visibleText(a.getWindow().getDecorView());
	}

	/** LessonInfoActivity as the brand's lesson list opens it (AllLessonAdapter, productId a String). */
	private static LessonInfoActivity lesson() throws Exception {
		LessonActivity lessons = tap(brand(2), R.id.brand_lesson_LL, LessonActivity.class);
		// Row 0 of brand 2's list is the lesson whose buy button asks for productId "3".
		final LessonInfoActivity lesson = tap(lessons, ((AdapterView<?>) lessons.findViewById(R.id.listView1)).getChildAt(0),
				LessonInfoActivity.class);
		assertTrue(AppHost.runUntil(() -> !lesson.findViewById(R.id.actionbar_progress).isShown(), 10000));
		return lesson;
	}

	private static String infoWindowText(Activity map) {
		// In these map screens the info window's view is a TextView holding the address shown.
		return ((TextView) ((MapView) map.findViewById(R.id.bmapView)).getMap().getInfoWindow().getView()).getText().toString();
	}

	@Test
	public void brandPageShowsTheInstitutionAndItsLessonsWhoseBuyAsksForLogin() throws Exception {
		BrandActivity brand = brand(2);
		String shown = text(brand);
		// startsWith fixes the order of the first lines: the name twice, then 4.0, then the
		// subjects.
		assertTrue(shown, shown.startsWith("星光艺术\n星光艺术\n4.0\n钢琴 美术 舞蹈\n"));
		assertTrue(shown, shown.contains("滨江校区  杭州市滨江区江南大道588号\n拱墅校区  杭州市拱墅区莫干山路100号\n"));

		LessonActivity lessons = tap(brand, R.id.brand_lesson_LL, LessonActivity.class);
		shown = text(lessons);
		assertTrue(shown, shown.contains("少儿钢琴启蒙\n星光艺术\n课程安排: 每周三 18:30-19:30\n9\n10\n新生立减\n￥1800.0\n"));
		assertTrue(shown, shown.contains("儿童创意画\n星光艺术\n"));
		View row = ((AdapterView<?>) lessons.findViewById(R.id.listView1)).getChildAt(0);
		// While logged out, the buy button on a row opens LoginActivity.
		tap(lessons, row.findViewById(R.id.pa_btn), LoginActivity.class);
	}

	/** The lesson that the tap on the view asks BuyNowActivity for (its screen is another issue's). */
	private static String buys(Activity from, View view) {
		view.performClick();
		// BuyNowActivity itself is never built; only its intent is checked.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(BuyNowActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("productId");
	}

	@Test
	public void loggedInTheLessonListAndTheLessonPageBuyTheLesson() throws Exception {
		TestUser.logIn();
		LessonActivity lessons = tap(brand(2), R.id.brand_lesson_LL, LessonActivity.class);
		View row = ((AdapterView<?>) lessons.findViewById(R.id.listView1)).getChildAt(1);
		// Row 1's buy asks for productId "4", while the lesson page reached through row 0 asks for
		// "3".
		assertEquals("4", buys(lessons, row.findViewById(R.id.pa_btn)));

		LessonInfoActivity lesson = lesson();
		assertEquals("3", buys(lesson, lesson.findViewById(R.id.buy_button)));
	}

	@Test
	public void brandPhotoOpensFullSize() throws Exception {
		BrandPhotoActivity photos = tap(brand(2), R.id.brand_photo_LL, BrandPhotoActivity.class);
		// Item 1 of the grid passes the URL of the second photo.
		ImageShower image = tapItem(photos, R.id.brand_photo_gv, 1, ImageShower.class);
		assertEquals("http://cdn-images.example/upload/brand2_photo2.png", image.getIntent().getStringExtra("imageUrl"));
	}

	@Test
	public void brandIntroductionShowsItsHtml() throws Exception {
		BrandIntroductionActivity intro = tap(brand(2), R.id.brand_introduction_LL, BrandIntroductionActivity.class);
		assertTrue(text(intro).startsWith("星光艺术\n"));
		WebView web = (WebView) intro.findViewById(R.id.brand_introduce_webView);
		// The HTML goes in through loadDataWithBaseURL, and the shadow keeps the data of the last
		// such call.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>星光艺术开设钢琴"));
	}

	@Test
	public void brandTeachersShowTheirSubjectAndYears() throws Exception {
		String shown = text(tap(brand(2), R.id.brand_teacher_LL, BrandTeacherActivity.class));
		assertTrue(shown, shown.contains("李静\n钢琴\n12 年经验\n陈一鸣\n儿童画\n6 年经验\n周小雨\n芭蕾\n9 年经验\n"));
	}

	@Test
	public void brandReviewsNameTheMemberAndTheLesson() throws Exception {
		String shown = text(tap(brand(2), R.id.brand_evalution_LL, BrandAllEvalutionActivity.class));
		assertTrue(shown, shown.contains("学生:张伟\n") && shown.contains("所学课程:少儿钢琴启蒙\n老师很耐心，孩子每周都盼着上钢琴课。\n"));
		assertTrue(shown, shown.contains("学生:李娜\n") && shown.contains("所学课程:少儿芭蕾基础\n试听课体验不错，老师专业。\n"));
	}

	@Test
	public void campusMapMarksEachCampusAndShowsTheTappedOnesAddress() throws Exception {
		BrandCimpuseMapActivity map = tap(brand(2), R.id.brand_compuse_LL, BrandCimpuseMapActivity.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		Set<String> places = new HashSet<String>();
		for (Marker marker : baiduMap.getMarkers()) {
			places.add(marker.getPosition().toString());
		}
		// Marker positions are compared as a set, so their order does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("LatLng(30.2084, 120.2119)", "LatLng(30.2946, 120.1486)")), places);
		// Before any tap, the window shows the address of the second campus listed.
		assertEquals("杭州市拱墅区莫干山路100号", infoWindowText(map));

		Marker first = baiduMap.getMarkers().get(0);
		// Tapping the first marker moves the window onto its position and shows its address.
		baiduMap.clickMarker(first);
		assertEquals("杭州市滨江区江南大道588号", infoWindowText(map));
		assertEquals(first.getPosition(), baiduMap.getInfoWindow().getPosition());

		ArrayList<View> reAdd = new ArrayList<View>();
		map.getWindow().getDecorView().findViewsWithText(reAdd, "重新添加标注", View.FIND_VIEWS_WITH_TEXT);
		// The 重新添加标注 button re-adds the markers, and a tap on the new first marker still shows its
		// address.
		reAdd.get(0).performClick();
		baiduMap.clickMarker(baiduMap.getMarkers().get(0));
		assertEquals("杭州市滨江区江南大道588号", infoWindowText(map));
	}

	/** The brand screen opened again with the brand that brand 2's page gave it, as the test changed it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T reopen(T screen, Consumer<Brand> change) {
		// Edits the Brand in the screen's intent, then builds the same activity class from a copy
		// of that intent, so the new screen starts with the edited Brand.
		change.accept((Brand) screen.getIntent().getSerializableExtra("com.BrandActivity.ser"));
		return (T) Robolectric.buildActivity(screen.getClass(), new Intent(screen.getIntent())).setup().get();
	}

	@Test
	public void campusMapWithCampusesWithoutCoordinatesOrNoneShowsTheTappedAddressOrTheCurrentPosition() throws Exception {
		// Campus 0 loses its coordinates, and a campus with only an address is added. Both are set
		// to 0.0, 0.0.
		BrandCimpuseMapActivity map = reopen(tap(brand(2), R.id.brand_compuse_LL, BrandCimpuseMapActivity.class), brand -> {
			Compuse unplaced = new Compuse();
			unplaced.setAddress("杭州市西湖区");
			brand.getCompuses().add(unplaced);
			for (Compuse compuse : Arrays.asList(brand.getCompuses().get(0), unplaced)) {
				compuse.setLatitude(0.0);// as BrandActivity reads a campus without coordinates
				compuse.setLongitude(0.0);
			}
		});
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Every marker sits at the one campus that kept its coordinates. With no tap yet, the
		// window shows 当前位置.
		for (Marker marker : baiduMap.getMarkers()) {
			assertEquals("LatLng(30.2946, 120.1486)", marker.getPosition().toString());
		}
		assertEquals("当前位置", infoWindowText(map));
		baiduMap.clickMarker(baiduMap.getMarkers().get(0));
		assertEquals("杭州市拱墅区莫干山路100号", infoWindowText(map));

		// With no campus at all, the window still shows 当前位置.
		assertEquals("当前位置", infoWindowText(reopen(map, brand -> brand.getCompuses().clear())));
	}

	@Test
	public void lessonsAndCouponsOpenedWithoutABrandShowTheirPlaceholder() throws Exception {
		// Built with no extras, each of the two screens shows its nothing_LL view.
		for (Class<? extends Activity> type : Arrays.asList(LessonActivity.class, BrandCouponAcitivity.class)) {
			Activity screen = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
			assertTrue(screen.findViewById(R.id.nothing_LL).isShown());
		}
	}

	private static long volleyThreads() {
		// Counts the live Volley NetworkDispatcher threads; reusedRowsShowTheirOwnPicture needs
		// the same count before and after.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** The image shows a picture from the server (160 px wide), not the layout's image_loading. */
	private static boolean downloaded(ImageView image) {
		Drawable d = image.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 160;
	}

	/**
	 * Row 0 has a picture, row 1 none: a row reused for row 1 shows none, also when row 0's picture
	 * comes after the reuse, and the pictures go through the adapter's queue, starting no threads.
	 */
	private static void reusedRowsShowTheirOwnPicture(Activity screen, int listId, int imageId) throws Exception {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		Adapter adapter = list.getAdapter();
		long threads = volleyThreads();
		// Row 0 is built fresh, and the test waits until its picture arrives.
		View row = adapter.getView(0, null, list);
		ImageView image = (ImageView) row.findViewById(imageId);
		assertTrue(AppHost.runUntil(() -> downloaded(image), 10000));
		// Reusing the same view for row 1 must clear the picture at once.
		adapter.getView(1, row, list);
		assertFalse(downloaded(image));

		// Row 0 and then row 1 are shown on the same view, so row 0's request may still be pending
		// when the view moves to row 1. Its late picture must not land there.
		adapter.getView(0, row, list);
		adapter.getView(1, row, list);
		// A fresh row 0 must get its picture while the reused view stays without one.
		ImageView after = (ImageView) adapter.getView(0, null, list).findViewById(imageId);
		assertTrue(AppHost.runUntil(() -> downloaded(after), 10000));
		assertFalse(downloaded(image));
		assertEquals(threads, volleyThreads());
	}

	@Test
	public void teacherAndReviewRowsReusedShowTheirOwnPicture() throws Exception {
		BrandActivity page = brand(2);
		// Setting teacher 1's photo and review 1's member head to null leaves row 1 without a
		// picture.
		reusedRowsShowTheirOwnPicture(reopen(tap(page, R.id.brand_teacher_LL, BrandTeacherActivity.class),
				brand -> brand.getTeachers().get(1).setPhoto(null)), R.id.teacher_gv, R.id.brandteacher_ima);
		reusedRowsShowTheirOwnPicture(reopen(tap(page, R.id.brand_evalution_LL, BrandAllEvalutionActivity.class),
				brand -> brand.getReviews().get(1).getMember().setHeadUrl(null)), R.id.listView1, R.id.member_head_imageView);
	}

	@Test
	public void claimedCouponCountsAmongTheMembersCoupons() throws Exception {
		TestUser.logIn();
		Context app = RuntimeEnvironment.getApplication();
		// The seed member starts with 2 coupons.
		assertEquals("2", app.getSharedPreferences("showClassCache:1", Context.MODE_PRIVATE).getString("couponCodeSize", null));
		final BrandCouponAcitivity coupons = tap(brand(2), R.id.brand_coupon_LL, BrandCouponAcitivity.class);
		String shown = text(coupons);
		assertTrue(shown, shown.contains("￥100.0元\n满1000.0元使用\n仅限购买星光艺术的课程\n"));
		AdapterView<?> list = (AdapterView<?>) coupons.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The screen finishing marks the claim of row 1 as done.
		assertTrue(AppHost.runUntil(() -> coupons.isFinishing(), 10000));

		// After the next login the stored count is 3, with the claimed coupon included.
		TestUser.logIn();
		assertEquals("3", app.getSharedPreferences("showClassCache:1", Context.MODE_PRIVATE).getString("couponCodeSize", null));
	}

	@Test
	public void couponLoggedOutAlertLeadsToLogin() throws Exception {
		BrandCouponAcitivity coupons = tap(brand(2), R.id.brand_coupon_LL, BrandCouponAcitivity.class);
		AdapterView<?> list = (AdapterView<?>) coupons.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("领取优惠券需要登录", shadowOf(alert).getMessage().toString());
		// While logged out, tapping a coupon shows an alert whose positive button opens
		// LoginActivity.
		tap(coupons, alert.getButton(DialogInterface.BUTTON_POSITIVE), LoginActivity.class);
	}

	@Test
	public void lessonPageShowsTheLessonAndOpensItsIntroductionAndCampusMapAndLogin() throws Exception {
		LessonInfoActivity lesson = lesson();
		String shown = text(lesson);
		assertTrue(shown, shown.contains("少儿钢琴启蒙\n￥1800.0\n星光艺术\n课程安排: 每周三 18:30-19:30\n共24课时\n"));
		assertTrue(shown, shown.contains("滨江校区  杭州市滨江区江南大道588号\n"));

		LessonIntroductionActivity intro = tap(lesson, R.id.lesson_introduction_LL, LessonIntroductionActivity.class);
		WebView web = (WebView) intro.findViewById(R.id.brand_introduce_webView);
		// The lesson's introduction is loaded the same way as the brand's, and its HTML is
		// compared exactly.
		assertEquals("<p>一对一钢琴启蒙，培养乐感与兴趣。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		LessonAddressMapActivity map = tap(lesson, R.id.lesson_compuse_LL, LessonAddressMapActivity.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The lesson map has exactly one marker, at the 滨江 campus, and its window shows that
		// address.
		assertEquals(1, baiduMap.getMarkers().size());
		assertEquals("LatLng(30.2084, 120.2119)", baiduMap.getMarkers().get(0).getPosition().toString());
		assertEquals("杭州市滨江区江南大道588号", infoWindowText(map));

		tap(lesson, R.id.buy_button, LoginActivity.class);
	}

	@Test
	public void unknownBrandOrLessonShowsTheServersMessageAndOpensNothing() throws Exception {
		// brand(99) returns once the failed call has ended, and the toast carries the server's
		// message.
		BrandActivity brand = brand(99);
		assertEquals("机构不存在", ShadowToast.getTextOfLatestToast());
		brand.findViewById(R.id.brand_coupon_LL).performClick();
		// With no brand loaded, the coupon entry starts nothing.
		assertNull(shadowOf(brand).getNextStartedActivity());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonInfoActivity.class);
		intent.putExtra("productId", "99");
		final LessonInfoActivity lesson = Robolectric.buildActivity(LessonInfoActivity.class, intent).setup().get();
		// No helper waits on this screen, so the test waits for the toast itself.
		assertTrue(AppHost.runUntil(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		lesson.findViewById(R.id.lesson_compuse_LL).performClick();
		// With no lesson loaded, the campus entry starts nothing.
		assertNull(shadowOf(lesson).getNextStartedActivity());
	}
}
