// Stands in for the app's server: the calls of the institution and lesson pages, coupon claims.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** /app/brand/view, /app/product/view and /app/member/receiveCoupon */
final class BrandApi {

	private BrandApi() {
	}

	static void routes() {
		StubServer.route("brand/view", BrandApi::brandView);
		StubServer.route("product/view", BrandApi::productView);
		StubServer.route("member/receiveCoupon", CenterApi.ofMember(BrandApi::receiveCoupon));
	}

	/**
	 * brand/view (brandId): the institution with its campuses, lessons (as product/search gives
	 * them), photos, teachers (with their subject), the reviews of its lessons and its coupons.
	 */
	static JSONObject brandView(Req req) throws Exception {
		JSONObject b = Store.byId("brands", req.getLong("brandId", -1));
		if (b == null) {
			return StubServer.answer("400", "error", "机构不存在");
		}
		JSONObject o = new JSONObject();
		o.put("id", b.getLong("id"));
		o.put("name", b.getString("name"));
		o.put("logo", b.getString("logo"));
		o.put("score", b.getInt("score"));
		o.put("label", b.getString("label"));
		o.put("introduction", b.getString("introduction"));
		o.put("compuses", Views.compuses(b));
		JSONArray products = new JSONArray();
		JSONArray reviews = new JSONArray();
		for (JSONObject p : Store.list("products")) {
			if (p.getLong("brandId") != b.getLong("id")) {
				continue;
			}
			products.put(Views.product(p));
			for (JSONObject r : Store.list("reviews")) {
				if (r.getLong("productId") == p.getLong("id")) {
					reviews.put(review(r, p));
				}
			}
		}
		o.put("products", products);
		o.put("reviews", reviews);
		o.put("photos", new JSONArray(b.getJSONArray("photos").toString()));
		JSONArray teachers = new JSONArray();
		for (JSONObject t : Store.objects(b.getJSONArray("teachers"))) {
			JSONObject teacher = new JSONObject();
			teacher.put("name", t.getString("name"));
			teacher.put("photo", t.getString("photo"));
			teacher.put("teachingyear", t.getInt("teachingyear"));
			teacher.put("productCategory", new JSONObject().put("name",
					Store.byId(Store.categories, t.getLong("categoryId")).getString("name")));
			teachers.put(teacher);
		}
		o.put("teachers", teachers);
		JSONArray coupons = new JSONArray();
		for (JSONObject c : Store.objects(b.getJSONArray("coupons"))) {
			coupons.put(Views.coupon(c));
		}
		o.put("coupons", coupons);
		return StubServer.success(o);
	}

	/** A review of lesson p: its date (modifyDate, from createDate), content, score, member and lesson. */
	static JSONObject review(JSONObject r, JSONObject p) throws Exception {
		JSONObject m = Store.byId("members", r.getLong("memberId"));
		JSONObject o = new JSONObject();
		o.put("modifyDate", Store.time(r.getString("createDate")));
		o.put("content", r.getString("content"));
		o.put("score", r.getInt("score"));
		o.put("member", new JSONObject().put("name", m.getString("name")).put("headUrl", m.getString("headUrl")));
		o.put("product", new JSONObject().put("name", p.getString("name")));
		return o;
	}

	/** product/view (productId): the lesson as product/search gives it, with its introduction. */
	static JSONObject productView(Req req) throws Exception {
		JSONObject p = Store.byId("products", req.getLong("productId", -1));
		if (p == null) {
			return StubServer.answer("400", "error", "课程不存在");
		}
		JSONObject o = Views.product(p);
		o.put("introduction", p.getString("introduction"));
		return StubServer.success(o);
	}

	/**
	 * member/receiveCoupon (userId, couponId): gives the member a new unused code of the coupon, which
	 * its coupon list then holds. The app shows msg.
	 */
	static JSONObject receiveCoupon(Req req, JSONObject m) throws Exception {
		long couponId = req.getLong("couponId", -1);
		boolean found = false;
		for (JSONObject b : Store.list("brands")) {
			found |= Store.byId(Store.objects(b.getJSONArray("coupons")), couponId) != null;
		}
		if (!found) {
			return StubServer.answer("400", "优惠券不存在", "");
		}
		JSONObject code = new JSONObject();
		code.put("id", Store.nextId(Store.ofMembers("couponCodes")));
		code.put("couponId", couponId);
		code.put("isUsed", false);
		m.getJSONArray("couponCodes").put(code);
		return StubServer.answer("200", "领取成功", "");
	}
}
