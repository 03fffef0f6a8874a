/*
 * Checks the app's start-up against a local stub server. One test opens MainActivity and waits for
 * its tabs to fill. The other runs MyService's download and reads what the service saved in the
 * "mechineToken" preferences. Before each test the stub server is started and then reset. Every
 * wait goes through AppHost.runUntil with a limit of 10000, and a false result fails the enclosing
 * assertion.
 */
package com.allatia.showclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.allatia.showclass.Activity.MainActivity;
import com.allatia.showclass.Enitity.City;
import com.allatia.showclass.Enitity.Product;
import com.allatia.showclass.Service.MyService;
import com.allatia.showclass.Util.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class StartTest {
	@Before
	public void server() {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void splashOpensTheTabsWithHotLessonsInterestsCityAndALoginOffer() throws Exception {
		final MainActivity main = AppHost.start();
		final int[] hot = { R.id.HotLesson_textview1, R.id.HotLesson_textview2, R.id.HotLesson_textview3,
				R.id.HotLesson_textview4, R.id.HotLesson_textview5, R.id.HotLesson_textview6 };
		final int[] interests = { R.id.intest_TextView1, R.id.intest_TextView2, R.id.intest_TextView3, R.id.intest_TextView4 };
		// Waits on the last of the six hot-lesson views and the last of the four interest views.
		assertTrue(AppHost.runUntil(() -> main.findViewById(hot[5]).isShown()
				&& ((TextView) main.findViewById(interests[3])).getText().length() > 0, 10000));
		for (int id : hot) {
			assertTrue(((TextView) main.findViewById(id)).getText().toString().contains("开课"));
		}
		// A set drops duplicates, so two equal interest names, or two empty ones, leave fewer than
		// 4 entries and fail.
		Set<String> names = new HashSet<String>();
		for (int id : interests) {
			names.add(((TextView) main.findViewById(id)).getText().toString());
		}
		assertEquals(4, names.size());
		assertEquals("杭州市", ((TextView) main.findViewById(R.id.cityTextView)).getText().toString());

		// This test never logs in, so the lesson tab should bring up the login-or-register panel
		// after running 300.
		main.findViewById(R.id.lesson).performClick();
		AppHost.run(300);
		assertTrue(main.findViewById(R.id.loginOrRegisterLL).isShown());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void myServiceStoresCitiesHotLessonsAndSearchTags() throws Exception {
		JSONArray lessons = MemberCentreTest.serverData().getJSONArray("products");
		lessons.getJSONObject(10).put("price", 1500.5).put("marketPrice", 1800.5); // lesson 11, a best seller
		MyService service = Robolectric.buildService(MyService.class).create().get();
		((MyService.MyBinder) service.onBind(null)).startDownload();
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mechineToken",
				Context.MODE_PRIVATE);
		assertTrue(AppHost.runUntil(() -> prefs.contains("CITY_LIST") && prefs.contains("HOT_CLASS_LIST")
				&& prefs.contains("SCENE_LIST"), 10000));

		// The casts are unchecked, so a list of another element type fails only when an element is
		// read, as in the loop below.
		List<City> cities = (List<City>) Util.String2SceneList(prefs.getString("CITY_LIST", ""));
		boolean hangzhou = false;
		for (City city : cities) {
			// The |= keeps the flag true once any city matches, wherever that city sits in the
			// list.
			hangzhou |= city.getId() == 927 && "杭州市".equals(city.getName()) && "H".equals(city.getFirstLetter());
		}
		assertTrue(hangzhou);
		assertTrue(prefs.getBoolean("isLoadCity", false));
		List<Product> hot = (List<Product>) Util.String2SceneList(prefs.getString("HOT_CLASS_LIST", ""));
		assertEquals(6, hot.size());
		// The first of the six hot lessons must have id "11" and carry both prices set above.
		// Joining the two prices with a space checks both in one assertion.
		assertEquals("11", hot.get(0).getId());
		assertEquals("1500.5 1800.5", hot.get(0).getPrice() + " " + hot.get(0).getMarketPrice());
		List<Map<String, Object>> tags = (List<Map<String, Object>>) Util.String2SceneList(prefs.getString("SCENE_LIST", ""));
		assertEquals("钢琴", tags.get(0).get("search_name"));
		// With a default of true, a missing key also fails, so the service must have stored false.
		assertFalse(prefs.getBoolean("isLocation", true));
	}
}
