// Stands in for the app's server: the calls of search, categories, areas.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** product/search, brand/search, area/findChildrenByCode, area/hotCity, productcategory/children */
final class SearchApi {

	/** Lessons and institutions per page of a search. */
	static final int PAGE_SIZE = 10;

	static final long DAY = 24L * 60 * 60 * 1000;

	private SearchApi() {
	}

	static void routes() {
		StubServer.route("product/search", SearchApi::productSearch);
		StubServer.route("brand/search", SearchApi::brandSearch);
		StubServer.route("area/findChildrenByCode", SearchApi::findChildrenByCode);
		StubServer.route("area/hotCity", SearchApi::hotCity);
		StubServer.route("productcategory/children", SearchApi::categoryChildren);
	}

	/**
	 * product/search: the lessons whose name, full name or category (or a category above it) holds
	 * the keyword, under categoryId (0: any), at a campus in townId (0: any), priced from minPrice to
	 * maxPrice, beginning within dateLimit (twodays, oneweek, twoweek, onemonth from now) or from
	 * beginDate to the end of endDate (Date.toString() texts), in promotionId's promotion (0 or not
	 * sent: any); sorted by orderType, one page of pageNumber. content.hasMore tells whether pages
	 * follow this one: the footer loader stops asking once it is false.
	 */
	static JSONObject productSearch(Req req) throws Exception {
		String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
		long categoryId = req.getLong("categoryId", 0);
		long townId = req.getLong("townId", 0);
		long minPrice = req.getLong("minPrice", 0);
		long maxPrice = req.getLong("maxPrice", Long.MAX_VALUE);
		long promotionId = req.getLong("promotionId", 0);
		long from = Long.MIN_VALUE;
		long to = Long.MAX_VALUE;
		String dateLimit = req.get("dateLimit");
		if (dateLimit != null) {
			int days = "twodays".equals(dateLimit) ? 2 : "oneweek".equals(dateLimit) ? 7
					: "twoweek".equals(dateLimit) ? 14 : "onemonth".equals(dateLimit) ? 30 : -1;
			if (days < 0) {
				return StubServer.answer("400", "unknown dateLimit " + dateLimit, null);
			}
			from = System.currentTimeMillis();
			to = from + days * DAY;
		} else if (req.get("beginDate") != null && req.get("endDate") != null) {
			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
			try {
				from = format.parse(req.get("beginDate")).getTime();
				to = format.parse(req.get("endDate")).getTime() + DAY - 1;
			} catch (ParseException e) {
				return StubServer.answer("400", "bad date " + e.getMessage(), null);
			}
		}

		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list("products")) {
			JSONObject category = Store.byId(Store.categories, p.getLong("categoryId"));
			double price = p.getDouble("price");
			long begin = Store.time(p.getString("beginDate"));
			if ((keyword.isEmpty() || productHas(p, category, keyword))
					&& (categoryId == 0 || category.getString("path").contains("," + categoryId + ","))
					&& (townId == 0 || campus(p).getLong("townId") == townId)
					&& price >= minPrice && price <= maxPrice && begin >= from && begin <= to
					&& (promotionId == 0 || inPromotion(p, promotionId))) {
				found.add(p);
			}
		}
		String orderType = req.get("orderType") == null ? "scoreDesc" : req.get("orderType");
		sort(found, orderType, "favoriteProductIds");

