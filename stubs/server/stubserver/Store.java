// Stands in for the app's server: its data, a copy of stubs/seed.json that the calls change in memory.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The served data. Callers hold the Store.class lock (StubServer takes it around every endpoint).
 * Dates in the seed are "yyyy-MM-dd HH:mm:ss" (China time) and go out as epoch milliseconds.
 */
final class Store {

	static final String SEED = "stubs/seed.json";

	/** The live data: hotSearch, categories (a tree), cities (by initial), brands, promotions, products, members, orders, reviews. */
	static JSONObject data;

	/**
	 * Every category of the tree, flattened in seed order, each with parentId (absent at the top),
	 * grade (0 at the top), path (",1,101,") and createDate (a child without one takes its parent's).
	 */
	static List<JSONObject> categories;

	/** Where the next four categories of productcategory/defualt_category.jhtml start. */
	static int interestStart;

	private Store() {
	}

	static void reset() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
			categories = new ArrayList<JSONObject>();
			flatten(data.getJSONArray("categories"), null, 0, ",", null);
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + SEED + ": " + e, e);
		} catch (JSONException e) {
			throw new RuntimeException("bad " + SEED + ": " + e, e);
		}
		interestStart = 0;
	}

	private static void flatten(JSONArray tree, JSONObject parent, int grade, String path, String createDate)
			throws JSONException {
		for (int i = 0; i < tree.length(); i++) {
			JSONObject c = tree.getJSONObject(i);
			if (parent != null) {
				c.put("parentId", parent.getLong("id"));
			}
			c.put("grade", grade);
			c.put("path", path + c.getLong("id") + ",");
			if (!c.has("createDate")) {
				c.put("createDate", createDate);
			}
			categories.add(c);
			if (c.has("children")) {
				flatten(c.getJSONArray("children"), c, grade + 1, c.getString("path"), c.getString("createDate"));
			}
		}
	}

	/** The objects of a top-level list of the data, e.g. list("products"). */
	static List<JSONObject> list(String key) throws JSONException {
		return objects(data.getJSONArray(key));
	}

	static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	/** The object of list(key) with this id, or null. */
	static JSONObject byId(String key, long id) throws JSONException {
		return byId(list(key), id);
	}

	static JSONObject byId(List<JSONObject> list, long id) throws JSONException {
		for (JSONObject o : list) {
			if (o.getLong("id") == id) {
				return o;
			}
		}
		return null;
	}

	/** The member whose username or phone is this, or null. */
	static JSONObject member(String username) throws JSONException {
		if (username == null) {
			return null;
		}
		for (JSONObject m : list("members")) {
			if (username.equals(m.getString("username")) || username.equals(m.getString("phone"))) {
				return m;
			}
		}
		return null;
	}

	/** One more than the highest id of the records (1 when there are none). */
	static long nextId(List<JSONObject> records) throws JSONException {
		long id = 0;
		for (JSONObject o : records) {
			id = Math.max(id, o.getLong("id"));
		}
		return id + 1;
	}

	/** The records that all the members keep under key, e.g. ofMembers("receivers"). */
	static List<JSONObject> ofMembers(String key) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject m : list("members")) {
			all.addAll(objects(m.getJSONArray(key)));
		}
		return all;
	}

	/** Whether now lies from the record's beginDate to its endDate. */
	static boolean running(JSONObject o) throws JSONException {
		long now = System.currentTimeMillis();
		return time(o.getString("beginDate")) <= now && now <= time(o.getString("endDate"));
	}

	/** Now as the data keeps dates ("yyyy-MM-dd HH:mm:ss", China time). */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date());
	}

	/** A seed date ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", China time) as epoch milliseconds. */
	static long time(String date) {
		String pattern = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			return format.parse(date).getTime();
		} catch (ParseException e) {
			throw new RuntimeException("bad date in the data: " + date, e);
		}
	}
}
