/*
 * Tests the home tab, category screens, city choice and lesson or institution search, all opened
 * from one MainActivity started fresh after a StubServer reset. Helpers read what a list or grid
 * shows from its adapter, by name or by id. They wait for asynchronous answers through AppHost and
 * work popups through the application's latest PopupWindow. Filter screens started for a result
 * are built from the recorded intent, and their results are fed back by hand. withoutCall takes
 * one route out of the server's route map for a block of steps, so a test can show how the screens
 * behave when that call fails.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.allatia.showclass.Activity.BrandActivity;
import com.allatia.showclass.Activity.CityListActivity;
import com.allatia.showclass.Activity.ClassTimeActivity;
import com.allatia.showclass.Activity.LessonInfoActivity;
import com.allatia.showclass.Activity.MainActivity;
import com.allatia.showclass.Activity.PriceRangeActivity;
import com.allatia.showclass.Activity.SearchActivity;
import com.allatia.showclass.Activity.ThreeCategoryActivity;
import com.allatia.showclass.Enitity.Area;
import com.allatia.showclass.Enitity.Brand;
import com.allatia.showclass.Enitity.City;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.Enitity.ProductCategory;
import com.allatia.showclass.Util.Util;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class HomeSearchTest {
	/**
	 * This is set anew before each test. Every screen the tests open is started from it, and
	 * homeCity reads the chosen city back from it.
	 */
	private MainActivity main;

	@Before
	public void start() throws Exception {
		StubServer.start();
		StubServer.reset();
		main = AppHost.start();
	}

	// ---- the jobs ----

	@Test
	public void homeTabShowsCityHotLessonsInterestsShortcutsAndScanner() throws Exception {
		// The home tab must show a city at once. The test then waits for the sixth hot-lesson
		// image and the fourth interest text before tapping anything.
		assertEquals("杭州市", text(main, R.id.cityTextView));
		assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.HotLesson_iamgeView6).isShown()
				&& text(main, R.id.intest_TextView4).length() > 0, 10000));
		main.findViewById(R.id.HotLesson_iamgeView1).performClick();
		Intent lesson = shadowOf(main).getNextStartedActivity();
		assertEquals(LessonInfoActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("11", lesson.getStringExtra("productId")); // the best seller that is not over

		// The first batch is kept so the wait below ends only when a new batch has replaced its
		// first name.
		List<String> first = interests();
		main.findViewById(R.id.get_another_intest_textView).performClick();
		assertTrue(AppHost.runUntil(() -> !interests().contains(first.get(0)), 10000));
		assertEquals(Arrays.asList("语言表达", "棋艺益智", "舞台表演", "生活美学"), interests());
		main.findViewById(R.id.intest_ImageView2).performClick();
		// The second interest tile of the new batch carries categoryId 14, the id of its category.
		assertEquals(14, shadowOf(main).getNextStartedActivity().getIntExtra("categoryId", 0));
		// With the route removed, the server answers 404. The failed batch must leave the four
		// shown interests, and the id under tile 2, as they were.
		withoutCall("productcategory/defualt_category", () -> { // another batch fails: the four shown stay
			main.findViewById(R.id.get_another_intest_textView).performClick();
			AppHost.run(1000);
			return null;
		});
		assertEquals(Arrays.asList("语言表达", "棋艺益智", "舞台表演", "生活美学"), interests());
		main.findViewById(R.id.intest_ImageView2).performClick();
		assertEquals(14, shadowOf(main).getNextStartedActivity().getIntExtra("categoryId", 0));

		int[] shortcuts = { R.id.home_art_sports_textView, R.id.home_skill_interest_textView, R.id.goaborld_textView,
				R.id.home_preschool_primary_textView, R.id.home_junior_high_textView, R.id.home_university_textView,
				R.id.home_foreign_language_textView, R.id.home_more_categaore_textView };
		// Shortcut i starts ThreeCategoryActivity with categoryId i + 1. For example, the third
		// shortcut in the array passes 3.
		for (int i = 0; i < shortcuts.length; i++) {
			main.findViewById(shortcuts[i]).performClick();
			Intent category = shadowOf(main).getNextStartedActivity();
			assertEquals(ThreeCategoryActivity.class.getName(), category.getComponent().getClassName());
			assertEquals(i + 1, category.getIntExtra("categoryId", 0));
		}
		// The scan button opens the barcode CaptureActivity.
		main.findViewById(R.id.imageButton2).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void categoriesShowSecondAndThirdLevelAndAGridTapSearchesThatCategory() throws Exception {
		main.findViewById(R.id.goaborld_textView).performClick();
		ThreeCategoryActivity three = AppHost.follow(main, ThreeCategoryActivity.class, 5000);
		assertEquals("出国留学", text(three, R.id.actionbar_name_textview));
		// The list holds the second level and the grid holds the third level of the selected row.
		// The first row is selected when the screen opens.
		expect(() -> names(three, R.id.three_category_lv), "语言考试", "留学申请", "留学预科");
		expect(() -> names(three, R.id.three_category_gv), "雅思", "托福", "SAT");
		tapRow(three, R.id.three_category_lv, 1);
		expect(() -> names(three, R.id.three_category_gv), "美国留学", "英国留学", "澳洲留学");
		tapRow(three, R.id.three_category_lv, 0);
		expect(() -> names(three, R.id.three_category_gv), "雅思", "托福", "SAT");

		tapRow(three, R.id.three_category_gv, 1);
		// A grid tap opens search with the cell's name as the keyword. That search finds only
		// lesson 2.
		SearchActivity search = AppHost.follow(three, SearchActivity.class, 5000);
		assertEquals("托福", text(search, R.id.search_ed));
		expect(() -> ids(search), "2");

		main.findViewById(R.id.home_more_categaore_textView).performClick();
		ThreeCategoryActivity more = AppHost.follow(main, ThreeCategoryActivity.class, 5000);
		expect(() -> names(more, R.id.three_category_gv), "硬笔书法", "毛笔书法", "篆刻");
		tapRow(more, R.id.three_category_lv, 1);
		expect(() -> names(more, R.id.three_category_gv), "芭蕾", "街舞", "中国舞");
		// The resource id -1 means the drawable came from no resource, that is, a downloaded image
		// now fills cell 2.
		assertTrue(AppHost.runUntil(() -> shadowOf(cell(more, 2).getDrawable()).getCreatedFromResId() == -1, 10000));
		tapRow(more, R.id.three_category_lv, 0); // 篆刻 has no image: its cell, 中国舞's before, shows image_loading
		expect(() -> names(more, R.id.three_category_gv), "硬笔书法", "毛笔书法", "篆刻");
		assertEquals(R.drawable.image_loading, shadowOf(cell(more, 2).getDrawable()).getCreatedFromResId());
		tapRow(more, R.id.three_category_lv, 3); // 魔术 has no subcategories: the grid empties
		// The grid is waited on until it has no child views at all.
		assertTrue(AppHost.runUntil(() -> ((GridView) more.findViewById(R.id.three_category_gv)).getChildCount() == 0, 5000));
	}

	@Test
	public void cityChoiceShowsTheLocatedCityHotCitiesAndTheListAndTheHomeTabFollows() throws Exception {
		// The location is faked by a properties file under target/, whose path is given to the app
		// through a system property. The property is cleared in finally, so later tests get the
		// normal location.
		File shanghai = new File("target/location-shanghai.properties");
		try (FileOutputStream out = new FileOutputStream(shanghai)) {
			out.write("latitude=31.19\nlongitude=121.44\ncity=上海市\ncityCode=289\n".getBytes("UTF-8"));
		}
		System.setProperty("showclass.location", shanghai.getPath());
		try {
			CityListActivity cities = openCities();
			assertTrue(AppHost.runUntil(() -> "上海市".equals(text(cities, R.id.GPSCityName)), 5000));
			// Whatever the location, the list holds 91 cities once loaded.
			expectCount(cities, 91);
			// Tapping the located city picks it and closes the list at once.
			cities.findViewById(R.id.city_gps_loading).performClick();
			assertTrue(cities.isFinishing());
		} finally {
			System.clearProperty("showclass.location");
		}
		assertEquals("上海市", homeCity());
		assertEquals("徐汇区", areas(openSearch()).get(2)); // the located code is the city's cityId

		// Button06 is a hot-city button. Tapping it picks that city straight away, and the home
		// tab and the search's areas follow it.
		openCities().findViewById(R.id.Button06).performClick();
		assertEquals("深圳市", homeCity());
		assertEquals(Arrays.asList("不限区域", "罗湖区", "福田区", "南山区", "宝安区", "龙岗区"), areas(openSearch()));

		CityListActivity again = openCities(); // the stand-in's fix stores 杭州市 under its id 927, as located
		// The list is left by its back button without a pick, after its loading has ended.
		assertTrue(AppHost.runUntil(() -> !again.findViewById(R.id.city_progress).isShown(), 5000));
		again.findViewById(R.id.backImageView).performClick();
		assertEquals("西湖区", areas(openSearch()).get(5));

		withoutCall("area/hotCity", () -> { // with no hot cities from the server the list still shows and picks
			CityListActivity noHot = openCities();
			expectCount(noHot, 91);
			// Position 1 counts the adapter's own items, and the non-City header is one of them.
			// The same tap picks the same city in the filter test.
			tapRow(noHot, R.id.listView, 1);
			return null;
		});
		assertEquals("安庆市", homeCity());
	}

	@Test
	public void searchLessonsByKeywordAndMoreByTheFooter() throws Exception {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.search_ed)).setText("英语");
		((EditText) search.findViewById(R.id.search_ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		expect(() -> ids(search), "11", "7"); // 7 by its category 高中英语
		assertTrue(search.findViewById(R.id.search_lv).isShown());
		tapRow(search, R.id.search_lv, 0); // a lesson row opens its lesson
		Intent lesson = shadowOf(search).getNextStartedActivity();
		assertEquals(LessonInfoActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("11", lesson.getStringExtra("productId"));

		((EditText) search.findViewById(R.id.search_ed)).setText("");
		search.findViewById(R.id.search_ima).performClick();
		// An empty keyword lists everything, one page of 10 at a time. The footer then loads the
		// last 2.
		expect(() -> ids(search), "1", "2", "9", "10", "11", "12", "3", "4", "5", "6");
		footer(search);
		expect(() -> ids(search), "1", "2", "9", "10", "11", "12", "3", "4", "5", "6", "7", "8"); // the last page too
		Product first = products(search).get(0); // at 西湖校区; 3 has one review
		assertEquals(120.1356, first.getCompuse().getLongitude(), 0);
		assertEquals(30.2799, first.getCompuse().getLatitude(), 0);
		assertEquals(1, (int) products(search).get(6).getReviewCount());

		// The test first waits until row 1 shows lesson 2's picture, so the check after the new
		// search really proves that the reused row drops the picture.
		assertTrue(AppHost.runUntil(() -> picture(search, 1, R.id.brand_lesson_imageView), 10000));
		((EditText) search.findViewById(R.id.search_ed)).setText("英语");
		search.findViewById(R.id.search_ima).performClick();
		expect(() -> ids(search), "11", "7");
		assertFalse(picture(search, 1, R.id.brand_lesson_imageView)); // 7 has none: the row that showed 2's drops it

		Intent promotion = new Intent(main, SearchActivity.class).putExtra("promotionId", 2L);
		// An intent with a long promotionId opens the search limited to that promotion's lessons,
		// with no typed keyword.
		SearchActivity inPromotion = Robolectric.buildActivity(SearchActivity.class, promotion).setup().get();
		expect(() -> ids(inPromotion), "9", "3", "4", "5"); // opened for 新生立减: its lessons only
	}

	@Test
	public void searchInstitutionsWithSortAndAreaAndOpenOne() throws Exception {
		SearchActivity search = openSearch();
		// Choosing a lesson sort before switching to institutions shows that the institution list
		// ignores it and keeps its own order.
		sort(search, 3); // lessons by 价格由高到低, a sort institutions don't have
		search.findViewById(R.id.pop_btn).performClick();
		popup(R.id.search_org).performClick();
		assertEquals("机构", text(search, R.id.pop_btn));
		search.findViewById(R.id.search_ima).performClick();
		expect(() -> ids(search), "1", "4", "2", "3");
		assertTrue(AppHost.runUntil(() -> picture(search, 0, R.id.brandlogo_ima), 10000));
		assertTrue(row(search, 0).findViewById(R.id.brand_manjian_imageView).isShown());
		((EditText) search.findViewById(R.id.search_ed)).setText("博学");
		search.findViewById(R.id.search_ima).performClick();
		expect(() -> ids(search), "3"); // no logo, no promotion: the row shows neither of 1's
		assertFalse(picture(search, 0, R.id.brandlogo_ima));
		assertFalse(row(search, 0).findViewById(R.id.brand_manjian_imageView).isShown());
		((EditText) search.findViewById(R.id.search_ed)).setText("");
		sort(search, 2); // 人气由高到低: kept by more members
		expect(() -> ids(search), "2", "4", "1", "3");
		area(search, "西湖区");
		expect(() -> ids(search), "4", "1");
		// Row 1 of the area-filtered list is institution 1, and its id travels to BrandActivity as
		// a long extra.
		tapRow(search, R.id.search_lv, 1);
		Intent brand = shadowOf(search).getNextStartedActivity();
		assertEquals(BrandActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals(1L, brand.getLongExtra("brandId", 0));
	}

	@Test
	public void priceRangeScreenReturnsTheRangePicked() throws Exception {
		SearchActivity search = openSearch();
		search.findViewById(R.id.search_ima).performClick();
		PriceRangeActivity price = filter(search, R.id.pricRange, PriceRangeActivity.class);
		assertEquals("价格区间", text(price, R.id.actionbar_name_textview));
		// The radio button only picks the range. The screen finishing is what returnResult checks
		// for.
		price.findViewById(R.id.price_500_1000_rb).performClick();
		returnResult(search, price);
		expect(() -> ids(search), "10", "12");
		search.findViewById(R.id.filtrate_btn).performClick();
		// The filter popup shows the chosen range on its first row.
		assertEquals("价格区间: 500-1000元", ((TextView) popup(R.id.tv1)).getText().toString());
	}

	// ---- the rules they rest on ----

	@Test
	public void sortOrders() throws Exception {
		SearchActivity search = openSearch();
		search.findViewById(R.id.search_ima).performClick();
		sort(search, 3); // 价格由高到低
		// Each sort asks again for the first page only, so every expected list has 10 ids.
		expect(() -> ids(search), "8", "2", "1", "6", "7", "5", "3", "9", "11", "4");
		sort(search, 4); // 销量由高到低
		expect(() -> ids(search), "11", "10", "6", "9", "5", "8", "3", "7", "4", "2");
		sort(search, 2); // 人气由高到低: the favourites of members first
		expect(() -> ids(search), "1", "4", "9", "2", "3", "5", "6", "7", "8", "10");
		sort(search, 0); // 综合排序: the institution's score
		expect(() -> ids(search), "1", "2", "9", "10", "11", "12", "3", "4", "5", "6");
	}

	@Test
	public void filtersByTagAreaPriceAndClassTimeTogether() throws Exception {
		SearchActivity search = openSearch();
		// The tag at grid position 3 searches its category and fills the keyword field, so the
		// field is cleared before the next search.
		tapRow(search, R.id.gv_search, 3); // the tag 美术 finds the lessons under that category
		expect(() -> ids(search), "4");
		((EditText) search.findViewById(R.id.search_ed)).setText("");
		search.findViewById(R.id.search_ima).performClick();
		// These two waits are not asserted. They only give each page time to arrive before all 12
		// products are copied for the one-month check below.
		AppHost.runUntil(() -> ids(search).size() == 10, 10000);
		AppHost.run(300);
		footer(search);
		AppHost.runUntil(() -> ids(search).size() == 12, 10000);
		List<Product> all = products(search);
		area(search, "西湖区");
		expect(() -> ids(search), "1", "9", "10", "11", "12");

		PriceRangeActivity price = filter(search, R.id.pricRange, PriceRangeActivity.class);
		// Choosing the range above 1000 drops lesson 12 from the western-district results. The
		// popup's unlimited row brings it back.
		price.findViewById(R.id.price_1000_rb).performClick();
		returnResult(search, price);
		expect(() -> ids(search), "1", "9", "10", "11");
		search.findViewById(R.id.filtrate_btn).performClick();
		popup(R.id.unlimited_tv).performClick();
		expect(() -> ids(search), "1", "9", "10", "11", "12");

		ClassTimeActivity time = filter(search, R.id.class_begin, ClassTimeActivity.class);
		assertEquals("开课日期", text(time, R.id.actionbar_name_textview));
		time.findViewById(R.id.custom_time_rb).performClick();
		// DatePickerDialog months start at 0, so 0 is January and the range runs from the 9th to
		// the 16th.
		pickDate(time, R.id.min_time, 2027, 0, 9);
		pickDate(time, R.id.max_time, 2027, 0, 16);
		time.findViewById(R.id.class_time_btn).performClick();
		returnResult(search, time);
		expect(() -> ids(search), "1", "9", "12");
		area(search, "不限区域");
		// Clearing the area keeps the date range, which adds lesson 2 back.
		expect(() -> ids(search), "1", "2", "9", "12");

		time = filter(search, R.id.class_begin, ClassTimeActivity.class);
		time.findViewById(R.id.one_month_rb).performClick();
		time.findViewById(R.id.class_time_btn).performClick();
		returnResult(search, time);
		long now = System.currentTimeMillis();
		List<String> inAMonth = new ArrayList<String>();
		for (Product p : all) {
			// The window is 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That is more than an int can
			// hold, which is why 30L makes the product a long.
			if (p.getBeginDate().getTime() >= now && p.getBeginDate().getTime() <= now + 30L * 24 * 3600 * 1000) {
				inAMonth.add(p.getId());
			}
		}
		// If the one-month list happened to equal the list already shown, expect would pass at
		// once, so the new query is given 1 s to answer first.
		AppHost.run(1000);
		expect(() -> ids(search), inAMonth.toArray(new String[0]));
	}

	@Test
	public void categoryGridIsReadFromItsCacheAndWrittenToIt() throws Exception {
		SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("CATEGORY_LIST_ACHE",
				Context.MODE_PRIVATE);
		ProductCategory kept = new ProductCategory();
		kept.setId(30199L);
		kept.setName("缓存的分类");
		// The cache lives in SharedPreferences under the key "category" plus an id, and holds a
		// serialized list. Seeding key 301 makes the first row's grid come from the cache, not
		// from the server.
		cache.edit().putString("category301", Util.SceneList2String(Collections.singletonList(kept))).commit();

		main.findViewById(R.id.goaborld_textView).performClick();
		ThreeCategoryActivity three = AppHost.follow(main, ThreeCategoryActivity.class, 5000);
		expect(() -> names(three, R.id.three_category_gv), "缓存的分类");
		// The third row has no cached entry, so its grid comes from the server and is then written
		// to the cache under key 303.
		tapRow(three, R.id.three_category_lv, 2);
		expect(() -> names(three, R.id.three_category_gv), "A-Level", "IB课程", "AP课程");
		@SuppressWarnings("unchecked")
		List<ProductCategory> stored = Util.String2SceneList(cache.getString("category303", ""));
		assertEquals(3, stored.size());
		assertEquals("http://cdn-images.example/upload/category30301.png", stored.get(0).getImage());
	}

	@Test
	public void cityFilterMatchesNamesAndPinyinAndClearingShowsAllAgain() throws Exception {
		CityListActivity cities = openCities();
		expectCount(cities, 91);
		EditText filter = (EditText) cities.findViewById(R.id.editText);
		filter.setText("hang");
		// The filter also matches pinyin, and "hang" leaves a single city.
		expect(() -> names(cities, R.id.listView), "杭州市");
		filter.setText("州");
		assertTrue(names(cities, R.id.listView).containsAll(Arrays.asList("广州市", "杭州市", "郑州市", "恩施州")));
		filter.setText("");
		// Clearing the filter brings back all 91 cities.
		expectCount(cities, 91);
		tapRow(cities, R.id.listView, 1);
		assertEquals("安庆市", homeCity());
	}

	// ---- helpers ----

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private List<String> interests() {
		return Arrays.asList(text(main, R.id.intest_TextView1), text(main, R.id.intest_TextView2),
				text(main, R.id.intest_TextView3), text(main, R.id.intest_TextView4));
	}

	private SearchActivity openSearch() throws Exception {
		main.findViewById(R.id.search_ima).performClick();
		return AppHost.follow(main, SearchActivity.class, 5000);
	}

	private CityListActivity openCities() throws Exception {
		main.findViewById(R.id.cityTextView).performClick();
		return AppHost.follow(main, CityListActivity.class, 5000);
	}

	/** The home tab's city once the chosen city's screen has closed and the home tab is back. */
	private String homeCity() throws Exception {
		// The pause and resume that the system would run when the city list closes are run here by
		// hand, followed by 200 ms of idling, before the home tab's city is read.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(main);
		system.callActivityOnResume(main);
		AppHost.run(200);
		return text(main, R.id.cityTextView);
	}

	/** Runs the steps while the stand-in server lacks the call (it answers 404, as to any path it does not know). */
	@SuppressWarnings("unchecked")
	private static void withoutCall(String call, Callable<?> steps) throws Exception {
		// ROUTES is a private static map in StubServer, reached by reflection. The removed entry
		// is put back in finally, even when a step throws, so later steps and tests can use the
		// call again.
		Field field = Class.forName("stubserver.StubServer").getDeclaredField("ROUTES");
		field.setAccessible(true);
		Map<String, Object> routes = (Map<String, Object>) field.get(null);
		Object endpoint = routes.remove("/app/" + call + ".jhtml");
		try {
			steps.call();
		} finally {
			routes.put("/app/" + call + ".jhtml", endpoint);
		}
	}

	/** The image of the grid's cell at this position, as shown. */
	private static ImageView cell(Activity activity, int position) {
		return (ImageView) ((GridView) activity.findViewById(R.id.three_category_gv)).getChildAt(position)
				.findViewById(R.id.three_gv_item_img);
	}

	/** The items of a list or grid (the city list's header left out), by name or by id for lessons and institutions. */
	private static List<String> items(AdapterView<?> view, boolean byId) {
		// Items of any other type are skipped, which is how the city list's header is left out.
		// Lessons give their id or their name, while institutions always give their id.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object o = view.getAdapter().getItem(i);
			if (o instanceof Product) {
				out.add(byId ? ((Product) o).getId() : ((Product) o).getName());
			} else if (o instanceof Brand) {
				out.add(String.valueOf(((Brand) o).getId()));
			} else if (o instanceof City) {
				out.add(((City) o).getName());
			} else if (o instanceof ProductCategory) {
				out.add(((ProductCategory) o).getName());
			} else if (o instanceof Area) {
				out.add(((Area) o).getName());
			}
		}
		return out;
	}

	private static List<String> names(Activity activity, int id) {
		return items((AdapterView<?>) activity.findViewById(id), false);
	}

	/** The lessons or institutions the search list shows, by id; none while "nothing found" shows. */
	private static List<String> ids(SearchActivity search) {
		// A hidden list means the "nothing found" view is showing, so this returns an empty list
		// instead of the previous results.
		return search.findViewById(R.id.search_lv).isShown() ? items((AdapterView<?>) search.findViewById(R.id.search_lv), true)
				: Collections.<String>emptyList();
	}

	private static List<Product> products(SearchActivity search) {
		AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.search_lv);
		List<Product> out = new ArrayList<Product>();
		// Every item is cast to Product, so this reads lesson results only. The loop stops at once
		// when the list is hidden.
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
			out.add((Product) list.getAdapter().getItem(i));
		}
		return out;
	}

	private static View row(SearchActivity search, int position) {
		return ((AdapterView<?>) search.findViewById(R.id.search_lv)).getChildAt(position);
	}

	/** Whether a shown row's image view holds a picture of the stand-in (160x120; image_loading is square). */
	private static boolean picture(SearchActivity search, int position, int id) {
		// A position that is not laid out has no row and counts as having no picture. The loaded
		// picture is not square while image_loading is, so a width that differs from the height
		// tells them apart.
		Drawable d = row(search, position) == null ? null : ((ImageView) row(search, position).findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() != ((BitmapDrawable) d).getBitmap().getHeight();
	}

	private static void expect(Callable<List<String>> shown, String... expected) throws Exception {
		// The wait's own outcome is ignored. The final assertEquals after the 300 ms settle is
		// what fails, and it shows the list that was actually on screen.
		AppHost.runUntil(() -> shown.call().equals(Arrays.asList(expected)), 10000);
		AppHost.run(300); // later answers of the same request must not change it
		assertEquals(Arrays.asList(expected), shown.call());
	}

	private static void expectCount(CityListActivity cities, int count) throws Exception {
		// As in expect, the wait only gives the list time to fill, and the assertion below reports
		// the real count.
		AppHost.runUntil(() -> names(cities, R.id.listView).size() == count, 10000);
		assertEquals(count, names(cities, R.id.listView).size());
	}

	private static void tapRow(Activity activity, int id, int position) {
		AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
		// A null view is passed and the position doubles as the id, so this suits only handlers
		// that read the position.
		view.performItemClick(null, position, position);
	}

	private static View popup(int id) {
		// This returns a view from the most recently shown popup, so the button that opens the
		// popup must be clicked first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void sort(SearchActivity search, int position) {
		search.findViewById(R.id.rank_btn).performClick();
		((AdapterView<?>) popup(R.id.rank_lv)).performItemClick(null, position, position);
	}

	private static List<String> areas(SearchActivity search) throws Exception {
		search.findViewById(R.id.area_btn).performClick();
		// The wait ends once more than one area name shows, that is, when the city's areas have
		// loaded beyond the first entry.
		AppHost.runUntil(() -> items((AdapterView<?>) popup(R.id.area_lv), false).size() > 1, 10000);
		return items((AdapterView<?>) popup(R.id.area_lv), false);
	}

	private static void area(SearchActivity search, String name) throws Exception {
		int position = areas(search).indexOf(name);
		((AdapterView<?>) popup(R.id.area_lv)).performItemClick(null, position, position);
	}

	/**
	 * A click on the pull-to-refresh footer loads the next page of results.
	 */
	private static void footer(SearchActivity search) throws Exception {
		((AbPullToRefreshView) search.findViewById(R.id.search_view)).getFooterView().performClick();
	}

	/** Opens a row of the filter popup and the screen it starts for a result. */
	private static <T extends Activity> T filter(SearchActivity search, int row, Class<T> type) {
		search.findViewById(R.id.filtrate_btn).performClick();
		popup(row).performClick();
		// Robolectric only records an activity started for a result. The screen is therefore built
		// from the recorded intent, so its result carries that intent back.
		ShadowActivity.IntentForResult started = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static void returnResult(SearchActivity search, Activity screen) {
		// Unlike the buy tests' back, this does not wait, so the screen must already have finished
		// with its result set.
		assertTrue(screen.isFinishing());
		shadowOf(search).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void pickDate(ClassTimeActivity time, int button, int year, int month, int day) {
		time.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the callbacks posted by the dialog's button before the next
		// step reads the chosen date.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
