// Stands in for the app's server: the /app/common/ calls.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** /app/common/*.jhtml */
final class CommonApi {

	private CommonApi() {
	}

	/** main: content.productList = the six best-selling lessons that are not over (ties by id). */
	static JSONObject main(Req req) throws Exception {
		List<JSONObject> lessons = new ArrayList<JSONObject>();
		for (JSONObject p : Store.list("products")) {
			if (!"over".equals(p.getString("state"))) {
				lessons.add(p);
			}
		}
		SearchApi.sort(lessons, "salesDesc", "favoriteProductIds");
		JSONArray productList = new JSONArray();
		for (int i = 0; i < lessons.size() && i < 6; i++) {
			productList.put(Views.product(lessons.get(i)));
		}
		return StubServer.success("productList", productList);
	}

	/** getHotSeachLabel: content.hotSearch = the hot search words. */
	static JSONObject getHotSeachLabel(Req req) throws Exception {
		return StubServer.success("hotSearch", new JSONArray(Store.data.getJSONArray("hotSearch").toString()));
	}
}
