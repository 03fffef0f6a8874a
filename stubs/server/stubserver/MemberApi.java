// Stands in for the app's server: the /app/member/ calls.
package stubserver;

import org.json.JSONObject;

/** /app/member/*.jhtml */
final class MemberApi {

	private MemberApi() {
	}

	/**
	 * tokenLogin (username, token): the member whose username or phone is username, if token is the
	 * one last issued to it. Gives content.member and content.couponCodeSize (unused coupon codes).
	 */
	static JSONObject tokenLogin(Req req) throws Exception {
		JSONObject m = Store.member(req.get("username"));
		String token = req.get("token");
		if (m == null || token == null || token.isEmpty() || !token.equals(m.getString("token"))) {
			return StubServer.answer("400", "token error", "");
		}
		JSONObject content = new JSONObject();
		content.put("member", Views.member(m));
		content.put("couponCodeSize", Views.unusedCouponCodes(m));
		return StubServer.success(content);
	}
}
