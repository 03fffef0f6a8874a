// Stands in for the app's server: the calls of the member centre.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** /app/member/*.jhtml of the member centre. A paid order is a booked lesson. */
final class CenterApi {

	/** A call about the member that its userId names. */
	interface MemberEndpoint {
		JSONObject answer(Req req, JSONObject member) throws Exception;
	}

	private CenterApi() {
	}

	static void routes() {
		StubServer.route("member/my_class", ofMember(CenterApi::myClass));
		StubServer.route("member/my_order", ofMember(CenterApi::myOrder));
		StubServer.route("member/review", ofMember(CenterApi::review));
		StubServer.route("member/my_productorder", ofMember(CenterApi::myProductorder));
		StubServer.route("member/favoriteProducts", ofMember(CenterApi::favoriteProducts));
		StubServer.route("member/favoriteBrands", ofMember(CenterApi::favoriteBrands));
		StubServer.route("member/del_favoriteProduct", ofMember(CenterApi::delFavoriteProduct));
		StubServer.route("member/del_favoriteBrand", ofMember(CenterApi::delFavoriteBrand));
		StubServer.route("member/my_coupon", ofMember(CenterApi::myCoupon));
		StubServer.route("member/message", ofMember(CenterApi::message));
		StubServer.route("member/feedback", CenterApi::feedback);
	}

	/** The call for the member named by userId; an unknown one gets code 400 and an empty content. */
	static StubServer.Endpoint ofMember(MemberEndpoint endpoint) {
		return req -> {
			JSONObject m = Store.byId("members", req.getLong("userId", -1));
			return m == null ? StubServer.answer("400", "用户不存在", "") : endpoint.answer(req, m);
		};
	}

