// Stands in for the app's server: the calls of order confirmation, students, coupons, orders.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** /app/order/*.jhtml, and the member's students (receivers) under /app/member/. */
final class OrderApi {

	private OrderApi() {
	}

	static void routes() {
		StubServer.route("order/info", OrderApi::info);
		StubServer.route("order/coupons", OrderApi::coupons);
		StubServer.route("order/create", OrderApi::create);
		StubServer.route("member/receivers", OrderApi::receivers);
		StubServer.route("member/addReceiver", OrderApi::addReceiver);
		StubServer.route("member/updateReceiver", OrderApi::updateReceiver);
		StubServer.route("member/delReceiver", OrderApi::delReceiver);
	}

	/**
	 * What the member's order of the lesson comes to before the balance: the promotions that run now
	 * and whose price range holds the price, less their discounts; then the coupon codes usable on
	 * that: unused, of the lesson's brand, running, their minimum met, and no applied promotion
	 * forbidding coupons.
	 */
	private static final class Quote {
		final JSONObject member;
		final JSONObject product;
		final JSONObject brand;
		final List<JSONObject> promotions = new ArrayList<JSONObject>();
		BigDecimal discount = BigDecimal.ZERO;
		final BigDecimal price;
		final List<JSONObject> codes = new ArrayList<JSONObject>();

		Quote(JSONObject m, JSONObject p) throws JSONException {
			member = m;
			product = p;
			brand = Store.byId("brands", p.getLong("brandId"));
			BigDecimal full = BigDecimal.valueOf(p.getDouble("price"));
			boolean couponAllowed = true;
			JSONArray promotionIds = p.getJSONArray("promotionIds");
			for (int i = 0; i < promotionIds.length(); i++) {
				JSONObject promotion = Store.byId("promotions", promotionIds.getLong(i));
				if (Store.running(promotion) && full.compareTo(money(promotion, "minimumPrice")) >= 0
						&& full.compareTo(money(promotion, "maximumPrice")) <= 0) {
					promotions.add(promotion);
					discount = discount.add(money(promotion, "discount"));
					couponAllowed &= promotion.getBoolean("isCouponAllowed");
				}
			}
			price = full.subtract(discount);
			List<JSONObject> coupons = Store.objects(brand.getJSONArray("coupons"));
			for (JSONObject code : Store.objects(m.getJSONArray("couponCodes"))) {
				JSONObject coupon = Store.byId(coupons, code.getLong("couponId"));
				if (couponAllowed && !code.getBoolean("isUsed") && coupon != null && Store.running(coupon)
						&& price.compareTo(money(coupon, "minimumPrice")) >= 0) {
					codes.add(code);
				}
			}
		}

		/** The usable code of the coupon with this id, or null. */
		JSONObject code(long couponId) throws JSONException {
			for (JSONObject code : codes) {
				if (code.getLong("couponId") == couponId) {
					return code;
				}
			}
			return null;
		}

		/** A coupon code as the app reads it: id, isUsed, and its coupon with the brand as source. */
		JSONObject view(JSONObject code) throws JSONException {
			JSONObject o = new JSONObject();
			o.put("id", code.getLong("id"));
			o.put("isUsed", code.getBoolean("isUsed"));
			o.put("coupon", Views.coupon(coupon(code)).put("source", new JSONObject().put("name", brand.getString("name"))));
			return o;
		}

		JSONObject coupon(JSONObject code) throws JSONException {
			return Store.byId(Store.objects(brand.getJSONArray("coupons")), code.getLong("couponId"));
		}
	}

	private static BigDecimal money(JSONObject o, String key) throws JSONException {
		return BigDecimal.valueOf(o.getDouble(key));
	}

	private static JSONObject member(Req req) throws JSONException {
		return Store.byId("members", req.getLong("userId", -1));
	}

	/** The quote for the member userId and the lesson productId, or null when either is unknown. */
	private static Quote quote(Req req) throws JSONException {
		JSONObject m = member(req);
		JSONObject p = Store.byId("products", req.getLong("productId", -1));
		return m == null || p == null ? null : new Quote(m, p);
	}

	/**
	 * info (userId, productId): the lesson (productid, productName, productImage, productPrice,
	 * brandName), the promotions that apply and their promotionDiscount, the default student (or
	 * null), the first usable coupon code (or "") and how many are usable (couponCodeSize).
	 */
	static JSONObject info(Req req) throws Exception {
		Quote q = quote(req);
		if (q == null) {
			return StubServer.answer("400", "error", "用户或课程不存在");
		}
		JSONObject content = new JSONObject();
		content.put("productid", q.product.getLong("id"));
		content.put("productName", q.product.getString("name"));
		content.put("productImage", q.product.getString("image"));
		content.put("productPrice", q.product.getDouble("price"));
		content.put("brandName", q.brand.getString("name"));
		JSONArray promotions = new JSONArray();
		for (JSONObject promotion : q.promotions) {
			promotions.put(Views.promotion(promotion));
		}
		content.put("promotions", promotions);
		content.put("promotionDiscount", String.format("%.2f", q.discount));
		List<JSONObject> students = Store.objects(q.member.getJSONArray("receivers"));
		JSONObject student = students.isEmpty() ? null : students.get(0);
		for (JSONObject r : students) {
			if (r.getBoolean("isDefault")) {
				student = r;
				break;
			}
		}
		content.put("defaultReceiver", student == null ? JSONObject.NULL : receiver(student));
		content.put("defaultCouponCode", q.codes.isEmpty() ? "" : q.view(q.codes.get(0)));
		content.put("couponCodeSize", q.codes.size());
		return StubServer.success(content);
	}

