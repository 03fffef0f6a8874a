// Stands in for the app's server: how its records look in the JSON answers.
package stubserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON views of the stored records, with the keys the app's parsers read. */
final class Views {

	private Views() {
	}

	/** An entry of area/allCities.jhtml's areaMap: id, name, fullName, cityId. */
	static JSONObject city(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", c.getLong("id"));
		o.put("name", c.getString("name"));
		o.put("fullName", c.getString("fullName"));
		o.put("cityId", c.getLong("cityId"));
		return o;
	}

	/** A category of productcategory/defualt_category.jhtml. */
	static JSONObject defaultCategory(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", c.getLong("id"));
		o.put("name", c.getString("name"));
		o.put("isDefault", c.optBoolean("isDefault", false));
		o.put("createDate", Store.time(c.getString("createDate")));
		o.put("image", c.optString("image", ""));
		o.put("indexImage", c.optString("indexImage", ""));
		o.put("path", c.getString("path"));
		return o;
	}

	/** The member as the login calls give it (balance as a money string, e.g. "500.00"). */
	static JSONObject member(JSONObject m) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", m.getLong("id"));
		o.put("username", m.getString("username"));
		o.put("isEnabled", m.getBoolean("isEnabled"));
		o.put("isLocked", m.getBoolean("isLocked"));
		o.put("name", m.getString("name"));
		o.put("gender", m.getString("gender"));
		o.put("headUrl", m.getString("headUrl"));
		o.put("phone", m.getString("phone"));
		o.put("token", m.getString("token"));
		o.put("nickName", m.getString("nickName"));
		o.put("balance", String.format("%.2f", m.getDouble("balance")));
		return o;
	}

	/** How many of the member's coupon codes are not used yet. */
	static int unusedCouponCodes(JSONObject m) throws JSONException {
		int n = 0;
		for (JSONObject code : Store.objects(m.getJSONArray("couponCodes"))) {
			if (!code.getBoolean("isUsed")) {
				n++;
			}
		}
		return n;
	}

	/**
	 * A lesson: its own fields (dates as epoch ms; beginDate null when the lesson has none yet),
	 * reviewCount counted from the reviews, its brand, its campus (compuse) and the promotions that
	 * run today (validPromotions).
	 */
	static JSONObject product(JSONObject p) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", p.getLong("id"));
		o.put("modifyDate", Store.time(p.getString("modifyDate")));
		o.put("name", p.getString("name"));
		o.put("fullName", p.getString("fullName"));
		o.put("price", p.getDouble("price"));
		o.put("marketPrice", p.getDouble("marketPrice"));
		o.put("image", p.getString("image"));
		o.put("state", p.getString("state"));
		o.put("stock", p.getInt("stock"));
		o.put("sales", p.getInt("sales"));
		o.put("arrange", p.getString("arrange"));
		int reviews = 0;
		for (JSONObject r : Store.list("reviews")) {
			if (r.getLong("productId") == p.getLong("id")) {
				reviews++;
			}
		}
		o.put("reviewCount", reviews);
		o.put("time", p.getString("time"));
		o.put("beginDate", p.isNull("beginDate") ? JSONObject.NULL : Store.time(p.getString("beginDate")));
		o.put("suitableCrowd", p.getString("suitableCrowd"));
		o.put("teachingTarget", p.getString("teachingTarget"));
		o.put("retreatRule", p.getString("retreatRule"));

		JSONObject brand = Store.byId("brands", p.getLong("brandId"));
		JSONObject b = new JSONObject();
		b.put("id", brand.getLong("id"));
		b.put("name", brand.getString("name"));
		b.put("fullName", brand.getString("fullName"));
		b.put("logo", brand.getString("logo"));
		b.put("headerNumber", brand.getString("headerNumber"));
		o.put("brand", b);
		o.put("compuse", compuse(Store.byId(Store.objects(brand.getJSONArray("compuses")), p.getLong("compuseId"))));

		JSONArray promotions = new JSONArray();
		JSONArray promotionIds = p.getJSONArray("promotionIds");
		for (int i = 0; i < promotionIds.length(); i++) {
			JSONObject promotion = Store.byId("promotions", promotionIds.getLong(i));
			if (Store.running(promotion)) {
				promotions.put(promotion(promotion));
			}
		}
		o.put("validPromotions", promotions);
		return o;
	}

	/** The institution's campuses, each as compuse() gives it. */
	static JSONArray compuses(JSONObject b) throws JSONException {
		JSONArray compuses = new JSONArray();
		for (JSONObject c : Store.objects(b.getJSONArray("compuses"))) {
			compuses.put(compuse(c));
		}
		return compuses;
	}

	/** A campus: id, name, address, longitude, latitude. */
	static JSONObject compuse(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", c.getLong("id"));
		o.put("name", c.getString("name"));
		o.put("address", c.getString("address"));
		o.put("longitude", c.getDouble("longitude"));
		o.put("latitude", c.getDouble("latitude"));
		return o;
	}

	/** A promotion, dates as epoch ms. */
	static JSONObject promotion(JSONObject p) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", p.getLong("id"));
		o.put("modifyDate", Store.time(p.getString("modifyDate")));
		o.put("name", p.getString("name"));
		o.put("title", p.getString("title"));
		o.put("beginDate", Store.time(p.getString("beginDate")));
		o.put("endDate", Store.time(p.getString("endDate")));
		o.put("minimumQuantity", p.getInt("minimumQuantity"));
		o.put("maximumQuantity", p.getInt("maximumQuantity"));
		o.put("minimumPrice", p.getDouble("minimumPrice"));
		o.put("maximumPrice", p.getDouble("maximumPrice"));
		o.put("isCouponAllowed", p.getBoolean("isCouponAllowed"));
		return o;
	}

	/** A coupon: id, dates as epoch ms, minimumPrice and denomination. */
	static JSONObject coupon(JSONObject c) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", c.getLong("id"));
		o.put("modifyDate", Store.time(c.getString("modifyDate")));
		o.put("beginDate", Store.time(c.getString("beginDate")));
		o.put("endDate", Store.time(c.getString("endDate")));
		o.put("minimumPrice", c.getDouble("minimumPrice"));
		o.put("denomination", c.getDouble("denomination"));
		return o;
	}
}
