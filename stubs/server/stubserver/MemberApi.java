// Stands in for the app's server: the /app/member/ calls.
package stubserver;

import java.util.UUID;

import org.json.JSONObject;

/** /app/member/*.jhtml */
final class MemberApi {

	private MemberApi() {
	}

	/**
	 * login (username, password as the md5 the app sends): the member whose username or phone is
	 * username, with a new token. Gives content.member and content.couponCodeSize.
	 */
	static JSONObject login(Req req) throws Exception {
		JSONObject m = Store.member(req.get("username"));
		if (m == null || !m.getString("password").equals(req.get("password"))) {
			return StubServer.answer("400", "用户名或密码错误", "");
		}
		return loggedIn(m);
	}

	/** A new token for the member, and the answer the login calls give. */
	static JSONObject loggedIn(JSONObject m) throws Exception {
		m.put("token", UUID.randomUUID().toString());
		JSONObject content = new JSONObject();
		content.put("member", Views.member(m));
		content.put("couponCodeSize", Views.unusedCouponCodes(m));
		return StubServer.success(content);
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