		JSONArray productList = new JSONArray();
		for (JSONObject p : page(found, req)) {
			productList.put(Views.product(p));
		}
		JSONObject content = new JSONObject();
		content.put("productList", productList);
		content.put("hasMore", req.getLong("pageNumber", 1) * PAGE_SIZE < found.size());
		return StubServer.success(content);
	}

	/** The page of pageNumber (1 when not sent), PAGE_SIZE long; empty past the end. */
	private static List<JSONObject> page(List<JSONObject> found, Req req) {
		int first = (int) Math.max(0, (req.getLong("pageNumber", 1) - 1) * PAGE_SIZE);
		return found.subList(Math.min(first, found.size()), Math.min(first + PAGE_SIZE, found.size()));
	}

	private static boolean productHas(JSONObject p, JSONObject category, String keyword) throws JSONException {
		if (p.getString("name").contains(keyword) || p.getString("fullName").contains(keyword)) {
			return true;
		}
		for (String id : category.getString("path").split(",")) {
			if (!id.isEmpty() && Store.byId(Store.categories, Long.parseLong(id)).getString("name").contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private static boolean inPromotion(JSONObject p, long promotionId) throws JSONException {
		JSONArray ids = p.getJSONArray("promotionIds");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getLong(i) == promotionId) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject campus(JSONObject p) throws JSONException {
		JSONObject brand = Store.byId("brands", p.getLong("brandId"));
		return Store.byId(Store.objects(brand.getJSONArray("compuses")), p.getLong("compuseId"));
	}

	/**
	 * Sorts lessons or institutions, ties by id. scoreDesc: the institution's score; memberCountDesc:
	 * how many members keep it among their favourites (favoritesKey); priceDesc, salesDesc: the
	 * lesson's. distanceAsc keeps the id order: the request carries no position to measure from.
	 */
	static void sort(List<JSONObject> list, final String orderType, final String favoritesKey) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				try {
					int byKey = 0;
					if ("scoreDesc".equals(orderType)) {
						byKey = Integer.compare(score(b), score(a));
					} else if ("memberCountDesc".equals(orderType)) {
						byKey = Integer.compare(favorites(b, favoritesKey), favorites(a, favoritesKey));
					} else if ("priceDesc".equals(orderType)) {
						byKey = Double.compare(b.getDouble("price"), a.getDouble("price"));
					} else if ("salesDesc".equals(orderType)) {
						byKey = Integer.compare(b.getInt("sales"), a.getInt("sales"));
					}
					return byKey != 0 ? byKey : Long.compare(a.getLong("id"), b.getLong("id"));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** The score of an institution, or of a lesson's institution. */
	private static int score(JSONObject o) throws JSONException {
		return o.has("score") ? o.getInt("score") : Store.byId("brands", o.getLong("brandId")).getInt("score");
	}

	private static int favorites(JSONObject o, String favoritesKey) throws JSONException {
		int n = 0;
		for (JSONObject m : Store.list("members")) {
			JSONArray ids = m.getJSONArray(favoritesKey);
			for (int i = 0; i < ids.length(); i++) {
				if (ids.getLong(i) == o.getLong("id")) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * brand/search: the institutions whose name, full name or labels hold the keyword, with a campus
	 * in townId (0: any) and a lesson in promotionId's promotion (0 or not sent: any), sorted by
	 * orderType, one page of pageNumber (1 when not sent). Each carries the promotions that run today
	 * on any of its lessons.
	 */
	static JSONObject brandSearch(Req req) throws Exception {
		String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim();
		long townId = req.getLong("townId", 0);
		long promotionId = req.getLong("promotionId", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : Store.list("brands")) {
			boolean inTown = townId == 0;
			for (JSONObject c : Store.objects(b.getJSONArray("compuses"))) {
				inTown |= c.getLong("townId") == townId;
			}
			boolean inPromotion = promotionId == 0;
			for (JSONObject p : Store.list("products")) {
				inPromotion |= p.getLong("brandId") == b.getLong("id") && inPromotion(p, promotionId);
			}
			if (inTown && inPromotion && (b.getString("name").contains(keyword) || b.getString("fullName").contains(keyword)
					|| b.getString("label").contains(keyword))) {
				found.add(b);
			}
		}
		sort(found, req.get("orderType") == null ? "scoreDesc" : req.get("orderType"), "favoriteBrandIds");

		JSONArray brandList = new JSONArray();
		for (JSONObject b : page(found, req)) {
			brandList.put(brand(b));
		}
		return StubServer.success("brandList", brandList);
	}

	/** An institution of brand/search: id, name, logo, score, label, promotions, compuses. */
	private static JSONObject brand(JSONObject b) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", b.getLong("id"));
		o.put("name", b.getString("name"));
		o.put("logo", b.getString("logo"));
		o.put("score", b.getInt("score"));
		o.put("label", b.getString("label"));
		List<Long> promotionIds = new ArrayList<Long>();
		JSONArray promotions = new JSONArray();
		for (JSONObject p : Store.list("products")) {
			if (p.getLong("brandId") != b.getLong("id")) {
				continue;
			}
			JSONArray valid = Views.product(p).getJSONArray("validPromotions");
			for (int i = 0; i < valid.length(); i++) {
				if (!promotionIds.contains(valid.getJSONObject(i).getLong("id"))) {
					promotionIds.add(valid.getJSONObject(i).getLong("id"));
					promotions.put(valid.getJSONObject(i));
				}
			}
		}
		o.put("promotions", promotions);
		o.put("compuses", Views.compuses(b));
		return o;
	}

	/**
	 * findChildrenByCode: content.children = the districts of the city with this code. With isGPS the
	 * code is the location's city code (the city's cityId), else the city's id; when that finds none
	 * the other is tried, since the app sends a located code with isGPS false once MyService has
	 * cleared isLocation, and its fallback code "179" also with isGPS false.
	 */
	static JSONObject findChildrenByCode(Req req) throws Exception {
		long code = req.getLong("code", -1);
		boolean gps = "true".equals(req.get("isGPS"));
		JSONObject city = city(gps ? "cityId" : "id", code);
		if (city == null) {
			city = city(gps ? "id" : "cityId", code);
		}
		if (city == null) {
			return StubServer.answer("404", "no city with code " + req.get("code"), null);
		}
		JSONArray children = new JSONArray();
		if (city.has("districts")) {
			for (JSONObject d : Store.objects(city.getJSONArray("districts"))) {
				JSONObject o = new JSONObject();
				o.put("id", d.getLong("id"));
				o.put("modifyDate", Store.time(city.getString("modifyDate")));
				o.put("name", d.getString("name"));
				o.put("fullName", d.getString("fullName"));
				o.put("areaId", city.getLong("id"));
				children.put(o);
			}
		}
		return StubServer.success("children", children);
	}

	private static JSONObject city(String key, long code) throws JSONException {
		for (JSONObject c : cities()) {
			if (c.getLong(key) == code) {
				return c;
			}
		}
		return null;
	}

	/** Every city of the data, A to Z. */
	private static List<JSONObject> cities() throws JSONException {
		JSONObject cities = Store.data.getJSONObject("cities");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (char initial = 'A'; initial <= 'Z'; initial++) {
			if (cities.has(String.valueOf(initial))) {
				all.addAll(Store.objects(cities.getJSONArray(String.valueOf(initial))));
			}
		}
		return all;
	}

	/** hotCity: content.hotCities = the cities marked hot, A to Z. */
	static JSONObject hotCity(Req req) throws Exception {
		JSONArray hotCities = new JSONArray();
		for (JSONObject c : cities()) {
			if (c.optBoolean("hot", false)) {
				hotCities.put(Views.city(c));
			}
		}
		return StubServer.success("hotCities", hotCities);
	}

	/**
	 * productcategory/children: content.children = the categories right under categoryId: id,
	 * modifyDate (the category's createDate: the seed keeps no later change), name, grade, image ("" when none).
	 */
	static JSONObject categoryChildren(Req req) throws Exception {
		JSONObject parent = Store.byId(Store.categories, req.getLong("categoryId", -1));
		if (parent == null) {
			return StubServer.answer("404", "no category " + req.get("categoryId"), null);
		}
		JSONArray children = new JSONArray();
		if (parent.has("children")) {
			for (JSONObject c : Store.objects(parent.getJSONArray("children"))) {
				JSONObject o = new JSONObject();
				o.put("id", c.getLong("id"));
				o.put("modifyDate", Store.time(c.getString("createDate")));
				o.put("name", c.getString("name"));
				o.put("grade", c.getInt("grade"));
				o.put("image", c.optString("image", ""));
				children.put(o);
			}
		}
		return StubServer.success("children", children);
	}
}