	/** The member's orders, newest first; paidOnly keeps the paid ones. */
	private static List<JSONObject> orders(JSONObject m, boolean paidOnly) throws JSONException {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject o : Store.list("orders")) {
			if (o.getLong("memberId") == m.getLong("id") && (!paidOnly || "paid".equals(o.getString("paymentStatus")))) {
				orders.add(o);
			}
		}
		return newestFirst(orders);
	}

	/** The records sorted by createDate, newest first. */
	private static List<JSONObject> newestFirst(List<JSONObject> records) {
		Collections.sort(records, (a, b) -> {
			try {
				return Long.compare(Store.time(b.getString("createDate")), Store.time(a.getString("createDate")));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		});
		return records;
	}

	/** my_class (userId, state): content.productList = the lessons of the member's paid orders in that state. */
	static JSONObject myClass(Req req, JSONObject m) throws Exception {
		JSONArray productList = new JSONArray();
		for (JSONObject o : orders(m, true)) {
			JSONObject p = Store.byId("products", o.getLong("productId"));
			if (p.getString("state").equals(req.get("state"))) {
				productList.put(Views.product(p));
			}
		}
		return StubServer.success("productList", productList);
	}

	/**
	 * my_order (userId, orderStatus: all, unconfirmed, confirmed or completed): content.orderList,
	 * each with sn, orderStatus, paymentStatus, modifyDate, product and receiver (the student the order
	 * was made for, kept with the order: a student deleted since still shows).
	 */
	static JSONObject myOrder(Req req, JSONObject m) throws Exception {
		String status = req.get("orderStatus");
		JSONArray orderList = new JSONArray();
		for (JSONObject o : orders(m, false)) {
			if ("all".equals(status) || o.getString("orderStatus").equals(status)) {
				JSONObject order = new JSONObject();
				order.put("sn", o.getString("sn"));
				order.put("orderStatus", o.getString("orderStatus"));
				order.put("paymentStatus", o.getString("paymentStatus"));
				order.put("modifyDate", Store.time(o.getString("modifyDate")));
				order.put("product", Views.product(Store.byId("products", o.getLong("productId"))));
				order.put("receiver", o.get("receiver"));
				orderList.put(order);
			}
		}
		return StubServer.success("orderList", orderList);
	}

	/**
	 * review (userId, sn, score, content): a review of the member's paid, confirmed order, kept with
	 * the order's lesson (so among its institution's reviews); the order is then completed.
	 */
	static JSONObject review(Req req, JSONObject m) throws Exception {
		JSONObject order = null;
		for (JSONObject o : orders(m, true)) {
			if (o.getString("sn").equals(req.get("sn"))) {
				order = o;
			}
		}
		if (order == null || !"confirmed".equals(order.getString("orderStatus"))) {
			return StubServer.answer("400", "该订单不能评价", "");
		}
		String now = Store.now();
		JSONObject review = new JSONObject();
		review.put("id", Store.nextId(Store.list("reviews")));
		review.put("memberId", m.getLong("id"));
		review.put("productId", order.getLong("productId"));
		review.put("orderSn", order.getString("sn"));
		review.put("score", (int) req.getLong("score", 5));
		review.put("content", req.get("content"));
		review.put("createDate", now);
		Store.data.getJSONArray("reviews").put(review);
		order.put("orderStatus", "completed");
		order.put("modifyDate", now);
		return StubServer.success(null);
	}

	/** my_productorder (userId): content.productorderPage = the member's paid orders (modifyDate, product). */
	static JSONObject myProductorder(Req req, JSONObject m) throws Exception {
		JSONArray page = new JSONArray();
		for (JSONObject o : orders(m, true)) {
			JSONObject order = new JSONObject();
			order.put("modifyDate", Store.time(o.getString("modifyDate")));
			order.put("product", Views.product(Store.byId("products", o.getLong("productId"))));
			page.put(order);
		}
		return StubServer.success("productorderPage", page);
	}

	/** favoriteProducts (userId): content.products = the member's favourite lessons. */
	static JSONObject favoriteProducts(Req req, JSONObject m) throws Exception {
		JSONArray products = new JSONArray();
		JSONArray ids = m.getJSONArray("favoriteProductIds");
		for (int i = 0; i < ids.length(); i++) {
			products.put(Views.product(Store.byId("products", ids.getLong(i))));
		}
		return StubServer.success("products", products);
	}

	/**
	 * favoriteBrands (userId): content.brands = the member's favourite institutions (id, name, logo,
	 * brefIntroduction: the introduction as plain text).
	 */
	static JSONObject favoriteBrands(Req req, JSONObject m) throws Exception {
		JSONArray brands = new JSONArray();
		JSONArray ids = m.getJSONArray("favoriteBrandIds");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject b = Store.byId("brands", ids.getLong(i));
			JSONObject brand = new JSONObject();
			brand.put("id", b.getLong("id"));
			brand.put("name", b.getString("name"));
			brand.put("logo", b.getString("logo"));
			brand.put("brefIntroduction", b.getString("introduction").replaceAll("<[^>]*>", ""));
			brands.put(brand);
		}
		return StubServer.success("brands", brands);
	}

	/** del_favoriteProduct (userId, productId): takes the lesson off the member's favourites. */
	static JSONObject delFavoriteProduct(Req req, JSONObject m) throws Exception {
		return unfavorite(m, "favoriteProductIds", req.getLong("productId", -1));
	}

	/** del_favoriteBrand (userId, brandId): takes the institution off the member's favourites. */
	static JSONObject delFavoriteBrand(Req req, JSONObject m) throws Exception {
		return unfavorite(m, "favoriteBrandIds", req.getLong("brandId", -1));
	}

	private static JSONObject unfavorite(JSONObject m, String key, long id) throws Exception {
		JSONArray ids = m.getJSONArray(key);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getLong(i) != id) {
				kept.put(ids.getLong(i));
			}
		}
		m.put(key, kept);
		return StubServer.success(null);
	}

	/**
	 * my_coupon (userId, state: unused, used, or none for all): content.couponCodeList, each with
	 * isUsed and its coupon (dates as epoch ms, source = the institution's name).
	 */
	static JSONObject myCoupon(Req req, JSONObject m) throws Exception {
		String state = req.get("state");
		JSONArray list = new JSONArray();
		for (JSONObject code : Store.objects(m.getJSONArray("couponCodes"))) {
			boolean used = code.getBoolean("isUsed");
			if (state != null && used != "used".equals(state)) {
				continue;
			}
			for (JSONObject b : Store.list("brands")) {
				JSONObject c = Store.byId(Store.objects(b.getJSONArray("coupons")), code.getLong("couponId"));
				if (c != null) {
					JSONObject item = new JSONObject();
					item.put("isUsed", used);
					item.put("coupon", Views.coupon(c).put("source", new JSONObject().put("name", b.getString("name"))));
					list.put(item);
				}
			}
		}
		return StubServer.success("couponCodeList", list);
	}

	/** message (userId): content.messageList = the member's messages, newest first. */
	static JSONObject message(Req req, JSONObject m) throws Exception {
		JSONArray messageList = new JSONArray();
		for (JSONObject msg : newestFirst(Store.objects(m.getJSONArray("messages")))) {
			JSONObject o = new JSONObject();
			o.put("id", msg.getLong("id"));
			o.put("content", msg.getString("content"));
			o.put("modifyDate", Store.time(msg.getString("modifyDate")));
			o.put("createDate", Store.time(msg.getString("createDate")));
			messageList.put(o);
		}
		return StubServer.success("messageList", messageList);
	}

	/** feedback (content, contact): kept in the data's feedbacks list (made at the first one). */
	static JSONObject feedback(Req req) throws Exception {
		if (!Store.data.has("feedbacks")) {
			Store.data.put("feedbacks", new JSONArray());
		}
		JSONObject feedback = new JSONObject();
		feedback.put("content", req.get("content"));
		feedback.put("contact", req.get("contact"));
		feedback.put("createDate", Store.now());
		Store.data.getJSONArray("feedbacks").put(feedback);
		return StubServer.answer("200", "感谢您的反馈", null);
	}
}
