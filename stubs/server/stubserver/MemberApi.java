// Stands in for the app's server: the /app/member/ calls.
package stubserver;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** /app/member/*.jhtml, and /app/common/sendCode.jhtml for the SMS codes they check. */
final class MemberApi {

	private static final Random RANDOM = new Random();

	private MemberApi() {
	}

	static void routes() {
		StubServer.route("common/sendCode", MemberApi::sendCode);
		StubServer.route("member/codeLogin", MemberApi::codeLogin);
		StubServer.route("member/register", MemberApi::register);
		StubServer.route("member/findPassword", MemberApi::findPassword);
		StubServer.route("member/changePassword", MemberApi::changePassword);
		StubServer.route("member/changeNumber", MemberApi::changeNumber);
	}

	/**
	 * sendCode (phone): a new six-digit code for the phone, in force until the next one. SMS can't be
	 * sent here, so the code goes to the log ("sms code 123456 to 13800000000"). A phone that is not an
	 * 11-digit mobile number is refused by the SMS gateway, which the server answers with HTTP 500.
	 */
	static JSONObject sendCode(Req req) throws Exception {
		String phone = req.get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new IllegalArgumentException("sms gateway refused the phone " + phone);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes().put(phone, code);
		StubServer.log("sms code " + code + " to " + phone);
		return StubServer.success("");
	}

	/** The codes sendCode gave, by phone; kept in the data, so that a reset drops them. */
	private static JSONObject codes() throws JSONException {
		if (!Store.data.has("smsCodes")) {
			Store.data.put("smsCodes", new JSONObject());
		}
		return Store.data.getJSONObject("smsCodes");
	}

	/** Whether code is the last one sendCode gave to phone. */
	private static boolean codeOk(String phone, String code) throws JSONException {
		return phone != null && code != null && code.equals(codes().optString(phone, null));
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
		return memberAnswer(m);
	}

	/** content.member and content.couponCodeSize (unused coupon codes). */
	private static JSONObject memberAnswer(JSONObject m) throws Exception {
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
		return memberAnswer(m);
	}

	/** codeLogin (username = the phone, code): as login, with the code sendCode gave to the phone. */
	static JSONObject codeLogin(Req req) throws Exception {
		String phone = req.get("username");
		if (!codeOk(phone, req.get("code"))) {
			return StubServer.answer("400", "code error", "");
		}
		JSONObject m = Store.member(phone);
		if (m == null) {
			return StubServer.answer("400", "用户不存在", "");
		}
		return loggedIn(m);
	}

	/** register (username = the phone, code, password as md5): a new member whose username and phone are the phone. */
	static JSONObject register(Req req) throws Exception {
		String phone = req.get("username");
		if (!codeOk(phone, req.get("code"))) {
			return StubServer.answer("400", "验证码错误", "");
		}
		if (Store.member(phone) != null) {
			return StubServer.answer("400", "该手机号已注册", "");
		}
		JSONObject m = new JSONObject();
		m.put("id", Store.nextId(Store.list("members")));
		m.put("username", phone);
		m.put("password", req.get("password"));
		m.put("phone", phone);
		m.put("name", "");
		m.put("nickName", "");
		m.put("gender", "");
		m.put("headUrl", "");
		m.put("isEnabled", true);
		m.put("isLocked", false);
		m.put("balance", 0);
		m.put("token", "");
		for (String list : new String[] { "receivers", "favoriteProductIds", "favoriteBrandIds", "couponCodes", "messages" }) {
			m.put(list, new JSONArray());
		}
		Store.data.getJSONArray("members").put(m);
		return StubServer.answer("200", "注册成功", "");
	}

	/** findPassword (phone, code, newPassword as md5): the member of the phone gets the new password. */
	static JSONObject findPassword(Req req) throws Exception {
		String phone = req.get("phone");
		JSONObject m = Store.member(phone);
		if (m == null || !codeOk(phone, req.get("code"))) {
			return StubServer.answer("400", "验证码错误", "");
		}
		m.put("password", req.get("newPassword"));
		return StubServer.success("");
	}

	/**
	 * changePassword (userId, code, oldPassword, newPassword as md5): the member gets the new password
	 * if code is the one sent to its phone. The code stands for the old password, which the app
	 * always sends as "123".
	 */
	static JSONObject changePassword(Req req) throws Exception {
		JSONObject m = Store.byId("members", req.getLong("userId", -1));
		if (m == null || !codeOk(m.getString("phone"), req.get("code"))) {
			return StubServer.answer("400", "验证码错误", "");
		}
		m.put("password", req.get("newPassword"));
		return StubServer.success("");
	}

	/**
	 * changeNumber (memberId, username = the new phone, code sent to it): the member's phone, and its
	 * username with it, become the new phone. ChangePhoneActivity takes msg "login success" as success.
	 */
	static JSONObject changeNumber(Req req) throws Exception {
		JSONObject m = Store.byId("members", req.getLong("memberId", -1));
		String phone = req.get("username");
		if (m == null || !codeOk(phone, req.get("code"))) {
			return StubServer.answer("400", "验证码错误", "");
		}
		if (Store.member(phone) != null) {
			return StubServer.answer("400", "该手机号已注册", "");
		}
		m.put("username", phone);
		m.put("phone", phone);
		return StubServer.answer("200", "login success", "");
	}
}