	/** coupons (userId, productId): content.couponCodeList = the coupon codes usable on this order. */
	static JSONObject coupons(Req req) throws Exception {
		Quote q = quote(req);
		if (q == null) {
			return StubServer.answer("400", "error", "用户或课程不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject code : q.codes) {
			list.put(q.view(code));
		}
		return StubServer.success("couponCodeList", list);
	}

	/**
	 * create (userId, productId, useBalance, receiverId, couponCodeId): makes the order. couponCodeId
	 * holds what the app sends there, the id of the chosen coupon (Coupon.getId() as order/info and
	 * order/coupons give it), or 0 for none; that coupon's code is used. The price is the quote less
	 * the coupon, less the balance when useBalance ("true"), which is taken; the order is paid when
	 * nothing is left to pay. The order keeps the student (receiverId) as it is now. Gives content.price (left to pay), orderSn and isPaid.
	 */
	static JSONObject create(Req req) throws Exception {
		Quote q = quote(req);
		if (q == null) {
			return StubServer.answer("400", "error", "用户或课程不存在");
		}
		BigDecimal price = q.price;
		long couponId = req.getLong("couponCodeId", 0);
		JSONObject code = q.code(couponId);
		if (couponId != 0 && code == null) {
			return StubServer.answer("400", "error", "优惠券不可用");
		}
		if (code != null) {
			price = price.subtract(money(q.coupon(code), "denomination"));
			code.put("isUsed", true);
		}
		if ("true".equals(req.get("useBalance"))) {
			BigDecimal balance = money(q.member, "balance");
			BigDecimal used = balance.min(price);
			q.member.put("balance", balance.subtract(used).doubleValue());
			price = price.subtract(used);
		}
		boolean isPaid = price.signum() == 0;

		String now = Store.now();
		JSONArray orders = Store.data.getJSONArray("orders");
		String sn = now.substring(0, 10).replace("-", "") + (100001 + orders.length());
		JSONObject order = new JSONObject();
		order.put("sn", sn);
		order.put("memberId", q.member.getLong("id"));
		order.put("productId", q.product.getLong("id"));
		JSONObject student = Store.byId(Store.objects(q.member.getJSONArray("receivers")), req.getLong("receiverId", 0));
		order.put("receiver", student == null ? JSONObject.NULL : receiver(student));
		order.put("couponCodeId", code == null ? JSONObject.NULL : code.get("id"));
		order.put("useBalance", "true".equals(req.get("useBalance")));
		order.put("price", price.doubleValue());
		order.put("orderStatus", isPaid ? "confirmed" : "unconfirmed");
		order.put("paymentStatus", isPaid ? "paid" : "unpaid");
		order.put("createDate", now);
		order.put("modifyDate", now);
		orders.put(order);

		JSONObject content = new JSONObject();
		content.put("price", price.doubleValue());
		content.put("orderSn", sn);
		content.put("isPaid", isPaid);
		return StubServer.success(content);
	}

	/** A student: id, consignee, phone, isDefault. */
	private static JSONObject receiver(JSONObject r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", r.getLong("id"));
		o.put("consignee", r.getString("consignee"));
		o.put("phone", r.getString("phone"));
		o.put("isDefault", r.getBoolean("isDefault"));
		return o;
	}

	/** receivers (userId): content.receivers = the member's students. */
	static JSONObject receivers(Req req) throws Exception {
		JSONObject m = member(req);
		if (m == null) {
			return StubServer.answer("400", "error", "用户不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.objects(m.getJSONArray("receivers"))) {
			list.put(receiver(r));
		}
		return StubServer.success("receivers", list);
	}

	/** addReceiver (userId, consignee, phone): a new student, not the default; content.receiver. */
	static JSONObject addReceiver(Req req) throws Exception {
		JSONObject m = member(req);
		if (m == null) {
			return StubServer.answer("400", "error", "用户不存在");
		}
		JSONObject r = new JSONObject();
		r.put("id", Store.nextId(Store.ofMembers("receivers")));
		r.put("consignee", req.get("consignee"));
		r.put("phone", req.get("phone"));
		r.put("isDefault", false);
		m.getJSONArray("receivers").put(r);
		return StubServer.success("receiver", receiver(r));
	}

	/** The member who has the student with this id, or null. */
	private static JSONObject owner(long id) throws JSONException {
		for (JSONObject member : Store.list("members")) {
			if (Store.byId(Store.objects(member.getJSONArray("receivers")), id) != null) {
				return member;
			}
		}
		return null;
	}

	/** updateReceiver (id, consignee, phone): changes that student. */
	static JSONObject updateReceiver(Req req) throws Exception {
		long id = req.getLong("id", -1);
		JSONObject owner = owner(id);
		if (owner == null) {
			return StubServer.answer("400", "error", "学生不存在");
		}
		JSONObject r = Store.byId(Store.objects(owner.getJSONArray("receivers")), id);
		r.put("consignee", req.get("consignee"));
		r.put("phone", req.get("phone"));
		return StubServer.success(receiver(r));
	}

	/** delReceiver (id): removes that student. */
	static JSONObject delReceiver(Req req) throws Exception {
		long id = req.getLong("id", -1);
		JSONObject owner = owner(id);
		if (owner == null) {
			return StubServer.answer("400", "error", "学生不存在");
		}
		JSONArray receivers = owner.getJSONArray("receivers");
		for (int i = 0; i < receivers.length(); i++) {
			if (receivers.getJSONObject(i).getLong("id") == id) {
				receivers.remove(i);
			}
		}
		return StubServer.success("");
	}
}
